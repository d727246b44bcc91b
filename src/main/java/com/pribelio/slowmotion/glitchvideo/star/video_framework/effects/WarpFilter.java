/*
 * Pre-draw effect that draws the frame through a fixed 50 by 50 grid whose vertices are moved
 * along their own direction from the center. The constructor builds the grid once and puts it in
 * place of the default mesh. draw applies the shared transform and passes the grid's vertex,
 * texture-coordinate and index buffers to the render context. Texture coordinates stay on the
 * regular grid, so moving the vertices is what bends the image.
 */
package com.pribelio.slowmotion.glitchvideo.star.video_framework.effects;

import com.pribelio.slowmotion.glitchvideo.star.video_framework.gl.GlHelper;
import com.pribelio.slowmotion.glitchvideo.star.video_framework.gl.Mesh;
import com.pribelio.slowmotion.glitchvideo.star.video_framework.gl.RenderContext;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

/**
 * Applies a polar warp transform with a precomputed grid mesh.
 */
class WarpFilter extends Filter2 {

    WarpFilter(RenderContext glState) {
        // Texture slot 19, shader id 17 and PRE_DRAW.
        super(glState, 19, 17, DrawStage.PRE_DRAW);
        this.mesh = buildMesh();
    }

    @Override
    public void draw(float[] mvpMatrix,
                     FloatBuffer vBuffer,
                     int vOffset,
                     int vStride,
                     float[] textureMatrix,
                     FloatBuffer tBuffer,
                     int tOffset,
                     int tStride) {

        applyTransform(mvpMatrix);
        glState.prepareDraw(program,
                this.mvpMatrix,
                mesh.vertices,
                vStride,
                textureMatrix,
                mesh.texCoords,
                tOffset,
                tStride);
        glState.drawElements(program,
                mesh.indexCount,
                mesh.indices);
    }

    private Mesh buildMesh() {
        Mesh mesh = new Mesh();
        mesh.width = 50;
        mesh.height = 50;
        // Must equal the index array length: 49 * 49 quads * 2 triangles * 3 indices = 14406.
        mesh.indexCount = 14406;

        final int width = mesh.width;
        final int height = mesh.height;

        final int triangleCount = (width - 1) * (height - 1) * 2;
        // vertexCount counts floats at three per vertex, 50 * 50 * 3 = 7500; texcoords hold two
        // per vertex, which is 5000.
        final int vertexCount = width * height * 3;

        float[] vertices = new float[vertexCount];
        float[] texcoords = new float[vertexCount * 2 / 3];

        for (int y = 0, count = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                texcoords[count++] = x * 1.0f / (width - 1.0f);
                // The row value also divides by width - 1, which equals height - 1 here because
                // the grid is square.
                texcoords[count++] = y * 1.0f / (width - 1.0f);
            }
        }

        for (int y = 0, decount = 0, count = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                // Maps texture coordinates in [0, 1] to clip space [-1, 1], with z left at 0.
                vertices[count++] = texcoords[decount++] * 2.0f - 1.0f;
                vertices[count++] = texcoords[decount++] * 2.0f - 1.0f;
                vertices[count++] = 0.0f;
            }
        }

        // Remaps each vertex's distance from the center while keeping its angle.
        for (int i = 0, count = 0; i < (width * height); i++) {
            float xx = vertices[count];
            float yy = vertices[count + 1];
            float r = (float) Math.sqrt(xx * xx + yy * yy);
            float a = (float) Math.atan2(yy, xx);
            if (r > 0.0f) {
                float t = r - 0.0f;
                // With t equal to r this is rr = r^2.5 + (1 - r) * r. So r = 0.5 gives about 0.177
                // + 0.25 = 0.427, which pulls it inward, r = 1 stays 1, and a corner at r ≈ 1.414
                // moves out to about 1.79; the center point with r = 0 is left as it is.
                float rr = (float) Math.sqrt(r) * r * t + (1.0f - t) * r;
                xx = rr * (float) Math.cos(a);
                yy = rr * (float) Math.sin(a);
            }

            vertices[count++] = xx;
            vertices[count++] = yy;
            // Steps over z, which the warp leaves at 0.
            count++;
        }

        mesh.vertices = GlHelper.createFloatBuffer(vertices);
        mesh.texCoords = GlHelper.createFloatBuffer(texcoords);

        short[] indices = new short[triangleCount * 3];

        for (int y = 0, count = 0; y < (height - 1); y++) {
            for (int x = 0; x < (width - 1); x++) {
                // Each quad becomes two triangles that share its top-right and bottom-left
                // corners; the largest index, 2499, fits in a short.
                indices[count++] = (short) ((y * width) + x);
                indices[count++] = (short) ((y * width) + x + 1);
                indices[count++] = (short) ((y + 1) * width + x);
                indices[count++] = (short) ((y * width) + x + 1);
                indices[count++] = (short) ((y + 1) * width + x);
                indices[count++] = (short) ((y + 1) * width + x + 1);
            }
        }

        // Indices go into a direct native-order buffer at two bytes per short, rewound so reading
        // starts at the first index.
        ByteBuffer bb = ByteBuffer.allocateDirect(indices.length * 2);
        bb.order(ByteOrder.nativeOrder());
        ShortBuffer buffer = bb.asShortBuffer();
        buffer.put(indices);
        ((Buffer) buffer).position(0);

        mesh.indices = buffer;
        return mesh;
    }

}
