/*
 * Draws the frame through one mesh, built in the constructor and not changed afterwards, in place
 * of the caller's geometry and texture coordinates. Texture coordinates are spread evenly from 0
 * to 1, and positions start as the same grid mapped to -1 to 1. Each position is then moved along
 * its own angle to a new radius, and the indices split every grid cell into two triangles.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.effects;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;
import com.pribelio.slowmotion.glitchvideo.star.video.opengl.FrameGeometry;
import com.pribelio.slowmotion.glitchvideo.star.video.opengl.GlContext;
import com.pribelio.slowmotion.glitchvideo.star.video.opengl.GlUtil;

/**
 * Builds a 50x50 grid mesh whose vertex positions are warped radially around the
 * center of the frame, and draws the frame through it.
 */
class PolarWarpEffect extends BaseFilter {

    PolarWarpEffect(GlContext context) {
        super(context, 19, 17, DrawPhase.PRE_DRAW);
        // Replaces the inherited frameGeometry right after the base constructor, so the mesh
        // exists before any draw call.
        frameGeometry = createWarpedMesh();
    }

    @Override
    public void draw(
            float[] viewMatrix,
            FloatBuffer geometry,
            int geometryOffset,
            int geometryCount,
            float[] texMatrix,
            FloatBuffer texCoords,
            int sourceTexture,
            int texStride) {
        applyTransform(viewMatrix);
        // The mesh's own buffers replace the caller's geometry and texCoords; geometryCount still
        // comes from the caller.
        glRenderer.drawMesh(program, modelMatrix, frameGeometry.vertexBuffer, geometryCount, texMatrix, frameGeometry.texCoordBuffer, sourceTexture, texStride);
        glRenderer.drawElements(program, frameGeometry.indexCount, frameGeometry.indexBuffer);
    }

    private FrameGeometry createWarpedMesh() {
        FrameGeometry geometry = new FrameGeometry();
        geometry.columns = 50;
        geometry.rows = 50;
        // 49 × 49 cells × 6 = 14406 indices; the highest vertex index, 2499, fits in a short.
        geometry.indexCount = (geometry.columns - 1) * (geometry.rows - 1) * 6;

        int size = 3 * (geometry.columns) * (geometry.rows);
        float[] vertices = new float[size];

        float[] uvs = new float[(2 * geometry.columns) * (geometry.rows)];

        int index = 0;
        for (int r = 0; r < geometry.rows; r++) {
            for (int c = 0; c < geometry.columns; c++) {

                // Row-major, with u from the column and v from the row: column 0 gives 0, column
                // 49 gives 1, and column 24 gives 24/49 ≈ 0.49.
                uvs[index++] = c * 1.0f / (geometry.columns - 1);
                uvs[index++] = r * 1.0f / (geometry.rows - 1);
            }
        }

        index = 0;
        int vIndex = 0;
        for (int h = 0; h < geometry.rows; h++) {
            for (int w = 0; w < geometry.columns; w++) {

                // Reads the uvs in the same row-major order and maps 0..1 to -1..1, so 0 becomes
                // -1 and 1 becomes 1.
                vertices[index++] = uvs[vIndex++] * 2.0f - 1.0f;
                vertices[index++] = uvs[vIndex++] * 2.0f - 1.0f;
                vertices[index++] = 0.0f;
            }
        }

        // With strength 0 the blend factor equals the radius itself.
        float strength = 0.0f;

        index = 0;
        for (int h = 0; h < geometry.rows; h++) {
            for (int w = 0; w < geometry.columns; w++) {
                float px = vertices[index];
                float py = vertices[index + 1];

                // The radius runs from 0 up to about 1.414 at the corners.
                float pr = (float) Math.sqrt(px * px + py * py);
                float pa = (float) Math.atan2(py, px);

                if (pr > 0.0f) {
                    // Blend between the original radius and radius^1.5 by the radius itself
                    float blend = pr - strength;

                    float cosAngle = (float) Math.cos(pa);
                    float sinAngle = (float) Math.sin(pa);

                    float warped = (float) Math.sqrt(pr) * pr;
                    // Worked values: pr 0.5 gives warped ≈ 0.354 and radius 0.25 + 0.177 ≈ 0.427,
                    // pulled inward; pr 1 stays 1; a corner at pr ≈ 1.414 gives warped ≈ 1.682 and
                    // radius ≈ -0.586 + 2.378 ≈ 1.793, pushed outward.
                    float radius = (1.0f - blend) * pr + blend * warped;
                    float newX = radius * cosAngle;
                    float newY = radius * sinAngle;

                    vertices[index++] = newX;
                    vertices[index++] = newY;
                } else {
                    // A point at the origin has no defined angle, so it is kept as it is.
                    vertices[index++] = px;
                    vertices[index++] = py;
                }

                // Skips z, which stays 0.
                index++;
            }
        }

        geometry.vertexBuffer = GlUtil.createFloatBuffer(vertices);
        geometry.texCoordBuffer = GlUtil.createFloatBuffer(uvs);

        short[] indices = new short[geometry.indexCount];
        index = 0;
        for (int h = 0; h < (geometry.rows - 1); h++) {
            for (int w = 0; w < (geometry.columns - 1); w++) {
                int base = (h * geometry.columns) + w;
                // baseIndex is the node directly below base in the next row; base 0 pairs with 50,
                // giving triangles (0, 1, 50) and (1, 50, 51).
                int baseIndex = (h * geometry.columns) + w + (geometry.columns);

                indices[index++] = (short) (base);
                indices[index++] = (short) (base + 1);
                indices[index++] = (short) (baseIndex);

                indices[index++] = (short) (base + 1);
                indices[index++] = (short) (baseIndex);
                indices[index++] = (short) (baseIndex + 1);
            }
        }

        // Native-order direct buffer of 14406 shorts (28812 bytes), rewound after put so reads
        // start at the first index.
        ByteBuffer dlb = ByteBuffer.allocateDirect(indices.length * Short.BYTES);
        dlb.order(ByteOrder.nativeOrder());
        ShortBuffer indexBuffer = dlb.asShortBuffer();
        indexBuffer.put(indices);
        indexBuffer.position(0);

        geometry.indexBuffer = indexBuffer;
        return geometry;
    }

}
