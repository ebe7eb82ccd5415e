/*
 * Holds one player animation's settings and the slides it cycles through. The first
 * getCurrentImage call loads imageNumber JPEG assets named from imageMask. Each later call returns
 * the next slide and wraps back to the first after the last.
 */
package com.pelrovel.hypnosisapp.model;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.Log;

import com.pelrovel.hypnosisapp.HypnosisApplication;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Locale;

public class PlayerAnimation {
    private ArrayList<Drawable> mSlideList;
    private int mCurrentSlidePosition;

    public int id;
    public String name;
    public int imageNumber;
    public String imageMask;
    public String audioResource;

    public PlayerAnimation() {
        mSlideList = new ArrayList<>();
        mCurrentSlidePosition = 0;
    }

    public Drawable getCurrentImage() {
        // Lazy load: an empty list, including one emptied by clearSlideList, triggers a full
        // reload, which also resets the position to 0.
        if (mSlideList.size() == 0) {
            try {
                populateSlideList();
            } catch (Exception e) {
                Log.e("hypnosis", String.valueOf(e.getMessage()));
                e.printStackTrace();
                // a failed load is reported with its cause
                throw new IllegalStateException(e);
            }
        }

        // Round-robin: with 3 slides, successive calls return positions 0, 1, 2, 0, 1 and so on.
        if (mCurrentSlidePosition >= mSlideList.size()) {
            mCurrentSlidePosition = 0;
        }

        Drawable image =  mSlideList.get(mCurrentSlidePosition);
        mCurrentSlidePosition++;
        return image;
    }

    public void populateSlideList() throws Exception {
        mSlideList.clear();

        mCurrentSlidePosition = 0;

        // imageNumber below 1 or an empty imageMask fails here, before any asset is opened.
        if (imageNumber < 1) throw new Exception("Max image number should be populated before creating slide list");
        if (imageMask.length() == 0) throw new Exception("Image mask should be populated before creating slide list");

        Context context = HypnosisApplication.getInstance();

        // Names are 1-based and zero-padded, so imageNumber 3 loads imageMask plus 01.jpg, 02.jpg
        // and 03.jpg from the app's assets; a missing asset makes open throw.
        for (int i = 1; i <= imageNumber; i++) {
            // asset names use Latin digits whatever the device's locale
            String imageName = imageMask + String.format(Locale.US, "%02d", i) + ".jpg";
            InputStream is = context.getAssets().open(imageName);
            Drawable d = Drawable.createFromStream(is, null);
            is.close();
            mSlideList.add(d);
        }

        mSlideList.trimToSize();
    }

    public void clearSlideList() {
        mSlideList.clear();
    }
}
