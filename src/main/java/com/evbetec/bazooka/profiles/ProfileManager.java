/*
 * Manages launcher profiles through the settings helper. One shared instance reads and writes the
 * active profile name, adds and lists profiles, and deletes a profile together with its stored
 * contents.
 */
package com.evbetec.bazooka.profiles;

import android.content.Context;
import android.content.SharedPreferences;

import com.evbetec.bazooka.AlmostNexusSettingsHelper;
import com.evbetec.bazooka.LauncherModel;
import com.evbetec.bazooka.R;

public class ProfileManager {

	private Context mContext;
	
	//Profiles
	private String mProfile;

	/**
	 * Set from the profile_default string resource by the constructor, so it stays null until
	 * getProfileManager is first called.
	 */
	public static String DEFAULT_PROFILE; 
	
	private static ProfileManager sProfileManager;
	
	private ProfileManager(Context context) {
		
		mContext = context;
		DEFAULT_PROFILE = context.getResources().getString(R.string.profile_default);
		mProfile = DEFAULT_PROFILE;
	}
	
	public void loadActiveProfile() {
		// Writes the default back when it was the value returned, so the settings hold an explicit
		// active profile after the first load.
		mProfile = AlmostNexusSettingsHelper.getActiveProfile(mContext, DEFAULT_PROFILE); 

		if (mProfile.equals(DEFAULT_PROFILE)) {
			AlmostNexusSettingsHelper.setActiveProfile(mContext, mProfile);
			
		}
	}
	
	public static ProfileManager getProfileManager(Context context) {
		
		if (sProfileManager == null) {
			sProfileManager = new ProfileManager(context);
		}
		
		return sProfileManager;
		
	}
	
	public boolean addNewProfile(String name) {
		
		return AlmostNexusSettingsHelper.addProfileToPref(mContext, name);
	}
	
	/**
	 * Contents are removed from the launcher database first. The active profile then falls back to
	 * the default if it was the deleted one, and finally the name and its preferences are removed.
	 */
	public void deleteProfile(String name) {
		
		LauncherModel.deleteProfileContentsFromDatabase(mContext, name);
		
		if (name.equals(AlmostNexusSettingsHelper.getActiveProfile(mContext, DEFAULT_PROFILE))) {
			
			AlmostNexusSettingsHelper.setActiveProfile(mContext, DEFAULT_PROFILE);
			mProfile = DEFAULT_PROFILE;
		}
		
		deleteProfileFromSharedPref(name);
		
	}
	
	public void deleteProfileFromSharedPref(String name) {
		
		AlmostNexusSettingsHelper.deleteProfileFromPref(mContext, name);
		
		// Each profile has its own preferences file named after it. Clearing that file removes
		// every key the profile stored.
		SharedPreferences sp = mContext.getSharedPreferences(name, Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = sp.edit();
		edit.clear();
		edit.remove(name);
		edit.commit();
		
	}
	
	public void setActiveProfile(String name) {
		
		AlmostNexusSettingsHelper.setActiveProfile(mContext, name);
		
	}
	
	public String[] listAllProfiles() {
		
		return AlmostNexusSettingsHelper.getProfilesList(mContext, DEFAULT_PROFILE);
		
	}
}
