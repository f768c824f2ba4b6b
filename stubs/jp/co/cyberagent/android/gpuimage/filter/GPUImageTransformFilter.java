// Stand-in for GPUImage's transform filter: the 4x4 matrix moves the image's quad as the vertex shader would, drawn on the CPU.
package jp.co.cyberagent.android.gpuimage.filter;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;

/**
 * The library's setIgnoreAspectRatio and setAnchorTopLeft are absent here, so the quad is always
 * aspect-corrected and centred.
 */
public class GPUImageTransformFilter extends GPUImageFilter {

    private float[] transform3D = {1, 0, 0, 0, 0, 1, 0, 0, 0, 0, 1, 0, 0, 0, 0, 1};

    /**
     * A column-major OpenGL matrix applied to the quad in x -1..1, y -h/w..h/w (y up), which
     * the orthographic projection then shows at the image's size.
     */
    public void setTransform3D(float[] transform3D) {
        this.transform3D = transform3D;
    }

    @Override
    public Bitmap apply(Bitmap input) {
        int w = input.getWidth(), h = input.getHeight();
        float aspect = (float) h / w;
        Matrix toQuad = new Matrix();
        toQuad.setValues(new float[]{2f / w, 0, -1, 0, -2f * aspect / h, aspect, 0, 0, 1});
        Matrix fromQuad = new Matrix();
        toQuad.invert(fromQuad);
        float[] t = transform3D;
        Matrix transform = new Matrix();
        transform.setValues(new float[]{t[0], t[4], t[12], t[1], t[5], t[13], t[3], t[7], t[15]});

        Matrix pixels = new Matrix(toQuad);
        pixels.postConcat(transform);
        pixels.postConcat(fromQuad);

        Bitmap result = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        // What the quad leaves uncovered shows the renderer's clear colour.
        canvas.drawColor(Color.BLACK);
        canvas.drawBitmap(input, pixels, new Paint(Paint.FILTER_BITMAP_FLAG));
        return result;
    }
}
