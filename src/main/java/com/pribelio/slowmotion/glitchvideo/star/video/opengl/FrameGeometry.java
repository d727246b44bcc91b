package com.pribelio.slowmotion.glitchvideo.star.video.opengl;

import android.opengl.GLES20;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

/**
 * Vertex, texture-coordinate and index data of a mesh. {@link #getInstance()} and
 * {@link #create()} give the full-frame quad (a 4-vertex triangle strip that can also be drawn as 6
 * indices); {@code new FrameGeometry()} is an empty mesh that a filter fills itself.
 *
 * <p>The pass code reads the quad under several names: every FloatBuffer field holds either the
 * vertex or the texture-coordinate buffer, and the int pairs handed to a finishing draw hold
 * either (first vertex, vertex count) or (draw mode, vertex count).
 */
public class FrameGeometry {

    private static final float[] QUAD_VERTICES = {
            -1.0f, -1.0f,
            1.0f, -1.0f,
            -1.0f, 1.0f,
            1.0f, 1.0f
    };

    private static final float[] QUAD_TEX_COORDS = {
            0.0f, 0.0f,
            1.0f, 0.0f,
            0.0f, 1.0f,
            1.0f, 1.0f
    };

    private static final short[] QUAD_INDICES = {0, 1, 2, 2, 1, 3};

    private static FrameGeometry instance;

    public FloatBuffer vertexBuffer;
    public FloatBuffer texCoordBuffer;
    public FloatBuffer textureBuffer;
    public FloatBuffer vertices;
    public FloatBuffer texCoords;
    public FloatBuffer width;
    public FloatBuffer height;
    public FloatBuffer fboWidth;
    public FloatBuffer fboHeight;

    public ShortBuffer indexBuffer;
    public ShortBuffer indices;
    public int indexCount;
    public int rows;
    public int columns;

    public int drawMode = GLES20.GL_TRIANGLE_STRIP;
    public int vertexCount;
    public int firstVertex;

    public int fboId;
    public int texId;
    public int frameBufferId;
    public int outputTextureId;
    public int fbo;
    public int texture;

    public int outputWidth;
    public int outputHeight;
    public int textureId;
    public int textureUnit;

    public FrameGeometry() {
    }

    /**
     * The shared full-frame quad of the instant-action filters.
     */
    public static synchronized FrameGeometry getInstance() {
        if (instance == null) {
            instance = create();
        }
        return instance;
    }

    /**
     * A new full-frame quad.
     */
    public static FrameGeometry create() {
        FrameGeometry quad = new FrameGeometry();
        quad.vertexBuffer = GlUtil.createFloatBuffer(QUAD_VERTICES);
        quad.texCoordBuffer = GlUtil.createFloatBuffer(QUAD_TEX_COORDS);
        quad.textureBuffer = quad.texCoordBuffer;
        quad.vertices = quad.vertexBuffer;
        quad.texCoords = quad.texCoordBuffer;
        quad.width = quad.vertexBuffer;
        quad.height = quad.texCoordBuffer;
        quad.fboWidth = quad.vertexBuffer;
        quad.fboHeight = quad.texCoordBuffer;

        ShortBuffer indexData = ByteBuffer.allocateDirect(QUAD_INDICES.length * 2)
                .order(ByteOrder.nativeOrder()).asShortBuffer();
        indexData.put(QUAD_INDICES).position(0);
        quad.indexBuffer = indexData;
        quad.indices = indexData;
        quad.indexCount = QUAD_INDICES.length;
        quad.rows = 2;
        quad.columns = 2;

        quad.drawMode = GLES20.GL_TRIANGLE_STRIP;
        quad.firstVertex = 0;
        quad.vertexCount = QUAD_VERTICES.length / 2;

        quad.fboId = quad.firstVertex;
        quad.frameBufferId = quad.firstVertex;
        quad.fbo = quad.firstVertex;
        quad.texId = quad.vertexCount;
        quad.outputTextureId = quad.vertexCount;
        quad.texture = quad.vertexCount;

        quad.outputWidth = quad.drawMode;
        quad.textureId = quad.drawMode;
        quad.outputHeight = quad.vertexCount;
        quad.textureUnit = quad.vertexCount;
        return quad;
    }
}
