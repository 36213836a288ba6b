package com.evbetec.bazooka.themes;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.util.LruCache;
import android.widget.ImageView;

/**
 * Loads a preview bitmap off the main thread, caches it under its key and shows it, but only if
 * the view still wants that key: grid rows are recycled.
 */
abstract class CachedBitmapTask extends AsyncTask<Void, Void, Bitmap> {
    private final String mKey;
    private final ImageView mImageView;
    private final LruCache<String, Bitmap> mCache;

    CachedBitmapTask(String key, ImageView imageView, LruCache<String, Bitmap> cache) {
        mKey = key;
        mImageView = imageView;
        mCache = cache;
    }

    /**
     * Marks the key as the one the view wants, and shows its cached bitmap if there is one.
     * Gives whether it did.
     */
    static boolean showCached(String key, ImageView imageView, LruCache<String, Bitmap> cache) {
        imageView.setTag(key);
        Bitmap cached = (cache == null) ? null : cache.get(key);
        if (cached != null) {
            imageView.setImageBitmap(cached);
        }
        return cached != null;
    }

    /**
     * Gives the bitmap, or null; runs off the main thread.
     */
    protected abstract Bitmap load();

    void start() {
        executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    protected Bitmap doInBackground(Void... params) {
        Bitmap bitmap = load();
        if (bitmap != null && mCache != null) {
            mCache.put(mKey, bitmap);
        }
        return bitmap;
    }

    @Override
    protected void onPostExecute(Bitmap bitmap) {
        if (bitmap != null && mKey.equals(mImageView.getTag())) {
            mImageView.setImageBitmap(bitmap);
        }
    }
}
