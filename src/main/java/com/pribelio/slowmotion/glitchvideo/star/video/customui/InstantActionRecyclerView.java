package com.pribelio.slowmotion.glitchvideo.star.video.customui;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

/**
 * The strip of instant effects. It tells its listener (the effects adapter) how wide it is and
 * which page is showing, so the adapter can size and place its items.
 */
public class InstantActionRecyclerView extends RecyclerView {
    private InstantActionListener mListener;
    private int mPage;

    /**
     * Implemented by the adapter of the strip.
     */
    public interface InstantActionListener {
        void setMode(int mode);

        void setContainerSize(int size);

        int getItemWidth(int position);

        int getItemOffset(int position);

        void setPage(int page);
    }

    public InstantActionRecyclerView(Context context) {
        super(context);
    }

    public InstantActionRecyclerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public void setIAAdapter(RecyclerView.Adapter adapter) {
        setAdapter(adapter);
    }

    /**
     * Null detaches the current listener (the strip of the other orientation then drives it).
     */
    public void setInstantActionListener(InstantActionListener listener) {
        mListener = listener;
        if (listener != null && getWidth() > 0) {
            listener.setContainerSize(getWidth());
        }
    }

    public InstantActionListener getInstantActionListener() {
        return mListener;
    }

    public void refresh() {
        if (mListener != null) {
            if (getWidth() > 0) {
                mListener.setContainerSize(getWidth());
            }
            mListener.setPage(mPage);
        }
        if (getAdapter() != null) {
            getAdapter().notifyDataSetChanged();
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (mListener != null && w > 0) {
            mListener.setContainerSize(w);
        }
    }

    @Override
    public void onScrollStateChanged(int state) {
        super.onScrollStateChanged(state);
        if (state == SCROLL_STATE_IDLE && mListener != null && getLayoutManager() instanceof LinearLayoutManager) {
            int first = ((LinearLayoutManager) getLayoutManager()).findFirstCompletelyVisibleItemPosition();
            if (first >= 0) {
                mPage = first;
                mListener.setPage(first);
            }
        }
    }
}
