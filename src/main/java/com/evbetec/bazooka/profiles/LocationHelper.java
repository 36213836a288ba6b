/*
 * Stores named locations and the GSM cell ids learned for each in a SQLite table, with an
 * in-memory cache keyed by location name. A location exists as a name-only row, seeded with home,
 * work and default or added by addNewLocation. Each learned cell adds one more row that holds the
 * cell id, area code and name. A listening flag on a location's rows marks the one being learned.
 * Lookups by cell id or listening flag read the database. The cache is filled by loadAllLocations
 * and updated on each successful insert.
 */
package com.evbetec.bazooka.profiles;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.telephony.CellLocation;
import android.telephony.gsm.GsmCellLocation;
import android.util.Log;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;

public class LocationHelper {

	private DatabaseHelper mDatabaseHelper;

	/**
	 * Maps a location name to its cached entry. Each entry collects the cell ids stored for that
	 * name.
	 */
	private HashMap<String, LocationInfo> mHashMap;

	public LocationHelper(Context context) {

		mDatabaseHelper = new DatabaseHelper(context);
		mHashMap = new HashMap<String, LocationHelper.LocationInfo>();

		// The cache reflects the table as it was when this helper was built. Rows written through
		// another instance appear only after loadAllLocations runs again.
		loadAllLocations();
	}

	/**
	 * Stores one row linking the GSM cell id and location area code to the named location, flagged
	 * as listening, and returns its row id. Returns -1 without writing when location is null, when
	 * the cell id is already stored under any location, or when the insert fails.
	 */
	public long insertCellIdToLocation(String name, CellLocation location) {

		long insertState = -1;
		SQLiteDatabase db = mDatabaseHelper.getWritableDatabase();
		ContentValues value = new ContentValues();
		
		if (location != null) {

			GsmCellLocation cellLoc = (GsmCellLocation) location;

			// Cell ids are kept unique across all locations, so getLocationForCellId maps a
			// learned cell to a single name.
			if (isCellIdAdded(cellLoc.getCid())) {
				return -1;
			}

			value.put(LocationDb.CELL_ID, cellLoc.getCid());
			value.put(LocationDb.LOCATION_CODE, cellLoc.getLac());
			value.put(LocationDb.LISTENING, true);
			value.put(LocationDb.LOCATION_NAME, name);
			
			insertState = db.insert(LocationHelper.TABLE_NAME, null, value);
			
			if (insertState != -1) {
				Log.v(TAG, "cell id " + cellLoc.getCid() + " added ");
				// Mirrors the new row into the cache so getCellIdsForLocation sees it without a
				// reload.
				mHashMap.get(name).addCellIdToLocation(cellLoc.getCid());
			} else {
				Log.v(TAG, "cell id " + cellLoc.getCid() + " not added ");
			}
			
		}
		

		return insertState;
	}
	
	/**
	 * Writes a row holding only a name, so the location exists before any cell id is learned for
	 * it.
	 */
	private void addDefaultLocations(SQLiteDatabase db, String location) {

		ContentValues value = new ContentValues();
		value.put(LocationDb.LOCATION_NAME, location);
		db.insert(LocationHelper.TABLE_NAME, null, value);
	}

	/**
	 * True when at least one row, under any location name, already holds this cell id.
	 */
	private boolean isCellIdAdded(int cid) {

		SQLiteDatabase db = mDatabaseHelper.getReadableDatabase();
		
		Cursor c = db.query(LocationHelper.TABLE_NAME, null, LocationDb.CELL_ID
				+ "=?", new String[] { Integer.toString(cid) }, null, null,
				null);

		boolean added;

		if (c.moveToNext()) {
			Log.v(TAG, "cell id " + cid + " already added");
			added = true;
		} else {

			Log.v(TAG, "cell id " + cid + " not added before");
			added = false;
		}
		c.close();
		return added;
	}

	/**
	 * List of all cellids for a particular location
	 */
	public HashSet<Integer> getCellIdsForLocation(String name) {

		// Returns the cached set itself rather than a copy, so later inserts show up in it.
		return mHashMap.get(name).cellIdList;
	}

	/**
	 * Groups every row by location name into one cached entry per name. Calling it again adds to
	 * existing entries; the set drops repeated ids, and an entry's listening flag stays as first
	 * loaded.
	 */
	public void loadAllLocations() {

		SQLiteDatabase db = mDatabaseHelper.getReadableDatabase();
		Cursor c = db.query(TABLE_NAME, null, null, null, null, null, null);

		int locationNameColumn;
		int cellIdColumn;
		int listeningColumn;

		while (c.moveToNext()) {

			locationNameColumn = c.getColumnIndex(LocationDb.LOCATION_NAME);
			cellIdColumn = c.getColumnIndex(LocationDb.CELL_ID);
			listeningColumn = c.getColumnIndex(LocationDb.LISTENING);

			LocationInfo locationInfo;

			String locName = c.getString(locationNameColumn);
			int cellId = c.getInt(cellIdColumn);

			// The column holds 1 or 0 because booleans passed through ContentValues are stored as
			// integers.
			boolean listening = false;

			if (c.getInt(listeningColumn) == 1) {
				listening = true;
			}

			if (mHashMap.containsKey(locName)) {
				locationInfo = mHashMap.get(locName);
			} else {
				locationInfo = new LocationInfo();
				// The listening flag comes from the first row read for this name. Later rows for
				// the same name only add cell ids.
				locationInfo.listening = listening;
				locationInfo.locationName = locName;

				mHashMap.put(locName, locationInfo);
			}

			// Only positive ids are added. A name-only row still registers its location above.
			if (cellId > 0) {
				Log.v(TAG, "adding cellID " + cellId + " to location " + locName);
				locationInfo.addCellIdToLocation(cellId);
			}

		}
		c.close();

	}

	/**
	 * All available location names in database
	 */
	public HashSet<String> getAllLocationNames() {

		SQLiteDatabase db = mDatabaseHelper.getReadableDatabase();
		HashSet<String> locNamesList = new HashSet<String>();
		Cursor c = db.query(LocationHelper.TABLE_NAME,
				new String[] { LocationDb.LOCATION_NAME }, null, null, null,
				null, null);

		// A name repeats on every cell-id row, and the set collapses the repeats. For example,
		// home with its name-only row and two cell rows yields one entry.
		while (c.moveToNext()) {
			String locName = c.getString(0);
			locNamesList.add(locName);
		}
		c.close();

		return locNamesList;
	}

	private boolean isLocationAdded(String locName) {

		SQLiteDatabase db = mDatabaseHelper.getReadableDatabase();
		boolean added;
		Cursor c = db.query(TABLE_NAME, null, LocationDb.LOCATION_NAME + "=?",
				new String[] { locName }, null, null, null);

		if (c.moveToNext()) {
			Log.v(TAG, "locName " + locName + " already added");
			added = true;
		} else {
			Log.v(TAG, "locName " + locName + " not added before");
			added = false;
		}
		c.close();
		return added;

	}

	/**
	 * Adds a name-only row with listening off, plus a matching cache entry. Returns the new row
	 * id, or -1 if the name already exists or the insert fails.
	 */
	public long addNewLocation(String locName) {

		long addState = -1;
		if (!isLocationAdded(locName)) {
			LocationInfo locInfo = new LocationInfo();
			locInfo.locationName = locName;
			locInfo.listening = false;
			SQLiteDatabase db = mDatabaseHelper.getReadableDatabase();
			ContentValues value = new ContentValues();
			value.put(LocationDb.LOCATION_NAME, locName);
			value.put(LocationDb.LISTENING, false);

			addState = db.insert(LocationHelper.TABLE_NAME, null, value);

			if (addState != -1) {
				Log.v(TAG, "locInfo ="
						+ String.valueOf(mHashMap.put(locName, locInfo)));
				Log.v(TAG, "added successfully " + addState);
			}
		}

		return addState;
	}

	/**
	 * Updates the listener state for this location in database and also in
	 * hash map
	 * 
	 * @param location
	 * @param state
	 */
	public void updateListenerStateForLocation(String location, boolean state) {

		Log.v(TAG, "updateListenerStateForLocation " + location);
		SQLiteDatabase db = mDatabaseHelper.getReadableDatabase();
		ContentValues values = new ContentValues();
		values.put(LocationDb.LISTENING, state);

		// Updates every row carrying this name, both the name-only row and its cell-id rows, so
		// getListeningLocation finds the name whichever row the query reads first.
		int rowsChanged = db.update(TABLE_NAME, values, LocationDb.LOCATION_NAME
				+ "=?", new String[] { location });
		Log.v(TAG, "rows updated count " + rowsChanged);
		updateListenerStateLocally(location, state);

		Log.v(TAG, "updateListenerStateForLocation--");
	}

	private void updateListenerStateLocally(String location, boolean state) {

		// Names missing from the cache are skipped here, although the database update above still
		// applies.
		LocationInfo info = mHashMap.get(location);

		if (info != null) {
			info.listening = state;
		}
	}

	/**
	 * Returns the name on the first row holding this cell id, or LOCATION_DEFAULT when none does.
	 * For example, an unlearned cell 4321 yields "default".
	 */
	public String getLocationForCellId(int cid) {
		String location = LOCATION_DEFAULT;

		SQLiteDatabase db = mDatabaseHelper.getReadableDatabase();

		Cursor c = db.query(TABLE_NAME,
				new String[] { LocationDb.LOCATION_NAME }, LocationDb.CELL_ID
						+ "=?", new String[] { Integer.toString(cid) }, null,
				null, null);

		if (c.moveToNext()) {
			location = c.getString(0);
		}
		c.close();
		return location;
	}
	
	/**
	 * Returns the name on the first row whose listening flag is 1, or null when no location is
	 * being learned.
	 */
	public String getListeningLocation() {

		String location;
		SQLiteDatabase db = mDatabaseHelper.getReadableDatabase();

		Cursor c = db.query(TABLE_NAME,
				new String[] { LocationDb.LOCATION_NAME }, LocationDb.LISTENING
						+ "=?", new String[] { Integer.toString(1) }, null,
				null, null);

		if (c.moveToNext()) {
			location = c.getString(0);
		} else {
			location = null;
		}
		c.close();
		return location;
	}

	/**
	 * Cached view of one location: its name, its listening flag and the set of learned cell ids.
	 */
	public class LocationInfo {

		public String locationName;
		public String locationCode;
		
		public boolean listening;

		public HashSet<Integer> cellIdList = new HashSet<Integer>();

		public void addCellIdToLocation(int cid) {

			cellIdList.add(cid);
			logCellIdList();
		}

		public void logCellIdList() {
			String temp = "";
			Iterator<Integer> it = cellIdList.iterator();
			while (it.hasNext()) {
				temp += it.next() + "  : ";
			}
			Log.v(TAG, "cell List " + temp);
		}
	}

	private final class DatabaseHelper extends SQLiteOpenHelper {

		private static final boolean DEBUG_FLAG = false;
		private static final String LOGTAG = "smartos";
		private static final int DATABASE_VERSION = 1;
		private static final String DATABASE_NAME = "locations.db";

		DatabaseHelper(Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}

		/**
		 * Runs only when the database file is first created, and seeds the three name-only rows
		 * home, work and default.
		 */
		@Override
		public void onCreate(SQLiteDatabase db) {

			createTable(db);

			addDefaultLocations(db, DEFAULT_HOME);
			addDefaultLocations(db, DEFAULT_WORK);
			addDefaultLocations(db, LOCATION_DEFAULT);
		}

		private void createTable(SQLiteDatabase db) {

			// No column is declared unique or as a key. isLocationAdded and isCellIdAdded check
			// for existing names and cell ids before inserts.
			db.execSQL("CREATE TABLE " + LocationHelper.TABLE_NAME + "("
					+ LocationDb.ROW_INDEX + " INTEGER , "
					+ LocationDb.LOCATION_CODE + " INTEGER, "
					+ LocationDb.LOCATION_NAME + " TEXT, "
					+ LocationDb.CELL_ID + " INTEGER , "
					+ LocationDb.LISTENING + " INTEGER );");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

			// Any version change drops every stored location and cell id, then recreates the table
			// without the seeded rows.
			db.execSQL("DROP TABLE " + LocationHelper.TABLE_NAME);
			createTable(db);

		}
	}

	
	/**
	 * Column names of the locations table, shared by the queries above.
	 */
	public static final class LocationDb {

		public static final String ROW_INDEX = "id";
		public static final String CELL_ID = "cell_id";
		public static final String LISTENING = "listening";
		public static final String LOCATION_NAME = "location_name";
		public static final String LOCATION_CODE = "location_code";

	}

	public static final String TABLE_NAME = "locations";
	public static final String DEFAULT_HOME = "home";
	public static final String DEFAULT_WORK = "work";
	public static final String LOCATION_DEFAULT = "default";
	private static final String TAG = "profile";
	public static final String CURRENT_LOCATION = "current_location";
	public static final String PREVIOUS_LOCATION = "previous_location";
	public static final String LOCATION_CHANGE = "com.ninetology.smartos.LOCATION_CHANGED";

}
