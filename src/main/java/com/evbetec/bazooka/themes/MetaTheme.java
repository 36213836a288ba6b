/*
 * Holds the listing details of one downloadable theme and moves them between JSON, a Parcel and
 * log output. createImageMetaObjects turns a JSON array of theme entries into a list, prefixing
 * image and APK file names with fixed server paths. The Parcel constructor and writeToParcel carry
 * the same fields in one fixed order, and CREATOR hands Android the Parcel constructor.
 * themeInstalled is not parceled, so a re-created object starts with it false.
 */
package com.evbetec.bazooka.themes;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xml.sax.SAXException;

/**
 * This is Object to have few properties of any particular theme.
 * These details are fetched from the json file
 */
public class MetaTheme implements Parcelable {

    /**
     * Set from the JSON theme_id key; it is read only when parceling and in printImageMetaObject.
     */
    private String id;
    /**
     * Not read from JSON or parcels; only setThemeInstalled changes it.
     */
    private boolean themeInstalled;
    private String themeId;
    private String themePreview;
    private String themeApk;
    private String packageName;
    private String versionCode;
    private String themeName;
    private String designer;
    private String author;
    /**
     * Full image addresses, one per preview. When built from JSON its length equals previewCount;
     * after unparceling a zero count it is null.
     */
    private String[] previewNames;
    private int previewCount;
    private final static String TAG = "details";

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public String getDesigner() {
        return designer;
    }

    public void setDesigner(String designer) {
        this.designer = designer;
    }

    public int getPreviewCount() {
        return previewCount;
    }

    public void setPreviewCount(int previewCount) {
        this.previewCount = previewCount;
    }

    public String[] getPreviewNames() {
        return previewNames;
    }

    public void setPreviewNames(String[] previewNames) {
        this.previewNames = previewNames;
    }

    public boolean isThemeInstalled() {
        return themeInstalled;
    }

    public void setThemeInstalled(boolean themeInstalled) {
        this.themeInstalled = themeInstalled;
    }

    public String getThemeName() {
        return themeName;
    }

    public void setThemeName(String themeName) {
        this.themeName = themeName;
    }

    public String getThemePreview() {
        return themePreview;
    }

    public String getThemeApk() {
        return themeApk;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getVersionCode() {
        return versionCode;
    }

    /**
     * Used only by createImageMetaObjects, which then fills the other fields directly.
     */
    private MetaTheme(String id){
        this.id = id;
    }

    public MetaTheme(Parcel metatheme) {

        /*
            Re-creates the object in the order written by writeToParcel.
         */
        id = metatheme.readString();
        setThemeName(metatheme.readString());
        packageName = metatheme.readString();
        themeApk = metatheme.readString();
        themePreview = metatheme.readString();
        designer = metatheme.readString();
        author = metatheme.readString();
        versionCode = metatheme.readString();
        // The count is read before the array so the array can be sized, because readStringArray
        // fills an array of the written length. With a count of zero the trailing array is left
        // unread and previewNames stays null.
        setPreviewCount(metatheme.readInt());
        if (getPreviewCount() > 0) {
            previewNames = new String[getPreviewCount()];
            metatheme.readStringArray(previewNames);
        }
    }

    /**
     * Parses a JSON array of theme objects. An entry lacking theme_id, theme_preview, theme_apk,
     * package_name, version_code or theme_name is logged and skipped. Because an entry is added to
     * the list before author, designer and preview_names are read, an entry lacking only those
     * stays in the list with the later fields unset. A response that is not a JSON array yields an
     * empty list, never null.
     */
    public static List<MetaTheme> createImageMetaObjects(String http_response) throws IOException, SAXException
    {
        List<MetaTheme> miList = new ArrayList<MetaTheme>();
        try{
            JSONArray theme_array = new JSONArray(http_response);

            for(int i=0;i<theme_array.length();i++) {
                try {
                    JSONObject theme = theme_array.getJSONObject(i);
                    MetaTheme mt = new MetaTheme(theme.getString("theme_id"));
                    mt.themePreview = "http://themes.host.example/Onlinethemes/production/icslauncher/images/"
                            + theme.getString("theme_preview");
                    mt.themeApk = "https://themes.host.example/Onlinethemes/production/icslauncher/apks/"
                            + theme.getString("theme_apk");
                    mt.packageName = theme.getString("package_name");
                    mt.versionCode = theme.getString("version_code");
                    mt.themeName=theme.getString("theme_name");
                    miList.add(mt);

                    mt.author = theme.getString("theme_author");
                    mt.designer = theme.getString("theme_designer");
                    JSONArray preview_names = theme.getJSONArray("preview_names");

                    if (preview_names != null) {
                        mt.previewCount = preview_names.length();
                    }

                    // Example: preview_names ["a.png", "b.png"] gives previewCount 2 and two
                    // entries, each made of the images path plus the file name.
                    String preNames[] = new String[mt.previewCount];
                    for (int j = 0; j < mt.previewCount; j++) {
                        preNames[j] = "http://themes.host.example/Onlinethemes/production/icslauncher/images//"
                                + preview_names.getString(j);
                    }
                    mt.previewNames = preNames;

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return miList;
    }

    /**
     * Writes a one-line dump of the identity and download fields to standard output, each preceded
     * by a newline and a label.
     */
    public static void printImageMetaObject(MetaTheme imo)
    {
        String id               = "\n id           = "+imo.id;
        String themeId          = "\n themeId      = "+imo.themeId;
        String themePreview    = "\n themePreview  = "+imo.themePreview;
        String themeApk    = "\n themeApk  = "+imo.themeApk;
        String packageName= "\n packageName = "+imo.packageName;
        String versionCode= "\n versionCode     = "+imo.versionCode;
        System.out.println("....................................."+id+themeId+themePreview+themeApk+packageName+versionCode);

    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(getThemeName());
        dest.writeString(getPackageName());
        dest.writeString(getThemeApk());
        dest.writeString(getThemePreview());
        dest.writeString(getDesigner());
        dest.writeString(getAuthor());
        dest.writeString(getVersionCode());
        dest.writeInt(getPreviewCount());
        dest.writeStringArray(getPreviewNames());
    }

    public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
        /*
            Re-creates a MetaTheme from a Parcel.
         */
        @Override
        public MetaTheme createFromParcel(Parcel in) {
            return new MetaTheme(in);
        }
        /*
            Creates an array of MetaTheme objects.
         */
        @Override
        public MetaTheme[] newArray(int size) {
            return new MetaTheme[size];
        }
    };
}
