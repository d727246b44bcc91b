/*
 * Shows the soundtracks it was given through a ThemeSoundtrackAdapter. Picks and previews go to a
 * listener, which is either set explicitly or taken from the host context. setSoundtracks and
 * setListener must run before onCreateView, because the adapter is built there from the values
 * held at that moment.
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

import com.globaldelight.cinema.moviesettings.VZThemeMusic;
import com.pribelio.slowmotion.glitchvideo.star.video.R;
import com.pribelio.slowmotion.glitchvideo.star.video.adapters.ThemeSoundtrackAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * The slideshow's soundtrack list: the themes' music through ThemeSoundtrackAdapter. A tap picks
 * the soundtrack, the play button previews it; both go to the host.
 */
public class DZThemeMusicFragment extends Fragment {

    public interface ISoundtrackPreviewListener {
        void onSoundtrackClick(VZThemeMusic soundtrack);

        void onSoundtrackPreviewClick(VZThemeMusic soundtrack);
    }

    private List<VZThemeMusic> mSoundtracks = new ArrayList<>();
    private ISoundtrackPreviewListener mListener;
    private ThemeSoundtrackAdapter mAdapter;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A listener set through setListener before attach takes priority over the host activity.
        if (mListener == null && context instanceof ISoundtrackPreviewListener) {
            mListener = (ISoundtrackPreviewListener) context;
        }
    }

    public void setListener(ISoundtrackPreviewListener listener) {
        mListener = listener;
    }

    /**
     * The list is only read when the view is created. A later call does not reach an adapter that
     * is already showing.
     */
    public void setSoundtracks(List<VZThemeMusic> soundtracks) {
        mSoundtracks = soundtracks;
    }

    /**
     * The preview of the playing row ended or was stopped by the host.
     */
    public void stopPreview() {
        // This does nothing before the view exists or after onCreateView has never run.
        if (mAdapter != null) {
            mAdapter.stopPreview();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_theme_list, container, false);
        RecyclerView list = (RecyclerView) root.findViewById(R.id.theme_list_recycler);
        list.setLayoutManager(new LinearLayoutManager(getActivity()));
        mAdapter = new ThemeSoundtrackAdapter(getActivity(), mSoundtracks, mListener);
        list.setAdapter(mAdapter);
        return root;
    }

    @Override
    public void onDestroyView() {
        // Stops thumbnail loads before the view goes, so they do not finish into a destroyed list.
        if (mAdapter != null) {
            mAdapter.cancelThumbnailLoading();
        }
        super.onDestroyView();
    }
}
