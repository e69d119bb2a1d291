/*
 * Shows the images in the app's save directory as a grid of thumbnails. onCreate sets photoDir,
 * builds the adapter, then starts ImageLoadTask. In its background step, the task lists the folder
 * and publishes each absolute path; the UI thread then appends each path to imagePaths through the
 * adapter. The adapter and both click listeners share that one list, so a grid position always
 * indexes straight into imagePaths. A tap opens PreviewActivity for the path. A long press offers
 * a popup whose choice drops the path and deletes its MediaStore row.
 */
package com.bramerel.frame;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Html;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.widget.PopupMenu;

import com.bumptech.glide.request.RequestOptions;

import com.waterfall.photoframes.R;

import app.frame.AdsHelper;
import app.frame.AppHelper;
import app.frame.ImageSaver;

import java.io.File;
import java.util.ArrayList;

public class CreationActivity extends FrameEditorActivity {
	/**
	 * Static and assigned in onCreate; ImageLoadTask.onPreExecute copies it, so the task must be
	 * executed only after this is set.
	 */
	public static File photoDir;

	ArrayList<String> imagePaths = new ArrayList<String>();
	ImageLoadTask loadTask;
	ImageAdapter adapter;

	AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
			// Guards the lookup below, since the grid position indexes imagePaths directly.
			if (imagePaths != null && imagePaths.size() > 0) {
				Intent intent = new Intent(CreationActivity.this, PreviewActivity.class);
				// The full absolute path is passed under the "imageextrapath" key.
				intent.putExtra("imageextrapath", imagePaths.get(position));
				startActivityForResult(intent, 0);
			}
		}
	};

	/**
	 * Finds the MediaStore image row whose DATA column equals the file's absolute path and deletes
	 * it by its _ID through the content resolver; only the first matching row is removed.
	 */
	private void deleteFromMediaStore(File file) {
		String[] projection = { MediaStore.Images.Media._ID };
		String selection = MediaStore.Images.Media.DATA + " = ?";
		String[] selectionArgs = { file.getAbsolutePath() };

		Uri queryUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
		ContentResolver contentResolver = getContentResolver();
		Cursor c = contentResolver.query(queryUri, projection, selection, selectionArgs, null);

		if (c.moveToFirst()) {
			// Delete the matching image entry through the content provider
			long id = c.getLong(c.getColumnIndexOrThrow(MediaStore.Images.Media._ID));
			Uri deleteUri = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id);
			contentResolver.delete(deleteUri, null, null);
		}

		// Closed whether or not a row matched.
		c.close();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		logScreen(CreationActivity.class);
		setContentView(R.layout.activity_creation);
		String mTitle = "<font color='#ffffff'>" +
			getString(R.string.app_name) + " </font>";
		getSupportActionBar().setTitle(Html.fromHtml(mTitle));

		// Must happen before the load task starts, because onPreExecute reads photoDir.
		photoDir = ImageSaver.getSaveDirectory(this);

		// Any exception here is swallowed, leaving the grid without an adapter or listeners.
		try {
			GridView gridView = (GridView) findViewById(R.id.gridview);
			adapter = new ImageAdapter(this);
			gridView.setAdapter(adapter);
			gridView.setOnItemClickListener(itemClickListener);
			gridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
				@Override
				public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {

					PopupMenu popup = new PopupMenu(CreationActivity.this, view);
					popup.getMenuInflater().inflate(R.menu.folder_item_long_click_menu, popup.getMenu());
					//registering popup with OnMenuItemClickListener
					popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
						public boolean onMenuItemClick(MenuItem item) {
							// Any menu item removes the entry; position is the long-pressed cell
							// captured by the enclosing listener.
							adapter.removePath(position);
							return true;
						}
					});

					popup.show();
					// Returning true consumes the long press, so the plain item click does not
					// also open the preview.
					return true;
				}
			});
		} catch (Exception e) {
		}

		try {
			// Built after the adapter so the task can feed paths into it; exceptions from execute
			// are swallowed.
			loadTask = new ImageLoadTask(adapter);
			loadTask.execute();
		} catch (Exception e) {
		}
		LinearLayout adView = findViewById(R.id.adConatiner);

		AdsHelper.loadBannerAd(this, adView);

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}

	public class ImageAdapter extends BaseAdapter {
		public Context context;
		private int imageWidth;
		private int imageHeight;
		private LayoutInflater inflater;

		public ImageAdapter(Context c) {
			this.context = c;
			inflater = (LayoutInflater) context.getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);
			// Fixed 110 by 150 dp cell size, converted to pixels and used as Glide's decode
			// override in getView.
			imageWidth = AppHelper.dpToPx(context, 110);
			imageHeight = AppHelper.dpToPx(context, 150);
		}

		void addPath(String path) {
			imagePaths.add(path);
			notifyDataSetChanged();
		}

		void clearPaths() {
			// Does not notify the grid; the next addPath or onPostExecute refreshes it.
			imagePaths.clear();
		}

		void removePath(int position) {
			// The path is read before removal so the MediaStore row can still be located; the grid
			// refreshes only after both steps.
			String path = imagePaths.get(position);
			imagePaths.remove(position);
			deleteFromMediaStore(new File(path));
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return imagePaths.size();
		}

		@Override
		public Object getItem(int position) {
			return imagePaths.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Every item reports id 0; clicks rely on position, not id.
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			// Reuses a recycled cell when the grid supplies one, inflating only when none is
			// available.
			if (convertView == null)
				convertView = inflater.inflate(R.layout.imageview_layout, null);
			ImageView imageView = (ImageView) convertView.findViewById(R.id.imageview);

			// Load the thumbnail at a fixed size into the cell
			RequestOptions options = new RequestOptions().fitCenter()
				.override(imageWidth, imageHeight);

			// Glide is bound to the application context, so the request is not tied to this
			// activity's lifecycle.
			com.bumptech.glide.RequestBuilder<Drawable> load = com.bumptech.glide.Glide.with(getApplicationContext()).load(imagePaths.get(position));


			load.apply(options);

			load.into(imageView);


			return convertView;
		}
	}

	public class ImageLoadTask extends AsyncTask<Void, String, Void> {

		ImageAdapter adapter;
		File folder;

		public ImageLoadTask(ImageAdapter adapter) {
			this.adapter = adapter;
		}

		@Override
		protected Void doInBackground(Void... arg0) {
			try {
				// listFiles returns null when the folder is not a readable directory; the grid
				// then stays empty. Other exceptions are swallowed.
				final File[] files = folder.listFiles();
				if (files == null)
					return null;

				for (File file : files) {
					// Each path goes through publishProgress so onProgressUpdate adds it on the UI
					// thread; cancellation is checked after each file.
					publishProgress(file.getAbsolutePath());
					if (isCancelled())
						break;
				}

				return null;
			} catch (Exception e) {
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			adapter.notifyDataSetChanged();
			super.onPostExecute(result);
		}

		@Override
		protected void onProgressUpdate(String... values) {
			adapter.addPath(values[0]);
			super.onProgressUpdate(values);
		}

		@Override
		protected void onPreExecute() {
			// Runs on the UI thread before doInBackground; the list is emptied so reloading does
			// not duplicate entries.
			folder = photoDir;
			adapter.clearPaths();
			super.onPreExecute();
		}
	}
}
