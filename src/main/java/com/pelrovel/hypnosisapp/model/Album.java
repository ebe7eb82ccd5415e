/*
 * Plain data holder for one album; ProcessingDownloadAlbumJson fills albumId with the store
 * album's numeric id as text and marks the album as not yet downloaded.
 */
package com.pelrovel.hypnosisapp.model;

public class Album {
    public int id;
    public String albumId; // StoreAlbum.ID
    public String internalId;
    public String productId;
    public String name;
    public String date;
    public String audioFilePath;
    public String icon;
    public String urlDownload;
    public boolean isDownloaded;
}
