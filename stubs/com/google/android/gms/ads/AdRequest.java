/*
 * Stand-in for the ad service's request (the ad library is not served by any registry here).
 */
package com.google.android.gms.ads;

public class AdRequest {

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
