package com.pribelio.slowmotion.glitchvideo.star.video.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Toast;

import com.globaldelight.multimedia.playback.MediaSource;
import com.globaldelight.multimedia.playback.MoviePlayer;
import com.pribelio.slowmotion.glitchvideo.star.video.InApp.store.GateKeepClass;
import com.pribelio.slowmotion.glitchvideo.star.video.R;
import com.pribelio.slowmotion.glitchvideo.star.video.fragments.FilterGridFragment;
import com.pribelio.slowmotion.glitchvideo.star.video.fragments.FlavourSelectionCallback;
import com.pribelio.slowmotion.glitchvideo.star.video.fragments.ThemeFilterFragmentPostProcessing;
import com.pribelio.slowmotion.glitchvideo.star.video.purchase.popup.StorePopupFragment;
import com.pribelio.slowmotion.glitchvideo.star.video.utils.AppUtils;
import com.pribelio.slowmotion.glitchvideo.star.video_framework.api.PlayerControls;
import com.pribelio.slowmotion.glitchvideo.star.video_framework.catalog.FilterCatalog;
import com.pribelio.slowmotion.glitchvideo.star.video_framework.media.MediaFormats;
import com.pribelio.slowmotion.glitchvideo.star.video_framework.player.VideoPlayerFragment;

import java.util.HashMap;

/**
 * Plays a recording right after it was saved ("media_path") with the strip of themes and colour
 * filters under it: a pick plays the clip again from its start with that look, a locked pick first
 * shows the store card, and a save writes the clip with the picked look into My Studio (a look
 * not owned shows the card again instead).
 */
public class IntermediatePlayer extends AppCompatActivity implements StorePopupFragment.CardDismissListener,
        FlavourSelectionCallback, FilterGridFragment.CustomVideoFlavourCallback {
    private VideoPlayerFragment mPlayer;
    private ThemeFilterFragmentPostProcessing mThemeFilterFragment;
    private View mStoreHolder;
    private final FilterCatalog mFilterCatalog = new FilterCatalog();
    /** The look on the clip: a theme's FLAVOUR_ID or a colour filter's FILTER_VIDEO_EFFECT (-1: none picked). */
    private int mLookId = -1;
    private boolean mLookIsTheme;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_intermediate_player);
        String path = getIntent().getStringExtra("media_path");
        // The strip asks the shared movie whether a change needs confirming.
        MoviePlayer movie = AADazzleApplication.getMovie();
        movie.reset();
        movie.addSource(new MediaSource(path, MediaFormats.getMediaType(path)), 0);

        mPlayer = new VideoPlayerFragment();
        mPlayer.setAutoStart(true);
        mPlayer.setMovieFile(path);
        mThemeFilterFragment = new ThemeFilterFragmentPostProcessing();
        mThemeFilterFragment.setmFlavourSelectionCallback(this);
        mThemeFilterFragment.setmCustomVideoFlavourCallback(this);
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.player_preview, mPlayer)
                .replace(R.id.player_theme_filter, mThemeFilterFragment)
                .commit();

        mStoreHolder = findViewById(R.id.player_store_holder);
        findViewById(R.id.player_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (!mPlayer.hasError()) {
            mPlayer.pause();
        }
    }

    /**
     * A purchase made on the store card comes back here.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (!GateKeepClass.getInstance(this).handleActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    private void save() {
        // As the camera previews a locked look but records none, a look not owned is never written.
        if (!isLookOwned()) {
            showStore();
            return;
        }
        mPlayer.createExporter().export(AppUtils.createVideoOutputFile().getPath(), new PlayerControls.ExportListener() {
            @Override
            public void onExportStarted() {
            }

            @Override
            public void onExportCancelled() {
            }

            @Override
            public void onExportFinished() {
                toastOnUiThread(R.string.player_saved);
            }

            @Override
            public void onExportFailed() {
                toastOnUiThread(R.string.toast_unknown_error);
            }
        });
    }

    /** The export reports on its own thread. */
    private void toastOnUiThread(final int message) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(IntermediatePlayer.this, message, Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void onSelectingFlavour(HashMap<String, Object> flavourInfo) {
        AADazzleApplication.setmActiveFlavourInfo(flavourInfo);
        int flavourId = (Integer) flavourInfo.get("FLAVOUR_ID");
        mPlayer.applyTheme(mFilterCatalog.getThemeType(flavourId));
        mLookId = flavourId;
        mLookIsTheme = true;
        playOrShowStore();
    }

    @Override
    public void onSelectingCustomVideoFlavour(HashMap<String, Object> filterInfo) {
        int effect = (Integer) filterInfo.get("FILTER_VIDEO_EFFECT");
        mPlayer.applyFilterEffect(mFilterCatalog.filterTypeFromId(effect));
        // The filter replaces the theme, and with it the theme's speed.
        mPlayer.resetSpeedEffect();
        mLookId = effect;
        mLookIsTheme = false;
        playOrShowStore();
    }

    private boolean isLookOwned() {
        GateKeepClass store = GateKeepClass.getInstance(this);
        return mLookId < 0 || (mLookIsTheme ? store.isThemeOwned(mLookId) : store.isFilterOwned(mLookId));
    }

    /**
     * A pick that is not owned plays once the store card, shown here as the camera shows it, is
     * dismissed.
     */
    private void playOrShowStore() {
        if (isLookOwned()) {
            mPlayer.restart();
            return;
        }
        showStore();
    }

    private void showStore() {
        mPlayer.pause();
        Bundle bundle = new Bundle();
        bundle.putString("pop_up_source", "Player");
        StorePopupFragment storePopup = new StorePopupFragment();
        storePopup.setArguments(bundle);
        mStoreHolder.setVisibility(View.VISIBLE);
        getSupportFragmentManager().beginTransaction().replace(R.id.player_store_holder, storePopup).commit();
    }

    @Override
    public void onRemoveFlavour() {
        mPlayer.resetEffects();
        mLookId = -1;
    }

    @Override
    public void onPlaybackPaused() {
        mPlayer.pause();
    }

    @Override
    public void onCardDismiss() {
        // The card is also dismissed when the screen closes, after the player has let go of its engine.
        if (isFinishing()) {
            return;
        }
        mStoreHolder.setVisibility(View.GONE);
        mPlayer.restart();
        // A purchase made on the card changes which picks carry a badge.
        mThemeFilterFragment.update(null, false);
    }
}
