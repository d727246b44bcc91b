package com.pribelio.slowmotion.glitchvideo.star.video.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pribelio.slowmotion.glitchvideo.star.video.R;

/**
 * One list of the music selection screen: the popular tracks with the genre cards, a genre's
 * tracks, or the device's music. The screen hands it the adapter to show.
 */
public class DZMusicListFragment extends Fragment {

    /**
     * A genre card was tapped on the popular tracks list.
     */
    public interface DZMusicListCallback {
        void openGenreList(String genre);
    }

    private RecyclerView mRecyclerView;
    private RecyclerView.Adapter mAdapter;

    public void setAdapter(RecyclerView.Adapter adapter) {
        mAdapter = adapter;
        if (mRecyclerView != null) {
            mRecyclerView.setAdapter(adapter);
        }
    }

    public RecyclerView.Adapter getAdapter() {
        return mAdapter;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_music_list, container, false);
        mRecyclerView = (RecyclerView) root.findViewById(R.id.music_list_recycler);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        mRecyclerView.setAdapter(mAdapter);
        return root;
    }

    @Override
    public void onDestroyView() {
        mRecyclerView = null;
        super.onDestroyView();
    }
}
