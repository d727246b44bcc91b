/*
 * A title-less dialog that hosts one child fragment in its container: either a slideshow trial
 * fragment or a store popup. The popup is built with a slideshow_pro category and a popup source
 * in its arguments. onCreateView reads the useSimpleTrial flag once, so setUseSimpleTrial must be
 * called before the view is created. The store popup reports its dismissal back through onDismiss,
 * which closes this whole dialog. The store purchase callbacks are accepted but have empty bodies.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.customui;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.pribelio.slowmotion.glitchvideo.star.video.InApp.store.StoreHelper;
import com.pribelio.slowmotion.glitchvideo.star.video.InApp.store.StoreProduct;
import com.pribelio.slowmotion.glitchvideo.star.video.R;
import com.pribelio.slowmotion.glitchvideo.star.video.fragments.SlideshowProTrialFragment;
import com.pribelio.slowmotion.glitchvideo.star.video.purchase.popup.StorePopupFragment;

public class ProTrialDialogFragment extends DialogFragment implements StoreHelper.IUIStoreCallback, StorePopupFragment.DismissListener {

    /**The Tag */
    private static final String TAG = "a";
    private FrameLayout container;
    /**
     * Defaults to false, so the store popup is shown unless setUseSimpleTrial(true) runs before
     * onCreateView.
     */
    private boolean useSimpleTrial;
    private StorePopupFragment storeFragment;
    private SlideshowProTrialFragment slideshowFragment;

    public void setUseSimpleTrial(boolean useSimpleTrial) {
        this.useSimpleTrial = useSimpleTrial;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_TITLE,R.style.dialog);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View root = inflater.inflate(R.layout.custom_dialog, container, false);
        // The child fragment is added into this FrameLayout by its id, so the custom_dialog layout
        // must contain R.id.container.
        this.container = (FrameLayout) root.findViewById(R.id.container);
        if(useSimpleTrial){
            createSlideshowFragment();
            attachSlideshowFragment();
        } else {
            createStoreFragment();
            attachStoreFragment();
        }

        return root;
    }

    private void attachStoreFragment() {
        // The child fragment manager nests the added fragment inside this dialog's own fragment
        // lifecycle.
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        transaction.add(container.getId(), storeFragment);
        transaction.commit();
    }

    private void createStoreFragment() {

        Bundle args = new Bundle();
        args.putString("CATEGORY_TYPE", "slideshow_pro");
        args.putString("pop_up_source", "Slideshow Pop up");
        storeFragment = new StorePopupFragment();
        storeFragment.setArguments(args);
        // This dialog is registered as both the store callback and the dismiss listener, so the
        // popup can close the dialog through onDismiss.
        storeFragment.setStoreCallback(this);
        storeFragment.setDismissListener(this);
    }


    private void createSlideshowFragment() {
        slideshowFragment = new SlideshowProTrialFragment();
    }

    private void attachSlideshowFragment() {
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        transaction.add(container.getId(), slideshowFragment);
        transaction.commit();

    }

    @Override
    public void onDismiss() {
        dismiss();
    }

    @Override
    public void onStoreInfoFetchComplete(boolean status) {

    }

    @Override
    public void onPurchase(StoreProduct product) {

    }

    @Override
    public void onConsumed(StoreProduct product) {

    }

    @Override
    public void onError(StoreProduct product) {

    }

    @Override
    public void onFailed(StoreProduct product, int result) {

    }
}
