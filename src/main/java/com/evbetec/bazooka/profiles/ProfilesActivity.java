/*
 * Runs the profiles screen: onCreate wires the shared profile manager, a location helper and the
 * list adapter, and listProfiles refills the adapter from the manager after every change. The
 * options menu either asks for a new location name in a dialog or deletes the adapter's chosen
 * profile. On back, a choice the adapter marks as changed is applied through changeToProfile and
 * selfKill before the default back handling runs.
 */
package com.evbetec.bazooka.profiles;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.evbetec.bazooka.R;

/**
 * Lists the profiles with the active one checked. A new location adds a profile of its name and
 * is listened to, to learn its cells; the chosen profile is applied when the screen is left.
 */
public class ProfilesActivity extends Activity {

	private ProfileManager mProfileManager;
	private LocationHelper mLocationHelper;
	private ProfilesAdapter mAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.profiles);
		mProfileManager = ProfileManager.getProfileManager(this);
		mLocationHelper = new LocationHelper(this);
		mAdapter = new ProfilesAdapter(this);
		// The adapter is filled before it is attached, so the list first draws with its data
		// already in place.
		listProfiles();
		((ListView) findViewById(R.id.profiles)).setAdapter(mAdapter);
	}

	private void listProfiles() {
		mAdapter.setProfileInfoList(mProfileManager.listAllProfiles());
		// The attached ListView is told the data changed so that later adds and deletes are
		// redrawn.
		mAdapter.notifyDataSetChanged();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.profiles, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case R.id.menu_new_location:
				askNewLocation();
				return true;
			case R.id.menu_delete_profile:
				deleteChosenProfile();
				return true;
		}
		// Any other item id goes to the default handling.
		return super.onOptionsItemSelected(item);
	}

	private void askNewLocation() {
		final EditText name = new EditText(this);
		new AlertDialog.Builder(this)
				.setTitle(R.string.menu_new_location)
				.setView(name)
				.setPositiveButton(R.string.menu_add, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The name is trimmed so that input of only spaces counts as empty in
						// addLocation.
						addLocation(name.getText().toString().trim());
					}
				})
				.setNegativeButton(R.string.cancel_action, null)
				.show();
	}

	private void addLocation(String name) {
		// For example, "  " trims to "", whose length 0 shows the toast and adds nothing.
		if (name.length() == 0) {
			Toast.makeText(this, "Enter a name for the new location", Toast.LENGTH_SHORT).show();
			return;
		}
		// The profile, the location and the listening all use the same name, in this order, and
		// the list is then reloaded to show the new profile.
		mProfileManager.addNewProfile(name);
		mLocationHelper.addNewLocation(name);
		LocationManager.getLocationManager(this).startListeningLocation(name);
		listProfiles();
	}

	/**
	 * Deletes the profile last chosen in the list; it is no longer the one to apply on leaving.
	 */
	private void deleteChosenProfile() {
		String profile = mAdapter.getNewProfile();
		if (profile == null) {
			Toast.makeText(this, "Choose a profile to delete", Toast.LENGTH_SHORT).show();
			return;
		}
		mProfileManager.deleteProfile(profile);
		// Clearing the chosen profile and the changed flag keeps onBackPressed from applying the
		// profile just deleted.
		mAdapter.setNewProfile(null);
		mAdapter.setProfileChanged(false);
		listProfiles();
	}

	@Override
	public void onBackPressed() {
		// Only a choice marked as changed is applied; leaving without choosing leaves the active
		// profile as it is.
		if (mAdapter.isProfileChanged()) {
			mAdapter.changeToProfile(mAdapter.getNewProfile());
			mAdapter.selfKill();
		}
		super.onBackPressed();
	}
}
