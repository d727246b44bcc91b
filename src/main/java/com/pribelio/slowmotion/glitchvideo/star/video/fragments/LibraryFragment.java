/*
 * Shows the device's photos and videos as a selectable grid with three tabs (gallery, albums,
 * recommended) and passes each pick on to the host. onCreateView takes the LibraryConfig from
 * setConfig or from the activity's intent extras, builds the views, and then either calls
 * loadMedia or asks for the media permission. loadMedia starts two loaders whose completion
 * callbacks fill mGalleryFolders and mAlbumFolders. showFolders then builds a new LibraryAdapter
 * over the list the active tab needs. The selection count is read from AADazzleApplication's
 * shared selection, so every selection callback ends in updateDoneButton.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.fragments;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.pribelio.slowmotion.glitchvideo.star.video.R;
import com.pribelio.slowmotion.glitchvideo.star.video.activity.AADazzleApplication;
import com.pribelio.slowmotion.glitchvideo.star.video.activity.AASlideshowVideoPreviewActivity;
import com.pribelio.slowmotion.glitchvideo.star.video.activity.AAVideoEditingActivity;
import com.pribelio.slowmotion.glitchvideo.star.video.adapters.LibraryAdapter;
import com.pribelio.slowmotion.glitchvideo.star.video.adapters.RecommendedGalleryAdapter;
import com.pribelio.slowmotion.glitchvideo.star.video.adapters.VideoSelectionListener;
import com.pribelio.slowmotion.glitchvideo.star.video.customui.ProTrialDialogFragment;
import com.pribelio.slowmotion.glitchvideo.star.video.gallery.FileLoadingListener;
import com.pribelio.slowmotion.glitchvideo.star.video.gallery.MediaChangeWatcher;
import com.pribelio.slowmotion.glitchvideo.star.video.gallery.SingleItemAdapter;
import com.pribelio.slowmotion.glitchvideo.star.video.library.LibraryConfig;
import com.pribelio.slowmotion.glitchvideo.star.video.library.LibraryListener;
import com.pribelio.slowmotion.glitchvideo.star.video.library.LibraryPositionMapper.LibrarySourceType;
import com.pribelio.slowmotion.glitchvideo.star.video.model.GalleryMedia;
import com.pribelio.slowmotion.glitchvideo.star.video.model.MediaFolder;
import com.pribelio.slowmotion.glitchvideo.star.video.model.MediaItem;
import com.pribelio.slowmotion.glitchvideo.star.video.services.CustomResultReceiver;
import com.pribelio.slowmotion.glitchvideo.star.video.services.StartupService;
import com.pribelio.slowmotion.glitchvideo.star.video.utils.ActivityLayoutHelper;
import com.pribelio.slowmotion.glitchvideo.star.video.utils.AppUtils;

import java.util.ArrayList;

/**
 * Media library overlay of the camera and slideshow screens: the device's photos and videos as
 * one gallery in date sections, or by folder, plus the server's recommended videos where the
 * config asks for them. Selections live in AADazzleApplication; the host hears of them through
 * LibraryListener.
 */
public class LibraryFragment extends Fragment implements View.OnClickListener,
        LibraryAdapter.LibraryListener, LibraryAdapter.VisibleRangeProvider, VideoSelectionListener {

    /**
     * The tab constants are indices into mTabs and are also the values compared with
     * LibraryConfig.getLibraryTabId in onCreateView.
     */
    private static final int TAB_GALLERY = 0;
    private static final int TAB_ALBUMS = 1;
    private static final int TAB_RECOMMENDED = 2;
    /**
     * Passed to requestPermissions; onRequestPermissionsResult ignores the code and checks the
     * permission again.
     */
    private static final int PERMISSION_REQUEST_CODE = 11;

    /**
     * Null until setConfig runs or onCreateView builds it, so setConfig only takes effect when
     * called before the view is created.
     */
    private LibraryConfig mConfig;
    /**
     * May stay null; every call on it is guarded.
     */
    private LibraryListener mListener;
    private View mRootView;
    private RecyclerView mRecyclerView;
    private RecyclerView mRecommendedView;
    private GridLayoutManager mLayoutManager;
    private TextView mCountText;
    private Button mDoneButton;
    private View mPermissionLayout;
    private View mProgress;
    private View mEmptyText;
    private TextView[] mTabs;
    /**
     * Index into mTabs; onCreateView resets it from the config before the first draw.
     */
    private int mActiveTab = TAB_GALLERY;

    private LibraryAdapter mAdapter;
    private RecommendedGalleryAdapter mRecommendedAdapter;
    /**
     * Created by loadMedia. While it is null, onRequestPermissionsResult and onResume treat the
     * media as never loaded and start loading.
     */
    private SingleItemAdapter mGalleryLoader;
    private MediaChangeWatcher mMediaWatcher;
    /**
     * Loader for the albums tab; it shares the simple name LibraryAdapter with the grid adapter
     * class, so it is written with its full package name.
     */
    private com.pribelio.slowmotion.glitchvideo.star.video.gallery.LibraryAdapter mFolderLoader;
    /**
     * Null until the gallery loader finishes and again after a media change; showFolders shows the
     * spinner while it is null. It holds at most one folder.
     */
    private ArrayList<MediaFolder> mGalleryFolders;
    /**
     * Null until the folder loader finishes; then holds one entry per folder the loader returned.
     */
    private ArrayList<MediaFolder> mAlbumFolders;
    /**
     * Set while the trial popup is up; handleBackPressed and onBackPressed check it before
     * anything else.
     */
    private ProTrialDialogFragment mTrialFragment;
    private CustomResultReceiver mRecommendedReceiver;

    public void setConfig(LibraryConfig config) {
        mConfig = config;
    }

    public void setLibraryActionListener(LibraryListener listener) {
        mListener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A config given through setConfig wins; otherwise one is built from the hosting
        // activity's intent extras.
        if (mConfig == null) {
            mConfig = LibraryConfig.create(getActivity().getIntent().getExtras());
        }
        mRootView = inflater.inflate(R.layout.fragment_library, container, false);
        mRecyclerView = (RecyclerView) mRootView.findViewById(R.id.library_recycler_view);
        mRecommendedView = (RecyclerView) mRootView.findViewById(R.id.library_recommended_view);
        mCountText = (TextView) mRootView.findViewById(R.id.library_selection_count);
        mDoneButton = (Button) mRootView.findViewById(R.id.library_done);
        mPermissionLayout = mRootView.findViewById(R.id.library_permission_layout);
        mProgress = mRootView.findViewById(R.id.library_progress);
        mEmptyText = mRootView.findViewById(R.id.library_empty_text);
        mTabs = new TextView[]{(TextView) mRootView.findViewById(R.id.library_tab_gallery),
                (TextView) mRootView.findViewById(R.id.library_tab_albums),
                (TextView) mRootView.findViewById(R.id.library_tab_recommended)};
        for (TextView tab : mTabs) {
            tab.setOnClickListener(this);
        }
        // The recommended tab's button is hidden unless the config asks for that tab; onCreateView
        // below also refuses it as the starting tab.
        mTabs[TAB_RECOMMENDED].setVisibility(mConfig.getShowRecommendedTab() ? View.VISIBLE : View.GONE);
        mDoneButton.setOnClickListener(this);
        mRootView.findViewById(R.id.library_close).setOnClickListener(this);
        mRootView.findViewById(R.id.library_permission_allow).setOnClickListener(this);

        // A column count of zero or less becomes 1, so neither the grid nor a header span can be
        // zero.
        final int columns = Math.max(1, mConfig.getColumnCount());
        mLayoutManager = new GridLayoutManager(getActivity(), columns);
        // Folder and section header rows span the whole row and every other cell takes one column;
        // with 3 columns, a section header takes all 3 spans and each photo under it takes 1.
        // Before mAdapter exists the type is -1, so every position gets one span.
        mLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                int type = mAdapter != null ? mAdapter.getItemViewType(position) : -1;
                return (type == MediaFolder.FolderItemType.FOLDER_HEADER.ordinal()
                        || type == MediaFolder.FolderItemType.SECTION_HEADER.ordinal()) ? columns : 1;
            }
        });
        mRecyclerView.setLayoutManager(mLayoutManager);
        // The recommended grid has the same column count but no span lookup, so each of its cells
        // takes one column.
        mRecommendedView.setLayoutManager(new GridLayoutManager(getActivity(), columns));

        int tab = mConfig.getLibraryTabId();
        // The configured tab is kept only if it is the albums tab, or the recommended tab while
        // that tab is shown; anything else falls back to the gallery. For example, id 2 with
        // getShowRecommendedTab false gives TAB_GALLERY.
        mActiveTab = (tab == TAB_ALBUMS || (tab == TAB_RECOMMENDED && mConfig.getShowRecommendedTab())) ? tab : TAB_GALLERY;
        updateTabs();
        updateDoneButton();

        // Loading needs the media permission. Without it the permission panel is shown and the
        // system prompt raised, and loading waits for onRequestPermissionsResult or onResume.
        if (hasMediaPermission()) {
            loadMedia();
        } else {
            mPermissionLayout.setVisibility(View.VISIBLE);
            requestMediaPermission();
        }
        // Reported in both branches so the camera screen's own permission panel matches the
        // current state.
        reportPermission();
        return mRootView;
    }

    /**
     * The camera screen's permission panel asks for the library's permission while this lacks it.
     */
    private void reportPermission() {
        if (getActivity() instanceof AAVideoEditingActivity) {
            ((AAVideoEditingActivity) getActivity()).setLibraryFragmentPermissionStatus(hasMediaPermission());
        }
    }

    private String[] getMediaPermissions() {
        // From API 33 both the image and the video read permissions are asked for; earlier
        // versions use the single external-storage read permission.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            return new String[]{Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO};
        }
        return new String[]{Manifest.permission.READ_EXTERNAL_STORAGE};
    }

    private boolean hasMediaPermission() {
        // Every permission in the set must be granted; a single denied one gives false.
        for (String permission : getMediaPermissions()) {
            if (ContextCompat.checkSelfPermission(getActivity(), permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    private void requestMediaPermission() {
        ActivityCompat.requestPermissions(getActivity(), getMediaPermissions(), PERMISSION_REQUEST_CODE);
    }

    /**
     * Forwarded by the host for its own request codes as well; the permission is checked again
     * rather than read from the results.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // A result can arrive after onDestroyView cleared mRootView; the views are gone by then,
        // so nothing is touched.
        if (mRootView == null) {
            return;
        }
        if (hasMediaPermission()) {
            mPermissionLayout.setVisibility(View.GONE);
            // Only the first grant starts loading, so a repeated result does not start a second
            // pair of loaders.
            if (mGalleryLoader == null) {
                loadMedia();
            }
        } else {
            mPermissionLayout.setVisibility(View.VISIBLE);
        }
        reportPermission();
    }

    /**
     * Photos and videos for a slideshow; videos alone for the camera screen's edit and GIF modes.
     */
    private AppUtils.FileLoadCallback getMediaType() {
        return mConfig.getSlideshow() ? AppUtils.FileLoadCallback.ALL : AppUtils.FileLoadCallback.VIDEO;
    }

    private void loadMedia() {
        // The watcher is registered once per view. Reloads from onResume reuse it, and
        // onDestroyView unregisters it.
        if (mMediaWatcher == null) {
            mMediaWatcher = new MediaChangeWatcher(getActivity().getContentResolver());
            mMediaWatcher.register();
        }
        // The spinner is shown only for the media tabs; showFolders hides it once the active tab's
        // list has arrived.
        if (mActiveTab != TAB_RECOMMENDED) {
            mProgress.setVisibility(View.VISIBLE);
        }
        // Both loaders always run. Each callback stores its list whatever the tab, but redraws
        // only when its own tab is active, so a later tab switch shows the stored list at once.
        mGalleryLoader = new SingleItemAdapter();
        mGalleryLoader.loadFiles(getMediaType(), new FileLoadingListener() {
            @Override
            public void onFileLoadingCompletion() {
                mGalleryFolders = new ArrayList<>();
                // The gallery loader's first item is taken as the single all-media folder and
                // expanded so its items show. With no items the list stays empty and showFolders
                // shows the empty text.
                if (mGalleryLoader.getCount() > 0) {
                    MediaFolder gallery = (MediaFolder) mGalleryLoader.getItem(0);
                    gallery.setExpandState(MediaFolder.ExpandState.EXPANDED);
                    mGalleryFolders.add(gallery);
                }
                if (mActiveTab == TAB_GALLERY) {
                    showFolders();
                }
            }
        });
        mFolderLoader = new com.pribelio.slowmotion.glitchvideo.star.video.gallery.LibraryAdapter();
        mFolderLoader.loadFiles(getMediaType(), new FileLoadingListener() {
            @Override
            public void onFileLoadingCompletion() {
                mAlbumFolders = new ArrayList<>();
                for (int i = 0; i < mFolderLoader.getCount(); i++) {
                    mAlbumFolders.add((MediaFolder) mFolderLoader.getItem(i));
                }
                if (mActiveTab == TAB_ALBUMS) {
                    showFolders();
                }
            }
        });
        // The recommended grid starts from the stored JSON list; requestRecommendedList refreshes
        // it each time the tab is opened.
        if (mConfig.getShowRecommendedTab()) {
            mRecommendedAdapter = new RecommendedGalleryAdapter(getActivity(), this, loadRecommendedList());
            mRecommendedView.setAdapter(mRecommendedAdapter);
        }
    }

    /**
     * Parses the stored JSON list. A null result or any parse exception gives an empty list, so
     * the adapter never receives null.
     */
    private ArrayList<GalleryMedia> loadRecommendedList() {
        try {
            String list = ActivityLayoutHelper.getInstance(getActivity()).getRecommendedList();
            ArrayList<GalleryMedia> media = new Gson().fromJson(list, new TypeToken<ArrayList<GalleryMedia>>() {
            }.getType());
            if (media != null) {
                return media;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return new ArrayList<>();
    }

    /**
     * Shows the active tab's folders through a new LibraryAdapter; the gallery tab is one folder
     * of date sections, the albums tab one folder per directory.
     */
    private void showFolders() {
        // There is nothing to draw once the view is destroyed, and the recommended tab has its own
        // grid.
        if (mRootView == null || mActiveTab == TAB_RECOMMENDED) {
            return;
        }
        ArrayList<MediaFolder> folders = (mActiveTab == TAB_GALLERY) ? mGalleryFolders : mAlbumFolders;
        // The active tab's loader has not finished yet; its completion callback calls this method
        // again.
        if (folders == null) {
            mProgress.setVisibility(View.VISIBLE);
            return;
        }
        mProgress.setVisibility(View.GONE);
        mEmptyText.setVisibility(folders.isEmpty() ? View.VISIBLE : View.GONE);
        // The old adapter's thumbnail loading is stopped before it is replaced, so it stops
        // working for a grid it no longer fills.
        if (mAdapter != null) {
            mAdapter.stopThumbnailLoading();
        }
        LibrarySourceType sourceType = (mActiveTab == TAB_GALLERY) ?
                LibrarySourceType.TYPE_CONTENT : LibrarySourceType.TYPE_FOLDERS;
        // A new adapter is built on each call, and the span lookup reads mAdapter, so header spans
        // follow the new data. This fragment serves as both the adapter's listener and its
        // visible-range provider.
        mAdapter = new LibraryAdapter(getActivity(), mConfig.getParentContext(), this,
                mConfig.getSlideshow(), mConfig.getUpdateMovie(), sourceType, folders, this);
        mAdapter.setMultiSelect(mConfig.getMultipleSelection());
        mAdapter.setColumnCount(Math.max(1, mConfig.getColumnCount()));
        mAdapter.setOutroMode(mConfig.getOutroLogo());
        mAdapter.updateColumnCount(getActivity());
        mRecyclerView.setAdapter(mAdapter);
    }

    private void selectTab(int tab) {
        // Tapping the tab that is already active does nothing.
        if (tab == mActiveTab) {
            return;
        }
        mActiveTab = tab;
        updateTabs();
        showFolders();
    }

    private void updateTabs() {
        for (int i = 0; i < mTabs.length; i++) {
            mTabs[i].setSelected(i == mActiveTab);
        }
        // Only one of the two grids is visible at a time, and each switch to the recommended tab
        // asks the service for a fresh list.
        boolean recommended = mActiveTab == TAB_RECOMMENDED;
        mRecommendedView.setVisibility(recommended ? View.VISIBLE : View.GONE);
        mRecyclerView.setVisibility(recommended ? View.GONE : View.VISIBLE);
        if (recommended) {
            mProgress.setVisibility(View.GONE);
            mEmptyText.setVisibility(View.GONE);
            requestRecommendedList();
        }
    }

    /**
     * Asks the start-up service for the server's recommended videos; the tab reloads once they
     * are stored.
     */
    private void requestRecommendedList() {
        // One receiver is made per view and reused across requests; onDestroyView clears its
        // listener, so late results are dropped.
        if (mRecommendedReceiver == null) {
            mRecommendedReceiver = new CustomResultReceiver(new Handler());
            mRecommendedReceiver.setListener(new CustomResultReceiver.ResultListener() {
                @Override
                public void onReceiveResult(int resultCode, Bundle resultData) {
                    // Only result code 105 reloads the list from storage; other codes are ignored,
                    // as are all results when the recommended grid was never built.
                    if (resultCode == 105 && mRecommendedAdapter != null) {
                        mRecommendedAdapter.setMediaItems(loadRecommendedList());
                    }
                }
            });
        }
        Intent intent = new Intent(getActivity(), StartupService.class);
        intent.putExtra("key_init_recomdded_video_update", true);
        // The Handler is created on the calling thread, so the service's result is handled there.
        intent.putExtra("receiverTag", mRecommendedReceiver);
        getActivity().startService(intent);
    }

    private void updateDoneButton() {
        if (mRootView == null) {
            return;
        }
        // The count covers the app-wide selection, including recommended videos added in
        // onVideoSelection. At zero the count text is blank and Done is disabled.
        int count = AADazzleApplication.getSelectedMedias().size();
        mCountText.setText(count > 0 ? String.valueOf(count) : "");
        mDoneButton.setEnabled(count > 0);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.library_tab_gallery:
                selectTab(TAB_GALLERY);
                break;
            case R.id.library_tab_albums:
                selectTab(TAB_ALBUMS);
                break;
            case R.id.library_tab_recommended:
                selectTab(TAB_RECOMMENDED);
                break;
            case R.id.library_done:
                if (mListener != null) {
                    mListener.onDonePressed();
                }
                break;
            case R.id.library_close:
                if (mListener != null) {
                    mListener.onLibraryFragmentClosed();
                }
                break;
            case R.id.library_permission_allow:
                requestMediaPermission();
                break;
        }
    }

    /**
     * True while the library has something of its own to close first: the trial popup, or an
     * open folder on the albums tab.
     */
    public boolean handleBackPressed() {
        // A detached or hidden library leaves the back press to the host.
        if (!isAdded() || isHidden()) {
            return false;
        }
        if (mTrialFragment != null && mTrialFragment.isAdded()) {
            return true;
        }
        // Only the albums tab has folders to collapse; the gallery folder is always expanded.
        if (mActiveTab == TAB_ALBUMS && mAlbumFolders != null) {
            for (MediaFolder folder : mAlbumFolders) {
                if (folder.getExpandState() == MediaFolder.ExpandState.EXPANDED) {
                    return true;
                }
            }
        }
        return false;
    }

    public void onBackPressed() {
        // With the trial popup up, back only closes the popup.
        if (mTrialFragment != null) {
            onTrialCancel();
            return;
        }
        // Otherwise every album folder is collapsed and showFolders redraws whichever tab is
        // active.
        if (mAlbumFolders != null) {
            for (MediaFolder folder : mAlbumFolders) {
                folder.setExpandState(MediaFolder.ExpandState.COLLAPSED);
            }
            showFolders();
        }
    }

    /**
     * The host's screen closed over the library: selections made meanwhile are shown again.
     */
    public void onFragmentClosed() {
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
        updateDoneButton();
    }

    public void hideFragment() {
        if (isAdded()) {
            // commitAllowingStateLoss lets the hide or show run even after the activity has saved
            // its state, where a plain commit would throw.
            getFragmentManager().beginTransaction().hide(this).commitAllowingStateLoss();
        }
    }

    public void hideFragmentAlpha() {
        if (mRootView != null) {
            // Only fades the view out; the fragment itself stays shown until hideFragment, and
            // unHideFragment restores full alpha.
            mRootView.animate().alpha(0).setDuration(200).start();
        }
    }

    public void unHideFragment() {
        if (isAdded()) {
            getFragmentManager().beginTransaction().show(this).commitAllowingStateLoss();
        }
        if (mRootView != null) {
            mRootView.setAlpha(1);
        }
    }

    public void onStartTrial() {
        closeTrialPopup();
        if (mAdapter != null) {
            // Once a trial starts, the adapter recomputes its selection limits.
            mAdapter.updateSelectionLimits();
        }
    }

    public void onTrialCancel() {
        closeTrialPopup();
    }

    private void closeTrialPopup() {
        if (mTrialFragment != null && mTrialFragment.isAdded()) {
            mTrialFragment.dismissAllowingStateLoss();
        }
        // The field is cleared even when the popup was already dismissed, so back handling stops
        // treating it as open.
        mTrialFragment = null;
    }

    /**
     * Photos or videos added or removed meanwhile are loaded again; so is everything when the
     * permission was granted elsewhere (the host's own request, or the system settings).
     */
    @Override
    public void onResume() {
        super.onResume();
        // The loaders never started, but the permission is now present; this covers a grant made
        // outside this fragment.
        if (mGalleryLoader == null && hasMediaPermission()) {
            mPermissionLayout.setVisibility(View.GONE);
            loadMedia();
            reportPermission();
        } else if (mMediaWatcher != null && mMediaWatcher.consumeChanged()) {
            mGalleryLoader.release();
            mFolderLoader.release();
            mGalleryFolders = null;
            mAlbumFolders = null;
            loadMedia();
        }
    }

    @Override
    public void onDestroyView() {
        // After this, mRootView is null, so late permission results, selection callbacks and
        // showFolders return early.
        if (mRecommendedReceiver != null) {
            mRecommendedReceiver.clearListener();
            mRecommendedReceiver = null;
        }
        if (mMediaWatcher != null) {
            mMediaWatcher.unregister();
            mMediaWatcher = null;
        }
        if (mGalleryLoader != null) {
            mGalleryLoader.release();
        }
        if (mFolderLoader != null) {
            mFolderLoader.release();
        }
        if (mAdapter != null) {
            mAdapter.stopThumbnailLoading();
        }
        mRootView = null;
        super.onDestroyView();
    }

    // LibraryAdapter.LibraryListener

    @Override
    public void onSelectingMediaWithMediaType(boolean limitReached, MediaItem media) {
        // The limitReached flag is not passed on; the host receives only the item.
        if (mListener != null) {
            mListener.onSelectingMedia(media);
        }
    }

    @Override
    public void onDeselectingMedia(MediaItem media, String path, MediaItem.MediaType type) {
        if (mListener != null) {
            mListener.onDeselectingMedia(path, type);
        }
    }

    @Override
    public void onSingleClick(int position) {
        updateDoneButton();
    }

    @Override
    public void showTrialPopup() {
        // At most one popup at a time, and none once the fragment is detached.
        if ((mTrialFragment != null && mTrialFragment.isAdded()) || !isAdded()) {
            return;
        }
        // The store popup with the slideshow-pro plans and the trial.
        mTrialFragment = new ProTrialDialogFragment();
        mTrialFragment.setUseSimpleTrial(false);
        mTrialFragment.show(getChildFragmentManager(), "ProTrialDialogFragment");
    }

    @Override
    public void onSelectingDeselectingMedia() {
        updateDoneButton();
    }

    @Override
    public void updateMediaCount() {
        updateDoneButton();
    }

    /**
     * The preview button, or a tap on a screen that does not select: the item opens in the
     * preview screen. For the editor's add-clip (update_movie, no preview button) the tapped clip
     * goes to the host.
     */
    @Override
    public void onSelectingMedia(String path, String duration, String timestamp, MediaItem.MediaType type,
                                 ImageView imageView, Bitmap bitmap) {
        if (mConfig.getUpdateMovie() && mListener != null) {
            // The item sent to the host carries only the path, the type and the duration.
            MediaItem item = new MediaItem();
            item.setPath(path);
            item.setMediaType(type);
            item.setDuration(duration);
            mListener.onSelectingMedia(item);
            return;
        }
        Intent intent = new Intent(getActivity(), AASlideshowVideoPreviewActivity.class);
        intent.putExtra("media_path", path);
        // The timestamp is sent as the preview screen's transition name.
        intent.putExtra("TRANSITION_NAME", timestamp);
        intent.putExtra("is_slideshow_preview", mConfig.getSlideshow());
        startActivity(intent);
    }

    // LibraryAdapter.VisibleRangeProvider

    @Override
    public int getFirstVisibleItem() {
        // Returns -1 before the layout manager exists, as getLastVisibleItem does.
        return mLayoutManager != null ? mLayoutManager.findFirstVisibleItemPosition() : -1;
    }

    @Override
    public int getLastVisibleItem() {
        return mLayoutManager != null ? mLayoutManager.findLastVisibleItemPosition() : -1;
    }

    // VideoSelectionListener (recommended tab)

    @Override
    public void onVideoSelection(GalleryMedia media, Bitmap thumbnail, int position) {
        // The video is added to the shared selection under the source name "Recommended" before
        // the host hears of it, so the count below includes it.
        AADazzleApplication.addSelectedMedia(media.getPath(), "Recommended", media.getFileName());
        if (mListener != null) {
            MediaItem item = new MediaItem();
            item.setPath(media.getPath());
            item.setMediaType(MediaItem.MediaType.VIDEO);
            item.setDuration(media.getDuration());
            mListener.onSelectingMedia(item);
        }
        updateDoneButton();
    }

    @Override
    public void onVideoDeselection() {
        // Deselection only refreshes the count; this fragment does not remove anything from the
        // shared selection.
        updateDoneButton();
    }
}
