/*
 * Plays the finished movie at mVideoPath and binds to VZMovieMakerService so it can return the
 * service to editing or remove the movie. Closing posts a step that resets the service state and
 * the make-movie slide direction before finishing. Deleting removes the file through
 * MovieFileRemover, then the matching media-store row found by path, then clears the application's
 * selections and reopens the slideshow screen. Both actions depend on mService, which stays null
 * until the connection callback runs.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.activity;

import android.content.ComponentName;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;
import android.widget.VideoView;

import com.pribelio.slowmotion.glitchvideo.star.video.R;
import com.pribelio.slowmotion.glitchvideo.star.video.n.MovieFileRemover;
import com.pribelio.slowmotion.glitchvideo.star.video.services.VZMovieMakerService;
import com.pribelio.slowmotion.glitchvideo.star.video.utils.AppUtils;
import com.pribelio.slowmotion.glitchvideo.star.video.utils.DialogUtils;

import java.io.File;

/**
 * The movie screen: plays the slideshow movie the service made, goes back to the make-movie
 * screen on close and deletes the movie (file and media-store row) on a confirmed delete.
 */
public class AASlideshowMovieActivity extends AppCompatActivity {

    /**
     * Passed to the binder's getService to identify this client.
     */
    private static final String TAG = "DZSlideshowMovieActivity";

    /**
     * Null until onServiceConnected runs and again after onServiceDisconnected, so any use of it
     * has to allow for null.
     */
    VZMovieMakerService mService;
    String mVideoPath;
    private TextView mTitle;
    private VideoView mVideoView;
    /**
     * Set as soon as bind is requested, so onDestroy unbinds exactly once.
     */
    private boolean mBound;

    private ServiceConnection mConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            mService = ((VZMovieMakerService.MovieServiceBinder) service).getService(TAG);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            mService = null;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_slideshow_movie);
        mVideoPath = getIntent().getStringExtra("media_path");
        mTitle = (TextView) findViewById(R.id.movie_title);
        mVideoView = (VideoView) findViewById(R.id.movie_view);
        findViewById(R.id.movie_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeMovie();
            }
        });
        findViewById(R.id.movie_delete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmDelete();
            }
        });
        // Without a path the title stays blank and nothing plays, but the service is still bound.
        if (mVideoPath != null) {
            mTitle.setText(new File(mVideoPath).getName());
            mVideoView.setVideoPath(mVideoPath);
            mVideoView.start();
        }
        VZMovieMakerService.bind(this, mConnection);
        mBound = true;
    }

    @Override
    protected void onDestroy() {
        if (mBound) {
            mBound = false;
            unbindService(mConnection);
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        closeMovie();
    }

    /**
     * Playback stops at once. The rest is posted to the main-thread Handler, so it runs after the
     * current click or back press has finished being handled.
     */
    private void closeMovie() {
        mVideoView.stopPlayback();
        new Handler().post(new Runnable() {
   @Override
   public void run() {
      try {
         // A service that has not connected yet gives a NullPointerException, which is caught so
         // the screen still closes.
         mService.setState(VZMovieMakerService.STATE_EDITING);
      } catch (NullPointerException e) {
         e.printStackTrace();
      }

      // Tells the make-movie screen which way to animate its slides: RIGHT_TO_LEFT for
      // left-to-right layouts and LEFT_TO_RIGHT for right-to-left ones.
      if(!AppUtils.isRtl()) {
         AAMakeMovieActivity.slideStyle = AAMakeMovieActivity.SlideStyle.RIGHT_TO_LEFT;
      } else {
         AAMakeMovieActivity.slideStyle = AAMakeMovieActivity.SlideStyle.LEFT_TO_RIGHT;
      }

      finish();
      overridePendingTransition(R.anim.activity_in, R.anim.activity_out);
   }
        });
    }

    private void confirmDelete() {
        // Playback stays paused while the confirm dialog is up. Cancelling does not resume it
        // here.
        mVideoView.pause();
        DialogUtils.showConfirmDialog(this, R.string.delete_movie_alert, new DialogUtils.ConfirmDialogListener() {
   @Override
   public void onPositiveClicked() {
      // On confirm, the title is cleared first, then the movie file is removed through the
      // service, then its media-store row is looked up by the stored path and deleted.
      clearTitle();
      (new MovieFileRemover()).delete(mService);
      int videoId = AASlideshowMovieActivity.getVideoIdFromMediaStore(mVideoPath, AASlideshowMovieActivity.this);
      Uri uri = ContentUris.withAppendedId(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, videoId);
      getContentResolver().delete(uri, null, null);
      AADazzleApplication.setLibraryStatus(true);
      // FLAG_ACTIVITY_SINGLE_TOP means a slideshow screen already on top receives these extras
      // through onNewIntent instead of being created again.
      Intent intent = new Intent(AASlideshowMovieActivity.this, AASlideshowActivity.class);
      intent.putExtra("parent_context", "main_screen");
      intent.putExtra("key_show_recommended_tab", false);
      intent.putExtra("key_show_library", true);
      intent.putExtra("is_slideshow", true);
      intent.putExtra("outro_logo", false);
      intent.putExtra("save_selections", false);
      intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
      // The selected media, the Dropbox selection and the library count are reset before the
      // slideshow screen starts.
      AADazzleApplication.clearSelectedMedias(true);
      AADazzleApplication.clearDropboxSelection();
      AADazzleApplication.setLibraryCount(0);
      AADazzleApplication.setLibraryStatus(false);
      startActivity(intent);
      finish();
      overridePendingTransition(R.anim.activity_back_in, R.anim.activity_back_out);
   }
        });
    }

    void clearTitle() {
        mTitle.setText("");
    }

    /**
     * Matches the DATA column against the exact path and returns the first row's _ID. It returns
     * -1 when the cursor is null or no row matches.
     */
    static int getVideoIdFromMediaStore(String path, Context context) {
        int id = -1;
        Cursor cursor = context.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Video.Media._ID}, MediaStore.Video.Media.DATA + "=?", new String[]{path}, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                id = cursor.getInt(0);
            }
            cursor.close();
        }
        return id;
    }
}
