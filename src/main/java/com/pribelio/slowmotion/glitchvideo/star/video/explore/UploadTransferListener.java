/*
 * Bundles the uploader, image path, user id and result listener for one image transfer. A transfer
 * error is turned into the listener's fixed failure message, and progress and state changes are
 * ignored.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.explore;

import com.amazonaws.mobileconnectors.s3.transferutility.TransferState;

// Upload callbacks for an image upload; only errors are reported to the listener
class UploadTransferListener {

    private final ImageUploader uploader;
    private final String imagePath;
    private final ImageUploader.UploadListener listener;
    private final String userId;

    UploadTransferListener(ImageUploader uploader, String imagePath, ImageUploader.UploadListener listener, String userId) {
        this.uploader = uploader;
        this.imagePath = imagePath;
        this.listener = listener;
        this.userId = userId;

    }

    /**
     * The listener is called without a null check, so it must be non-null.
     */
    public void onError(int id, Exception ex) {
        // The exception detail goes only to the stack trace; the listener gets a generic message.
        ex.printStackTrace();
        listener.onError("failed to upload image");
    }

    public void onProgressChanged(int id, long bytesCurrent, long bytesTotal) {
    }

    /**
     * Completion arrives here as a state change, so onUploadComplete is never called from this
     * class.
     */
    public void onStateChanged(int id, TransferState state) {
    }
}
