/*
 * Fetches banner bitmaps over HTTP on a two-thread pool and caches them by URL, so a repeated
 * DisplayImage call for a cached URL sets the bitmap at once without a request. On a miss,
 * DisplayImage submits a download task. The task decodes the body, stores the bitmap and then sets
 * it on the ImageView through the activity's UI thread. clearCache empties the map, so the next
 * display of each URL downloads again.
 */
package th.zenbeno.loginsdk;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads banner images from their URLs off the UI thread and keeps them in memory until
 * clearCache.
 */
public class ImageLoaderBanner {
    private final Activity mActivity;
    /**
     * Synchronized because the pool threads put into it while DisplayImage reads it on its calling
     * thread.
     */
    private final Map<String, Bitmap> cache = Collections.synchronizedMap(new HashMap<String, Bitmap>());
    private final ExecutorService executorService = Executors.newFixedThreadPool(2);

    public ImageLoaderBanner(Context context, Activity activity) {
        mActivity = activity;
    }

    public void clearCache() {
        cache.clear();
    }

    /**
     * A banner placed "left" is drawn from the left edge at its own proportions.
     */
    public void DisplayImage(final String strUrl, final ImageView imageView, boolean bLeft) {
        // Only the left case changes the scale type; otherwise the view keeps whatever scale type
        // it already has.
        if (bLeft) {
            imageView.setScaleType(ImageView.ScaleType.FIT_START);
        }
        Bitmap bitmap = cache.get(strUrl);
        if (bitmap != null) {
            imageView.setImageBitmap(bitmap);
            return;
        }
        // The cache is filled only after decoding, so two calls for one uncached URL in quick
        // succession both download.
        executorService.submit(new Runnable() {
            @Override
            public void run() {
                try {
                    HttpURLConnection conn = (HttpURLConnection) new URL(strUrl).openConnection();
                    conn.setConnectTimeout(Consts.CONNECTION_TIME_OUT);
                    conn.setReadTimeout(Consts.READ_TIME_OUT);
                    InputStream is = conn.getInputStream();
                    final Bitmap bitmap = BitmapFactory.decodeStream(is);
                    is.close();
                    // A body that is not a decodable image leaves the view unchanged and caches
                    // nothing, so the next call for that URL tries again.
                    if (bitmap == null) {
                        return;
                    }
                    cache.put(strUrl, bitmap);
                    // Views may be touched only on the UI thread, hence the hop back through the
                    // activity.
                    mActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            imageView.setImageBitmap(bitmap);
                        }
                    });
                } catch (Exception e) {
                    Consts.Log("BANNER IMAGE " + strUrl + ": " + e);
                }
            }
        });
    }
}
