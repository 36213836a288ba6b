/*
 * Loads the theme list for one category on a background thread and reports to a listener on the UI
 * thread. With saved local JSON it first publishes that parsed list as progress, then fetches from
 * the network using the stored ETag. Without local JSON it empties the installed HTTP response
 * cache, publishes null, drops the category's stored ETag and then fetches. The final network list
 * goes to onComplete; it is null when the request fails or the server answers not modified.
 */
package com.evbetec.bazooka.themes;

import android.content.Context;
import android.net.http.HttpResponseCache;
import android.os.AsyncTask;
import android.util.Log;

import java.io.IOException;
import java.util.List;

/**
 * AsyncTask that fetches the theme list in the background
 */
public class MetaThemeDownloader extends AsyncTask<Void, List<MetaTheme>, List<MetaTheme>> {

    private final Context context;
    private final MetaImageDownloadListener listener;
    private final String category;
    /**
     * Previously saved JSON text for the category, or null when none exists; it selects the branch
     * in doInBackground.
     */
    private final String localJson;

    /**
     * Interface to talk to the object on completion of the download to return the output list
     */
    public interface MetaImageDownloadListener{
        public void onProgress(List<MetaTheme> imageMetaObjectList);
        public void onComplete(List<MetaTheme> imageMetaObjectList);
        public void onError();
    }

    public MetaThemeDownloader(Context context, MetaImageDownloadListener listener, String category, String localJson) {
        this.context = context;
        this.listener = listener;
        this.category = category;
        this.localJson = localJson;
    }

    @Override
    protected List<MetaTheme> doInBackground(Void... params) {
        MetaThemeParser mip = new MetaThemeParser();
        List<MetaTheme> imageMetaObjectList = null;
        if (this.localJson == null) {
            Log.v("online",  "localJson NULL");
            HttpResponseCache cache = HttpResponseCache.getInstalled();
            if(cache != null) {
                cache.flush();
                try {
                    cache.delete();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            // A null varargs array reaches onProgressUpdate as null, so the listener hears
            // onProgress(null) before the fetch starts.
            publishProgress((List[]) null);
            MetaThemeParser.invalidateETags(this.context, this.category);
            imageMetaObjectList = mip.getNextImages(this.context, this.category);
        } else {
            List<MetaTheme> localList = mip.getNextThemes(this.localJson);
            publishProgress(localList);
            imageMetaObjectList = mip.getNextImages(this.context, this.category);
        }
        return imageMetaObjectList;
    }


    @Override
    protected void onProgressUpdate(List<MetaTheme>... themes) {
        if (themes != null) {
            // Each publishProgress call here passes a single list, so the last element is that
            // list.
            this.listener.onProgress(themes[themes.length - 1]);
        } else {
            this.listener.onProgress(null);
        }
    }

    @Override
    protected void onPostExecute(List<MetaTheme> result) {
        this.listener.onComplete(result);
    }
}
