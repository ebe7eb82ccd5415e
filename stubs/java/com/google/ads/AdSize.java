// Stand-in for the ad SDK's AdSize: the ad service is not rebuilt here.
package com.google.ads;

public class AdSize {
    /**
     * Carries no dimensions, unlike the SDK's.
     */
    public static final AdSize SMART_BANNER = new AdSize();
}
