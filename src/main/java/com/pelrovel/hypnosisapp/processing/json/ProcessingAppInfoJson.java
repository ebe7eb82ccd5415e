/*
 * Parses an app info response in its constructor into a list of Setting pairs, read afterwards
 * through getListSetting. A parse failure is printed rather than thrown and leaves the list empty.
 */
package com.pelrovel.hypnosisapp.processing.json;

import android.util.Log;

import com.pelrovel.hypnosisapp.model.Setting;

import java.util.ArrayList;

import org.json.JSONObject;

public class ProcessingAppInfoJson {

    private String mJsonData;
    private ArrayList<Setting> mListSettings;

    public ProcessingAppInfoJson(String jsonData) {
        mListSettings = new ArrayList<>();
        mJsonData = jsonData;

        try {
            parseJSON();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void parseJSON() throws Exception {
        JSONObject jObj = new JSONObject(mJsonData);

        boolean success = jObj.getBoolean("success");

        // When success is false nothing is added; otherwise the list holds at most the banner
        // code, which is empty when the key is absent.
        if(success) {
            JSONObject data = jObj.getJSONObject("data");
            try {
                JSONObject application = data.getJSONObject("application");
                mListSettings.add(new Setting("android_banner_code", application.optString("android_banner_code", "")));
            } catch (Exception e) {
                Log.d("hypnosis", "Error: " + e);
            }
        }
    }

    public ArrayList<Setting> getListSetting() {
        return mListSettings;
    }
}
