package com.evbetec.bazooka;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.evbetec.bazooka.profiles.LocationHelper;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;

/**
 * The launcher's settings. The list of profiles and the active one are kept in one app-wide file;
 * each profile's own settings are kept in a SharedPreferences file named after the profile.
 */
public final class AlmostNexusSettingsHelper {
	private static final String TAG = "AlmostNexusSettingsHelper";
	private static final String PROFILES_PREFERENCES = "launcher_profiles";
	private static final String KEY_ACTIVE_PROFILE = "activeProfile";
	private static final String KEY_PROFILES = "profiles";
	private static final String KEY_LAST_KNOWN_LOCATION = "lastKnownLocation";
	private static final String KEY_THEME_PACKAGE_NAME = "themePackageName";
	private static final String KEY_LOAD_WALLPAPER = "loadWallpaper";

	/**
	 * The active profile's name. Before anything loaded it, the default profile's name, which is
	 * also the default location's name.
	 */
	private static String sProfile = LocationHelper.LOCATION_DEFAULT;

	private static SharedPreferences getProfilesPreferences(Context context) {
		return context.getSharedPreferences(PROFILES_PREFERENCES, Context.MODE_PRIVATE);
	}

	/**
	 * Gives the active profile's own settings file.
	 */
	private static SharedPreferences getActiveProfilePreferences(Context context) {
		String profile = getActiveProfile(context, context.getString(R.string.profile_default));
		return context.getSharedPreferences(profile, Context.MODE_PRIVATE);
	}

	/**
	 * Gives the name of the active profile, which is also the name of its settings file.
	 */
	public static String getProfile() {
		return sProfile;
	}

	public static String getActiveProfile(Context context, String def) {
		sProfile = getProfilesPreferences(context).getString(KEY_ACTIVE_PROFILE, def);
		return sProfile;
	}

	public static void setActiveProfile(Context context, String name) {
		getProfilesPreferences(context).edit().putString(KEY_ACTIVE_PROFILE, name).commit();
		sProfile = name;
	}

	/**
	 * Gives the added profiles in the order they were added; a new install has home and work.
	 */
	private static ArrayList<String> getAddedProfiles(Context context) {
		ArrayList<String> profiles = new ArrayList<String>();
		String stored = getProfilesPreferences(context).getString(KEY_PROFILES, null);
		if (stored == null) {
			profiles.add(context.getString(R.string.profile_home));
			profiles.add(context.getString(R.string.profile_work));
			return profiles;
		}
		try {
			JSONArray array = new JSONArray(stored);
			for (int i = 0; i < array.length(); i++) {
				profiles.add(array.getString(i));
			}
		} catch (JSONException e) {
			Log.e(TAG, "Unreadable profiles list " + stored);
		}
		return profiles;
	}

	private static void putAddedProfiles(Context context, ArrayList<String> profiles) {
		getProfilesPreferences(context).edit()
				.putString(KEY_PROFILES, new JSONArray(profiles).toString()).commit();
	}

	/**
	 * Gives def first, then the other profiles in the order they were added.
	 */
	public static String[] getProfilesList(Context context, String def) {
		ArrayList<String> profiles = getAddedProfiles(context);
		profiles.remove(def);
		profiles.add(0, def);
		return profiles.toArray(new String[profiles.size()]);
	}

	/**
	 * Gives true when the profile was added, false when it is listed already.
	 */
	public static boolean addProfileToPref(Context context, String name) {
		ArrayList<String> profiles = getAddedProfiles(context);
		if (profiles.contains(name) || name.equals(context.getString(R.string.profile_default))) {
			return false;
		}
		profiles.add(name);
		putAddedProfiles(context, profiles);
		return true;
	}

	public static void deleteProfileFromPref(Context context, String name) {
		ArrayList<String> profiles = getAddedProfiles(context);
		profiles.remove(name);
		putAddedProfiles(context, profiles);
	}

	/**
	 * Gives the theme package the active profile uses, def when it has none.
	 */
	public static String getThemePackageName(Context context, String def) {
		return getActiveProfilePreferences(context).getString(KEY_THEME_PACKAGE_NAME, def);
	}

	public static void setLoadWallpaper(Context context, boolean load) {
		getActiveProfilePreferences(context).edit().putBoolean(KEY_LOAD_WALLPAPER, load).commit();
	}

	public static String getLastKnownLocation(Context context, String def) {
		return getProfilesPreferences(context).getString(KEY_LAST_KNOWN_LOCATION, def);
	}

	public static void setLastKnownLocation(Context context, String location) {
		getProfilesPreferences(context).edit().putString(KEY_LAST_KNOWN_LOCATION, location).commit();
	}

	public static int getIndicatorBottomMargin(Context context) {
		return context.getResources().getDimensionPixelSize(R.dimen.preview_bottom_margin);
	}

	public static int getPreviewPagerHeight(Context context) {
		return context.getResources().getDimensionPixelSize(R.dimen.preview_page_height);
	}

	public static int getOnlineBitmapWidth(Context context) {
		return context.getResources().getDimensionPixelSize(R.dimen.online_theme_bitmap_width);
	}

	public static int getOnlineBitmapHeight(Context context) {
		return context.getResources().getDimensionPixelSize(R.dimen.online_theme_bitmap_height);
	}
}
