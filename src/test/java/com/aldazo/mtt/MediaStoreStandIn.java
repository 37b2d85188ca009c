/*
 * Serves the device's image store in tests from an in-memory SQLite table: query, insert and
 * delete work on its rows, openFile hands out the cache file named by the row id, and update
 * changes nothing. PhotoTest registers it under the MediaStore authority, so content resolver
 * calls on image URIs land here, and setting full makes every insert fail.
 */
package com.aldazo.mtt;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.FileNotFoundException;

/** The device's MediaStore for tests: a table of images, each file's bytes in the cache folder under its id. */
public class MediaStoreStandIn extends ContentProvider {
    private SQLiteDatabase db;
    /** No room left on the device: inserts fail. */
    boolean full;

    @Override
    public boolean onCreate() {
        // A null path gives a database that lives only in memory, so each provider instance starts
        // empty.
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE images (_id INTEGER PRIMARY KEY, _display_name TEXT, mime_type TEXT, relative_path TEXT, date_added INTEGER)");
        return true;
    }

    /** content://media/external/images/media/ID names one image. */
    private static boolean isItem(Uri uri) {
        // An item URI has four segments, external/images/media/ID, while the collection URI has
        // three.
        return uri.getPathSegments().size() > 3;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
        // A single item is found by its id alone; selection, arguments and sort order are ignored
        // for it.
        return isItem(uri) ? db.query("images", projection, "_id = ?", new String[]{uri.getLastPathSegment()}, null, null, null)
                : db.query("images", projection, selection, args, null, null, order);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        if (full) {
            return null;
        }
        if (!values.containsKey("date_added")) {
            // Rows inserted without date_added get the current time in seconds, the same unit
            // PhotoTest writes.
            values.put("date_added", System.currentTimeMillis() / 1000);
        }
        // The new row id is appended to the collection URI, and file() later maps that last
        // segment to the cache file.
        return ContentUris.withAppendedId(uri, db.insert("images", null, values));
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return isItem(uri) ? db.delete("images", "_id = ?", new String[]{uri.getLastPathSegment()})
                : db.delete("images", selection, args);
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        return ParcelFileDescriptor.open(file(uri), ParcelFileDescriptor.parseMode(mode));
    }

    File file(Uri uri) {
        return new File(getContext().getCacheDir(), uri.getLastPathSegment());
    }

    @Override
    public String getType(Uri uri) {
        return "image/jpeg";
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return 0;
    }
}
