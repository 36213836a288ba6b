package com.evbetec.bazooka.themes;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.LruCache;
import android.widget.ImageView;

import java.util.ArrayList;

public class BitmapCreater {
    public static BitmapCreater getInstance(Context context) { return new BitmapCreater(); }
    public void setMemoryCache(LruCache<String, Bitmap> cache) { }
    public void setThemePackages(ArrayList<String> packages) { }
    public void clearCache() { }
    public static void setCacheMissBitmap(Bitmap bitmap) { }
    public void download(String key, ImageView imageView) { }
}
