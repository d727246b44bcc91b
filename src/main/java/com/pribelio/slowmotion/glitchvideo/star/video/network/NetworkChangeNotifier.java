/*
 * Turns platform connectivity changes into one app-level broadcast that carries a noConnectivity
 * boolean extra. Below Lollipop it listens to the system CONNECTIVITY_ACTION broadcast; from
 * Lollipop on it registers a NetworkCallback that tracks which networks are up. A caller's
 * receiver is added for the app broadcast in register and removed in unregister, which must be
 * called with the same receiver. The singleton holds one callback at a time, so a second register
 * before unregister overwrites the stored callback and manager.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.network;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkRequest;
import android.os.Build;
import android.support.annotation.NonNull;
import android.util.Log;

import java.util.HashSet;
import java.util.Set;

public class NetworkChangeNotifier {

    private ConnectivityManager.NetworkCallback networkCallback;
    private ConnectivityManager connectivityManager;

    private static NetworkChangeNotifier instance;

    /**
     * Created lazily on the first call; this check is not synchronized.
     */
    public static NetworkChangeNotifier getInstance() {
        if (instance == null) {
            instance = new NetworkChangeNotifier();
        }
        return instance;
    }

    public void register(final Context context, BroadcastReceiver receiver) {

        // The caller's receiver is registered before the connectivity listeners, so it is in place
        // before their first broadcast.
        context.registerReceiver(receiver, new IntentFilter("com.foo.NETWORK_AVAILABILITY_ACTION"));
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            context.registerReceiver(this.receiver,
                    new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        } else {
            connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            // No capabilities are set explicitly, so the builder's defaults decide which networks
            // are reported.
            NetworkRequest.Builder builder = new NetworkRequest.Builder();
            networkCallback = new ConnectivityManager.NetworkCallback() {

                // Networks are tracked one by one, so losing Wi-Fi while mobile data is still up
                // does not report offline.
                private final Set<Network> availableNetworks = new HashSet<Network>();

                @Override
                public void onAvailable(Network network) {
                    availableNetworks.add(network);
                    // Sends "available" on every new network, even if another was already up, so
                    // receivers can get repeated true broadcasts.
                    context.sendBroadcast(buildIntent(true));
                    Log.e("NetworkChangeReceiver", " network available");
                }

                @Override
                public void onLost(Network network) {
                    availableNetworks.remove(network);
                    // Only the loss of the last tracked network broadcasts unavailable.
                    if (!availableNetworks.isEmpty()) {
                        return;
                    }
                    Log.e("NetworkChangeReceiver", "network not available");
                    context.sendBroadcast(buildIntent(false));
                }
            };

            connectivityManager.registerNetworkCallback(builder.build(), networkCallback);

        }
    }

    public void unregister(Context context, BroadcastReceiver receiver) {

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            context.unregisterReceiver(this.receiver);
        } else {
            // On Lollipop and later, calling unregister without a prior register leaves
            // connectivityManager null here.
            connectivityManager.unregisterNetworkCallback(networkCallback);
            connectivityManager = null;
            networkCallback = null;
        }
        // The caller's receiver is removed last and must be the instance passed to register.
        context.unregisterReceiver(receiver);
    }

    private BroadcastReceiver receiver = new BroadcastReceiver() {

        @Override
        public void onReceive(@NonNull Context context, @NonNull Intent intent) {
            Log.e("NetworkChangeReceiver", "onReceive: ");
            // A connect event carries no EXTRA_NO_CONNECTIVITY, so the false default makes it
            // count as available.
            final boolean noConnectivity = intent.
                    getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false);

            if (noConnectivity) {
                context.sendBroadcast(buildIntent(false));
                Log.e("NetworkChangeReceiver", "no network available");
            } else {
                Log.e("NetworkChangeReceiver", "network available");
                context.sendBroadcast(buildIntent(true));
            }
        }
    };

    @NonNull
    private Intent buildIntent(boolean available) {
        Intent intent = new Intent("com.foo.NETWORK_AVAILABILITY_ACTION");
        // Stores the negation: available=true gives noConnectivity=false, the same sense as the
        // system extra, so receivers read it the same way on every API level.
        intent.putExtra("noConnectivity", !available);
        return intent;
    }
}
