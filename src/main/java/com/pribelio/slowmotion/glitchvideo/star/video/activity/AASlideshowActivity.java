/*
 * Hosts a media library fragment for picking slideshow items, with a circular reveal on entry and
 * a reverse reveal on exit, and talks to a movie-maker service through a binding. onCreate resets
 * preferences, clears or restores the app's selected media, and attaches the library fragment
 * after a 100 ms delay. The service is bound in onStart or after permissions are granted; the
 * first connection after a fresh launch, or after the service reports itself released, starts a
 * MakeMovieSetupTask in slideshow mode. Each selected item becomes a descriptor item sent to the
 * service and is remembered by path so that deselecting it can remove the same object. Done opens
 * AAMakeMovieActivity.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.activity;

import android.animation.Animator;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.Toast;

import com.globaldelight.cinema.mediaDescriptor.VZMediaDescriptorBuilder;
import com.pribelio.slowmotion.glitchvideo.star.video.InApp.store.GateKeepClass;
import com.pribelio.slowmotion.glitchvideo.star.video.R;
import com.pribelio.slowmotion.glitchvideo.star.video.fragments.DZPermissionDenyFragment;
import com.pribelio.slowmotion.glitchvideo.star.video.fragments.LibraryFragment;
import com.pribelio.slowmotion.glitchvideo.star.video.fragments.ProgressbarFragment;
import com.pribelio.slowmotion.glitchvideo.star.video.fragments.SlideshowProTrialFragment;
import com.pribelio.slowmotion.glitchvideo.star.video.library.LibraryListener;
import com.pribelio.slowmotion.glitchvideo.star.video.library.LibraryConfig;
import com.pribelio.slowmotion.glitchvideo.star.video.model.MediaItem;
import com.pribelio.slowmotion.glitchvideo.star.video.n.MakeMovieSetupTask;
import com.pribelio.slowmotion.glitchvideo.star.video.services.VZMovieMakerService;
import com.pribelio.slowmotion.glitchvideo.star.video.utils.DeviceUtils;
import com.pribelio.slowmotion.glitchvideo.star.video.utils.AppUtils;
import com.pribelio.slowmotion.glitchvideo.star.video.utils.LowMemoryDialogHelper;
import com.pribelio.slowmotion.glitchvideo.star.video.utils.AppUtils2;
import com.pribelio.slowmotion.glitchvideo.star.video.utils.MemoryAnalyser;
import com.pribelio.slowmotion.glitchvideo.star.video.utils.PermissionUtils;

import java.io.File;
import java.util.HashMap;

public class AASlideshowActivity extends AppCompatActivity implements ProgressbarFragment.DZProgressbarCallback,
        SlideshowProTrialFragment.IButtonActionListener, LibraryListener, MakeMovieSetupTask.MovieSetupListener, LowMemoryDialogHelper.DialogActionListener {

    private static final String TAG = "DZSlideshowActivity";
    private static final boolean VERBOSE = false;
    private View mRootLayout;
    /**
     * Center of the reveal circle, read from the "xvalue"/"yvalue" float extras and truncated to
     * int; both stay 0 without extras, and onBackPressed treats 0 on either axis as having no
     * reveal point.
     */
    private int revealX;
    private int revealY;

    /**
     * The reveal or reverse-reveal animator now running; the listener drops it on end or cancel.
     */
    private Animator mCircularReveal;

    private LibraryFragment mLibraryFragment;
    private LibraryConfig mLibraryConfig;

    private MakeMovieSetupTask mMakeMovieSetupTask;
    /**
     * True only when onCreate had no saved state; the first service connection consumes it so the
     * setup task runs once per launch.
     */
    private boolean mIsFirstLaunch;
    /**
     * Attached only to the reverse reveal in unRevealActivity, so the activity closes once the
     * circle has shrunk to nothing; cancel just drops the animator without finishing.
     */
    private Animator.AnimatorListener mAnimatorListener = new Animator.AnimatorListener() {
        @Override
        public void onAnimationStart(final Animator animation) {
            mRootLayout.setVisibility(View.VISIBLE);
        }

        @Override
        public void onAnimationEnd(final Animator animation) {

            if (null != mCircularReveal) {
                mCircularReveal.removeAllListeners();
                mCircularReveal = null;
            }

            // Hiding the root before finishing keeps the view from showing at full size once the
            // clip of the ended animation is gone.
            mRootLayout.setVisibility(View.INVISIBLE);
            finish();
        }

        @Override
        public void onAnimationCancel(final Animator animation) {
            if (null != mCircularReveal) {
                mCircularReveal.removeAllListeners();
                mCircularReveal = null;
            }
        }

        @Override
        public void onAnimationRepeat(final Animator animation) {

        }
    };

    /**
     * Set on connect and cleared on disconnect; callers that use it catch the NullPointerException
     * thrown while it is not yet connected.
     */
    VZMovieMakerService mService;
    private boolean mBound;
    /**
     * Maps a file path to the descriptor item handed to the service, so onDeselectingMedia can
     * pass that same instance to removeMediaItem; selecting the same path again replaces the
     * entry.
     */
    HashMap<String,VZMediaDescriptorBuilder.MediaItem> mProcessingMediaList = new HashMap<>();
    private ServiceConnection mConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            VZMovieMakerService.MovieServiceBinder binder = (VZMovieMakerService.MovieServiceBinder) service;
            mService = binder.getService(TAG);
            // A released service has lost its earlier setup, so setup is rerun even for a restored
            // activity.
            if(mService.isReleased()){
                mIsFirstLaunch = true;
            }
            if(!mIsFirstLaunch){
                return;
            }
            // Cleared before starting, so later rebinds from onStart do not start setup again.
            mIsFirstLaunch = false;
            try {
                mMakeMovieSetupTask.setContext(AASlideshowActivity.this);
                mMakeMovieSetupTask.setSlideshowMode(true);
                mMakeMovieSetupTask.setListener(AASlideshowActivity.this);
                // The outcome comes back through onSetUpDone or onSetUpFailed, and a failure
                // finishes the activity.
                mMakeMovieSetupTask.start(new VZMovieMakerService[]{mService});
            } catch (Exception e) {

                e.printStackTrace();

            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            mService = null;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Passing null instead of the saved state keeps the fragment manager from restoring old
        // fragments; the delayed runnable below attaches a fresh library fragment instead.
        super.onCreate(null);

        // Reads the reveal coordinates before the layout listener below uses them.
        validateIntent();

        setContentView(R.layout.activity_dzslideshow);

        resetProSharedPreference();
        mRootLayout = findViewById(R.id.rootLayout);

        mIsFirstLaunch = (savedInstanceState == null);


        mMakeMovieSetupTask = new MakeMovieSetupTask();

        // A fresh start clears app-wide selection state; a restore reloads the selected paths
        // saved under "key_selected_media" in onSaveInstanceState.
        if(savedInstanceState == null) {

            AADazzleApplication.clearOutro();
            AADazzleApplication.clearSelectedMedias(true);
            AADazzleApplication.clearDropboxSelection();
            AADazzleApplication.setLibraryCount(0);
        }else{
            try{
                AADazzleApplication.setSelectedMedia(savedInstanceState.getStringArrayList("key_selected_media"));
            }catch(Exception e){
                e.printStackTrace();
            }

        }

        // The reveal waits for the first global layout because its radius needs the measured width
        // and height; the listener removes itself so it runs once.
        if(savedInstanceState == null && android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            mRootLayout.setVisibility(View.INVISIBLE);
            final ViewTreeObserver viewTreeObserver = mRootLayout.getViewTreeObserver();
            if (viewTreeObserver.isAlive()) {
                viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        revealActivity(revealX, revealY);
                        mRootLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    }
                });
            }
        }else{
            mRootLayout.setVisibility(View.VISIBLE);
        }

        // Must run before the delayed runnable, which finishes the activity if mLibraryConfig is
        // still null.
        initialize();

        // Request code 16 is the one onRequestPermissionsResult checks and the deny fragment's
        // retry also uses; the memory check runs here only when permissions are already held,
        // otherwise after they are granted.
        if (!PermissionUtils.hasPermissions(this, new String[0])) {
            PermissionUtils.requestPermissions(this, new String[0], 16);
        }else{

            checkDeviceMemory();
        }

        // The fragment is attached 100 ms later; any exception from the transaction is printed and
        // ignored.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    if (mLibraryConfig == null) {
                        finish();
                        return;
                    }
                    attachLibraryFragment();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, 100);

        // The service is started here, while binding to it happens in onStart or after permissions
        // are granted.
        VZMovieMakerService.start(this);
        AppUtils2.getInstance().init(getApplicationContext(), false);
        AppUtils2.refresh(getApplicationContext());
        GateKeepClass.getInstance(this).updateStoreDataIfRequired();

    }

    /**
     * Stores new pro-tracking values (device info, timestamp, empty source) and clears several UI
     * flags, setting isSlideshow to true; onBackPressed sets isSlideshow and
     * change_actionmode_color back to false.
     */
    private void resetProSharedPreference() {
        AppUtils.getPreferences(getApplicationContext()).edit()
                .putString(AppUtils.KEY_PRO_DEVICE_INFO, DeviceUtils.getDeviceInfo(this))
                .putString(AppUtils.KEY_PRO_TIMESTAMP, DeviceUtils.getTimestamp())
                .putString(AppUtils.KEY_PRO_SOURCE, "")
                .putBoolean("show_library_from_pro", false)
                .putBoolean(AppUtils.KEY_PRO_SHOWN, false)
                .putBoolean("is_edited", false)
                .putBoolean("added_new_media", false)
                .putBoolean("change_actionmode_color", false)
                .putBoolean("isSlideshow", true)
                .apply();
    }

    public void onPositiveActionSelected() {

    }

    public void onNegativeActionSelected() {

    }

    /**
     * Builds a new fragment and config from the current intent's extras; onNewIntent calls it
     * again after setIntent so that new extras take effect.
     */
    private void initialize() {
        mLibraryFragment = new LibraryFragment();
        mLibraryConfig = LibraryConfig.create(getIntent().getExtras());
        mLibraryFragment.setConfig(mLibraryConfig);
        mLibraryFragment.setLibraryActionListener(this);
    }

    private void attachLibraryFragment() {
        FragmentManager mFragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = mFragmentManager.beginTransaction();
        // Replace rather than add, so a re-attach from onNewIntent swaps out the previous fragment
        // instance instead of stacking a second one.
        fragmentTransaction.replace(R.id.slideshow_fragment_container, mLibraryFragment);
        fragmentTransaction.commit();
    }


    private void validateIntent() {
        Bundle myBundle = getIntent().getExtras();
        if (myBundle != null) {
            // The float extras are truncated toward zero, e.g. 540.7 becomes 540.
            revealX = (int) myBundle.getFloat("xvalue", 0);
            revealY = (int) myBundle.getFloat("yvalue", 0);
        }

    }

    @Override
    public void onAttachFragment(Fragment fragment) {
        super.onAttachFragment(fragment);
        // The deny fragment's button asks again for permissions with the same request code 16.
        if (fragment instanceof DZPermissionDenyFragment) {
            ((DZPermissionDenyFragment) fragment).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    PermissionUtils.requestPermissions(AASlideshowActivity.this, new String[0], 16);
                }
            });

        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // GateKeepClass gets the first chance at each result; only results it does not handle go
        // to super.
        if (!GateKeepClass.getInstance(AASlideshowActivity.this).handleActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        }

    }

    protected void revealActivity(float x, float y) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // 1.15 times the larger side, e.g. 2208 for a 1080x1920 root, just over its 2203
            // diagonal, so the circle covers the view even when it starts from a corner.
            float finalRadius = Math.max(mRootLayout.getWidth(), mRootLayout.getHeight()) * 1.15F;
            mCircularReveal = ViewAnimationUtils.createCircularReveal(mRootLayout, (int) x, (int) y, 0, finalRadius);
            mCircularReveal.setDuration(200);
            mCircularReveal.setInterpolator(new AccelerateDecelerateInterpolator());

            // make the view visible and start the animation
            mRootLayout.setVisibility(View.VISIBLE);
            mCircularReveal.start();
        } else {
            finish();
        }

    }



    @Override
    public void onBackPressed() {
        try {
            // Stops any work in the service; the NullPointerException from a service that is not
            // yet connected is caught so back still works.
            mService.stopProcessing();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }

        // When the fragment reports it can handle back, it does so and the activity stays open.
        if (mLibraryFragment.handleBackPressed()) {
            mLibraryFragment.onBackPressed();
            return;
        }

        AppUtils.getPreferences(AASlideshowActivity.this).edit()
                .putBoolean("isSlideshow", false)
                .putBoolean("change_actionmode_color", false)
                .apply();

        // The reverse reveal runs only on API 21 and up, with a nonzero coordinate on both axes,
        // on a non-tablet; tablets slide down, and all other cases use the bottom-down transition.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && (revealX != 0 && revealY != 0)) {
            if (AppUtils.isTablet(getApplicationContext())) {
                finish();
                overridePendingTransition(0, R.anim.slide_top_to_bottom);
            } else {
                unRevealActivity();
            }
        } else {
            finish();
            overridePendingTransition(R.anim.activity_bottom_up, R.anim.activity_bottom_down);
        }
    }

    protected void unRevealActivity() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            finish();
        } else {
            // Shrinks from 1.1 times the larger side down to 0 around the same point; the listener
            // finishes the activity when it ends.
            float finalRadius = (float) (Math.max(mRootLayout.getWidth(), mRootLayout.getHeight()) * 1.1);
            mCircularReveal = ViewAnimationUtils.createCircularReveal(mRootLayout, revealX, revealY, finalRadius, 0);
            mCircularReveal.setDuration(200);
            mCircularReveal.addListener(mAnimatorListener);
            mCircularReveal.start();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode != 16) {
            return;
        }
        // Continues only if every result is granted; an empty result array also passes, since 0
        // equals its length.
        int noOfGrantedPermissions = 0;
        for (int result : grantResults) {
            if (result == PackageManager.PERMISSION_GRANTED) {
                noOfGrantedPermissions++;
            }
        }
        if (noOfGrantedPermissions == grantResults.length) {
            // Binds here because onStart skipped binding without permissions; setting mBound lets
            // onStop unbind it.
            VZMovieMakerService.bind(AASlideshowActivity.this,mConnection);
            mBound = true;
            AppUtils2.refresh(getApplicationContext());
            checkDeviceMemory();
        }

        // The result is forwarded only to a library fragment that is attached.
        if (mLibraryFragment != null && mLibraryFragment.isAdded()) {
            mLibraryFragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }


    /**
     * Shows the low-memory dialog when memory is short; its positive button finishes the activity
     * through onPositiveClick.
     */
    private void checkDeviceMemory(){
        MemoryAnalyser memoryAnalyser = new MemoryAnalyser();
        if(!memoryAnalyser.hasEnoughMemory()){
            LowMemoryDialogHelper.show(this,this);
        }
    }

    @Override
    public void onDonePressed() {
        startActivity(new Intent(this, AAMakeMovieActivity.class));
    }

    @Override
    public void onFragmentClosed() {
        mLibraryFragment.onFragmentClosed();
    }

    @Override
    public void onSetUpDone() {
    }

    @Override
    public void onSetUpFailed(String errorMsg) {

        finish();

    }

    @Override
    public void onTrialCancel() {
        mLibraryFragment.onTrialCancel();
    }

    @Override
    public void onStartTrial() {
        mLibraryFragment.onStartTrial();
    }

    @Override
    public void onSelectingMedia(MediaItem mMediaItem) {

        // Images map to PHOTO and every other media type to VIDEO; the duration is passed as a
        // string of milliseconds.
        VZMediaDescriptorBuilder.MediaType mediaType = (mMediaItem.getMediaType()==MediaItem.MediaType.IMAGE)? VZMediaDescriptorBuilder.MediaType.PHOTO :VZMediaDescriptorBuilder.MediaType.VIDEO;
        VZMediaDescriptorBuilder.MediaItem item = VZMediaDescriptorBuilder.createMediaItem(mMediaItem.getPath(),mediaType ,String.valueOf(mMediaItem.getDurationMilliseconds()));


        try{
            // A missing file only shows a toast: nothing is sent to the service or recorded in the
            // map.
            File file = new File(mMediaItem.getPath());
            if(!file.exists()){
                Toast.makeText(this,getString(R.string.toast_invalid_file),Toast.LENGTH_SHORT).show();
                return;
            }
            mService.addMediaItem(item);
            mProcessingMediaList.put(mMediaItem.getPath(),item);
        }catch(NullPointerException e){
            Toast.makeText(this,getString(R.string.toast_couldnt_add_file),Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }

    }

    @Override
    public void onDeselectingMedia(String mediaPath,MediaItem.MediaType mediaType) {
        try{
            // An unknown path or a disconnected service leaves this a no-op; the map entry is kept
            // even after removal.
            VZMediaDescriptorBuilder.MediaItem mediaItem = mProcessingMediaList.get(mediaPath);
            if(null != mediaItem && null!=mService){
                    mService.removeMediaItem(mediaItem);
            }
        }catch(Exception e){
            Toast.makeText(this,R.string.toast_couldnt_remove_file,Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }

    }

    @Override
    public void onLibraryFragmentClosed() {

    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored intent so initialize reads the new extras.
        setIntent(intent);
        initialize();
        attachLibraryFragment();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Read back in onCreate when the activity is recreated.
        outState.putStringArrayList("key_selected_media", AADazzleApplication.getSelectedMedias());
    }

    @Override
    protected void onStart() {
        super.onStart();


        // Without permissions the bind is left to onRequestPermissionsResult.
        if (PermissionUtils.hasPermissions(getApplicationContext(), new String[0])) {
            VZMovieMakerService.bind(this,mConnection);
            mBound = true;
        }else{
            Log.e(TAG,"onStart: didn't get permission");
        }

    }

    @Override
    protected void onStop() {
        // The flag keeps onStop from unbinding a connection that was never bound.
        if(mBound){
            mBound = false;
            unbindService(mConnection);
        }
        super.onStop();
    }

    /**
     * Positive action of the low-memory dialog: leaves the slideshow screen.
     */
    @Override
    public void onPositiveClick() {
        finish();
    }

}
