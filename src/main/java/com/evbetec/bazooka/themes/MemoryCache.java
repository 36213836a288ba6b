package com.evbetec.bazooka.themes;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.LruCache;

public class MemoryCache {
    public static MemoryCache getInstance(Context context) { return new MemoryCache(); }
    public LruCache<String, Bitmap> getCache() { return new LruCache<String, Bitmap>(1); }
    public static void freeMemoryCache() { }
}
