/*
 * Stand-in for Google Play services (no registry serves it): hears of an ad's life. No ad is ever shown here.
 */
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdOpened() {
    }

    public void onAdClosed() {
    }

    public void onAdLeftApplication() {
    }
}
