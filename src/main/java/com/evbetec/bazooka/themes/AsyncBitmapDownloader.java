/*
 * Loads preview bitmaps by url into image views through one shared instance. download first asks
 * CachedBitmapTask for a hit in the memory cache given by setMemoryCache; on a miss it blanks the
 * view and starts a task whose load step runs fetch. fetch opens the url with a default HTTP
 * request and decodes the body, giving null on a non-200 reply or an I/O error. The cache field
 * stays null until setMemoryCache is called.
 */
package com.evbetec.bazooka.themes;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.util.LruCache;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Shows online theme previews: a cached bitmap at once, otherwise one fetched off the main
 * thread, cached under its url and shown if the view still wants that url.
 */
public class AsyncBitmapDownloader {

    private static final String TAG = "AsyncBitmapDownloader";
    /**
     * freeAsyncBitmapDownloaderSingleton drops this, so the next getInstance builds a new instance
     * that has no cache set.
     */
    private static AsyncBitmapDownloader sInstance;

    private LruCache<String, Bitmap> mMemoryCache;

    private AsyncBitmapDownloader() {
    }

    /**
     * The context is not used; the lock keeps two threads from each building an instance.
     */
    public static synchronized AsyncBitmapDownloader getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new AsyncBitmapDownloader();
        }
        return sInstance;
    }

    public static synchronized void freeAsyncBitmapDownloaderSingleton() {
        sInstance = null;
    }

    public void setMemoryCache(LruCache<String, Bitmap> cache) {
        mMemoryCache = cache;
    }

    public void download(final String url, ImageView imageView) {
        if (CachedBitmapTask.showCached(url, imageView, mMemoryCache)) {
            return;
        }
        // Clearing the drawable keeps the view from showing a previous image while the new one
        // loads.
        imageView.setImageDrawable(null);
        new CachedBitmapTask(url, imageView, mMemoryCache) {
            @Override
            protected Bitmap load() {
                return fetch(url);
            }
        }.start();
    }

    /**
     * Gives the bitmap at the url, or null.
     */
    private static Bitmap fetch(String url) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            // Any status other than 200 is logged and gives null without reading the body.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                Log.w(TAG, "Bad response [" + connection.getResponseCode() + "] from " + url);
                return null;
            }
            InputStream in = connection.getInputStream();
            try {
                return BitmapFactory.decodeStream(in);
            } finally {
                // The stream is closed even if decoding throws; decodeStream gives null for data
                // it cannot decode.
                in.close();
            }
        } catch (IOException e) {
            Log.e(TAG, "Failed to fetch " + url + ": " + e);
            return null;
        } finally {
            // connection stays null if building the URL or opening it throws, so disconnect runs
            // only for a connection that was opened.
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
