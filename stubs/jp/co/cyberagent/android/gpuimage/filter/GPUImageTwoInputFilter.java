// Stand-in for GPUImage's two-input filter: keeps the second image; the shader is not run, so the first image is handed through.
package jp.co.cyberagent.android.gpuimage.filter;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;

public class GPUImageTwoInputFilter extends GPUImageFilter {

    private Bitmap bitmap;

    public GPUImageTwoInputFilter(String fragmentShader) {
        this(NO_FILTER_VERTEX_SHADER, fragmentShader);
    }

    public GPUImageTwoInputFilter(String vertexShader, String fragmentShader) {
        super(vertexShader, fragmentShader);
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    /**
     * A copy of the input with the second image, stretched to the input's size as the second
     * texture is, drawn over it in the given mode; the copy alone when there is no second image.
     */
    protected Bitmap blend(Bitmap input, PorterDuff.Mode mode) {
        Bitmap result = input.copy(Bitmap.Config.ARGB_8888, true);
        if (bitmap != null) {
            Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
            paint.setXfermode(new PorterDuffXfermode(mode));
            new Canvas(result).drawBitmap(bitmap, null, new Rect(0, 0, result.getWidth(), result.getHeight()), paint);
        }
        return result;
    }
}
