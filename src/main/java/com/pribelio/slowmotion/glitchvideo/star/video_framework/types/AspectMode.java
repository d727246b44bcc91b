package com.pribelio.slowmotion.glitchvideo.star.video_framework.types;

// Mode to be used for the video content when there is mismatch between the content's dimension and the view’s dimension.
public enum AspectMode {
    /**
     * Reordering these constants changes their ordinal() values and compareTo order.
     */
    VZAspectFit, // Fit or truncate the content to view’s dimensions.
    VZAspectFill // Fill the view with content's pixel.
}
