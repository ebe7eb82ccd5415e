package com.pelrovel.hypnosisapp.listen;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.content.res.Resources;
import android.media.MediaPlayer;
import android.util.Log;

import com.pelrovel.hypnosisapp.HypnosisApplication;
import com.pelrovel.superselfesteemapp.R;

import java.io.File;
import java.util.Date;

/**
 * One playable track: name, audio source and an optional future play time, with its length
 * measured in the background.
 */
class AlbumPlayerTrack {
    private int mDuration = 0;
    private String mName;
    private String mResource;
    private Date mScheduledDate;  // the date/time this track should be played

    public AlbumPlayerTrack(String name, final String resource) {
        mName = name;
        mResource = resource;

        // Duration is measured on a worker thread, so getDuration returns 0 until preparing
        // finishes, and stays 0 if the source is missing or fails to load.
        new Thread(new Runnable() {
            public void run() {
                MediaPlayer mediaPlayer = new MediaPlayer();
                try {
                    boolean resourceExists = false;

                    Context context = HypnosisApplication.getInstance();
                    Resources res = context.getResources();
                    String packageName = res.getResourcePackageName(R.string.app_tag);

                    // if the resource names a raw file in the Android bundle then open it from the
                    // bundle, otherwise treat the resource value as a file path
                    int audioResourceId = res.getIdentifier(resource, "raw", packageName);
                    // getIdentifier returns 0 when no raw resource has that name, which is what
                    // sends the value down the file path branch.
                    if (audioResourceId != 0) {
                        AssetFileDescriptor afd = context.getResources().openRawResourceFd(audioResourceId);
                        mediaPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
                        afd.close();
                        resourceExists = true;
                    }
                    else if(new File(resource).exists()) {
                        mediaPlayer.setDataSource(resource);
                        resourceExists = true;
                    }

                    // A MediaPlayer with no data source is never prepared; it is released either way.
                    if (resourceExists) {
                        mediaPlayer.prepare();
                        mDuration = mediaPlayer.getDuration();
                    }
                } catch (Exception e) {
                    // getMessage can be null, which Log.e does not take.
                    Log.e("hypnosis", String.valueOf(e.getMessage()));
                    e.printStackTrace();
                } finally {
                    mediaPlayer.release();
                }
            }
        }).start();
    }

    public int getDuration() {
        return mDuration;
    }

    public String getName() {
        return mName;
    }

    public String getResource() {
        return mResource;
    }

    public Date getScheduledDate() { return mScheduledDate; }

    /**
     * Only a time strictly after now is kept; a null, past or present time clears the schedule.
     */
    public void setScheduledDate(Date scheduledDate) {
        Date now = new Date();
        if(scheduledDate != null && now.before(scheduledDate)) {
            mScheduledDate = scheduledDate;
        }
        else {
            mScheduledDate = null;
        }
    }
}
