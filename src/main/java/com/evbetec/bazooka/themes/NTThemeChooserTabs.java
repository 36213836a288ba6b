package com.evbetec.bazooka.themes;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.TabHost;
import android.widget.TabHost.TabSpec;

import com.evbetec.bazooka.R;

/**
 * The theme chooser: an Installed tab and an Online tab (the online categories). A horizontal
 * fling moves between the two tabs while yourTurn is true; the online categories take the swipe
 * over while they have a tab of their own to move to, and hand it back.
 */
public class NTThemeChooserTabs extends TabActivity {

    private static final int SWIPE_MIN_DISTANCE = 120;
    private static final int SWIPE_MAX_OFF_PATH = 250;
    private static final int SWIPE_THRESHOLD_VELOCITY = 200;
    private static final int TAB_INSTALLED = 0;
    private static final int TAB_ONLINE = 1;

    /**
     * Whether a fling here moves between the chooser's tabs.
     */
    public static boolean yourTurn = true;

    private GestureDetector mGestureDetector;
    private TabHost mTabHost;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.themes);
        yourTurn = true;
        mTabHost = getTabHost();

        TabSpec installed = mTabHost.newTabSpec(NTThemeCategories.INSTALLED);
        installed.setIndicator(NTThemeCategories.createTabView(this, R.string.theme_installed));
        installed.setContent(new Intent(getApplicationContext(), NTThemeChooserOnline.class));

        TabSpec online = mTabHost.newTabSpec("online");
        online.setIndicator(NTThemeCategories.createTabView(this, R.string.theme_online));
        online.setContent(new Intent(getApplicationContext(), NTThemeCategories.class));

        mTabHost.addTab(installed);
        mTabHost.addTab(online);
        mTabHost.setCurrentTab(TAB_INSTALLED);

        mGestureDetector = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                if (!yourTurn || Math.abs(e1.getY() - e2.getY()) > SWIPE_MAX_OFF_PATH
                        || Math.abs(velocityX) <= SWIPE_THRESHOLD_VELOCITY) {
                    return false;
                }
                int current = mTabHost.getCurrentTab();
                if (e1.getX() - e2.getX() > SWIPE_MIN_DISTANCE && current == TAB_INSTALLED) {
                    mTabHost.setCurrentTab(TAB_ONLINE);
                    return true;
                } else if (e2.getX() - e1.getX() > SWIPE_MIN_DISTANCE && current == TAB_ONLINE) {
                    mTabHost.setCurrentTab(TAB_INSTALLED);
                    return true;
                }
                return false;
            }
        });
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (mGestureDetector.onTouchEvent(ev)) {
            return true;
        }
        return super.dispatchTouchEvent(ev);
    }
}
