/*
 * Tracks which named location the phone is at from GSM cell ids, and switches the active profile
 * to match. One shared instance handles cell changes once registered. While a location is being
 * learned, from startListeningLocation until stopListeningLocation (normally called by
 * AlarmReceiver three minutes later), each cell seen is stored under that location. Otherwise each
 * cell id is looked up through LocationHelper. Arriving at a different location activates the
 * profile named after it, persists it as last known, stops listening and ends the process. The
 * current location is shown in a persistent notification.
 */
package com.evbetec.bazooka.profiles;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.telephony.CellLocation;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.telephony.gsm.GsmCellLocation;
import android.util.Log;

import com.evbetec.bazooka.AlmostNexusSettingsHelper;
import com.evbetec.bazooka.Launcher;
import com.evbetec.bazooka.R;

import java.util.Calendar;

public class LocationManager {

	private LocationHelper mLocationHelper;
	private Context mContext;
	/**
	 * mCurrentLocation is the location of the latest cell. mLastKnownLocation is the one whose
	 * profile was last applied, restored from settings when the instance is built.
	 */
	private String mCurrentLocation = LocationHelper.LOCATION_DEFAULT;
	private String mLastKnownLocation = LocationHelper.LOCATION_DEFAULT;

	private TelephonyManager mTelephonyManager;
	/**
	 * Name of the location being learned, or null when cells are matched against stored ones
	 * instead.
	 */
	private String mListeningLocation;
	private static LocationManager sLocationManager;

	/**
	 * Singleton class for managing the Location of phone
	 * 
	 * @param context
	 */
	private LocationManager(Context context) {

		mContext = context;
		mLocationHelper = new LocationHelper(context);
		mTelephonyManager = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		mLastKnownLocation = AlmostNexusSettingsHelper.getLastKnownLocation(context,
				LocationHelper.LOCATION_DEFAULT);

		// Reading the flag from the database lets a learning session continue after the process
		// restarts.
		initListeningLocation();
		showLastKnownLocationNotification();
	}

	/**
	 * Keeps the context from the first call. Later contexts are ignored until selfDestroy clears
	 * the instance.
	 */
	public static LocationManager getLocationManager(Context context) {

		if (sLocationManager == null) {
			sLocationManager = new LocationManager(context);
		}

		return sLocationManager;
	}

	public static void selfDestroy() {

		sLocationManager = null;
	}

	/**
	 * Register the location listener. If there is any location marked as
	 * listening then it switches to that location without checking for cellid
	 */
	public void registerLocationListener() {

		mTelephonyManager.listen(mListener, PhoneStateListener.LISTEN_CELL_LOCATION);

	}

	public void unRegisterLocationListener() {

		mTelephonyManager.listen(mListener, PhoneStateListener.LISTEN_NONE);
	}

	public void initListeningLocation() {

		mListeningLocation = mLocationHelper.getListeningLocation();
	}

	PhoneStateListener mListener = new PhoneStateListener() {

		@Override
		public void onCellLocationChanged(CellLocation location) {

			// Only GSM cell locations carry a cell id
			if (!(location instanceof GsmCellLocation)) {
				return;
			}

			GsmCellLocation cellLoc = (GsmCellLocation) location;

			if (location instanceof GsmCellLocation) {

				Log.v(TAG, "before Gsm cellId " + cellLoc.getCid() + " : "
						+ mListeningLocation + " : " + mLastKnownLocation
						+ " : " + mCurrentLocation);

				// While learning, the location is taken as given and the current cell is recorded
				// for it. The cache check avoids a database write for cells already stored.
				if (mListeningLocation != null) {

					mCurrentLocation = mListeningLocation;
					mLastKnownLocation = mCurrentLocation;
					showCurrentLocationNotification();

					if (!mLocationHelper.getCellIdsForLocation(mListeningLocation)
							.contains(cellLoc.getCid())) {

						// This insert still returns -1 without writing if the cell id is stored
						// under another location.
						mLocationHelper.insertCellIdToLocation(mListeningLocation,
								location);
					}
				} else {

					checkLocation(cellLoc.getCid());

				}

			}
			Log.v(TAG, "after Gsm cellId " + cellLoc.getCid() + " : "
					+ mListeningLocation + " : " + mLastKnownLocation + " : "
					+ mCurrentLocation);
		}

	};

	/**
	 * Worked case: the last known location is home and cell 1234 is stored under work. The work
	 * profile is activated, work is saved as last known, listening stops and the process ends. An
	 * unknown cell resolves to default, which triggers the same switch unless default is already
	 * last known.
	 */
	protected void checkLocation(int cid) {

		mCurrentLocation = mLocationHelper.getLocationForCellId(cid);

		showCurrentLocationNotification();

		if (!mLastKnownLocation.equals(mCurrentLocation)) {

			saveState();
			mLastKnownLocation = mCurrentLocation;
			AlmostNexusSettingsHelper.setLastKnownLocation(mContext,
					mLastKnownLocation);

			unRegisterLocationListener();

			killProcess();

		}

		Log.v("smartos", "location " + mCurrentLocation);
	}

	public String getCurrentLocation() {

		return mCurrentLocation;
	}

	private void saveState() {

		// The location name is used directly as the profile name.
		ProfileManager profileManager = ProfileManager
				.getProfileManager(mContext);
		if (profileManager != null) {

			profileManager.setActiveProfile(mCurrentLocation);
		}
	}

	private void killProcess() {

		android.os.Process.killProcess(android.os.Process.myPid());
	}

	private void showLastKnownLocationNotification() {

		NotificationManager notificationManager = (NotificationManager) mContext
				.getSystemService(Context.NOTIFICATION_SERVICE);

		Notification notification = new Notification(R.drawable.ic_launcher_9,
				"Current Location : " + mLastKnownLocation,
				System.currentTimeMillis());

		Intent intent = new Intent(mContext, Launcher.class);

		PendingIntent pendingIntent = PendingIntent.getActivity(mContext,
				0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		notification.setLatestEventInfo(mContext, "Last known location ",
				mLastKnownLocation, pendingIntent);
		notification.flags = Notification.FLAG_SHOW_LIGHTS
				| Notification.FLAG_NO_CLEAR;

		// Both notifications use id 1, so each replaces the other. FLAG_NO_CLEAR keeps the
		// notification in place when the user clears all notifications.
		notificationManager.notify(1, notification);

	}

	private void showCurrentLocationNotification() {

		NotificationManager notificationManager = (NotificationManager) mContext
				.getSystemService(Context.NOTIFICATION_SERVICE);

		Notification notification = new Notification(R.drawable.ic_launcher_9,
				"Current Location : " + mCurrentLocation,
				System.currentTimeMillis());

		Intent intent = new Intent(mContext, Launcher.class);

		PendingIntent pendingIntent = PendingIntent.getActivity(mContext,
				0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		notification.setLatestEventInfo(mContext, "Current Location ",
				mCurrentLocation, pendingIntent);
		notification.flags = Notification.FLAG_SHOW_LIGHTS
				| Notification.FLAG_NO_CLEAR;

		notificationManager.notify(1, notification);

	}

	/**
	 * Marks the location as being learned in memory and in the database, schedules the alarm that
	 * ends learning, and shows the location as current.
	 */
	public void startListeningLocation(String location) {

		Log.v(TAG, "startListeningLocation " + location);
		// The location may have been added since this manager's helper loaded them.
		mLocationHelper.loadAllLocations();
		mListeningLocation = location;
		mCurrentLocation = mListeningLocation;

		mLocationHelper.updateListenerStateForLocation(location, true);

		setAlarm();
		showCurrentLocationNotification();
	}

	public void stopListeningLocation() {

		// Does nothing when no location is being learned, so a later alarm changes nothing.
		if (mListeningLocation != null) {

			mLocationHelper
					.updateListenerStateForLocation(mListeningLocation, false);

			mListeningLocation = null;
			cancelAlarm();

		}
	}

	public void setAlarm() {

		Log.v(TAG, "setAlarm");

		AlarmManager am = (AlarmManager) mContext
				.getSystemService(Context.ALARM_SERVICE);
		Intent i = new Intent(mContext, AlarmReceiver.class);

		// Request code 1 and the AlarmReceiver target match the PendingIntent built in
		// cancelAlarm, which lets cancelAlarm find this alarm.
		PendingIntent pi = PendingIntent.getBroadcast(mContext, 1, i,
				PendingIntent.FLAG_ONE_SHOT);
		Calendar cal = Calendar.getInstance();

		cal.setTimeInMillis(System.currentTimeMillis());
		// Calendar normalises an overflowing minute, so 10:58 plus 3 minutes becomes 11:01.
		cal.set(Calendar.MINUTE, cal.get(Calendar.MINUTE) + 3);
		am.set(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(), pi);

	}

	public void cancelAlarm() {

		Log.v(TAG, "cancelAlarm");

		Intent intent = new Intent(mContext, AlarmReceiver.class);
		PendingIntent sender = PendingIntent.getBroadcast(mContext, 1, intent,
				0);

		AlarmManager alarmManager = (AlarmManager) mContext
				.getSystemService(Context.ALARM_SERVICE);

		alarmManager.cancel(sender);
	}

	private static final String TAG = "profile";

}
