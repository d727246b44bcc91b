/*
 * Robolectric tests for the camera screen's filter grid, live preview grid, post-edit theme strip,
 * and the slideshow theme and soundtrack lists. A single Host activity implements all four
 * listener interfaces and records each callback as a short string in events; its download queries
 * always answer false. setUp clears SELECTED marks left in FilterListFactory's lists, and show
 * commits a fragment synchronously and then lays the grid out at a fixed size. Tests lay the grid
 * out again after every click, so the asserts read the rebound cells.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.fragments;

import static org.junit.Assert.assertEquals;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.globaldelight.cinema.moviesettings.VZTheme;
import com.globaldelight.cinema.moviesettings.VZThemeMusic;
import com.globaldelight.multimedia.playback.MoviePlayer;
import com.pribelio.slowmotion.glitchvideo.star.video.R;
import com.pribelio.slowmotion.glitchvideo.star.video.activity.AADazzleApplication;
import com.pribelio.slowmotion.glitchvideo.star.video.listeners.FilterListener;
import com.pribelio.slowmotion.glitchvideo.star.video.utils.AppUtils;
import com.pribelio.slowmotion.glitchvideo.star.video.utils.FilterListFactory;
import com.pribelio.slowmotion.glitchvideo.star.video_framework.common.AppPrefs;
import com.pribelio.slowmotion.glitchvideo.star.video_framework.download.DownloadRequest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/** The camera screen's filter grid and theme grid, each in a host that hears its picks. */
@RunWith(RobolectricTestRunner.class)
public class PickerFragmentsTest {

    /**
     * Both filter callbacks log the same "filter " text, so a pick reads the same whichever
     * interface delivers it.
     */
    public static class Host extends FragmentActivity
            implements FilterGridFragment.CustomVideoFlavourCallback, FilterListener,
            ThemeFragment.IThemePreviewClickListener, DZThemeMusicFragment.ISoundtrackPreviewListener {
        final int containerId = View.generateViewId();
        final List<String> events = new ArrayList<>();

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            FrameLayout container = new FrameLayout(this);
            container.setId(containerId);
            setContentView(container);
        }

        public void onSelectingCustomVideoFlavour(HashMap<String, Object> flavour) {
            events.add("filter " + flavour.get("FILTER_VIDEO_EFFECT"));
        }

        public void onSelectingFlavour(HashMap<String, Object> flavour) {
            events.add("theme " + flavour.get("FLAVOUR_ID"));
        }

        public void onFilterSelected(HashMap<String, Object> filter) {
            events.add("filter " + filter.get("FILTER_VIDEO_EFFECT"));
        }

        public void onStartDownload(DownloadRequest request, int id) {
            events.add("download " + id);
        }

        /**
         * No id is ever reported as downloading, so grids never show a download in progress.
         */
        public boolean isDownloading(int id) {
            return false;
        }

        public boolean isActiveDownload(int id) {
            return false;
        }

        public void cancelDownload(int id) {
        }

        public void onThemeClick(VZTheme theme) {
            events.add("theme " + theme.getIdentifier());
        }

        public void onThemePreviewClick(VZTheme theme, ImageView thumbnailView) {
            events.add("preview " + theme.getIdentifier());
        }

        public void onSoundtrackClick(VZThemeMusic soundtrack) {
            events.add("soundtrack " + soundtrack.getTitle());
        }

        public void onSoundtrackPreviewClick(VZThemeMusic soundtrack) {
            events.add("listen " + soundtrack.getTitle());
        }
    }

    private Host host;

    @Before
    public void setUp() {
        new AppPrefs().init(RuntimeEnvironment.getApplication());
        // The factory's lists live as long as the process; forget picks made by earlier tests.
        for (HashMap<String, Object> item : FilterListFactory.getAdditionalItems()) {
            item.remove("SELECTED");
        }
        // The host is built only after the shared lists are reset, so its fragments start from the
        // default pick.
        host = Robolectric.buildActivity(Host.class).setup().get();
    }

    private ViewGroup show(Fragment fragment, int gridId) {
        host.getSupportFragmentManager().beginTransaction().replace(host.containerId, fragment).commitNow();
        return layout(gridId);
    }

    /**
     * A 4000-wide strip and 8000-tall grids leave room for the cells the tests look up by index or
     * position to be laid out.
     */
    private ViewGroup layout(int gridId) {
        ViewGroup grid = host.findViewById(gridId);
        int width = gridId == R.id.them_filter_recyclerview ? 4000 : 1080;
        grid.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, width, 8000);
        return grid;
    }

    private static int visibility(ViewGroup grid, int index, int viewId) {
        return grid.getChildAt(index).findViewById(viewId).getVisibility();
    }

    @Test
    public void filterGridMarksNoFilterFirstShowsLocksAndReportsAPick() {
        FilterGridFragment fragment = new FilterGridFragment();
        show(fragment, R.id.grid_potrait);
        // release and then update are followed by a fresh layout, so the children reflect the
        // refreshed state.
        fragment.release();
        fragment.update();
        ViewGroup grid = layout(R.id.grid_potrait);
        // Colour filters: 503 nostalgia first, 510 blockbuster (sold) fourth, 500 "no filter" last.
        assertEquals(12, grid.getChildCount());
        // The last cell, no filter, carries the tick at first.
        assertEquals(View.VISIBLE, visibility(grid, 11, R.id.grid_tick));
        assertEquals(View.GONE, visibility(grid, 0, R.id.grid_tick));
        // Cell 3, the sold blockbuster filter, shows the lock.
        assertEquals(View.VISIBLE, visibility(grid, 3, R.id.live_preview_download_status));
        assertEquals(View.GONE, visibility(grid, 0, R.id.live_preview_download_status));

        grid.getChildAt(0).findViewById(R.id.grid_image).performClick();
        assertEquals("filter 503", host.events.get(0));
        // The grid is laid out again after the click, so the tick is read from the rebound cells.
        grid = layout(R.id.grid_potrait);
        assertEquals(View.VISIBLE, visibility(grid, 0, R.id.grid_tick));
        assertEquals(View.GONE, visibility(grid, 11, R.id.grid_tick));
    }

    @Test
    public void themeGridListsThemesAndFiltersLocksSoldOnesAndReportsPicks() {
        LivePreviewFragment fragment = new LivePreviewFragment();
        ViewGroup grid = show(fragment, R.id.live_preview_grid);
        fragment.reset(null);
        grid = layout(R.id.live_preview_grid);
        // Twelve themes (original first), then twelve colour filters: three columns, eight rows.
        assertEquals(24, grid.getChildCount());
        int pink = AppUtils.getColor(host, R.color.app_accent_pink);
        // The original theme in cell 0 starts as the pick, shown with pink text.
        assertEquals(pink, ((TextView) grid.getChildAt(0).findViewById(R.id.grid_text)).getCurrentTextColor());
        // Haunted (402) and blockbuster (510) are sold in the store: both show the pro badge.
        assertEquals(View.VISIBLE, visibility(grid, 2, R.id.live_preview_download_status));
        // Cell 15 is 12 + 3, the fourth colour filter, blockbuster 510; cell 2 is haunted 402, the
        // third theme.
        assertEquals(View.VISIBLE, visibility(grid, 15, R.id.live_preview_download_status));
        // Cell 12 is the first colour filter, 503, which is not sold.
        assertEquals(View.GONE, visibility(grid, 12, R.id.live_preview_download_status));

        // A theme whose pack is not on the device starts its download instead of being picked.
        grid.getChildAt(1).performClick();
        assertEquals("download 401", host.events.get(0));
        grid.getChildAt(12).performClick();
        // Cell 12 reports filter 503.
        assertEquals("filter 503", host.events.get(1));
        grid = layout(R.id.live_preview_grid);
        // After the pick, pink moves to cell 12 and the original theme returns to white.
        assertEquals(pink, ((TextView) grid.getChildAt(12).findViewById(R.id.grid_text)).getCurrentTextColor());
        assertEquals(AppUtils.getColor(host, R.color.color_white),
                ((TextView) grid.getChildAt(0).findViewById(R.id.grid_text)).getCurrentTextColor());
    }

    @Test
    public void themeGridTicksThePickedCell() {
        LivePreviewFragment fragment = new LivePreviewFragment();
        show(fragment, R.id.live_preview_grid);
        fragment.reset(null);
        ViewGroup grid = layout(R.id.live_preview_grid);
        // The original theme in cell 0 is ticked before any click.
        assertEquals(View.VISIBLE, visibility(grid, 0, R.id.grid_tick));
        grid.getChildAt(12).performClick();
        grid = layout(R.id.live_preview_grid);
        assertEquals(View.VISIBLE, visibility(grid, 12, R.id.grid_tick));
        assertEquals(View.GONE, visibility(grid, 0, R.id.grid_tick));
    }

    @Test
    public void postEditStripStartsOnTheActiveThemeShowsLocksAndReportsAFilterPick() {
        // The strip reads the movie and the active theme from static application state, so both
        // are set before the fragment is shown.
        AADazzleApplication.setMovie(new MoviePlayer());
        AADazzleApplication.setmActiveFlavourInfo(AppUtils.getDefaultTheme());
        ThemeFilterFragmentPostProcessing fragment = new ThemeFilterFragmentPostProcessing();
        fragment.setmCustomVideoFlavourCallback(host);
        RecyclerView strip = (RecyclerView) show(fragment, R.id.them_filter_recyclerview);
        // Original first, vintage next, the eleven themes, then the other colour filters
        // (no-filter left out).
        assertEquals(23, strip.getAdapter().getItemCount());
        int pink = AppUtils.getColor(host, R.color.app_accent_pink);
        // Position 0, the active original theme, has a pink label background.
        assertEquals(pink, background(strip, 0));
        // Position 3 is 0 original, 1 vintage, 2 theme 401, 3 theme 402, the sold haunted theme.
        assertEquals(View.VISIBLE, strip.findViewHolderForAdapterPosition(3).itemView
                .findViewById(R.id.pro_badge).getVisibility());

        // Position 13 is 2 + 11, the first colour filter after the themes, reported as 503; the
        // total 23 is 2 + 11 + 10.
        strip.findViewHolderForAdapterPosition(13).itemView.findViewById(R.id.grid_image).performClick();
        assertEquals("filter 503", host.events.get(0));
        strip = (RecyclerView) layout(R.id.them_filter_recyclerview);
        assertEquals(pink, background(strip, 13));
    }

    /**
     * Reads the label's background colour; the cast requires a solid colour background on that
     * label.
     */
    private static int background(RecyclerView strip, int position) {
        return ((ColorDrawable) strip.findViewHolderForAdapterPosition(position).itemView
                .findViewById(R.id.grid_text).getBackground()).getColor();
    }

    @Test
    public void slideshowThemeAndSoundtrackListsReportTapsAndPreviews() {
        VZThemeMusic music = new VZThemeMusic("Big Times", "Viztunes", "thumbs/big.png", "big.mp3");
        List<VZTheme> themes = new ArrayList<>();
        // The second theme has no soundtrack, which shows the theme list taps do not depend on
        // one.
        themes.add(new VZTheme("sci_fi", "thumbs/scifi.png", music));
        themes.add(new VZTheme("eight_mm", "thumbs/8mm.png", null));
        ThemeFragment themeList = new ThemeFragment();
        themeList.setThemes(themes);
        RecyclerView list = (RecyclerView) show(themeList, R.id.theme_list_recycler);
        assertEquals(2, list.getAdapter().getItemCount());
        View second = list.findViewHolderForAdapterPosition(1).itemView;
        // Tapping the image picks the theme and tapping the preview button previews it, giving the
        // first two events.
        second.findViewById(R.id.themeImageView).performClick();
        second.findViewById(R.id.btnThemePreview).performClick();

        DZThemeMusicFragment soundtracks = new DZThemeMusicFragment();
        soundtracks.setSoundtracks(Arrays.asList(music));
        // The soundtrack fragment replaces the theme list in the same container and uses the same
        // recycler id.
        list = (RecyclerView) show(soundtracks, R.id.theme_list_recycler);
        View row = list.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("Viztunes", ((TextView) row.findViewById(R.id.soundtrackAuthor)).getText().toString());
        row.findViewById(R.id.btnSoundtrackPreview).performClick();
        // Tapping preview shows the row's progress bar.
        assertEquals(View.VISIBLE, row.findViewById(R.id.soundtrack_progress_bar).getVisibility());
        row.findViewById(R.id.soundtrackImageView).performClick();
        // Events come in tap order: theme pick, theme preview, soundtrack preview, soundtrack
        // pick.
        assertEquals(Arrays.asList("theme eight_mm", "preview eight_mm", "listen Big Times", "soundtrack Big Times"),
                host.events);
    }
}
