/*
 * Draws the frame through a fixed 4x4 grid mesh, built from hard-coded vertex and texture
 * coordinate tables, in place of the caller's geometry. init replaces the inherited frameGeometry
 * with the full mesh in full-frame mode or the inverted mesh otherwise; outside full-frame mode it
 * also builds the 90, 180 and 270 degree meshes. Each draw picks a mesh from the current rotation,
 * and every table passes through buildMesh, which turns it into buffers and triangle indices. init
 * has to run before draw, since the rotation meshes are null until then.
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
 * Draws the frame through a pre-built 4x4 grid mesh that is chosen by the video's rotation.
 */
class OrientedGridEffect extends BaseFilter {

    /**
     * Stay null unless the renderer was outside full-frame mode at init.
     */
    private FrameGeometry mesh90 = null;
    private FrameGeometry mesh270 = null;
    private FrameGeometry mesh180 = null;

    OrientedGridEffect(GlContext context) {
        super(context, 19, 17, DrawPhase.PRE_DRAW);
    }

    @Override
    public void init(boolean firstTime) {
        super.init(firstTime);
        // Replaces the frameGeometry left by the base init; the selected mesh is also the fallback
        // in selectRuntimeMesh.
        frameGeometry = selectMesh();
        // In full-frame mode selectRuntimeMesh always returns frameGeometry, so the three rotation
        // meshes are only needed outside it.
        if (!glRenderer.isFullFrame()) {
            mesh90 = createMesh90();
            mesh270 = createMesh270();
            mesh180 = createMesh180();
        }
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

        FrameGeometry mesh = selectRuntimeMesh();
        // The chosen mesh's vertex and texture coordinate buffers replace the caller's geometry
        // and texCoords; geometryCount still comes from the caller.
        glRenderer.drawMesh(program, modelMatrix, mesh.vertexBuffer, geometryCount, texMatrix, mesh.texCoordBuffer, sourceTexture, texStride);
        // Indexed draw using the mesh's own 54 indices.
        glRenderer.drawElements(program, mesh.indexCount, mesh.indexBuffer);
    }

    private FrameGeometry selectRuntimeMesh() {
        if (glRenderer.isFullFrame()) {
            return frameGeometry;
        }

        // Rotation is compared exactly, so only 90, 270 and 180 pick a rotation mesh. 0 or any
        // other value, such as 89.9, falls back to frameGeometry, which outside full-frame mode is
        // the inverted mesh.
        float rotationDegrees = orientation.getRotation();
        if (rotationDegrees == 90.0f) {
            return mesh90;
        } else if (rotationDegrees == 270.0f) {
            return mesh270;
        } else if (rotationDegrees == 180.0f) {
            return mesh180;
        } else {
            return frameGeometry;
        }
    }

    private FrameGeometry selectMesh() {
        if (glRenderer.isFullFrame()) {
            return createFullMesh();
        } else {
            return createInvertedMesh();
        }
    }

    private FrameGeometry createMesh90() {
        // A separate mesh object built from the same tables as the full-frame mesh.
        return createFullMesh();
    }

    private FrameGeometry createMesh180() {
        // Sixteen xyz vertices, four per row in row-major order, giving the 48 floats buildMesh
        // reads. The second and third rows hold the same coordinates, as do the second and third
        // columns.
        float[] vertices = {
                -1.0f, -1.0f, 0.0f, -1.0f, 0.375f, 0.0f, -1.0f, 0.375f, 0.0f, -1.0f, 1.0f, 0.0f,
                -0.15999997f, -1.0f, 0.0f, -0.15999997f, 0.375f, 0.0f, -0.15999997f, 0.375f, 0.0f,
                -0.15999997f, 1.0f, 0.0f, -0.15999997f, -1.0f, 0.0f, -0.15999997f, 0.375f, 0.0f,
                -0.15999997f, 0.375f, 0.0f, -0.15999997f, 1.0f, 0.0f, 1.0f, -1.0f, 0.0f,
                1.0f, 0.375f, 0.0f, 1.0f, 0.375f, 0.0f, 1.0f, 1.0f, 0.0f
        };

        // One u,v pair per vertex in the same order, 32 floats; buildMesh wraps them whole,
        // without checking the length.
        float[] uvs = {
                0.0f, 0.15625f, 0.0f, 0.84375f, 0.0f, 0.12797621f, 0.0f, 0.8720238f,
                0.42000002f, 0.15625f, 0.42000002f, 0.84375f, 1.0f, 0.12797621f, 1.0f, 0.8720238f,
                0.42000002f, 0.15625f, 0.42000002f, 0.84375f, 0.0f, 0.23060343f, 0.0f, 0.76939654f,
                1.0f, 0.15625f, 1.0f, 0.84375f, 1.0f, 0.23060343f, 1.0f, 0.76939654f
        };

        return buildMesh(vertices, uvs);
    }

    private FrameGeometry createMesh270() {
        float[] vertices = {
                1.0f, -1.0f, 0.0f, -0.375f, -1.0f, 0.0f, -0.375f, -1.0f, 0.0f, -1.0f, -1.0f, 0.0f,
                1.0f, -0.15999997f, 0.0f, -0.375f, -0.15999997f, 0.0f, -0.375f, -0.15999997f, 0.0f,
                -1.0f, -0.15999997f, 0.0f, 1.0f, -0.15999997f, 0.0f, -0.375f, -0.15999997f, 0.0f,
                -0.375f, -0.15999997f, 0.0f, -1.0f, -0.15999997f, 0.0f, 1.0f, 1.0f, 0.0f,
                -0.375f, 1.0f, 0.0f, -0.375f, 1.0f, 0.0f, -1.0f, 1.0f, 0.0f
        };

        float[] uvs = {
                0.84375f, 0.0f, 0.15625f, 0.0f, 0.8720238f, 0.0f, 0.12797621f, 0.0f,
                0.84375f, 0.42000002f, 0.15625f, 0.42000002f, 0.8720238f, 1.0f, 0.12797621f, 1.0f,
                0.84375f, 0.42000002f, 0.15625f, 0.42000002f, 0.76939654f, 0.0f, 0.23060343f, 0.0f,
                0.84375f, 1.0f, 0.15625f, 1.0f, 0.76939654f, 1.0f, 0.23060343f, 1.0f
        };

        return buildMesh(vertices, uvs);
    }

    /**
     * Copies the first 48 vertex floats, wraps all the uvs, and builds triangle indices for the
     * nine cells. A vertex table shorter than 48 floats throws ArrayIndexOutOfBoundsException, and
     * any extra entries are ignored.
     */
    private FrameGeometry buildMesh(float[] vertices, float[] uvs) {
        FrameGeometry uniformMesh = new FrameGeometry();
        uniformMesh.columns = 4;
        uniformMesh.rows = 4;
        // (4 - 1) × (4 - 1) cells × 2 triangles × 3 indices = 54.
        uniformMesh.indexCount = (4 - 1) * (4 - 1) * 6;

        float[] xyzVertices = new float[3 * uniformMesh.rows * uniformMesh.columns];
        int counter = 0;
        for (int row = 0; row < uniformMesh.rows; row++) {
            for (int col = 0; col < uniformMesh.columns; col++) {
                // Java evaluates the left index before the right-hand counter++, so each line
                // copies vertices[i] into xyzVertices[i] and then advances i, three floats per
                // node.
                xyzVertices[counter] = vertices[counter++];
                xyzVertices[counter] = vertices[counter++];
                xyzVertices[counter] = vertices[counter++];
            }
        }

        uniformMesh.vertexBuffer = GlUtil.createFloatBuffer(xyzVertices);
        uniformMesh.texCoordBuffer = GlUtil.createFloatBuffer(uvs);

        short[] indices = new short[uniformMesh.indexCount];
        counter = 0;
        for (int row = 0; row < uniformMesh.rows - 1; row++) {
            for (int col = 0; col < uniformMesh.columns - 1; col++) {
                // Nodes are numbered row-major: row 1, column 2 gives node 6 and nextRow 10, so
                // that cell's triangles are (6, 7, 10) and (7, 10, 11).
                int nodeIndex = (row * uniformMesh.columns) + col;
                int nextRow = nodeIndex + uniformMesh.columns;

                indices[counter++] = (short) nodeIndex;
                indices[counter++] = (short) (nodeIndex + 1);
                indices[counter++] = (short) nextRow;

                indices[counter++] = (short) (nodeIndex + 1);
                indices[counter++] = (short) nextRow;
                indices[counter++] = (short) (nextRow + 1);
            }
        }

        // Direct buffer in native byte order holding 54 shorts, or 108 bytes; rewinding to
        // position 0 after put makes reads start at the first index.
        ByteBuffer indexByteBuffer = ByteBuffer.allocateDirect(indices.length * Short.BYTES);
        indexByteBuffer.order(ByteOrder.nativeOrder());
        ShortBuffer indexBuffer = indexByteBuffer.asShortBuffer();
        indexBuffer.put(indices);
        indexBuffer.position(0);
        uniformMesh.indexBuffer = indexBuffer;

        return uniformMesh;
    }

    /**
     * Serves as frameGeometry in full-frame mode and, through createMesh90, as the 90 degree mesh
     * outside it.
     */
    private FrameGeometry createFullMesh() {
        float[] vertices = {
                -1.0f, -1.0f, 0.0f, 0.375f, -1.0f, 0.0f, 0.375f, -1.0f, 0.0f, 1.0f, -1.0f, 0.0f,
                -1.0f, 0.15999997f, 0.0f, 0.375f, 0.15999997f, 0.0f, 0.375f, 0.15999997f, 0.0f,
                1.0f, 0.15999997f, 0.0f, -1.0f, 0.15999997f, 0.0f, 0.375f, 0.15999997f, 0.0f,
                0.375f, 0.15999997f, 0.0f, 1.0f, 0.15999997f, 0.0f, -1.0f, 1.0f, 0.0f,
                0.375f, 1.0f, 0.0f, 0.375f, 1.0f, 0.0f, 1.0f, 1.0f, 0.0f
        };

        float[] uvs = {
                0.15625f, 0.0f, 0.84375f, 0.0f, 0.23060343f, 0.0f, 0.76939654f, 0.0f,
                0.15625f, 0.58f, 0.84375f, 0.58f, 0.23060343f, 1.0f, 0.76939654f, 1.0f,
                0.15625f, 0.58f, 0.84375f, 0.58f, 0.12797621f, 0.0f, 0.8720238f, 0.0f,
                0.15625f, 1.0f, 0.84375f, 1.0f, 0.12797621f, 1.0f, 0.8720238f, 1.0f
        };

        return buildMesh(vertices, uvs);
    }

    /**
     * Serves as frameGeometry outside full-frame mode, so it covers rotation 0 and every rotation
     * other than 90, 180 and 270.
     */
    private FrameGeometry createInvertedMesh() {
        float[] vertices = {
                -1.0f, 1.0f, 0.0f, -1.0f, -0.375f, 0.0f, -1.0f, -0.375f, 0.0f, -1.0f, -1.0f, 0.0f,
                0.15999997f, 1.0f, 0.0f, 0.15999997f, -0.375f, 0.0f, 0.15999997f, -0.375f, 0.0f,
                0.15999997f, -1.0f, 0.0f, 0.15999997f, 1.0f, 0.0f, 0.15999997f, -0.375f, 0.0f,
                0.15999997f, -0.375f, 0.0f, 0.15999997f, -1.0f, 0.0f, 1.0f, 1.0f, 0.0f,
                1.0f, -0.375f, 0.0f, 1.0f, -0.375f, 0.0f, 1.0f, -1.0f, 0.0f
        };

        float[] uvs = {
                0.0f, 0.84375f, 0.0f, 0.15625f, 0.0f, 0.76939654f, 0.0f, 0.23060343f,
                0.58f, 0.84375f, 0.58f, 0.15625f, 1.0f, 0.76939654f, 1.0f, 0.23060343f,
                0.58f, 0.84375f, 0.58f, 0.15625f, 0.0f, 0.8720238f, 0.0f, 0.12797621f,
                1.0f, 0.84375f, 1.0f, 0.15625f, 1.0f, 0.8720238f, 1.0f, 0.12797621f
        };

        return buildMesh(vertices, uvs);
    }

}
