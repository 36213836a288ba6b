/*
 * Starts the launcher's home screen. onCreate loads the active profile through ProfileManager,
 * registers a location listener that onDestroy unregisters, and shows the launcher layout with a
 * bottom pager indicator that never hides. The options menu opens the theme chooser or the
 * profiles screen.
 */
package com.evbetec.bazooka;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import com.evbetec.bazooka.profiles.LocationManager;
import com.evbetec.bazooka.profiles.ProfileManager;
import com.evbetec.bazooka.profiles.ProfilesActivity;
import com.evbetec.bazooka.themes.NTThemeChooserTabs;

/**
 * The home activity: loads the active profile, tracks the phone's location while it lives, and
 * leads to the theme chooser and the profiles screen from its menu.
 */
public class Launcher extends Activity {
	private static final int MENU_THEME_CHOOSER = Menu.FIRST;
	private static final int MENU_PROFILE = Menu.FIRST + 1;

	private LocationManager mLocationManager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Runs before the location listener is registered and before the layout is set.
		ProfileManager.getProfileManager(this).loadActiveProfile();
		mLocationManager = LocationManager.getLocationManager(this);
		// Registered here and unregistered in onDestroy, so the listener lasts exactly as long as
		// this activity.
		mLocationManager.registerLocationListener();

		setContentView(R.layout.launcher);
		DesktopIndicator indicator = (DesktopIndicator) findViewById(R.id.desktop_indicator);
		indicator.setType(DesktopIndicator.INDICATOR_TYPE_PAGER_BOTTOM);
		indicator.setAutoHide(false);
		indicator.fullIndicate(0);
	}

	@Override
	protected void onDestroy() {
		mLocationManager.unRegisterLocationListener();
		super.onDestroy();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add(Menu.NONE, MENU_THEME_CHOOSER, Menu.NONE, R.string.menu_theme_chooser);
		menu.add(Menu.NONE, MENU_PROFILE, Menu.NONE, R.string.menu_profile);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case MENU_THEME_CHOOSER:
				startActivity(new Intent(this, NTThemeChooserTabs.class));
				return true;
			case MENU_PROFILE:
				startActivity(new Intent(this, ProfilesActivity.class));
				return true;
		}
		// Any other item id falls through to the Activity's own handling.
		return super.onOptionsItemSelected(item);
	}
}
