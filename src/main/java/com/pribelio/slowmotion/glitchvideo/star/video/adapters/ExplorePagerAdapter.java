/*
 * Serves three ExploreTabFragment pages to a ViewPager. The three pages are created once in the
 * constructor, and getItem returns those same instances. A single WebViewClient is held weakly and
 * pushed into every tab, both at construction and through setWebClient, and getItem applies it
 * again each time a page is requested. Reload and visibility calls go to all three tabs, while
 * script, permission and web-view calls go only to the third tab.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.util.Log;
import android.webkit.WebViewClient;

import com.pribelio.slowmotion.glitchvideo.star.video.fragments.ExploreTabFragment;

import java.lang.ref.WeakReference;

/**
 * This class sets the adapter to the viewpager by setting fragment items.
 */
public class ExplorePagerAdapter extends FragmentStatePagerAdapter {
    private static final String TAG = "t";
    /**
     * Held weakly so the adapter does not keep the client alive; getItem can therefore hand a tab
     * null once the client has been collected.
     */
    private WeakReference<WebViewClient> clientRef;
    private ExploreTabFragment tabOne;
    private ExploreTabFragment tabTwo;
    private ExploreTabFragment tabThree;

    public ExplorePagerAdapter(FragmentManager fm, WebViewClient client) {
        super(fm);
        clientRef = new WeakReference<>(client);
        tabOne = new ExploreTabFragment();
        tabTwo = new ExploreTabFragment();
        tabThree = new ExploreTabFragment();
        tabOne.setWebClient(client);
        tabTwo.setWebClient(client);
        tabThree.setWebClient(client);
    }


    public void setWebClient(WebViewClient client) {
        clientRef = new WeakReference<>(client);
        // A NullPointerException from any tab is caught and printed, and the tabs after the
        // failing one are not updated.
        try {
            tabOne.setWebClient(client);
            tabTwo.setWebClient(client);
            tabThree.setWebClient(client);
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    /**
     * This method reloads the WebView fragment at the items
     *
     * @param url1 URL1
     * @param url2 URL2
     * @param url3 URL3
     */
    public void reloadTabs(String url1, String url2, String url3) {
        // Each URL is optional: a null argument leaves that tab as it is, e.g. reloadTabs(null, u,
        // null) reloads only the second tab.
        try {
            if (url1 != null) {
                tabOne.reload(url1);
            }
            if (url2 != null) {
                tabTwo.reload(url2);
            }
            if (url3 != null) {
                tabThree.reload(url3);
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    /**
     * This method sets the visibility of  WebView fragments
     *
     * @param visibility visibility
     */
    public void setVisibility(int visibility) {
        try {
            tabOne.setVisibility(visibility);
            tabTwo.setVisibility(visibility);
            tabThree.setVisibility(visibility);
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    /**
     * This method run the web scripts
     *
     * @param script script
     */
    public void runScript(String script) {
        // Only the third tab receives scripts.
        tabThree.runScript(script);
    }

    @Override
    public int getCount() {
        // Fixed at three, matching the positions handled in getItem.
        return 3;
    }

    @Override
    public Fragment getItem(int position) {
        Log.d(TAG, "getItem: " + position);
        // Positions 0 to 2 map to the three prebuilt tabs, and each tab gets the current client
        // before it is returned; any other position yields null.
        switch (position) {
            case 0:
                tabOne.setWebClient(clientRef.get());
                return tabOne;
            case 1:
                tabTwo.setWebClient(clientRef.get());
                return tabTwo;
            case 2:
                tabThree.setWebClient(clientRef.get());
                return tabThree;
            default:
                return null;
        }
    }

    /**
     * The permission-denied state is shown only in the third tab.
     */
    public void showPermissionDenied(boolean isPermissionDenied) {
        tabThree.loadPermissionDenyFragment(isPermissionDenied);
    }

    public void loadWebView() {
        tabThree.loadWebView();
    }
}
