// Stand-in for the ads library's interstitial: there is no ad service here, so it never loads and shows nothing.
package com.google.android.gms.ads;

public class InterstitialAd {

    public boolean isLoaded() {
        return false;
    }

    public void show() {
    }
}
