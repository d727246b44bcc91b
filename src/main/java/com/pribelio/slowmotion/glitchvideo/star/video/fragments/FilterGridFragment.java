/*
 * Shows a grid of extra video flavours from FilterListFactory and forwards each choice to the host
 * activity, which must implement CustomVideoFlavourCallback. Tapping a grid cell, or the adapter
 * calling onSelectingFlavour, hands that item's map to the host, while onClick hands it null.
 * While resumed, the fragment listens for "orientation" messages from NotificationCenter and tells
 * the adapter whether the device is in landscape. Its download and filter hooks from
 * OnDemandUpdateHandler and FilterListener do nothing and report no downloads.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;

import com.pribelio.slowmotion.glitchvideo.star.video.R;
import com.pribelio.slowmotion.glitchvideo.star.video.activity.AADazzleApplication;
import com.pribelio.slowmotion.glitchvideo.star.video.adapters.FilterGridAdapter;
import com.pribelio.slowmotion.glitchvideo.star.video.notificationcentre.NotificationCenter;
import com.pribelio.slowmotion.glitchvideo.star.video.listeners.FilterListener;
import com.pribelio.slowmotion.glitchvideo.star.video.utils.AppUtils;
import com.pribelio.slowmotion.glitchvideo.star.video.utils.DeviceUtils;
import com.pribelio.slowmotion.glitchvideo.star.video.utils.FilterListFactory;
import com.pribelio.slowmotion.glitchvideo.star.video_framework.download.DownloadRequest;

import java.util.ArrayList;
import java.util.HashMap;

public class FilterGridFragment extends Fragment
        implements View.OnClickListener, OnDemandUpdateHandler, FilterListener {

    private static final boolean VERBOSE = false;
    private static final String TAG = "FilterGridFragment";
    private static final int FADE_DURATION = 1000;
    private ArrayList<HashMap<String, Object>> mFlavourInfo;
    private GridView mPortraitGrid;
    private FilterGridAdapter mAdapter;
    private ThemeFilterGrid.ItemDimensionsListener mItemDimensionsListener;
    private CustomVideoFlavourCallback mCallback;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Casting here fails at once with ClassCastException when the host does not implement the
        // callback.
        mCallback = (CustomVideoFlavourCallback) context;
    }

    /**
     * A non-null listener fades the grid in over FADE_DURATION milliseconds, and null hides it at
     * once. Before onCreateView, only the listener is stored.
     */
    public void setItemDimensionsListener(final ThemeFilterGrid.ItemDimensionsListener listener) {
        mItemDimensionsListener = listener;

        if (mItemDimensionsListener != null) {
            if (mPortraitGrid != null) {
                mPortraitGrid.animate().alpha(1).setDuration(FADE_DURATION).start();
            }
        } else if (mPortraitGrid != null) {
            mPortraitGrid.setAlpha(0);
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_filter_grid, container, false);

        // The cast assumes the inflater attached FrameLayout params from the container. The margin
        // is reduced by the navigation bar height, so a 0 margin with a 126 px bar gives -126.
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) rootView.getLayoutParams();
        lp.bottomMargin = lp.bottomMargin - DeviceUtils.getNavigationBarHeight(getActivity());

        // The same list backs the adapter and the click handler, so a grid position indexes the
        // matching map.
        mFlavourInfo = FilterListFactory.getAdditionalItems();
        mAdapter = new FilterGridAdapter(getActivity(), mFlavourInfo, this);

        setupGridView(rootView);
        return rootView;
    }

    private void setupGridView(View rootView) {
        mPortraitGrid = (GridView) rootView.findViewById(R.id.grid_potrait);
        mPortraitGrid.setAdapter(mAdapter);
        mPortraitGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes mFlavourInfo directly, so the list must not change without the
                // adapter being told.
                mCallback.onSelectingCustomVideoFlavour(mFlavourInfo.get(position));
            }
        });
        // Fades the grid in on creation whatever the listener is, so a null listener set earlier
        // does not keep it hidden.
        mPortraitGrid.animate().alpha(1).setDuration(FADE_DURATION).start();
    }

    // Invoked by name through NotificationCenter
    @SuppressWarnings("unused")
    public void changeViewConfigToLandscape(Object msgObj) {
        // The message must be a boxed Integer angle; anything else, or null, throws on the cast
        // and unboxing.
        int angle = (int) msgObj;
        boolean isSetSelected = AppUtils.isLandscape(angle);
        mAdapter.setSelected(isSetSelected);
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registered here and removed in onPause, so messages reach the fragment only while it is
        // resumed. The current angle is applied at once, so the grid is right without waiting for
        // a message.
        NotificationCenter.getInstance().addObserverForKey("orientation", this, "changeViewConfigToLandscape");
        int deviceAngle = AADazzleApplication.getDeviceAngle();
        changeViewConfigToLandscape(deviceAngle);
    }

    @Override
    public void onPause() {
        super.onPause();
        NotificationCenter.getInstance().removeObserverForKey("orientation", this);
    }

    @Override
    public void onClick(View v) {
        // Sends null instead of a flavour map to the host.
        mCallback.onSelectingCustomVideoFlavour(null);
    }

    @Override
    public void onSelectingFlavour(HashMap<String, Object> flavourInfo) {
        mCallback.onSelectingCustomVideoFlavour(flavourInfo);
    }

    /**
     * Clears the adapter's cache and does nothing if the view was never created.
     */
    public void release() {
        if (mAdapter != null) {
            mAdapter.clearCache();
        }

    }

    @Override
    public void updateItem(int id) {

    }

    @Override
    public void updateItem(int id, int progress) {

    }

    public void update() {
        // isAdded keeps the adapter from refreshing while the fragment is detached.
        if (isAdded() && mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void cancelDownload(int index) {

    }

    @Override
    public void onStartDownload(DownloadRequest request, int index) {

    }

    @Override
    public void onFilterSelected(HashMap<String, Object> filterInfo) {

    }

    @Override
    public boolean isDownloading(int index) {
        // Always false, so no grid item is treated as downloading.
        return false;
    }

    @Override
    public boolean isActiveDownload(int index) {
        return false;
    }

    public void onSelectingHiphop() {

    }

    /**
     * Implemented by the host activity; receives the chosen flavour map, or null from onClick.
     */
    public interface CustomVideoFlavourCallback {
        void onSelectingCustomVideoFlavour(HashMap<String, Object> flav);
    }
}
