/*
 * Holds one fixed quad covering the whole clip space, as two direct float buffers: corner
 * positions and matching texture coordinates. `Overlay` reads both buffers with the stride and
 * count given here for a triangle-strip draw.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.opengl;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/**
 * The quad a video frame is drawn on: vertex and texture coordinates for the renderer's draw call.
 */
public class Texture2dProgram {

    public enum ProgramType {
        /** The whole viewport, texture upright. */
        FULL_RECTANGLE
    }

    /**
     * Strip order is bottom-left, bottom-right, top-left, top-right, which makes two triangles
     * covering -1..1 on both axes.
     */
    private static final float[] FULL_RECTANGLE_COORDS = {
            -1.0f, -1.0f,
            1.0f, -1.0f,
            -1.0f, 1.0f,
            1.0f, 1.0f,
    };
    /**
     * Corresponds one to one with the corners above, with (0,0) at the bottom left, so the texture
     * shows upright in GL's convention.
     */
    private static final float[] FULL_RECTANGLE_TEX_COORDS = {
            0.0f, 0.0f,
            1.0f, 0.0f,
            0.0f, 1.0f,
            1.0f, 1.0f
    };
    private static final int COORDS_PER_VERTEX = 2;
    private static final int SIZEOF_FLOAT = 4;

    private final FloatBuffer vertexArray;
    private final FloatBuffer texCoordArray;

    /**
     * The type argument is not read; every instance gets the full rectangle.
     */
    public Texture2dProgram(ProgramType type) {
        vertexArray = asBuffer(FULL_RECTANGLE_COORDS);
        texCoordArray = asBuffer(FULL_RECTANGLE_TEX_COORDS);
    }

    public FloatBuffer getVertexArray() {
        return vertexArray;
    }

    public FloatBuffer getTexCoordArray() {
        return texCoordArray;
    }

    /**
     * 8 floats / 2 per vertex = 4 vertices.
     */
    public int getVertexCount() {
        return FULL_RECTANGLE_COORDS.length / COORDS_PER_VERTEX;
    }

    /**
     * 2 floats x 4 bytes = 8 bytes between vertices, which is the same for both arrays.
     */
    public int getTexCoordStride() {
        return COORDS_PER_VERTEX * SIZEOF_FLOAT;
    }

    private static FloatBuffer asBuffer(float[] values) {
        FloatBuffer buffer = ByteBuffer.allocateDirect(values.length * SIZEOF_FLOAT)
                .order(ByteOrder.nativeOrder()).asFloatBuffer();
        buffer.put(values).position(0);
        return buffer;
    }
}
