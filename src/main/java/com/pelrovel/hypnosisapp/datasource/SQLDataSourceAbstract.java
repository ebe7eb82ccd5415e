package com.pelrovel.hypnosisapp.datasource;

import android.database.sqlite.SQLiteDatabase;

import com.pelrovel.hypnosisapp.HypnosisApplication;

import java.sql.SQLException;

/**
 * Counts open handles so the shared helper is closed only when the last user releases it; every
 * open must be paired with exactly one closeDb.
 */
public abstract class SQLDataSourceAbstract {  

    // Number of currently open connections
	private int mCountConnection;
    
    protected SQLiteDatabase openReadableDb() throws SQLException {
    	mCountConnection++; 
        return  HypnosisApplication.getInstance().getSQLiteHelper().getReadableDatabase();
    }
    
    protected SQLiteDatabase openWritableDb() throws SQLException {
    	mCountConnection++; 
        return HypnosisApplication.getInstance().getSQLiteHelper().getWritableDatabase();
    }

    /**
     * If an exception skips closeDb after an open, the count stays above zero and the helper is
     * never closed.
     */
    protected void closeDb() {  
    	mCountConnection--;
    	if(mCountConnection == 0)
    		HypnosisApplication.getInstance().getSQLiteHelper().close();
    }
    
}
