/*
 * Static helpers for a GL ES 2.0 renderer: setting uniforms, binding textures, uploading images
 * and reading the frame back into textures, plus decoding bundled drawables or image files. The
 * image paths feed one shared step, `createTexture`, and then recycle the bitmap as soon as its
 * pixels are on the GPU. Every call that touches GL must run on a thread with a current GL
 * context. Failures are thrown as `GlException` rather than returned as codes.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.opengl;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.opengl.GLES20;
import android.opengl.GLUtils;
import android.opengl.Matrix;

import com.pribelio.slowmotion.glitchvideo.star.video.activity.AADazzleApplication;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/**
 * Static GL helpers: uniforms, textures and buffers. Drawables are loaded through the
 * application's context.
 */
public class GlUtil {

    /**
     * A column-major 4x4 identity matrix, filled once when the class loads. `final` fixes only the
     * reference, so a write to an element is seen by every reader of this array.
     */
    public static final float[] IDENTITY_MATRIX;

    static {
        IDENTITY_MATRIX = new float[16];
        Matrix.setIdentityM(IDENTITY_MATRIX, 0);
    }

    /**
     * Holds only static methods, so it is never instantiated.
     */
    private GlUtil() {
    }

    /**
     * Location of a uniform of the program; throws when the program has no such uniform.
     */
    public static int getUniformLocation(int program, String name) {
        // GL returns -1 both for a name the program does not have and for a uniform the compiler
        // dropped because it was unused. Either case ends up in the exception below.
        int location = GLES20.glGetUniformLocation(program, name);
        if (location < 0) {
            throw new GlException("Unable to locate '" + name + "' in program");
        }
        return location;
    }

    /**
     * The overload is chosen by the argument's static type: `setUniform(loc, 1)` calls
     * `glUniform1i`, while `setUniform(loc, 1f)` calls `glUniform1f`. The value goes to whichever
     * program is in use at the time.
     */
    public static void setUniform(int location, float value) {
        GLES20.glUniform1f(location, value);
    }

    public static void setUniform(int location, int value) {
        GLES20.glUniform1i(location, value);
    }

    public static void setUniformFloat(int location, float value) {
        GLES20.glUniform1f(location, value);
    }

    public static void setFloat(int location, float value) {
        GLES20.glUniform1f(location, value);
    }

    public static void setUniformInt(int location, int value) {
        GLES20.glUniform1i(location, value);
    }

    public static void setInt(int location, int value) {
        GLES20.glUniform1i(location, value);
    }

    public static void setUniform1f(int location, float value) {
        GLES20.glUniform1f(location, value);
    }

    public static void setUniform1i(int location, int value) {
        GLES20.glUniform1i(location, value);
    }

    /**
     * `count` counts uniform elements, not floats. For the `2fv` form, a count of 3 reads 6 floats
     * starting at `values[offset]`.
     */
    public static void setUniform1fv(int location, int count, float[] values, int offset) {
        GLES20.glUniform1fv(location, count, values, offset);
    }

    public static void setUniform2fv(int location, int count, float[] values, int offset) {
        GLES20.glUniform2fv(location, count, values, offset);
    }

    public static void setUniform4fv(int location, int count, float[] values, int offset) {
        GLES20.glUniform4fv(location, count, values, offset);
    }

    /**
     * Reads 16 floats per matrix from `offset` onward. GLES 2.0 rejects `transpose == true` with
     * `GL_INVALID_VALUE`.
     */
    public static void setUniformMatrix4fv(int location, int count, boolean transpose, float[] matrix, int offset) {
        GLES20.glUniformMatrix4fv(location, count, transpose, matrix, offset);
    }

    public static void setUniformMatrix(int location, int count, boolean transpose, float[] matrix, int offset) {
        GLES20.glUniformMatrix4fv(location, count, transpose, matrix, offset);
    }

    public static void uniformMatrix(int location, int count, boolean transpose, float[] matrix, int offset) {
        GLES20.glUniformMatrix4fv(location, count, transpose, matrix, offset);
    }

    public static void setUniformArray(int location, int count, float[] values, int offset) {
        GLES20.glUniform1fv(location, count, values, offset);
    }

    public static void setUniformFloats(int location, int count, float[] values, int offset) {
        GLES20.glUniform1fv(location, count, values, offset);
    }

    /**
     * Binds a 2D texture to a texture unit, sets its filtering and wrapping and points the sampler
     * uniform at the unit.
     */
    public static void bindTexture(int unit, int location, int texture, GlContext.TextureWrap wrap) {
        // The unit index is added to `GL_TEXTURE0`, so unit 2 selects `GL_TEXTURE2`. The sampler
        // uniform below gets the bare index 2, not the enum.
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0 + unit);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture);
        // These parameters are stored in the texture object itself, so they stay in force for
        // later draws with this texture.
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        // `REPEAT` gives `GL_REPEAT`; any other value, null included, gives clamp-to-edge. With
        // `LINEAR`, the wrap parameters are not touched and the texture keeps whatever wrap mode
        // it already had.
        int mode = wrap == GlContext.TextureWrap.REPEAT ? GLES20.GL_REPEAT : GLES20.GL_CLAMP_TO_EDGE;
        if (wrap != GlContext.TextureWrap.LINEAR) {
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, mode);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, mode);
        }
        // Writes to the program currently in use, so that program must be bound before this call.
        GLES20.glUniform1i(location, unit);
    }

    /**
     * These three load the drawable with premultiplied alpha and differ only in name.
     */
    public static int loadTexture(int drawableRes) {
        return loadBitmapTexture(drawableRes, true);
    }

    public static int loadResourceTexture(int drawableRes) {
        return loadBitmapTexture(drawableRes, true);
    }

    public static int loadDrawableTexture(int drawableRes) {
        return loadBitmapTexture(drawableRes, true);
    }

    /**
     * Loads a drawable keeping its alpha channel as stored (not premultiplied).
     */
    public static int loadTransparentTexture(int drawableRes) {
        return loadBitmapTexture(drawableRes, false);
    }

    private static int loadBitmapTexture(int drawableRes, boolean premultiplied) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // `inScaled = false` keeps the bitmap at the image's pixel size, whatever the screen
        // density is. `ARGB_8888` gives four bytes per pixel for the upload.
        options.inScaled = false;
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        options.inPremultiplied = premultiplied;
        Bitmap bitmap = BitmapFactory.decodeResource(AADazzleApplication.getAppContext().getResources(),
                drawableRes, options);
        // `decodeResource` returns null when the resource cannot be decoded as an image.
        if (bitmap == null) {
            throw new GlException("Unable to decode drawable " + drawableRes);
        }
        // The texture holds its own GPU copy, so the bitmap is recycled right after the upload.
        // The `finally` block also recycles it if `createTexture` throws.
        try {
            return createTexture(bitmap);
        } finally {
            bitmap.recycle();
        }
    }

    /**
     * Uploads a bitmap into a new 2D texture.
     */
    public static int createTexture(Bitmap bitmap) {
        if (bitmap == null) {
            throw new GlException("No bitmap for texture");
        }
        // Generates one texture name, gives it linear filtering and clamp-to-edge wrapping,
        // uploads the bitmap as mip level 0, and then leaves the active unit's binding at 0.
        int[] textures = new int[1];
        GLES20.glGenTextures(1, textures, 0);
        // `glGetError` reports the oldest error still pending, so an error raised by an earlier
        // unrelated call also surfaces here.
        checkGlError("glGenTextures");
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textures[0]);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        // The `GLUtils` form derives the internal format and the type from the bitmap's own
        // config.
        GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0);
        checkGlError("texImage2D");
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
        return textures[0];
    }

    public static FloatBuffer createFloatBuffer(float[] values) {
        // Four bytes per float: 8 floats take 32 bytes. GL pointer calls need a direct buffer in
        // native byte order. The position is reset to 0 so GL reads from the first value.
        FloatBuffer buffer = ByteBuffer.allocateDirect(values.length * 4)
                .order(ByteOrder.nativeOrder()).asFloatBuffer();
        buffer.put(values);
        buffer.position(0);
        return buffer;
    }

    public static void deleteTexture(int texture) {
        // Only positive names are deleted; 0 and negative values are ignored.
        if (texture > 0) {
            GLES20.glDeleteTextures(1, new int[]{texture}, 0);
        }
    }

    public static void deleteTextures(int[] textures, int offset, int count) {
        GLES20.glDeleteTextures(count, textures, offset);
    }

    public static void checkGlError(String operation) {
        int error = GLES20.glGetError();
        if (error != GLES20.GL_NO_ERROR) {
            // The message carries the error code in hex, for example an error of 1282 is shown as
            // `glError 0x502`.
            throw new GlException(error, operation + ": glError 0x" + Integer.toHexString(error));
        }
    }

    /**
     * Copies the part of the current frame between (left, top) and (right, bottom) into a texture.
     */
    public static void copyFrameToTexture(int texture, int left, int top, int right, int bottom) {
        // `right` and `bottom` are exclusive. For example, (10, 20, 110, 70) copies a region 100
        // wide and 50 high at (10, 20).
        copyPaddedFrameToTexture(texture, left, top, right - left, bottom - top);
    }

    /**
     * Copies a width x height part of the current frame at (x, y) into a texture.
     */
    public static void copyPaddedFrameToTexture(int texture, int x, int y, int width, int height) {
        // Always uses unit 0. `glCopyTexImage2D` reallocates level 0 at width x height on each
        // call. `x` and `y` are window coordinates with the origin at the bottom left.
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture);
        GLES20.glCopyTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, x, y, width, height, 0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
        // The copy's error is still pending after the unbind, so checking here reports it.
        checkGlError("glCopyTexImage2D");
    }

    // ---- asset images (AssetLoader): from a bundled resource or from a file ----

    private static Bitmap decode(int resource, Context context) {
        // No preferred config is set, so the decoder picks the format and alpha stays
        // premultiplied, which is the default.
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inScaled = false;
        Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), resource, options);
        if (bitmap == null) {
            throw new GlException("Unable to decode resource " + resource);
        }
        return bitmap;
    }

    private static Bitmap decode(String path) {
        // The file check comes first so that a missing file and an unreadable image produce
        // different messages.
        if (!new java.io.File(path).isFile()) {
            throw new GlException("No file " + path);
        }
        Bitmap bitmap = BitmapFactory.decodeFile(path);
        if (bitmap == null) {
            throw new GlException("Unable to decode " + path);
        }
        return bitmap;
    }

    /**
     * Recycles the bitmap whether or not the upload succeeds, so the caller must not use it
     * afterwards.
     */
    private static int upload(Bitmap bitmap) {
        try {
            return createTexture(bitmap);
        } finally {
            bitmap.recycle();
        }
    }

    /**
     * A texture of the image resource.
     */
    public static int loadInt(int resource, Context context) {
        return upload(decode(resource, context));
    }

    /**
     * A texture of the image file.
     */
    public static int loadInt(String path) {
        return upload(decode(path));
    }

    public static int readIntResource(int resource, Context context) {
        return loadInt(resource, context);
    }

    public static Bitmap loadBitmap(int resource, Context context) {
        return decode(resource, context);
    }

    public static Bitmap loadBitmap(String path) {
        return decode(path);
    }

    /**
     * The width-to-height ratio of the image resource.
     */
    public static float loadFloat(int resource, Context context) {
        Bitmap bitmap = decode(resource, context);
        // A decoded bitmap has a positive height, so there is no division by zero. For example,
        // 1920x1080 gives about 1.78.
        float ratio = (float) bitmap.getWidth() / bitmap.getHeight();
        bitmap.recycle();
        return ratio;
    }

    /**
     * The width-to-height ratio of the image file (read from its header only).
     */
    public static float loadFloat(String path) {
        if (!new java.io.File(path).isFile()) {
            throw new GlException("No file " + path);
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        // With `inJustDecodeBounds`, only `outWidth` and `outHeight` are filled in and no pixels
        // are allocated. Those fields stay at -1 when the header cannot be read, and that case is
        // caught below.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            throw new GlException("Unable to read " + path);
        }
        return (float) options.outWidth / options.outHeight;
    }

    /**
     * A texture of the image resource and the image's whole-number width-to-height ratio.
     */
    public static int[] loadIntArray(int resource, Context context) {
        return textureAndRatio(decode(resource, context));
    }

    public static int[] loadIntArray(String path) {
        return textureAndRatio(decode(path));
    }

    private static int[] textureAndRatio(Bitmap bitmap) {
        // The ratio is read before `upload` because `upload` recycles the bitmap. Rounding with a
        // floor of 1: 1920x1080 gives 1.78, which rounds to 2; 400x1000 gives 0.4, which rounds to
        // 0 and is raised to 1. The result is {texture, ratio}.
        int ratio = Math.max(1, Math.round((float) bitmap.getWidth() / bitmap.getHeight()));
        return new int[]{upload(bitmap), ratio};
    }

    /**
     * A width x height texture with the image resource drawn into it, scaled by the given factor
     * about the centre, or into the given rectangle when there is one.
     */
    public static int renderEffect(int resource, Context context, float scale, int width, int height, RectF rect) {
        return render(decode(resource, context), scale, width, height, rect);
    }

    public static int renderEffect(String path, float scale, int width, int height, RectF rect) {
        return render(decode(path), scale, width, height, rect);
    }

    private static int render(Bitmap image, float scale, int width, int height, RectF rect) {
        // Clamped to at least 1x1 because `createBitmap` throws on a zero or negative size.
        Bitmap canvasBitmap = Bitmap.createBitmap(Math.max(1, width), Math.max(1, height), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(canvasBitmap);
        RectF target = rect;
        // The centred rectangle is scaled from the canvas size, not the image size. For example,
        // 1000x500 at scale 0.8 gives (100, 50, 900, 450). A given `rect` is used as is, and then
        // `scale` is ignored.
        if (target == null) {
            float w = width * scale;
            float h = height * scale;
            target = new RectF((width - w) / 2f, (height - h) / 2f, (width + w) / 2f, (height + h) / 2f);
        }
        // A null source rectangle means the whole image is stretched into the target, whatever its
        // aspect ratio. `FILTER_BITMAP_FLAG` smooths the scaling.
        canvas.drawBitmap(image, null, target, new Paint(Paint.FILTER_BITMAP_FLAG));
        // The source image is recycled once drawn. The canvas bitmap is then uploaded and recycled
        // by `upload`.
        image.recycle();
        return upload(canvasBitmap);
    }
}
