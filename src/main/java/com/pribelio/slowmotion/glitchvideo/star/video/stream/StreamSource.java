package com.pribelio.slowmotion.glitchvideo.star.video.stream;

import com.pribelio.slowmotion.glitchvideo.star.video.audio.AudioFilter;

/**
 * A source of processed audio.
 */
public interface StreamSource {

    /** Receives the processed audio of a stream and its end. */
    interface StreamSink extends AudioFilter.Listener {
    }
}
