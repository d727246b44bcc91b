package com.pribelio.slowmotion.glitchvideo.star.video_framework.playback;

import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;

import com.pribelio.slowmotion.glitchvideo.star.video_framework.exception.InitException;

import java.util.ArrayList;

/**
 * Tells whether a movie file can be played and edited on this device: it needs a video track this
 * device can decode, at a size the device's feature codes do not block (4 = 1080p, 5 = 720p,
 * 6 = 480p; the same codes ResolutionPresets uses).
 */
public class FileSupport {

    /**
     * @param extractor an extractor already opened on the file, or null to open one here
     * @param unsupportedFeatures the device's blocked feature codes, or null for none
     */
    public static boolean isSupported(String path, MediaExtractor extractor, ArrayList<Integer> unsupportedFeatures) {
        boolean own = extractor == null;
        try {
            if (own) {
                extractor = new MediaExtractor();
                extractor.setDataSource(path);
            }
            for (int i = 0; i < extractor.getTrackCount(); i++) {
                MediaFormat format = extractor.getTrackFormat(i);
                String mime = format.getString(MediaFormat.KEY_MIME);
                if (mime == null || !mime.startsWith("video/")) {
                    continue;
                }
                if (unsupportedFeatures != null && format.containsKey(MediaFormat.KEY_WIDTH)) {
                    int shortSide = Math.min(format.getInteger(MediaFormat.KEY_WIDTH), format.getInteger(MediaFormat.KEY_HEIGHT));
                    int code = shortSide >= 1080 ? 4 : (shortSide >= 720 ? 5 : 6);
                    if (unsupportedFeatures.contains(code)) {
                        return false;
                    }
                }
                MediaCodec decoder = MediaCodec.createDecoderByType(mime);
                decoder.release();
                return true;
            }
            return false;
        } catch (Exception e) {
            return false;
        } finally {
            if (own && extractor != null) {
                extractor.release();
            }
        }
    }

    /** Throws InitException(1) when the file cannot be played here. */
    public static void checkSupport(String path, ArrayList<Integer> unsupportedFeatures) {
        if (!isSupported(path, null, unsupportedFeatures)) {
            throw new InitException(1);
        }
    }
}
