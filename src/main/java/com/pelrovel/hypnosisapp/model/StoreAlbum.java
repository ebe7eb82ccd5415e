/*
 * Plain data holder for an album offered in the store; ProcessingRegistJson fills its id,
 * productId and name, and ProcessingDownloadAlbumJson copies those into a new Album.
 */
package com.pelrovel.hypnosisapp.model;

public class StoreAlbum {
    public int id;
    public String productId;
    public String name;
    public String description;
    public String price;
    public String imageFolderPath;
    public String imageFolderUri;
    public String imageFilename;
    public int imageWidth;
    public int imageHeight;
    public String audioSize;
    public String audioDate;
    public String audioVersion;
}
