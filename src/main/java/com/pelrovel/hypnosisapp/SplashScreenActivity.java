/*
 * Runs once at launch. On a first start it seeds the settings and player animation tables, then
 * makes the hypnosis folder on external storage. After that it either hands the device id to
 * RegistAsyncTask or, when offline, goes straight to the main screen. Both paths end in
 * openMainScreen, which passes on whether the server's bundled album was queued and closes this
 * screen.
 */
package com.pelrovel.hypnosisapp;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.util.Log;
import android.widget.Toast;

import com.pelrovel.hypnosisapp.datasource.Constant;
import com.pelrovel.hypnosisapp.datasource.SQLDataSourcePlayerAnimation;
import com.pelrovel.hypnosisapp.datasource.SQLDataSourceSetting;
import com.pelrovel.hypnosisapp.model.Setting;
import com.pelrovel.hypnosisapp.processing.json.ProcessingAppInfoJson;
import com.pelrovel.hypnosisapp.processing.json.ProcessingRegistJson;
import com.pelrovel.superselfesteemapp.R;

import java.io.File;
import java.net.URLEncoder;

/**
 * The launcher: seeds the database on the first run, registers with the server, then opens the
 * main screen.
 */
public class SplashScreenActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.splash_screen);

		// first run: neither seed checks for duplicates, so both run only on an empty table
		SQLDataSourceSetting dsSetting = new SQLDataSourceSetting();
		if (dsSetting.getAllSettings().isEmpty()) {
			dsSetting.initSettings();
			new SQLDataSourcePlayerAnimation().populatePlayerAnimations();
		}

		File folder = new File(Environment.getExternalStorageDirectory(), "hypnosis");
		// isDirectory is checked first, so mkdirs runs only when the folder is missing; a failed
		// create only warns, and startup goes on.
		if (!folder.isDirectory() && !folder.mkdirs()) {
			Toast.makeText(this, R.string.toast_no_create_folder, Toast.LENGTH_LONG).show();
		}

		if (HypnosisApplication.getInstance().isOnline()) {
			// ANDROID_ID goes to the task as its only parameter, and the task's onPostExecute
			// opens the main screen.
			new RegistAsyncTask().execute(Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID));
		} else {
			Toast.makeText(this, R.string.toast_no_network_connection, Toast.LENGTH_LONG).show();
			// Offline, no album can be queued, so the message flag is false.
			openMainScreen(false);
		}
	}

	private void openMainScreen(boolean isAlbumQueued) {
		Intent intent = new Intent(this, MainFragmentActivity.class);
		// SHOW_MESSAGE carries the queued flag to the main screen; finish removes this screen so
		// Back does not return to it.
		intent.putExtra("SHOW_MESSAGE", isAlbumQueued);
		startActivity(intent);
		finish();
	}

	/**
	 * Registers while no device token is stored, and queues the album that comes with the app;
	 * later starts only refresh the banner code. Returns whether an album was queued.
	 */
	private class RegistAsyncTask extends AsyncTask<String, Void, Boolean> {

		@Override
		protected Boolean doInBackground(String... deviceIds) {
			SQLDataSourceSetting dsSetting = new SQLDataSourceSetting();
			try {
				String deviceToken = dsSetting.getSetting("device_token").value;
				// An empty token means this device has not registered yet.
				if (deviceToken.equals("")) {
					// String.valueOf turns a null id into the text null, and the id is URL-encoded
					// before it joins the query.
					ProcessingRegistJson regist = new ProcessingRegistJson(HypnosisApplication.requestServer(
							Constant.REQUEST_REGISTER + URLEncoder.encode(String.valueOf(deviceIds[0]), "UTF-8")));
					for (Setting setting : regist.getListSetting()) {
						dsSetting.updateSetting(setting.key, setting.value);
					}
					// This short-circuits: with no album in the answer, no download request is
					// made and the result is false.
					return regist.getStoreAlbum() != null
							&& HypnosisApplication.addStoreAlbum(regist.getStoreAlbum());
				}
				// A registered device only fetches app info with its token, and each setting in
				// the answer is written by its key.
				ProcessingAppInfoJson appInfo = new ProcessingAppInfoJson(HypnosisApplication.requestServer(
						Constant.REQUEST_APP_INFO + URLEncoder.encode(deviceToken, "UTF-8")));
				for (Setting setting : appInfo.getListSetting()) {
					dsSetting.updateSetting(setting.key, setting.value);
				}
			} catch (Exception e) {
				// Any failure, network or parsing, is logged and falls through to false, so the
				// main screen still opens.
				Log.e("hypnosis", "Error register: ", e);
			}
			return false;
		}

		@Override
		protected void onPostExecute(Boolean isAlbumQueued) {
			openMainScreen(isAlbumQueued);
		}
	}
}
