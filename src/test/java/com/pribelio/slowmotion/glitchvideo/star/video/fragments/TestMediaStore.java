/*
 * An in-memory ContentProvider that tests register under the MediaStore authority, keeping one
 * list of ContentValues per URI path. insert appends a row and notifies observers of that URI.
 * query copies the table, sorts it newest first when asked, and projects the requested columns
 * into a MatrixCursor that watches the same URI. As a result, a loader that re-queries on change
 * sees the rows added after its first query. delete and update change nothing and report 0 rows.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.fragments;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;

import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The device's media store for tests: rows put in per table, read back with the asked columns
 * (newest first when the query sorts by date).
 */
public class TestMediaStore extends ContentProvider {

    /**
     * Tables are keyed by uri.getPath(), so URIs that differ only in authority or query string
     * share one table.
     */
    private final HashMap<String, List<ContentValues>> tables = new HashMap<>();

    /**
     * Robolectric builds the provider and registers it for the authority set on the ProviderInfo,
     * so resolver calls for media URIs reach it. The instance is returned so the test can insert
     * rows directly.
     */
    public static TestMediaStore install() {
        ProviderInfo info = new ProviderInfo();
        info.authority = MediaStore.AUTHORITY;
        return Robolectric.buildContentProvider(TestMediaStore.class).create(info).get();
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
        // The table is copied so that sorting for one query never reorders the stored rows.
        List<ContentValues> rows = new ArrayList<>(table(uri));
        // Only a sort order containing the exact text "date_added DESC" is honoured; any other
        // order returns rows in insertion order. When sorting, every row must carry date_added,
        // because Long.compare unboxes the values.
        if (sortOrder != null && sortOrder.contains("date_added DESC")) {
            rows.sort((a, b) -> Long.compare(b.getAsLong("date_added"), a.getAsLong("date_added")));
        }
        MatrixCursor cursor = new MatrixCursor(projection);
        for (ContentValues row : rows) {
            Object[] values = new Object[projection.length];
            for (int i = 0; i < projection.length; i++) {
                // Columns that a row lacks come back as null in the cursor.
                values[i] = row.get(projection[i]);
            }
            cursor.addRow(values);
        }
        // Registering the URI lets the cursor's observers hear later insert notifications on that
        // URI.
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        table(uri).add(values);
        getContext().getContentResolver().notifyChange(uri, null);
        // The returned URI ends with the row's "_id". If "_id" is absent, String.valueOf turns the
        // null into "null".
        return Uri.withAppendedPath(uri, String.valueOf(values.getAsInteger("_id")));
    }

    private List<ContentValues> table(Uri uri) {
        // The first use of a path creates an empty table, so querying an unknown path yields an
        // empty cursor rather than failing.
        String key = uri.getPath();
        if (!tables.containsKey(key)) {
            tables.put(key, new ArrayList<ContentValues>());
        }
        return tables.get(key);
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return 0;
    }
}
