/*
 * Shows the given themes as a sideways-scrolling list and passes taps on a card, and on its
 * preview button, to one listener. The listener comes from setListener or, failing that, from the
 * host activity when it implements the interface. Themes and listener must be in place before the
 * view is created, because the adapter is built with them at that point.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.globaldelight.cinema.moviesettings.VZTheme;
import com.pribelio.slowmotion.glitchvideo.star.video.R;
import com.pribelio.slowmotion.glitchvideo.star.video.adapters.ThemeListAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * The slideshow's theme strip: one card per theme through ThemeListAdapter. A tap picks the theme,
 * the preview button previews it; both go to the host.
 */
public class ThemeFragment extends Fragment {

    public interface IThemePreviewClickListener {
        void onThemeClick(VZTheme theme);

        void onThemePreviewClick(VZTheme theme, ImageView thumbnailView);
    }

    private List<VZTheme> mThemes = new ArrayList<>();
    private IThemePreviewClickListener mListener;
    private ThemeListAdapter mAdapter;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A listener given through setListener before attach wins and the activity is only a
        // fallback; with neither, the adapter gets null.
        if (mListener == null && context instanceof IThemePreviewClickListener) {
            mListener = (IThemePreviewClickListener) context;
        }
    }

    public void setListener(IThemePreviewClickListener listener) {
        mListener = listener;
    }

    /**
     * Only the field is replaced, and an adapter already built keeps the list it was given, so
     * call this before onCreateView.
     */
    public void setThemes(List<VZTheme> themes) {
        mThemes = themes;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_theme_list, container, false);
        RecyclerView list = (RecyclerView) root.findViewById(R.id.theme_list_recycler);
        list.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
        mAdapter = new ThemeListAdapter(getActivity(), mThemes, mListener);
        list.setAdapter(mAdapter);
        return root;
    }

    @Override
    public void onDestroyView() {
        // The adapter is null when no view was ever created; stopping its thumbnail work here
        // keeps loads from running for a list that is gone.
        if (mAdapter != null) {
            mAdapter.stopThumbnailLoading();
        }
        super.onDestroyView();
    }
}
