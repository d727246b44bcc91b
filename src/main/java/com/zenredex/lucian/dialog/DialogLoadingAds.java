package com.zenredex.lucian.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.Window;

/**
 * Plain "loading" dialog shown while an ad loads. Its layout is looked up by name, like the other
 * screens of this package.
 */
public class DialogLoadingAds extends Dialog {
    private final Activity mActivity;

    public DialogLoadingAds(Activity activity) {
        super(activity);
        this.mActivity = activity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(mActivity.getResources().getIdentifier("dialog_loading_ads", "layout", mActivity.getPackageName()));
    }
}
