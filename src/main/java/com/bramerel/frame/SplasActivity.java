/*
 * Shows a full-screen splash with an animated GIF and starts loading an interstitial ad through
 * AdsHelper. After ten seconds it shows interstitialAd if that is loaded, then opens MainActivity
 * and finishes itself.
 */
package com.bramerel.frame;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.WindowManager;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.google.android.gms.ads.InterstitialAd;
import com.waterfall.photoframes.MyCustomApplication;
import com.waterfall.photoframes.R;

import app.frame.AdsHelper;

public class SplasActivity extends AppCompatActivity {
    InterstitialAd interstitialAd;

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    private Handler handler = new Handler();

    /**
     * Returns early only when the activity is both finishing and destroyed; otherwise it navigates
     * on.
     */
    private Runnable skipSplashRunnable = new Runnable() {
        @Override
        public void run() {
            if (isFinishing() && isDestroyed()) return;

            // The ad is shown only when interstitialAd is non-null and loaded; navigation happens
            // either way.
            if (interstitialAd != null && interstitialAd.isLoaded()) {
                interstitialAd.show();
            }

            Intent intent = new Intent(SplasActivity.this, MainActivity.class);
            startActivity(intent);
            finish();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.splash_screen);

        ImageView imageView = findViewById(R.id.splimg);

        RequestBuilder<GifDrawable> requestBuilder = Glide.with(this).asGif();
        requestBuilder.load(R.drawable.lodeer);
        requestBuilder.into(imageView);
        AdsHelper.loadInterstitialAd(MyCustomApplication.getInstance(),
                getString(R.string.admob_interstitial_key));

        // The handler was created on the main thread, so the runnable runs there after 10000 ms.
        handler.postDelayed(skipSplashRunnable, 10000);
    }
}
