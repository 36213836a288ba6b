/*
 * Backs a list of profile rows, each with a name and a radio button, and shows the active profile
 * as checked. Tapping a row or its radio button makes that profile the selected one. It then
 * rebinds all rows so only that one stays checked, and records the choice in a changed flag and a
 * new-profile name for the owning screen to read. changeToProfile applies a profile, and selfKill
 * ends the process.
 */
package com.evbetec.bazooka.profiles;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.TextView;

import com.evbetec.bazooka.AlmostNexusSettingsHelper;
import com.evbetec.bazooka.R;

public class ProfilesAdapter extends BaseAdapter {

	private Activity mContext;
	private String[] mProfileList;
	/**
	 * Name of the profile whose radio button is checked, seeded from the active profile in
	 * settings.
	 */
	private String mProfileSelected;
	private boolean mIsProfileChanged;
	private String mNewProfile;
	
	public ProfilesAdapter(Activity context) {
		mContext = context;
	}
	
	public void setProfileInfoList(String[] profileList) {

		mProfileList = profileList;
		// Re-reading the active profile here discards any earlier pick that was not applied.
		mProfileSelected = AlmostNexusSettingsHelper.getActiveProfile(mContext, ProfileManager.DEFAULT_PROFILE);
	}
	
	public void setProfileChanged(boolean changed) {
		mIsProfileChanged = changed;
	}
	
	public boolean isProfileChanged() {
		return mIsProfileChanged;
	}
	
	public void setNewProfile(String pro) {
		mNewProfile = pro;
	}
	
	public String getNewProfile() {
		return mNewProfile;
	}
	
	@Override
	public int getCount() {
		return (mProfileList != null) ? mProfileList.length : 0;
	}

	@Override
	public Object getItem(int position) {
		
		return null;
	}

	@Override
	public long getItemId(int position) {
	
		return 0;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		String profile = mProfileList[position];
		
		if (view == null) {
			view = mContext.getLayoutInflater().inflate(R.layout.profile_boxed, null);
			
		}

		view.setOnClickListener(mProfileClickListener);
		// Rows are recycled, so the profile name is set as the tag on every bind, and both
		// listeners read it from there.
		view.setTag(profile);
		
		TextView profileText = (TextView) view.findViewById(R.id.profile_name);
	
		RadioButton rb = (RadioButton) view.findViewById(R.id.active_profile); 
		// The listener is set after the check, so binding a row is no choice.
		rb.setOnCheckedChangeListener(null);
	
		rb.setTag(profile);
		
		profileText.setText(profile);
		// Each bind derives the checked state from mProfileSelected, which leaves at most one row
		// checked after notifyDataSetChanged.
		if (profile.equals(mProfileSelected)) {
			rb.setChecked(true);
		} else {
			rb.setChecked(false);
		}
		rb.setOnCheckedChangeListener(mRadioClickListener);
		return view;
	}
	
	
	private CompoundButton.OnCheckedChangeListener mRadioClickListener = new CompoundButton.OnCheckedChangeListener() {
		
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			
			// Unchecking also fires this callback, but only a newly checked button changes the
			// selection.
			if (isChecked) {
 				mProfileSelected = (String) buttonView.getTag();
				if (mProfileSelected != null) {
					notifyDataSetChanged();
					setProfileChanged(true);
					setNewProfile(mProfileSelected);
				}
			}

		}
	};

	private View.OnClickListener mProfileClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View view) {
			
			mProfileSelected = (String) view.getTag();
			
			if (mProfileSelected != null) {
				
				notifyDataSetChanged();
				setProfileChanged(true);
				setNewProfile(mProfileSelected);
			}
			
		}
	};

	public void changeToProfile(String newProfile) {
		
		// Flags the wallpaper for reload along with the profile switch.
		AlmostNexusSettingsHelper.setLoadWallpaper(mContext, true);
		ProfileManager profileManager = ProfileManager.getProfileManager(mContext);
		profileManager.setActiveProfile(newProfile);
		
	}
	
	public void selfKill() {
		
		android.os.Process.killProcess(android.os.Process.myPid());

	}
}
