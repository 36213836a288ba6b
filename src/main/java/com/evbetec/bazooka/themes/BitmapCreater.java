package com.evbetec.bazooka.themes;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.util.LruCache;
import android.widget.ImageView;

import java.util.ArrayList;

/**
 * Shows installed themes' previews, each the drawable "theme_preview" of the theme package at a
 * grid position, cached under the position. A preview not yet cached shows the cache-miss bitmap
 * while it loads off the main thread.
 */
public class BitmapCreater {

    private static final String TAG = "BitmapCreater";
    private static BitmapCreater sInstance;
    private static Bitmap sCacheMissBitmap;

    private final PackageManager mPackageManager;
    private LruCache<String, Bitmap> mMemoryCache;
    private ArrayList<String> mThemePackages = new ArrayList<String>();

    private BitmapCreater(Context context) {
        mPackageManager = context.getPackageManager();
    }

    public static synchronized BitmapCreater getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new BitmapCreater(context.getApplicationContext());
        }
        return sInstance;
    }

    public static void setCacheMissBitmap(Bitmap bitmap) {
        sCacheMissBitmap = bitmap;
    }

    public void setMemoryCache(LruCache<String, Bitmap> cache) {
        mMemoryCache = cache;
    }

    /**
     * The packages in grid order: position i shows the preview of package i.
     */
    public void setThemePackages(ArrayList<String> packages) {
        mThemePackages = new ArrayList<String>(packages);
    }

    /**
     * Forgets the previews cached under the positions of the packages set last.
     */
    public void clearCache() {
        if (mMemoryCache != null) {
            for (int i = 0; i < mThemePackages.size(); i++) {
                mMemoryCache.remove(Integer.toString(i));
            }
        }
    }

    public void download(String positionKey, ImageView imageView) {
        if (CachedBitmapTask.showCached(positionKey, imageView, mMemoryCache)) {
            return;
        }
        imageView.setImageBitmap(sCacheMissBitmap);
        int position = Integer.parseInt(positionKey);
        if (position < mThemePackages.size()) {
            final String packageName = mThemePackages.get(position);
            new CachedBitmapTask(positionKey, imageView, mMemoryCache) {
                @Override
                protected Bitmap load() {
                    return loadPreview(packageName);
                }
            }.start();
        }
    }

    /**
     * Gives the package's "theme_preview" drawable as a bitmap, or null.
     */
    private Bitmap loadPreview(String packageName) {
        try {
            Resources resources = mPackageManager.getResourcesForApplication(packageName);
            int id = resources.getIdentifier("theme_preview", "drawable", packageName);
            return (id == 0) ? null : BitmapFactory.decodeResource(resources, id);
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, "No package " + packageName);
            return null;
        }
    }
}
