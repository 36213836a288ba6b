/*
 * Fills the details screen from the theme parcelled into the starting intent. It sets the text
 * fields first, then adds one fixed-size ImageView per preview name to the gallery and queues each
 * on the shared downloader. The downloader is handed the process-wide memory cache before any
 * preview is queued. The Download button passes the same theme object to the online chooser's
 * download routine.
 */
package com.evbetec.bazooka.themes;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evbetec.bazooka.R;

/**
 * An online theme's details: its name, author, designer and previews, and its download.
 */
public class ThemeExtraDetailsActivity extends Activity {

    private MetaTheme mTheme;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.theme_extra_details);
        // Kept in a field so that onDownload, called later from the button, acts on the same theme
        // that filled the screen.
        mTheme = (MetaTheme) getIntent().getParcelableExtra(NTThemeChooserOnline.EXTRA_DETAILS_DATA);

        ((TextView) findViewById(R.id.title)).setText(mTheme.getThemeName());
        ((TextView) findViewById(R.id.author)).setText(mTheme.getAuthor());
        ((TextView) findViewById(R.id.designer)).setText(mTheme.getDesigner());

        AsyncBitmapDownloader downloader = AsyncBitmapDownloader.getInstance(this);
        // Set before the loop, so the first queued preview can already use the shared cache.
        downloader.setMemoryCache(MemoryCache.getInstance(this).getCache());
        // Every preview gets the same pixel box from the dimension resources whatever its bitmap
        // size; FIT_CENTER then scales the bitmap to fit inside that box.
        int width = getResources().getDimensionPixelSize(
                R.dimen.online_theme_details_preview_bitmap_width);
        int height = getResources().getDimensionPixelSize(
                R.dimen.online_theme_details_preview_bitmap_height);
        LinearLayout gallery = (LinearLayout) findViewById(R.id.extra_details_gallery);
        for (String url : mTheme.getPreviewNames()) {
            ImageView preview = new ImageView(this);
            preview.setScaleType(ImageView.ScaleType.FIT_CENTER);
            gallery.addView(preview, new LinearLayout.LayoutParams(width, height));
            downloader.download(url, preview);
        }
    }

    /**
     * The Download button's action.
     */
    public void onDownload(View view) {
        NTThemeChooserOnline.downloadThemeApk(this, mTheme);
    }
}
