/*
 * Tests the video player fragment under Robolectric against a faked device. Before each test,
 * setUp registers a two-second test.mp4 by path, with one H.264 track and one AAC track and
 * pass-through decoders for both. openPlayer then attaches the fragment to an activity and gives
 * its view a surface. Every player callback is written as a word into a shared event list.
 * Playback and export finish asynchronously, so the helpers wait by sleeping and draining the main
 * looper. The shadow registrations are static, so tearDown clears them after every test.
 */
package com.pribelio.slowmotion.glitchvideo.star.video_framework.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.SurfaceTexture;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.TextureView;

import com.pribelio.slowmotion.glitchvideo.star.video.R;
import com.pribelio.slowmotion.glitchvideo.star.video_framework.api.VideoPlayer;
import com.pribelio.slowmotion.glitchvideo.star.video_framework.types.ErrorCode;
import com.pribelio.slowmotion.glitchvideo.star.video_framework.types.FilterType;
import com.pribelio.slowmotion.glitchvideo.star.video_framework.types.PlaybackSpeed;
import com.pribelio.slowmotion.glitchvideo.star.video_framework.types.ThemeType;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class VideoPlayerFragmentTest {
    /**
     * Size in bytes of each AAC codec buffer. The audio tracks hold four such chunks, so one full
     * pass through the sound produces four buffers.
     */
    private static final int PCM_CHUNK = 64;

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * These are copy-on-write lists because player callbacks and the audio listener can append to
     * them from other threads while the test thread reads them.
     */
    private final List<String> events = new CopyOnWriteArrayList<>();
    private final List<byte[]> audioWrites = new CopyOnWriteArrayList<>();
    /**
     * The shadow audio track reports every buffer written to it. Cloning keeps a snapshot of the
     * bytes that does not change if the passed array changes later.
     */
    private final ShadowAudioTrack.OnAudioDataWrittenListener speaker = (track, data, format) -> audioWrites.add(data.clone());
    /**
     * This is an empty file created for each test. The shadows answer by its path, so its contents
     * never matter.
     */
    private File movie;

    @Before
    public void setUpDevice() throws Exception {
        movie = folder.newFile("test.mp4");
        DataSource source = DataSource.toDataSource(movie.getPath());
        // The metadata retriever reports a duration of 2000 ms, which is the value getDuration is
        // asserted to return.
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_DURATION, "2000");
        // The 64x48 AVC track has 64 bytes of samples, so a decoder with 16-byte buffers produces
        // four frames.
        ShadowMediaExtractor.addTrack(source, MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, 64, 48), new byte[16 * 4]);
        // The audio track is 256 all-zero bytes, four PCM_CHUNK buffers, so the movie's own sound
        // is silent.
        ShadowMediaExtractor.addTrack(source, MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_AAC, 44100, 2), new byte[PCM_CHUNK * 4]);
        // The pass-through codec copies input straight to output, so bytes that reach the speaker
        // or the exported file can be traced back to the track samples.
        ShadowMediaCodec.CodecConfig.Codec passThrough = (in, out) -> out.put(in);
        ShadowMediaCodec.addDecoder(MediaFormat.MIMETYPE_VIDEO_AVC, new ShadowMediaCodec.CodecConfig(16, 16, passThrough));
        ShadowMediaCodec.addDecoder(MediaFormat.MIMETYPE_AUDIO_AAC, new ShadowMediaCodec.CodecConfig(PCM_CHUNK, PCM_CHUNK, passThrough));
        // The listener is added here and removed in tearDown so that audio writes from one test
        // never show up in the next.
        ShadowAudioTrack.addAudioDataListener(speaker);
    }

    /**
     * The shadow extractor, codec, metadata and listener registries are static; without this
     * reset, later tests would see this test's tracks and codecs.
     */
    @After
    public void tearDown() {
        ShadowAudioTrack.removeAudioDataListener(speaker);
        ShadowMediaCodec.clearCodecs();
        ShadowMediaExtractor.reset();
        ShadowMediaMetadataRetriever.reset();
    }

    /**
     * Sets the movie path and callback before the fragment is attached. It commits with commitNow
     * so getView is ready immediately, then fires onSurfaceTextureAvailable with a 64x48 texture
     * matching the video track. Finally it drains the looper so the loading and ready callbacks
     * have been delivered before it returns.
     */
    private VideoPlayerFragment openPlayer() {
        VideoPlayerFragment player = new VideoPlayerFragment();
        player.setMovieFile(movie.getPath());
        player.setPlayerCallback(new VideoPlayer.PlayerCallback() {
            public void moviePlayerLoadFailedWithError(ErrorCode error) { events.add("failed " + error); }
            public void moviePlayerReadyToPlay() { events.add("ready"); }
            public void moviePlayerWillStartLoading() { events.add("loading"); }
            public void moviePlaybackDidReachEnd() { events.add("end"); }
            public void moviePlayerDidStartPlayback() { events.add("play"); }
            public void moviePlayerDidPausePlayback() { events.add("pause"); }
            public void moviePlayerSeekDidStart() { events.add("seek"); }
            public void moviePlayerSeekDidFinish() { events.add("seeked"); }
        });
        FragmentActivity activity = Robolectric.setupActivity(FragmentActivity.class);
        // commitNow runs the transaction synchronously; a plain commit would leave getView null on
        // the next line.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, player).commitNow();
        // The display hands the view its surface.
        TextureView view = (TextureView) player.getView();
        view.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(1), 64, 48);
        idle();
        return player;
    }

    /**
     * Runs every task queued on the main looper, delivering any callbacks the player posted there.
     */
    private void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Polls up to 1000 times at 10 ms, roughly ten seconds, idling the looper on each pass. On
     * timeout it returns silently, leaving the assertion that follows to fail.
     */
    private void await(String event) throws InterruptedException {
        for (int i = 0; i < 1000 && !events.contains(event); i++) {
            Thread.sleep(10);
            idle();
        }
    }

    @Test
    public void opensAMovieAndPlaysPausesAndSeeks() throws Exception {
        VideoPlayerFragment player = openPlayer();

        assertTrue(events.contains("ready"));
        assertEquals(2000, player.getDuration());

        // isPlaybackReady flips synchronously with play and pause, while the pause callback
        // arrives later, which is why the test awaits "pause" before seeking.
        player.play();
        assertTrue(player.isPlaybackReady());
        player.pause();
        assertFalse(player.isPlaybackReady());
        await("pause");
        player.seekTo(1);
        await("seeked");

        // The whole list is compared as a string, so a missing, duplicated or reordered callback
        // fails the test. The first two events come from openPlayer.
        assertEquals("[loading, ready, play, pause, seek, seeked]", events.toString());
        player.release();
    }

    @Test
    public void exportWritesAnMp4WithVideoAndAudio() throws Exception {
        // Records the MIME type each encoder is configured with, in the order the encoders are
        // configured.
        List<String> encoders = new CopyOnWriteArrayList<>();
        ShadowMediaCodec.CodecConfig.Codec encoder = new ShadowMediaCodec.CodecConfig.Codec() {
            public void process(java.nio.ByteBuffer in, java.nio.ByteBuffer out) {
                out.put(in);
            }

            public void onConfigured(MediaFormat format, android.view.Surface surface, android.media.MediaCrypto crypto, int flags) {
                encoders.add(format.getString(MediaFormat.KEY_MIME));
            }
        };
        // The encoders are registered before openPlayer, and their buffer sizes of 16 and
        // PCM_CHUNK match the decoders'.
        ShadowMediaCodec.addEncoder(MediaFormat.MIMETYPE_VIDEO_AVC, new ShadowMediaCodec.CodecConfig(16, 16, encoder));
        ShadowMediaCodec.addEncoder(MediaFormat.MIMETYPE_AUDIO_AAC, new ShadowMediaCodec.CodecConfig(PCM_CHUNK, PCM_CHUNK, encoder));
        VideoPlayerFragment player = openPlayer();
        File out = new File(folder.getRoot(), "savedExport.mp4");

        player.createExporter().export(out.getPath(), new com.pribelio.slowmotion.glitchvideo.star.video_framework.api.PlayerControls.ExportListener() {
            public void onExportStarted() { events.add("export started"); }
            public void onExportCancelled() { events.add("export cancelled"); }
            public void onExportFinished() { events.add("export finished"); }
            public void onExportFailed() { events.add("export failed"); }
        });
        await("export finished");

        assertTrue(events.contains("export finished"));
        // The video encoder must be configured before the audio one. audio/mp4a-latm is the string
        // value of MIMETYPE_AUDIO_AAC.
        assertEquals("[video/avc, audio/mp4a-latm]", encoders.toString());
        // The expected length is PCM_CHUNK * 4 = 256 bytes, the size of the audio track's samples.
        assertEquals(PCM_CHUNK * 4, out.length());
        player.release();
    }

    @Test
    public void musicSpeedThemeAndFilterReachTheEngine() throws Exception {
        // song.mp3 gets one 256-byte AAC track filled with 7, so any speaker write that starts
        // with 7 came from the music and not from the silent movie track.
        File song = folder.newFile("song.mp3");
        byte[] tune = new byte[PCM_CHUNK * 4];
        java.util.Arrays.fill(tune, (byte) 7);
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(song.getPath()), MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_AAC, 44100, 2), tune);
        VideoPlayerFragment player = openPlayer();

        player.setMusic(song.getPath());
        player.applySpeedEffect(PlaybackSpeed.VZFastForward);
        // Waits up to about ten seconds for four audio writes. This loop only sleeps and does not
        // idle the main looper.
        for (int i = 0; i < 1000 && audioWrites.size() < 4; i++) {
            Thread.sleep(10);
        }
        // The movie's own sound is silent: what plays is the music, at double speed.
        assertEquals(4, audioWrites.size());
        // Each write is expected to be PCM_CHUNK / 2 = 32 bytes: at fast-forward, every 64-byte
        // decoded chunk comes out at half its length, and four chunks in give four writes.
        for (byte[] written : audioWrites) {
            assertEquals(PCM_CHUNK / 2, written.length);
            assertEquals(7, written[0]);
        }

        // Theme and filter ids are read back from the controller. After the theme the theme id is
        // expected to be 401; after the filter it is expected to be 400, with filter id 509.
        player.applyTheme(ThemeType.VZChaplinTheme);
        assertEquals(401, player.controller.getThemeId());
        player.applyFilterEffect(FilterType.VZNoirFilter);
        assertEquals(400, player.controller.getThemeId());
        assertEquals(509, player.controller.getFilterEffectId());
        player.release();
    }

    @Test
    public void aBundledTuneIsTakenAsMusic() throws Exception {
        VideoPlayerFragment player = openPlayer();

        // The music is given as an android.resource URI for a raw resource. The controller is
        // expected to store the raw resource id itself under EXTERNAL_MUSIC.
        player.setMusic("android.resource://" + player.getActivity().getPackageName() + "/" + R.raw.dummy_track);

        assertFalse(player.hasError());
        assertEquals(R.raw.dummy_track, player.controller.getCurrentParams().get("EXTERNAL_MUSIC"));
        player.release();
    }
}
