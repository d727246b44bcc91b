/*
 * Runs the movie service's setUp on a pool thread, then reports to the listener on the main
 * thread: a null result means success, and any text is the failure message. Context, mode and
 * listener must be set before start; the context is only checked for null.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.n;

import android.content.Context;
import android.os.AsyncTask;

import com.pribelio.slowmotion.glitchvideo.star.video.services.VZMovieMakerService;

/**
 * Prepares the movie service for a new slideshow off the main thread and reports back.
 */
public class MakeMovieSetupTask extends AsyncTask<VZMovieMakerService, Void, String> {

    public interface MovieSetupListener {
        void onSetUpDone();

        void onSetUpFailed(String errorMsg);
    }

    private Context context;
    private boolean slideshowMode;
    private MovieSetupListener listener;

    public void setContext(Context context) {
        this.context = context;
    }

    public void setSlideshowMode(boolean slideshowMode) {
        this.slideshowMode = slideshowMode;
    }

    public void setListener(MovieSetupListener listener) {
        this.listener = listener;
    }

    /**
     * THREAD_POOL_EXECUTOR lets this run beside other AsyncTasks instead of queued behind them.
     */
    public void start(VZMovieMakerService[] services) {
        executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, services);
    }

    @Override
    protected String doInBackground(VZMovieMakerService... services) {
        // Only the first service is set up; a null or empty array fails before anything is
        // touched.
        if (services == null || services.length == 0 || services[0] == null) {
            return "no movie service";
        }
        if (context == null) {
            return "no context";
        }
        services[0].setUp(slideshowMode);
        return null;
    }

    @Override
    protected void onPostExecute(String error) {
        // With no listener the result is dropped.
        if (listener == null) {
            return;
        }
        if (error == null) {
            listener.onSetUpDone();
        } else {
            listener.onSetUpFailed(error);
        }
    }
}
