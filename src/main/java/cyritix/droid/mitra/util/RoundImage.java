/*
 * Draws a bitmap as an oval filling the drawable's bounds by painting through a BitmapShader.
 * onBoundsChange maps the bitmap's full rectangle onto the new bounds. draw only fills an oval
 * with that paint, so the shape comes from drawOval and the pixels come from the shader.
 */
package cyritix.droid.mitra.util;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;

/**
 * Draws a bitmap cropped to a circle (an oval filling the bounds), for profile pictures.
 */
public class RoundImage extends Drawable {
    private final Bitmap mBitmap;
    private final Paint mPaint;

    public RoundImage(Bitmap bitmap) {
        mBitmap = bitmap;
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        // CLAMP repeats edge pixels outside the bitmap. Once the bounds matrix is set, the bitmap
        // covers the bounds exactly, so the clamped edges never show inside the oval.
        mPaint.setShader(new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        // Stretches the bitmap over the bounds, so the circle shows the whole picture.
        Matrix matrix = new Matrix();
        // FILL scales each axis on its own, so the aspect ratio is not kept. For example, a
        // 200x100 bitmap in 100x100 bounds is scaled 0.5 across and 1 down.
        matrix.setRectToRect(new RectF(0, 0, mBitmap.getWidth(), mBitmap.getHeight()),
                new RectF(bounds), Matrix.ScaleToFit.FILL);
        mPaint.getShader().setLocalMatrix(matrix);
    }

    @Override
    public void draw(Canvas canvas) {
        // The oval is a circle only when the bounds are square.
        canvas.drawOval(new RectF(getBounds()), mPaint);
    }

    @Override
    public void setAlpha(int alpha) {
        mPaint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        mPaint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        // Pixels outside the oval are left undrawn, so the result is never opaque.
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    public int getIntrinsicWidth() {
        return mBitmap.getWidth();
    }

    @Override
    public int getIntrinsicHeight() {
        return mBitmap.getHeight();
    }
}
