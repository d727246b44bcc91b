package com.pribelio.slowmotion.glitchvideo.star.video.managers;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;

public class PlayServicesConnector {

    private final Object lock = new Object();

    private boolean connected;

    /**
     * Blocks up to 5 s until onConnected has been called, then sleeps one more second. A
     * connection made before this wait starts is remembered. Returns false if no connection is
     * made in time or if an exception such as an interrupt is thrown.
     */
    public boolean waitForConnection() {
        try {
            synchronized (lock) {
                long deadline = System.currentTimeMillis() + 5000;
                long remaining = 5000;
                while (!connected && remaining > 0) {
                    lock.wait(remaining);
                    remaining = deadline - System.currentTimeMillis();
                }
                if (!connected) {
                    return false;
                }
            }
            Thread.sleep(1000);
            return true;
        } catch (Exception exception) {
            exception.printStackTrace();
            return false;
        }
    }

    /**
     * Records the connection and wakes callers blocked in waitForConnection.
     */
    public void onConnected(@Nullable Bundle bundle) {
        synchronized (lock) {
            connected = true;
            lock.notifyAll();
        }
    }

    public void onConnectionSuspended(int i) {
        return;
    }

    public void onConnectionFailed(ConnectionResult connectionResult) {
        return;
    }

    public GoogleApiClient createClient(Context context) {
        return null;
    }

}
