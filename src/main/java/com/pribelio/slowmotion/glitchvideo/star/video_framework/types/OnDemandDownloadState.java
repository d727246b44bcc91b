/*
 * Lists the download state constants, from VZOnDemandNotDownloaded through
 * VZOnDemandDownloadCancelled.
 */
package com.pribelio.slowmotion.glitchvideo.star.video_framework.types;

public enum OnDemandDownloadState {
    VZOnDemandNotDownloaded,
    VZOnDemandDownloadWillStart,
    VZOnDemandDownloadDidStart,
    VZOnDemandDownloadComplete,
    VZOnDemandDownloadFailed,
    VZOnDemandDownloadCancelled
}
