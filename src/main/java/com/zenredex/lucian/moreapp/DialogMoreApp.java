/*
 * Dialog that promotes one entry of ConfigFlurry.listMoreApp, chosen by the index passed in,
 * showing its name, description, banner and icon with an install button. The layout and view ids
 * are looked up by name through ToolsAll at run time, so the named resources must exist. onCreate
 * builds the views and then calls setupMoreApp to fill them. A failure there leaves the dialog
 * open with empty fields.
 */
package com.zenredex.lucian.moreapp;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.zenredex.lucian.init.ConfigFlurry;
import com.zenredex.lucian.init.ToolsAll;
import com.squareup.picasso.Picasso;

public class DialogMoreApp extends Dialog {

    private TextView txt_title_app, txt_shortdes_app;
    private ImageView icon_ads, imv_cover, btn_close_ads;
    private Activity mContext;
    private Button btn_ad_call_to_action;
    /**
     * Index into ConfigFlurry.listMoreApp. The list is indexed again on each button click, so the
     * entry itself is never stored here.
     */
    private int random;

    public DialogMoreApp(@NonNull Activity context, int random) {
        super(context);
        this.mContext = context;
        this.random = random;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, since Android rejects window features requested after
        // content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(ToolsAll.getIdLayout(mContext, "dialog_popup_more_apps_remote"));
        // Full width and content height, with a transparent window background so only the layout's
        // own drawing shows.
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        txt_title_app = findViewById(ToolsAll.findViewId(mContext, "txt_title_app"));
        txt_shortdes_app = findViewById(ToolsAll.findViewId(mContext, "txt_shortdes_app"));
        btn_ad_call_to_action = findViewById(ToolsAll.findViewId(mContext, "btn_ad_call_to_action"));
        icon_ads = findViewById(ToolsAll.findViewId(mContext, "icon_ads"));
        imv_cover = findViewById(ToolsAll.findViewId(mContext, "imv_cover"));
        btn_close_ads = findViewById(ToolsAll.findViewId(mContext, "btn_close_ads"));

        ToolsAll.setFontForTextView(mContext, txt_title_app);
        ToolsAll.setFontForTextView(mContext, txt_shortdes_app);
        ToolsAll.setFontForButon(mContext, btn_ad_call_to_action);

        btn_close_ads.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        setupMoreApp(random);
    }

    /**
     * An out-of-range index or a missing view throws here. The exception is logged and the rest of
     * the setup is skipped.
     */
    private void setupMoreApp(final int index) {
        try {
            Log.e(ConfigFlurry.TAG, ConfigFlurry.listMoreApp.get(index).getName() + " index: " + index);
            txt_title_app.setText(ConfigFlurry.listMoreApp.get(index).getName());
            txt_shortdes_app.setText(ConfigFlurry.listMoreApp.get(index).getDes());
            btn_ad_call_to_action.setText("Install Now");
            // Picasso loads both images asynchronously, so the texts can appear before the images.
            Picasso.with(mContext).load(ConfigFlurry.listMoreApp.get(index).getLinkBanner()).into(imv_cover);
            Picasso.with(mContext).load(ConfigFlurry.listMoreApp.get(index).getLinkIcon()).into(icon_ads);
            imv_cover.setVisibility(View.VISIBLE);

            // The entry is looked up again at click time, so if the list changed after the dialog
            // was shown, the pkm sent to the market launch may differ from the app displayed.
            btn_ad_call_to_action.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ToolsAll.launchToMaketAppPro(mContext, ConfigFlurry.listMoreApp.get(index).getPkm());
                    dismiss();
                }
            });


        } catch (Exception e) {
            e.printStackTrace();
            System.out.println(ConfigFlurry.TAG + " Exception: " + e.getMessage());
        }

    }
}
