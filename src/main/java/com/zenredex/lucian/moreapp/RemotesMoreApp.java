/*
 * Picks a random promoted app and shows it in a DialogMoreApp when ToolsAll.checkInstalled returns
 * false. Otherwise, or on any exception, it calls LeoVirgo.loadAndShow with "las_btn_ads" instead.
 * A null activity or a null or empty list does nothing.
 */
package com.zenredex.lucian.moreapp;

import android.app.Activity;

import com.zenredex.lucian.init.ConfigFlurry;
import com.zenredex.lucian.init.LeoVirgo;
import com.zenredex.lucian.init.ToolsAll;

import java.util.Random;

public class RemotesMoreApp {
    /**
     * Holds the most recently created dialog and is replaced on each display.
     */
    public static DialogMoreApp mDialogMoreApp;

    public static void showMoreApp(Activity activity) {
        try {
            if (activity != null && ConfigFlurry.listMoreApp != null && ConfigFlurry.listMoreApp.size() > 0) {
                int size = ConfigFlurry.listMoreApp.size();
                Random rand = new Random();
                // Uniform over the list, e.g. a size of 3 gives 0, 1 or 2. Each call creates a new
                // Random.
                int random = rand.nextInt(size);
                if (!ToolsAll.checkInstalled(ConfigFlurry.listMoreApp.get(random).getPkm(), activity)) {
                    mDialogMoreApp = new DialogMoreApp(activity, random);
                    mDialogMoreApp.show();
                } else {
                    LeoVirgo.loadAndShow(activity, "las_btn_ads");
                }
            }
        } catch (Exception e) {
            LeoVirgo.loadAndShow(activity, "las_btn_ads");
            e.printStackTrace();
        }

    }
}
