/*
 * Static media helpers. One builds a default parameter map from the first flavour entry, and one
 * reads a media file's duration with MediaMetadataRetriever and converts it from milliseconds to
 * microseconds.
 */
package com.pribelio.slowmotion.glitchvideo.star.video_framework.common;

import android.media.MediaMetadataRetriever;

import com.pribelio.slowmotion.glitchvideo.star.video.utils.FilterListFactory;

import java.util.HashMap;

public class MediaHelper {
    public static final String TAG = "b";
    public static int codes[] = {
            107, 108, 111,
            118, 117, 110,
            109, 112, 115,
            116, 113, 114
    };

    public static HashMap<String, Object> getDefaultParams() {
        // The puts below write into whatever map the first flavour entry holds.
        HashMap<String, Object> params = (HashMap<String, Object>) FilterListFactory.getFlavours().get(0);
        // The key is kept with a null value rather than left out.
        params.put("EXTERNAL_MUSIC", null);
        params.put("SEEK_VALUE", 50);
        return params;
    }

    // Returns the duration in microseconds, or 0 if it cannot be read.
    public static long getDurationUs(String uri) {
        String value;
        MediaMetadataRetriever retriever = null;
        try {
            retriever = new MediaMetadataRetriever();
            retriever.setDataSource(uri);
            value = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
        } catch (Exception e) {
            return 0;
        } finally {
            // Released in finally, so the retriever is freed even when setDataSource or extraction
            // throws.
            if (retriever != null) {
                try {
                    retriever.release();
                } catch (Exception ignored) {
                }
            }
        }

        try {
            // Milliseconds become microseconds, so "1500" gives 1500000. A null value (no
            // duration) or text that is not a number throws NumberFormatException and gives 0.
            return (Long.parseLong(value) * 1000L);
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
