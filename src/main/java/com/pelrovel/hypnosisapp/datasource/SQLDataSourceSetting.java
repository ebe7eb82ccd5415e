/*
 * Stores the app's settings as key/value string rows in the settings table. initSettings seeds the
 * default keys through addSetting. updateSetting changes the value of an existing key, and
 * getSetting and getAllSettings read values back through cursorToSetting. The schema does not make
 * the key column unique, and addSetting does not check for an existing key, so seeding twice
 * creates duplicate keys. After that, updateSetting changes every copy and getSetting returns the
 * first. Each method opens and closes the database through the inherited helpers.
 */
package com.pelrovel.hypnosisapp.datasource;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.pelrovel.hypnosisapp.model.Setting;

import java.util.ArrayList;
import java.util.List;

public class SQLDataSourceSetting extends SQLDataSourceAbstract {

    public static final String TABLE_NAME = "settings";
	public static final String COLUMN_ID = "id";
	public static final String COLUMN_KEY = "key";
	public static final String COLUMN_VALUE = "value";

	/**
	 * cursorToSetting reads by position, so the order here must stay id, key, value.
	 */
	private String[] allSettingColumns = { 
			COLUMN_ID, 
			COLUMN_KEY,
			COLUMN_VALUE
	};

	public SQLDataSourceSetting() {
		super();
	}

	/**
	 * Meant for an empty table, since every call inserts a new row. Keys with an empty default
	 * still get a row, because updateSetting only changes existing rows and would return false for
	 * a key that was never seeded.
	 */
	public void initSettings() {

        addSetting("instructions", Constant.SettingInstructionValue.ON.toString());
		addSetting("begin_with", Constant.SettingBeginWithValue.LONG_INDUCTION.toString());
		addSetting("main_play_count", "1");
		addSetting("end_with", Constant.SettingEndWithValue.WAKE.toString());
		addSetting("animation", "1");
		// Volumes are stored as text with an f suffix. Float.parseFloat accepts this form, so
		// "0.5f" parses to 0.5.
		addSetting("volume_audio", "0.5f");
        addSetting("volume_audio_background", "0.3f");
        addSetting("delayed_wake_time", "15:10");
        addSetting("audio_mode", Constant.SettingAudioModeValue.ON.toString());
        addSetting("device_token", "");
        addSetting("about_author_url", "");
        addSetting("brand_name", "");
        addSetting("facebook_app_id", "");
        addSetting("more_apps_url", "");
        addSetting("twitter_username", "");
        addSetting("name", "");
        addSetting("about_author", "");
        addSetting("first_induction", "");
        addSetting("second_induction", "");
        addSetting("twitter_consumer_key", "");
        addSetting("twitter_consumer_secret", "");
        addSetting("android_banner_code", "");

	}

    /**
     * Returns false when the setting could not be added; failures are logged.
     */
    public boolean addSetting(String key, String value) {
        ContentValues values = new ContentValues();
        values.put(COLUMN_KEY, key);
        values.put(COLUMN_VALUE, value);
        long insertId = -1;

        try {
            SQLiteDatabase db = openWritableDb();

            insertId = db.insert(TABLE_NAME, null, values);
            Cursor cursor = db.query(TABLE_NAME, allSettingColumns, COLUMN_ID
                    + " = " + insertId, null, null, null, null);
            cursor.moveToFirst();
            cursor.close();
            closeDb();
        } catch (Exception e) {
            Log.e("hypnosis", "Error add setting: ", e);
            e.printStackTrace();
        }

        return insertId != -1;
    }

    /**
     * Changes only the value of rows already holding this key and never inserts one, so an
     * unseeded key gives false. Appending an empty string turns a null key into the text "null".
     */
    public boolean updateSetting(String key, String value) {
        boolean isUpdated = false;
        ContentValues values = new ContentValues();
        values.put(COLUMN_VALUE, value);

        try {
            SQLiteDatabase db = openWritableDb();

            int rowsAffected = db.update(TABLE_NAME, values, COLUMN_KEY
                    + "=?", new String[] { key + "" });

            if (rowsAffected > 0) {
                isUpdated = true;
            } else {
                isUpdated = false;
            }

            closeDb();
        } catch (Exception e) {
            Log.e("hypnosis", "Error update setting: ", e);
            e.printStackTrace();
        }

        return isUpdated;
    }

    /**
     * Returns the first row with this key, or null when the key is missing or an exception is
     * logged.
     */
    public Setting getSetting(String key) {
        Setting setting = null;

        try {
            SQLiteDatabase db = openReadableDb();

            Cursor cursor = db.query(true, TABLE_NAME, allSettingColumns,
                    COLUMN_KEY + "=?", new String[] { String.valueOf(key) }, null, null, null,
                    null);

            // A missing key yields null.
            if (cursor != null && cursor.getCount() != 0) {
                cursor.moveToFirst();
                setting = cursorToSetting(cursor);
            }
            cursor.close();

            closeDb();
        } catch (Exception e) {
            Log.e("hypnosis", "Error in get settings", e);
            e.printStackTrace();
        }

        return setting;
    }

    /**
     * Returns an empty list for an empty table. On an exception, the settings read so far are
     * returned.
     */
    public List<Setting> getAllSettings() {
        List<Setting> settings = new ArrayList<Setting>();

        try {
            SQLiteDatabase db = openReadableDb();

            Cursor cursor = db.query(TABLE_NAME, allSettingColumns, null,
                    null, null, null, null);
            cursor.moveToFirst();

            while (!cursor.isAfterLast()) {
                Setting setting = cursorToSetting(cursor);
                settings.add(setting);
                cursor.moveToNext();
            }

            cursor.close();
            closeDb();
        } catch (Exception e) {
            Log.e("hypnosis", "Error get settings: ", e);
            e.printStackTrace();
        }

        return settings;
    }

    /**
     * Deletes every row. getSetting returns null for every key until the table is seeded again.
     */
    public void removeAllSettings() {
        try {
            SQLiteDatabase db = openWritableDb();
            db.delete(TABLE_NAME, null, null);
            closeDb();
        } catch (Exception e) {
            Log.e("hypnosis", "Error remove settings", e);
            e.printStackTrace();
        }
    }

    /**
     * Index 0 is id, 1 is key and 2 is value, following allSettingColumns.
     */
    private Setting cursorToSetting(Cursor cursor) {
        Setting setting = new Setting();
        setting.id = cursor.getInt(0);
        setting.key = cursor.getString(1);
        setting.value = cursor.getString(2);
        return setting;
    }

}
