/*
 * Turns callbacks from the audio extraction loop and the video decoder into calls on the
 * PlaybackEngine. Three TransitionGate instances each pair two events: the video gate pairs
 * onVideoEnded with resetPlayback, the audio gate pairs onAudioEnded with flushAudio, and the
 * stream gate pairs audio with video decoder release. The engine is notified only when an event's
 * partner has already arrived. The finished flag lets every frame render and makes finishPlayback
 * do nothing.
 */
package com.pribelio.slowmotion.glitchvideo.star.video_framework.playback;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.util.Log;

final class PlaybackController implements AudioExtractor.ExtractionListener, VideoDecoder.Listener {
    private static final String TAG = "a";
    private final PlaybackEngine player;
    private final PlaybackClock clock;
    private final TransitionGate videoGate;
    private final TransitionGate audioGate;
    private final TransitionGate streamGate;
    private boolean finished;

    PlaybackController(PlaybackEngine player, PlaybackClock clock) {
        this.player = player;
        this.clock = clock;
        videoGate = new TransitionGate();
        audioGate = new TransitionGate();
        streamGate = new TransitionGate();
        finished = false;
    }

    /**
     * Only true sets the flag; false is ignored, and only resetPlayback clears it.
     */
    void markFinished(boolean finished) {
        if (finished) {
            this.finished = true;
        }
    }

    /**
     * Unpausing marks each gate's false side as arrived, so the next resetPlayback, flushAudio or
     * video decoder release passes at once.
     */
    void setPaused(boolean paused) {
        videoGate.setPausedFlag(paused);
        audioGate.setPausedFlag(paused);
        streamGate.setPausedFlag(paused);
    }

    /**
     * Clearing ready marks each gate's true side as arrived, so the next onVideoEnded,
     * onAudioEnded or audio decoder release passes at once.
     */
    void setReady(boolean ready) {
        videoGate.setReady(ready);
        audioGate.setReady(ready);
        streamGate.setReady(ready);
    }

    @Override
    public void onAudioFailed() {
        finishPlayback();
    }

    @Override
    public void onAudioDecoderReleased(int streamIndex) {
        if (streamGate.tryTransition(true)) {
            Log.i(TAG, "onReleaseDecoder: releasing playback");
            player.releasePlayback();
        }
    }

    @Override
    public boolean shouldRenderFrame(MediaCodec.BufferInfo bufferInfo) {
        // Once finished is set, every frame renders without asking the clock.
        return finished || clock.shouldRender(bufferInfo.presentationTimeUs);
    }

    @Override
    public void onFrameRendered(MediaCodec.BufferInfo bufferInfo) {
        player.onFrameRendered();
    }

    @Override
    public void onPlaybackStopped() {
        finishPlayback();
    }

    /**
     * Synchronized so concurrent calls run one at a time. It never sets finished itself, so each
     * call stops the clock and notifies the engine again until markFinished(true).
     */
    private synchronized void finishPlayback() {
        if (finished) {
            return;
        }

        clock.stop();
        player.onPlaybackFinished();
    }

    @Override
    public void onVideoDecoderReleased() {
        if (streamGate.tryTransition(false)) {
            Log.i(TAG, "onReleaseDecoder: releasing playback");
            player.releasePlayback();
        }
    }

    @Override
    public void onError(String message) {
        setReady(false);
        player.onError(message);
        flushAudio();
    }

    @Override
    public void onProgress(int bufferPosition, int totalSize, int streamType) {
        player.onProgress(bufferPosition, totalSize, streamType);
    }

    @Override
    public void flushAudio() {
        if (audioGate.tryTransition(false)) {
            player.onAudioReady();
        }
    }

    @Override
    public void resetPlayback() {
        // finished is cleared even when the gate does not pass, so clock-based frame gating
        // resumes right away.
        finished = false;
        if (videoGate.tryTransition(false)) {
            // The clock's time base is marked unset before the engine hears that video is ready,
            // on both the reset path and the ended path.
            clock.timeBaseSet = false;
            player.onVideoReady();
        }
    }

    @Override
    public void onAudioEnded() {
        if (audioGate.tryTransition(true)) {
            player.onAudioReady();
        }
    }

    @Override
    public void onVideoEnded() {
        if (videoGate.tryTransition(true)) {
            clock.timeBaseSet = false;
            player.onVideoReady();
        }
    }

    void onSeekRequested(boolean force) {
    }

    @Override
    public void onStreamStart() {
    }

    @Override
    public void onOutputFormatChanged(MediaFormat mediaFormat) {
    }

    @Override
    public void onSampleDecoded(byte[] data, int offset, int size, long presentationTimeUs, int flags) {
    }

    /**
     * Pairs a true side with a false side. A call passes only when the other side has arrived
     * first, and setPausedFlag(false) or setReady(false) can mark a side as arrived ahead of time.
     */
    private static class TransitionGate {
        private boolean paused;
        private boolean readyFlag;
        private boolean pendingStop;
        private boolean pendingRestart;

        void setPausedFlag(boolean paused) {
            this.paused = paused;
            if (!paused) {
                pendingStop = true;
            }
        }

        void setReady(boolean ready) {
            readyFlag = ready;
            if (!ready) {
                pendingRestart = true;
            }
        }

        // Returns true when the opposite side has already arrived; otherwise records this side as pending.
        synchronized boolean tryTransition(boolean ready) {
            // Example with paused and readyFlag both false: true records pendingStop and returns
            // false. A later false returns true and sets both pending flags back to true, so the
            // next call on either side also returns true.
            if (ready) {
                if (pendingRestart) {
                    // After a pass, both pending flags are recomputed from the current paused and
                    // ready values. An unpaused gate therefore keeps passing false-side calls, and
                    // a not-ready gate keeps passing true-side calls.
                    pendingRestart = !readyFlag;
                    pendingStop = !paused;
                    return true;
                }

                pendingStop = true;
                return false;
            }

            if (pendingStop) {
                pendingStop = !paused;
                pendingRestart = !readyFlag;
                return true;
            }

            pendingRestart = true;
            return false;
        }
    }
}
