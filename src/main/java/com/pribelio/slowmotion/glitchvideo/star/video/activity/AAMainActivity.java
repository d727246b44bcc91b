/*
 * Runs the home screen: it wires the feature buttons (edit, GIF, record, slideshow, explore, my
 * studio, store), a navigation drawer and community links, and starts the matching screen, usually
 * passing the tapped button's center as extras. On creation it connects to the in-app store
 * through GateKeepClass and asks for product info. The store answers through the callback methods
 * here: onStoreInfoFetchComplete checks the one-time watermark purchase and restores referral
 * credit once per process. It also totals past purchase value through PriceConverter and
 * onPriceConverted to decide on loyalty offers. The flag mEditButtonStatus blocks repeat launches
 * from the edit and record buttons until onResume clears it, and onboarding state is kept in
 * SharedPreferences.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.activity;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import session.tracking.App;

import com.facebook.share.model.AppInviteContent;
import com.facebook.share.widget.AppInviteDialog;
import com.globaldelight.multimedia.utils.LaunchCounter;
import com.globaldelight.multimedia.utils.Utils;
import com.google.android.gms.common.ConnectionResult;
import com.zenredex.lucian.firebase_log.ActionFirebaseLogs;
import com.pribelio.slowmotion.glitchvideo.star.video.InApp.messaging.InAppMessenger;
import com.pribelio.slowmotion.glitchvideo.star.video.InApp.messaging.SubscriptionOffers;
import com.pribelio.slowmotion.glitchvideo.star.video.InApp.store.GateKeepClass;
import com.pribelio.slowmotion.glitchvideo.star.video.InApp.store.StoreConstants;
import com.pribelio.slowmotion.glitchvideo.star.video.InApp.store.StoreHelper;
import com.pribelio.slowmotion.glitchvideo.star.video.InApp.store.StoreProduct;
import com.pribelio.slowmotion.glitchvideo.star.video.R;
import com.pribelio.slowmotion.glitchvideo.star.video.currency.PriceConverter;
import com.pribelio.slowmotion.glitchvideo.star.video.action.ActionTotal;
import com.pribelio.slowmotion.glitchvideo.star.video.adapters.NavListAdapter;
import com.pribelio.slowmotion.glitchvideo.star.video.overlay.AnalyticsTracker;
import com.pribelio.slowmotion.glitchvideo.star.video.overlay.CoachMarkListener;
import com.pribelio.slowmotion.glitchvideo.star.video.overlay.CoachMarkOverlay;
import com.pribelio.slowmotion.glitchvideo.star.video.overlay.PreferenceKeys;
import com.pribelio.slowmotion.glitchvideo.star.video.customui.PopupDialogs;
import com.pribelio.slowmotion.glitchvideo.star.video.utils.AppUtils;
import com.pribelio.slowmotion.glitchvideo.star.video.utils.DialogUtils;
import com.pribelio.slowmotion.glitchvideo.star.video.utils.BundledAssets;
import com.pribelio.slowmotion.glitchvideo.star.video.utils.AppUtils2;
import com.pribelio.slowmotion.glitchvideo.star.video.utils.FeatureFlags;
import com.pribelio.slowmotion.glitchvideo.star.video.tasks.CleanupThread;
import com.pribelio.slowmotion.glitchvideo.star.video.referrals.ReferralManager;
import com.pribelio.slowmotion.glitchvideo.star.video.ads.AdManager;
import com.pribelio.slowmotion.glitchvideo.star.video.ads.RegionalProductManager;
import com.pribelio.slowmotion.glitchvideo.star.video_framework.common.AppPrefs;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;

/**
 * Home screen activity. It shows buttons for the main features and links to the community pages.
 * Workflows related to creating video are started from here.
 */
public class AAMainActivity extends AppCompatActivity implements ActivityCompat.OnRequestPermissionsResultCallback,
        StoreHelper.IUIStoreCallback, PriceConverter.PriceConvertListener, NavListAdapter.NavItemListener, CoachMarkListener
         {

    static final String TAG = "DZMainActivity"; // The TAG
    private static final boolean VERBOSE = false;       // Lets keep it false unless absolutely needed.

    private static final String exitPoint = "HomeScreen";
    private static final String APP_SOURCE = "HomePage";
    /**
     * Guard shared by startEditActivity and openRecordScreen: the first tap sets it to false so
     * further taps launch nothing, and onResume sets it back to true when the user returns.
     */
    boolean mEditButtonStatus = true;
    /**
     * Declared before mDrawerItems on purpose, because field initializers run in declaration order
     * and the drawer labels below are read through this context.
     */
    private Context context = AADazzleApplication.getAppContext();
    private long mTimeDuration;
    private long mMaxTimeDuration = 3000;
    private CoachMarkOverlay coachMarkOverlay;
    private FrameLayout mParentLayout;

    //Nav Drawer
    private DrawerLayout mDrawer;
    //Image buttons
    private ImageButton mImageEdit;
    private ImageButton mImageSlideshow;
    private ImageButton mImageExplore;
    private ImageButton mImageRecord;
    private ImageButton mImageGif;
    private ImageButton mImageMyStudio;
    private TextView mSlideshowText;
    private TextView editText;
    private SharedPreferences sharedPreferences;
    /**
     * Static, so it lives for the whole process rather than one activity instance; once true, the
     * referral-credit check in onStoreInfoFetchComplete is skipped for every later home screen.
     */
    private static boolean sCheckedBranch;
    /**
     * Drawer labels in display order (share, settings, rate); onSelectingItem matches the tapped
     * text against these by index, so reordering this array changes which action each row runs.
     */
    private final String[] mDrawerItems = new String[]{
            context.getResources().getString(R.string.navigation_sharevizmato),
            context.getResources().getString(R.string.navigation_settings),
            context.getResources().getString(R.string.navigation_ratevizmato),

    };
    /**
     * Restore counter for onStoreInfoFetchComplete: -1 means off; from 0 it counts fetch
     * completions and reports the restore result on reaching 2.
     */
    private int mRestoreCount = -1;
    /**
     * Set once any store info fetch has completed; stays true for the life of this activity.
     */
    private boolean mStoreFetchComplete = false;
    /**
     * Keeps restorePurchaseValue to one start per activity instance, even though store fetches can
     * complete more than once.
     */
    private boolean isPurchaseValueRestoreStarted = false;
    /**
     * Products read by restorePurchaseValue; onPriceConverted iterates this list, so it must be
     * filled before the conversion callback arrives.
     */
    private ArrayList<StoreProduct> purchasedProduct;


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Window features must be requested before super.onCreate and setContentView add content,
        // otherwise the platform throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        sendUniqueIdToMixPanel();
        super.onCreate(savedInstanceState);

        // Turns AppPrefs off for the home screen.
        AppPrefs.setEnabled(false);

        // An expired build sends the user to the expiry screen and returns early, so no layout,
        // store connection or listener below is set up.
        if (new Utils().isExpired()) {
            startActivity(new Intent(this, AAExpiryActivity.class));
            finish();
            return;
        }

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        AADazzleApplication.setMovie(null);


        // Phones are locked to portrait; tablets keep the default and may rotate.
        if (!AppUtils.isTablet(this)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        setContentView(R.layout.activity_dzmain2);
        //Analytics call for main screen
        ActionFirebaseLogs.actionMain(this, 1);
        ActionTotal.actionButtonAds(this);


        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
                    WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        }
        sharedPreferences = AppUtils.getPreferences(getApplicationContext());

        setupViews();
        // Must follow setupViews, since store callbacks such as onResume-time work touch the
        // views; product info arrives later through onStoreInfoFetchComplete.
        fetchStoreInfo();

        BundledAssets.init(this);

        findViewById(R.id.mainscreen_store_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(AAMainActivity.this, AAStoreActivity.class);
                startActivity(intent);

            }
        });

        // Test controls: a tap consumes every store product, and a long press clears trial data
        // and shows a toast.
        final View testProgress = findViewById(R.id.test_consume_progress_store);
        final TextView testCount = (TextView) findViewById(R.id.test_consume_store_count);
        Button testButton = (Button) findViewById(R.id.test_consume_store);
        testButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                consumeProducts(testProgress, testCount);
            }
        });
        testButton.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                AppUtils2.clearTrailData(AAMainActivity.this);
                Toast.makeText(AAMainActivity.this, "Clean trail data", Toast.LENGTH_SHORT).show();
                return true;
            }
        });

        // Each time the home screen is created, the onboarding video id is reset to 0 and
        // SHOW_ONBOARDING is turned back on.
        AADazzleApplication.setOnboardingVideoId(0);
        sharedPreferences.edit().putBoolean(PreferenceKeys.SHOW_ONBOARDING, true).apply();


        mParentLayout = (FrameLayout) findViewById(R.id.home_screen_layout);

        if (!FeatureFlags.HIPHOP_ENABLED) {
            enableHiphop();
        }

        // With the store feature flag off, the store button is hidden rather than removed, so its
        // click listener above stays harmless.
        if (!FeatureFlags.STORE_ENABLED) {
            findViewById(R.id.mainscreen_store_button).setVisibility(View.GONE);
        }
        // Starts the cleanup background task once per home screen creation.
        CleanupThread.launch();


        boolean isPlayServiceAvailable = true;
        if (!isPlayServiceAvailable) {
            Log.e(TAG, "onCreate: Play services not available or not updated!");
        } else {
            // The region lookup is delayed one second after creation; any exception it throws is
            // swallowed so a failed lookup cannot crash the home screen.
            mParentLayout.postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        RegionalProductManager.getSharedInstance(getApplicationContext()).hasRegionFlag();
                    } catch (Exception e) {
                    }
                }
            }, 1000);
        }

        LaunchCounter.getLaunchCount(this);

    }

    /**
     * Shows the progress view and count, runs GateKeepClass.consumeAll on a new thread so the UI
     * thread is not blocked, then hides both views again on the UI thread. Calling it twice starts
     * two threads, and the first to finish hides the views.
     */
    private void consumeProducts(final View testProgress, final TextView testCount) {
        testProgress.setVisibility(View.VISIBLE);
        final GateKeepClass gateKeep = GateKeepClass.getInstance(this);
        testCount.setVisibility(View.VISIBLE);
        new Thread(new Runnable() {
            @Override
            public void run() {
                gateKeep.consumeAll();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        testProgress.setVisibility(View.GONE);
                        testCount.setVisibility(View.GONE);
                    }
                });
            }
        }).start();
    }

    private void sendUniqueIdToMixPanel() {

        String googleId = AppUtils.getPreferences(this).getString("google_advertising_id", "");

    }

    private boolean isSlideShowSupported() {
        return Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT;
    }

    private void fetchStoreInfo() {
        // Order matters: the store helper is set up first, then this activity is registered as the
        // callback, and only then is product info requested, so the fetch result reaches
        // onStoreInfoFetchComplete here.
        GateKeepClass.getInstance(this).setUpStoreHelper(this);
        GateKeepClass.getInstance(AAMainActivity.this).setHelperCallback(AAMainActivity.this);
        GateKeepClass.getInstance(AAMainActivity.this).fetchProductInfo();
    }

    private void enableHiphop() {
        AppUtils.getPreferences(this).edit().putBoolean("hiphopstatus", true).apply();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The store helper gets the first chance at every activity result; only results it reports
        // as not handled (false) go on to the default handling.
        if( !GateKeepClass.getInstance(this).handleActivityResult(requestCode, resultCode, data) ) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Launches the media library in edit (non-GIF) mode once per visit: the guard flag and the
     * button's clickable state are both turned off before launching, so a second tap does nothing
     * until onResume and onPause restore them.
     */
    private void startEditActivity() {
        if (mEditButtonStatus) {
            mEditButtonStatus = false;
            mImageEdit.setSelected(false);
            mImageEdit.setClickable(false);

            if (coachMarkOverlay == null) {
                getBaseContext();
            }


            startLibraryActivity(false);

        }

        // Runs whether or not the launch above happened: if a coach mark overlay is showing, it is
        // removed and the drawer unlocked after 500 ms.
        if (coachMarkOverlay != null) {
            Handler coachMarkHandler = new Handler();
            coachMarkHandler.postDelayed(new Runnable() {
                @Override
                public void run() {

                    mDrawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);

                    mParentLayout.removeView(coachMarkOverlay);
                    coachMarkOverlay = null;
                }
            }, 500);


        }

    }

    /**
     * Builds the whole home screen: label fonts, drawer and its list, community links, each
     * feature button's click handler, then the label position fixes in updateButtonUi. It must run
     * after setContentView, since every view comes from findViewById.
     */
    private void setupViews() {

        setUpButton();
        mSlideshowText = (TextView) findViewById(R.id.slideshow_text);

        //Drawer items
        mDrawer = (DrawerLayout) findViewById(R.id.DrawerLayout);
        setDrawerNavigationListener();
        ListView mNavList = (ListView) findViewById(R.id.nav_list);
        NavListAdapter mAdapter = new NavListAdapter(this, this, mDrawerItems);
        mNavList.setAdapter(mAdapter);
        setUpCommunity();
        // Clearing the layout transition stops the drawer layout from animating its own child
        // changes.
        mDrawer.setLayoutTransition(null);
        //Drawer navigation on click image
        ImageView mMenuImage = (ImageView) findViewById(R.id.drawer_image);
        mImageEdit = (ImageButton) findViewById(R.id.img_edit);
        mImageExplore = (ImageButton) findViewById(R.id.img_explore);
        mImageRecord = (ImageButton) findViewById(R.id.img_record);
        mImageGif = (ImageButton) findViewById(R.id.img_gif);
        mImageGif
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        // GIF mode opens the same library screen as edit, but with gif_mode true
                        // and the GIF button's center as the start point.
                        startLibraryActivity(true);
                        ActionFirebaseLogs.actionMain(AAMainActivity.this, 5);
                    }
                });

        mMenuImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mDrawer.openDrawer(GravityCompat.START);

            }
        });


        //Enabling drawer button

        mMenuImage.setVisibility(View.VISIBLE);

        // The first tap on edit shows the onboarding popup (which itself goes on to
        // startEditActivity); once ONBOARDING_POPUP_SHOWN is stored as true, later taps launch
        // editing directly.
        mImageEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //Edit activity will get called here
                if (!sharedPreferences.getBoolean(PreferenceKeys.ONBOARDING_POPUP_SHOWN, false)) {
                    showOnBoardingPopupWindow();
                } else {
                    startEditActivity();
                }

                ActionFirebaseLogs.actionMain(AAMainActivity.this, 3);
            }
        });

        mImageMyStudio = (ImageButton) findViewById(R.id.homescreen_my_studio);
        mImageMyStudio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent mIntent = new Intent(AAMainActivity.this, AAMyVideosActivity.class);
                ActionFirebaseLogs.actionClickMyStudio(AAMainActivity.this);
                // On Lollipop and above the button's center in window coordinates goes along as
                // xvalue and yvalue; for example a 200x200 button placed at (100, 400) gives (200,
                // 500). Older versions send only the parent context.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    Rect viewRect = new Rect();
                    getWindow().getDecorView().getWindowVisibleDisplayFrame(viewRect);
                    int[] loc = new int[2];
                    mImageMyStudio.getLocationInWindow(loc);
                    float x_pos = loc[0] + (mImageMyStudio.getWidth() / 2.0f);
                    float y_pos = loc[1] + (mImageMyStudio.getHeight() / 2.0f);
                    mIntent.putExtra("xvalue", x_pos);
                    mIntent.putExtra("yvalue", y_pos);
                    mIntent.putExtra("parent_context", "main_screen");
                } else {
                    mIntent.putExtra("parent_context", "main_screen");
                }
                getBaseContext();
                startActivity(mIntent);
                // Passing 0 for both animations turns off the default window transition.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    overridePendingTransition(0, 0);
                }
            }
        });

        mImageRecord.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openRecordScreen();
                ActionFirebaseLogs.actionMain(AAMainActivity.this, 4);

            }
        });

        mImageExplore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unlike the other buttons, explore always sends the center point, with no version
                // check, and flags the explore animation in the application before starting.
                Rect viewRect = new Rect();
                getWindow().getDecorView().getWindowVisibleDisplayFrame(viewRect);
                int[] location = new int[2];
                mImageExplore.getLocationInWindow(location);
                float x_pos = location[0] + (mImageExplore.getWidth() / 2.0f);
                float y_pos = location[1] + (mImageExplore.getHeight() / 2.0f);
                Intent intent = new Intent(AAMainActivity.this, ExploreActivity.class);
                intent.putExtra("xvalue", x_pos);
                intent.putExtra("yvalue", y_pos);
                intent.putExtra("parent_context", "main_screen");
                AADazzleApplication.setExploreAnimationStatus(true);
                overridePendingTransition(0, 0);
                startActivity(intent);
            }
        });
        mImageSlideshow = (ImageButton) findViewById(R.id.img_slideshow);

        mImageSlideshow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Disabled until onResume enables it again, so a double tap cannot open two
                // slideshow screens.
                mImageSlideshow.setEnabled(false);
                AAMainActivity.this.presentActivity(v);
            }
        });


        backgroundColorsForButtons();
        iconsForButtons();
        updateButtonUi();
    }

    /**
     * Both fixes run inside post so they read positions after layout has placed the labels; before
     * layout getX and getWidth are not yet final.
     */
    private void updateButtonUi() {
        mSlideshowText.post(new Runnable() {
            @Override
            public void run() {
                // A label pushed left of the screen is moved back to x = 0.
                if (mSlideshowText != null && mSlideshowText.getX() < 0) {
                    mSlideshowText.setX(0);
                }
            }
        });

        // In right-to-left layouts, the edit label is pulled back inside the screen: with a 1080
        // px wide screen, x = 950 and width 200, the right edge is 1150, so x becomes 1080 - 200 =
        // 880.
        if (AppUtils.isRtl()) {
            editText = (TextView) findViewById(R.id.edit_text);
            DisplayMetrics metrics = AppUtils.getDisplayMetrics(AAMainActivity.this);
            final float screenWidth = metrics.widthPixels;
            editText.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (editText.getX() + editText.getWidth() > screenWidth)
                            editText.setX(screenWidth - editText.getWidth());
                    } catch (Exception ignored) {

                    }
                }
            });

        }
    }

    /**
     * Opens the slideshow screen with the library shown, the recommended tab and outro logo off,
     * and selections saved. The sender's center is added only on Lollipop and above, and vssrwmo
     * is set to false first.
     */
    private void presentActivity(View sender) {
        if (sharedPreferences != null) {
            sharedPreferences.edit().putBoolean("vssrwmo", false).apply();
        }
        Intent vc = new Intent(this, AASlideshowActivity.class);
        vc.putExtra("parent_context", "main_screen");
        vc.putExtra("key_show_recommended_tab", false);
        vc.putExtra("key_show_library", true);
        vc.putExtra("is_slideshow", true);
        vc.putExtra("outro_logo", false);
        vc.putExtra("save_selections", true);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Rect viewRect = new Rect();
            getWindow().getDecorView().getWindowVisibleDisplayFrame(viewRect);
            int[] location = new int[2];
            sender.getLocationInWindow(location);
            float x_pos = location[0] + (sender.getWidth() / 2.0f);
            float y_pos = location[1] + (sender.getHeight() / 2.0f);
            vc.putExtra("xvalue", x_pos);
            vc.putExtra("yvalue", y_pos);
        }
        startActivity(vc);
        overridePendingTransition(0, 0);
    }

    /**
     * Opens the video editing screen straight to recording: library hidden, not GIF, not
     * slideshow, selections not saved. It shares the mEditButtonStatus guard with edit, so while
     * either launch is pending the other button starts nothing.
     */
    private void openRecordScreen() {


        if (mEditButtonStatus) {
            mEditButtonStatus = false;
            mImageRecord.setClickable(false);
            mImageRecord.setSelected(false);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                Rect viewRect = new Rect();
                Window window = getWindow();
                mImageRecord.setClickable(false);
                window.getDecorView().getWindowVisibleDisplayFrame(viewRect);
                int[] location = new int[2];
                mImageRecord.getLocationInWindow(location);
                float x_pos = location[0] + (mImageRecord.getWidth() / 2.0f);
                float y_pos = location[1] + (mImageRecord.getHeight() / 2.0f);
                Intent recordIntent = new Intent(AAMainActivity.this, AAVideoEditingActivity.class);
                recordIntent.putExtra("xvalue", x_pos);
                recordIntent.putExtra("yvalue", y_pos);
                recordIntent.putExtra("parent_context", "main_screen");
                recordIntent.putExtra("gif_mode", false);
                recordIntent.putExtra("key_show_library", false);
                recordIntent.putExtra("is_slideshow", false);
                recordIntent.putExtra("save_selections", false);
                getBaseContext();
                startActivity(recordIntent);
            } else {
                Intent recordIntent = new Intent(AAMainActivity.this, AAVideoEditingActivity.class);
                recordIntent.putExtra("parent_context", "main_screen");
                recordIntent.putExtra("gif_mode", false);
                recordIntent.putExtra("key_show_library", false);
                recordIntent.putExtra("is_slideshow", false);
                recordIntent.putExtra("save_selections", false);
                getBaseContext();
                startActivity(recordIntent);
            }
        }

        // vssrwmo is set to false here even when the guard blocked the launch.
        if (sharedPreferences != null) {
            sharedPreferences.edit().putBoolean("vssrwmo", false).apply();
        }
    }

    /**
     * Applies the application's library typeface to the six feature button labels.
     */
    private void setUpButton() {
        //Main buttons label
        TextView txtEdit = (TextView) findViewById(R.id.edit_text);
        TextView txtExplore = (TextView) findViewById(R.id.explore_text);
        TextView txtRecord = (TextView) findViewById(R.id.record_text);
        //Main screen button
        TextView txtMyStudio = (TextView) findViewById(R.id.my_studio_text);
        TextView txtGif = (TextView) findViewById(R.id.gif_text);
        TextView txtSlideshow = (TextView) findViewById(R.id.slideshow_text);
        Typeface typeFaceicon = AADazzleApplication.getLibraryTypeface();
        txtEdit.setTypeface(typeFaceicon);
        txtExplore.setTypeface(typeFaceicon);
        txtRecord.setTypeface(typeFaceicon);
        txtMyStudio.setTypeface(typeFaceicon);
        txtGif.setTypeface(typeFaceicon);
        txtSlideshow.setTypeface(typeFaceicon);
    }

    private void setDrawerNavigationListener() {
        // No toolbar is passed (null), so the toggle is used only as a drawer listener with the
        // open and close description strings.
        ActionBarDrawerToggle mDrawerToggle = new ActionBarDrawerToggle(this, mDrawer, null,
                R.string.drawer_open, R.string.drawer_close) {


            @Override
            public void onDrawerClosed(View view) {
                super.onDrawerClosed(view);
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                getBaseContext();
            }

        };

        mDrawer.addDrawerListener(mDrawerToggle);

    }

    /**
     * Each community icon first tries an intent aimed at that network's own app; if the app is
     * missing the launch throws, and the catch opens CommunityActivity with the web address in
     * key_url instead.
     */
    private void setUpCommunity() {
        ImageView youtube = (ImageView) findViewById(R.id.youtube);
        ImageView twitter = (ImageView) findViewById(R.id.twiter);
        ImageView facebook = (ImageView) findViewById(R.id.facebook);
        ImageView instagram = (ImageView) findViewById(R.id.instagram);
        ImageView tumbler = (ImageView) findViewById(R.id.tumbler);
        TextView txtCommunity = (TextView) findViewById(R.id.community_text);
        Typeface typeFace = AADazzleApplication.getAppTypeface();
        txtCommunity.setTypeface(typeFace);

        youtube.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                try {
                    Intent nativeapp = new Intent(Intent.ACTION_VIEW);
                    nativeapp.setPackage("com.google.android.youtube");
                    nativeapp.setData(Uri.parse("https://www.youtube.com/user/ExampleChannel"));
                    startActivity(nativeapp);
                } catch (Exception e) {
                    Intent mIntent = new Intent(AAMainActivity.this, CommunityActivity.class);
                    mIntent.putExtra("key_url", "https://www.youtube.com/channel/UC0000000000000000000000");
                    startActivity(mIntent);
                }
            }
        });
        facebook.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                try {
                    // getPackageInfo throws when the package is not installed, which jumps
                    // straight to the web fallback before the app link is tried.
                    getPackageManager().getPackageInfo(
                            "com.facebook.katana", 0);
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("fb://page/100000000000000"));
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);


                } catch (Exception e) {
                    Intent mIntent = new Intent(AAMainActivity.this, CommunityActivity.class);
                    mIntent.putExtra("key_url", "http://www.facebook.com/");
                    startActivity(mIntent);
                }
            }
        });
        twitter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                try {

                    // No package is set here, so this relies on any installed app handling the
                    // scheme; with none, startActivity throws and the web page opens instead.
                    Intent nativeapp = new Intent(Intent.ACTION_VIEW, Uri.parse("twitter://user?screen_name=examplestudio"));
                    startActivity(nativeapp);
                } catch (Exception e) {
                    Intent mIntent = new Intent(AAMainActivity.this, CommunityActivity.class);
                    mIntent.putExtra("key_url", "https://twitter.com/examplestudio");
                    startActivity(mIntent);
                }
            }
        });
        instagram.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                try {
                    Uri uri = Uri.parse("http://instagram.com/_u/examplevideo");
                    Intent likeIng = new Intent(Intent.ACTION_VIEW, uri);
                    likeIng.setPackage("com.instagram.android");
                    startActivity(likeIng);
                } catch (Exception e) {
                    Intent mIntent = new Intent(AAMainActivity.this, CommunityActivity.class);
                    mIntent.putExtra("key_url", "https://www.instagram.com/examplevideo/");
                    startActivity(mIntent);
                }
            }
        });
        tumbler.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                try {

                    Uri uri = Uri.parse("tumblr://x-callback-url/blog?blogName=examplestudio");

                    Intent tumblr = new Intent(Intent.ACTION_VIEW, uri);

                    tumblr.setPackage("com.tumblr");
                    tumblr.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(tumblr);

                } catch (Exception e) {
                    Intent mIntent = new Intent(AAMainActivity.this, CommunityActivity.class);
                    mIntent.putExtra("key_url", " http://blog.examplestudio.example/");
                    startActivity(mIntent);
                }
            }
        });
    }

    /**
     * Computes the center of the tapped button (GIF or edit) in window coordinates and passes it
     * with the library-mode extras. The library count is reset to 0 before starting, so the new
     * library screen starts with no previous count.
     */
    private void startLibraryActivity(boolean GifMode) {
        if (sharedPreferences != null) {
            sharedPreferences.edit().putBoolean("vssrwmo", false).apply();
        }
        int loc[] = new int[2];
        float[] pos = new float[2];

        if (GifMode) {
            mImageGif.getLocationInWindow(loc);
            pos[0] = loc[0] + (mImageGif.getWidth() / 2.0f);
            pos[1] = loc[1] + (mImageGif.getHeight() / 2.0f);
        } else {
            mImageEdit.getLocationInWindow(loc);
            pos[0] = loc[0] + (mImageEdit.getWidth() / 2.0f);
            pos[1] = loc[1] + (mImageEdit.getHeight() / 2.0f);
        }
        Intent transferIntent = new Intent(AAMainActivity.this, AAVideoEditingActivity.class);
        transferIntent.putExtra("xvalue", pos[0]);
        transferIntent.putExtra("yvalue", pos[1]);
        transferIntent.putExtra("parent_context", "main_screen");
        transferIntent.putExtra("gif_mode", GifMode);
        transferIntent.putExtra("key_show_library", true);
        transferIntent.putExtra("is_slideshow", false);
        transferIntent.putExtra("save_selections", false);
        AADazzleApplication.setLibraryAnimationStatus(true);
        this.overridePendingTransition(0, 0);
        AADazzleApplication.setLibraryCount(0);
        startActivity(transferIntent);
    }


    private void initializeReferral() {
        ReferralManager referralManager = ReferralManager.getInstance();
        referralManager.refreshState();
    }

    public void onConnected( @Nullable Bundle bundle) {
    }

    public void onConnectionSuspended(int i) {

    }

    public void onConnectionFailed(ConnectionResult connectionResult) {

    }

    /**
     * Each start refreshes referral state and asks the store whether the user is on a trial
     * subscription.
     */
    @Override
    protected void onStart() {
        super.onStart();

        initializeReferral();

        getApplicationContext();
        GateKeepClass.getInstance(this).isSubscribedToTrial();
    }

    @Override
    protected void onPause() {

        // Buttons disabled by startEditActivity and openRecordScreen become clickable again as
        // this screen leaves, so they work when the user comes back.
        mImageEdit.setClickable(true);
        mImageRecord.setClickable(true);
        super.onPause();
        App.onPause();
    }

    @Override
    public void onDestroy() {
        // Views are nulled, the store helper disposed and selected media cleared, so nothing
        // picked on this visit carries into the next home screen.
        mImageEdit = null;
        mImageRecord = null;
        mDrawer = null;

        GateKeepClass.getInstance( this ).disposeHelper();

        AADazzleApplication.clearSelectedMedias(true);
        AADazzleApplication.clearDropboxSelection();
        AADazzleApplication.setLibraryCount(0);
        super.onDestroy();
    }


    @Override
    protected void onResume() {

        super.onResume();
        App.onResume();
        // Fullscreen is reapplied on each resume, since the system UI flag does not survive other
        // screens.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
        // Runs before the other resume work; if another screen asked the app to exit, the flag is
        // cleared and this activity finishes.
        checkAppExitStatus();
        mImageSlideshow.setEnabled(true);
        // Resetting the guard here is what lets edit and record launch again after returning.
        mEditButtonStatus = true;

        AADazzleApplication.setmActiveFlavourInfo(AppUtils.getDefaultTheme());

        AnalyticsTracker.getInstance().setCallback(null);
        backgroundColorsForButtons();
        iconsForButtons();

        AdManager.getInstance().isAdsEnabled(this);

        // Registers this activity as the store callback again on every resume, so store results
        // keep arriving here after other screens have run.
        GateKeepClass.getInstance( this ).setHelperCallback( this );

        InAppMessenger.getInstance().checkForIam(this);
    }

    private void checkAppExitStatus() {
        if (AADazzleApplication.getExitStatus()) {
            AADazzleApplication.setExitStatus(false);
            finish();
        }
    }

    final void animateAdView(int mViewWidth) {
    }

    @Override
    public void onBackPressed() {
        // An open drawer takes the back press and closes; only with it closed does back leave the
        // screen.
        if (mDrawer.isDrawerOpen(GravityCompat.START)) {
            mDrawer.closeDrawer(GravityCompat.START, true);
        } else {
            super.onBackPressed();
        }
    }

    //CoachMarkListener
    @Override
    public void skipCoachMarkOverlay() {

        // The overlay is removed and the drawer unlocked only when both the overlay and the parent
        // layout exist; the overlay reference is cleared in either case.
        if (coachMarkOverlay != null && mParentLayout != null) {
            mParentLayout.removeView(coachMarkOverlay);
            mDrawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
        }
        coachMarkOverlay = null;
    }

    /**
     * Shows the onboarding popup. OK turns SHOW_ONBOARDING off, Cancel turns it on, and both then
     * dismiss and start editing. Dismissing by back instead resets both flags so the popup shows
     * again on the next edit tap.
     */
    private void showOnBoardingPopupWindow() {


        final Dialog dialog = new Dialog(AAMainActivity.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        params.gravity = Gravity.CENTER;
        dialog.getWindow().setAttributes(params);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        // Overridden by setCanceledOnTouchOutside(false) a few lines below, so touching outside
        // does not cancel; back still does, since the dialog stays cancelable.
        dialog.setCanceledOnTouchOutside(true);
        dialog.setContentView(R.layout.onboarding_popup_screen);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(false);
        Button ok = (Button) dialog.findViewById(R.id.btnok);
        ok.setTypeface(AADazzleApplication.getLibraryTypeface());
        ok.setEnabled(true);
        Button cancel = (Button) dialog.findViewById(R.id.btncncel);
        cancel.setTypeface(AADazzleApplication.getLibraryTypeface());
        TextView onBoardText = (TextView) dialog.findViewById(R.id.onboarding_text);
        onBoardText.setTypeface(AADazzleApplication.getAppTypeface());
        TextView topBarText = (TextView) dialog.findViewById(R.id.topbar_text);
        topBarText.setTypeface(AADazzleApplication.getAppTypeface());
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                getBaseContext();
                sharedPreferences
                        .edit().putBoolean(PreferenceKeys.SHOW_ONBOARDING, false).apply();


                dialog.dismiss();
                startEditActivity();

            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                cancelOnBoarding();
                dialog.dismiss();
                startEditActivity();
            }
        });

        dialog.show();

        // Attached after show(), but it is in place before any cancel can happen, since cancelling
        // needs user input on the UI thread.
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                dialog.dismiss();


                sharedPreferences.edit().putBoolean(PreferenceKeys.ONBOARDING_POPUP_SHOWN, false).apply();
                sharedPreferences.edit().putBoolean(PreferenceKeys.SHOW_ONBOARDING, true).apply();

            }
        });

        // Written as soon as the popup is shown, so the popup counts as shown even if the app is
        // killed while it is open; only the cancel listener above undoes this.
        sharedPreferences.edit().putBoolean(PreferenceKeys.ONBOARDING_POPUP_SHOWN, true).apply();
        sharedPreferences.edit().putBoolean(PreferenceKeys.SHOW_ONBOARDING, false).apply();
    }

    private void cancelOnBoarding() {


        sharedPreferences
                .edit().putBoolean(PreferenceKeys.SHOW_ONBOARDING, true).apply();

    }

    /**
     * Shares the app to the named target, matched case-insensitively. Each target except mail and
     * facebook sends a plain-text ACTION_SEND with the share text and store link, aimed at one
     * package, and shows a toast if that app is missing. An unknown name does nothing.
     */
    public void onSelectingApp(String app) {

        //Sharing on Facebook
        Intent sendIntent = new Intent(Intent.ACTION_SEND);
        String textMessage = getResources().getString(R.string.share_others_description) + " "
                + getResources().getString(R.string.vizmato_store_link);

        if (app.equalsIgnoreCase("facebook")) {

            try {
                // The facebook target uses the Facebook SDK's app invite dialog instead of a text
                // intent; any exception from building or showing it shows the not-installed toast.
                AppInviteContent content = new AppInviteContent.Builder()
                        .setApplinkUrl("https://fb.me/200000000000000")
                        .setPreviewImageUrl("http://cdn.example/examplevideo-explore/facebookimage_promotion.jpg" +
                                "pur ha")
                        .build();
                AppInviteDialog.show(this, content);
            } catch (Exception e) {
                Toast.makeText(this, R.string.share_app_not_installed, Toast.LENGTH_SHORT).show();

            }
        }

        //Sharing on line
        if (app.equalsIgnoreCase("line")) {
            sendIntent.setType("text/plain");
            sendIntent.setPackage("jp.naver.line.android");
            sendIntent.putExtra(Intent.EXTRA_TEXT, textMessage);
            try {
                startActivity(sendIntent);
            } catch (android.content.ActivityNotFoundException e) {
                Toast.makeText(this, R.string.share_app_not_installed, Toast.LENGTH_SHORT).show();

            }

        }

        //Sharing on whatsApp
        if (app.equalsIgnoreCase("whatsapp")) {
            sendIntent.setType("text/plain");
            sendIntent.setPackage("com.whatsapp");
            sendIntent.putExtra(Intent.EXTRA_TEXT, textMessage);
            try {
                startActivity(sendIntent);
            } catch (android.content.ActivityNotFoundException e) {
                Toast.makeText(this, R.string.share_app_not_installed, Toast.LENGTH_SHORT).show();

            }

        }


        //Sharing on wechat
        if (app.equalsIgnoreCase("wechat")) {
            sendIntent.setType("text/plain");
            sendIntent.setPackage("com.tencent.mm");
            sendIntent.putExtra(Intent.EXTRA_TEXT, textMessage);
            try {
                startActivity(sendIntent);
            } catch (android.content.ActivityNotFoundException e) {
                Toast.makeText(this, R.string.share_app_not_installed, Toast.LENGTH_SHORT).show();

            }

        }

        //Sharing on Messenger
        if (app.equalsIgnoreCase("messenger")) {
            sendIntent.setType("text/plain");
            sendIntent.setPackage("com.facebook.orca");
            sendIntent.putExtra(Intent.EXTRA_TEXT, textMessage);
            try {
                startActivity(sendIntent);
            } catch (android.content.ActivityNotFoundException e) {
                Toast.makeText(this, R.string.share_app_not_installed, Toast.LENGTH_SHORT).show();
            }

        }


        //Sharing on email clients
        if (app.equalsIgnoreCase("mail")) {

            Intent emailIntent = new Intent(Intent.ACTION_SEND);

            PackageManager pm = this.getPackageManager();
            Intent sendIntentAll = new Intent(Intent.ACTION_SEND);
            sendIntentAll.setType("*/*");
            String emailTextMessage = getResources().getString(R.string.share_email_description) + " "
                    + getResources().getString(R.string.vizmato_store_link);


            // Looks through every app that accepts a generic ACTION_SEND; if several package names
            // contain android.gm, the last one found is the one used.
            List<ResolveInfo> resInfo = pm.queryIntentActivities(sendIntentAll, 0);
            if (!resInfo.isEmpty()) {
                for (int i = 0; i < resInfo.size(); i++) {
                    // Target the Gmail app when it is installed
                    ResolveInfo ri = resInfo.get(i);
                    String packageName = ri.activityInfo.packageName;
                    if (packageName.contains("android.gm")) {
                        emailIntent.setComponent(new ComponentName(packageName, ri.activityInfo.name));
                        emailIntent.setAction(Intent.ACTION_SEND);
                        emailIntent.setType("message/rfc822");
                        emailIntent.putExtra(Intent.EXTRA_TEXT, emailTextMessage);
                        emailIntent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.share_email_subject));
                    }

                }

            }
            // If no package matched, emailIntent is still a bare ACTION_SEND with no type or text;
            // a failed launch is caught and shown as the not-installed toast.
            try {
                startActivity(emailIntent);

                overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
            } catch (Exception e1) {
                Toast.makeText(this, R.string.share_app_not_installed, Toast.LENGTH_SHORT).show();
                e1.printStackTrace();
            }

        }

    }

    /**
     * Sends the share text without a chooser wrapper, so the system decides how to resolve it; a
     * failed launch is ignored.
     */
    private void showShareChooser() {
        String textMessage = getResources().getString(R.string.share_others_description) + " "
                + getResources().getString(R.string.vizmato_store_link);

        Intent sendIntent = new Intent(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");
        sendIntent.putExtra(Intent.EXTRA_TEXT, textMessage);

        try {
            startActivity(sendIntent);
        } catch (Exception e) {

        }

    }

    /**
     * Checks the tapped text against each label in mDrawerItems; since the labels come from
     * resources, any label text shared by two entries would run both actions.
     */
    @Override
    public void onSelectingItem(String item) {

        if (item.equals(mDrawerItems[0])) {
            showShareChooser();
        }
        if (item.equals(mDrawerItems[1])) {
            Intent mSettingsIntent = new Intent(AAMainActivity.this, SettingActivity.class);
            startActivity(mSettingsIntent);

        }
        if (item.equals(mDrawerItems[2])) {
            PopupDialogs rateDlg = new PopupDialogs();
            rateDlg.showRateDialog(AAMainActivity.this);
        }
    }

    //Handler for timer

    private void initializeTimer() {

        Handler finishSplashHandler = new Handler(Looper.getMainLooper());
        finishSplashHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (mTimeDuration == mMaxTimeDuration
                        || mStoreFetchComplete) {
                    DialogUtils.dismissProgress();
                } else {
                    mTimeDuration = mMaxTimeDuration;
                    initializeTimer();
                }


            }

        }, mTimeDuration);

    }

    /**
     * A completed purchase closes any in-app message on screen.
     */
    @Override
    public void onPurchase( StoreProduct product ) {

        InAppMessenger.getInstance().dismiss();
    }

    @Override
    public void onConsumed( StoreProduct product ) {
    }

    @Override
    public void onError(StoreProduct storeProduct) {

    }

    @Override
    public void onFailed(StoreProduct product, int responseMessage) {

    }

    @Override
    public void onPriceConversionFailed(StoreProduct product, Float sourceAmount, Float targetAmount, String sourceCurrency, String targetCurrency) {
    }

    /**
     * Called each time store product info finishes loading. It steps the restore counter, then
     * checks the watermark purchase. It then restores referral credit at most once per process,
     * and starts the purchase-value restore at most once per activity until the
     * purchase_value_restored preference is true.
     */
    @Override
    public void onStoreInfoFetchComplete( boolean hasProduct ) {
        // With the counter at 0, the first completion takes it to 1 and shows nothing; the second
        // takes it to 2, shows success or no-product, and sets it back to -1 so later fetches show
        // no message.
        if( mRestoreCount > -1 ) {
            mRestoreCount++;
        }
        if( mRestoreCount > 1 ) {
            mRestoreCount = -1;
            if( GateKeepClass.getInstance( this ).hasAnyPurchase() ) {
                DialogUtils.showMessage( this, R.string.restore_purchase_success );
            } else {
                DialogUtils.showMessage( this, R.string.restore_purchase_no_product );
            }
        }
        mStoreFetchComplete = true;

        validateWatermark();

        // Restore pending Branch referral credit once per process
        final SharedPreferences mSharedPrefs = getSharedPreferences("STORE_FIX", MODE_PRIVATE);

        if(!sCheckedBranch) {
            // The pending flag in the STORE_FIX preferences stays set until the referral manager
            // reports a successful restore; a failed restore leaves it true, but sCheckedBranch
            // still stops a retry until the process restarts.
            if(mSharedPrefs.getBoolean( "BranchCreditUpdateRequired", false )) {
                ReferralManager referralManager = ReferralManager.getInstance();
                referralManager.restoreIfNeeded(new ReferralManager.RestoreListener() {
                    @Override
                    public void isRestored(boolean status) {
                        mSharedPrefs.edit().putBoolean("BranchCreditUpdateRequired", !status).apply();
                    }
                });
            }
            sCheckedBranch = true;
        }

        // Once the purchase value has been restored, this preference is true and the restore never
        // starts again.
        boolean checkLocationData = sharedPreferences.getBoolean("purchase_value_restored", false);

        if (!isPurchaseValueRestoreStarted && !checkLocationData) {
            //restore the purchase value and load offers.
            restorePurchaseValue();
            isPurchaseValueRestoreStarted = true;
            loadOffer();
        }
        if (SubscriptionOffers.needsOfferUpdate(getApplicationContext())) {
            loadOffer();
        }

    }

    /**
     * Skips offers when the converted total is exactly 0, for example when no purchase had a
     * nonzero price. Otherwise it wraps the names in a JSONArray and, if loyalty offers apply,
     * checks for an in-app message. Any exception is swallowed, leaving no offer shown.
     */
    private void loadOffer(float revenue, String[] subs) {
        if (revenue == 0) {
            return;
        }

        try {
            JSONArray subscriptions = new JSONArray(subs);
            if( SubscriptionOffers.showLoyaltyOffers( this, revenue, subscriptions ) ) {
                InAppMessenger.getInstance().checkForIam( this );
            }
        } catch (Exception ignored) {

        }
    }

    private void loadOffer() {
    }

    /**
     * With at least one purchase, starts an asynchronous currency conversion of 1 unit from the
     * first product's currency; the result comes back in onPriceConverted. With no purchases, the
     * restore is marked done only when the store reports products as synced, so otherwise a later
     * activity instance tries again.
     */
    private void restorePurchaseValue() {
        purchasedProduct = GateKeepClass.getInstance(this).getPurchasedProduct();
        StoreProduct product = null;
        if (purchasedProduct.size() > 0) {
            product = purchasedProduct.get(0);
        }
        if (product != null) {
            PriceConverter pc = new PriceConverter(null, product.getPriceCurrencyCode(), this);
            pc.convert(1);
        } else {
            if (GateKeepClass.getInstance(this).isProductSyncWithPlayStore()) {
                sharedPreferences.edit().putBoolean("purchase_value_restored", true).apply();
                
            }
        }
    }

    @Override
    public void onPriceConverted(StoreProduct product, Float sourceAmount, Float targetAmount, String sourceCurrnecy, String targetCurrency) {
        // The rate is the value of one source unit in the target currency, because the conversion
        // was requested for 1 unit. For example, 1 converting to 0.5 gives rate 0.5.
        float rate = targetAmount / sourceAmount;
        SimpleDateFormat SFORMAT = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
        List<String> subscriptionStringArray = new ArrayList<>();
        float purchaseValueInPurchasedCurrency = 0f;
        // Every purchase is scaled by the single rate from the first product's currency. With rate
        // 0.5, a product priced 2,990,000 micros adds 2.99 × 0.5 = 1.495 to the total; zero-priced
        // products are skipped, and a product that throws is left out.
        for (StoreProduct SP : purchasedProduct) {
            try {
                if (SP.getPriceAmountInMicros() != 0) {
                    Date purchaseDate = new Date(SP.getPurchaseDate());
                    String name;
                    // Products listed as subscriptions contribute their subtitle as the name; all
                    // others contribute the product name.
                    if (StoreConstants.sSubscriptions.contains(SP.getProductId())) {
                        name = SP.getSubTitle();
                    } else {
                        name = SP.getProductName();
                    }
                    subscriptionStringArray.add(name);
                    purchaseValueInPurchasedCurrency = purchaseValueInPurchasedCurrency + (SP.getPriceAmountInMicros() / 1000000f * rate);
                }
            } catch (Exception e) {

            }
        }

        try {
            String[] subs = subscriptionStringArray.toArray(new String[0]);

            loadOffer(purchaseValueInPurchasedCurrency, subs);
        } catch (Exception ignored) {

        }

        // Marked as restored even if loadOffer failed, so the restore runs once.
        sharedPreferences.edit().putBoolean("purchase_value_restored", true).apply();
    }

    /**
     * When the vssrwmo preference is true and the one-time watermark purchase is owned, this
     * clears the store's one-time watermark preference and the vssrwmo flag, then consumes the
     * purchase. Every launch path on this screen sets vssrwmo to false first, so this fires only
     * when something else sets it to true.
     */
    private void validateWatermark() {

        SharedPreferences prefs = AppUtils.getPreferences( this );

        if( prefs.getBoolean( "vssrwmo", false ) && GateKeepClass.getInstance( this ).isOneTimeWaterMarkPurchased() ) {
            GateKeepClass.getInstance( this ).updateOneTimeWaterMarkPreferences( false );
            prefs.edit().putBoolean( "vssrwmo", false ).apply();
            GateKeepClass.getInstance( this ).consumeOneTimeWaterMark();
        }
    }

    private void backgroundColorsForButtons() {
    }

    private void iconsForButtons() {
    }

    private void showBannerAds() {
    }

    /**
     * The store callback uses this to get a context; the activity itself is returned.
     */
    @Override
    public Context getContext() {
        return this;
    }

}
