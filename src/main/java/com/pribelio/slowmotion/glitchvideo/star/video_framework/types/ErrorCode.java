package com.pribelio.slowmotion.glitchvideo.star.video_framework.types;

/**
 * VZNoError is ordinal 0; the other codes follow at 1 to 3.
 */
public enum ErrorCode {
    // No error.
    VZNoError,
    // Operation cancelled.
    VZCancelledOperation,
    // Unsupported file.
    VZUnsupportedFileError,
    // Unknown error.
    VZUnknownError
}
