/*
 * Builds a slideshow movie through a bound movie-maker service and lets the user switch theme or
 * soundtrack, rebuilding each time. onCreate loads the themes from assets before binding, because
 * the connection callback needs them. That callback gives the service the first theme when it has
 * none, fills the theme and soundtrack fragments, and starts the first build. The service reports
 * back through this activity's MovieListener methods, which drive the progress bar and the status
 * text and open the movie screen when a build is done. A tip pager advances on a timer while a
 * build runs, and music previews go through the shared AudioPlayer, tracked by mPreviewPath.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.activity;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.globaldelight.cinema.moviesettings.VZTheme;
import com.globaldelight.cinema.moviesettings.VZThemeMusic;
import com.google.gson.Gson;
import com.pribelio.slowmotion.glitchvideo.star.video.R;
import com.pribelio.slowmotion.glitchvideo.star.video.adapters.TipsPagerAdapter;
import com.pribelio.slowmotion.glitchvideo.star.video.fragments.DZThemeMusicFragment;
import com.pribelio.slowmotion.glitchvideo.star.video.fragments.SlideshowProTrialFragment;
import com.pribelio.slowmotion.glitchvideo.star.video.fragments.ThemeFragment;
import com.pribelio.slowmotion.glitchvideo.star.video.managers.AudioPlayer;
import com.pribelio.slowmotion.glitchvideo.star.video.model.MusicTrack;
import com.pribelio.slowmotion.glitchvideo.star.video.services.VZMovieMakerService;
import com.pribelio.slowmotion.glitchvideo.star.video.utils.AppUtils;
import com.pribelio.slowmotion.glitchvideo.star.video.utils.MediaAssetManager;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/**
 * Makes the slideshow movie from the media picked in AASlideshowActivity, paging through tips and
 * showing the progress, then opens the movie screen; closing that comes back here. A theme or a
 * soundtrack picked here (the themes and their soundtracks are in assets/slideshow_themes.json)
 * makes the movie again with that music.
 */
public class AAMakeMovieActivity extends AppCompatActivity implements SlideshowProTrialFragment.IButtonActionListener,
        VZMovieMakerService.MovieListener, ThemeFragment.IThemePreviewClickListener,
        DZThemeMusicFragment.ISoundtrackPreviewListener, AudioPlayer.PlaybackListener {

    /**
     * Used for log messages and also passed to the service binder when fetching the service.
     */
    private static final String TAG = "DZMakeMovieActivity";

    /** The direction the next screen slides in from. */
    public enum SlideStyle {
        RIGHT_TO_LEFT,
        LEFT_TO_RIGHT
    }

    /**
     * Static, so every instance shares it; RIGHT_TO_LEFT gives forward animations toward the movie
     * screen and back animations when leaving, and LEFT_TO_RIGHT swaps the two pairs.
     */
    public static SlideStyle slideStyle = SlideStyle.RIGHT_TO_LEFT;

    /**
     * Delay in milliseconds between tip pages.
     */
    private static final long TIP_MS = 3000;

    /** One theme of assets/slideshow_themes.json: its name and the bundled tunes it offers. */
    private static class ThemeEntry {
        String identifier;
        String[] soundtracks;
    }

    private VZMovieMakerService mService;
    private ProgressBar mProgress;
    private TextView mStatus;
    private ViewPager mTips;
    private boolean mBound;
    /**
     * Themes in file order; the first one is the default for a new slideshow.
     */
    private final List<VZTheme> mThemes = new ArrayList<>();
    /**
     * Soundtracks per theme identifier, used to fill the soundtrack list whenever a theme is
     * shown.
     */
    private final HashMap<String, List<VZThemeMusic>> mSoundtracks = new HashMap<>();
    private DZThemeMusicFragment mSoundtrackFragment;
    /**
     * Path of the music being previewed, or null when none plays; preview compares against it to
     * toggle.
     */
    private String mPreviewPath;

    /**
     * Moves to the next tip and wraps to the first: with 4 tips, item 3 goes to (3 + 1) % 4 = 0.
     * It reposts itself, so it keeps running until its callbacks are removed.
     */
    private final Runnable mNextTip = new Runnable() {
        @Override
        public void run() {
            mTips.setCurrentItem((mTips.getCurrentItem() + 1) % mTips.getAdapter().getCount());
            mTips.postDelayed(this, TIP_MS);
        }
    };

    private final ServiceConnection mConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The first build starts here rather than in onCreate, because makeMovie calls into
            // the service.
            mService = ((VZMovieMakerService.MovieServiceBinder) service).getService(TAG);
            // A new slideshow starts with the first theme and its first soundtrack.
            if (mService.getMovieTheme() == null) {
                mService.setMovieTheme(mThemes.get(0));
            }
            ThemeFragment themeFragment = new ThemeFragment();
            themeFragment.setThemes(mThemes);
            // commitNow attaches the fragment at once, before the soundtrack list is shown and the
            // build starts.
            getSupportFragmentManager().beginTransaction().replace(R.id.make_movie_themes, themeFragment).commitNow();
            showSoundtracks(mService.getMovieTheme());
            makeMovie();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Cleared so that back and the trial start skip the service once it is gone.
            mService = null;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_make_movie);
        mProgress = (ProgressBar) findViewById(R.id.make_movie_progress);
        mStatus = (TextView) findViewById(R.id.make_movie_status);
        // The service reports a percent, so each value maps straight onto the bar.
        mProgress.setMax(100);
        // From now on the picker offers the slideshow-pro trial at its pick limit.
        AppUtils.getPreferences(this).edit().putBoolean("did_enter_slideshow", true).apply();
        mTips = (ViewPager) findViewById(R.id.make_movie_tips);
        mTips.setAdapter(new TipsPagerAdapter(false, false));
        loadThemes();
        // Set before binding so onDestroy knows to unbind.
        mBound = true;
        VZMovieMakerService.bind(this, mConnection);
    }

    /**
     * Reads the slideshow themes; each soundtrack is one of the tunes the app bundles (unpacked
     * into its files first), and a theme's music is its first soundtrack.
     */
    private void loadThemes() {
        // The assets are unpacked first so the paths from getVizTuneFilePath point at real files.
        MediaAssetManager.getInstance(getFilesDir().getAbsolutePath()).extractAssets();
        List<String> files = Arrays.asList(getResources().getStringArray(R.array.music_viztunes_files));
        String[] titles = getResources().getStringArray(R.array.music_viztunes_titles);
        try (InputStream in = getAssets().open("slideshow_themes.json")) {
            for (ThemeEntry theme : new Gson().fromJson(new InputStreamReader(in, "UTF-8"), ThemeEntry[].class)) {
                List<VZThemeMusic> soundtracks = new ArrayList<>();
                for (String tune : theme.soundtracks) {
                    // The title is found by the tune's position in the files array, so the files
                    // and titles arrays must keep the same order. Every tune named in the JSON
                    // must be in the files array, since indexOf gives -1 otherwise.
                    soundtracks.add(new VZThemeMusic(titles[files.indexOf(tune)], getString(R.string.music_viztunes), null,
                            MediaAssetManager.getVizTuneFilePath(tune)));
                }
                mSoundtracks.put(theme.identifier, soundtracks);
                // A theme's default music is its first soundtrack, so each theme needs at least
                // one.
                mThemes.add(new VZTheme(theme.identifier, null, soundtracks.get(0)));
            }
        } catch (IOException e) {
            // A read failure is only logged; any themes added before it stay.
            Log.e(TAG, "no slideshow themes", e);
        }
    }

    private void showSoundtracks(VZTheme theme) {
        // Each time a theme is shown, a new fragment replaces the old one, and mSoundtrackFragment
        // is kept pointing at the current one so preview stops reach it.
        mSoundtrackFragment = new DZThemeMusicFragment();
        mSoundtrackFragment.setSoundtracks(mSoundtracks.get(theme.getIdentifier()));
        getSupportFragmentManager().beginTransaction().replace(R.id.make_movie_soundtracks, mSoundtrackFragment)
                .commitNow();
    }

    /**
     * Makes the movie (again), paging through the tips meanwhile.
     */
    private void makeMovie() {
        // Stops any preview so it does not play over the new build.
        stopPreview();
        mProgress.setProgress(0);
        mStatus.setText(R.string.making_movie);
        // Removing the pending tip first keeps repeated builds from stacking timers, which would
        // page the tips twice as fast.
        mTips.removeCallbacks(mNextTip);
        mTips.postDelayed(mNextTip, TIP_MS);
        mService.makeMovie(this);
    }

    @Override
    protected void onPause() {
        stopPreview();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Stops the tip timer so it does not keep posting to a destroyed view.
        mTips.removeCallbacks(mNextTip);
        // The player is app-wide, so its listener is cleared to keep callbacks from reaching this
        // finished activity.
        AudioPlayer.getInstance(getApplicationContext()).setListener(null);
        if (mBound) {
            unbindService(mConnection);
            mBound = false;
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        if (mService != null) {
            // Stops the running build and puts the service back into its picking state before
            // returning to the picker.
            mService.stopProcessing();
            mService.setState(VZMovieMakerService.STATE_PICKING);
        }
        finish();
        if (slideStyle == SlideStyle.RIGHT_TO_LEFT) {
            overridePendingTransition(R.anim.activity_back_in, R.anim.activity_back_out);
        } else {
            overridePendingTransition(R.anim.activity_in, R.anim.activity_out);
        }
    }

    @Override
    public void onMovieProgress(int percent) {
        mProgress.setProgress(percent);
    }

    @Override
    public void onMovieReady(String path) {
        // Tips stop paging once the movie exists, and its file path goes to the movie screen as
        // media_path.
        mTips.removeCallbacks(mNextTip);
        mProgress.setProgress(100);
        Intent intent = new Intent(this, AASlideshowMovieActivity.class);
        intent.putExtra("media_path", path);
        startActivity(intent);
        if (slideStyle == SlideStyle.RIGHT_TO_LEFT) {
            overridePendingTransition(R.anim.activity_in, R.anim.activity_out);
        } else {
            overridePendingTransition(R.anim.activity_back_in, R.anim.activity_back_out);
        }
    }

    @Override
    public void onMovieFailed(String message) {
        // Tips stop, and the screen stays so that another theme or soundtrack can start a new
        // build.
        mTips.removeCallbacks(mNextTip);
        mStatus.setText(R.string.movie_failed);
        Toast.makeText(this, R.string.movie_failed, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onStartTrial() {
        // Rebuilds only while the service is connected.
        if (mService != null) {
            makeMovie();
        }
    }

    @Override
    public void onTrialCancel() {
        // Cancelling the trial leaves this screen the same way as back.
        onBackPressed();
    }

    @Override
    public void onThemeClick(VZTheme theme) {
        // A theme carries its first soundtrack as its music, so changing the theme also resets the
        // soundtrack.
        mService.setMovieTheme(theme);
        showSoundtracks(theme);
        makeMovie();
    }

    @Override
    public void onThemePreviewClick(VZTheme theme, ImageView thumbnailView) {
        preview(theme.getMusic());
    }

    @Override
    public void onSoundtrackClick(VZThemeMusic soundtrack) {
        VZTheme theme = mService.getMovieTheme();
        // Keeps the theme's identifier and thumbnail, swaps only the music, then rebuilds with it.
        mService.setMovieTheme(new VZTheme(theme.getIdentifier(), theme.getThumbnailURL(), soundtrack));
        makeMovie();
    }

    @Override
    public void onSoundtrackPreviewClick(VZThemeMusic soundtrack) {
        preview(soundtrack);
    }

    /**
     * Plays the music, or stops it when it is the one playing.
     */
    private void preview(VZThemeMusic music) {
        // A first tap on a tune plays it, and a second tap on the same path stops it.
        if (music.getPath().equals(mPreviewPath)) {
            stopPreview();
            return;
        }
        AudioPlayer player = AudioPlayer.getInstance(getApplicationContext());
        // The listener lets onCompleted clear the preview state when playback ends by itself.
        player.setListener(this);
        // The preview track has id 0 and duration 0; only the title, author and path come from the
        // music.
        player.prepare(new MusicTrack(0, music.getTitle(), music.getAuthor(), 0, music.getPath()));
        player.play();
        mPreviewPath = music.getPath();
    }

    private void stopPreview() {
        if (mPreviewPath != null) {
            // Stops only when a preview is active, then runs the same cleanup as a natural end.
            AudioPlayer.getInstance(getApplicationContext()).stop();
            onCompleted();
        }
    }

    @Override
    public void onCompleted() {
        // Clearing the path means the next tap on the same tune plays it again rather than
        // stopping it.
        mPreviewPath = null;
        if (mSoundtrackFragment != null) {
            mSoundtrackFragment.stopPreview();
        }
    }
}
