/*
 * Relays results sent through a ResultReceiver to a listener that can be swapped or cleared at any
 * time, delivered on the Handler given to the constructor, or on the sending thread when that
 * Handler is null. Results arriving while no listener is set are logged and dropped.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.services;

import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;
import android.util.Log;

public class CustomResultReceiver extends ResultReceiver {
    private ResultListener listener;
    public CustomResultReceiver(Handler handler) {
        super(handler);
    }

    public void clearListener(){
        listener = null;
    }

    public void setListener(ResultListener listener){
        this.listener = listener;
    }

    @Override
    protected void onReceiveResult(int resultCode, Bundle resultData) {
        Log.e("notification", "onReceiveResult: ");
        if(listener != null){
            listener.onReceiveResult(resultCode, resultData);
        }
    }

    public interface ResultListener {
        void onReceiveResult(int resultCode, Bundle resultData);
    }
}
