/*
 * Lets the user pick background music and returns the choice to the caller. onCreate asks the
 * start-up service to fetch any genre lists not stored yet, then shows the popular list in a
 * single list fragment. Switching tabs, opening a genre or granting the audio permission only
 * swaps the adapter in that fragment through showAdapter. Adapters report picks through the
 * selection callbacks, which record the track, update the active path and play it on the shared
 * AudioPlayer. The pick state in mSelectedTrack and mMusicCleared decides what finishWithResult
 * sends back, and a visible purchase panel blocks Done.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.media.MediaMetadataRetriever;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.pribelio.slowmotion.glitchvideo.star.video.R;
import com.pribelio.slowmotion.glitchvideo.star.video.adapters.BaseMusicAdapter;
import com.pribelio.slowmotion.glitchvideo.star.video.adapters.MusicAdapter;
import com.pribelio.slowmotion.glitchvideo.star.video.adapters.MusicGenreAdapter;
import com.pribelio.slowmotion.glitchvideo.star.video.adapters.MusicListAdapter;
import com.pribelio.slowmotion.glitchvideo.star.video.adapters.MusicListAdapter2;
import com.pribelio.slowmotion.glitchvideo.star.video.fragments.DZMusicListFragment;
import com.pribelio.slowmotion.glitchvideo.star.video.managers.AudioPlayer;
import com.pribelio.slowmotion.glitchvideo.star.video.model.MusicTrack;
import com.pribelio.slowmotion.glitchvideo.star.video.network.Mp3TaskFactory;
import com.pribelio.slowmotion.glitchvideo.star.video.purchase.PurchaseDialogView;
import com.pribelio.slowmotion.glitchvideo.star.video.services.StartupService;
import com.pribelio.slowmotion.glitchvideo.star.video.utils.ActivityLayoutHelper;
import com.pribelio.slowmotion.glitchvideo.star.video.utils.FilterListFactory;
import com.pribelio.slowmotion.glitchvideo.star.video.utils.MediaAssetManager;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Music pick for a recording or a slideshow: the server's popular tracks with genre cards, each
 * genre's tracks (downloaded on tap), and the device's own music. A picked track plays as a
 * preview; Done returns its path with the volume, back returns "music_old" (keep the music).
 */
public class AAMusicSelectionActivity extends AppCompatActivity implements View.OnClickListener,
        BaseMusicAdapter.MusicSelectionListener, DZMusicListFragment.DZMusicListCallback, PurchaseDialogView {

    /**
     * Matched in onRequestPermissionsResult to recognise this screen's request.
     */
    private static final int PERMISSION_REQUEST_CODE = 13;

    private DZMusicListFragment mListFragment;
    /**
     * The adapter on screen; search, back and the row redraw all act on it.
     */
    private BaseMusicAdapter mAdapter;
    /**
     * Built once and reused whenever the first tab or back returns to it.
     */
    private MusicListAdapter mPopularAdapter;
    /**
     * Replaced for each opened genre, with the old one's downloads released first.
     */
    private MusicGenreAdapter mGenreAdapter;
    private TextView[] mTabs;
    private View mPurchaseLayout;
    private TextView mPurchaseText;
    private SeekBar mVolumeBar;
    private EditText mSearchText;

    /**
     * mSelectedTrack is the picked track, mMusicCleared is true after the user chose no music, and
     * mActivePath is the path the lists treat as active.
     */
    private MusicTrack mSelectedTrack;
    private String mActivePath;
    private boolean mMusicCleared;
    /**
     * Volume taken from the bar and sent back as SEEK_VALUE.
     */
    private int mSeekValue;
    /**
     * "record" selects the plain device list; any other value selects the list with play buttons.
     */
    private String mOwner;
    private AudioPlayer mPlayer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_music_selection);
        Intent intent = getIntent();
        // 50 when the caller sends no volume.
        mSeekValue = intent.getIntExtra("SEEK_VALUE", 50);
        mOwner = intent.getStringExtra("OWNER_ACTIVITY");

        HashMap<String, Object> flavourInfo = AADazzleApplication.getmActiveFlavourInfo();
        Object audioPath = flavourInfo != null ? flavourInfo.get("FLAVOUR_AUDIO_PATH") : null;
        // Empty string when there is no flavour info or its audio path is not a String.
        mActivePath = (audioPath instanceof String) ? (String) audioPath : "";

        mPlayer = AudioPlayer.getInstance(getApplicationContext());
        mPurchaseLayout = findViewById(R.id.music_purchase_layout);
        mPurchaseText = (TextView) findViewById(R.id.music_purchase_text);
        mVolumeBar = (SeekBar) findViewById(R.id.music_volume_seekbar);
        mVolumeBar.setProgress(mSeekValue);
        // The bar is shown only on request, but its value is returned either way.
        mVolumeBar.setVisibility(intent.getBooleanExtra("key_show_volume_controller", false) ? View.VISIBLE : View.GONE);
        mVolumeBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Every change is kept, not only the final one after a drag.
                mSeekValue = progress;
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        mSearchText = (EditText) findViewById(R.id.music_search);
        mSearchText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The popular list mixes in placeholder and genre rows, so only the track lists
                // are searched.
                // The "no music" row is taken out while searching and put back after.
                if (mAdapter != null && mAdapter != mPopularAdapter) {
                    if (s.length() > 0) {
                        mAdapter.removeNoMusicEntry();
                    } else {
                        mAdapter.addNoMusicEntry();
                    }
                    mAdapter.getFilter().filter(s);
                }
            }
        });

        // Index 0 is the bundled and genre music tab and index 1 the device music tab; showAdapter
        // highlights by this index.
        mTabs = new TextView[]{(TextView) findViewById(R.id.music_tab_viztunes),
                (TextView) findViewById(R.id.music_tab_my_music)};
        for (TextView tab : mTabs) {
            tab.setOnClickListener(this);
        }
        findViewById(R.id.music_back).setOnClickListener(this);
        findViewById(R.id.music_done).setOnClickListener(this);
        findViewById(R.id.music_purchase_button).setOnClickListener(this);

        // Started first so that missing genre lists are fetched while the popular list is on
        // screen.
        requestGenreTracks();
        mListFragment = new DZMusicListFragment();
        // commitNow attaches the fragment at once so showPopularTracks can hand it an adapter.
        getSupportFragmentManager().beginTransaction().replace(R.id.music_list_container, mListFragment).commitNow();
        showPopularTracks();
    }

    /**
     * Genres whose tune lists are not stored yet are fetched by the start-up service.
     */
    private void requestGenreTracks() {
        ArrayList<String> missing = new ArrayList<>();
        for (String genre : FilterListFactory.getGenreNames()) {
            // A null stored list means the genre has not been fetched.
            if (ActivityLayoutHelper.getInstance(this).getGenreTracks(genre) == null) {
                missing.add(genre);
            }
        }
        // The service starts only when something is missing, and the missing names go along under
        // key_init_genre_list_update.
        if (!missing.isEmpty()) {
            Intent update = new Intent(this, StartupService.class);
            update.putExtra("key_init_music_update", true);
            update.putExtra("key_init_genre_list_update", missing.toArray(new String[0]));
            startService(update);
        }
    }

    private void showAdapter(BaseMusicAdapter adapter, int tab) {
        mAdapter = adapter;
        for (int i = 0; i < mTabs.length; i++) {
            mTabs[i].setSelected(i == tab);
        }
        // The popular list has no search box, matching the search watcher, which skips it.
        mSearchText.setVisibility(adapter == mPopularAdapter ? View.GONE : View.VISIBLE);
        mListFragment.setAdapter(adapter);
    }

    private void showPopularTracks() {
        if (mPopularAdapter == null) {
            mPopularAdapter = new MusicListAdapter(this, readBundledTracks(), this);
            mPopularAdapter.setListener(this);
        }
        showAdapter(mPopularAdapter, 0);
    }

    @Override
    public void openGenreList(String genre) {
        if (mGenreAdapter != null) {
            // Releases the previous genre's downloads before its adapter is dropped.
            mGenreAdapter.releaseDownloads();
        }
        mGenreAdapter = new MusicGenreAdapter(this, this,
                readTracks(ActivityLayoutHelper.getInstance(this).getGenreTracks(genre)), this);
        // Genre lists stay under the first tab; back from one returns to the popular list.
        showAdapter(mGenreAdapter, 0);
    }

    private void showDeviceMusic() {
        if (!hasAudioPermission()) {
            // Without the permission, the request is made and the current tab stays;
            // onRequestPermissionsResult calls this again once the permission is granted.
            ActivityCompat.requestPermissions(this, getAudioPermissions(), PERMISSION_REQUEST_CODE);
            return;
        }
        ArrayList<MusicTrack> tracks = queryDeviceMusic();
        // A recording picks with the plain list; a slideshow previews each row with its own
        // play button.
        BaseMusicAdapter adapter = "record".equals(mOwner) ?
                new MusicAdapter(this, tracks, this) : new MusicListAdapter2(this, tracks, this);
        // Device lists get a no-music row, which the search takes out while a query is typed.
        adapter.ensureNoMusicEntry();
        showAdapter(adapter, 1);
    }

    /**
     * The tunes that come with the app, copied out of the resources on first use.
     */
    private ArrayList<MusicTrack> readBundledTracks() {
        // Unpacks the bundled tunes so each path below points at a real file whose duration can be
        // read.
        MediaAssetManager.getInstance(getFilesDir().getAbsolutePath()).extractAssets();
        String[] files = getResources().getStringArray(R.array.music_viztunes_files);
        String[] titles = getResources().getStringArray(R.array.music_viztunes_titles);
        ArrayList<MusicTrack> tracks = new ArrayList<>();
        for (int i = 0; i < files.length; i++) {
            String path = MediaAssetManager.getVizTuneFilePath(files[i]);
            // Ids start at 1, so the file at index 0 gets id 1. Titles are taken at the same
            // index, so both arrays need the same length and order.
            tracks.add(new MusicTrack(i + 1, titles[i], getString(R.string.music_viztunes),
                    readDuration(path), path));
        }
        return tracks;
    }

    /**
     * Length in milliseconds, 0 when the file cannot be read.
     */
    private static long readDuration(String path) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            // The duration metadata is milliseconds as text; a missing value gives 0, and text
            // that is not a number falls to the catch.
            return duration != null ? Long.parseLong(duration) : 0;
        } catch (RuntimeException e) {
            // A bad path or an unreadable file throws a runtime exception, which gives 0.
            return 0;
        } finally {
            try {
                // Release runs on every path, and any error from it is only printed, so it cannot
                // replace the return value.
                retriever.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Server track lists are JSON arrays of tracks; a track that is downloaded from the server
     * plays from its mp3 in the download folder.
     */
    private ArrayList<MusicTrack> readTracks(String json) {
        ArrayList<MusicTrack> tracks = null;
        try {
            tracks = new Gson().fromJson(json, new TypeToken<ArrayList<MusicTrack>>() {
            }.getType());
        } catch (Exception e) {
            // Malformed JSON is printed here; it and null JSON both end as an empty list below.
            e.printStackTrace();
        }
        if (tracks == null) {
            return new ArrayList<>();
        }
        for (MusicTrack track : tracks) {
            if (track.getPath() == null && track.getDownloadUrl() != null) {
                // A server track with no path but with a download URL is given its mp3 path, so it
                // plays from the download folder once fetched.
                track.setPath(Mp3TaskFactory.getMp3Path(track));
            }
        }
        return tracks;
    }

    private ArrayList<MusicTrack> queryDeviceMusic() {
        ArrayList<MusicTrack> tracks = new ArrayList<>();
        // The cursor reads follow this column order: 0 id, 1 title, 2 artist, 3 duration, 4 file
        // path.
        String[] projection = {MediaStore.Audio.Media._ID, MediaStore.Audio.Media.TITLE,
                MediaStore.Audio.Media.ARTIST, MediaStore.Audio.Media.DURATION, MediaStore.Audio.Media.DATA};
        Cursor cursor = null;
        try {
            cursor = getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, projection,
                    null, null, MediaStore.Audio.Media.TITLE + " ASC");
            while (cursor != null && cursor.moveToNext()) {
                tracks.add(new MusicTrack(cursor.getInt(0), cursor.getString(1), cursor.getString(2),
                        cursor.getLong(3), cursor.getString(4)));
            }
        } catch (Exception e) {
            // A failed query keeps the tracks read so far, possibly none.
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return tracks;
    }

    private String[] getAudioPermissions() {
        // Android 13 and later use the media audio permission; older versions use external storage
        // read.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            return new String[]{Manifest.permission.READ_MEDIA_AUDIO};
        }
        return new String[]{Manifest.permission.READ_EXTERNAL_STORAGE};
    }

    private boolean hasAudioPermission() {
        // Each version asks for one permission, so checking the first entry is enough.
        return ContextCompat.checkSelfPermission(this, getAudioPermissions()[0]) == PackageManager.PERMISSION_GRANTED;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Checks the permission again instead of reading grantResults; a denial leaves the current
        // tab showing.
        if (requestCode == PERMISSION_REQUEST_CODE && hasAudioPermission()) {
            showDeviceMusic();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.music_tab_viztunes:
                showPopularTracks();
                break;
            case R.id.music_tab_my_music:
                showDeviceMusic();
                break;
            case R.id.music_done:
                // A locked track stays unpicked until it is bought.
                if (mPurchaseLayout.getVisibility() != View.VISIBLE) {
                    finishWithResult(false);
                }
                break;
            case R.id.music_back:
                onBackPressed();
                break;
            case R.id.music_purchase_button:
                startActivity(new Intent(this, AAStoreActivity.class));
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // From a genre list, back returns to the popular list instead of leaving.
        if (mAdapter == mGenreAdapter && mGenreAdapter != null) {
            showPopularTracks();
            return;
        }
        // Anywhere else, back leaves and keeps the old music.
        finishWithResult(true);
    }

    /**
     * "music_old" true keeps the recording's music as it was. Otherwise FLAVOUR_AUDIO_PATH is the
     * picked track's path, or null for no music.
     */
    private void finishWithResult(boolean keepOldMusic) {
        stopPreview();
        Intent data = new Intent();
        data.putExtra("SEEK_VALUE", mSeekValue);
        // Worked cases: back gives true; Done with a picked track gives false; Done after choosing
        // no music gives false with a null path; Done without touching the lists gives true.
        data.putExtra("music_old", keepOldMusic || (mSelectedTrack == null && !mMusicCleared));
        data.putExtra("FLAVOUR_AUDIO_PATH", mSelectedTrack != null ? mSelectedTrack.getPath() : null);
        // The picked track always starts from its beginning.
        data.putExtra("track_start_position", 0);
        // Back and Done both answer RESULT_OK, so music_old is what tells them apart for the
        // caller.
        setResult(RESULT_OK, data);
        finish();
    }

    private void stopPreview() {
        // getPlayer is checked first so isPlaying is not asked before a player exists.
        if (mPlayer.getPlayer() != null && mPlayer.isPlaying()) {
            mPlayer.stop();
        }
    }

    @Override
    protected void onDestroy() {
        stopPreview();
        // The player is shared app-wide, so its listener is cleared when this screen goes away.
        mPlayer.setListener(null);
        if (mGenreAdapter != null) {
            mGenreAdapter.releaseDownloads();
        }
        super.onDestroy();
    }

    // BaseMusicAdapter.MusicSelectionListener

    @Override
    public boolean onAudioSelected(MusicTrack track) {
        mSelectedTrack = track;
        // A new pick undoes an earlier no-music choice.
        mMusicCleared = false;
        mActivePath = track.getPath();
        mPlayer.prepare(track);
        mPlayer.play();
        // Always accepts the pick.
        return true;
    }

    @Override
    public void onAudioDeselected() {
        stopPreview();
        mSelectedTrack = null;
        // Marks an explicit no-music choice, so Done sends music_old false with a null path.
        mMusicCleared = true;
        // Empty rather than null, the same as when no flavour path is known.
        mActivePath = "";
        // Hides the purchase panel so Done works again.
        hidePurchaseDialog();
    }

    @Override
    public void pausePlayer() {
        stopPreview();
    }

    @Override
    public boolean isPlaying() {
        // Uses the same guard as stopPreview, so asking before any track is prepared gives false.
        return mPlayer.getPlayer() != null && mPlayer.isPlaying();
    }

    @Override
    public void onNoMusicAvailable() {
    }

    @Override
    public String getActivePath() {
        // The picked track's path, the flavour's audio path before any pick, or empty after
        // choosing no music.
        return mActivePath;
    }

    @Override
    public void updateMusicControls() {
        if (mAdapter != null) {
            // Redraws the rows of whichever list is on screen.
            mAdapter.notifyDataSetChanged();
        }
    }

    // PurchaseDialogView

    @Override
    public void showPurchaseDialog(String title, int productId) {
        // Fills the message with the locked track's title; the panel is part of this layout and
        // blocks Done while shown.
        mPurchaseText.setText(getString(R.string.music_purchase_message, title));
        mPurchaseLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void hidePurchaseDialog() {
        mPurchaseLayout.setVisibility(View.GONE);
    }
}
