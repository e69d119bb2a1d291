/*
 * Serves content uris whose path is simply the file's absolute path. getUriForFile packs a path
 * into a content uri, and openFile, query and getType read it back through uri.getPath(). Paths
 * that assetName recognises go through openAssetFile to the AssetManager; all other paths are
 * opened straight from the file system. Insert, delete and update change nothing.
 */
package com.waterfall.util;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.OpenableColumns;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.URLConnection;

/**
 * Hands out content uris for the app's files (content://&lt;package&gt;.provider/&lt;absolute path&gt;)
 * and serves them for reading (share targets, image views) and writing (the camera's
 * EXTRA_OUTPUT). A path that names a bundled asset (file:///android_asset/...) is served as
 * that asset.
 */
public class GenericFileProvider extends ContentProvider {
    /** file:///android_asset/ as it stands in a uri's path once File collapses its slashes. */
    private static final String ASSET_PREFIX = "/file:/android_asset/";

    public static Uri getUriForFile(Context context, String path) {
        return new Uri.Builder().scheme("content").authority(context.getPackageName() + ".provider")
                .path(path).build();
    }

    @Override
    public boolean onCreate() {
        // Nothing to set up; returning true reports that the provider loaded.
        return true;
    }

    /** The asset's name when the uri's path names a bundled asset, else null. */
    private static String assetName(Uri uri) {
        String path = new File(uri.getPath()).getPath();
        return path.startsWith(ASSET_PREFIX) ? path.substring(ASSET_PREFIX.length()) : null;
    }

    @Override
    public AssetFileDescriptor openAssetFile(Uri uri, String mode) throws FileNotFoundException {
        String asset = assetName(uri);
        if (asset == null) {
            // By default ContentProvider.openAssetFile goes through openFile, so plain file uris
            // still open from disk.
            return super.openAssetFile(uri, mode);
        }
        try {
            // openFd works only for assets stored uncompressed; its IOException is turned into the
            // FileNotFoundException this method may throw.
            return getContext().getAssets().openFd(asset);
        } catch (IOException e) {
            throw new FileNotFoundException(asset);
        }
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        // parseMode turns strings such as "r", "w" or "rw" into open flags and throws
        // IllegalArgumentException for others.
        return ParcelFileDescriptor.open(new File(uri.getPath()), ParcelFileDescriptor.parseMode(mode));
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
                        String sortOrder) {
        File file = new File(uri.getPath());
        String asset = assetName(uri);
        // With no projection asked for, both display name and size are returned.
        if (projection == null) {
            projection = new String[]{OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE};
        }
        // Columns other than the two known ones stay null in the row.
        Object[] row = new Object[projection.length];
        for (int i = 0; i < projection.length; i++) {
            if (OpenableColumns.DISPLAY_NAME.equals(projection[i])) {
                row[i] = file.getName();
            } else if (OpenableColumns.SIZE.equals(projection[i])) {
                // length() is 0 for a file that doesn't exist, which is always the case for an
                // asset path, so assets get their size from the descriptor instead.
                row[i] = file.length();
                if (asset != null) {
                    try (AssetFileDescriptor fd = openAssetFile(uri, "r")) {
                        row[i] = fd.getLength();
                    } catch (IOException e) {
                        // no such asset: the size stays 0, as for a missing file
                    }
                }
            }
        }
        // The cursor always holds exactly one row, even for a missing file.
        MatrixCursor cursor = new MatrixCursor(projection, 1);
        cursor.addRow(row);
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        // Guessed from the extension alone, for example .png gives image/png; an unknown extension
        // gives null.
        return URLConnection.guessContentTypeFromName(uri.getPath());
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
