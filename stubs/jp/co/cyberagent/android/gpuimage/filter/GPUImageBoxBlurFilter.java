// Stand-in for GPUImage's box blur: the CPU blur with equal weights over 4 * blurSize pixels each way.
package jp.co.cyberagent.android.gpuimage.filter;

import java.util.Arrays;

public class GPUImageBoxBlurFilter extends GPUImageGaussianBlurFilter {

    @Override
    protected float[] kernel(int radius) {
        float[] k = new float[2 * radius + 1];
        Arrays.fill(k, 1f / k.length);
        return k;
    }
}
