/*
 * Sets up an Android screen for trying out a video editing player on a fixed file, test.mp4, in
 * the root of external storage. onCreate builds the player, puts its fragment in the preview
 * container and wires every button. setupLists fills six horizontal lists whose taps apply one
 * theme, filter, video effect, sticker, audio effect or audio clip to that same player. The player
 * field is shared by every handler. The exporter and transcoder fields keep the latest running job
 * so its progress dialog's Cancel button can reach it. moviePlayerReadyToPlay fills the duration
 * label once the player reports it is ready.
 */
package com.pribelio.slowmotion.glitchvideo.star.video_framework.test;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.pribelio.slowmotion.glitchvideo.star.video.R;
import com.pribelio.slowmotion.glitchvideo.star.video_framework.types.AudioClip;
import com.pribelio.slowmotion.glitchvideo.star.video_framework.types.AudioEffect;
import com.pribelio.slowmotion.glitchvideo.star.video_framework.types.ErrorCode;
import com.pribelio.slowmotion.glitchvideo.star.video_framework.types.FilterType;
import com.pribelio.slowmotion.glitchvideo.star.video_framework.types.PlaybackEffect;
import com.pribelio.slowmotion.glitchvideo.star.video_framework.types.PlaybackSpeed;
import com.pribelio.slowmotion.glitchvideo.star.video_framework.types.StickerType;
import com.pribelio.slowmotion.glitchvideo.star.video_framework.types.ThemeType;
import com.pribelio.slowmotion.glitchvideo.star.video_framework.api.MoviePlayerFactory;
import com.pribelio.slowmotion.glitchvideo.star.video_framework.api.PlayerControls;
import com.pribelio.slowmotion.glitchvideo.star.video_framework.api.VideoPlayer;
import com.pribelio.slowmotion.glitchvideo.star.video_framework.transcoding.Transcoder;

import java.util.Locale;

/**
 * Acts as the player's callback as well as the screen, so load and playback events come back to
 * this instance once it is registered at the end of onCreate.
 */
public class VZTestEditActivity extends AppCompatActivity
        implements VideoPlayer.PlayerCallback {

    private final static String TAG = "VZTestEditActivity";

    /**
     * Created once in onCreate and released in onDestroy; every button and list handler calls into
     * it, so it must not be reassigned while handlers can still fire.
     */
    VideoPlayer player;

    /**
     * Replaced on each press of the save button. The export dialog's Cancel button reads this
     * field, so it cancels whichever exporter was created last.
     */
    PlayerControls exporter;
    private TextView currentTimeText;
    private TextView durationText;
    private TextView speedText;
    /**
     * Holds -1 for slow motion, 0 for normal and 1 for fast forward. It starts at 0, and no speed
     * effect is applied until one of the two speed buttons is pressed.
     */
    private int speedLevel;
    /**
     * Replaced on each press of the reverse button, so the reverse dialog's Cancel button always
     * reaches the most recent transcoder.
     */
    private Transcoder transcoder;

    long millisPerSecond = 1000;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test_edit);

        // initiate player and put its fragment in the preview container
        String path = Environment.getExternalStorageDirectory() + "/test.mp4";
        // The movie file is set right after the player is created and before its fragment is
        // added, so the fragment receives a player that already knows which file to load.
        player = MoviePlayerFactory.create();
        player.setMovieFile(path);
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        // replace removes any fragment already in the preview container, so only this player's
        // view is shown there.
        fragmentTransaction.replace(R.id.edit_preview, player.asFragment());
        // commit only schedules the transaction, and the fragment is attached on a later pass of
        // the main thread, after onCreate has returned.
        fragmentTransaction.commit();



        // Declared final so the toggle listener below can capture it.
        final View effectsLayout = findViewById(R.id.effects_layout);
        // Must run before the speed buttons can be used, because it is where speedText gets
        // assigned, and updateSpeed writes to that view.
        setupLists();
        findViewById(R.id.show_effects).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Any state other than VISIBLE, including INVISIBLE, counts as hidden here, so the
                // next tap makes the panel VISIBLE.
                if (effectsLayout.getVisibility() == View.VISIBLE) {
                    effectsLayout.setVisibility(View.GONE);
                } else {
                    effectsLayout.setVisibility(View.VISIBLE);
                }
            }
        });
        currentTimeText = findViewById(R.id.current_time);
        durationText = findViewById(R.id.duration);
        findViewById(R.id.increase).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                speedLevel++;
                // Clamps the level at fast forward. For example, pressing the button while already
                // at 1 raises it to 2, puts it back to 1, and applies fast forward again.
                if (speedLevel > 1) {
                    speedLevel = 1;
                }
                updateSpeed();
            }
        });
        findViewById(R.id.decrease).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                speedLevel--;
                // Clamps the level at slow motion, the mirror of the increase button, so the level
                // stays within -1 to 1.
                if (speedLevel < -1) {
                    speedLevel = -1;
                }
                updateSpeed();
            }
        });
        findViewById(R.id.music).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This local path shadows the one in onCreate and points to song.mp3 in the
                // external storage root; the player is given only the path string.
                String path = Environment.getExternalStorageDirectory() + "/song.mp3";
                player.setMusic(path);
            }
        });
        findViewById(R.id.no_music).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                player.removeMusic();
            }
        });
        // Each of the four reset buttons clears a single kind of effect on the player: audio here,
        // then video, speed and sticker. The other kinds stay as they are.
        findViewById(R.id.endA).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                player.resetAudioEffect();
            }
        });
        findViewById(R.id.endV).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                player.resetVideoEffect();
            }
        });
        findViewById(R.id.endS).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                player.resetSpeedEffect();
            }
        });
        findViewById(R.id.endR).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                player.resetSticker();
            }
        });
        findViewById(R.id.save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new exporter is created from the player on every press, so it captures the
                // edits applied so far.
                exporter = player.createExporter();
                // Writes to savedExport.mp4 in the external storage root. The listener's callbacks
                // may come from a thread other than the main one, which is why each of them
                // touches the UI only inside runOnUiThread.
                exporter.export(Environment.getExternalStorageDirectory() + "/savedExport.mp4", new PlayerControls.ExportListener() {
                    // Assigned only inside onExportStarted's Runnable. The cancel, finish and
                    // fail handlers dismiss it, so they rely on that Runnable having run first.
                    // All four go through runOnUiThread, which keeps them in the order they were
                    // posted.
                    ProgressDialog progressDialog;
                    @Override
                    public void onExportStarted() {
                        // The dialog is built and shown on the UI thread because it is a view
                        // owned by this activity.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                progressDialog = new ProgressDialog(VZTestEditActivity.this);
                                progressDialog.setMessage("Saving your movie...");
                                // Setting it not cancelable stops the back key or an outside tap
                                // from closing it, so the dialog can only go away through the
                                // Cancel button or one of the three end callbacks.
                                progressDialog.setCancelable(false);
                                progressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "Cancel", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // The check guards the cancel call; the exporter field was
                                        // set before export started, so it holds the exporter that
                                        // drives this dialog unless save was pressed again.
                                        if (exporter != null) {
                                            exporter.cancel();
                                        }
                                    }
                                });
                                progressDialog.show();
                            }
                        });
                    }

                    @Override
                    public void onExportCancelled() {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(getApplicationContext(), getString(R.string.toast_cancelled), Toast.LENGTH_SHORT).show();
                                // Closes the dialog opened in onExportStarted; the cancelled,
                                // finished and failed callbacks each show their own toast and then
                                // do the same.
                                progressDialog.dismiss();
                            }
                        });
                    }

                    @Override
                    public void onExportFinished() {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(getApplicationContext(), getString(R.string.toast_finished), Toast.LENGTH_SHORT).show();
                                progressDialog.dismiss();
                            }
                        });

                    }

                    @Override
                    public void onExportFailed() {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(getApplicationContext(), getString(R.string.toast_unknown_error), Toast.LENGTH_SHORT).show();
                                progressDialog.dismiss();
                            }
                        });
                    }
                });
            }
        });

        findViewById(R.id.reverse).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A fresh transcoder is made on every press. It works from the file on disk, not
                // through the player, so effects applied to the player do not change the reversed
                // output.
                transcoder = MoviePlayerFactory.createTranscoder();
                // Final so the result listener's Runnables can dismiss this same dialog.
                final ProgressDialog dialog = new ProgressDialog(VZTestEditActivity.this);
                dialog.setMessage(getString(R.string.toast_reversing));
                // Not cancelable, so the dialog closes only when a result arrives; the Cancel
                // button asks the transcoder to stop, and that stop is reported back through
                // onResult.
                dialog.setCancelable(false);
                dialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.cancel_button_text), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Cancels whatever the field holds when the button is tapped, which is the
                        // transcoder started by the latest press.
                        if (transcoder != null) {
                            transcoder.cancel();
                        }
                    }
                });
                // The dialog is shown before the listener is set and the job is started, so it is
                // already on screen when the first result can arrive.
                dialog.show();
                transcoder.setListener(new Transcoder.ResultListener() {
                    @Override
                    public void onResult(final ErrorCode error) {
                        // VZNoError is the single success code. Every other code, cancellation
                        // included, takes the else branch.
                        if (error == ErrorCode.VZNoError) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(getApplicationContext(), getString(R.string.toast_finished), Toast.LENGTH_SHORT).show();
                                    dialog.dismiss();
                                }
                            });
                        } else {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // A cancel requested through the dialog comes back as
                                    // VZCancelledOperation and shows the cancelled toast. Any
                                    // other error code shows the generic error toast.
                                    if (error == ErrorCode.VZCancelledOperation) {
                                        Toast.makeText(getApplicationContext(), getString(R.string.toast_cancelled), Toast.LENGTH_SHORT).show();
                                    } else {
                                        Toast.makeText(getApplicationContext(), getString(R.string.toast_unknown_error), Toast.LENGTH_SHORT).show();
                                    }
                                    dialog.dismiss();
                                }
                            });

                        }
                    }

                    // Progress updates are received but not shown, so the dialog text stays fixed
                    // until a result arrives.
                    @Override
                    public void onProgress(int percentage) {

                    }
                });
                // Reads test.mp4, the same file the player shows, and writes reversed.mp4 next to
                // it in the external storage root.
                transcoder.start(Environment.getExternalStorageDirectory() + "/test.mp4",
                        Environment.getExternalStorageDirectory() + "/reversed.mp4");
            }
        });
        findViewById(R.id.pause).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                player.pause();
            }
        });
        findViewById(R.id.play).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                player.play();
            }
        });

        // Registered last, after every listener is wired, so the callback methods below can rely
        // on the views found above being in place.
        player.setPlayerCallback(this);
    }

    @Override
    public void moviePlayerLoadFailedWithError(ErrorCode error) {
        // The error code is appended to the localized prefix through string concatenation, so the
        // toast shows its string form.
        Toast.makeText(this, getString(R.string.toast_errors) + error, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void moviePlayerReadyToPlay() {
        // The cast applies before the division, so the duration, handled as milliseconds, is
        // narrowed to int first and then divided down to whole seconds.
        int duration = (int) player.getDuration() / 1000;
        // Splits the whole seconds into parts. For example, 3725000 ms gives 3725 s, which is 62
        // minutes and 5 seconds. The minutes then become 1 hour and 2 minutes, shown as 01:02:05.
        int minutes = duration / 60;
        int seconds = duration % 60;
        int hours = minutes / 60;
        minutes = minutes % 60;
        seconds = seconds % 60;
        // Each field is padded to two digits with zeros. Hours are not wrapped, so lengths of 100
        // hours or more simply show more digits.
        durationText.setText(String.format(Locale.getDefault(), "%1$02d:%2$02d:%3$02d", hours, minutes, seconds));
        // Registers a time listener that does nothing, so the current time label is never updated
        // from playback.
        player.setTimeListener(new VideoPlayer.TimeListener() {
            @Override
            public void onTimeChanged(final long time) {
            }
        });

    }

    @Override
    public void moviePlayerWillStartLoading() {

    }

    @Override
    public void moviePlaybackDidReachEnd() {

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

    @Override
    public void moviePlayerSeekDidFinish() {

    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the player after the activity's own teardown; the player must not be used by
        // any handler from this point on.
        player.release();
    }

    /**
     * Maps the clamped speed level to one of three playback speeds and a short label: 1 gives fast
     * forward, -1 slow motion, and 0 normal speed.
     */
    private void updateSpeed() {
        if (speedLevel > 0) {
            player.applySpeedEffect(PlaybackSpeed.VZFastForward);
            speedText.setText("FF");
        } else if (speedLevel < 0) {
            player.applySpeedEffect(PlaybackSpeed.VZSlowMotion);
            speedText.setText("SM");
        } else {
            player.applySpeedEffect(PlaybackSpeed.VZNormal);
            speedText.setText("Normal");
        }
    }

    private void setupLists() {
        // speedText is assigned here rather than in onCreate, so updateSpeed depends on this
        // method having already run.
        speedText = findViewById(R.id.current_speed);
        RecyclerView themesList = findViewById(R.id.themes_list);
        // All six adapters follow one pattern. A labels array sets the item count and text, and a
        // parallel array of values is indexed by the tapped row, so both arrays must keep the same
        // length and order.
        themesList.setAdapter(new RecyclerView.Adapter() {
            // Each label lines up by index with the theme in the array below, so "Orig" at index 0
            // applies the original theme.
            String[] labels = new String[]{"Orig", "Chap", "SciFi", "8MM", "Haunt", "Love", "Christ", "Funny", "Hip"};
            ThemeType[] themes = new ThemeType[]{ThemeType.VZOriginalTheme, ThemeType.VZChaplinTheme, ThemeType.VZSciFiTheme, ThemeType.VZ8MMTheme, ThemeType.VZHauntedTheme,
                    ThemeType.VZLovestruckTheme, ThemeType.VZChristmasTheme, ThemeType.VZFunnyTalkTheme, ThemeType.VZHiphopTheme};

            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                return createHolder(parent, viewType);
            }

            // Every row is a plain padded TextView made in code, with no layout file. The viewType
            // argument is ignored because the list has a single row type.
            public ItemHolder createHolder(ViewGroup parent, int viewType) {
                TextView textView = new TextView(parent.getContext());
                textView.setPadding(20, 20, 20, 20);
                textView.setGravity(Gravity.CENTER);
                return new ItemHolder(textView);
            }

            // Binding only sets the label, because the click handler looks up the value by
            // position when it is tapped, not when it is bound.
            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
                ((TextView) holder.itemView).setText(labels[position]);
            }

            @Override
            public int getItemCount() {
                return labels.length;
            }

            // Each holder listens for clicks on its own row view, so a tap runs the holder's
            // onClick with that row's position.
            class ItemHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
                TextView label;

                public ItemHolder(View itemView) {
                    super(itemView);
                    label = (TextView) itemView;
                    TypedValue outValue = new TypedValue();
                    // Resolves the platform's selectable background attribute from the application
                    // theme into a resource id, which gives the row the standard touch feedback.
                    getApplicationContext().getTheme().resolveAttribute(android.R.attr.selectableItemBackground, outValue, true);
                    label.setBackgroundResource(outValue.resourceId);
                    label.setOnClickListener(this);
                }

                @Override
                public void onClick(View v) {
                    // The lists never change after setup, so the position from the last layout
                    // matches the index into the values array.
                    int position = getLayoutPosition();
                    ThemeType theme = themes[position];
                    player.applyTheme(theme);
                }
            }
        });
        // A horizontal linear layout makes each list a single scrolling row; the same layout is
        // set for every list below.
        themesList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));

        RecyclerView filtersList = findViewById(R.id.filters_list);
        filtersList.setAdapter(new RecyclerView.Adapter() {
            // "No" at index 0 maps to the no-filter value, so tapping it removes the current
            // filter.
            String[] labels = new String[]{"No", "Mem", "B & W", "Spooky", "Vint", "Nost", "Cine", "Noir", "BlockB", "Epic", "Old", "70s"};
            FilterType[] filters = new FilterType[]{FilterType.VZNoFilter, FilterType.VZMemoriesFilter, FilterType.VZOldBWFilter, FilterType.VZSpookyFilter,
                    FilterType.VZVintageFilter, FilterType.VZNostalgiaFilter, FilterType.VZCineFilter, FilterType.VZNoirFilter,
                    FilterType.VZBlockbusterFilter, FilterType.VZEpicFilter, FilterType.VZOldSchoolFilter, FilterType.VZ70SFilter};

            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                return createHolder(parent, viewType);
            }

            public ItemHolder createHolder(ViewGroup parent, int viewType) {
                TextView textView = new TextView(parent.getContext());
                textView.setPadding(20, 20, 20, 20);
                textView.setGravity(Gravity.CENTER);
                return new ItemHolder(textView);
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
                ((TextView) holder.itemView).setText(labels[position]);
            }

            @Override
            public int getItemCount() {
                return labels.length;
            }

            class ItemHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
                TextView label;

                public ItemHolder(View itemView) {
                    super(itemView);
                    label = (TextView) itemView;
                    TypedValue outValue = new TypedValue();
                    getApplicationContext().getTheme().resolveAttribute(android.R.attr.selectableItemBackground, outValue, true);
                    label.setBackgroundResource(outValue.resourceId);
                    label.setOnClickListener(this);
                }

                @Override
                public void onClick(View v) {
                    int position = getLayoutPosition();
                    FilterType filter = filters[position];
                    // Only one filter value is applied per tap, and the player receives it
                    // directly.
                    player.applyFilterEffect(filter);
                }
            }
        });
        filtersList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));

        RecyclerView visualList = findViewById(R.id.ia_visual_list);
        visualList.setAdapter(new RecyclerView.Adapter() {
            // Seventeen labels line up one to one with the seventeen effects below, starting with
            // normal playback at index 0.
            String[] labels = new String[]{"Normal", "Beats", "Fluid", "Lens", "Zoom", "Inset", "Spin", "RGB", "BW", "Pix", "Jitter", "Pulse", "Flick", "Mirror", "Shake", "Line", "Invert"};
            PlaybackEffect[] effects = new PlaybackEffect[]{PlaybackEffect.VZNormalPlayback, PlaybackEffect.VZBeatsAction, PlaybackEffect.VZFluidInstantAction, PlaybackEffect.VZLensInstantEffect,
                    PlaybackEffect.VZZoomPlayback, PlaybackEffect.VZInsetPlayback, PlaybackEffect.VZSpinInstantEffect, PlaybackEffect.VZRGBSplitPlayback,
                    PlaybackEffect.VZBlackWhiteInstantEffect, PlaybackEffect.VZPixelatePlayback, PlaybackEffect.VZJitterPlayback, PlaybackEffect.VZPulseInstantEffect,
                    PlaybackEffect.VZColorsFlickerAction, PlaybackEffect.VZMirrorInstantEffect, PlaybackEffect.VZShakePlayback, PlaybackEffect.VZLineArtInstantAction,
                    PlaybackEffect.VZInvertInstantAction,};

            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                return createHolder(parent, viewType);
            }

            public ItemHolder createHolder(ViewGroup parent, int viewType) {
                TextView textView = new TextView(parent.getContext());
                textView.setPadding(20, 20, 20, 20);
                textView.setGravity(Gravity.CENTER);
                return new ItemHolder(textView);
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
                (((TextView) holder.itemView)).setText(labels[position]);
            }

            @Override
            public int getItemCount() {
                return labels.length;
            }

            class ItemHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
                TextView label;

                public ItemHolder(View itemView) {
                    super(itemView);
                    label = (TextView) itemView;

                    TypedValue outValue = new TypedValue();
                    getApplicationContext().getTheme().resolveAttribute(android.R.attr.selectableItemBackground, outValue, true);
                    label.setBackgroundResource(outValue.resourceId);
                    label.setOnClickListener(this);
                }

                @Override
                public void onClick(View v) {
                    int position = getLayoutPosition();
                    PlaybackEffect effect = effects[position];
                    // Sends the chosen effect to the player; the endV button clears it again
                    // through resetVideoEffect.
                    player.applyVideoEffect(effect);
                }
            }
        });
        visualList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));

        RecyclerView stickersList = findViewById(R.id.ia_stickers_list);
        stickersList.setAdapter(new RecyclerView.Adapter() {
            // Here the "No" entry is last, at index 11, and maps to the no-sticker value.
            String[] labels = new String[]{"Smile", "Heart", "Pow", "Kiss", "LoveU", "BeMine", "ChrWish", "ValHeart", "ValWish", "ChrTree", "ChrGift", "No"};
            StickerType[] stickers = new StickerType[]{StickerType.VZSmileySticker, StickerType.VZHeartSticker, StickerType.VZBoomSticker, StickerType.VZKissSticker, StickerType.VZLoveYouSticker,
                    StickerType.VZBeMineSticker, StickerType.VZChristmasWishSticker, StickerType.VZValentineHeartAnimation, StickerType.VZValentineWishAnimation,
                    StickerType.VZChristmasTreeAnimation, StickerType.VZChristmasGiftsAnimation, StickerType.VZNoSticker};

            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                return createHolder(parent, viewType);
            }

            public ItemHolder createHolder(ViewGroup parent, int viewType) {
                TextView textView = new TextView(parent.getContext());
                textView.setPadding(20, 20, 20, 20);
                textView.setGravity(Gravity.CENTER);
                return new ItemHolder(textView);
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
                (((TextView) holder.itemView)).setText(labels[position]);
            }

            @Override
            public int getItemCount() {
                return labels.length;
            }

            class ItemHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
                TextView label;

                public ItemHolder(View itemView) {
                    super(itemView);
                    label = (TextView) itemView;

                    TypedValue outValue = new TypedValue();
                    // Unlike the other lists, this holder resolves the selectable background from
                    // the activity's theme instead of the application's.
                    getTheme().resolveAttribute(android.R.attr.selectableItemBackground, outValue, true);
                    label.setBackgroundResource(outValue.resourceId);
                    label.setOnClickListener(this);
                }

                @Override
                public void onClick(View v) {
                    int position = getLayoutPosition();
                    StickerType sticker = stickers[position];
                    // The endR button clears this again through resetSticker.
                    player.applySticker(sticker);
                }
            }
        });
        stickersList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        RecyclerView audioList = findViewById(R.id.ia_audio_list);
        audioList.setAdapter(new RecyclerView.Adapter() {
            // Five labels line up with five audio effects, and the last one, "No", removes the
            // effect.
            String[] labels = new String[]{"Baby", "Scary", "Echo", "Chip", "No"};
            AudioEffect[] audioEffects = new AudioEffect[]{AudioEffect.VZBabyAudioEffect, AudioEffect.VZScaryAudioEffect,
                    AudioEffect.VZEchoAudioEffect, AudioEffect.VZChipmunkAudioEffect, AudioEffect.VZNoAudioEffect};

            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                return createHolder(parent, viewType);
            }

            public ItemHolder createHolder(ViewGroup parent, int viewType) {
                TextView textView = new TextView(parent.getContext());
                textView.setPadding(20, 20, 20, 20);
                textView.setGravity(Gravity.CENTER);
                return new ItemHolder(textView);
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
                (((TextView) holder.itemView)).setText(labels[position]);
            }

            @Override
            public int getItemCount() {
                return labels.length;
            }

            class ItemHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
                TextView label;

                public ItemHolder(View itemView) {
                    super(itemView);
                    label = (TextView) itemView;

                    TypedValue outValue = new TypedValue();
                    getApplicationContext().getTheme().resolveAttribute(android.R.attr.selectableItemBackground, outValue, true);
                    label.setBackgroundResource(outValue.resourceId);
                    label.setOnClickListener(this);
                }

                @Override
                public void onClick(View v) {
                    int position = getLayoutPosition();
                    AudioEffect audioEffect = audioEffects[position];
                    // The endA button clears this again through resetAudioEffect.
                    player.applyAudioEffect(audioEffect);
                }
            }
        });
        audioList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        RecyclerView clipsList = findViewById(R.id.ia_clips_list);
        clipsList.setAdapter(new RecyclerView.Adapter() {
            // Thirteen labels line up with thirteen clips, and "No" is last, mapping to the
            // no-clip value.
            String[] labels = new String[]{"Appl", "Boing", "Boo", "Clap", "Fail", "Gigg", "Laugh", "Twang", "ChrWish", "ChrSanta", "Kiss", "LoveU", "No"};
            AudioClip[] clips = new AudioClip[]{AudioClip.VZApplauseAudioClip, AudioClip.VZBoingAudioClip, AudioClip.VZBooAudioClip, AudioClip.VZClapsAudioClip, AudioClip.VZFailAudioClip,
                    AudioClip.VZGiggleAudioClip, AudioClip.VZLaughAudioClip, AudioClip.VZTwangAudioClip, AudioClip.VZChristmasWishAudioClip, AudioClip.VZChristmasSantaAudioClip,
                    AudioClip.VZKissAudioClip, AudioClip.VZLoveyouAudioClip, AudioClip.VZNoAudioClip};

            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                return createHolder(parent, viewType);
            }

            public ItemHolder createHolder(ViewGroup parent, int viewType) {
                TextView textView = new TextView(parent.getContext());
                textView.setPadding(20, 20, 20, 20);
                textView.setGravity(Gravity.CENTER);
                return new ItemHolder(textView);
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
                (((TextView) holder.itemView)).setText(labels[position]);
            }

            @Override
            public int getItemCount() {
                return labels.length;
            }

            class ItemHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
                TextView label;

                public ItemHolder(View itemView) {
                    super(itemView);
                    label = (TextView) itemView;

                    TypedValue outValue = new TypedValue();
                    getApplicationContext().getTheme().resolveAttribute(android.R.attr.selectableItemBackground, outValue, true);
                    label.setBackgroundResource(outValue.resourceId);
                    label.setOnClickListener(this);
                }

                @Override
                public void onClick(View v) {
                    int position = getLayoutPosition();
                    AudioClip clip = clips[position];
                    // Sends the chosen clip to the player; this button row has no matching reset
                    // button, so the "No" entry is the way to remove a clip.
                    player.applyAudioClip(clip);
                }
            }
        });
        // The clips list gets the same horizontal layout as the other five, which finishes setting
        // up the lists.
        clipsList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
    }


}
