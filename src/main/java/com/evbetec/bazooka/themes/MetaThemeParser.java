/*
 * Fetches one category's theme JSON over HTTP, keeps a copy on external storage and turns the text
 * into MetaTheme objects through MetaTheme.createImageMetaObjects. getNextImages records the
 * context and category that the private ETag helpers and createJson read, so it must run before
 * them. getHttpResponse sends the stored ETag, saves the body as <category>.json and stores the
 * new ETag beside it. readLocalJson reads that file back for callers that show the saved list
 * before the network answers. ETags live in a private SharedPreferences file keyed by category.
 */
package com.evbetec.bazooka.themes;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.List;

import org.xml.sax.SAXException;

/**
 * Makes the HTTP call and assign it as list of MetaTheme and returns it
 */
public class MetaThemeParser {

    private final static String TAG = MetaThemeParser.class.getSimpleName();
    private static final String ETAG = "Etag";
    /**
     * Static and overwritten by each request, so it holds the tag of the last response across all
     * instances.
     */
    public static String sETag = null;
    private Context mContext;
    private String mCategory;


    /**
     * Returns null when the request fails, the status is not 200, or the server answers not
     * modified; otherwise it returns the parsed list, which can be empty.
     */
    public List<MetaTheme> getNextImages(Context context, String category)
    {
        mContext = context;
        mCategory = category;
        String srcurl="http://themes.host.example/Onlinethemes/production/icslauncher/"+category+"/onlinetheme.json";
        String http_response=getHttpResponse(srcurl);
        List<MetaTheme> imageMetaObjectList;
        if(http_response!=null){
            imageMetaObjectList  = getNextThemes(http_response);
        }
        else{
            imageMetaObjectList = null;
        }

        return imageMetaObjectList;
    }

    /**
     * Parses text already in hand, such as a saved local copy. It returns null only if
     * createImageMetaObjects throws one of the caught exceptions.
     */
    public List<MetaTheme> getNextThemes(String http_response) {
        List<MetaTheme> imageMetaObjectList = null;
        try {
            imageMetaObjectList=MetaTheme.createImageMetaObjects(http_response);
        } catch (SAXException e) {
            Log.e("SAXException: ", String.valueOf(e.getMessage()));
            e.printStackTrace();
        } catch (IOException e) {
            Log.e("IOException: ", String.valueOf(e.getMessage()));
        }
        return imageMetaObjectList;
    }

    private String getHttpResponse(String srcUrl) {
        HttpURLConnection urlConnection = null;
        BufferedReader rd = null;
        FileOutputStream fos = null;
        try {
            URL url = new URL(srcUrl);
            urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.setRequestMethod("GET");
            urlConnection.setRequestProperty("Content-Type", "application/json");
            // This is the saved tag for the category, or null after invalidateETags or before any
            // save. A matching tag lets the server reply not modified with no body.
            sETag = readETagFromPrefForCategory();
            urlConnection.setRequestProperty("If-None-Match", sETag);
            urlConnection.connect();
            // The header is read before the status check, but on a not-modified reply the value is
            // never stored, since storing happens only after a full body.
            sETag = urlConnection.getHeaderField("ETag");
            if (urlConnection.getResponseCode() == HttpURLConnection.HTTP_NOT_MODIFIED) {
                Log.v("http", "not modifed");
                return null;
            } else if(urlConnection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                Log.w(TAG, "Bad response [" + urlConnection.getResponseCode() + "] from (" + srcUrl + ")");
                return null;
            }

            StringBuilder sb = new StringBuilder();
            rd = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));

            fos = createJson();

            // Lines are appended without their line breaks, both in memory and in the file; valid
            // JSON text parses the same either way.
            for (String line; (line = rd.readLine()) != null;) {
                sb.append(line);
                if (fos != null) {
                    fos.write(line.getBytes());
                }
            }
            // The tag is stored only when the local copy was opened, so a later not-modified
            // reply, which returns null here, has a saved file to stand in for it.
            if (fos != null) {
                writeETagForCategory(sETag);
            }
            if (rd != null) {
                Log.v("online", "buffered reader closed");
                rd.close();
            }
            return sb.toString();
        }
        catch (UnknownHostException e) {
            Log.e("Error: ", "Message - " + e.getMessage());
            return null;
        }
        catch (MalformedURLException e) {
            Log.e("Error: ", "Message - " + e.getMessage());
            return null;
        }
        catch (IOException e) {
            Log.e("Error: ", "Message - " + e.getMessage());
            return null;
        }
        finally {
            if (fos != null) {
                 try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                 }
            }
            if (rd != null) {
                try {
                    rd.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }
    }

    /**
     * Removes the category's tag so the next getHttpResponse has no stored tag to send and cannot
     * get a not-modified reply for it.
     */
    public static void invalidateETags(Context context, String category) {
        SharedPreferences prefs = context.getSharedPreferences(ETAG, Context.MODE_PRIVATE);
        SharedPreferences.Editor ed = prefs.edit();
        ed.remove(category);
        ed.commit();
        ed.apply();
    }

    private String readETagFromPrefForCategory() {
        SharedPreferences prefs = this.mContext.getSharedPreferences(ETAG, Context.MODE_PRIVATE);
        String eTag = prefs.getString(this.mCategory, null);
        return eTag;

    }

    private void writeETagForCategory(String eTag) {
        SharedPreferences prefs = this.mContext.getSharedPreferences(ETAG, Context.MODE_PRIVATE);
        SharedPreferences.Editor ed = prefs.edit();
        ed.putString(this.mCategory, eTag);
        ed.apply();
    }

    /**
     * Returns the saved text of <category>.json from external storage with line breaks dropped, or
     * null if the file is missing or any read fails.
     */
    public static String readLocalJson(String category) {
        Log.v("online", "reading local Json for " + category);
        BufferedReader rd = null;
        try {
            String PATH = Environment.getExternalStorageDirectory().getAbsolutePath();
            File jsonFile = new File(PATH, category+".json");
            if (jsonFile.exists()) {
                FileInputStream fis = new FileInputStream(jsonFile);
                rd = new BufferedReader(new InputStreamReader(fis));
                StringBuilder sb = new StringBuilder();
                for (String line; (line = rd.readLine()) != null;) {
                    sb.append(line);
                }

                if (fis != null) {
                    fis.close();
                }
                if(rd != null) {
                    rd.close();
                }
                return sb.toString();
            } else {
                return null;
            }
        } catch (Exception e) {
            Log.v("online","IO Exception in reading local json file");
        } finally {
            if (rd != null) {
                try {
                    rd.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return null;
    }

    /**
     * Opens <category>.json on external storage for writing, replacing any earlier content. It
     * returns null on any I/O failure, which getHttpResponse treats as having no local copy. It
     * needs mCategory, which getNextImages sets.
     */
    public FileOutputStream createJson() {
        FileOutputStream fos = null;
        try {
            String PATH = Environment.getExternalStorageDirectory().getAbsolutePath();
            File file = new File(PATH);
            file.mkdirs();
            File jsonFile = new File(file, this.mCategory+".json");
            jsonFile.createNewFile();
            fos = new FileOutputStream(jsonFile);
        } catch (FileNotFoundException fe) {

        } catch(IOException e) {

        }
        return fos;
    }


}
