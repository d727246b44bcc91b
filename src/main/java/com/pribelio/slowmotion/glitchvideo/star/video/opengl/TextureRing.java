package com.pribelio.slowmotion.glitchvideo.star.video.opengl;

import android.opengl.GLES20;

/**
 * A fixed number of textures that keep the last frames drawn. {@link #capture} copies the frame
 * just drawn (the current viewport) into the oldest slot. Slots not captured yet give the
 * placeholder texture.
 */
public class TextureRing {

    private final int[] textures;
    private final boolean newestFirst;
    private int placeholderTexture;
    private int next;
    private int count;

    /**
     * @param size        number of frames kept
     * @param newestFirst whether {@link #getTextures()} lists the newest frame first (otherwise
     *                    oldest first)
     */
    public TextureRing(int size, boolean newestFirst) {
        this.textures = new int[size];
        this.newestFirst = newestFirst;
    }

    public void setPlaceholderTexture(int texture) {
        this.placeholderTexture = texture;
    }

    /**
     * Copies the frame just drawn into the next slot and returns that slot's texture.
     *
     * @param sourceTexture the texture the frame was drawn from (left bound while copying)
     * @param texMatrix     texture matrix the frame was drawn with
     * @param mvpMatrix     model-view-projection matrix the frame was drawn with
     */
    public int capture(int sourceTexture, float[] texMatrix, float[] mvpMatrix) {
        if (textures[next] == 0) {
            int[] created = new int[1];
            GLES20.glGenTextures(1, created, 0);
            textures[next] = created[0];
        }
        int[] viewport = new int[4];
        GLES20.glGetIntegerv(GLES20.GL_VIEWPORT, viewport, 0);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textures[next]);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        GLES20.glCopyTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA,
                viewport[0], viewport[1], viewport[2], viewport[3], 0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);

        int captured = textures[next];
        next = (next + 1) % textures.length;
        if (count < textures.length) {
            count++;
        }
        return captured;
    }

    /**
     * The kept frames, one per slot, the placeholder where no frame was captured yet.
     */
    public int[] getTextures() {
        int[] frames = new int[textures.length];
        for (int i = 0; i < textures.length; i++) {
            int age = newestFirst ? i : textures.length - 1 - i;
            int slot = ((next - 1 - age) % textures.length + textures.length) % textures.length;
            frames[i] = age < count ? textures[slot] : placeholderTexture;
        }
        return frames;
    }

    public int getCount() {
        return count;
    }

    /**
     * Forgets the captured frames; the textures are reused.
     */
    public void reset() {
        next = 0;
        count = 0;
    }

    public void release() {
        for (int i = 0; i < textures.length; i++) {
            GlUtil.deleteTexture(textures[i]);
            textures[i] = 0;
        }
        reset();
    }
}
