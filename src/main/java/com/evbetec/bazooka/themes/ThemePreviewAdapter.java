/*
 * Supplies grid cells for installed packages that answer the "org.adw.launcher.THEMES" intent,
 * each showing a preview image and a title. resetAdapter queries the package manager and fills two
 * parallel lists of package names and display titles. It then clears the preview cache, gives the
 * package list to the shared BitmapCreater and notifies observers. getView inflates or reuses a
 * cell, highlights the theme currently chosen in settings and asks BitmapCreater for the preview
 * by position. The constructor must run first, since it installs the LruCache and a gray
 * placeholder bitmap.
 */
package com.evbetec.bazooka.themes;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.Log;
import android.util.LruCache;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evbetec.bazooka.AlmostNexusSettingsHelper;
import com.evbetec.bazooka.R;

import java.util.ArrayList;
import java.util.List;

public class ThemePreviewAdapter extends BaseAdapter {

    private static final String TAG = "ThemePreviewAdapter";
    private Context mContext;

    /**
     * Static, so every instance uses the size passed to the most recently constructed adapter.
     */
    private static int sBitmapHeight;
    private static int sBitmapWidth;

    private BitmapCreater mBitmapCreater;
    
    /**
     * Index-aligned with themeNamesArray: entry i of each list describes the same theme.
     */
    ArrayList<String> themePackageNamesArray;
    ArrayList<String> themeNamesArray;


    private String themeName;

    public void resetAdapter() {
        Intent themesIntent = new Intent("org.adw.launcher.THEMES");
        themesIntent.addCategory(Intent.CATEGORY_DEFAULT);
        List<ResolveInfo> availableThemes = mContext.getPackageManager().queryIntentActivities(themesIntent, 0);

        themePackageNamesArray.clear();
        themeNamesArray.clear();

        for (int i = 0; i < availableThemes.size(); i++) {
            ResolveInfo ri = availableThemes.get(i);
            String packageName = ri.activityInfo.packageName;

            // Packages whose name equals this exact string are left out of both lists.
            String defAdwTheme = "9T.Default theme";
            //Don't add ADW default theme to list of themes
            if (!packageName.equals(defAdwTheme)) {
                try {
                    Resources themeResources = mContext.getPackageManager().getResourcesForApplication(packageName);
                    // If getResourcesForApplication throws, neither list gains an entry, so the
                    // two lists stay the same length.
                    themePackageNamesArray.add(packageName);

                    //set name of theme which will be displayed under preview
                    themeName = null;
                    if(themeResources != null) {
                        int nameResId = themeResources.getIdentifier("theme_title", "string",
                                packageName);
                        if (nameResId != 0) {
                             themeName = themeResources.getString(nameResId);
                        }
                    }
                    // Covers a missing "theme_title" resource (id 0) as well as an empty string,
                    // so every cell gets the generic title.
                    if(TextUtils.isEmpty(themeName)) {
                        themeName = mContext.getResources().getString(R.string.pref_title_theme_preview);
                    }
                    // keep names aligned with package names
                    themeNamesArray.add(themeName);
                } catch (PackageManager.NameNotFoundException e) {
                    Log.e(TAG, "Failed to getResourcesForApplication");
                }
            }
        }

        // Previews are requested by position rather than by package name, so anything cached
        // before the list was rebuilt may belong to a different package.
        mBitmapCreater.clearCache();
        mBitmapCreater.setThemePackages(themePackageNamesArray);
        this.notifyDataSetChanged();
    }

    public ThemePreviewAdapter(Context context, Bitmap missBitmap, int bmWidth, int bmHeight,
            LruCache<String, Bitmap> cache) {
        mContext = context;
        mBitmapCreater = BitmapCreater.getInstance(context);
        mBitmapCreater.setMemoryCache(cache);

        themePackageNamesArray = new ArrayList<String>();
        themeNamesArray = new ArrayList<String>();

        sBitmapWidth = bmWidth;
        sBitmapHeight = bmHeight;
        // Placeholder of exactly the preview size, filled gray, shown by BitmapCreater while a
        // preview is missing.
        Bitmap cacheMissBitmap = Bitmap.createBitmap(sBitmapWidth, sBitmapHeight, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(cacheMissBitmap);
        c.drawColor(Color.GRAY);
        BitmapCreater.setCacheMissBitmap(cacheMissBitmap);

    }

    @Override
    public int getCount() {
        return themeNamesArray.size();
    }

    @Override
    public Object getItem(int pos) {
        // Returns no item; callers use getNameAtPosition or getPackageNameAtPos instead.
        return null;
    }

    /**
     * Has no bounds check: an out-of-range pos throws IndexOutOfBoundsException, unlike
     * getPackageNameAtPos.
     */
    public String getNameAtPosition(int pos) {
        return themeNamesArray.get(pos);
    }

    @Override
    public long getItemId(int id) {
        return id;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        ImageView themePreview;
        TextView themeNameView;

        if (convertView == null) {
            // Requires the context to be an NTThemeChooserOnline, otherwise this cast throws
            // ClassCastException.
            view = ((NTThemeChooserOnline) mContext).getLayoutInflater().inflate(R.layout.theme_boxed, null);
            themePreview = (ImageView) view.findViewById(R.id.theme_preview);
            RelativeLayout.LayoutParams rl = new RelativeLayout.LayoutParams(sBitmapWidth, sBitmapHeight);
            themePreview.setLayoutParams(rl);
            themeNameView = (TextView) view.findViewById(R.id.theme_name);

            //Hide unnecessary icon
            ImageView installation_status = (ImageView)view.findViewById(R.id.installation_status);
            installation_status.setVisibility(View.GONE);

            // The cell was inflated with a null parent and so has no layout params; the grid needs
            // AbsListView params.
            AbsListView.LayoutParams lim = new AbsListView.LayoutParams(AbsListView.LayoutParams.WRAP_CONTENT,
                        AbsListView.LayoutParams.WRAP_CONTENT);
            view.setLayoutParams(lim);
        } else {
            themeNameView = (TextView) view.findViewById(R.id.theme_name);
            themePreview = (ImageView) view.findViewById(R.id.theme_preview);
        }

        // set theme name, use currently selected theme and make it bold and yellow
        String currentInUse = AlmostNexusSettingsHelper.getThemePackageName(mContext, null);

        // A null setting means no highlighted cell. When it matches this position's package, the
        // title is drawn bold and yellow; otherwise it is drawn plain and white, so a reused cell
        // drops the old highlight.
        if (currentInUse != null && (currentInUse.equals(getPackageNameAtPos(position)))) {
            themeNameView.setTextColor(Color.YELLOW);
            themeNameView.setTypeface(Typeface.DEFAULT_BOLD);
        } else {
            themeNameView.setTextColor(Color.WHITE);
            themeNameView.setTypeface(Typeface.DEFAULT);
        }
        themeNameView.setGravity(Gravity.BOTTOM |Gravity.CENTER_HORIZONTAL);
        themeNameView.setText(getNameAtPosition(position));

        if (mBitmapCreater != null) {
            String idAtPos = Integer.toString(position);
            // The key is the position, for example "3" for the fourth cell, and it matches the
            // order given to setThemePackages.
            mBitmapCreater.download(idAtPos, themePreview);
        }
        return view;
    }

    public String getPackageNameAtPos(int pos) {
        // Returns null for out-of-range input such as -1 or size().
        if (themePackageNamesArray != null && pos < themePackageNamesArray.size() && pos >= 0) {
            return themePackageNamesArray.get(pos);
        } else {
            return null;
        }
    }

    public int getPositionOfPackage(String packageName) {
        for (int i = 0; i < themePackageNamesArray.size(); i++) {
            // Uses a substring match, and the first hit wins. For example, "foo" matches
            // "com.foo.theme", and an empty string matches index 0. Returns -1 when nothing
            // matches.
            if (themePackageNamesArray.get(i).contains(packageName)) {
                return i;
            }
        }
        return -1;
    }
}
