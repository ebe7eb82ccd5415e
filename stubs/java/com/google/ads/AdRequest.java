// Stand-in for the ad SDK's AdRequest: the ad service is not rebuilt here, so it requests nothing.
package com.google.ads;

public class AdRequest {
    public static final String TEST_EMULATOR = "TEST_EMULATOR";

    /**
     * Ignores the device, unlike the SDK.
     */
    public void addTestDevice(String device) {
    }
}
