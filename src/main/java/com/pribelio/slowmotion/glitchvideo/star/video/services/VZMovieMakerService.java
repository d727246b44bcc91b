/*
 * Keeps one slideshow session (the picked media, the theme, a state value and the finished movie
 * file) and makes the movie on a background thread. Screens start and bind through the static
 * helpers and reach the service through the binder. setUp resets the session and items are then
 * added or removed. makeMovie cancels any earlier make, renders into a new mp4 and reports
 * progress and the result to a MovieListener on the main looper. When makeMovie starts a render
 * the state becomes STATE_EDITING, and it becomes STATE_MOVIE only when the file is kept.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.services;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.media.MediaScannerConnection;
import android.os.Binder;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;

import com.globaldelight.cinema.mediaDescriptor.VZMediaDescriptorBuilder;
import com.globaldelight.cinema.moviesettings.VZTheme;

import java.io.File;
import java.util.List;

/**
 * Holds the slideshow being made: the picked photos and videos, the theme, and the movie file
 * made from them. The picker and the movie screens bind to it; the movie is made on a worker
 * thread by {@link SlideshowMovieWriter}.
 */
public class VZMovieMakerService extends Service {

    private static final String TAG = "VZMovieMakerService";

    /** Picking media. */
    public static final int STATE_PICKING = 0;
    /** Making or remaking the movie. */
    public static final int STATE_EDITING = 1;
    /** The movie is made and shown. */
    public static final int STATE_MOVIE = 2;

    /**
     * Told on the main thread how the making of a movie goes.
     */
    public interface MovieListener {
        /**
         * Each call is posted to the main handler from the writer's progress callback on the
         * worker thread.
         */
        void onMovieProgress(int percent);

        /**
         * Called after the file is stored as the movie file, the state is set to STATE_MOVIE and
         * the file is handed to the media scanner.
         */
        void onMovieReady(String path);

        /**
         * Gets "no media" at once on the calling thread when nothing is picked; otherwise gets the
         * writer's error on the main thread. It is not called for a cancelled make.
         */
        void onMovieFailed(String message);
    }

    public class MovieServiceBinder extends Binder {
        /**
         * The client name is only written to the log.
         */
        public VZMovieMakerService getService(String client) {
            Log.d(TAG, "bound by " + client);
            return VZMovieMakerService.this;
        }
    }

    private final IBinder binder = new MovieServiceBinder();
    /**
     * Listener calls and the updates made in finishMovie run on the main looper, so movieFile and
     * state change there.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final VZMediaDescriptorBuilder mediaBuilder = new VZMediaDescriptorBuilder();
    /**
     * True until setUp runs, and set true again in onDestroy, so isReleased reports whether a
     * session is open.
     */
    private boolean released = true;
    private boolean slideshowMode;
    private int state = STATE_PICKING;
    private VZTheme theme;
    private File movieFile;
    /**
     * The writer and thread of the current make; stopProcessing clears both.
     */
    private SlideshowMovieWriter writer;
    private Thread worker;

    /**
     * A started service outlives its bound clients until it is stopped.
     */
    public static void start(Context context) {
        context.startService(new Intent(context, VZMovieMakerService.class));
    }

    public static void bind(Context context, ServiceConnection connection) {
        // BIND_AUTO_CREATE creates the service if it is not running yet.
        context.bindService(new Intent(context, VZMovieMakerService.class), connection, Context.BIND_AUTO_CREATE);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onDestroy() {
        stopProcessing();
        released = true;
        super.onDestroy();
    }

    /**
     * Starts a new slideshow: no media, no theme, no movie. Run by MakeMovieSetupTask.
     */
    public synchronized void setUp(boolean slideshowMode) {
        // Cancels first, so a make still running when the session resets deletes its file instead
        // of setting movieFile.
        stopProcessing();
        this.slideshowMode = slideshowMode;
        mediaBuilder.clear();
        theme = null;
        movieFile = null;
        state = STATE_PICKING;
        released = false;
    }

    public boolean isReleased() {
        return released;
    }

    public boolean isSlideshowMode() {
        return slideshowMode;
    }

    public synchronized void addMediaItem(VZMediaDescriptorBuilder.MediaItem item) {
        mediaBuilder.addMediaItem(item);
    }

    public synchronized void removeMediaItem(VZMediaDescriptorBuilder.MediaItem item) {
        mediaBuilder.removeMediaItem(item);
    }

    public synchronized List<VZMediaDescriptorBuilder.MediaItem> getMediaItems() {
        return mediaBuilder.getMediaItems();
    }

    public void setMovieTheme(VZTheme theme) {
        this.theme = theme;
    }

    public VZTheme getMovieTheme() {
        return theme;
    }

    public void setState(int state) {
        this.state = state;
    }

    public int getState() {
        return state;
    }

    /**
     * @return the made movie, or null
     */
    public File getMovieFile() {
        return movieFile;
    }

    /**
     * Forgets the movie file (after it is deleted).
     */
    public void clearMovie() {
        movieFile = null;
    }

    /**
     * Makes the movie from the picked media and the theme's music into a new file.
     */
    public void makeMovie(final MovieListener listener) {
        // An earlier make is cancelled here; its finishMovie sees isCancelled and only deletes its
        // own file.
        stopProcessing();
        final List<VZMediaDescriptorBuilder.MediaItem> items = getMediaItems();
        // No thread is started and the state is left as it was.
        if (items.isEmpty()) {
            listener.onMovieFailed("no media");
            return;
        }
        // getExternalFilesDir returns null when shared storage is unavailable, so internal storage
        // is used instead.
        File dir = getExternalFilesDir(Environment.DIRECTORY_MOVIES);
        if (dir == null) {
            dir = getFilesDir();
        }
        dir.mkdirs();
        // The name comes from the current time in milliseconds, so each make writes a new file.
        final File out = new File(dir, "slideshow_" + System.currentTimeMillis() + ".mp4");
        // No music is passed when there is no theme or the theme has no music.
        String music = theme != null && theme.getMusic() != null ? theme.getMusic().getPath() : null;
        final SlideshowMovieWriter movieWriter = new SlideshowMovieWriter(items, music, out);
        writer = movieWriter;
        state = STATE_EDITING;
        worker = new Thread(new Runnable() {
            @Override
            public void run() {
                // A null result counts as success; any string is passed on as the failure message.
                String error = movieWriter.write(new SlideshowMovieWriter.ProgressListener() {
                    @Override
                    public void onProgress(final int percent) {
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                listener.onMovieProgress(percent);
                            }
                        });
                    }
                });
                // Runs on the worker after write returns; the results are applied on the main
                // thread.
                finishMovie(movieWriter, out, error, listener);
            }
        }, "VZMovieMaker");
        worker.start();
    }

    private void finishMovie(final SlideshowMovieWriter movieWriter, final File out, final String error,
                             final MovieListener listener) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // A cancelled make drops its file without telling the listener.
                if (movieWriter.isCancelled()) {
                    out.delete();
                    return;
                }
                if (error != null) {
                    out.delete();
                    listener.onMovieFailed(error);
                    return;
                }
                movieFile = out;
                state = STATE_MOVIE;
                // Hands the file to the media scanner so gallery apps can see the new video.
                MediaScannerConnection.scanFile(VZMovieMakerService.this, new String[]{out.getPath()},
                        new String[]{"video/mp4"}, null);
                listener.onMovieReady(out.getPath());
            }
        });
    }

    /**
     * Cancels a movie being made.
     */
    public void stopProcessing() {
        if (writer != null) {
            // Cancelling before the join lets the writer stop so the wait can end early.
            writer.cancel();
            writer = null;
        }
        if (worker != null) {
            try {
                // Waits at most two seconds; the reference is dropped even if the thread is still
                // running.
                worker.join(2000);
            } catch (InterruptedException e) {
                // Restores the interrupt flag that InterruptedException clears.
                Thread.currentThread().interrupt();
            }
            worker = null;
        }
    }
}
