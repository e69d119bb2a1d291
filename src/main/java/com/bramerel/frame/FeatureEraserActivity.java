/*
 * Lets the user erase or restore parts of a photo taken from the intent's URI and passes the
 * masked result on. onCreate computes the usable area and posts loadImage. loadImage decodes and
 * fits the image on a worker thread, then pads it with a transparent 40 dp border. The progress
 * dialog's dismiss listener then either finishes or calls setupEraseView. That method stacks a
 * tinted restore preview under an EraseView and starts in zoom mode. saveResult turns the edited
 * padded bitmap back into a mask at the photo's size and applies it to photoCopy. It stores the
 * images in BitmapCache and opens PhotoSuitActivity.
 */
package com.bramerel.frame;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import appView.EraseBottomView;

import com.waterfall.photoframes.R;

import imaging.BitmapCache;
import imaging.BitmapUtils;
import eraser.EraseView;
import eraser.ZoomTouchListener;

import app.frame.AdsHelper;
import app.frame.AppHelper;
import app.frame.ImageLoader;

public class FeatureEraserActivity extends FrameEditorActivity {
	/**
	 * Static size of the fitted photo before padding; createBorderedBitmap and saveResult both
	 * rebuild padded sizes from these.
	 */
	public static int imageWidth = 0;
	public static int imageHeight = 0;
	/**
	 * Repeating shader of the unpadded photo inside a transparent border, rebuilt by each
	 * createBorderedBitmap call.
	 */
	public static BitmapShader tileShader = null;

	public Uri sourceUri;
	public Bitmap resultBitmap = null;
	/**
	 * workBitmap holds the padded display image until setupEraseView hands it off; photoCopy keeps
	 * the fitted, unpadded photo for the restore preview and the final mask.
	 */
	private Bitmap workBitmap = null, photoCopy = null;
	/**
	 * Written by the loader thread, read by the dialog's dismiss listener to choose between
	 * finishing and setup.
	 */
	private boolean loadFailed = false;
	private int maxWidth, maxHeight;

	private ProgressBar progressBar;
	private ImageButton undoButton, redoButton, doneButton;
	private TextView undoCount, redoCount;
	private ImageView restoreView;
	private EraseView eraseView;
	private RelativeLayout container;
	private EraseBottomView bottomView;
	private EraserMode mode;


	/**
	 * Runs on the UI thread from the dismiss listener, once workBitmap and photoCopy are ready.
	 */
	private void setupEraseView() {
		eraseView = new EraseView(this);
		bottomView.setEraseView(eraseView);

		restoreView = new ImageView(this);
		eraseView.setImageBitmap(workBitmap);

		// Must run before workBitmap is recycled further down.
		Bitmap restoreBitmap = createBorderedBitmap(workBitmap);
		if (restoreBitmap != null && !restoreBitmap.isRecycled()) {
			restoreView.setImageBitmap(restoreBitmap);
		}

		eraseView.setTouchEnabled(false);
		eraseView.setMode(EraseView.MODE_ZOOM);
		eraseView.invalidate();

		eraseView.setBrushSize(20);
		eraseView.setBrushOffset(75);

		eraseView.invalidate();

		// Clears any zoom or pan left on the container from an earlier setup.
		container.setScaleX(1f);
		container.setScaleY(1f);
		container.setTranslationX(0);
		container.setTranslationY(0);
		// restoreView is added first, so it lies beneath eraseView and shows through erased areas.
		container.removeAllViews();
		container.addView(restoreView);
		container.addView(eraseView);

		eraseView.invalidate();
		restoreView.setVisibility(View.GONE);

		eraseView.setUndoRedoListener(new EraseView.UndoRedoListener() {
			@Override
			public void onUndoStateChanged(boolean enabled, int count) {
				// Both branches make the same call; the flag and count are passed straight
				// through.
				if (enabled) {
					updateButton(undoCount, count, undoButton, R.mipmap.undo, enabled);
				} else
					updateButton(undoCount, count, undoButton, R.mipmap.undo, enabled);
			}

			@Override
			public void onRedoStateChanged(boolean enabled, int count) {
				if (enabled) {
					updateButton(redoCount, count, redoButton, R.mipmap.redo, enabled);
				} else
					updateButton(redoCount, count, redoButton, R.mipmap.redo, enabled);
			}
		});

		// Everything that reads workBitmap's pixels or config has already run by this point.
		recycleBitmap(workBitmap);

		eraseView.setActionListener(new EraseView.ActionListener() {
			@Override
			public void onActionStateChanged(final int state) {
				// The callback may arrive off the UI thread. A state of 0 hides the bottom bar, 1
				// shows it, and other values leave it unchanged.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (state == 0) {
							bottomView.setVisibility(View.GONE);
						}
						if (state == 1) {
							bottomView.setVisibility(View.VISIBLE);
						}
					}
				});
			}

			@Override
			public void onProgressStateChanged(final int count) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
					}
				});
			}
		});

		// Installs the zoom touch listener on the container and updates the restore preview.
		setMode(EraserMode.ZOOM);
	}

	private void loadImage(final Uri uri) {

		// The load is posted with a delay in onCreate, so the activity may already be closing.
		if (isDestroyed() || isFinishing()) {


			return;
		}

		sourceUri = uri;


		loadFailed = false;
		// The dialog shows only a tinted spinner on a transparent window and cannot be cancelled,
		// so only the loader thread dismisses it.
		final ProgressDialog progressDialog = ProgressDialog.show(this,
			null, null);
		ProgressBar bar = new ProgressBar(this, null,
			android.R.attr.progressBarStyle);
		bar.getIndeterminateDrawable().setColorFilter(
			getResources().getColor(
				R.color.progressdialog_circle_color),
			android.graphics.PorterDuff.Mode.SRC_IN);
		progressDialog.getWindow().setBackgroundDrawable(
			new ColorDrawable(Color.TRANSPARENT));
		progressDialog.setContentView(bar);
		progressDialog.setCancelable(false);
		progressDialog.show();
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					if (sourceUri != null) {
						// A null from the loader makes the size check below throw; the generic
						// catch then sets loadFailed.
						workBitmap = ImageLoader.getInstance().loadBitmap(FeatureEraserActivity.this, sourceUri, maxWidth, maxHeight);
						// Fit the bitmap to the available area
						if (workBitmap.getWidth() > maxWidth || workBitmap.getHeight() > maxHeight || (workBitmap.getWidth() < maxWidth && workBitmap.getHeight() < maxHeight)) {
							workBitmap = BitmapUtils.resizeBitmap(workBitmap, maxWidth, maxHeight);
						}
					}
					if (workBitmap == null) {
						loadFailed = true;
					} else {

						// Mutable copy of the fitted, unpadded photo, kept for the restore preview
						// and the final mask.
						photoCopy = workBitmap.copy(workBitmap.getConfig(), true);

						// The padded bitmap is (w + 2b) by (h + 2b); for example a 1000 by 1500
						// photo with a 120 px border becomes 1240 by 1740.
						int borderSize = AppHelper.dpToPx(FeatureEraserActivity.this, 40);


						imageWidth = workBitmap.getWidth();
						imageHeight = workBitmap.getHeight();

						Bitmap bmResult =
							Bitmap.createBitmap(workBitmap.getWidth() + borderSize + borderSize,
								workBitmap.getHeight() + borderSize + borderSize, workBitmap.getConfig());
						Canvas tempCanvas = new Canvas(bmResult);
						tempCanvas.drawColor(Color.TRANSPARENT);
						tempCanvas.drawBitmap(workBitmap, borderSize, borderSize, null);
						workBitmap = bmResult;

						// Padding can push the bitmap past the area again, so the same fit rule is
						// applied a second time.
						if (workBitmap.getWidth() > maxWidth || workBitmap.getHeight() > maxHeight || (workBitmap.getWidth() < maxWidth && workBitmap.getHeight() < maxHeight)) {
							workBitmap = BitmapUtils.resizeBitmap(workBitmap, maxWidth, maxHeight);
						}

					}
					Thread.sleep(10);
				} catch (OutOfMemoryError oome) {
					oome.printStackTrace();
					FeatureEraserActivity.this.loadFailed = true;
					progressDialog.dismiss();
				} catch (Exception e) {
					e.printStackTrace();
					FeatureEraserActivity.this.loadFailed = true;
					progressDialog.dismiss();
				}
				// Dismissing fires the listener below, which either finishes or calls
				// setupEraseView.
				progressDialog.dismiss();
			}
		}).start();

		progressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				if (loadFailed) {

					FeatureEraserActivity.this.finish();
				} else {
					setupEraseView();
				}
			}
		});
	}

	/**
	 * The argument is used only for the null, recycled and config checks; pixels come from
	 * photoCopy and sizes from imageWidth and imageHeight. It returns photoCopy padded by the
	 * border, with a translucent tint (alpha 100 of 255) over the photo area, fitted to the max
	 * area.
	 */
	public Bitmap createBorderedBitmap(Bitmap bitmap) {
		if (bitmap == null || bitmap.isRecycled())
			return null;

		Paint borderPaint = new Paint();
		borderPaint.setColor(Color.parseColor("#53CBF1"));
		borderPaint.setAlpha(100);


		int borderSize = AppHelper.dpToPx(this, 40);

		Bitmap.Config config;
		// Falls back to ARGB_8888 when the bitmap reports no config.
		if (bitmap.getConfig() != null) {
			config = bitmap.getConfig();
		} else {
			config = Bitmap.Config.ARGB_8888;
		}
		// Create a new bitmap with the same dimensions plus the border size on each side
		Bitmap bitmapWithBorder =
			Bitmap.createBitmap(imageWidth + borderSize + borderSize,
				imageHeight + borderSize + borderSize, config);

		// Create a canvas to draw on the new bitmap
		Canvas canvas = new Canvas(bitmapWithBorder);
		canvas.drawColor(Color.TRANSPARENT);

		// Draw the original photo on the new bitmap, leaving space for the border
		canvas.drawBitmap(photoCopy, borderSize, borderSize, null);
		// Tint the photo area
		canvas.drawRect(borderSize, borderSize, imageWidth + borderSize, imageHeight + borderSize, borderPaint);

		// Same padded layout without the tint; it becomes the source of tileShader.
		Bitmap tileBitmap = Bitmap.createBitmap(imageWidth + borderSize + borderSize, imageHeight + borderSize + borderSize, bitmap.getConfig());
		Canvas tileCanvas = new Canvas(tileBitmap);
		tileCanvas.drawColor(Color.TRANSPARENT);
		tileCanvas.drawBitmap(photoCopy, borderSize, borderSize, null);

		tileShader = new BitmapShader(BitmapUtils.resizeBitmap(tileBitmap, maxWidth, maxHeight), Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);


		return BitmapUtils.resizeBitmap(bitmapWithBorder, maxWidth, maxHeight);
	}

	/**
	 * Reverses the padding: with a 1000 by 1500 photo and a 120 px border, the edited bitmap is
	 * scaled to 1240 by 1740. It is cropped at (120, 120) to 1000 by 1500 and used as the mask
	 * over photoCopy.
	 */
	public void saveResult() {

		if (eraseView != null) {

			final Bitmap editBmp = eraseView.getEditedBitmap();
			if (editBmp != null) {

				try {
					final int borderSize = AppHelper.dpToPx(this, 40);

					Bitmap inputTileBitmap = BitmapUtils.resizeBitmap(editBmp, imageWidth + borderSize + borderSize, imageHeight + borderSize + borderSize);

					Bitmap croppedTileBitmap = Bitmap.createBitmap(inputTileBitmap, borderSize, borderSize,
						inputTileBitmap.getWidth() - (borderSize + borderSize), inputTileBitmap.getHeight() - (borderSize + borderSize));

					// Forces the mask to exactly the photo's size so applyMask lines up pixel for
					// pixel with photoCopy.
					Bitmap maskBitmap = Bitmap.createScaledBitmap(croppedTileBitmap, imageWidth, imageHeight, true);

					resultBitmap = BitmapUtils.applyMask(photoCopy, maskBitmap);

					BitmapCache.getInstance().setResultBitmap(resultBitmap);
					BitmapCache.getInstance().setOriginalBitmap(photoCopy);

					setResult(RESULT_OK);

					Intent i = new Intent(FeatureEraserActivity.this, PhotoSuitActivity.class);

					startActivity(i);

					// After one second, the intermediate bitmaps, the result and photoCopy are
					// recycled and this activity finishes.
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {

							recycleBitmap(editBmp);
							recycleBitmap(inputTileBitmap);
							recycleBitmap(croppedTileBitmap);
							recycleBitmap(maskBitmap);
							recycleBitmap(resultBitmap);
							recycleBitmap(photoCopy);
							finish();
						}
					}, 1000);
				} catch (OutOfMemoryError oome) {
					oome.printStackTrace();
				}
			} else {
				// Without an edited bitmap, the activity closes without setting a result.
				finish();
			}
		}

	}

	/**
	 * Does nothing until setupEraseView has created eraseView. In ZOOM the container takes touches
	 * and eraseView ignores them; the other modes drop the container listener and let eraseView
	 * handle touches.
	 */
	public void setMode(EraserMode value) {
		if (eraseView == null)
			return;
		mode = value;
		// Runs before the switch, so eraseView receives the container's current scale before touch
		// is enabled.
		onModeChanged(mode);

		switch (mode) {
			case ZOOM:
				eraseView.setTouchEnabled(false);
				ZoomTouchListener zoomableOnTouch = new ZoomTouchListener();
				container.setOnTouchListener(zoomableOnTouch);
				eraseView.setMode(EraseView.MODE_ZOOM);
				eraseView.invalidate();
				break;
			case ERASE:
				eraseView.setTouchEnabled(true);
				container.setOnTouchListener(null);
				eraseView.setMode(EraseView.MODE_ERASE);
				eraseView.invalidate();
				break;
			case RESTORE:
				eraseView.setTouchEnabled(true);
				container.setOnTouchListener(null);
				eraseView.setMode(EraseView.MODE_RESTORE);
				eraseView.invalidate();
				break;
			case AUTO:
				eraseView.setTouchEnabled(true);
				container.setOnTouchListener(null);
				eraseView.setMode(EraseView.MODE_AUTO);
				eraseView.invalidate();

				break;
		}

	}

	public enum EraserMode {AUTO, ERASE, RESTORE, ZOOM}

	/**
	 * Posts to the UI thread so the undo and redo callbacks can call it from any thread; null
	 * views are skipped.
	 */
	public void updateButton(final TextView textView, final int count, final ImageView button, final int iconSource, final boolean enable) {
		this.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (button != null) {
					button.setBackgroundResource(iconSource);
					button.setEnabled(enable);
				}

				if (textView != null) {
					textView.setText(String.valueOf(count));
				}
			}
		});

	}

	public void onModeChanged(final EraserMode mode) {
		if (mode == EraserMode.RESTORE) {
			restoreView.setVisibility(View.VISIBLE);
		} else {
			restoreView.setVisibility(View.GONE);
		}
		// On leaving zoom, eraseView learns the container's scale, for example 2.0 after zooming
		// in twofold.
		if (mode != EraserMode.ZOOM) {
			eraseView.setZoomScale(container.getScaleX());
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a successful result for request 106 closes this activity, passing RESULT_OK upward.
		if (resultCode == RESULT_OK && requestCode == 106) {
			this.setResult(RESULT_OK);
			this.finish();
		}
	}

	@Override
	public void onBackPressed() {
		// An open bottom panel is closed first; otherwise the exit dialog from showExitDialog is
		// toggled.
		boolean isOpenPanel = bottomView.closePanel();
		if (isOpenPanel) {
			return;
		}
		setResult(RESULT_CANCELED);
		if (alertDialog != null && !isFinishing()) {
			if (alertDialog.isShowing()) {
				alertDialog.dismiss();
			} else {
				alertDialog.show();
			}
		} else {
			super.onBackPressed();
			setResult(RESULT_CANCELED);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		logScreen(FeatureEraserActivity.class);

		setContentView(R.layout.activity_bg_eraser);

		// Clears results left in the shared cache by an earlier session before new ones are
		// stored.
		BitmapCache.getInstance().clear();



		// Custom action bar view that hosts the banner container.
		final View view = getLayoutInflater().inflate(R.layout.ads_layout, null, false);

		getSupportActionBar().setDisplayHomeAsUpEnabled(false);
		getSupportActionBar().setDisplayShowTitleEnabled(false);
		getSupportActionBar().setDisplayShowCustomEnabled(true);
		getSupportActionBar().setCustomView(view);

		progressBar = (ProgressBar) findViewById(R.id.circularProgressbar);
		bottomView = (EraseBottomView) findViewById(R.id.bottom_button_view);

		LinearLayout adView = view.findViewById(R.id.adConatiner);

		AdsHelper.loadBannerAd(this, adView);

		container = (RelativeLayout) findViewById(R.id.main_rel);
		undoButton = (ImageButton) findViewById(R.id.btn_undo_img);
		redoButton = (ImageButton) findViewById(R.id.btn_redo_img);
		undoCount = (TextView) findViewById(R.id.undo_count);
		redoCount = (TextView) findViewById(R.id.redo_count);
		doneButton = (ImageButton) findViewById(R.id.btn_done);

		undoButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				eraseView.undo();
			}
		});

		redoButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				eraseView.redo();
			}
		});

		// Stay disabled until the undo and redo listener reports available steps.
		undoButton.setEnabled(false);
		redoButton.setEnabled(false);

		doneButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {

				saveResult();
			}
		});

		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		int height = metrics.heightPixels;
		int width = metrics.widthPixels;

		maxWidth = width;
		// Keeps 120 dp of the screen height free for the bars; both limits bound every fitted
		// bitmap.
		maxHeight = (height - AppHelper.dpToPx(this, 120));

		// Posted so loading starts after onCreate returns and the layout exists.
		container.postDelayed(new Runnable() {
			@Override
			public void run() {

				loadImage(getIntent().getData());
			}
		}, 10);
		final View parent = findViewById(R.id.main_rel_parent);
		// Tiled background loaded at the same size limits, shown behind transparent areas.
		Bitmap srcBmp = BitmapUtils.loadScaledResource(this, R.drawable.trans_bg_tile, maxWidth, maxHeight);
		BitmapDrawable bmpDrawable = new BitmapDrawable(getResources(), srcBmp);

		parent.setBackground(bmpDrawable);

		// Prepares alertDialog, which onBackPressed shows or hides.
		showExitDialog(R.string.areYouSureToGoBack);
	}

	@Override
	protected void onDestroy() {
		// Releases the padded bitmap if this activity still holds it.
		if (workBitmap != null) {
			workBitmap.recycle();
			workBitmap = null;
		}
		if (eraseView != null) {
			// Closes EraseView's progress dialog so it does not outlive the activity's window.
			if (eraseView.progressDialog != null && eraseView.progressDialog.isShowing())
				eraseView.progressDialog.dismiss();
		}
		super.onDestroy();
	}

}
