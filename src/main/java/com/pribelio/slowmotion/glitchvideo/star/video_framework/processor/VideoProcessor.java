package com.pribelio.slowmotion.glitchvideo.star.video_framework.processor;

import com.globaldelight.multimedia.composition.MediaClip;
import com.globaldelight.multimedia.composition.MediaComposition;
import com.pribelio.slowmotion.glitchvideo.star.video.activity.AADazzleApplication;
import com.pribelio.slowmotion.glitchvideo.star.video_framework.config.FeatureCache;
import com.pribelio.slowmotion.glitchvideo.star.video_framework.types.ErrorCode;
import com.pribelio.slowmotion.glitchvideo.star.video_framework.playback.FileSupport;
import com.pribelio.slowmotion.glitchvideo.star.video_framework.media.playback.PlaybackController;
import com.pribelio.slowmotion.glitchvideo.star.video_framework.exception.InitException;
import com.pribelio.slowmotion.glitchvideo.star.video_framework.transcoding.Transcoder;
import com.pribelio.slowmotion.glitchvideo.star.video_framework.common.MediaHelper;

import java.io.File;

/**
 * Transcodes a single media file to an output path.
 */

public class VideoProcessor implements PlaybackController.Listener, Transcoder {
    private static final String TAG = "a";
    private MediaComposition composition;
    private PlaybackController controller = new PlaybackController(this);
    private String outputPath;
    private Transcoder.ResultListener listener;
    private boolean hasError = false;
    private boolean cancelled = false;


    /**
     * Start method is used to start the transcoding process on the given media and specifies
     * where it should be saved.
     *
     * @param aMediaPath  a media to modify.
     * @param aSavePath the path of the file exported.
     */

    @Override
    public void start(String aMediaPath, String aSavePath) {
        File mediaFile = new File(aMediaPath);
        if (!mediaFile.exists()) {
            throw new InitException(3);
        }

        if (!FileSupport.isSupported(aMediaPath, null, FeatureCache.getUnsupportedFeatures(AADazzleApplication.getAppContext()))) {
            hasError = true;
            if (listener != null) {
                listener.onResult(ErrorCode.VZUnsupportedFileError);
            }
            composition = null;
            outputPath = null;
            controller = null;
            return;
        }
        // initialize the composition
        composition = new MediaComposition();
        long duration = MediaHelper.getDurationUs(aMediaPath);
        MediaClip source = new MediaClip(aMediaPath, duration);
        composition.addClip(source, 0);

        outputPath = aSavePath;
        controller.start(composition, outputPath);
    }

    /**
     * Cancel the export transcoding process.
     */
    @Override
    public void cancel() {
        if (hasError) {
            throw new InitException(0);
        }
        cancelled = true;
        if (null == controller) {
            if (null != listener) {
                listener.onResult(ErrorCode.VZCancelledOperation);
            }
            return;
        }
        controller.cancel();
    }

    /**
     * Sets the result listener.
     *
     * @param aResultListener the listener
     */
    @Override
    public void setListener(ResultListener aResultListener) {
        listener = aResultListener;
        if (hasError) {
            if (null != listener) {
                listener.onResult(ErrorCode.VZUnsupportedFileError);
            }
        }
    }

    // Following are the playback controller callbacks

    /**
     * Called when error occurs while transcoding.
     *
     * @param aErrorCode error code.
     */
    @Override
    public void onError(int aErrorCode) {
        if (null != listener) {
            listener.onResult(ErrorCode.values()[aErrorCode]);
        }
    }

    /**
     * Called when the process completes successfully.
     */
    @Override
    public void onComplete() {
        // done with video; dereference this instance
        composition = null;
        outputPath = null;
        controller = null;
        if (null != listener) {
            listener.onResult(ErrorCode.VZNoError);
        }
    }

    /**
     * Called when the operation is not successful.
     *
     * @param aError the error.
     */
    @Override
    public void onFailure(String aError) {
        if (null != listener) {
            if (cancelled) {
                listener.onResult(ErrorCode.VZCancelledOperation);
            } else {
                listener.onResult(ErrorCode.VZUnknownError);
            }
        }
    }

}
