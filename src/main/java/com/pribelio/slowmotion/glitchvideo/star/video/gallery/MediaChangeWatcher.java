/*
 * Watches the MediaStore image and video tables for changes and exposes them as a polled flag.
 * register opens a cursor on each table and attaches a ChangeObserver to it. Each notification
 * sets the shared flag at most once per ten seconds, and consumeChanged reads and clears it.
 * unregister closes the cursors and resets the flag.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.gallery;

import android.content.ContentResolver;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.provider.MediaStore;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

public class MediaChangeWatcher {
    private static final String TAG = "j";

    private Cursor cursor = null;
    private ContentObserver observer = null;
    private ArrayList<Cursor> cursors = new ArrayList<>();
    private AtomicBoolean changed = new AtomicBoolean(false);
    private ContentResolver resolver;
    private long lastChangeTime = 0;
    private long lastNotifyTime = 0;
    private long minInterval = 10000;

    public MediaChangeWatcher(ContentResolver resolver) {
        this.resolver = resolver;
    }

    /**
     * Returns whether a change was recorded since the last call and clears the flag atomically, so
     * each recorded change is reported once.
     */
    public Boolean consumeChanged() {
        return changed.getAndSet(false);
    }

    /**
     * Any exception here, such as the observers' Handler being created on a thread without a
     * Looper, is swallowed.
     */
    public void register() {
        try {
            Uri imageUris = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
            Uri videoUris = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
            Cursor imageCursor = resolver.query(imageUris, new String[]{"*"}, null, null, null);
            Cursor videoCursor = resolver.query(videoUris, new String[]{"*"}, null, null, null);
            if ((imageCursor == null || imageCursor.moveToFirst()) && videoCursor != null) {
                videoCursor.moveToFirst();
            }
            registerCursors(imageCursor, videoCursor);
        } catch (Exception e) {
            //ignored
        }
    }

    private void registerCursors(Cursor imageCursor, Cursor videoCursor) {
        cursors.add(imageCursor);
        cursors.add(videoCursor);

        for (Cursor c : cursors) {
            cursor = c;
            observer = new ChangeObserver();
            cursor.registerContentObserver(observer);
        }
    }

    public void unregister() {
        if (cursors != null) {
            for (Cursor cursor : cursors) {
                try {
                    cursor.close();
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }
            }
        }
        if (cursor != null && observer != null)
            cursor.unregisterContentObserver(observer);
        changed.set(false);
        // Setting cursors to null makes a second unregister call skip the closing loop.
        cursors = null;
    }

    private class ChangeObserver extends ContentObserver {
        ChangeObserver() {
            super(new Handler());
        }

        @Override
        public void onChange(boolean selfChange) {
            onChange(selfChange, null);
        }

        /**
         * Throttles notifications by minInterval. After a flagged change at time t, a change at t
         * plus 4 seconds only updates lastChangeTime, while one at t plus 11 seconds sets the flag
         * again.
         */
        @Override
        public void onChange(boolean selfChange, Uri uri) {
            lastChangeTime = System.currentTimeMillis();
            if (lastChangeTime - lastNotifyTime > minInterval) {
                changed.set(true);
                lastNotifyTime = System.currentTimeMillis();
            }
        }
    }
}
