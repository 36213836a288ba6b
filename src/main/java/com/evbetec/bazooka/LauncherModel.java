package com.evbetec.bazooka;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

/**
 * The launcher's database of workspace items; each row belongs to one profile.
 */
public class LauncherModel {
    private static final String TAG = "LauncherModel";
    public static final String DATABASE_NAME = "launcher.db";
    public static final String TABLE_FAVORITES = "favorites";
    public static final String PROFILE = "profile";

    /**
     * Deletes the rows of that profile, and gives how many went.
     */
    public static int deleteProfileContentsFromDatabase(Context context, String profile) {
        SQLiteDatabase db = context.openOrCreateDatabase(DATABASE_NAME, Context.MODE_PRIVATE, null);
        try {
            db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_FAVORITES
                    + " (_id INTEGER PRIMARY KEY, " + PROFILE + " TEXT)");
            int deleted = db.delete(TABLE_FAVORITES, PROFILE + "=?", new String[] { profile });
            Log.v(TAG, "deleted " + deleted + " rows of profile " + profile);
            return deleted;
        } finally {
            db.close();
        }
    }
}
