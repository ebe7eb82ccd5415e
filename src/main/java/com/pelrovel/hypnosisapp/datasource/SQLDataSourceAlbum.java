/*
 * Reads and writes the album table through the shared, counted helper of SQLDataSourceAbstract;
 * each method opens a database, runs one statement, closes its cursor and calls closeDb.
 * SQLExceptions are logged and turned into null, an empty list or false, so callers cannot tell a
 * failure from missing data. Rows become Album objects in cursorToAlbum, which reads columns by
 * position, so allAlbumColumns and the table layout must keep the same order. The downloaded flag
 * is stored as 1 or 0.
 */
package com.pelrovel.hypnosisapp.datasource;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.pelrovel.hypnosisapp.model.Album;

import java.util.ArrayList;
import java.util.List;

public class SQLDataSourceAlbum extends SQLDataSourceAbstract{ 

    // Database table
    public static final String TABLE_NAME = "album";
    /**
     * _id is the key behind Album.id, getAlbum and updateAlbum, while albumId is a separate column
     * used by getAlbumByAlbumId and the playlist subquery.
     */
    public static final String COLUMN_ID = "_id"; 
    public static final String COLUMN_ALBUM_ID = "albumId";
    public static final String COLUMN_PRODUCT_ID = "idProduct";
    public static final String COLUMN_INTERNAL_ID = "internalId";
    public static final String COLUMN_NAME = "name";
    public static final String COLUMN_DATE = "date";
    public static final String COLUMN_ICON = "icon";
    public static final String COLUMN_AUDIO = "audioFilePath";
    public static final String COLUMN_URL_DOWNLOAD = "urlDownload";
    public static final String COLUMN_FLAG_DOWNLOAD = "isDownloaded";

    /**
     * The order here fixes the indexes 0 to 9 that cursorToAlbum reads.
     */
    private String[] allAlbumColumns = new String [] {
        COLUMN_ID,
    	COLUMN_ALBUM_ID,
    	COLUMN_PRODUCT_ID,
    	COLUMN_INTERNAL_ID,
        COLUMN_NAME,
        COLUMN_DATE,
        COLUMN_ICON,
        COLUMN_AUDIO,
        COLUMN_URL_DOWNLOAD,
        COLUMN_FLAG_DOWNLOAD};

    public SQLDataSourceAlbum() { }
    
    /**
     * Returns false for a null album, an id that already exists, a failed insert or an
     * SQLException.
     */
    public boolean addAlbum(Album album) {
    	if(album == null)
    		return false;
    	try {
    		// Rows whose _id already exists are not inserted, and the method returns false for
    		// them, as it does when the insert fails.
    		if(getAlbum(album.id) == null) {
    			// _id is not put, so the database assigns the new row's key; album.id is used only
    			// for the duplicate check above.
    			ContentValues values = new ContentValues();
		    	values.put(COLUMN_ALBUM_ID, album.albumId);
				values.put(COLUMN_PRODUCT_ID, album.productId);
				values.put(COLUMN_INTERNAL_ID, album.internalId);
				values.put(COLUMN_NAME , album.name);
				values.put(COLUMN_DATE, album.date);
				values.put(COLUMN_ICON, album.icon);
				values.put(COLUMN_AUDIO, album.audioFilePath);
				values.put(COLUMN_URL_DOWNLOAD, album.urlDownload);
				values.put(COLUMN_FLAG_DOWNLOAD, album.isDownloaded == true ? 1 : 0);

			    // getAlbum above has already opened and closed its own handle, so this is a
			    // separate open that the closeDb below balances.
			    SQLiteDatabase database = openWritableDb();
			    
		    	long insertId = database.insert(TABLE_NAME, null, values);
			    Cursor cursor = database.query(TABLE_NAME,
	    				allAlbumColumns, COLUMN_ID + " = " + insertId, null, null, null, null);
			    cursor.moveToFirst();
			    cursor.close();
			    closeDb();
			    
			    // SQLiteDatabase.insert returns -1 when the row could not be inserted.
			    return insertId != -1;
    		} 
	    } catch (SQLException e) { 
            Log.e("hypnosis", "Error: ", e);
    		e.printStackTrace();
    	} 
    	return false;
    }
  
    /**
     * Returns the row whose _id equals id, or null when there is none or the query fails.
     */
    public Album getAlbum(int id) {
    	Album album = null;
    	try
    	{ 
    	     SQLiteDatabase database = openReadableDb();
             Cursor cursor = database.query(true, TABLE_NAME, allAlbumColumns, COLUMN_ID + "='" + Integer.toString(id) + "'", null, null, null, null, null);
      
             if (cursor != null) {
               if(cursor.getCount() != 0) {
            	   cursor.moveToFirst();
                   album = cursorToAlbum(cursor);
               } 
               cursor.close();
             }
             closeDb();
    	}catch (SQLException e) { 
            Log.e("hypnosis", "Error: ", e);
    		e.printStackTrace();
    	} 
        
         return album;
    }
    
    /**
     * Looks up by the albumId column rather than _id, with the number written as text, e.g. 7
     * gives albumId='7'; only the first match is returned, or null.
     */
    public Album getAlbumByAlbumId(int id) {
    	Album album = null;
    	try
    	{ 
    	     SQLiteDatabase database = openReadableDb();
    	     Cursor cursor = database.query(true, TABLE_NAME, allAlbumColumns, COLUMN_ALBUM_ID + "='" + Integer.toString(id) + "'", null, null, null, null, null);
	      
             if (cursor != null) {
               if(cursor.getCount() != 0) {
            	   cursor.moveToFirst();
            	   album = cursorToAlbum(cursor);
               }
              cursor.close();
             }
             
             closeDb();
    	}catch (SQLException e) { 
            Log.e("hypnosis", "Error: ", e);
    		e.printStackTrace();
    	} 
         return album;
    }
    
    /**
     * An empty table yields an empty list, since isAfterLast is true right after moveToFirst on an
     * empty cursor; any other exception, not only SQLException, is also logged and gives the
     * albums read so far.
     */
    public List<Album> getAllAlbums() {
    	List<Album> albums = new ArrayList<Album>();
    	try { 
    		SQLiteDatabase database = openReadableDb();
		    
        	Cursor cursor = database.query(TABLE_NAME, allAlbumColumns,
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
    	} catch(Exception ex) { 
	        Log.e("hypnosis", "Error connection: ", ex);
			ex.printStackTrace(); 
    	}
        	return albums;
    }
    public List<Album> getAllAlbumsForPlayList() {
    	List<Album> albums = new ArrayList<Album>();
    	try { 
    		SQLiteDatabase database = openReadableDb();
		    
    		// Keeps albums whose albumId does not appear in the playlist table; SELECT * relies on
    		// the table's own column order matching cursorToAlbum.
    		String query = "SELECT * FROM album WHERE "+COLUMN_ALBUM_ID+" not in (SELECT albumId FROM playlist)";
        	Cursor cursor = database.rawQuery(query, null);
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
    	} catch(Exception ex) { 
	        Log.e("hypnosis", "Error connection: ", ex);
			ex.printStackTrace(); 
    	}
        	return albums;
    }
      
    /**
     * Overwrites every column of the row with key id; returns true only when at least one row
     * changed, so an unknown id or an SQLException gives false.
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
    		SQLiteDatabase database = openWritableDb();
    		isUpdated = database.update(TABLE_NAME, values, COLUMN_ID + "=" + id, null) > 0;
    	    closeDb();
    	}  catch (SQLException  e) { 
                Log.e("hypnosis", "Error: ", e);
        		e.printStackTrace();
        } 
		
		return isUpdated;
    }

    public void removeAlbums() {
    	try {
    		SQLiteDatabase database = openWritableDb();
        	// A null where clause deletes every row of the table.
        	database.delete(TABLE_NAME, null, null);
        	closeDb();
    	} catch (SQLException e) { 
            Log.e("hypnosis", "Error: ", e);
    		e.printStackTrace();
    	}
    }
  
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
    	// Only the stored value 1 counts as downloaded; any other value reads as false.
    	album.isDownloaded =  cursor.getInt(9) == 1 ? true : false;
    	
        return album;
      }
    }
