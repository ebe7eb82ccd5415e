package com.pelrovel.hypnosisapp.datasource;

import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.pelrovel.hypnosisapp.HypnosisApplication;

/**
 * Counts the open handles of all data sources, which share one helper, so the helper is closed
 * only when the last user releases it; every open must be paired with exactly one closeDb.
 */
public abstract class SQLDataSourceAbstract {  

    // Number of currently open connections, over all data sources
	private static int mCountConnection;
    
    protected static synchronized SQLiteDatabase openReadableDb() throws SQLException {
    	mCountConnection++; 
        return  HypnosisApplication.getInstance().getSQLiteHelper().getReadableDatabase();
    }
    
    protected static synchronized SQLiteDatabase openWritableDb() throws SQLException {
    	mCountConnection++; 
        return HypnosisApplication.getInstance().getSQLiteHelper().getWritableDatabase();
    }

    /**
     * If an exception skips closeDb after an open, the count stays above zero and the helper is
     * never closed.
     */
    protected static synchronized void closeDb() {  
    	mCountConnection--;
    	if(mCountConnection == 0)
    		HypnosisApplication.getInstance().getSQLiteHelper().close();
    }
    
}
