package com.evbetec.bazooka.themes;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.LruCache;
import android.widget.ImageView;

public class AsyncBitmapDownloader {
    public static AsyncBitmapDownloader getInstance(Context context) { return new AsyncBitmapDownloader(); }
    public void setMemoryCache(LruCache<String, Bitmap> cache) { }
    public void download(String url, ImageView imageView) { }
    public static void freeAsyncBitmapDownloaderSingleton() { }
}
