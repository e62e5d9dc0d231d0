package com.google.android.gms.ads;

/**
 * Stand-in for the Google Mobile Ads request (no ad network here): holds nothing but is built the
 * same way.
 */
public class AdRequest {
    public static final String DEVICE_ID_EMULATOR = "emulator";

    private AdRequest() {
    }

    public static class Builder {
        public Builder addTestDevice(String deviceId) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
