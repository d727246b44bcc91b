/*
 * Robolectric tests that drive the movie screen end to end: a slideshow picker is opened, two
 * generated PNG photos are selected, and the screen its done button starts is built from the
 * recorded intent. setUp resets two singletons by reflection, grants media read permissions,
 * reports 2 GiB of free memory, registers an AAC encoder that copies its input, and binds the
 * movie-maker service to a real instance. Each test registers its own H.264 encoder before the
 * movie is made. awaitMovie then idles the main looper until the player screen is started, and the
 * tests check the written file or the tips pager.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaFormat;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.pribelio.slowmotion.glitchvideo.star.video.R;
import com.pribelio.slowmotion.glitchvideo.star.video.managers.AudioPlayer;
import com.pribelio.slowmotion.glitchvideo.star.video.model.MediaItem;
import com.pribelio.slowmotion.glitchvideo.star.video.services.VZMovieMakerService;
import com.pribelio.slowmotion.glitchvideo.star.video.utils.AppUtils;
import com.pribelio.slowmotion.glitchvideo.star.video.utils.MediaAssetManager;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.ShortBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

/** The slideshow's movie screen: tips while the movie is made, and its theme and soundtrack pickers. */
@RunWith(RobolectricTestRunner.class)
public class AAMakeMovieActivityTest {

    /**
     * Gives each test a fresh directory for its photo files, removed after the test.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        // The preview player and the bundled-tune store keep the context or folder they were first
        // made with; each test has its own.
        for (Class<?> singleton : new Class<?>[]{AudioPlayer.class, MediaAssetManager.class}) {
            // The lookup needs a static field named exactly "instance"; if it is renamed,
            // getDeclaredField throws and setUp fails every test. Passing null as the target works
            // only because the field is static.
            Field instance = singleton.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO);
        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        // 2L << 30 is 2,147,483,648 bytes, 2 GiB.
        memory.availMem = 2L << 30;
        shadowOf((ActivityManager) AADazzleApplication.getAppContext().getSystemService(Context.ACTIVITY_SERVICE))
                .setMemoryInfo(memory);
        // Input and output buffers are 4096 bytes, and the lambda copies each input buffer
        // unchanged to output, so tune samples reach the movie file byte for byte; the soundtrack
        // test's contains checks rely on this.
        ShadowMediaCodec.addEncoder(MediaFormat.MIMETYPE_AUDIO_AAC, new ShadowMediaCodec.CodecConfig(
                4096, 4096, (in, out) -> out.put(in)));
        // The service is created directly, and its binder is registered for its component name so
        // a bindService from the screen receives this instance.
        VZMovieMakerService service = Robolectric.setupService(VZMovieMakerService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, VZMovieMakerService.class), service.onBind(null));
    }

    /** The device's H.264 encoder, taking frameMs for each frame. */
    private static void videoEncoder(long frameMs) {
        // Each buffer holds 640 * 360 * 3 / 2 = 345,600 bytes, one 640x360 YUV 4:2:0 frame. The
        // sleep slows every frame by frameMs; the tips test uses 30 ms so the movie is still being
        // made while the pager turns.
        ShadowMediaCodec.addEncoder(MediaFormat.MIMETYPE_VIDEO_AVC, new ShadowMediaCodec.CodecConfig(
                640 * 360 * 3 / 2, 640 * 360 * 3 / 2, (in, out) -> {
                    try {
                        Thread.sleep(frameMs);
                    } catch (InterruptedException e) {
                        // Restores the interrupt flag that the catch cleared, so the codec thread
                        // can still see it.
                        Thread.currentThread().interrupt();
                    }
                    out.put(in);
                }));
    }

    private MediaItem photo(String name, int color) throws Exception {
        File file = tmp.newFile(name);
        // An 80x60 bitmap filled with one colour; PNG is lossless, so the quality argument of 100
        // has no effect.
        Bitmap bitmap = Bitmap.createBitmap(80, 60, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return new MediaItem(file.getPath(), MediaItem.MediaType.IMAGE, 0, 0, 1, false);
    }

    /**
     * Twenty rounds of a 50 ms real sleep, which lets background threads progress, followed by 100
     * ms of paused main-looper time: about 1 s of wall time and 2 s of looper time per call.
     */
    private static void idle() throws InterruptedException {
        for (int i = 0; i < 20; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
        }
    }

    /** Picks two photos in the slideshow picker and opens the screen its done button opens. */
    private AAMakeMovieActivity makeMovie() throws Exception {
        Intent start = new Intent(app, AASlideshowActivity.class).putExtra("parent_context", "main_screen")
                .putExtra("key_show_library", true).putExtra("is_slideshow", true).putExtra("save_selections", true);
        // idle lets the picker finish its startup work before photos are selected.
        AASlideshowActivity picker = Robolectric.buildActivity(AASlideshowActivity.class, start).setup().get();
        idle();
        picker.onSelectingMedia(photo("a.png", Color.RED));
        picker.onSelectingMedia(photo("b.png", Color.BLUE));
        picker.onDonePressed();
        // getNextStartedActivity returns the intent the done press started, so the movie screen
        // receives the picker's extras and selections.
        return Robolectric.buildActivity(AAMakeMovieActivity.class, shadowOf(picker).getNextStartedActivity()).setup().get();
    }

    private static String awaitMovie(AAMakeMovieActivity maker) throws InterruptedException {
        Intent movie = null;
        // At most 20 idle rounds, about 20 s of wall time; if no activity has started by then,
        // assertNotNull fails.
        for (int i = 0; i < 20 && movie == null; i++) {
            idle();
            movie = shadowOf(maker).getNextStartedActivity();
        }
        assertNotNull(movie);
        assertEquals(AASlideshowMovieActivity.class.getName(), movie.getComponent().getClassName());
        return movie.getStringExtra("media_path");
    }

    /** A row of one of the two lists (themes or soundtracks), laid out. */
    private static View row(AAMakeMovieActivity maker, int list, int position) {
        // The row list is looked up inside the given container, since both containers use the same
        // recycler id. Measuring and laying out at 1080x1920 binds the visible rows; without it
        // findViewHolderForAdapterPosition returns null and the caller throws.
        RecyclerView rows = maker.findViewById(list).findViewById(R.id.theme_list_recycler);
        rows.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        rows.layout(0, 0, 1080, 1920);
        return rows.findViewHolderForAdapterPosition(position).itemView;
    }

    /** A bundled tune's 16-bit PCM: its WAV past the header. */
    private byte[] pcm(String name) throws Exception {
        byte[] wav = app.getResources().openRawResource(app.getResources().getIdentifier(name, "raw", app.getPackageName())).readAllBytes();
        // Skips the 44-byte canonical WAV header, which assumes each bundled tune uses that
        // layout.
        return Arrays.copyOfRange(wav, 44, wav.length);
    }

    /** 300 bytes of a tune, an eighth of a second in. */
    private String tune(String name) throws Exception {
        // At 8000 Hz mono 16-bit, one second is 16,000 bytes, so offset 2000 is 0.125 s in and 300
        // bytes are 150 samples. ISO-8859-1 maps each byte to one char, so String.contains
        // performs a byte search.
        return new String(pcm(name), 2000, 300, StandardCharsets.ISO_8859_1);
    }

    @Test
    public void aPickedThemeAndSoundtrackMakeTheMovieAgainWithThatMusic() throws Exception {
        videoEncoder(0);
        // The device reads each bundled tune, a WAV, as its 16-bit mono PCM.
        for (String name : app.getResources().getStringArray(R.array.music_viztunes_files)) {
            // Each tune's path under the files directory's Viztunes folder is registered with an
            // 8000 Hz mono raw format and its PCM, so extracting it yields exactly the bytes that
            // tune() slices.
            ShadowMediaExtractor.addTrack(DataSource.toDataSource(app.getFilesDir() + "/Viztunes/" + name + ".mp3"),
                    MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_RAW, 8000, 1), pcm(name));
        }
        AAMakeMovieActivity maker = makeMovie();

        // Themes: Classic, Romance, Party, ...; Party's soundtracks: Big Times, Electron Spark, ...
        row(maker, R.id.make_movie_themes, 2).findViewById(R.id.themeImageView).performClick();
        // The soundtrack list is read after the theme click, so row 1 comes from the Party list.
        row(maker, R.id.make_movie_soundtracks, 1).findViewById(R.id.soundtrackImageView).performClick();

        // The movie file is decoded as ISO-8859-1 so the byte windows from tune() can be found in
        // it.
        String movie = new String(Files.readAllBytes(new File(awaitMovie(maker)).toPath()), StandardCharsets.ISO_8859_1);
        String picked = tune("electronspark");
        assertTrue(movie.contains(picked));
        // Neither the other Party tune nor truenorth may appear, so only the picked soundtrack was
        // mixed in.
        assertFalse(movie.contains(tune("bigtimes")));
        assertFalse(movie.contains(tune("truenorth")));
        // The sound is heard: its samples swing well away from zero.
        ShortBuffer samples = ByteBuffer.wrap(picked.getBytes(StandardCharsets.ISO_8859_1))
                .order(ByteOrder.LITTLE_ENDIAN).asShortBuffer();
        // The samples are read little-endian, as WAV stores them; a peak above 4000 is about 12%
        // of the 32,767 maximum, so the window is not silence.
        int peak = 0;
        while (samples.hasRemaining()) {
            peak = Math.max(peak, Math.abs(samples.get()));
        }
        assertTrue(peak > 4000);
    }

    @Test
    public void theTipsPageWhileTheMovieIsMade() throws Exception {
        // 30 ms per frame keeps the movie in progress long enough for several page turns.
        videoEncoder(30);
        AAMakeMovieActivity maker = makeMovie();
        // The picker now offers the slideshow-pro trial at its limit.
        assertTrue(AppUtils.getPreferences(app).getBoolean("did_enter_slideshow", false));
        ViewPager tips = maker.findViewById(R.id.make_movie_tips);
        assertEquals(5, tips.getAdapter().getCount());
        assertEquals(0, tips.getCurrentItem());

        // Each 3 s of looper time advances the pager by exactly one page.
        shadowOf(Looper.getMainLooper()).idleFor(3, TimeUnit.SECONDS);
        assertEquals(1, tips.getCurrentItem());
        shadowOf(Looper.getMainLooper()).idleFor(3, TimeUnit.SECONDS);
        assertEquals(2, tips.getCurrentItem());

        // Once the movie is made they stop.
        awaitMovie(maker);
        // After the movie is done, 3 more seconds leave the page unchanged, so the timer has
        // stopped.
        int shown = tips.getCurrentItem();
        shadowOf(Looper.getMainLooper()).idleFor(3, TimeUnit.SECONDS);
        assertEquals(shown, tips.getCurrentItem());
    }
}
