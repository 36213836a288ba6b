package com.evbetec.bazooka.themes;

import android.app.TabActivity;

public class NTThemeChooserTabs extends TabActivity {
    public static boolean yourTurn;
}
