/*
 * Stores Album records in the playlist table and reads them back, through add, lookup, list,
 * update, delete and count methods. Each method opens the database with the inherited open
 * helpers, runs one query or write, and closes it again with closeDb. Database errors are caught
 * and logged, and the method returns a neutral result: false, null, an empty list or 0. addAlbum
 * first calls getAlbum to reject an albumId that is already stored. Rows are read only through
 * cursorToAlbum, which depends on the column order fixed in allAlbumColumns.
 */
package com.pelrovel.hypnosisapp.datasource;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.pelrovel.hypnosisapp.model.Album;

import java.util.ArrayList;
import java.util.List;

public class SQLDataSourcePlayList extends SQLDataSourceAbstract {

	/**
	 * Must equal the table created by SQLiteHelper's PLAYLIST statement, and the column names
	 * below must match that statement's columns.
	 */
	public static final String TABLE_NAME = "playlist";
	public static final String COLUMN_ID = "_id";
	public static final String COLUMN_PRODUCT_ID = "idProduct";
	public static final String COLUMN_INTERNAL_ID = "internalId";
	public static final String COLUMN_ALBUM_ID = "albumId";
	public static final String COLUMN_NAME = "name";
	public static final String COLUMN_DATE = "date";
	public static final String COLUMN_ICON = "icon";
	public static final String COLUMN_AUDIO = "audioFilePath";
	public static final String COLUMN_URL_DOWNLOAD = "urlDownload";
	public static final String COLUMN_FLAG_DOWNLOAD = "isDownloaded";

	/**
	 * cursorToAlbum reads by position, so this order is the mapping: index 0 is _id, 1 is albumId
	 * and so on up to 9, isDownloaded. Reordering this array without changing cursorToAlbum puts
	 * values into the wrong Album fields.
	 */
	private String[] allAlbumColumns = {
			COLUMN_ID,
			COLUMN_ALBUM_ID,
			COLUMN_PRODUCT_ID,
			COLUMN_INTERNAL_ID,
			COLUMN_NAME,
			COLUMN_DATE,
			COLUMN_ICON,
			COLUMN_AUDIO,
			COLUMN_URL_DOWNLOAD,
			COLUMN_FLAG_DOWNLOAD
	};

	public SQLDataSourcePlayList() {
		super();
	}

	/**
	 * Returns true only when a new row is inserted. A null album, an empty albumId or an albumId
	 * already in the table returns false without writing.
	 */
	public boolean addAlbum(Album album) {
		boolean isAdded = false;

		if(album == null) {
			return isAdded;
		}

		if (album.albumId.equals("")) {
			return isAdded;
		}

		// check album in DB
		Album albumDB = getAlbum(album.albumId);
		if (albumDB != null) {
			return isAdded;
		}

		try {
			ContentValues values = new ContentValues();
			values.put(COLUMN_ALBUM_ID, album.albumId);
			values.put(COLUMN_PRODUCT_ID, album.productId);
			values.put(COLUMN_INTERNAL_ID, album.internalId);
			values.put(COLUMN_NAME, album.name);
			values.put(COLUMN_DATE, album.date);
			values.put(COLUMN_ICON, album.icon);
			values.put(COLUMN_AUDIO, album.audioFilePath);
			values.put(COLUMN_URL_DOWNLOAD, album.urlDownload);
			// The boolean is stored as 1 or 0, and cursorToAlbum treats only 1 as true.
			values.put(COLUMN_FLAG_DOWNLOAD, (album.isDownloaded) ? 1 : 0);

			SQLiteDatabase db = openWritableDb();

			long insertId = db.insert(TABLE_NAME, null, values);
			Cursor cursor = db.query(TABLE_NAME, allAlbumColumns, COLUMN_ID + " = " + insertId, null, null, null, null);

			cursor.moveToFirst();
			cursor.close();
			closeDb();

			// insert reports failure by returning -1, not by exception.
			isAdded = insertId != -1;
		} catch (SQLException e) {
			Log.e("hypnosis", "Error: ", e);
			e.printStackTrace();
		}

		return isAdded;
	}

	/**
	 * Looks up by the albumId text column, with the value bound as a parameter. It returns the
	 * first matching row, or null when nothing matches or a database error is logged.
	 */
	public Album getAlbum(String albumId) {
		Album album = null;

		try {
			SQLiteDatabase db = openReadableDb();

			Cursor cursor = db.query(true, TABLE_NAME, allAlbumColumns, COLUMN_ALBUM_ID + "=?",
					new String[] { String.valueOf(albumId) }, null, null, null, null);

			if (cursor != null) {
				if (cursor.getCount() != 0) {
					cursor.moveToFirst();
					album = cursorToAlbum(cursor);
				}
				cursor.close();
			}

			closeDb();
		} catch (SQLException e) {
			Log.e("hypnosis", "Error: ", e);
			e.printStackTrace();
		}

		return album;
	}

	/**
	 * Same lookup as getAlbum, but it takes an int and compares it as quoted text against the text
	 * albumId column. For example, 7 becomes albumId='7', so it matches only a stored albumId of
	 * exactly "7".
	 */
	public Album getAlbumByAlbumId(int albumId) {
		Album album = null;

		try {
			SQLiteDatabase db = openReadableDb();

			Cursor cursor = db.query(true, TABLE_NAME, allAlbumColumns, COLUMN_ALBUM_ID + "='" + Integer.toString(albumId) + "'",
					null, null, null, null, null);

			if (cursor != null) {
				if (cursor.getCount() != 0) {
					cursor.moveToFirst();
					album = cursorToAlbum(cursor);
				}
				cursor.close();
			}

			closeDb();
		} catch (SQLException e) {
			Log.e("hypnosis", "Error: ", e);
			e.printStackTrace();
		}

		return album;
	}

	/**
	 * The limit of "1" with no ordering returns whichever row SQLite yields first. The result is
	 * null when the table is empty.
	 */
	public Album getFirstAlbum() {
		Album album = null;

		try {
			SQLiteDatabase db = openReadableDb();
			Cursor cursor = db.query(true, TABLE_NAME, allAlbumColumns, null,
					null, null, null, null, "1");

			if (cursor != null) {
				if (cursor.getCount() != 0) {
					cursor.moveToFirst();
					album = cursorToAlbum(cursor);
				}

				cursor.close();
			}

			closeDb();
		} catch (SQLException e) {
			Log.e("hypnosis", "Error: ", e);
			e.printStackTrace();
		}

		return album;
	}

	/**
	 * On an empty table, moveToFirst leaves the cursor after the last row, so the loop never runs
	 * and an empty list is returned. Any exception is caught, so the albums read before a failure
	 * are still returned.
	 */
	public List<Album> getAllAlbums() {
		List<Album> albums = new ArrayList<Album>();

		try {
			SQLiteDatabase db = openReadableDb();

			Cursor cursor = db.query(TABLE_NAME, allAlbumColumns,
					null, null, null, null, null);

			if (cursor != null) {
				cursor.moveToFirst();

				while (!cursor.isAfterLast()) {
					Album album = cursorToAlbum(cursor);
					albums.add(album);
					cursor.moveToNext();
				}

				cursor.close();
			}

			closeDb();
		} catch (SQLException e) {
			Log.e("hypnosis", "Error get albums: ", e);
			e.printStackTrace();
		} catch (Exception e) {
			Log.e("hypnosis", "Error connection: ", e);
			e.printStackTrace();
		}

		return albums;
	}

	/**
	 * Matches on the row's _id, not on albumId, and overwrites every column, including albumId,
	 * with the given album's values. It returns true when at least one row changed, so an unknown
	 * id gives false.
	 */
	public boolean updateAlbum(int id, Album album) {
		boolean isUpdated = false;
		ContentValues values = new ContentValues();
		values.put(COLUMN_ALBUM_ID, album.albumId);
		values.put(COLUMN_PRODUCT_ID, album.productId);
		values.put(COLUMN_INTERNAL_ID, album.internalId);
		values.put(COLUMN_NAME, album.name);
		values.put(COLUMN_DATE, album.date);
		values.put(COLUMN_ICON, album.icon);
		values.put(COLUMN_AUDIO, album.audioFilePath);
		values.put(COLUMN_URL_DOWNLOAD, album.urlDownload);
		values.put(COLUMN_FLAG_DOWNLOAD, album.isDownloaded);

		try {
			SQLiteDatabase db = openWritableDb();

			int rowsAffected = db.update(TABLE_NAME, values, COLUMN_ID + "=" + id, null);

			if (rowsAffected > 0) {
				isUpdated = true;
			} else {
				isUpdated = false;
			}

			closeDb();
		} catch (SQLException e) {
			Log.e("hypnosis", "Error: ", e);
			e.printStackTrace();
		}

		return isUpdated;
	}

	/**
	 * Passing a null where clause deletes every row in the table.
	 */
	public void removeAlbums() {
		try {
			SQLiteDatabase db = openWritableDb();
			db.delete(TABLE_NAME, null, null);
			closeDb();
		} catch (SQLException e) {
			Log.e("hypnosis", "Error: ", e);
			e.printStackTrace();
		}
	}

	/**
	 * Deletes every row with this albumId. It reports nothing, so a call for an albumId that is
	 * not stored has no visible effect.
	 */
	public void removeAlbum(String albumId) {
		try {
			SQLiteDatabase db = openWritableDb();
			db.delete(TABLE_NAME, COLUMN_ALBUM_ID + "=?", new String[] { String.valueOf(albumId) });
			closeDb();
		} catch (SQLException e) {
			Log.e("hypnosis", "Error: ", e);
			e.printStackTrace();
		}
	}

	/**
	 * Column indexes follow allAlbumColumns, for example 8 is urlDownload. The flag maps 1 to true
	 * and any other stored value to false.
	 */
	private Album cursorToAlbum(Cursor cursor) {
		Album album = new Album();
		album.id = cursor.getInt(0);
		album.albumId = cursor.getString(1);
		album.productId = cursor.getString(2);
		album.internalId = cursor.getString(3);
		album.name = cursor.getString(4);
		album.date = cursor.getString(5);
		album.icon = cursor.getString(6);
		album.audioFilePath = cursor.getString(7);
		album.urlDownload = cursor.getString(8);
		album.isDownloaded = (cursor.getInt(9) == 1);
		return album;
	}

	/**
	 * Returns 0 both for an empty table and after a logged database error, so callers cannot tell
	 * the two apart.
	 */
	public long getCount() {
		long cnt = 0;
		try {
			SQLiteDatabase db = openReadableDb();
			cnt = DatabaseUtils.queryNumEntries(db, TABLE_NAME);
			closeDb();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return cnt;
	}

}
