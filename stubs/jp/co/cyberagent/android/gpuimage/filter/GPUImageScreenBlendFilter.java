// Stand-in for GPUImage's screen blend: 1 - (1 - first) * (1 - second), on the CPU.
package jp.co.cyberagent.android.gpuimage.filter;

import android.graphics.Bitmap;
import android.graphics.PorterDuff;

public class GPUImageScreenBlendFilter extends GPUImageTwoInputFilter {

    public GPUImageScreenBlendFilter() {
        super(null);
    }

    @Override
    public Bitmap apply(Bitmap input) {
        return blend(input, PorterDuff.Mode.SCREEN);
    }
}
