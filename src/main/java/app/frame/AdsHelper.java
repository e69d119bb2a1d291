package app.frame;

import android.app.Activity;
import android.content.Context;
import android.view.ViewGroup;

import com.google.android.gms.ads.InterstitialAd;

/**
 * Ads of every screen. The interstitial goes to the ads library; no ad service is reachable here,
 * so it never loads, and the banner and native ad containers stay empty.
 */
public class AdsHelper {
    private static InterstitialAd interstitialAd;

    public static void loadInterstitialAd(Context context, String adUnitId) {
        interstitialAd = new InterstitialAd(context);
        interstitialAd.setAdUnitId(adUnitId);
        interstitialAd.loadAd();
    }

    public static void loadBannerAd(Context context, ViewGroup container) {
    }

    public static void showNativeAd(Activity activity, ViewGroup container) {
    }

    public static void destroy() {
        interstitialAd = null;
    }
}
