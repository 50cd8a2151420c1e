package th.zenbeno.invitefb;

import android.content.Context;

/**
 * The image loader of the gift reward list.
 */
public class ImageLoaderReward extends ImageLoader {

	public ImageLoaderReward(Context context) {
		super(context);
	}
}
