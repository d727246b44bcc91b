/*
 * An editing screen that chooses its mode in onCreate and then opens the shared movie's first
 * clip. Playback runs through a single player fragment at a time; openClip replaces it for each
 * clip and parks the wanted seek and play state until the player reports it is ready. In GIF mode
 * the range lives in the TrimSelection singleton in microseconds, and two things send the player
 * back to the range's start: the mRangeLoop poll, which runs every 40 ms while the screen is
 * resumed, and the end-of-playback callback. In cut mode the timeline adapter's callbacks edit the
 * ClipList and seek the movie, onTimeChanged moves its playhead, and any change to the clips
 * rebuilds thumbnails and names and restarts from the first clip.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.globaldelight.multimedia.media.MediaItem;
import com.globaldelight.multimedia.playback.MediaSource;
import com.globaldelight.multimedia.playback.MoviePlayer;
import com.h6ah4i.android.widget.advrecyclerview.draggable.RecyclerViewDragDropManager;
import com.h6ah4i.android.widget.advrecyclerview.swipeable.RecyclerViewSwipeManager;
import com.pribelio.slowmotion.glitchvideo.star.video.R;
import com.pribelio.slowmotion.glitchvideo.star.video.adapters.ClipNameAdapter;
import com.pribelio.slowmotion.glitchvideo.star.video.adapters.CutTimelineAdapter;
import com.pribelio.slowmotion.glitchvideo.star.video.adapters.GifAdapter;
import com.pribelio.slowmotion.glitchvideo.star.video.adapters.GlitchTextStyles;
import com.pribelio.slowmotion.glitchvideo.star.video.adapters.TextColorAdapter;
import com.pribelio.slowmotion.glitchvideo.star.video.adapters.TextColorListener;
import com.pribelio.slowmotion.glitchvideo.star.video.customui.TimelineOverlayView;
import com.pribelio.slowmotion.glitchvideo.star.video.customui.listeners.PlaybackCutListener;
import com.pribelio.slowmotion.glitchvideo.star.video.model.ClipCollection;
import com.pribelio.slowmotion.glitchvideo.star.video.model.ClipList;
import com.pribelio.slowmotion.glitchvideo.star.video.thumbnail.ThumbnailItem;
import com.pribelio.slowmotion.glitchvideo.star.video.thumbnail.ThumbnailLoader;
import com.pribelio.slowmotion.glitchvideo.star.video.trim.TrimSelection;
import com.pribelio.slowmotion.glitchvideo.star.video.utils.AppUtils;
import com.pribelio.slowmotion.glitchvideo.star.video_framework.api.MoviePlayerFactory;
import com.pribelio.slowmotion.glitchvideo.star.video_framework.api.VideoPlayer;
import com.pribelio.slowmotion.glitchvideo.star.video_framework.player.VideoPlayerFragment;
import com.pribelio.slowmotion.glitchvideo.star.video_framework.types.ErrorCode;

import java.util.ArrayList;
import java.util.List;

/**
 * The editor, on the clips of the app's shared movie, which it plays clip by clip. "key_player_mode"
 * 2 is the GIF editor the camera opens after a GIF recording: the GIF loops, the trim button opens
 * the range selector (a frame strip with the ends outside the range dimmed; playback stays in the
 * range) and a caption is coloured and styled over it. Otherwise it is the clips' cut timeline:
 * one row per clip, cut segments, and clips reordered, removed or added from the camera.
 */
public class AAEditActivity extends AppCompatActivity implements VideoPlayer.PlayerCallback,
        VideoPlayer.TimeListener, PlaybackCutListener, CutTimelineAdapter.CutSegmentCallbacks, TextColorListener {

    /**
     * This activity stores GIF_SELECTOR in the application when the range selector opens.
     */
    public enum GIF_EDIT_MODE {
        GIF_PREVIEW,
        GIF_SELECTOR
    }

    /**
     * Matched in onActivityResult; the result code is not checked, so any return from the camera
     * reloads the timeline.
     */
    private static final int ADD_CLIP_REQUEST_CODE = 31;
    /**
     * 3,000,000 µs, the longest range dragRangeEdge accepts.
     */
    private static final long MAX_GIF_RANGE_US = 3000000;
    /**
     * Period, in ms, of the mRangeLoop check that keeps the GIF inside its range.
     */
    private static final long RANGE_CHECK_MS = 40;

    private MoviePlayer mMovie;
    private VideoPlayerFragment mPlayer;
    /**
     * Compared by identity in seekMovie and located with indexOf when a clip ends.
     */
    private MediaSource mPlayingClip;
    /**
     * Held until moviePlayerReadyToPlay, because a freshly created fragment cannot seek or play
     * before it has loaded.
     */
    private long mPendingSeekUs;
    private boolean mPlayWhenReady;
    private boolean mGifMode;

    private final Handler mHandler = new Handler();
    private GifAdapter mGifAdapter;
    private TimelineOverlayView mTimelineOverlay;
    /**
     * Drag state captured on ACTION_DOWN and reused by each ACTION_MOVE of the same gesture.
     */
    private boolean mDraggingRangeStart;
    private float mTouchDownX;
    private long mEdgeAtTouchDown;

    private EditText mCaptionText;
    private int mCaptionColor;
    private GlitchTextStyles.TextStyle mCaptionStyle;

    private ClipList mClipList;
    private CutTimelineAdapter mCutTimelineAdapter;
    private ClipNameAdapter mClipNameAdapter;
    private RecyclerViewSwipeManager mSwipeManager;
    private RecyclerViewDragDropManager mDragDropManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit);
        mMovie = AADazzleApplication.getMovie();
        // A missing extra defaults to 0, so any value other than 2 gives the cut timeline.
        mGifMode = getIntent().getIntExtra("key_player_mode", 0) == 2;
        if (mGifMode) {
            setupGifTools();
        } else {
            setupCutTimeline();
        }
        // With no clips, no player is made and mPlayer stays null.
        if (!mMovie.getSources().isEmpty()) {
            openClip(mMovie.getSources().get(0), 0, true);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops the range poll while paused; onResume posts it again, and without this removal
        // every resume would add another loop.
        mHandler.removeCallbacks(mRangeLoop);
        // A player in error is neither paused here nor played in onResume.
        if (mPlayer != null && !mPlayer.hasError()) {
            mPlayer.pause();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mGifMode) {
            mHandler.postDelayed(mRangeLoop, RANGE_CHECK_MS);
        }
        if (mPlayer != null && !mPlayer.hasError()) {
            mPlayer.play();
        }
    }

    @Override
    protected void onDestroy() {
        // Each adapter exists only in its own mode; the swipe and drag managers are made together
        // with the cut adapter, so checking that adapter covers them.
        if (mGifAdapter != null) {
            mGifAdapter.release();
        }
        if (mCutTimelineAdapter != null) {
            mCutTimelineAdapter.release();
            mSwipeManager.release();
            mDragDropManager.release();
        }
        if (mPlayer != null) {
            mPlayer.release();
        }
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The camera has put the clips it added on the shared movie.
        if (requestCode == ADD_CLIP_REQUEST_CODE) {
            mCutTimelineAdapter.unlockClicks();
            // The timeline and rows are rebuilt from the shared movie, which now includes any
            // clips the camera added.
            mCutTimelineAdapter.replaceTimeline(mMovie);
            reloadClips();
        }
    }

    /**
     * Plays one clip of the movie from offsetUs into it; the player reports times within the clip.
     */
    private void openClip(MediaSource clip, long offsetUs, boolean play) {
        if (mPlayer != null) {
            // The old player is released before its replacement takes the container.
            mPlayer.release();
        }
        mPlayingClip = clip;
        mPendingSeekUs = offsetUs;
        mPlayWhenReady = play;
        mPlayer = (VideoPlayerFragment) MoviePlayerFactory.create();
        mPlayer.setMovieFile(clip.path);
        mPlayer.setPlayerCallback(this);
        // commitNow attaches the new fragment before this method returns, so the player is in
        // place for the calls that follow.
        getSupportFragmentManager().beginTransaction().replace(R.id.edit_player, mPlayer).commitNow();
    }

    // GIF editor

    private void setupGifTools() {
        findViewById(R.id.gif_tools).setVisibility(View.VISIBLE);
        TrimSelection.getInstance().applyDefaultRange();
        findViewById(R.id.gif_trim).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showGifSelector();
            }
        });

        mCaptionText = (EditText) findViewById(R.id.gif_caption_text);
        mCaptionText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                showCaption();
            }
        });
        // The saved colour index (default 0) picks an entry of the colour array resource and
        // becomes the adapter's starting selection.
        int colorIndex = AppUtils.getPreferences(this).getInt(TextColorAdapter.KEY_COLOR_INDEX, 0);
        mCaptionColor = getResources().getIntArray(R.array.f)[colorIndex];
        TextColorAdapter colorAdapter = new TextColorAdapter(this, colorIndex);
        colorAdapter.setTextColorListener(this);
        RecyclerView colors = (RecyclerView) findViewById(R.id.gif_text_colors);
        colors.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        colors.setAdapter(colorAdapter);

        GlitchTextStyles styles = new GlitchTextStyles(this);
        final LinearLayout styleButtons = (LinearLayout) findViewById(R.id.gif_text_styles);
        for (int i = 0; i < styles.getStyleCount(); i++) {
            final GlitchTextStyles.TextStyle style = styles.getStyle(i);
            ImageButton button = new ImageButton(this);
            button.setImageDrawable(style.getDrawable());
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Marks only the tapped button as selected; picking a style also replaces the
                    // caption colour with the style's own colour.
                    for (int j = 0; j < styleButtons.getChildCount(); j++) {
                        styleButtons.getChildAt(j).setSelected(styleButtons.getChildAt(j) == v);
                    }
                    mCaptionStyle = style;
                    mCaptionColor = style.getColor();
                    showCaption();
                }
            });
            styleButtons.addView(button);
        }
    }

    @Override
    public void onTextColorSelection(int colorCode) {
        mCaptionColor = colorCode;
        showCaption();
    }

    /**
     * Hands the caption to the renderer, which draws it over the GIF: across the lower part of
     * the picture, in the caption's colour and its style's font and callout.
     */
    private void showCaption() {
        // Sizes come from the player's view, so they are 0 if the view has not been laid out yet.
        View picture = mPlayer.getView();
        int width = picture.getWidth();
        int height = picture.getHeight();
        // -1 when no style is chosen or the chosen style has no callout.
        int callout = mCaptionStyle != null && mCaptionStyle.getCalloutType() != null ? mCaptionStyle.getCalloutType().getCode() : -1;
        // For a 1080 × 1920 view, the caption box spans the full width, from y = 1344 with a
        // height of 384, ending at 1728.
        MediaItem caption = new MediaItem(mCaptionText.getText().toString(), callout, 0, height * 0.7f, width, height * 0.2f);
        caption.setCanvasSize(width, height);
        caption.setTextColor(mCaptionColor);
        if (mCaptionStyle != null) {
            caption.setTypeface(mCaptionStyle.getTypeface());
        }
        mPlayer.setMediaItem(caption);
    }

    private void showGifSelector() {
        // The overlay reads the mode when it is made.
        AADazzleApplication.setGifEditMode(GIF_EDIT_MODE.GIF_SELECTOR);
        FrameLayout holder = (FrameLayout) findViewById(R.id.gif_timeline_holder);
        holder.setVisibility(View.VISIBLE);
        // Later taps only show the holder again; the strip and overlay are built once.
        if (mTimelineOverlay != null) {
            return;
        }
        String path = mMovie.getSources().get(0).path;
        long duration = mMovie.getDuration();
        int count = AppUtils.getTimelineFrameCount(this);
        ArrayList<ThumbnailItem> frames = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            // Frames are evenly spaced from 0: with a duration of 6,000,000 µs and 10 frames, they
            // fall at 0, 600,000 … 5,400,000.
            frames.add(new ThumbnailItem(path, i * duration / count));
        }
        RecyclerView strip = (RecyclerView) findViewById(R.id.gif_timeline);
        strip.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        // The strip's thumbnails are taken from the first clip's file.
        mGifAdapter = new GifAdapter(this, frames, new ThumbnailLoader(getResources().getDimensionPixelSize(R.dimen.timeline_frame_width)));
        strip.setAdapter(mGifAdapter);

        TrimSelection range = TrimSelection.getInstance();
        // The range is reset before the overlay's edges are computed from it.
        range.resetRange();
        int left = rangeX(range.getStartTime());
        mTimelineOverlay = new TimelineOverlayView(this, left, 0, rangeX(range.getEndTime()) - left, holder.getLayoutParams().height);
        mTimelineOverlay.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                dragRangeEdge(event);
                return true;
            }
        });
        holder.addView(mTimelineOverlay, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    /** Where a time of the movie lies across the strip, which spans the screen's width. */
    private int rangeX(long timeUs) {
        // For a 1080 px screen and a 6,000,000 µs movie, 1,500,000 µs lands at x = 270; the
        // product is formed in long before dividing.
        return (int) (getResources().getDisplayMetrics().widthPixels * timeUs / mMovie.getDuration());
    }

    /**
     * The edge nearer the finger follows it in whole steps of the selection; the range stays at
     * least one step and at most 3 s long. On release the GIF plays on from the range's start.
     */
    private void dragRangeEdge(MotionEvent event) {
        TrimSelection range = TrimSelection.getInstance();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Strict < means a touch exactly midway between the edges moves the end.
                mDraggingRangeStart = Math.abs(event.getX() - rangeX(range.getStartTime())) < Math.abs(event.getX() - rangeX(range.getEndTime()));
                mTouchDownX = event.getX();
                mEdgeAtTouchDown = mDraggingRangeStart ? range.getStartTime() : range.getEndTime();
                break;
            case MotionEvent.ACTION_MOVE:
                long duration = mMovie.getDuration();
                // The step duration is multiplied by 1000 to put it in the same µs units as the
                // range.
                long stepUs = range.getStepDuration() * 1000;
                // For a 1080 px screen, a 6,000,000 µs movie and a 100 ms step, a drag of 54 px
                // gives 54 × 6,000,000 / 1080 = 300,000 µs, which is 3 steps.
                long steps = Math.round((event.getX() - mTouchDownX) * duration / getResources().getDisplayMetrics().widthPixels / stepUs);
                // The moved edge is measured from its position at touch-down and clamped to the
                // movie, 0 to duration.
                long edge = Math.max(0, Math.min(duration, mEdgeAtTouchDown + steps * stepUs));
                // A move that would cross the other edge or exceed 3 s is ignored and the range
                // stays as it was, although the overlay is still redrawn.
                if (mDraggingRangeStart && edge < range.getEndTime() && range.getEndTime() - edge <= MAX_GIF_RANGE_US) {
                    range.setStartTime(edge);
                } else if (!mDraggingRangeStart && edge > range.getStartTime() && edge - range.getStartTime() <= MAX_GIF_RANGE_US) {
                    range.setEndTime(edge);
                }
                mTimelineOverlay.setBounds(rangeX(range.getStartTime()), 0, rangeX(range.getEndTime()), mTimelineOverlay.getHeight());
                mTimelineOverlay.invalidate();
                break;
            case MotionEvent.ACTION_UP:
                // Converted to ms for the player; moviePlayerSeekDidFinish then resumes playback.
                mPlayer.seekToMs(range.getStartTime() / 1000);
                break;
        }
    }

    /** Keeps the GIF in its range: past the range's end it goes back to the start. */
    private final Runnable mRangeLoop = new Runnable() {
        @Override
        public void run() {
            TrimSelection range = TrimSelection.getInstance();
            // The position is multiplied by 1000 to compare in µs; the check is skipped while the
            // player is loading or in error.
            if (!mPlayer.hasError() && mPlayer.isPlaybackReady() && mPlayer.getPositionMs() * 1000 >= range.getEndTime()) {
                mPlayer.seekToMs(range.getStartTime() / 1000);
            }
            // Reposts itself on every run, so the loop continues until onPause removes it.
            mHandler.postDelayed(this, RANGE_CHECK_MS);
        }
    };

    // Player

    @Override
    public void moviePlayerReadyToPlay() {
        if (!mGifMode) {
            // Only the cut timeline listens for time, because onTimeChanged writes to
            // mCutTimelineAdapter, which is null in GIF mode.
            mPlayer.setTimeListener(this);
        }
        // A zero offset needs no seek, since the clip already starts at 0.
        if (mPendingSeekUs > 0) {
            mPlayer.seekToMs(mPendingSeekUs / 1000);
        }
        if (mPlayWhenReady) {
            mPlayer.play();
        }
    }

    /** Called on the player's timer thread, with the whole seconds played into the clip. */
    @Override
    public void onTimeChanged(final long time) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Whole seconds become µs on the movie's timeline: a clip starting at 4,000,000 µs
                // with time 2 puts the playhead at 6,000,000 µs.
                mCutTimelineAdapter.updatePlayhead(mPlayingClip.getTimelineStart() + time * 1000000);
            }
        });
    }

    @Override
    public void moviePlaybackDidReachEnd() {
        if (mGifMode) {
            mPlayer.seekToMs(TrimSelection.getInstance().getStartTime() / 1000);
        } else {
            List<MediaSource> clips = mMovie.getSources();
            // After the last clip, index + 1 wraps to 0 and playback starts again at the first
            // clip; a clip no longer in the list gives indexOf -1, which also leads to the first
            // clip.
            openClip(clips.get((clips.indexOf(mPlayingClip) + 1) % clips.size()), 0, true);
        }
    }

    /** The GIF plays on from wherever it was sent. */
    @Override
    public void moviePlayerSeekDidFinish() {
        if (mGifMode) {
            mPlayer.play();
        }
    }

    @Override
    public void moviePlayerLoadFailedWithError(ErrorCode error) {
    }

    @Override
    public void moviePlayerWillStartLoading() {
    }

    @Override
    public void moviePlayerDidStartPlayback() {
    }

    @Override
    public void moviePlayerDidPausePlayback() {
    }

    @Override
    public void moviePlayerSeekDidStart() {
    }

    // Cut timeline

    private void setupCutTimeline() {
        findViewById(R.id.cut_tools).setVisibility(View.VISIBLE);
        // The timeline's ClipList and the names adapter each get their own ClipCollection built
        // from the same movie.
        mClipList = new ClipList(new ClipCollection(mMovie));
        mCutTimelineAdapter = new CutTimelineAdapter(this, this, clipThumbnails(),
                new ThumbnailLoader((int) getResources().getDimension(R.dimen.margin_cut_time_single_image)), mClipList);
        mCutTimelineAdapter.setListener(this);
        RecyclerView timeline = (RecyclerView) findViewById(R.id.cut_timeline);
        timeline.setLayoutManager(new LinearLayoutManager(this));
        timeline.setAdapter(mCutTimelineAdapter);
        mSwipeManager = new RecyclerViewSwipeManager();
        // The swipe and drag managers attach to the same list and are released in onDestroy.
        mSwipeManager.attachRecyclerView(timeline);
        mDragDropManager = new RecyclerViewDragDropManager();
        mDragDropManager.attachRecyclerView(timeline);

        mClipNameAdapter = new ClipNameAdapter(new ClipCollection(mMovie));
        RecyclerView names = (RecyclerView) findViewById(R.id.clip_names);
        names.setLayoutManager(new LinearLayoutManager(this));
        names.setAdapter(mClipNameAdapter);
    }

    /**
     * The frames of every clip's row, in row order: as many per clip as the row has tiles (its
     * width is the screen's less five timeline margins), spread over the clip.
     */
    private ArrayList<ThumbnailItem> clipThumbnails() {
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getRealMetrics(metrics);
        // For a 1080 px screen with 10 px margins, the row is 1080 − 50 = 1030 px; 100 px tiles
        // give ceil(10.3) = 11 frames per clip.
        float rowWidth = metrics.widthPixels - 5 * getResources().getDimension(R.dimen.margin_cut_timeline);
        int perClip = (int) Math.ceil(rowWidth / getResources().getDimension(R.dimen.margin_cut_time_single_image));
        ArrayList<ThumbnailItem> frames = new ArrayList<>();
        for (MediaSource clip : mMovie.getSources()) {
            for (int i = 0; i < perClip; i++) {
                // Each clip's frames are spaced over that clip's own duration, starting at 0.
                frames.add(new ThumbnailItem(clip.path, i * clip.duration / perClip));
            }
        }
        return frames;
    }

    /** The movie's clips changed: rows, names and player follow it, playing from its start. */
    private void reloadClips() {
        mCutTimelineAdapter.setThumbnails(clipThumbnails());
        mClipNameAdapter.updateClips(mMovie);
        if (!mMovie.getSources().isEmpty()) {
            openClip(mMovie.getSources().get(0), 0, true);
        }
    }

    /** Shows the movie at a time of its timeline, opening the clip that holds it if need be. */
    private void seekMovie(long timeUs) {
        ClipCollection.TimelineClip clip = mClipList.getClipAt(timeUs);
        // A time outside every clip is ignored.
        if (clip == null) {
            return;
        }
        MediaSource source = clip.getSource();
        if (source != mPlayingClip) {
            // A different clip opens paused, with the seek held until the new player is ready.
            openClip(source, timeUs - source.getTimelineStart(), false);
        } else {
            mPlayer.seekToMs((timeUs - source.getTimelineStart()) / 1000);
        }
    }

    @Override
    public void pausePlayer() {
        mPlayer.pause();
    }

    @Override
    public void onCutHeaderMove(long time) {
        seekMovie(time);
    }

    @Override
    public void onCutHeaderDragUp(long time) {
        seekMovie(time);
    }

    @Override
    public void addCutSegment(long time, long timelineDelta) {
        mClipList.addCutSegment(time);
        // Opening a cut segment starts playback; endOpenCutSegment below pauses it again.
        mPlayer.play();
    }

    @Override
    public void endOpenCutSegment(long timeStamp) {
        mClipList.endOpenCutSegment(timeStamp);
        mPlayer.pause();
    }

    @Override
    public void removeCutSegment(long timeStamp) {
        mClipList.removeCutSegment(timeStamp);
    }

    @Override
    public void openNewCutSegment() {
    }

    @Override
    public void onItemMoved(int from, int to) {
        // Any reorder or removal restarts playback from the first clip.
        reloadClips();
    }

    @Override
    public void onItemSwipe() {
    }

    @Override
    public void onSwipeCancel() {
    }

    @Override
    public void onItemRemoved(int position) {
        reloadClips();
    }

    @Override
    public void onCutSegmentVisible(boolean visible) {
    }

    /** The camera opens on its library; the clips picked there are added to the movie. */
    @Override
    public void onAddClip() {
        Intent intent = new Intent(this, AAVideoEditingActivity.class);
        // These extras tell the camera to open on its library and add its picks to the shared
        // movie.
        intent.putExtra("key_show_library", true);
        intent.putExtra("update_movie", true);
        intent.putExtra("parent_context", "library_screen");
        startActivityForResult(intent, ADD_CLIP_REQUEST_CODE);
    }
}
