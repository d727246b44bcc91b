// Stand-in for the maker's media library (com.globaldelight.multimedia.audioprocessing.AudioProcessor).
package com.globaldelight.multimedia.audioprocessing;

/** Stand-in: PCM helpers. */
public class AudioProcessor {

    /** Little-endian 16-bit PCM bytes into shorts; fills at most dst.length samples. */
    public static short[] bytesToShorts(byte[] src, short[] dst) {
        int n = Math.min(src.length / 2, dst.length);
        for (int i = 0; i < n; i++) {
            dst[i] = (short) ((src[2 * i] & 0xff) | (src[2 * i + 1] << 8));
        }
        return dst;
    }
}
