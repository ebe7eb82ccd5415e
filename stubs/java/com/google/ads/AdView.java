// Stand-in for the ad SDK's AdView: a plain view that shows where the ad place is, and loads no ad.
package com.google.ads;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.TextView;

public class AdView extends TextView {

    public AdView(Activity activity, AdSize adSize, String adUnitId) {
        super(activity);
        setText("Ad place (" + adUnitId + ")");
        setGravity(Gravity.CENTER);
        setTextColor(Color.BLACK);
        setBackgroundColor(Color.LTGRAY);
    }

    /**
     * Requests no ad, unlike the SDK.
     */
    public void loadAd(AdRequest adRequest) {
    }

    public void destroy() {
    }
}
