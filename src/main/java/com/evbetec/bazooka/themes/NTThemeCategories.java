/*
 * Shows a two-tab screen, most popular and latest, with each tab hosting NTThemeChooserOnline
 * started with a CATEGORY extra of MOST_POPULAR or LATEST. Every touch passes first through a
 * GestureDetector. Its fling callback switches tabs and sets NTThemeChooserTabs.yourTurn, false on
 * a move right and true on a move left.
 */
package com.evbetec.bazooka.themes;

import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.GestureDetector.OnGestureListener;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TabHost.TabSpec;
import android.widget.TableLayout;
import android.widget.TextView;

import com.evbetec.bazooka.R;

public class NTThemeCategories extends TabActivity implements  OnGestureListener {

    /**
     * Fling limits in pixels and pixels per second: horizontal travel must exceed 120, vertical
     * drift must not exceed 250, and horizontal speed must exceed 200.
     */
    private static final int SWIPE_MIN_DISTANCE = 120;
    private static final int SWIPE_MAX_OFF_PATH = 250;
    private static final int SWIPE_THRESHOLD_VELOCITY = 200;
    private String[] categories = { "All", "General", "Nature",
            "Sports", "Festival" };
    /**
     * No code here assigns it, so it stays false and onCreate locks the screen to portrait.
     */
    private boolean mAutoRotate;

    private GestureDetector gestureScan;
    private TabHost tabHost;
    private static final int TAB_PADDING = 10;

    public static final String TAG = "online";
    public static final String CATEGORY = "CATEGORY";

    public static final String LATEST = "latest";
    public static final String MOST_POPULAR = "most_popular";
    public static final String INSTALLED = "installed";
    public static final String PACKAGE_NAME = "package_name";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (mAutoRotate) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        setContentView(R.layout.themes);

        this.gestureScan = new GestureDetector(this, this);
        this.tabHost = getTabHost();

        TabSpec mostPopular = this.tabHost.newTabSpec("mostpopular");
        mostPopular.setIndicator(createTabView(R.string.theme_most_popular));
        Intent intentMostPopular = new Intent(getApplicationContext(),
                NTThemeChooserOnline.class);
        intentMostPopular.putExtra(CATEGORY, MOST_POPULAR);
        mostPopular.setContent(intentMostPopular);

        TabSpec latest = this.tabHost.newTabSpec("latest");
        latest.setIndicator(createTabView(R.string.theme_latest));
        Intent intentLatest = new Intent(getApplicationContext(),
                NTThemeChooserOnline.class);
        intentLatest.putExtra(CATEGORY, LATEST);
        latest.setContent(intentLatest);

        // Adding all TabSpec to TabHost
        this.tabHost.addTab(mostPopular);
        this.tabHost.addTab(latest);

        // Both calls select the first tab, because index 0 is the most-popular spec added first.
        this.tabHost.setCurrentTab(0);
        this.tabHost.setCurrentTabByTag("mostpopular");
    }

    /**
     * Instance shortcut for the static builder, using this activity as the context.
     */
    public View createTabView(final int id) {
        return createTabView(this, id);
    }

    /**
     * Gives a tab's view: its title over the tab indicator. NTThemeChooserTabs makes its tabs so too.
     */
    static View createTabView(Context context, final int id) {
        // Builds a vertical layout with the title text above a bottom-aligned indicator image
        // stretched across the tab. The latest tab's title fills the width with even padding; any
        // other title wraps its text with a 30-pixel left inset. The color state list lets the
        // title color follow the tab's state.
        LinearLayout tabLayout = new LinearLayout(context);
        tabLayout.setOrientation(LinearLayout.VERTICAL);

        TextView tv = new TextView(context);
        tv.setText(context.getResources().getString(id));
        tv.setTextSize(15);
        tv.setGravity(Gravity.CENTER);

        LinearLayout.LayoutParams txtView;
        if (id == R.string.theme_latest) {
            txtView = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,
                    LayoutParams.WRAP_CONTENT);
            tv.setPadding(TAB_PADDING, TAB_PADDING, TAB_PADDING, TAB_PADDING);
        } else {
            txtView = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                    LayoutParams.WRAP_CONTENT);
            tv.setPadding(30, TAB_PADDING, TAB_PADDING, TAB_PADDING);
        }
        tabLayout.setLayoutParams(txtView);
        tv.setTextColor(context.getResources().getColorStateList(
                R.color.tab_highlighter));

        ImageView tabIcon = new ImageView(context);
        // TableLayout.LayoutParams extends LinearLayout.LayoutParams, so it fits this declaration.
        // FILL_PARENT width plus FIT_XY stretches the indicator across the tab.
        LinearLayout.LayoutParams imageparams = new TableLayout.LayoutParams(
                LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
        imageparams.gravity = Gravity.BOTTOM;
        tabIcon.setLayoutParams(imageparams);

        tabIcon.setImageResource(R.drawable.tab_indicator);
        tabIcon.setScaleType(ScaleType.FIT_XY);

        tabLayout.addView(tv);
        tabLayout.addView(tabIcon);
        return tabLayout;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Gives the detector every touch before the child views. When it reports a handled fling
        // the event stops here; otherwise it goes on to the tab content as usual.
        if (this.gestureScan != null) {
            if (this.gestureScan.onTouchEvent(ev))
                return true;
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onDown(MotionEvent e) {
        // Returning false leaves the down event unclaimed, so taps and scrolls still reach child
        // views.
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent me) {
        // Handles touches that no child consumed; gestureScan is set in onCreate before any touch
        // arrives.
        return this.gestureScan.onTouchEvent(me);

    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
                           float velocityY) {
        // Example: a swipe from x=400 to x=200 at -900 px/s with 40 px of vertical drift passes
        // both tests and moves right. The same swipe drifting 300 px vertically is ignored.
        if (Math.abs(e1.getY() - e2.getY()) > SWIPE_MAX_OFF_PATH) {
            return false;

        }
        boolean return_value = false;
        // right to left swipe
        if (e1.getX() - e2.getX() > SWIPE_MIN_DISTANCE
                && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
            moveToRight();
            NTThemeChooserTabs.yourTurn = false;
            return_value = true;
        } else if (e2.getX() - e1.getX() > SWIPE_MIN_DISTANCE
                && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
            // Left moves are allowed only from tab 1, so the index never drops below 0.
            if (tabHost.getCurrentTab() == 1) {
                moveToLeft();
                NTThemeChooserTabs.yourTurn = true;
                return_value = true;
            }
        }

        return return_value;
    }

    private void moveToLeft() {
        // Selects the tab one index lower; its only caller first checks that the current tab is 1.
        int presentTab = tabHost.getCurrentTab();
        int nextTab = presentTab - 1;
        tabHost.setCurrentTab(nextTab);
    }

    private void moveToRight() {

        int presentTab = tabHost.getCurrentTab();
        int nextTab = presentTab + 1;
        tabHost.setCurrentTab(nextTab);

    }


    /**
     * Long press, show press, scroll and single tap do no navigation; scroll and tap return false,
     * so they never consume events.
     */
    @Override
    public void onLongPress(MotionEvent e) {

    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
                            float distanceY) {

        return false;
    }

    @Override
    public void onShowPress(MotionEvent e) {

    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        return false;
    }

}
