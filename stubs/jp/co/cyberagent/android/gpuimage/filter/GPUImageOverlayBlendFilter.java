// Stand-in for GPUImage's overlay blend: the second image overlaid on the first, on the CPU.
package jp.co.cyberagent.android.gpuimage.filter;

import android.graphics.Bitmap;
import android.graphics.PorterDuff;

public class GPUImageOverlayBlendFilter extends GPUImageTwoInputFilter {

    public GPUImageOverlayBlendFilter() {
        super(null);
    }

    @Override
    public Bitmap apply(Bitmap input) {
        return blend(input, PorterDuff.Mode.OVERLAY);
    }
}
