package com.evbetec.bazooka.themes;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.LruCache;

/**
 * The process's one cache of theme preview bitmaps, sized in bytes to an eighth of the memory
 * the app may use.
 */
public class MemoryCache {

    private static MemoryCache sInstance;

    private final LruCache<String, Bitmap> mCache;

    private MemoryCache(Context context) {
        int memoryClass = ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE))
                .getMemoryClass();
        mCache = new LruCache<String, Bitmap>(memoryClass * 1024 * 1024 / 8) {
            @Override
            protected int sizeOf(String key, Bitmap bitmap) {
                return bitmap.getByteCount();
            }
        };
    }

    public static synchronized MemoryCache getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new MemoryCache(context.getApplicationContext());
        }
        return sInstance;
    }

    public LruCache<String, Bitmap> getCache() {
        return mCache;
    }

    /**
     * Empties the cache and drops it; the next getInstance makes a new one.
     */
    public static synchronized void freeMemoryCache() {
        if (sInstance != null) {
            sInstance.mCache.evictAll();
            sInstance = null;
        }
    }
}
