/*
 * Builds the three-tab explore pager, and each time the screen resumes it decides from the storage
 * permission what the tabs load. With the permission, all three tabs load. Without it, the third
 * tab gets a null address and the adapter's permission panel. A saved preference flag and the
 * system's rationale answer together decide whether that panel offers to ask again. Permission
 * results with PERMISSION_REQUEST_CODE record the flag and run the same check.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.activity;

import android.Manifest;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.pribelio.slowmotion.glitchvideo.star.video.R;
import com.pribelio.slowmotion.glitchvideo.star.video.adapters.ExplorePagerAdapter;
import com.pribelio.slowmotion.glitchvideo.star.video.network.ServerBase;
import com.pribelio.slowmotion.glitchvideo.star.video.utils.AppUtils;
import com.pribelio.slowmotion.glitchvideo.star.video.utils.PermissionUtils;

/**
 * Explore: three web tabs of the explore feed. The third tab holds the user's own videos and
 * needs storage access; without it the tab shows its permission panel instead.
 */
public class ExploreActivity extends AppCompatActivity {
    /**
     * Only results carrying this code update the asked flag and re-check the tabs.
     */
    public static final int PERMISSION_REQUEST_CODE = 15;
    static final String[] TAB_URLS = {
            "https://api.videoapp.example/explore/featured.html",
            "https://api.videoapp.example/explore/latest.html",
            "https://api.videoapp.example/explore/mine.html"};
    /**
     * Becomes true after the first permission result arrives and is never cleared here.
     */
    private static final String KEY_PERMISSION_ASKED = "explore_permission_asked";
    private static final String[] PERMISSIONS = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
    private ExplorePagerAdapter mPagerAdapter;
    private ViewPager mPager;

    /**
     * Keeps links inside the tab.
     */
    private final WebViewClient mWebClient = new WebViewClient() {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Loading the link in the same view and returning true keeps navigation inside the
            // tab.
            view.loadUrl(url);
            return true;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_explore);
        mPager = (ViewPager) findViewById(R.id.explore_pager);
        mPagerAdapter = new ExplorePagerAdapter(getSupportFragmentManager(), mWebClient);
        // A limit of 2 on either side keeps all three tabs alive, so every tab's view exists when
        // reloadTabs runs.
        mPager.setOffscreenPageLimit(2);
        mPager.setAdapter(mPagerAdapter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        AADazzleApplication.setExploreAnimationStatus(false);
        // The tabs' views exist once the pager has laid them out.
        mPager.post(new Runnable() {
            @Override
            public void run() {
                updatePermissionState();
            }
        });
    }

    private void updatePermissionState() {
        if (PermissionUtils.hasPermissions(this, PERMISSIONS)) {
            // With permission granted, loadWebView is called before the three addresses are
            // reloaded.
            mPagerAdapter.loadWebView();
            mPagerAdapter.reloadTabs(ServerBase.resolve(TAB_URLS[0]), ServerBase.resolve(TAB_URLS[1]),
                    ServerBase.resolve(TAB_URLS[2]));
        } else {
            mPagerAdapter.reloadTabs(ServerBase.resolve(TAB_URLS[0]), ServerBase.resolve(TAB_URLS[1]), null);
            // Once the user has refused for good, the panel sends them to the app settings.
            boolean askAgain = !AppUtils.getPreferences(this).getBoolean(KEY_PERMISSION_ASKED, false)
                    || ActivityCompat.shouldShowRequestPermissionRationale(this, PERMISSIONS[0]);
            mPagerAdapter.showPermissionDenied(askAgain);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == PERMISSION_REQUEST_CODE) {
            // The flag is stored before the re-check, so updatePermissionState already sees the
            // request as made.
            AppUtils.getPreferences(this).edit().putBoolean(KEY_PERMISSION_ASKED, true).apply();
            updatePermissionState();
        }
    }
}
