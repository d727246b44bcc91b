/*
 * Declares one no-argument callback signalling that file loading has completed.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.gallery;

public interface FileLoadingListener {
    void onFileLoadingCompletion();
}
