/*
 * Parses a registration response in its constructor into Setting pairs and a StoreAlbum for the
 * album item, both read afterwards through getters. Settings and album are filled in separate try
 * blocks, so a failure in one still lets the other be filled. A failure before them, such as
 * invalid JSON or a missing success or data key, leaves an empty list and a null album.
 */
package com.pelrovel.hypnosisapp.processing.json;

import android.util.Log;

import com.pelrovel.hypnosisapp.model.Setting;
import com.pelrovel.hypnosisapp.model.StoreAlbum;

import java.util.ArrayList;

import org.json.JSONObject;

public class ProcessingRegistJson {

    private String mJsonData;
    private ArrayList<Setting> mListSettings;
    private StoreAlbum mStoreAlbum = null;

    public ProcessingRegistJson(String jsonData) {
        mListSettings = new ArrayList<>();
        mJsonData = jsonData;

        // Parse JSON
        try {
            parseJSON();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void parseJSON() throws Exception {
        JSONObject jObj = new JSONObject(mJsonData);

        final boolean success = jObj.getBoolean("success");

        if(success) {
            JSONObject data = jObj.getJSONObject("data");

            // Fill settings list
            try {
                // device_token is read from data itself, so it is added even when the application
                // object is missing; each key after it defaults to an empty string except the two
                // induction names.
                mListSettings.add(new Setting("device_token", data.optString("device_token", "")));

                // A missing application object stops the list here, with only device_token in it.
                JSONObject application = data.getJSONObject("application");

                mListSettings.add(new Setting("about_author_url", application.optString("about_author_url", "")));
                mListSettings.add(new Setting("brand_name", application.optString("brand_name", "")));
                mListSettings.add(new Setting("facebook_app_id", application.optString("facebook_app_id", "")));
                mListSettings.add(new Setting("more_apps_url", application.optString("more_apps_url", "")));
                mListSettings.add(new Setting("twitter_username", application.optString("twitter_username", "")));
                mListSettings.add(new Setting("name", application.optString("name", "")));
                mListSettings.add(new Setting("about_author", application.optString("about_author", "")));
                mListSettings.add(new Setting("first_induction", application.optString("first_induction", "Short Induction")));
                mListSettings.add(new Setting("second_induction", application.optString("second_induction", "Long Induction")));
                mListSettings.add(new Setting("twitter_consumer_key", application.optString("twitter_consumer_key", "")));
                mListSettings.add(new Setting("twitter_consumer_secret", application.optString("twitter_consumer_secret", "")));

                mListSettings.add(new Setting("android_banner_code", application.optString("android_banner_code", "")));
            } catch (Exception e) {
                Log.d("hypnosis", "Error: " + e);
            }

            // Get StoreAlbum instance
            try {
                // The album is created before album_item is read, so a missing album_item still
                // yields a StoreAlbum with id 0 and null strings, and a missing field keeps only
                // the fields read before it.
                mStoreAlbum = new StoreAlbum();

                JSONObject albumItem = data.getJSONObject("album_item");
                mStoreAlbum.id = albumItem.getInt("id");
                mStoreAlbum.productId = albumItem.getString("product_id");
                mStoreAlbum.name = albumItem.getString("name");
            } catch (Exception e) {
                Log.d("hypnosis", "Error: " + e);
            }
        }
    }

    public ArrayList<Setting> getListSetting() {
        return mListSettings;
    }

    /**
     * Null when success is false or parsing failed before the data object was read.
     */
    public StoreAlbum getStoreAlbum() {
        return mStoreAlbum;
    }
}
