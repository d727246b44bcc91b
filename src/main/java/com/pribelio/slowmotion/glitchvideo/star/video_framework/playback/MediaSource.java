/*
 * Scans one movie's tracks once on construction and keeps the first video and first audio track
 * found by MIME prefix, then releases the scanning extractor. Each Track opens a fresh extractor
 * on demand, and the caller owns and must release it.
 */
package com.pribelio.slowmotion.glitchvideo.star.video_framework.playback;

import android.media.MediaExtractor;
import android.media.MediaFormat;

import java.io.IOException;

/**
 * The tracks of one movie file: its first video track and its first audio track (either may be
 * missing).
 */
class MediaSource {

    /** One track of the file; open() gives an extractor with only this track selected. */
    static class Track {
        final String path;
        final int index;
        /**
         * The format read while scanning, kept for configuring decoders.
         */
        final MediaFormat format;

        Track(String path, int index, MediaFormat format) {
            this.path = path;
            this.index = index;
            this.format = format;
        }

        MediaExtractor open() throws IOException {
            MediaExtractor extractor = new MediaExtractor();
            extractor.setDataSource(path);
            extractor.selectTrack(index);
            return extractor;
        }

        /**
         * -1 when the format has no duration key.
         */
        long getDurationUs() {
            return format.containsKey(MediaFormat.KEY_DURATION) ? format.getLong(MediaFormat.KEY_DURATION) : -1;
        }
    }

    private Track videoTrack;
    private Track audioTrack;

    MediaSource(String path) throws IOException {
        MediaExtractor extractor = new MediaExtractor();
        try {
            extractor.setDataSource(path);
            for (int i = 0; i < extractor.getTrackCount(); i++) {
                MediaFormat format = extractor.getTrackFormat(i);
                String mime = format.getString(MediaFormat.KEY_MIME);
                // Tracks without a MIME type are skipped.
                if (mime == null) {
                    continue;
                }
                // The else-if puts a track in at most one slot; later tracks of a kind already
                // found are ignored.
                if (videoTrack == null && mime.startsWith("video/")) {
                    videoTrack = new Track(path, i, format);
                } else if (audioTrack == null && mime.startsWith("audio/")) {
                    audioTrack = new Track(path, i, format);
                }
            }
        } finally {
            // Runs even when setDataSource throws; the IOException still reaches the caller.
            extractor.release();
        }
    }

    Track getVideoTrack() {
        return videoTrack;
    }

    Track getAudioTrack() {
        return audioTrack;
    }
}
