/*
 * Builds, in code, a full-screen frame with a centered spinner that swallows touches. When its
 * view is destroyed it tells the attaching context, if that context implements
 * DZProgressbarCallback.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

/**
 * A spinner laid over the screen while work runs; the host hears when it is closed.
 */
public class ProgressbarFragment extends Fragment {
    /**
     * Stays null when the host does not implement the callback; the host is then told nothing.
     */
    private DZProgressbarCallback mCallback;

    public interface DZProgressbarCallback {
        void onFragmentClosed();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof DZProgressbarCallback) {
            mCallback = (DZProgressbarCallback) context;
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        FrameLayout root = new FrameLayout(inflater.getContext());
        // The clickable frame takes taps, so views beneath the spinner cannot be touched while it
        // shows.
        root.setClickable(true);
        ProgressBar bar = new ProgressBar(inflater.getContext());
        root.addView(bar, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        return root;
    }

    @Override
    public void onDestroyView() {
        // Runs each time the view goes, whether the fragment is removed or replaced, so the host
        // hears once per shown spinner.
        super.onDestroyView();
        if (mCallback != null) {
            mCallback.onFragmentClosed();
        }
    }
}
