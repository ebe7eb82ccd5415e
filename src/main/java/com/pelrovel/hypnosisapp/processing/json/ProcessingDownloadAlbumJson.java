/*
 * Turns a download response into a new, not yet downloaded Album built from the given StoreAlbum
 * and the response's download URL. Parsing is deferred to getAlbum, and each call parses again and
 * replaces the Album.
 */
package com.pelrovel.hypnosisapp.processing.json;

import android.os.Environment;
import android.util.Log;

import com.pelrovel.hypnosisapp.model.Album;
import com.pelrovel.hypnosisapp.model.StoreAlbum;

import org.json.JSONObject;

public class ProcessingDownloadAlbumJson {

    private String mJsonData;
    private StoreAlbum mStoreAlbum;
    private Album album = null;

    public ProcessingDownloadAlbumJson(String jsonData, StoreAlbum storeAlbum) {
        mJsonData = jsonData;
        mStoreAlbum = storeAlbum;
    }

    private void parseJSON() throws Exception {
        JSONObject jObj = new JSONObject(mJsonData);

        boolean success = jObj.getBoolean("success");

        if(success) {
            JSONObject data = jObj.getJSONObject("data");
            try {
                String downloadUrl = data.getString("download_url");

                // The file name is the URL text after the last '/', so a URL ending in
                // /files/a.mp3 gives a.mp3, placed in a hypnosis folder on external storage; a URL
                // with no '/' is used whole.
                String mp3Filename = downloadUrl.substring(downloadUrl.lastIndexOf('/') + 1);
                String audioFilePath = Environment.getExternalStorageDirectory().getAbsolutePath()
                        + "/" + "hypnosis"
                        + "/" + mp3Filename;

                album = new Album();
                album.albumId = String.valueOf(mStoreAlbum.id);
                album.productId = mStoreAlbum.productId;
                album.name = mStoreAlbum.name;
                album.audioFilePath = audioFilePath;
                album.urlDownload = downloadUrl;
                album.isDownloaded = false;
            } catch (Exception e) {
                Log.e("hypnosis", e.getMessage());
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns null when success is false, the JSON cannot be parsed or download_url is missing,
     * unless an earlier call already built an Album.
     */
    public Album getAlbum() {
        try {
            parseJSON();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return album;
    }
}
