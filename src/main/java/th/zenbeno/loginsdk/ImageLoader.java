package th.zenbeno.loginsdk;

import android.app.Activity;
import android.content.Context;

/**
 * The image loader of the top-up channel list.
 */
public class ImageLoader extends th.zenbeno.invitefb.ImageLoader {

	public ImageLoader(Context context, Activity activity) {
		super(context);
	}
}
