/*
 * Shows a saved image whose file path arrives in the "imageextrapath" extra and offers four ways
 * to share it: a general chooser, and ACTION_SEND intents pinned to the Facebook, Instagram and
 * WhatsApp packages. onCreate reads the path, turns it into a content URI through
 * GenericFileProvider and wires the share buttons to onClick, which dispatches by view id. The
 * path and URI fields set in onCreate are the state every share method reads. When the path is
 * missing, each method shows a toast instead of launching. Below the image it also loads a
 * shuffled grid of promoted apps and a banner ad.
 */
package com.bramerel.frame;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.waterfall.photoframes.R;
import com.waterfall.util.GenericFileProvider;

import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import app.frame.AdsHelper;
import app.frame.AppHelper;
import app.frame.AppPrefs;
import app.frame.PlayStoreOpener;

public class FinalActivity extends FrameEditorActivity implements View.OnClickListener {

    /**
     * Absolute path of the saved image, or null when the starting intent had no "imageextrapath"
     * extra. The Facebook, Instagram and chooser shares each build their own content URI from it.
     */
    private String imagePath;
    /**
     * Content URI made once from imagePath in onCreate. Only the WhatsApp share reads it, so it is
     * null whenever imagePath is.
     */
    private Uri imageUri;

    /**
     * Finds the Facebook app by asking the package manager which activities accept an ACTION_SEND
     * of type image/jpg. It then pins the intent to the first one whose lower-cased package name
     * starts with "com.facebook.katana". The app check runs before the image check, so when both
     * are missing the user sees only "Facebook not installed".
     */
    private final void shareToFacebook() {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("image/jpg");
        boolean installed = false;
        Iterator<ResolveInfo> handlers = getPackageManager().queryIntentActivities(intent, 0).iterator();
        // Acts as a for-each that stops at the first match. installed stays false when no handler
        // matches or the list is empty.
        while (true) {
            if (handlers.hasNext()) {
                ResolveInfo resolveInfo = handlers.next();
                if (resolveInfo.activityInfo.packageName.toLowerCase().startsWith("com.facebook.katana")) {
                    intent.setPackage(resolveInfo.activityInfo.packageName);
                    installed = true;
                    break;
                }
            } else {
                break;
            }
        }
        if (installed) {
            if (imagePath == null) {
                Toast.makeText(this, "Unable to load Image", Toast.LENGTH_LONG).show();
            } else {
                intent.putExtra(Intent.EXTRA_STREAM, GenericFileProvider.getUriForFile(this, imagePath));
                // Without this flag the receiving app could not open the content URI from
                // GenericFileProvider.
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                startActivity(intent);
            }
        } else {
            Toast.makeText(getApplicationContext(), "Facebook not installed", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Checks installation first with isInstagramInstalled. It still catches
     * ActivityNotFoundException, which startActivity throws when no activity in that package
     * matches the intent.
     */
    private final void shareToInstagram() {
        if (isInstagramInstalled()) {
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("image/*");
            if (imagePath == null) {
                Toast.makeText(this, "Unable to load Image", Toast.LENGTH_LONG).show();
            } else {
                shareIntent.putExtra(Intent.EXTRA_STREAM, GenericFileProvider.getUriForFile(this, imagePath));
                shareIntent.setPackage("com.instagram.android");
                shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                try {
                    startActivity(shareIntent);
                } catch (ActivityNotFoundException ex) {
                    Toast.makeText(getApplicationContext(), "Instagram app not found", Toast.LENGTH_LONG).show();
                }
            }

        } else {
            Toast.makeText(getApplicationContext(), "Instagram app not installed", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * The package counts as installed when getApplicationInfo returns; NameNotFoundException is
     * the not-installed case.
     */
    private boolean isInstagramInstalled() {
        boolean installed = false;
        try {
            PackageManager packageManager = getPackageManager();
            packageManager.getApplicationInfo("com.instagram.android", 0);
            installed = true;
        } catch (PackageManager.NameNotFoundException e) {
            installed = false;
        }
        return installed;
    }

    /**
     * Unlike the other targets there is no install check here, so a missing WhatsApp package shows
     * up as ActivityNotFoundException from startActivity.
     */
    private final void shareToWhatsapp() {
        if (imageUri == null) {
            Toast.makeText(this, "Unable to load Image", Toast.LENGTH_LONG).show();
        } else {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_SEND);
            intent.setPackage("com.whatsapp");
            intent.putExtra(Intent.EXTRA_STREAM, imageUri);
            intent.setType("image/jpeg");
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            try {
                startActivity(intent);
            } catch (ActivityNotFoundException ex) {
                Toast.makeText(this, "Whatsapp have not been installed...Please install.", Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Only request code 1 is handled. RESULT_OK leaves the screen open. Any other result
     * for that request shows a toast and finishes.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1) {
            if (resultCode == RESULT_OK) {
                return;
            }
            Toast.makeText(this, "Cancled Editing...", Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    /**
     * Dispatches the four share buttons wired in onCreate; clicks from any other view are ignored.
     */
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.allshare:
                shareImage();
                return;
            case R.id.facebookshare:
                shareToFacebook();
                return;
            case R.id.instagram:
                shareToInstagram();
                return;
            case R.id.whatsappshare:
                shareToWhatsapp();
                return;
            default:
                return;
        }
    }

    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        logScreen(FinalActivity.class);
        setContentView(R.layout.activity_final);
        // Html.fromHtml renders the app name inside a font tag so that the action bar title shows
        // in white.
        getSupportActionBar().setTitle(Html.fromHtml("<font color='#ffffff'>" + getString(R.string.app_name) + " </font>"));
        // An editor whose save failed starts this screen with no extras; imagePath is then null.
        imagePath = getIntent().getStringExtra("imageextrapath");
        // With no path, the preview and path text stay unset. The share buttons are still wired,
        // and each one reports the missing image when tapped.
        if (imagePath != null) {
            TextView textView = findViewById(R.id.saveImgpath);
            ImageView imageView = findViewById(R.id.savedImgView);
            if (imagePath == null) {
                Toast.makeText(this, "Unable to load Image", Toast.LENGTH_LONG).show();
                return;
            }
            imageUri = GenericFileProvider.getUriForFile(this, imagePath);
            imageView.setImageURI(imageUri);
            textView.setText(imagePath);
        }
        findViewById(R.id.facebookshare).setOnClickListener(this);
        findViewById(R.id.whatsappshare).setOnClickListener(this);
        findViewById(R.id.instagram).setOnClickListener(this);
        findViewById(R.id.allshare).setOnClickListener(this);
        // Promoted apps come from the second promo URL held in AppPrefs. An empty result shows a
        // toast and gives the grid no adapter.
        AppHelper.loadAppList(this, new AppHelper.AppListListener() {
            public void onAppsLoaded(final List<AppHelper.AppInfo> apps) {
                if (apps.size() == 0) {
                    Toast.makeText(FinalActivity.this, "0", Toast.LENGTH_SHORT).show();
                    return;
                }
                // The list is shuffled before the adapter is built. Because the adapter and
                // apps.get(position) in the click handler use this same list, positions point at
                // the same entry.
                Collections.shuffle(apps);
                // The label appears only when at least one app was loaded.
                FinalActivity.this.findViewById(R.id.inappAds_text).setVisibility(View.VISIBLE);
                GridView gridView = FinalActivity.this.findViewById(R.id.gridview);
                gridView.setAdapter(new PromotionalAdapter(FinalActivity.this, apps));
                gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                        // For an app named "Demo", this appends
                        // "&referrer=utm_source%3DDemo_from_FinalActivity%26utm_medium%3Dicon%26utm_content%3DDemo_from_FinalActivity"
                        // to the redirect URL before handing it to PlayStoreOpener.
                        String referrerSource = FinalActivity.this.getString(R.string.app_name) + "_from_FinalActivity";
                        new PlayStoreOpener(FinalActivity.this).execute(new String[]{apps.get(position).redirectUrl + ("&referrer=utm_source%3D" + referrerSource + "%26utm_medium%3Dicon%26utm_content%3D" + referrerSource)});
                    }
                });
            }
        }, AppPrefs.getInstance().getSecondPromoUrl());
        AdsHelper.loadBannerAd(this, findViewById(R.id.adConatiner));
        hookAfterCreate();
    }

    private void hookAfterCreate() {
    }

    /**
     * Opens the system chooser with the image as EXTRA_STREAM, the app name as subject and a Play
     * Store link to this package as text. With no path, nothing is launched.
     */
    protected void shareImage() {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("image/jpg");
        intent.putExtra(Intent.EXTRA_SUBJECT, "" + getResources().getString(R.string.app_name));
        intent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=" + getPackageName());
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        if (imagePath != null) {
            intent.putExtra(Intent.EXTRA_STREAM, GenericFileProvider.getUriForFile(this, imagePath));
            startActivity(Intent.createChooser(intent, "Share Via"));
            return;
        }
        Toast.makeText(this, "Unable to load Image", Toast.LENGTH_LONG).show();
    }
}
