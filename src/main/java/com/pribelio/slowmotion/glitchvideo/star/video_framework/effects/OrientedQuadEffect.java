/*
 * Draws the frame through one of several prebuilt 4x4 grid meshes instead of the caller's
 * geometry. Loading the program builds a default mesh, which is the full layout in full screen and
 * the flipped layout otherwise. Outside full screen, loading also builds meshes for 90, 270 and
 * 180 degrees. Each draw picks a mesh from the full screen flag and the orientation angle, then
 * submits that mesh's own buffers. Every mesh comes from buildMesh, so all of them share one
 * vertex order and one index pattern.
 */
package com.pribelio.slowmotion.glitchvideo.star.video_framework.effects;

import com.pribelio.slowmotion.glitchvideo.star.video_framework.gl.GlHelper;
import com.pribelio.slowmotion.glitchvideo.star.video_framework.gl.Mesh;
import com.pribelio.slowmotion.glitchvideo.star.video_framework.gl.RenderContext;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/**
 * Draws the frame through a 4x4 grid mesh whose layout depends on the full screen mode
 * and on the orientation angle.
 */
class OrientedQuadEffect extends Filter2 {

    /**
     * These stay null unless loadProgram ran while full screen was off.
     */
    private Mesh meshA = null;
    private Mesh meshB = null;
    private Mesh meshC = null;


    OrientedQuadEffect(RenderContext rc) {
        super(rc, 19, 17, DrawStage.PRE_DRAW);
    }

    @Override
    public void loadProgram(boolean textureTargetExternal) {
        // The inherited mesh field set below is used in full screen and as the fallback for angles
        // that match no other mesh.
        super.loadProgram(textureTargetExternal);
        // Select the current mesh.
        mesh = selectMesh();

        // The angle meshes are built only outside full screen, which matches draw, since draw
        // reads them only then.
        if (!glState.isFullScreen()) {
            meshA = createMeshA();
            meshB = createMeshB();
            meshC = createMeshC();
        }
    }

    @Override
    public void draw(
            float[] _mvpMatrix,
            FloatBuffer _vertices, int firstVertex, int vertexCount,
            float[] texMatrix, FloatBuffer _texCoords, int texOffset, int texStride) {
        // This fills the inherited mvpMatrix field, and that field is the mvpMatrix passed to
        // glState.draw below.
        applyTransform(_mvpMatrix);

        // Select the current mesh.
        Mesh meshInUse;
        if (glState.isFullScreen()) meshInUse = mesh;
        else {
            float angle = orientation.getAngle();
            // The comparison is exact, so an angle such as 0 or 45 falls back to the default mesh.
            if (angle == 90) meshInUse = meshA;
            else if (angle == 270) meshInUse = meshB;
            else if (angle == 180) meshInUse = meshC;
            else meshInUse = mesh;
        }
        // The caller's vertex and texture coordinate buffers are ignored in favour of the chosen
        // mesh's buffers, but vertexCount still comes from the caller.
        glState.draw(program, mvpMatrix, meshInUse.vertices, vertexCount, texMatrix, meshInUse.texCoords, texOffset, texStride);
        glState.drawIndexed(program, meshInUse.indexCount, meshInUse.indices);
    }

    /*
     * Selects the default mesh based on the full screen mode.
     */
    private Mesh selectMesh() {
        // The choice is fixed until the next load, even if the full screen mode changes.
        if (glState.isFullScreen()) return createFullMesh();
        return createFlippedMesh();
    }

    /*
     * Mesh used for 90 degrees.
     */
    private Mesh createMeshA() {
        // It has the same positions and texture coordinates as the full screen mesh, held in
        // separate buffers.
        return createFullMesh();
    }

    /*
     * Mesh used for 180 degrees.
     */
    private Mesh createMeshC() {
        // The 16 x,y,z positions are read in groups of four. Within each group only y changes,
        // with the middle two entries both at 0.375, and groups two and three share x. As a
        // result, the middle row and middle column of cells have zero area, and four quads remain
        // visible.
        final float[] coords = new float[]{
                -1.f, -1.f, 0.f,
                -1.f, 0.375f, 0.f,
                -1.f, 0.375f, 0.f,
                -1.f, 1.f, 0.f,
                -0.15999997f, -1.f, 0.f,
                -0.15999997f, 0.375f, 0.f,
                -0.15999997f, 0.375f, 0.f,
                -0.15999997f, 1.f, 0.f,
                -0.15999997f, -1.f, 0.f,
                -0.15999997f, 0.375f, 0.f,
                -0.15999997f, 0.375f, 0.f,
                -0.15999997f, 1.f, 0.f,
                1.f, -1.f, 0.f,
                1.f, 0.375f, 0.f,
                1.f, 0.375f, 0.f,
                1.f, 1.f, 0.f,
        };
        // There are two floats per vertex, in the same order as coords. Vertices that share a
        // position, such as the second and third, carry different pairs, so the quads on either
        // side of a zero-area cell sample the texture independently.
        final float[] texCoords = new float[]{
                0.f, 0.15625f, 0.f, 0.84375f,
                0.f, 0.12797621f, 0.f, 0.8720238f,
                0.42000002f, 0.15625f, 0.42000002f, 0.84375f,
                1.f, 0.12797621f, 1.f, 0.8720238f,
                0.42000002f, 0.15625f, 0.42000002f, 0.84375f,
                0.f, 0.23060343f, 0.f, 0.76939654f,
                1.f, 0.15625f, 1.f, 0.84375f,
                1.f, 0.23060343f, 1.f, 0.76939654f,
        };
        Mesh res = buildMesh(coords, texCoords);
        return res;
    }

    /*
     * Mesh used for 270 degrees.
     */
    private Mesh createMeshB() {
        // The split layout is the same as above with the axes swapped: within each group only x
        // changes, with -0.375 repeated, and groups two and three share y.
        final float[] coords = new float[]{
                1.f, -1.f, 0.f,
                -0.375f, -1.f, 0.f,
                -0.375f, -1.f, 0.f,
                -1.f, -1.f, 0.f,
                1.f, -0.15999997f, 0.f,
                -0.375f, -0.15999997f, 0.f,
                -0.375f, -0.15999997f, 0.f,
                -1.f, -0.15999997f, 0.f,
                1.f, -0.15999997f, 0.f,
                -0.375f, -0.15999997f, 0.f,
                -0.375f, -0.15999997f, 0.f,
                -1.f, -0.15999997f, 0.f,
                1.f, 1.f, 0.f,
                -0.375f, 1.f, 0.f,
                -0.375f, 1.f, 0.f,
                -1.f, 1.f, 0.f,
        };
        final float[] texCoords = new float[]{
                0.84375f, 0.f, 0.15625f, 0.f,
                0.8720238f, 0.f, 0.12797621f, 0.f,
                0.84375f, 0.42000002f, 0.15625f, 0.42000002f,
                0.8720238f, 1.f, 0.12797621f, 1.f,
                0.84375f, 0.42000002f, 0.15625f, 0.42000002f,
                0.76939654f, 0.f, 0.23060343f, 0.f,
                0.84375f, 1.f, 0.15625f, 1.f,
                0.76939654f, 1.f, 0.23060343f, 1.f,
        };
        Mesh res = buildMesh(coords, texCoords);
        return res;
    }

    /*
     * Builds a 4x4 grid mesh with two triangles per cell.
     */
    private Mesh buildMesh(float[] coords, float[] texCoords) {
        Mesh res = new Mesh();
        // Because the sizes are fixed, coords must hold at least 48 floats or the copy throws, and
        // texCoords is wrapped as given, which is 32 floats for 16 vertices.
        res.columns = COLUMNS;
        res.rows = ROWS;
        res.indexCount = FLIPPED_INDEX_COUNT;
        float[] vertexCoords = new float[COORDS_PER_VERTEX * COLUMNS * ROWS];
        int pn = 0;
        // pn runs from 0 to 47, so the result is simply the first 48 floats of coords, and any
        // extra entries are dropped.
        for (int j = 0; j < ROWS; j++) {
            for (int i = 0; i < COLUMNS; i++) {
                vertexCoords[pn] = coords[pn];
                pn++;
                vertexCoords[pn] = coords[pn];
                pn++;
                vertexCoords[pn] = coords[pn];
                pn++;
            }
        }
        res.vertices = GlHelper.createFloatBuffer(vertexCoords);
        res.texCoords = GlHelper.createFloatBuffer(texCoords);

        // That makes 3 x 3 cells, each with two triangles of three indices.
        short[] rectIndices = new short[FLIPPED_INDEX_COUNT];
        int offs = 0;

        for (int r = 0; r < ROWS - 1; r++) {
            for (int c = 0; c < COLUMNS - 1; c++) {
                // For example, r = 1 and c = 2 give tl 6, tr 7, bl 10 and br 11, which produce the
                // triangles (6, 7, 10) and (7, 10, 11).
                int tl = (r * COLUMNS) + c;
                int tr = tl + 1;
                int bl = ((r + 1) * COLUMNS) + c;
                int br = bl + 1;

                // top left triangle
                rectIndices[offs++] = (short) tl;
                rectIndices[offs++] = (short) tr;
                rectIndices[offs++] = (short) bl;

                // bottom right triangle
                rectIndices[offs++] = (short) tr;
                // The two triangles of a cell wind in opposite directions, so back-face culling
                // would drop one of them.
                rectIndices[offs++] = (short) bl;
                rectIndices[offs++] = (short) br;
            }
        }

        // The buffer uses 2 bytes per short in native byte order, which is the form OpenGL expects
        // for client index data.
        ByteBuffer ibb = ByteBuffer.allocateDirect(rectIndices.length * 2);
        ibb.order(ByteOrder.nativeOrder());
        res.indices = ibb.asShortBuffer();
        // put leaves the position at the end, so it must be rewound to 0 before GL reads the
        // buffer.
        res.indices.put(rectIndices);
        ((Buffer) res.indices).position(0);
        return res;
    }

    /*
     * Mesh used in full screen mode.
     */
    private Mesh createFullMesh() {
        // Within each group only x changes, with 0.375 repeated, and groups two and three share y,
        // so again the middle row and middle column of cells are empty.
        final float[] coords = new float[]{
                -1.f, -1.f, 0.f,
                0.375f, -1.f, 0.f,
                0.375f, -1.f, 0.f,
                1.f, -1.f, 0.f,

                -1.f, 0.15999997f, 0.f,
                0.375f, 0.15999997f, 0.f,
                0.375f, 0.15999997f, 0.f,
                1.f, 0.15999997f, 0.f,

                -1.f, 0.15999997f, 0.f,
                0.375f, 0.15999997f, 0.f,
                0.375f, 0.15999997f, 0.f,
                1.f, 0.15999997f, 0.f,

                -1.f, 1.f, 0.f,
                0.375f, 1.f, 0.f,
                0.375f, 1.f, 0.f,
                1.f, 1.f, 0.f
        };

        final float[] texCoords = new float[]{
                0.15625f, 0.f, 0.84375f, 0.f,
                0.23060343f, 0.f, 0.76939654f, 0.f,
                0.15625f, 0.58f, 0.84375f, 0.58f,
                0.23060343f, 1.f, 0.76939654f, 1.f,
                0.15625f, 0.58f, 0.84375f, 0.58f,
                0.12797621f, 0.f, 0.8720238f, 0.f,
                0.15625f, 1.f, 0.84375f, 1.f,
                0.12797621f, 1.f, 0.8720238f, 1.f,
        };

        Mesh res = buildMesh(coords, texCoords);
        return res;
    }

    /*
     * Default mesh when not in full screen mode.
     */
    private Mesh createFlippedMesh() {
        // Within each group only y changes, from 1 down to -1 with -0.375 repeated, and groups two
        // and three share x.
        final float[] coords = new float[]{
                -1.f, 1.f, 0.f,
                -1.f, -0.375f, 0.f,
                -1.f, -0.375f, 0.f,
                -1.f, -1.f, 0.f,

                0.15999997f, 1.f, 0.f,
                0.15999997f, -0.375f, 0.f,
                0.15999997f, -0.375f, 0.f,
                0.15999997f, -1.f, 0.f,

                0.15999997f, 1.f, 0.f,
                0.15999997f, -0.375f, 0.f,
                0.15999997f, -0.375f, 0.f,
                0.15999997f, -1.f, 0.f,

                1.f, 1.f, 0.f,
                1.f, -0.375f, 0.f,
                1.f, -0.375f, 0.f,
                1.f, -1.f, 0.f
        };

        final float h = 0.58f;
        final float[] texCoords = new float[]{
                0.f, 0.84375f, 0.f, 0.15625f,
                0.f, 0.76939654f, 0.f, 0.23060343f,
                h, 0.84375f, h, 0.15625f,
                1.f, 0.76939654f, 1.f, 0.23060343f,
                h, 0.84375f, h, 0.15625f,
                0.f, 0.8720238f, 0.f, 0.12797621f,
                1.f, 0.84375f, 1.f, 0.15625f,
                1.f, 0.8720238f, 1.f, 0.12797621f
        };

        Mesh res = buildMesh(coords, texCoords);
        return res;
    }

    /**
     * Every coords and texCoords array above is written for exactly 16 vertices, so these arrays
     * must be resized if the constants change.
     */
    private static final int ROWS = 4;
    private static final int COLUMNS = 4;
    private static final int COORDS_PER_VERTEX = 3;
    /**
     * This works out to (4 - 1) * (4 - 1) * 6 = 54.
     */
    private static final int FLIPPED_INDEX_COUNT = (ROWS - 1) * (COLUMNS - 1) * 6;
}
