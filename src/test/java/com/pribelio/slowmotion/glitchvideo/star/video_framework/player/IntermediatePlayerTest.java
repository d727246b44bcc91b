/*
 * Drives IntermediatePlayer under Robolectric, using pass-through shadow codecs, a fake two-second
 * clip and a local AppServer. Each test opens the screen with a recording's path and waits for the
 * clip to end once. It then taps items in the theme and filter strip and checks what the player
 * controller holds, whether the store card shows and how many audio bytes the saved file has.
 * Picks and purchases land in static app lists, prefs and billing state, so tearDown clears them.
 * Waiting is done by sleeping and advancing the main looper in 50 ms steps.
 */
package com.pribelio.slowmotion.glitchvideo.star.video_framework.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.TextureView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.vending.billing.PaidBilling;
import com.pribelio.slowmotion.glitchvideo.star.video.R;
import com.pribelio.slowmotion.glitchvideo.star.video.activity.AADazzleApplication;
import com.pribelio.slowmotion.glitchvideo.star.video.activity.AAVideoEditingActivityTest;
import com.pribelio.slowmotion.glitchvideo.star.video.activity.IntermediatePlayer;
import com.pribelio.slowmotion.glitchvideo.star.video.adapters.ThemeFilterAdapter;
import com.pribelio.slowmotion.glitchvideo.star.video.network.ServerBase;
import com.pribelio.slowmotion.glitchvideo.star.video.purchase.popup.StorePopupFragment;
import com.pribelio.slowmotion.glitchvideo.star.video.utils.AppUtils;
import com.pribelio.slowmotion.glitchvideo.star.video.utils.FilterListFactory;
import com.pribelio.slowmotion.glitchvideo.star.video_framework.api.VideoPlayer;
import com.pribelio.slowmotion.glitchvideo.star.video_framework.common.AppPrefs;
import com.pribelio.slowmotion.glitchvideo.star.video_framework.types.ErrorCode;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import appserver.AppServer;

/**
 * The player the camera opens after a recording, with its theme and filter strip. It lives in the
 * player's package to read the look the playback engine draws with.
 */
@RunWith(RobolectricTestRunner.class)
public class IntermediatePlayerTest {
    /**
     * Size in bytes of each audio decoder buffer and the unit of the fake audio data; the clip's
     * audio track is four such units, so a save at normal speed holds 256 bytes and one at double
     * speed holds 128.
     */
    private static final int PCM_CHUNK = 64;

    /** How often the clip has played to its end. */
    private final AtomicInteger ends = new AtomicInteger();
    private AppServer server;
    /**
     * The activity's lifecycle controller, kept so that a test can pause, stop and destroy the
     * screen.
     */
    private ActivityController<IntermediatePlayer> screen;
    private IntermediatePlayer activity;
    /**
     * The fragment in R.id.player_preview; tearDown releases it only if a test got that far.
     */
    private VideoPlayerFragment player;
    /**
     * The theme and filter RecyclerView, looked up only after the first playthrough.
     */
    private RecyclerView strip;

    @Before
    public void setUp() throws Exception {
        // Every shadow codec copies its input to its output unchanged, so the saved file's size
        // reflects only how many audio samples reached the encoder.
        ShadowMediaCodec.CodecConfig.Codec passThrough = (in, out) -> out.put(in);
        ShadowMediaCodec.CodecConfig copy = new ShadowMediaCodec.CodecConfig(64 * 1024, 64 * 1024, passThrough);
        ShadowMediaCodec.addEncoder(MediaFormat.MIMETYPE_VIDEO_AVC, copy);
        ShadowMediaCodec.addEncoder(MediaFormat.MIMETYPE_AUDIO_AAC, copy);
        // The decoders get small buffers, 16 bytes for video and PCM_CHUNK for audio, which match
        // the units of the fake track data set up when the player opens.
        ShadowMediaCodec.addDecoder(MediaFormat.MIMETYPE_VIDEO_AVC, new ShadowMediaCodec.CodecConfig(16, 16, passThrough));
        ShadowMediaCodec.addDecoder(MediaFormat.MIMETYPE_AUDIO_AAC, new ShadowMediaCodec.CodecConfig(PCM_CHUNK, PCM_CHUNK, passThrough));
        server = new AppServer();
        server.start();
        // Points the app's network calls at the local server; tearDown sets it back to null.
        ServerBase.set(server.getBaseUrl());
    }

    @After
    public void tearDown() {
        // Reset so that a purchase made in one test does not unlock looks in the next.
        PaidBilling.setPaid(false);
        // The strip's items are the app's shared lists: the next test starts, as a new process does, with none picked.
        for (HashMap<String, Object> item : FilterListFactory.getFlavours()) {
            item.remove("SELECTED");
        }
        for (HashMap<String, Object> item : FilterListFactory.getAdditionalItems()) {
            item.remove("SELECTED");
        }
        ServerBase.set(null);
        server.stop();
        // player is still null if the test failed before the screen opened.
        if (player != null) {
            player.release();
        }
    }

    private static void idle(long ms) throws InterruptedException {
        // The real sleep lets background threads run while idleFor advances the main looper's
        // clock by the same 50 ms; ms is rounded up to a multiple of 50, so 120 becomes 150.
        for (long t = 0; t < ms; t += 50) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(50, TimeUnit.MILLISECONDS);
        }
    }

    private static void waitFor(Callable<Boolean> done) throws Exception {
        // At most 400 rounds of 50 ms, about 20 s; on timeout it returns quietly, so callers
        // assert afterwards.
        for (int i = 0; i < 400 && !done.call(); i++) {
            idle(50);
        }
    }

    /** Waits until the clip has played to its end once more. */
    private void playedAgain(int times) throws Exception {
        // times is the total count of ends expected so far, not an increment: the first
        // playthrough counts as 1.
        waitFor(() -> ends.get() == times);
        assertEquals(times, ends.get());
    }

    /**
     * Opens the player as the camera does after a recording (video.activity.AAVideoEditingActivityTest
     * follows the camera that far) and lets the clip play.
     */
    private void openThePlayerAfterARecording() throws Exception {
        // An empty file is enough, because the shadows below supply the duration and tracks for
        // its path.
        File recording = AppUtils.createVideoOutputFile();
        new FileOutputStream(recording).close();
        Intent next = new Intent(RuntimeEnvironment.getApplication(), IntermediatePlayer.class)
                .putExtra("media_path", recording.getPath());
        // The camera leaves its look (none) active.
        AADazzleApplication.setmActiveFlavourInfo(AppUtils.getDefaultTheme());
        // The device reads the recording back as a two-second clip with sound.
        DataSource clip = DataSource.toDataSource(recording.getPath());
        // The duration metadata is in milliseconds, so 2000 means two seconds.
        ShadowMediaMetadataRetriever.addMetadata(clip, MediaMetadataRetriever.METADATA_KEY_DURATION, "2000");
        // The track data sizes line up with the decoder buffers: four 16-byte video units and four
        // PCM_CHUNK audio units.
        ShadowMediaExtractor.addTrack(clip, MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, 64, 48), new byte[16 * 4]);
        ShadowMediaExtractor.addTrack(clip, MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_AAC, 44100, 2), new byte[PCM_CHUNK * 4]);
        // setup takes the activity from create through resume and makes it visible.
        screen = Robolectric.buildActivity(IntermediatePlayer.class, next).setup();
        activity = screen.get();
        player = (VideoPlayerFragment) activity.getSupportFragmentManager().findFragmentById(R.id.player_preview);
        // The callback counts each end of playback, which is what playedAgain waits on.
        player.setPlayerCallback(new VideoPlayer.PlayerCallback() {
            public void moviePlayerLoadFailedWithError(ErrorCode error) { }
            public void moviePlayerReadyToPlay() { }
            public void moviePlayerWillStartLoading() { }
            public void moviePlaybackDidReachEnd() { ends.incrementAndGet(); }
            public void moviePlayerDidStartPlayback() { }
            public void moviePlayerDidPausePlayback() { }
            public void moviePlayerSeekDidStart() { }
            public void moviePlayerSeekDidFinish() { }
        });
        ((TextureView) player.getView()).getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(1), 64, 48);
        // It plays to its end.
        playedAgain(1);
        strip = activity.findViewById(R.id.them_filter_recyclerview);
    }

    /**
     * Scrolls the strip to the item with this id, then measures and lays it out by hand at 1080 px
     * wide and at most 400 px high, so that the view holder for that position is bound before it
     * is fetched.
     */
    private View stripItem(int id) {
        int position = ((ThemeFilterAdapter) strip.getAdapter()).findPosition(id);
        strip.scrollToPosition(position);
        strip.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.AT_MOST));
        strip.layout(0, 0, 1080, 400);
        return strip.findViewHolderForAdapterPosition(position).itemView;
    }

    @Test
    public void aThemeAndAFilterPickedAfterARecordingPlayOnTheClipAndSaveWithIt() throws Exception {
        // The Chaplin pack was fetched before.
        new AppPrefs().init(RuntimeEnvironment.getApplication());
        AppPrefs.putBoolean("Chaplin", true);
        openThePlayerAfterARecording();
        // The strip holds 23 items in this setup.
        assertEquals(23, strip.getAdapter().getItemCount());

        // Picking filter 509 sets the controller's filter effect, and the clip plays through once
        // more.
        stripItem(509).findViewById(R.id.grid_image).performClick();
        assertEquals(509, player.controller.getFilterEffectId());
        playedAgain(2);

        stripItem(401).findViewById(R.id.grid_image).performClick();
        // A theme brings its own effects, so the change is confirmed first.
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(100);
        assertEquals(401, player.controller.getThemeId());
        playedAgain(3);

        // The clip's sound at the theme's speed (Chaplin plays fast: half the samples), through the AAC encoder.
        assertEquals(PCM_CHUNK * 2, save().length());
    }

    /** Taps Save and returns the clip it wrote into My Studio. */
    private File save() throws Exception {
        // The recording and the saved clip share one folder, so the saved clip is whichever of the
        // two files there is not the recording.
        File recording = new File(activity.getIntent().getStringExtra("media_path"));
        activity.findViewById(R.id.player_save).performClick();
        // The toast marks the end of the save, and its text must be the saved message.
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(activity.getString(R.string.player_saved), ShadowToast.getTextOfLatestToast());
        File[] studio = recording.getParentFile().listFiles();
        assertEquals(2, studio.length);
        return studio[0].equals(recording) ? studio[1] : studio[0];
    }

    @Test
    public void aColourFilterPickedAfterAThemeDropsTheThemesSpeed() throws Exception {
        new AppPrefs().init(RuntimeEnvironment.getApplication());
        AppPrefs.putBoolean("Chaplin", true);
        openThePlayerAfterARecording();
        // Picking theme 401 asks for confirmation first, and the dialog's positive button applies
        // it.
        stripItem(401).findViewById(R.id.grid_image).performClick();
        idle(100);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(100);

        // Noir.
        stripItem(509).findViewById(R.id.grid_image).performClick();
        idle(100);
        // Only the filter id is checked here; the save's length shows the change in speed.
        assertEquals(509, player.controller.getFilterEffectId());
        // The whole sound, at normal speed.
        assertEquals(PCM_CHUNK * 4, save().length());
    }

    @Test
    public void aLockedLookIsPreviewedButNeverSavedAndTheCardClosesByItsXOrBack() throws Exception {
        openThePlayerAfterARecording();
        File recording = new File(activity.getIntent().getStringExtra("media_path"));
        View holder = activity.findViewById(R.id.player_store_holder);
        stripItem(510).findViewById(R.id.grid_image).performClick();
        // Item 510 is locked: picking it shows the store card in player_store_holder, yet the
        // filter is still applied to the preview.
        idle(500);
        assertEquals(View.VISIBLE, holder.getVisibility());
        // The card lies over Save: its X closes it and saves nothing.
        AAVideoEditingActivityTest.tapScreen(activity, holder.findViewById(R.id.cancel_button));
        idle(500);
        assertEquals(View.GONE, holder.getVisibility());
        // Closing the card removes its fragment as well as hiding the holder, while the locked
        // filter stays on the preview.
        assertNull(activity.getSupportFragmentManager().findFragmentById(R.id.player_store_holder));
        assertEquals(510, player.controller.getFilterEffectId());

        // A save with the locked look shows the card again and writes nothing.
        activity.findViewById(R.id.player_save).performClick();
        idle(500);
        assertEquals(View.VISIBLE, holder.getVisibility());
        // There is no toast and only the recording remains in the folder, so nothing was written.
        assertNull(ShadowToast.getTextOfLatestToast());
        assertEquals(1, recording.getParentFile().listFiles().length);

        // Back with the card up leaves the screen.
        activity.onBackPressed();
        // Back is expected to finish the activity rather than only close the card; the remaining
        // lifecycle steps then run.
        screen.pause().stop().destroy();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aLockedPickShowsTheStoreCardAndABuyThereUnlocksTheStrip() throws Exception {
        openThePlayerAfterARecording();
        View blockbuster = stripItem(510);
        // Before any purchase, the pro badge marks item 510 as locked.
        assertEquals(View.VISIBLE, blockbuster.findViewById(R.id.pro_badge).getVisibility());

        blockbuster.findViewById(R.id.grid_image).performClick();
        idle(500);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.player_store_holder).getVisibility());
        StorePopupFragment card = (StorePopupFragment) activity.getSupportFragmentManager()
                .findFragmentById(R.id.player_store_holder);
        // Waits for the card's progress bar to hide, meaning the card has finished loading its
        // plans.
        waitFor(() -> card.getView().findViewById(R.id.progress_bar).getVisibility() == View.GONE);
        // The clip waits behind the card.
        assertEquals(1, ends.get());

        // The paid flag is set before a plan is chosen, and tearDown sets it back.
        PaidBilling.setPaid(true);
        LinearLayout plans = card.getView().findViewById(R.id.expanded_view);
        // Clicks the plan titled "6 months"; if no plan matches, no checkout starts and the lines
        // below fail.
        for (int i = 0; i < plans.getChildCount(); i++) {
            View plan = plans.getChildAt(i);
            if ("6 months".equals(((TextView) plan.findViewById(R.id.product_title)).getText().toString())) {
                plan.findViewById(R.id.subitem_cardview).performClick();
            }
        }
        // Completes the checkout by hand: the pending intent is sent, the activity it started is
        // taken, and that intent is returned as a RESULT_OK result under the same request code.
        ShadowActivity.IntentSenderRequest checkout = shadowOf(activity).getLastIntentSenderRequest();
        checkout.send();
        Intent answer = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        shadowOf(activity).callOnActivityResult(checkout.requestCode, Activity.RESULT_OK, answer);
        // A dialog appears after the result comes back, and its negative button below dismisses
        // it.
        idle(100);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle(100);

        // After the purchase the card is gone, the clip resumes and plays through a second time,
        // and item 510 loses its pro badge.
        assertEquals(View.GONE, activity.findViewById(R.id.player_store_holder).getVisibility());
        playedAgain(2);
        assertEquals(View.GONE, stripItem(510).findViewById(R.id.pro_badge).getVisibility());
        // The bought look saves.
        save();
    }
}
