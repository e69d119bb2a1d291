// Stand-in for the device's MediaStore provider (authority "media"), which Robolectric lacks: rows kept in memory, deleting a row deletes its file.
package com.waterfall.photoframes;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;

import org.robolectric.Robolectric;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class MediaStoreStandIn extends ContentProvider {
    /**
     * Rows in insertion order, each holding the inserted values plus its _ID; query, update and
     * delete walk them in this order.
     */
    private final List<ContentValues> rows = new ArrayList<>();
    /**
     * Last id handed out. It only grows, so ids start at 1 and a deleted row's id is never reused.
     */
    private long lastId;

    /** Attaches a new, empty store to the authority "media" of the test's content resolver. */
    public static MediaStoreStandIn register() {
        return Robolectric.buildContentProvider(MediaStoreStandIn.class).create("media").get();
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // A copy, so later changes to the caller's values do not reach the stored row.
        ContentValues row = new ContentValues(values);
        // The first insert gets id 1 and returns the given uri with that id appended.
        row.put(MediaStore.MediaColumns._ID, ++lastId);
        rows.add(row);
        return ContentUris.withAppendedId(uri, lastId);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        Set<String> columns = new LinkedHashSet<>();
        // With no projection, the columns are every key seen in any row, in first-seen order.
        if (projection != null) {
            columns.addAll(List.of(projection));
        } else {
            for (ContentValues row : rows) {
                columns.addAll(row.keySet());
            }
        }
        MatrixCursor cursor = new MatrixCursor(columns.toArray(new String[0]));
        for (ContentValues row : rows) {
            if (matches(row, uri, selection, selectionArgs)) {
                MatrixCursor.RowBuilder builder = cursor.newRow();
                for (String column : columns) {
                    // A column the row lacks comes out as null.
                    builder.add(row.get(column));
                }
            }
        }
        return cursor;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int count = 0;
        for (Iterator<ContentValues> it = rows.iterator(); it.hasNext(); ) {
            ContentValues row = it.next();
            if (matches(row, uri, selection, selectionArgs)) {
                // The file at the row's DATA path goes with the row. A row without DATA only loses
                // the row, and a failed file delete does not stop the removal.
                String data = row.getAsString(MediaStore.MediaColumns.DATA);
                if (data != null) {
                    new File(data).delete();
                }
                it.remove();
                count++;
            }
        }
        return count;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int count = 0;
        for (ContentValues row : rows) {
            if (matches(row, uri, selection, selectionArgs)) {
                // putAll merges: the given keys overwrite, and the others stay.
                row.putAll(values);
                count++;
            }
        }
        return count;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    /** A row matches the id at the end of the uri, if any, and a selection of the form "column = ?". */
    private static boolean matches(ContentValues row, Uri uri, String selection, String[] selectionArgs) {
        // The id filter applies only when the uri's last segment is all digits, so a uri ending in
        // 5 matches just the row with _ID 5, and one ending in a name matches every row.
        String last = uri.getLastPathSegment();
        if (last != null && last.matches("\\d+") && row.getAsLong(MediaStore.MediaColumns._ID) != Long.parseLong(last)) {
            return false;
        }
        if (selection == null) {
            return true;
        }
        // Only the column left of '=' and the first argument count: "_data = ?" with argument p
        // matches rows whose _data, read as a string, equals p. A row without that column never
        // matches.
        String column = selection.substring(0, selection.indexOf('=')).trim();
        return selectionArgs[0].equals(row.getAsString(column));
    }
}
