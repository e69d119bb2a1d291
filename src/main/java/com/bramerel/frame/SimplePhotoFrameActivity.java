/*
 * Lets the user compose a photo inside a decorative frame: the first bundled asset frame is shown
 * at start, and other frames come from a chooser fragment, either from a cached file or downloaded
 * once with Glide. The photo comes from the launching intent's data, the gallery or the camera,
 * and both images go into a SimpleFrameView created in onCreate. Fragments added with the tag
 * "myfragment" (the preview and the frame chooser) are removed again by onBackPressed. Saving and
 * previewing draw mainLayout into a bitmap, which is then written to storage for FinalActivity or
 * cached for PreviewFragment.
 */
package com.bramerel.frame;

import android.animation.Animator;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import appView.CustomStickerView;
import appView.SimpleFrameBottomView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.waterfall.photoframes.R;
import com.waterfall.util.GenericFileProvider;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import app.photoframe.SimpleFrameView;

import app.frame.AdsHelper;
import app.frame.AppHelper;
import app.frame.FrameFragment2;
import app.frame.ImageLoader;
import app.frame.ImageSaver;
import app.frame.PreviewFragment;
import app.frame.ProgressHelper;

import imaging.BitmapCache;
import imaging.BitmapUtils;

public class SimplePhotoFrameActivity extends FrameEditorActivity {

	private static final String TAG = SimplePhotoFrameActivity.class.getName();

	/**
	 * Path the camera app is told to write to; capturePhoto sets it before launching request 112,
	 * and onActivityResult reads it back, so it must outlive the round trip to the camera.
	 */
	String lastImagePath;
	private FrameLayout mainEditView;
	private RelativeLayout mainLayout;
	private ImageButton saveButton;
	private SimpleFrameBottomView bottomView;
	private RelativeLayout imgContainerView;
	private SimpleFrameView frameView;
	/**
	 * Attached to both directions of the rotateSaveButton animation; only the end callback does
	 * anything.
	 */
	private Animator.AnimatorListener animatorListener = new Animator.AnimatorListener() {
		@Override
		public void onAnimationStart(Animator animation) {

		}

		// Keeps the save button inside the edit area once the move animation ends
		@Override
		public void onAnimationEnd(Animator animation) {
			// Worked example: with a 1000 px tall edit view and 90 dp equal to 180 px, moveToY is
			// 820, so the button is pulled back to 15 dp below the top or to 820 px below it.
			int moveToY = mainEditView.getHeight() - AppHelper.dpToPx(SimplePhotoFrameActivity.this, 90);

			if (saveButton.getY() < mainEditView.getY()) {
				saveButton.setY(mainEditView.getY() + AppHelper.dpToPx(SimplePhotoFrameActivity.this, 15));
			} else if (saveButton.getY() > mainEditView.getY() + moveToY) {
				saveButton.setY(mainEditView.getY() + moveToY);
			}
		}

		@Override
		public void onAnimationCancel(Animator animation) {

		}

		@Override
		public void onAnimationRepeat(Animator animation) {

		}
	};

	/**
	 * Uses request code 101; if permissions are not yet held the user is only shown a toast here,
	 * and onCameraPermissionGranted also leads to capturePhoto.
	 */
	public void requestCameraCapture() {
		boolean hasCameraPermissions = requestCameraAndStoragePermissions(101);
		if (hasCameraPermissions) {
			capturePhoto();
		} else {
			Toast.makeText(this, R.string.allow_permission, Toast.LENGTH_LONG).show();
		}
	}

	public void requestGalleryPick() {
		boolean hasStoragePermissions = requestStoragePermissions(100);
		if (hasStoragePermissions) {
			openGalleryIntent();
		} else {
			Toast.makeText(this, R.string.allow_permission, Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Below API 19 it uses ACTION_GET_CONTENT through a chooser; from 19 on it uses
	 * ACTION_OPEN_DOCUMENT limited to openable images. Both use request code 111, which
	 * onActivityResult treats as a gallery pick.
	 */
	private void openGalleryIntent() {
		if (Build.VERSION.SDK_INT < 19) {
			Intent intent = new Intent();
			intent.setType("image/*");
			intent.setAction(Intent.ACTION_GET_CONTENT);
			startActivityForResult(Intent.createChooser(intent, "Select photo"), 111);
		} else {
			Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
			intent.addCategory(Intent.CATEGORY_OPENABLE);
			intent.setType("image/*");
			startActivityForResult(intent, 111);
		}
	}

	/**
	 * Every branch records lastImagePath before starting the camera with request code 112, and
	 * passes a file-provider URI as EXTRA_OUTPUT so the camera writes the full image to that path.
	 */
	public void capturePhoto() {
		try {
			String state = Environment.getExternalStorageState();
			if (state.equals(Environment.MEDIA_MOUNTED)) {
				Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

				// With mounted external storage, ImageLoader chooses the target file.
				File file = ImageLoader.createImageFile();
				String path = file.getAbsolutePath();
				lastImagePath = path;
				Uri imageUri = GenericFileProvider.getUriForFile(SimplePhotoFrameActivity.this, path);

				intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
				intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
				startActivityForResult(intent, 112);
			} else {
				// Without mounted storage, the file goes in the external cache directory and is
				// named after the current time in milliseconds plus ".jpg".
				Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				File storagePath = new File(getExternalCacheDir(),
						String.valueOf(System.currentTimeMillis()) + ".jpg");
				lastImagePath = storagePath.getAbsolutePath();
				Uri imageUri = GenericFileProvider.getUriForFile(SimplePhotoFrameActivity.this,
						lastImagePath);

				intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
				intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
				startActivityForResult(intent, 112);
			}
		} catch (Exception ex) {
			// Any failure in the paths above falls back to the same cache-directory file as the
			// unmounted case.
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			File storagePath = new File(getExternalCacheDir(),
					String.valueOf(System.currentTimeMillis()) + ".jpg");
			lastImagePath = storagePath.getAbsolutePath();
			Uri imageUri = GenericFileProvider.getUriForFile(SimplePhotoFrameActivity.this,
					lastImagePath);

			intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
			intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			startActivityForResult(intent, 112);
		}
	}

	/**
	 * The button moves by the edit-view height minus 90 dp over two seconds: down when the angle
	 * is exactly 90, up by the same distance for any other angle. The listener then clamps it
	 * inside the edit area.
	 */
	private void rotateSaveButton(float degrees) {
		int moveToY = mainEditView.getHeight() - AppHelper.dpToPx(this, 90);
		int duration = 2000;
		if (degrees == 90) {
			saveButton.animate().translationYBy(moveToY).rotation(degrees).setDuration(duration).setListener(animatorListener);
		} else {
			saveButton.animate().translationYBy(-moveToY).rotation(degrees).setDuration(duration).setListener(animatorListener);
		}
	}

	/**
	 * Sets the frame layer, not the photo; null or recycled bitmaps are ignored.
	 */
	private void setFrameImage(Bitmap frameBitmap) {
		if (frameBitmap == null || frameBitmap.isRecycled()) return;

		int frameWidth, frameHeight;
		if (frameBitmap.getWidth() <= frameBitmap.getHeight()) {
			frameWidth = frameBitmap.getWidth();
			frameHeight = frameBitmap.getHeight();
		} else {
			frameWidth = frameBitmap.getHeight();
			frameHeight = frameBitmap.getWidth();
		}


		frameView.setFrameBitmap(frameBitmap);

		frameView.invalidate();
	}

	/**
	 * Glide decodes the file asynchronously with the application context, so the request follows
	 * the application lifecycle rather than this activity's; the bitmap reaches setFrameImage on
	 * the callback.
	 */
	private void loadFileImage(File file) {
		Context ctx = getApplicationContext();
		RequestBuilder<Bitmap> req = Glide.with(ctx).asBitmap();
		req.load(file);
		req.into(new SimpleTarget<Bitmap>() {
			@Override
			public void onResourceReady(Bitmap bitmap, Transition<? super Bitmap> transition) {
				setFrameImage(bitmap);
			}
		});
	}

	/**
	 * Loads synchronously on the calling thread, passing AppHelper's screen width and height to
	 * ImageLoader, so initScreenMetrics must have run first. A null or Uri.EMPTY argument leaves
	 * the current photo in place.
	 */
	private void setImageFromUri(Uri uri) {
		if (uri == null || uri == Uri.EMPTY) return;

		Bitmap photoBmp = ImageLoader.getInstance().loadBitmap(SimplePhotoFrameActivity.this, uri,
				AppHelper.screenWidth, AppHelper.screenHeight);

		frameView.setImageBitmap(photoBmp);
		frameView.invalidate();
	}

	private void loadDefaultFrame() {
		try {
			installFramePack();

			// Initially show the first frame bundled in the assets
			Context ctx = createPackageContext(getPackageName(), Context.MODE_PRIVATE);
			// The first name returned by the asset listing of "frames" becomes the default frame.
			String[] photoframelist = ctx.getAssets().list("frames");
			String file = "frames" + "/" + photoframelist[0];

			InputStream frameStream = getAssets().open(file);
			final Bitmap frameBitmap = BitmapFactory.decodeStream(frameStream);
			frameStream.close();

			imgContainerView.removeAllViews();
			imgContainerView.addView(frameView);

			// Frame and photo are applied 300 ms later on the main thread, after frameView has
			// been added to the container.
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					setFrameImage(frameBitmap);
					// The launching intent may carry no data; setImageFromUri then returns without
					// changing the photo.
					setImageFromUri(getIntent().getData());
					frameView.invalidate();
				}
			}, 300);

		} catch (IOException ex) {
			ex.printStackTrace();
		} catch (PackageManager.NameNotFoundException e) {
			logMessage("NNF exception in " + SimplePhotoFrameActivity.class.getSimpleName() + "::" + e.getMessage());
		}
	}

	@Override
	public void onCameraPermissionGranted() {
		capturePhoto();
	}

	@Override
	public void onStoragePermissionGranted() {
		openGalleryIntent();
	}

	/**
	 * Preview path: it draws mainLayout into a bitmap and stores it in BitmapCache. It then adds
	 * PreviewFragment with the same tag the back handler looks for.
	 */
	@Override
	public void hideStickerControls() {
		super.hideStickerControls();
		new AsyncTask<Void, Void, Bitmap>() {
			Bitmap screenshot;

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				ProgressHelper.getInstance().show(SimplePhotoFrameActivity.this);
				mainLayout.invalidate();
				// Drawing the view hierarchy must happen on the UI thread, so the capture is done
				// in onPreExecute rather than in the background step.
				screenshot = Bitmap.createBitmap(mainLayout.getWidth(), mainLayout.getHeight(), Bitmap.Config.ARGB_8888);
				Canvas c = new Canvas(screenshot);

				mainLayout.draw(c);
			}

			@Override
			protected Bitmap doInBackground(Void... voids) {
				return screenshot;
			}

			@Override
			protected void onPostExecute(final Bitmap screenshot) {
				super.onPostExecute(screenshot);
				ProgressHelper.getInstance().setDismissListener(null);
				BitmapCache.getInstance().cacheBitmap(screenshot);
				recycleBitmap(screenshot);
				FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
				// The "myfragment" tag lets onBackPressed find and remove this preview.
				ft.add(R.id.frag_container, new PreviewFragment(), "myfragment");
				ft.commit();

			}
		}.execute();
	}

	/**
	 * Save path: it captures mainLayout on the UI thread, writes it with ImageSaver in the
	 * background, then opens FinalActivity.
	 */
	@Override
	public void resetStickerControls() {
		super.resetStickerControls();
		new AsyncTask<Void, Void, String>() {
			Bitmap screenshot;

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				mainLayout.invalidate();
				screenshot = Bitmap.createBitmap(mainLayout.getWidth(), mainLayout.getHeight(), Bitmap.Config.ARGB_8888);
				Canvas c = new Canvas(screenshot);

				mainLayout.draw(c);
				ProgressHelper.getInstance().show(SimplePhotoFrameActivity.this);
			}

			@Override
			protected String doInBackground(Void... voids) {
				if (screenshot == null || screenshot.isRecycled()) return null;
				return ImageSaver.saveBitmap(screenshot, SimplePhotoFrameActivity.this,
						null);
			}

			@Override
			protected void onPostExecute(String s) {
				super.onPostExecute(s);
				// Skips navigation if the activity is closing by the time the save finishes.
				if (isFinishing()) return;
				ProgressHelper.getInstance().setDismissListener(null);
				Intent i = new Intent(SimplePhotoFrameActivity.this,
						FinalActivity.class);

				// FinalActivity is started either way; only a non-null path is passed as
				// "imageextrapath", otherwise a toast reports the failure.
				if (s != null) {
					i.putExtra("imageextrapath", "" + s);
				} else {
					Toast.makeText(SimplePhotoFrameActivity.this, "Image couldn't generated!", Toast.LENGTH_LONG).show();
				}
				startActivity(i);
			}
		}.execute();
	}

	/**
	 * Code 111 is a gallery pick whose result carries the URI; code 112 is a camera capture whose
	 * image sits at lastImagePath, since the intent named the output file.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 111) {
			if (resultCode == RESULT_OK && data != null && data.getData() != null) {
				setImageFromUri(data.getData());
			}
		} else if (requestCode == 112) {
			if (resultCode == RESULT_OK) {
				if (lastImagePath != null && !lastImagePath.isEmpty()) {
					setImageFromUri(Uri.fromFile(new File(lastImagePath)));
				} else {
					Toast.makeText(this, "No storage found", Toast.LENGTH_SHORT).show();
				}
			} else {
				Toast.makeText(this, "RESULT!=OK", Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * Back closes, in order: a "myfragment" fragment, an open bottom panel, or the exit dialog.
	 */
	@Override
	public void onBackPressed() {
		Fragment fragmentPreview = getSupportFragmentManager().findFragmentByTag("myfragment");
		if (fragmentPreview != null) {
			FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
			ft.remove(fragmentPreview);
			ft.commitAllowingStateLoss();
			findViewById(R.id.header).setVisibility(View.VISIBLE);
		} else {
			boolean closed = bottomView.closePanel();
			if (!closed) {
				// Without an exit dialog, or while finishing, back goes to the default handling;
				// otherwise each press toggles the dialog.
				if (alertDialog == null || isFinishing()) {
					super.onBackPressed();
				} else {
					if (alertDialog.isShowing()) {
						alertDialog.dismiss();
					} else {
						alertDialog.show();
					}
				}
			}
		}
	}

	/**
	 * Decodes the asset synchronously and uses it as the frame, not the photo; read errors are
	 * only printed.
	 */
	public void loadAssetImage(String path) {
		try {
			InputStream imgStream = getAssets().open(path);
			Bitmap photoBmp = BitmapFactory.decodeStream(imgStream);
			imgStream.close();
			setFrameImage(photoBmp);
		} catch (IOException ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * The chooser is added under the "myfragment" tag, so a selection or a back press removes it
	 * through onBackPressed.
	 */
	public void showFrameChooser() {
		FragmentManager fragmentManager = getSupportFragmentManager();
		FragmentTransaction ft = fragmentManager.beginTransaction();
		Fragment fragment = FrameFragment2.newInstance(new FrameFragment2.FrameSelectListener() {
			@Override
			public void onFrameSelected(String path, String baseUrl) {
				// Removes the chooser fragment before the selected frame loads.
				onBackPressed();
				// The cache name strips every slash, so "frames/a.png" becomes "framesa.png" in
				// the files directory.
				String fileName = path.replace("/", "");
				final File cacheFile = new File(getFilesDir(), fileName);
				// An empty file is one whose download never finished, so it is fetched again.
				if (cacheFile.isFile() && cacheFile.exists() && cacheFile.length() > 0) {
					loadFileImage(cacheFile);
				} else {
					// Offline with no usable cached copy, the selection does nothing.
					if (isNetworkAvailable()) {
						try {
							// The empty file is created first; if the download never completes it
							// stays at length zero, and the check above fetches it again next
							// time.
							cacheFile.createNewFile();

							// Download the frame once and keep a copy in the files directory
							Context ctx = getApplicationContext();
							RequestBuilder<Bitmap> req = Glide.with(ctx).asBitmap();
							req.load(baseUrl + "/" + path);
							req.into(new SimpleTarget<Bitmap>() {
								@Override
								public void onResourceReady(Bitmap bitmap, Transition<? super Bitmap> transition) {
									try {
										FileOutputStream fOut = new FileOutputStream(cacheFile);
										// PNG is lossless, so the quality value of 100 has no
										// effect on the output.
										bitmap.compress(Bitmap.CompressFormat.PNG, 100, fOut);
										fOut.close();

										loadFileImage(cacheFile);
									} catch (FileNotFoundException e) {
										Log.d(TAG, "File not found: " + e.getMessage());
									} catch (IOException e) {
										Log.d(TAG, "Error accessing file: " + e.getMessage());
									}
								}
							});
						} catch (IOException ex) {
							ex.printStackTrace();
						}
					}
				}
			}
		});
		ft.add(R.id.frag_container, fragment, "myfragment");
		ft.commit();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		logScreen(SimplePhotoFrameActivity.class);
		setContentView(R.layout.simple_frame_activity);

		// Must run before loadScaledResource and setImageFromUri read the screen size.
		AppHelper.initScreenMetrics(this);

		View rel_root = findViewById(R.id.rel_colz_root_view);
		BitmapDrawable bitmapDrawable = new BitmapDrawable(getResources(),
				BitmapUtils.loadScaledResource(this, R.drawable.trans_bg_tile,
						AppHelper.screenWidth, AppHelper.screenHeight));
		rel_root.setBackground(bitmapDrawable);

		setStickerView((CustomStickerView) findViewById(R.id.customStickerView));

		mainEditView = findViewById(R.id.main_edit_view);
		mainLayout = findViewById(R.id.mainRelView);

		saveButton = findViewById(R.id.saveIcon);
		// Saving requires storage permission; without it resetStickerControls is not run.
		saveButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				boolean permissionGranted = requestStoragePermissions(0);
				if (permissionGranted) {
					resetStickerControls();
				}
			}
		});

		AdsHelper.loadBannerAd(this, findViewById(R.id.adConatiner));
		bottomView = findViewById(R.id.bottom_button_view);

		imgContainerView = findViewById(R.id.img_container_edit_view);
		frameView = new SimpleFrameView(this);
		// Each frame rotation is forwarded to the bottom panel and moves the save button.
		frameView.setOnFrameRotation(new OnFrameRotationListener() {
			@Override
			public void onRotation(float angle) {
				bottomView.onFrameRotated(angle);
				rotateSaveButton(angle);
			}
		});

		bottomView.setFrameView(frameView);

		// Needs frameView and imgContainerView to be assigned above, because it adds the view and
		// schedules the image loads.
		loadDefaultFrame();

		showExitDialog(R.string.areYouSureToGoBack);
	}

	/**
	 * Callback through which SimpleFrameView reports a new rotation angle.
	 */
	public interface OnFrameRotationListener {
		void onRotation(float angle);
	}
}
