// Stand-in for GPUImage's hue filter: turns each colour's hue by the given degrees in YIQ space, on the CPU.
package jp.co.cyberagent.android.gpuimage.filter;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;

public class GPUImageHueFilter extends GPUImageFilter {

    private static final float[][] RGB_TO_YIQ = {
            {0.299f, 0.587f, 0.114f},
            {0.596f, -0.274f, -0.322f},
            {0.211f, -0.523f, 0.312f}};
    private static final float[][] YIQ_TO_RGB = {
            {1f, 0.956f, 0.621f},
            {1f, -0.272f, -0.647f},
            {1f, -1.106f, 1.703f}};

    /**
     * The hue starts at 0 degrees in this stub, so an unset filter leaves colours unchanged,
     * unlike GPUImageHueFilter, whose no-argument constructor starts at 90.
     */
    private float hue;

    public void setHue(float hue) {
        this.hue = hue;
    }

    @Override
    public Bitmap apply(Bitmap input) {
        double angle = Math.toRadians(hue);
        float cos = (float) Math.cos(angle), sin = (float) Math.sin(angle);
        float[][] rotate = {{1, 0, 0}, {0, cos, -sin}, {0, sin, cos}};
        float[][] m = multiply(YIQ_TO_RGB, multiply(rotate, RGB_TO_YIQ));
        ColorMatrix colorMatrix = new ColorMatrix(new float[]{
                m[0][0], m[0][1], m[0][2], 0, 0,
                m[1][0], m[1][1], m[1][2], 0, 0,
                m[2][0], m[2][1], m[2][2], 0, 0,
                0, 0, 0, 1, 0});
        Paint paint = new Paint();
        paint.setColorFilter(new ColorMatrixColorFilter(colorMatrix));
        Bitmap result = Bitmap.createBitmap(input.getWidth(), input.getHeight(), Bitmap.Config.ARGB_8888);
        new Canvas(result).drawBitmap(input, 0, 0, paint);
        return result;
    }

    private static float[][] multiply(float[][] a, float[][] b) {
        float[][] c = new float[3][3];
        for (int i = 0; i < 3; i++) {
            for (int j = 0; j < 3; j++) {
                for (int k = 0; k < 3; k++) {
                    c[i][j] += a[i][k] * b[k][j];
                }
            }
        }
        return c;
    }
}
