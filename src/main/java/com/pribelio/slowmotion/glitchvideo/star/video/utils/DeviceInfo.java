/*
 * Works out, once per process, which recording sizes this device cannot handle, and every caller
 * of getInstance gets that same result. The constructor tests 1080p, 720p and 480p in turn against
 * the device's H.264 encoders, then may add 1080p again on a memory check, so the list is complete
 * before the instance is handed out.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.media.MediaFormat;

import java.util.ArrayList;

/**
 * The recording features this device cannot handle, by feature code: 4 is 1920x1080,
 * 5 is 1280x720 and 6 is 640x480. A size is unsupported when no H.264 encoder takes it, and
 * 1080p also when the device has less than MIN_MEMORY_1080P of memory.
 */
public class DeviceInfo {

    public static final int FEATURE_1080P = 4;
    public static final int FEATURE_720P = 5;
    public static final int FEATURE_480P = 6;

    /**
     * 1536 MiB, that is 1,610,612,736 bytes; a device that reports this much or more keeps 1080p.
     */
    private static final long MIN_MEMORY_1080P = 1536L * 1024 * 1024;

    private static DeviceInfo instance;
    private final ArrayList<Integer> unsupportedFeatures = new ArrayList<>();

    private DeviceInfo(Context context) {
        checkSize(FEATURE_1080P, 1920, 1080);
        checkSize(FEATURE_720P, 1280, 720);
        checkSize(FEATURE_480P, 640, 480);
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // The check is skipped when 1080p is already listed, so it is never added twice. Without
        // an ActivityManager, memory is not checked at all.
        if (manager != null && !unsupportedFeatures.contains(FEATURE_1080P)) {
            ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
            manager.getMemoryInfo(info);
            // A totalMem of 0 is not counted as low, so a device that reports no total keeps
            // 1080p.
            if (info.totalMem > 0 && info.totalMem < MIN_MEMORY_1080P) {
                unsupportedFeatures.add(FEATURE_1080P);
            }
        }
    }

    public static synchronized DeviceInfo getInstance(Context context) {
        if (instance == null) {
            // The checks run only on the first call; later calls ignore their context.
            instance = new DeviceInfo(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * Returns the instance's own list, not a copy, so a change made by one caller is seen by every
     * later caller.
     */
    public ArrayList<Integer> getUnsupportedFeatures() {
        return unsupportedFeatures;
    }

    /**
     * Marks the size unsupported when the device lists H.264 encoders and none takes it.
     */
    private void checkSize(int feature, int width, int height) {
        boolean anyEncoder = false;
        try {
            for (MediaCodecInfo codec : new MediaCodecList(MediaCodecList.REGULAR_CODECS).getCodecInfos()) {
                if (!codec.isEncoder()) {
                    continue;
                }
                for (String type : codec.getSupportedTypes()) {
                    if (!type.equalsIgnoreCase(MediaFormat.MIMETYPE_VIDEO_AVC)) {
                        continue;
                    }
                    anyEncoder = true;
                    MediaCodecInfo.VideoCapabilities video =
                            codec.getCapabilitiesForType(type).getVideoCapabilities();
                    // A missing VideoCapabilities counts as support, just like an encoder that
                    // takes the size. Either one ends the check and leaves the size supported.
                    if (video == null || video.isSizeSupported(width, height)) {
                        return;
                    }
                }
            }
        } catch (RuntimeException e) {
            // Any failure while listing codecs leaves the size supported.
            return;
        }
        // With no H.264 encoder at all the size is not marked. For example, a device whose
        // encoders take only other types reports no unsupported sizes.
        if (anyEncoder) {
            unsupportedFeatures.add(feature);
        }
    }
}
