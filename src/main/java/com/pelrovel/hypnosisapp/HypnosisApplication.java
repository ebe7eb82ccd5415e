package com.pelrovel.hypnosisapp;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.pelrovel.hypnosisapp.datasource.Constant;
import com.pelrovel.hypnosisapp.datasource.SQLDataSourceAlbum;
import com.pelrovel.hypnosisapp.datasource.SQLiteHelper;
import com.pelrovel.hypnosisapp.model.Album;
import com.pelrovel.hypnosisapp.model.StoreAlbum;
import com.pelrovel.hypnosisapp.processing.json.ProcessingDownloadAlbumJson;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class HypnosisApplication extends Application {
	private static HypnosisApplication sInstance;
	private SQLiteHelper mSQLiteHelper;

	@Override
	public void onCreate() {
		super.onCreate();
		// getInstance returns null until the application has been created.
		sInstance = this;
		mSQLiteHelper = new SQLiteHelper(this);
	}

	public static HypnosisApplication getInstance() {
		return sInstance;
	}

	public SQLiteHelper getSQLiteHelper() {
		return mSQLiteHelper;
	}

	public boolean isOnline() {
		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = cm.getActiveNetworkInfo();
		// No active network gives null, which counts as offline.
		return networkInfo != null && networkInfo.isConnected();
	}

	/**
	 * The theme whose tab drawables ship, the prefix of their names.
	 */
	public String getThemeName() {
		return "blue";
	}

	/**
	 * Sends a GET request to the server and returns the answer's text; call it off the main thread.
	 */
	public static String requestServer(String request) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL(Constant.getServerUrl() + request).openConnection();
		try {
			InputStream is = connection.getInputStream();
			ByteArrayOutputStream data = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			int len;
			// read returns -1 at the end of the stream.
			while ((len = is.read(buffer)) > 0) {
				data.write(buffer, 0, len);
			}
			is.close();
			// Decoded as UTF-8 whatever charset the response declares.
			return data.toString("UTF-8");
		} finally {
			// Runs even when reading throws.
			connection.disconnect();
		}
	}

	/**
	 * Adds a store album to the albums to download, unless it is stored already; call it off the
	 * main thread. Returns true when the album was added.
	 */
	public static boolean addStoreAlbum(StoreAlbum storeAlbum) throws IOException {
		SQLDataSourceAlbum dsAlbum = new SQLDataSourceAlbum();
		// An album already stored sends no request at all.
		if (dsAlbum.getAlbumByAlbumId(storeAlbum.id) != null) {
			return false;
		}
		Album album = new ProcessingDownloadAlbumJson(
				requestServer(Constant.REQUEST_DOWNLOAD_ALBUM + storeAlbum.id), storeAlbum).getAlbum();
		// The result is whatever addAlbum reports.
		return dsAlbum.addAlbum(album);
	}
}
