/*
 * Gives screens static calls to load interstitial and banner ads, show native ads and release
 * them. Every body is empty, so each call returns at once and changes nothing.
 */
package app.frame;

import android.app.Activity;
import android.content.Context;
import android.view.ViewGroup;

/**
 * Ads of every screen. No ad service is reachable here, so no interstitial loads and the banner
 * and native ad containers stay empty.
 */
public class AdsHelper {

    public static void loadInterstitialAd(Context context, String adUnitId) {
    }

    public static void loadBannerAd(Context context, ViewGroup container) {
    }

    public static void showNativeAd(Activity activity, ViewGroup container) {
    }

    public static void destroy() {
    }
}
