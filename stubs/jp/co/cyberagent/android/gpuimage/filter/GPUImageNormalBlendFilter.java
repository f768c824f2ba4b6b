// Stand-in for GPUImage's normal blend: the second image over the first by its alpha, on the CPU.
package jp.co.cyberagent.android.gpuimage.filter;

import android.graphics.Bitmap;
import android.graphics.PorterDuff;

public class GPUImageNormalBlendFilter extends GPUImageTwoInputFilter {

    public GPUImageNormalBlendFilter() {
        super(null);
    }

    @Override
    public Bitmap apply(Bitmap input) {
        return blend(input, PorterDuff.Mode.SRC_OVER);
    }
}
