package com.pribelio.slowmotion.glitchvideo.star.video.managers;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;

public class PlayServicesConnector {

    private final Object lock = new Object();

    /**
     * Blocks up to 5 s for the notify from onConnected, then always sleeps one more second. A
     * notify sent before this wait starts is not remembered, so the full 5 s passes. Returns false
     * only if an exception such as an interrupt is thrown.
     */
    public boolean waitForConnection() {
        try {
            synchronized (lock) {
                lock.wait(5000);
            }
            Thread.sleep(1000);
            return true;
        } catch (Exception exception) {
            exception.printStackTrace();
            return false;
        }
    }

    /**
     * Wakes one caller blocked in waitForConnection; with no caller waiting, this has no effect.
     */
    public void onConnected(@Nullable Bundle bundle) {
        synchronized (lock) {
            lock.notify();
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
