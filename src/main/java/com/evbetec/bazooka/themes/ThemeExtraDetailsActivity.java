package com.evbetec.bazooka.themes;

import android.app.Activity;

public class ThemeExtraDetailsActivity extends Activity {
}
