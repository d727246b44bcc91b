/*
 * Listens for the Play billing "purchases updated" broadcast and, on each one, asks the
 * GateKeepClass singleton to fetch product info again, so purchase state is refreshed. register()
 * must come before unregister(); Android throws IllegalArgumentException when unregistering a
 * receiver that isn't registered.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.InApp;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.annotation.NonNull;

import com.pribelio.slowmotion.glitchvideo.star.video.InApp.store.GateKeepClass;

public class PurchaseReceiver {

    Context context;


    public PurchaseReceiver(Context context) {
        this.context = context;
    }

    public void register() {
        IntentFilter filter = new IntentFilter("com.android.vending.billing.PURCHASES_UPDATED");
        context.registerReceiver(receiver, filter);
    }

    public void unregister() {
        context.unregisterReceiver(receiver);
    }

    private BroadcastReceiver receiver = new BroadcastReceiver() {

        @Override
        public void onReceive(@NonNull Context context, @NonNull Intent intent) {
            // Reaches the singleton through the context given at construction, not the broadcast's
            // context.
            GateKeepClass.getInstance(PurchaseReceiver.this.context).fetchProductInfo();
        }
    };
}
