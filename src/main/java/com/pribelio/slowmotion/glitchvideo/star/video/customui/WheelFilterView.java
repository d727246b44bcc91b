/*
 * A frame around a WheelView that lets the user pick one video filter and one audio filter; each
 * mode has its own list, adapter, real-item count and selected index. On inflation it loads all
 * filters, wires up the wheel listener and applies the flavour whose id is 0. applyFilterConfig
 * rebuilds both lists from the config's id arrays, pads them with null slots and selects the
 * config's starting filter. The active filters live in static AADazzleApplication state. Wheel
 * selection, clearSelection and the playback end callbacks update that state together with the
 * local indices. All touch input is forwarded to the wheel.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.customui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.pribelio.slowmotion.glitchvideo.star.video.R;
import com.pribelio.slowmotion.glitchvideo.star.video.activity.AADazzleApplication;
import com.pribelio.slowmotion.glitchvideo.star.video.adapters.FilterModeListener;
import com.pribelio.slowmotion.glitchvideo.star.video.customui.wheel_view.OnWheelItemChangedListener;
import com.pribelio.slowmotion.glitchvideo.star.video.customui.wheel_view.WheelView;
import com.pribelio.slowmotion.glitchvideo.star.video.utils.AppUtils;
import com.pribelio.slowmotion.glitchvideo.star.video.utils.FilterListFactory;
import com.pribelio.slowmotion.glitchvideo.star.video.playback.PlaybackController;

import java.util.ArrayList;
import java.util.HashMap;

public class WheelFilterView extends FrameLayout implements PlaybackController.PlaybackListener {
    private static final String TAG = "WheelFilterView";
    private WheelView wheelView;
    private FilterModeListener filterSelectionCallback;


    /**
     * These count the real filters in each list before null padding, and onModeChanged passes them
     * to setTotalItems.
     */
    private int videoFilterCount = 0;
    private int audioFilterCount = 0;

    private ArrayList<HashMap<String, Object>> videoFilters = new ArrayList<>();
    private ArrayList<HashMap<String, Object>> audioFilters = new ArrayList<>();
    private ArrayList<HashMap<String, Object>> extraFilters = new ArrayList<>();
    private ArrayList<HashMap<String, Object>> allFilters;

    private FilterWheelAdapter videoAdapter;
    private FilterWheelAdapter audioAdapter;
    private FilterWheelAdapter extraAdapter;
    /**
     * True when a list has fewer real filters than the wheel's mid offset; in that case no leading
     * null slot is inserted, and the flag is passed to setImmovableWheel.
     */
    private boolean immovableVideoWheel;
    private boolean immovableAudioWheel;

    /**
     * 0 shows video filters and 1 shows audio filters; the value is set only in onModeChanged.
     */
    private int currentMode;

    /**
     * These are indexes into the padded lists, or -1 for no selection, and they shift by one when
     * a leading null slot is inserted.
     */
    private int selectedVideoIndex = -1;
    private int selectedAudioIndex = -1;
    private int unusedIndex = -1;
    private final Handler handler = new Handler();

    public WheelFilterView(Context context) {
        this(context, null);
    }

    public WheelFilterView(Context context, AttributeSet attrs) {
        super(context, attrs);
        videoAdapter = new FilterWheelAdapter(context);
        audioAdapter = new FilterWheelAdapter(context);
        extraAdapter = new FilterWheelAdapter(context);
        videoAdapter.setItems(videoFilters);
        audioAdapter.setItems(audioFilters);
        extraAdapter.setItems(extraFilters);
    }

    public void setFilterSelectionCallback(FilterModeListener filterSelectionCallback) {
        this.filterSelectionCallback = filterSelectionCallback;
    }

    /**
     * Reads wheelView and allFilters, so onFinishInflate must have set both first, as it does
     * before its own call here.
     */
    public void applyFilterConfig(HashMap<String, Object> filterConfig) {
        //Reset filters
        videoFilters.clear();
        audioFilters.clear();
        extraFilters.clear();
        // Clears the global active filters and tells the listener to drop both: code 0 for audio
        // and 1 for video, the same codes the wheel listener uses.
        AADazzleApplication.setActiveVideoFilter(null);
        AADazzleApplication.setActiveAudioFilter(null);
        selectedVideoIndex = -1;
        selectedAudioIndex = -1;
        if (filterSelectionCallback != null) {
            filterSelectionCallback.onRemoveFilter(0);
            filterSelectionCallback.onRemoveFilter(1);
        }

        // The starting filter's FILTER_TYPE picks the wheel mode at the end of this method: 1
        // means video, 0 means audio.
        HashMap<String, Object> startingFilter = FilterListFactory.getFilterById(((Integer) filterConfig.get("default_filter_id")));
        int startingfilterId = (int) startingFilter.get("FILTER_ID");
        int startingfilterType = (int) startingFilter.get("FILTER_TYPE");
        //Configure video filter list
        int[] videoFilterIDs = (int[]) filterConfig.get("LIVE_FLAVOUR_VIDEO_FX");
        int[] audioFilterIDs = (int[]) filterConfig.get("LIVE_FLAVOUR_AUDIO_FX");
        // Each list follows the order of the config's id array. An id not found in allFilters is
        // skipped without advancing index, so indices stay dense.
        int index = 0;
        if (null != videoFilterIDs) {
            for (int id : videoFilterIDs) {

                for (HashMap<String, Object> filter : allFilters) {
                    if (((int) filter.get("FILTER_ID")) == id) {
                        // If the starting filter appears in the list, its position becomes the
                        // initial selection; otherwise the index stays -1.
                        if (((int) filter.get("FILTER_ID")) == startingfilterId) {
                            selectedVideoIndex = index;
                        }
                        videoFilters.add(filter);
                        index++;
                        break;
                    }
                }
            }
        }

        //Configure Audio Filter list
        if (null != audioFilterIDs) {
            // The audio positions are counted from zero, separately from the video list.
            index = 0;
            for (int id : audioFilterIDs) {
                for (HashMap<String, Object> filter : allFilters) {
                    if (((int) filter.get("FILTER_ID")) == id) {
                        if (((int) filter.get("FILTER_ID")) == startingfilterId) {
                            selectedAudioIndex = index;
                        }
                        audioFilters.add(filter);
                        index++;
                        break;
                    }
                }
            }
        }

        //Pad the video filter list with empty items
        int mid = wheelView.getWheelMidOffset();
        videoFilterCount = videoFilters.size();
        // With at least mid real filters the wheel can scroll. A null slot then goes in front,
        // which shifts any found selection one place to the right.
        if (videoFilters.size() >= mid) {
            videoFilters.add(0, null);
            if (selectedVideoIndex > -1)
                selectedVideoIndex = selectedVideoIndex + 1;
            immovableVideoWheel = false;
        } else {
            immovableVideoWheel = true;
        }

        int n = videoFilters.size() - 1;
        int rem = n % (mid - 1);
        rem = rem > 0 ? (mid - 1) - rem : rem;
        rem += 1;
        for (int i = 0; i < rem; i++) {
            videoFilters.add(null);
        }
        //Pad the audio filter list with empty items
        audioFilterCount = audioFilters.size();
        // Applies the same padding rules to the audio list as to the video list.
        if (audioFilters.size() >= mid) {
            audioFilters.add(0, null);
            if (selectedAudioIndex > -1)
                selectedAudioIndex = selectedAudioIndex + 1;
            immovableAudioWheel = false;
        } else {
            immovableAudioWheel = true;
        }

        n = audioFilters.size() - 1;
        rem = n % (mid - 1);
        rem = rem > 0 ? (mid - 1) - rem : rem;
        rem += 1;
        for (int i = 0; i < rem; i++) {
            audioFilters.add(null);
        }
        videoAdapter.setItems(videoFilters);
        audioAdapter.setItems(audioFilters);
        extraAdapter.setItems(extraFilters);

        // Type 1 selects video mode. Type 0 sets the audio filter, but id 100 still shows the
        // video wheel with the video index. Any other type sets no active filter and leaves the
        // wheel mode unchanged.
        if (startingfilterType == 1) {
            AADazzleApplication.setActiveVideoFilter(startingFilter);
            wheelView.setCurrentMode(0);
            wheelView.setSelectedItem(selectedVideoIndex);
        } else if (startingfilterType == 0) {
            AADazzleApplication.setActiveAudioFilter(startingFilter);
            if (startingfilterId == 100) {
                wheelView.setCurrentMode(0);
                wheelView.setSelectedItem(selectedVideoIndex);
            } else {
                wheelView.setCurrentMode(1);
                wheelView.setSelectedItem(selectedAudioIndex);
            }
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Children exist only after inflation, so the wheel is looked up here rather than in the
        // constructor.
        wheelView = (WheelView) findViewById(R.id.wheel_view);
        allFilters = FilterListFactory.getFilters();
        wheelView.setWheelListener(new WheelView.WheelListener() {
            @Override
            public void onItemSelected(int position) {
                // currentMode decides which padded list the wheel position indexes into.
                switch (currentMode) {
                    case 0: // Video filters

                        HashMap<String, Object> activeVideoFilter = AADazzleApplication.getActiveVideoFilter();

                        // Matches by FILTER_ID, so picking the filter that is already active
                        // toggles it off (listener code 1) and clears the wheel. The callback is
                        // used without a null check, so it must be set before the user selects.
                        if (activeVideoFilter != null && (int) activeVideoFilter.get("FILTER_ID") == (int) videoFilters.get(position).get("FILTER_ID")) {
                            filterSelectionCallback.onRemoveFilter(1);
                            AADazzleApplication.setActiveVideoFilter(null);
                            wheelView.clearSelection();
                            selectedVideoIndex = -1;
                        } else {
                            filterSelectionCallback.onSelectingFilter(videoFilters.get(position));
                            AADazzleApplication.setActiveVideoFilter(videoFilters.get(position));
                            selectedVideoIndex = position;
                        }
                        break;
                    case 1: // Audio filters
                        HashMap<String, Object> activeAudioFilter = AADazzleApplication.getActiveAudioFilter();
                        // This mirrors the video case, using the audio list and listener code 0.
                        if (activeAudioFilter != null && (int) activeAudioFilter.get("FILTER_ID") == (int) audioFilters.get(position).get("FILTER_ID")) {
                            filterSelectionCallback.onRemoveFilter(0);
                            AADazzleApplication.setActiveAudioFilter(null);
                            wheelView.clearSelection();
                            selectedAudioIndex = -1;
                        } else {
                            filterSelectionCallback.onSelectingFilter(audioFilters.get(position));
                            AADazzleApplication.setActiveAudioFilter(audioFilters.get(position));
                            selectedAudioIndex = position;
                        }
                        break;
                }
            }

            @Override
            public void onModeChanged(int modePosition) {
                // Swaps in the mode's adapter, scroll flag, real-item count and remembered index,
                // so each mode keeps its own pick across switches.
                if (modePosition == 0) {
                    wheelView.setImmovableWheel(immovableVideoWheel);
                    wheelView.setAdapter(videoAdapter);
                    wheelView.setTotalItems(videoFilterCount);
                    wheelView.setSelectedItem(selectedVideoIndex);
                } else if (modePosition == 1) {
                    wheelView.setImmovableWheel(immovableAudioWheel);
                    wheelView.setAdapter(audioAdapter);
                    wheelView.setTotalItems(audioFilterCount);
                    wheelView.setSelectedItem(selectedAudioIndex);
                }

                // Set after the wheel is reconfigured and before the listener is told, so later
                // selections index the newly shown list.
                currentMode = modePosition;
                if (filterSelectionCallback != null)
                    filterSelectionCallback.updateOnModeChanged(modePosition);
            }
        });
        HashMap<String, Object> defaultFilterConfig = null;
        // Keeps the flavour whose FLAVOUR_ID is 0; if several match, the last one wins.
        for (HashMap<String, Object> config : FilterListFactory.getFlavours()) {
            if(((Integer) config.get("FLAVOUR_ID")) == 0){
                defaultFilterConfig = config;
            }
        }
        applyFilterConfig(defaultFilterConfig);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Every event goes straight to the wheel without calling super, so child views of this
        // frame never receive touches through normal dispatch.
        return wheelView.onTouchEvent(ev);
    }

    public WheelView getWheelView() {
        return wheelView;
    }

    /**
     * Clears both modes' picks and the active filters, as the list's adapter does.
     */
    public void clearSelection() {
        // Unlike the playback end handlers, this resets state without notifying the
        // FilterModeListener.
        selectedVideoIndex = -1;
        selectedAudioIndex = -1;
        AADazzleApplication.setActiveVideoFilter(null);
        AADazzleApplication.setActiveAudioFilter(null);
        wheelView.clearSelection();
    }

    @Override
    public void onEndOfVideoInstantAction() {
        // Handler() binds to the looper of the thread that built this view, so the reset runs
        // there. It clears the wheel selection only while video mode is showing.
        handler.post(new Runnable() {
            @Override
            public void run() {
                selectedVideoIndex = -1;
                AADazzleApplication.setActiveVideoFilter(null);
                if (filterSelectionCallback != null) {
                    // Code 1 removes the video filter, matching the code the wheel listener uses
                    // for video.
                    filterSelectionCallback.onRemoveFilter(1);
                }
                if (currentMode == 0) {
                    wheelView.clearSelection();
                }
            }
        });

    }

    @Override
    public void onEndOfAudioInstantAction() {
        // Mirrors the video handler: it resets the audio index and the active audio filter, sends
        // listener code 0, and clears the wheel only while audio mode is showing.
        handler.post(new Runnable() {
            @Override
            public void run() {
                selectedAudioIndex = -1;
                AADazzleApplication.setActiveAudioFilter(null);
                if (filterSelectionCallback != null) {
                    filterSelectionCallback.onRemoveFilter(0);
                }
                if (currentMode == 1) {
                    wheelView.clearSelection();
                }
            }
        });
    }

    /**
     * Text actions have no state in this view, so there is nothing to reset.
     */
    @Override
    public void onEndOfTextInstantAction() {

    }

    /**
     * Maps each slot of a padded list to a drawable and a name. Null padding slots render as a
     * transparent drawable with an empty name, so the wheel can show them as blanks.
     */
    static class FilterWheelAdapter extends OnWheelItemChangedListener<HashMap<String, Object>> {

        /**
         * Static, so one transparent drawable is shared by every adapter instance.
         */
        private static final Drawable defaultDrawable = new ColorDrawable(Color.TRANSPARENT);
        private Context context;

        public FilterWheelAdapter(Context context) {

            this.context = context;
        }

        @Override
        public Drawable getItemDrawable(int position) {
            HashMap<String, Object> filter = items.get(position);
            if (null != filter) {
                return AppUtils.getDrawable(context, (int) filter.get("IMAGE"), context.getResources());
            } else {
                return defaultDrawable;
            }
        }

        @Override
        public String getItemName(int position) {
            HashMap<String, Object> filter = items.get(position);
            if (null != filter) {
                return (String) filter.get("FILTER_NAME");
            } else {
                return "";
            }
        }
    }
}
