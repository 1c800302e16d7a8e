/*
 * Lazily builds one Volley request queue and image loader, and shares them through a static
 * instance. Loaded bitmaps are kept in a small in-memory cache keyed by URL, so rows that scroll
 * back into view can reuse images without a new request.
 */
package app.nscript.forex.account.image;

import android.content.Context;
import android.graphics.Bitmap;

import androidx.collection.LruCache;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;

public class ImageLoaderHolder {
    private static ImageLoaderHolder instance;
    private RequestQueue requestQueue;
    private ImageLoader imageLoader;

    private ImageLoaderHolder(Context context) {
        requestQueue = Volley.newRequestQueue(context);
        imageLoader = new ImageLoader(requestQueue, new ImageLoader.ImageCache() {
            // LruCache with no sizeOf override counts entries, so at most 10 bitmaps are kept and
            // the least recently used is dropped first.
            private final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>(10);

            @Override
            public void putBitmap(String url, Bitmap bitmap) {
                cache.put(url, bitmap);
            }

            @Override
            public Bitmap getBitmap(String url) {
                return cache.get(url);
            }
        });
    }

    /**
     * The context from the first call builds the queue; later calls return that instance and
     * ignore their context.
     */
    public static ImageLoaderHolder getInstance(Context context) {
        if (instance == null) {
            instance = new ImageLoaderHolder(context);
        }
        return instance;
    }

    public ImageLoader getImageLoader() {
        return imageLoader;
    }

}
