/*
 * Shows a horizontal list of theme filters for post-editing and connects it to a download handler
 * and to host callbacks. The adapter reports selections and download requests to this fragment.
 * The fragment forwards selections to the two callbacks the host sets and hands download work to
 * DownloadHandler. The handler reports progress back, and the fragment refreshes the matching
 * adapter item, reading progress from a position-keyed map it shares with the handler. It also
 * sets up a Facebook share dialog whose results arrive through onActivityResult.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.fragments;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.pribelio.slowmotion.glitchvideo.star.video.InApp.store.StoreProduct;
import com.pribelio.slowmotion.glitchvideo.star.video.R;
import com.pribelio.slowmotion.glitchvideo.star.video.adapters.ThemeFilterAdapter;
import com.pribelio.slowmotion.glitchvideo.star.video.model.DownloadHandler;
import com.pribelio.slowmotion.glitchvideo.star.video_framework.download.DownloadRequest;

import java.util.HashMap;

public class ThemeFilterFragmentPostProcessing extends Fragment implements ThemeFilterAdapter.ThemeFilterListener, DownloadHandler.DownloadCallback {
    private static final String TAG = "ThemeFilterFragmentPostProcessing";
    private static final boolean VERBOSE = false;
    private RecyclerView mRecyclerView;
    private ThemeFilterAdapter mAdapter;
    private DownloadHandler mDownloadHandler;
    /**
     * Shared with DownloadHandler through setProgressList; onUpdated reads the current value for a
     * position from it.
     */
    private HashMap<Integer, Integer> mProgressList = new HashMap<>();
    private FilterGridFragment.CustomVideoFlavourCallback mCustomVideoFlavourCallback;
    private FlavourSelectionCallback mFlavourSelectionCallback;

    private ShareDialog shareDialog;
    private CallbackManager callbackManager;
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Passes activity results to the Facebook callback manager, so the share dialog's
        // registered callback receives them.
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    public void setmCustomVideoFlavourCallback(FilterGridFragment.CustomVideoFlavourCallback mCustomVideoFlavourCallback) {
        this.mCustomVideoFlavourCallback = mCustomVideoFlavourCallback;
    }

    public void setmFlavourSelectionCallback(FlavourSelectionCallback mFlavourSelectionCallback) {
        this.mFlavourSelectionCallback = mFlavourSelectionCallback;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The handler is created here, before setView hands it the progress map, and it is
        // released in onDestroyView.
        mDownloadHandler = new DownloadHandler(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.theme_filter_layout_postediting, container, false);
        callbackManager =  CallbackManager.Factory.create();
        shareDialog = new ShareDialog(this);
        shareDialog.registerCallback(callbackManager, new FacebookCallback<Sharer.Result>() {
            @Override
            public void onSuccess(Sharer.Result result) {
                Log.d("facebook test", "onSuccess: "+result.getPostId());

            }

            @Override
            public void onCancel() {
                Log.d("facebook test", "onCancel: ");
            }

            @Override
            public void onError(FacebookException error) {
                Log.d("facebook test", "onError: ");
            }
        });
        setView(v);
        return v;
    }

    private void setView(View v) {
        mAdapter = new ThemeFilterAdapter(getActivity(), this);
        mDownloadHandler.setProgressList(mProgressList);

        mRecyclerView = (RecyclerView) v.findViewById(R.id.them_filter_recyclerview);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false) {
            @Override
            public void smoothScrollToPosition(final RecyclerView recyclerView, final RecyclerView.State state, final int position) {
                super.smoothScrollToPosition(recyclerView, state, position);
            }
        };
        mRecyclerView.setLayoutManager(mLayoutManager);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        ((SimpleItemAnimator) mRecyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
        mRecyclerView.setAdapter(mAdapter);
        mAdapter.notifyDataSetChanged();
    }


    /**
     * To open the filter and set position of the recycler view
     */
    public void openThemeFilter() {
        // Refreshes the selection, then scrolls to it; this needs onCreateView to have created the
        // adapter and list.
        mAdapter.updateSelection();
        mRecyclerView.scrollToPosition(mAdapter.getSelectedPosition());
    }

    @Override
    public void onSelectingFlavour(HashMap<String, Object> map) {
        if (mFlavourSelectionCallback != null)
            mFlavourSelectionCallback.onSelectingFlavour(map);
    }

    /**
     * Shows a link share in feed mode only when the dialog can show link content; otherwise it
     * does nothing.
     */
    public void onSelectingHiphop(){
        if (ShareDialog.canShow(ShareLinkContent.class)) {
            ShareLinkContent content = new ShareLinkContent.Builder()
                    .setContentUrl(Uri.parse("https://www.google.co.in"))
                    .build();
            shareDialog.show(content, ShareDialog.Mode.FEED);
        }
    }

    @Override
    public void onFilterSelected(HashMap<String, Object> map) {
        if (mCustomVideoFlavourCallback != null) {
            mCustomVideoFlavourCallback.onSelectingCustomVideoFlavour(map);
        }
    }

    @Override
    public boolean isDownloading(int position) {
        return mDownloadHandler.isDownloading(position);
    }

    @Override
    public boolean isActiveDownload(int position) {
        return mDownloadHandler.isActiveDownload(position);
    }

    @Override
    public void onStartDownload(DownloadRequest item, int position) {
        mDownloadHandler.startDownload(item, position);
    }

    @Override
    public void cancelDownload(int position) {
        mDownloadHandler.cancelDownload(position);
    }

    @Override
    public void onStarted(final int position) {
        // Posted to the RecyclerView so the zero-progress update runs on the UI thread.
        mRecyclerView.post(new Runnable() {
            @Override
            public void run() {
                mAdapter.updateDownloadProgress(0, position);
            }
        });

    }

    @Override
    public void onUpdated(final int position) {
        // Uses the value the handler stored for this position in the shared progress map.
        mAdapter.updateDownloadProgress(mProgressList.get(position), position);
    }

    @Override
    public void onCompleted(final int position) {
        // The position is a download position, which findPosition maps to an adapter position
        // before the item is refreshed.
        mAdapter.notifyItemChanged(mAdapter.findPosition(position));
    }

    @Override
    public void onFailed(int errorCode, final int position) {
        // Error code -4 skips the toast; every failure still refreshes the item.
        if (errorCode != -4)
            Toast.makeText(getContext(), getString(R.string.download_failure), Toast.LENGTH_SHORT).show();
        mAdapter.notifyItemChanged(mAdapter.findPosition(position));

    }

    @Override
    public void onDestroyView() {
        // Releases the handler together with the view.
        mDownloadHandler.release();
        super.onDestroyView();
    }

    public View getFilterView(int position) {
        // The position must currently be laid out, since findViewHolderForAdapterPosition returns
        // null otherwise.
        return ((ThemeFilterAdapter.ThemeFilterViewHolder) mRecyclerView.findViewHolderForAdapterPosition(position)).thumbnail;

    }

    public void scrollRecyclerView(final int index) {
        // Posted so the scroll runs after any pending layout pass.
        mRecyclerView.post(new Runnable() {
            @Override
            public void run() {
                mRecyclerView.scrollToPosition(index);
            }
        });
    }

    /**
     * To update the purchase
     */
    public void update(StoreProduct storeProduct, boolean isStoreDisplayed) {
        // Passes the store product and whether the store is displayed, then redraws every item.
        mAdapter.setStoreProduct(storeProduct, isStoreDisplayed);
        mAdapter.notifyDataSetChanged();

    }

    @Override
    public void onPlaybackPaused() {
        // Any exception, including one from a callback that was never set, is printed and
        // swallowed.
        try {
            mFlavourSelectionCallback.onPlaybackPaused();
        }catch (Exception e){
            e.printStackTrace();
        }
    }
}
