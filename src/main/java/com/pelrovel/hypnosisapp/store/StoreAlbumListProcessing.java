/*
 * Turns a JSON store response into a list of StoreAlbum objects. The constructor only keeps the
 * raw text, and parsing runs inside getListStoreAlbum, which appends each decoded album to a list
 * field and returns that list. The response must have a top-level "success" flag. When the flag is
 * true, a "data" object holds an "album_items" array, and each element supplies nested
 * "album_item", "album_audio" and "album_image" objects.
 */
package com.pelrovel.hypnosisapp.store;

import android.text.Html;
import android.util.Log;

import com.pelrovel.hypnosisapp.model.StoreAlbum;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class StoreAlbumListProcessing {
    private String mJsonData;
    /**
     * Filled only by parseJSON; each call to getListStoreAlbum parses again into this same list.
     */
    private ArrayList<StoreAlbum> mListStoreAlbum = new ArrayList<StoreAlbum>();

    public StoreAlbumListProcessing(String jsonData) {
        mJsonData = jsonData;
    }

    /**
     * Throws if the text is not a JSON object, or if "success", "data" or "album_items" is missing
     * or has the wrong type. A false "success" leaves the list unchanged.
     */
    private void parseJSON() throws Exception {

        JSONObject jObj = new JSONObject(mJsonData);
        boolean isResult = jObj.getBoolean("success");

        if (isResult) {
            JSONObject data = jObj.getJSONObject("data");
            JSONArray jsonAlbumItems = data.getJSONArray("album_items");

            for (int i = 0; i < jsonAlbumItems.length(); i++) {
                // A missing key or wrong type inside one element skips only that element. For
                // example, with three items where the second lacks "album_audio", two albums come
                // out, because the album is added only after every field is read.
                try {
                    StoreAlbum storeAlbum = new StoreAlbum();
                    JSONObject albumItem = jsonAlbumItems.getJSONObject(i);

                    JSONObject jsonObject = albumItem.getJSONObject("album_item");

                    storeAlbum.id = jsonObject.getInt("id");
                    storeAlbum.productId = jsonObject.getString("product_id");
                    // Html.fromHtml turns markup and entities into plain text, so "&amp;" becomes
                    // "&".
                    storeAlbum.name = Html.fromHtml(jsonObject.getString("name")).toString();
                    storeAlbum.price = Html.fromHtml(jsonObject.getString("price")).toString();
                    storeAlbum.description = Html.fromHtml(jsonObject.getString("description")).toString();

                    jsonObject = albumItem.getJSONObject("album_audio");

                    storeAlbum.audioSize = jsonObject.getString("file_size");
                    storeAlbum.audioVersion = jsonObject.getString("version");
                    storeAlbum.audioDate = jsonObject.getString("date");

                    jsonObject = albumItem.getJSONObject("album_image");

                    storeAlbum.imageFilename = jsonObject.getString("filename");
                    storeAlbum.imageFolderPath = jsonObject.getString("folder_path");
                    storeAlbum.imageFolderUri = jsonObject.getString("folder_uri");
                    storeAlbum.imageWidth = jsonObject.getInt("width");
                    storeAlbum.imageHeight = jsonObject.getInt("height");

                    mListStoreAlbum.add(storeAlbum);
                } catch (Exception e) {
                    Log.d("mytag", "Error: " + e);
                }
            }
        }
    }

    /**
     * Top-level parse errors are printed and swallowed, so the caller still gets the list, which
     * is empty if nothing was added.
     */
    public ArrayList<StoreAlbum> getListStoreAlbum() {
        try {
            parseJSON();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return mListStoreAlbum;
    }
}
