package th.zenbeno.invitefb;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.URL;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Shows the picture at a URL in an ImageView: downloaded on a background thread once, then kept in
 * memory. A view that has been given another URL in the meantime keeps that one.
 */
public class ImageLoader {

	private static final Map<String, Bitmap> cache = new ConcurrentHashMap<String, Bitmap>();
	private static final ExecutorService executor = Executors.newFixedThreadPool(3);
	private final Handler handler = new Handler(Looper.getMainLooper());

	public ImageLoader(Context context) {
	}

	public void DisplayImage(final String strUrl, final ImageView imageView) {
		imageView.setTag(strUrl);
		Bitmap bitmap = cache.get(strUrl);
		if (bitmap != null) {
			imageView.setImageBitmap(bitmap);
			return;
		}
		imageView.setImageDrawable(null);
		executor.execute(new Runnable() {
			public void run() {
				try {
					InputStream inputStream = new URL(strUrl).openStream();
					final Bitmap image = BitmapFactory.decodeStream(inputStream);
					inputStream.close();
					if (image == null) {
						return;
					}
					cache.put(strUrl, image);
					handler.post(new Runnable() {
						public void run() {
							if (strUrl.equals(imageView.getTag())) {
								imageView.setImageBitmap(image);
							}
						}
					});
				} catch (Exception e) {
					ConstsInvite.debug("ImageLoader", "NO IMAGE " + strUrl + ": " + e);
				}
			}
		});
	}
}
