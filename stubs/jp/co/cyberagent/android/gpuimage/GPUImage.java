// Stand-in for GPUImage (a GPU renderer on EGL and a native library): the filter runs on the CPU through GPUImageFilter.apply.
package jp.co.cyberagent.android.gpuimage;

import android.content.Context;
import android.graphics.Bitmap;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;

public class GPUImage {

    private Bitmap image;
    private GPUImageFilter filter = new GPUImageFilter();

    public GPUImage(Context context) {
    }

    public void setImage(Bitmap bitmap) {
        image = bitmap;
    }

    public void setFilter(GPUImageFilter filter) {
        this.filter = filter;
    }

    /**
     * A new bitmap of the image's size: the image with the filter applied.
     */
    public Bitmap getBitmapWithFilterApplied() {
        return filter.apply(image);
    }
}
