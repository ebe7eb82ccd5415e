/*
 * Keeps the list of player animations in the player_animation table. populatePlayerAnimations
 * seeds a fixed set of eight entries through addPlayerAnimation. getAnimation and
 * getAllPlayerAnimations read the entries back through cursorToPlayerAnimation. Each call opens
 * the database with the inherited helpers and closes it again with closeDb. The frame count is
 * stored as text, as the SQLiteHelper schema declares, and is parsed back to an int on read.
 */
package com.pelrovel.hypnosisapp.datasource;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.pelrovel.hypnosisapp.model.PlayerAnimation;

import java.util.ArrayList;
import java.util.List;

public class SQLDataSourcePlayerAnimation extends SQLDataSourceAbstract {

	public static final String TABLE_NAME = "player_animation";
	public static final String COLUMN_ID = "_id";
	public static final String COLUMN_NAME = "name";
	public static final String COLUMN_IMAGE_MASK = "imageMask";
	public static final String COLUMN_IMAGE_NUMBER = "imageNumber";
	public static final String COLUMN_AUDIO_RESOURCE = "audioResource";

	/**
	 * cursorToPlayerAnimation reads by position, so this order fixes the mapping, from index 0 for
	 * _id to 4 for audioResource.
	 */
	private String[] allColumns = { 
			COLUMN_ID, 
			COLUMN_NAME, 
			COLUMN_IMAGE_MASK, 
			COLUMN_IMAGE_NUMBER,
			COLUMN_AUDIO_RESOURCE,
	};

	public SQLDataSourcePlayerAnimation() {
		super();
	}

    /**
     * Nothing checks for existing rows, so a second call inserts a second copy of all eight
     * entries. On a freshly created table the entries receive _id 1 through 8 in the order written
     * here.
     */
    public void populatePlayerAnimations() {

        // The arguments are the display name, the image mask, the image count and the audio path,
        // in that order. All four are stored unchanged.
        addPlayerAnimation(
                "Binaural Beats",
                "animation/music/000325333_",
                73,
                "animation/music.m4a"
                );

        addPlayerAnimation(
                "Fire",
                "animation/fire/fire_0",
                40,
                "animation/fire.m4a"
        );

        addPlayerAnimation(
                "Ocean",
                "animation/ocean/iStock_000011545181HD720_",
                92,
                "animation/ocean.m4a"
        );

        addPlayerAnimation(
                "Rain",
                "animation/rain/TestLooped_",
                95,
                "animation/rain.m4a"
        );

        addPlayerAnimation(
                "Stars",
                "animation/stars/stars_",
                40,
                "animation/stars.m4a"
        );

        addPlayerAnimation(
                "Stream",
                "animation/stream/000577573_",
                54,
                "animation/stream.m4a"
        );

        addPlayerAnimation(
                "Waterfall",
                "animation/waterfall/waterfall_0",
                40,
                "animation/waterfall.m4a"
        );

        addPlayerAnimation(
                "Waves",
                "animation/waves/waves_",
                40,
                "animation/waves.m4a"
        );
    }

    /**
     * Looks up by primary key, with the id written as a quoted literal. It returns null when no
     * row matches or when any exception is logged.
     */
    public PlayerAnimation getAnimation(int _id) {
        PlayerAnimation playerAnimation = null;

        try {
            SQLiteDatabase db = openReadableDb();

            Cursor cursor = db.query(true, TABLE_NAME, allColumns,
                    COLUMN_ID + "='" + Integer.toString(_id) + "'", null, null, null, null,
                    null);

            // When no row matches, null is returned.
            if (cursor != null && cursor.getCount() != 0) {
                cursor.moveToFirst();

                playerAnimation = cursorToPlayerAnimation(cursor);
            }
            cursor.close();

            closeDb();
        } catch (Exception e) {
            Log.e("hypnosis", e.getMessage());
            e.printStackTrace();
        }

        return playerAnimation;
    }

	/**
	 * Returns an empty list for an empty table. Exceptions are logged only at debug level, and the
	 * animations read before the failure are returned.
	 */
	public List<PlayerAnimation> getAllPlayerAnimations() {
		List<PlayerAnimation> playerAnimations = new ArrayList<PlayerAnimation>();

		try {
			SQLiteDatabase db = openReadableDb();

			Cursor cursor = db.query(TABLE_NAME, allColumns, null, null, null,
					null, null);

			if (cursor != null) {
				cursor.moveToFirst();

				while (!cursor.isAfterLast()) {
					PlayerAnimation playerAnimation = cursorToPlayerAnimation(cursor);
					playerAnimations.add(playerAnimation);
					cursor.moveToNext();
				}
			}
			cursor.close();
			closeDb();
		} catch (SQLException e) {
			Log.d("hypnosis", "Error: " + e);
		} catch (Exception e) {
			Log.d("hypnosis", "Error connect db: " + e);
		}

		return playerAnimations;
	}

	/**
	 * Returns false when an exception is thrown or insert returns -1.
	 */
	public boolean addPlayerAnimation(String name, String imageMask, int imageNumber, String audioResource) {
		// This starting value never reaches the caller. It is replaced either by the insert result
		// or by false in the catch block.
		boolean isAdded = true;

        ContentValues values = new ContentValues();
        values.put(COLUMN_NAME, name);
        values.put(COLUMN_IMAGE_MASK, imageMask);
        values.put(COLUMN_IMAGE_NUMBER, imageNumber);
        values.put(COLUMN_AUDIO_RESOURCE, audioResource);

        try {
            SQLiteDatabase db = openWritableDb();

            long insertId = db.insert(TABLE_NAME, null, values);
            // Set straight after the insert. If the follow-up query then throws, the catch block
            // still forces false.
            isAdded = insertId != -1;
            Cursor cursor = db.query(TABLE_NAME, allColumns, COLUMN_ID + " = "
                    + insertId, null, null, null, null);

            cursor.moveToFirst();
            cursor.close();
            closeDb();
        } catch (Exception e) {
			Log.d("hypnosis", "Error: " + e);
			isAdded = false;
		}

		return isAdded;
	}

    /**
     * imageNumber is a text column, so it is parsed here. For example, "73" gives 73. A
     * non-numeric value throws NumberFormatException, which the calling readers catch as a general
     * Exception.
     */
    private PlayerAnimation cursorToPlayerAnimation(Cursor cursor) {
        PlayerAnimation playerAnimation = new PlayerAnimation();
        playerAnimation.id = cursor.getInt(0);
        playerAnimation.name = cursor.getString(1);
        playerAnimation.imageMask = cursor.getString(2);
        playerAnimation.imageNumber = Integer.parseInt(cursor.getString(3));
        playerAnimation.audioResource = cursor.getString(4);
        return playerAnimation;
    }
}
