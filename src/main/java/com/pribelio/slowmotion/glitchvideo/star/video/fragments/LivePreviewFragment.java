/*
 * Builds a grid of all themes followed by the extra filter items and marks the app-wide active
 * flavour as selected. The listener comes from setOnDemandResourceDownloadCallback or, if none was
 * set, from the host at attach. It reaches ThemeGridAdapter2 only if it is present before
 * onCreateView. After that, the host drives the grid through reset, update and the two updateItem
 * calls.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.pribelio.slowmotion.glitchvideo.star.video.R;
import com.pribelio.slowmotion.glitchvideo.star.video.activity.AADazzleApplication;
import com.pribelio.slowmotion.glitchvideo.star.video.adapters.ThemeGridAdapter2;
import com.pribelio.slowmotion.glitchvideo.star.video.listeners.FilterListener;
import com.pribelio.slowmotion.glitchvideo.star.video.utils.FilterListFactory;
import com.pribelio.slowmotion.glitchvideo.star.video_framework.player.CameraRecorderFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The camera screen's theme grid (right pane): themes and filters in one grid through
 * ThemeGridAdapter2. Picks and on-demand theme downloads go to the screen, which reports the
 * download progress back through updateItem.
 */
public class LivePreviewFragment extends Fragment implements OnDemandUpdateHandler {

    private GridView mGrid;
    private ThemeGridAdapter2 mAdapter;
    private List<HashMap<String, Object>> mItems;
    private FilterListener mFilterListener;
    private CameraRecorderFragment mCameraFragment;
    private View mRootLayout;
    private int mCameraWidth;
    private int mCameraHeight;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A listener set before attaching is kept instead of the host.
        if (mFilterListener == null && context instanceof FilterListener) {
            mFilterListener = (FilterListener) context;
        }
    }

    public void setOnDemandResourceDownloadCallback(FilterListener listener) {
        mFilterListener = listener;
    }

    public void setLiveVideoCaptureFragment(CameraRecorderFragment cameraFragment, View rootLayout) {
        mCameraFragment = cameraFragment;
        mRootLayout = rootLayout;
    }

    public void setCameraSize(int width, int height) {
        mCameraWidth = width;
        mCameraHeight = height;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_live_preview, container, false);
        mGrid = (GridView) root.findViewById(R.id.live_preview_grid);
        // Copies, since the grid marks its own pick in the items.
        mItems = new ArrayList<>();
        // Flavours come first and the additional items after them, which fixes their positions in
        // the grid.
        for (HashMap<String, Object> item : FilterListFactory.getFlavours()) {
            mItems.add(new HashMap<>(item));
        }
        for (HashMap<String, Object> item : FilterListFactory.getAdditionalItems()) {
            mItems.add(new HashMap<>(item));
        }
        mAdapter = new ThemeGridAdapter2(getActivity(), mItems, mFilterListener);
        // The grid starts with the app-wide active flavour marked.
        mAdapter.setSelectedItem(AADazzleApplication.getmActiveFlavourInfo());
        mGrid.setAdapter(mAdapter);
        return root;
    }

    /**
     * Marks the given flavour (a theme or a filter) as the selected cell.
     */
    public void reset(HashMap<String, Object> flavourInfo) {
        if (mAdapter != null) {
            mAdapter.setSelectedItem(flavourInfo);
        }
    }

    public void update() {
        // The redraw is skipped while detached or before the view exists.
        if (isAdded() && mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void updateItem(int id) {
        // The id is not needed here; the whole grid is redrawn.
        update();
    }

    /**
     * Shows the progress on the visible cell of the theme being downloaded.
     */
    @Override
    public void updateItem(int id, int progress) {
        // Before onCreateView there are no cells to update.
        if (mGrid == null) {
            return;
        }
        // Only cells currently on screen are searched, through the view-holder tag each cell
        // carries.
        for (int i = 0; i < mGrid.getChildCount(); i++) {
            Object tag = mGrid.getChildAt(i).getTag();
            if (tag instanceof ThemeGridAdapter2.ThemeGridViewHolder) {
                ThemeGridAdapter2.ThemeGridViewHolder holder = (ThemeGridAdapter2.ThemeGridViewHolder) tag;
                Object flavourId = holder.item.get("FLAVOUR_ID");
                // FLAVOUR_ID is compared as an int; cells whose item has no FLAVOUR_ID are
                // skipped.
                if (flavourId != null && (int) flavourId == id) {
                    holder.updateProgress(progress);
                }
            }
        }
    }
}
