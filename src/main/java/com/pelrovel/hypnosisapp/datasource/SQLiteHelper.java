/*
 * Creates and versions the SQLite file behind the data sources in this package. SQLiteOpenHelper
 * calls onCreate on first open to create the album, settings, player_animation and playlist
 * tables. It calls onUpgrade when the stored version is lower than DATABASE_VERSION, and onUpgrade
 * drops all four tables and recreates them empty. The table and column names in these statements
 * must match the constants in the data source classes.
 */
package com.pelrovel.hypnosisapp.datasource;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class SQLiteHelper extends SQLiteOpenHelper {

	private static final String DATABASE_NAME = "hypnosis.db";
	/**
	 * Raising this number makes onUpgrade run on existing installs, which erases every stored row.
	 */
	private static final int DATABASE_VERSION = 3;

	private static final String ALBUM = "create table album("
			+ "_id integer primary key autoincrement, "
			+ "albumId text, "
			+ "idProduct text, "
			+ "internalId text, "
			+ "name text not null, "
			+ "date text, "
			+ "icon text, "
			+ "audioFilePath text, "
			+ "urlDownload text, "
			+ "isDownloaded integer" + ");";

	private static final String SETTINGS = "create table settings("
			+ "id integer primary key autoincrement, "
			+ "key text not null, "
			+ "value text" + ");";

	/**
	 * imageNumber is declared as text, which is why SQLDataSourcePlayerAnimation parses it with
	 * Integer.parseInt.
	 */
	private static final String PLAYER_ANIMATION = "create table player_animation("
			+ "_id integer primary key autoincrement, "
			+ "name text not null, "
			+ "imageMask text not null, "
			+ "imageNumber text not null, "
            + "audioResource text not null"
			+ ");";

	private static final String PLAYLIST = "create table playlist("
			+ "_id integer primary key autoincrement, "
			+ "albumId text, "
			+ "idProduct text, "
			+ "internalId text, "
			+ "name text not null, "
			+ "date text, "
			+ "icon text, "
			+ "audioFilePath text, "
			+ "urlDownload text, "
			+ "isDownloaded integer" + ");";

	public SQLiteHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase database) {
		database.execSQL(ALBUM);
		database.execSQL(SETTINGS);
		database.execSQL(PLAYER_ANIMATION);
		database.execSQL(PLAYLIST);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		Log.w(SQLiteHelper.class.getName(),
				"Upgrading database from version " + oldVersion + " to "
						+ newVersion + ", which will destroy all old data");
		db.execSQL("DROP TABLE IF EXISTS album");
		db.execSQL("DROP TABLE IF EXISTS settings");
		db.execSQL("DROP TABLE IF EXISTS player_animation");
		db.execSQL("DROP TABLE IF EXISTS playlist");
		onCreate(db);
	}

}
