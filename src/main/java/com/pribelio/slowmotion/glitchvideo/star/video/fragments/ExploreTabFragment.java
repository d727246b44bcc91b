/*
 * Hosts a WebView for the explore tab and a permission panel, switching between them with
 * loadPermissionDenyFragment and loadWebView. onCreateView sets up the WebView with JavaScript,
 * DOM storage and no caching, then wires the panel's buttons. The WebViewClient must be passed in
 * through setWebClient before the view is created, because it is applied only at that point. The
 * shared flag mToShowPermissionWindow decides whether the turn-on button asks for storage
 * permission again or opens the app's system settings page.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.fragments;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.pribelio.slowmotion.glitchvideo.star.video.R;
import com.pribelio.slowmotion.glitchvideo.star.video.activity.AADazzleApplication;
import com.pribelio.slowmotion.glitchvideo.star.video.activity.AAMainActivity;
import com.pribelio.slowmotion.glitchvideo.star.video.activity.ExploreActivity;
import com.pribelio.slowmotion.glitchvideo.star.video.utils.ViewRotationHelper;
import com.pribelio.slowmotion.glitchvideo.star.video.utils.PermissionUtils;
import com.pribelio.slowmotion.glitchvideo.star.video.utils.ViewRotationHelper;

import java.lang.ref.WeakReference;

public class ExploreTabFragment extends Fragment {

    private static final String TAG = ExploreTabFragment.class.getSimpleName();
    private View.OnClickListener mOnClickListener = null;
    private WebView mExploreView;
    private FrameLayout mPermissionLayout;
    private TextView permissionDescription;
    private TextView permissionTurnOn, mExitVizmato;
    private boolean mToShowPermissionWindow = true;
    /**
     * Held weakly so this fragment does not keep the client alive; if it has been collected, get()
     * returns null and the WebView is given null.
     */
    private WeakReference<WebViewClient> mWebClient;

    /**
     * Shows or hides only the WebView and leaves the permission panel as it is; onCreateView must
     * have run first.
     */
    public void setVisibility(int visibility) {
        mExploreView.setVisibility(visibility);
    }

    /**
     * Loads a URL into the current WebView. Any exception is swallowed, including the one thrown
     * when the view is not created yet.
     */
    public void runScript(String url) {
        try {
            mExploreView.loadUrl(url);
        } catch (Exception ignored) {
        }
    }

    /**
     * Empties the WebView cache before loading, with disk files included because of the true
     * argument, so the page is fetched again. Only a NullPointerException from a missing view is
     * caught.
     */
    public void reload(String url) {
        try {
            mExploreView.clearCache(true);
            mExploreView.loadUrl(url);
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    public void setWebClient(WebViewClient client) {
        mWebClient = new WeakReference<>(client);
    }

    private void initPermissionDenyLayout(View permissionView) {

        TextView permissionTitle = (TextView) permissionView.findViewById(R.id.permission_title);
        permissionDescription = (TextView) permissionView.findViewById(R.id.permission_description);
        permissionTurnOn = (TextView) permissionView.findViewById(R.id.permission_turn_on);
        permissionTurnOn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When true, the system dialog asks for storage permission. When false, as set by
                // loadPermissionDenyFragment, the user is sent to the app settings screen instead.
                if (mToShowPermissionWindow) {
                    requestPermission();
                } else {
                    goToSettingsPermission();
                }
            }
        });

        // Runs when the button's message queue reaches it, so the label switches to the settings
        // text if the flag is already false by then.
        permissionTurnOn.post(new Runnable() {
            @Override
            public void run() {
                if (!mToShowPermissionWindow) {
                    permissionTurnOn.setText(R.string.app_settings);
                }
            }
        });

        mExitVizmato = (TextView) permissionView.findViewById(R.id.exit_vizmato);
        mExitVizmato.setTypeface(AADazzleApplication.getAppTypeface());
        mExitVizmato.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exitVizmato();
            }
        });

        permissionTitle.setTypeface(AADazzleApplication.getAppTypeface());
        permissionDescription.setTypeface(AADazzleApplication.getAppTypeface());
        permissionTurnOn.setTypeface(AADazzleApplication.getAppTypeface());
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_explore, container, false);
        // Rotates the whole tab around its vertical axis by the Y rotation the shared helper
        // supplies.
        rootView.setRotationY(ViewRotationHelper.getRotationY());

        mExploreView = (WebView) rootView.findViewById(R.id.explore_web_view);
        mPermissionLayout = (FrameLayout) rootView.findViewById(R.id.permission_layout);

        // Must run after mExploreView is found, since it configures that view and attaches the
        // client from setWebClient.
        loadExploreView();

        initPermissionDenyLayout(rootView);
        return rootView;
    }

    /**
     * Returns to AAMainActivity and clears the activities above it; the application's exit status
     * is set to true before the start.
     */
    private void exitVizmato() {
        Intent intent = new Intent(getActivity().getApplicationContext(), AAMainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        AADazzleApplication.setExitStatus(true);
        startActivity(intent);
    }

    /**
     * Opens the system App info screen for this package, where permissions can be granted by hand.
     * Request code 1 comes back to this fragment's onActivityResult.
     */
    private void goToSettingsPermission() {
        Intent intent = new Intent();
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        Uri uri = Uri.fromParts("package", getContext().getPackageName(), null);
        intent.setData(uri);
        startActivityForResult(intent, 1);
    }

    @Override
    public void onDestroy() {
        try {
            // Releases the WebView before the fragment itself is torn down; a missing view is only
            // logged.
            mExploreView.destroy();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void loadExploreView() {

        setWebViewClient();

        // JavaScript and DOM storage let the page run scripts and keep local data, and
        // LOAD_NO_CACHE makes every load go to the network. The wide viewport with overview mode
        // scales the page to the view width.
        WebSettings settings = mExploreView.getSettings();
        settings.setLoadsImagesAutomatically(true);
        settings.setJavaScriptEnabled(true);
        settings.setLoadWithOverviewMode(true);
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        settings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        settings.setUseWideViewPort(true);
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        settings.setDomStorageEnabled(true);

        mExploreView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        mExploreView.setScrollbarFadingEnabled(true);

        mExploreView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
    }

    private void setWebViewClient() {
        try {
            // If setWebClient was never called, mWebClient is null and the exception is only
            // logged, leaving the WebView without a client.
            mExploreView.setWebViewClient(mWebClient.get());
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    private void requestPermission() {
        String[] desiredPermissions;
        // Only external storage write access is requested. The result goes to the hosting activity
        // under ExploreActivity's request code, not to this fragment.
        desiredPermissions = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE};
        PermissionUtils.requestPermissions(getActivity(), desiredPermissions, ExploreActivity.PERMISSION_REQUEST_CODE);
    }

    /**
     * Swaps the WebView for the permission panel. Passing false also switches to the settings nag
     * text and button label, and that choice holds for later taps; passing true leaves the texts
     * unchanged. The view must exist first, since this touches the panel's fields.
     */
    public void loadPermissionDenyFragment(boolean shouldShowPermissionWindow) {
        mToShowPermissionWindow = shouldShowPermissionWindow;
        if (!mToShowPermissionWindow) {
            permissionDescription.setText(R.string.explore_permission_nag);
            permissionTurnOn.setText(R.string.app_settings);
        }
        mPermissionLayout.setVisibility(View.VISIBLE);
        mExploreView.setVisibility(View.GONE);
    }

    public void loadWebView() {
        // The null checks let this be called before onCreateView without effect.
        if (mPermissionLayout != null) {
            mPermissionLayout.setVisibility(View.GONE);
        }
        if (mExploreView != null) {
            mExploreView.setVisibility(View.VISIBLE);
        }
    }
}
