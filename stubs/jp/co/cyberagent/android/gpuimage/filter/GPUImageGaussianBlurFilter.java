// Stand-in for GPUImage's Gaussian blur: a separable blur on the CPU reaching 4 * blurSize pixels each way.
package jp.co.cyberagent.android.gpuimage.filter;

import android.graphics.Bitmap;

import java.util.Arrays;

public class GPUImageGaussianBlurFilter extends GPUImageFilter {

    private float blurSize = 1f;

    public void setBlurSize(float blurSize) {
        this.blurSize = blurSize;
    }

    /**
     * Normalised weights of the taps at offsets -radius..radius.
     */
    protected float[] kernel(int radius) {
        float[] k = new float[2 * radius + 1];
        double sigma = radius / 2.0;
        float sum = 0;
        for (int i = -radius; i <= radius; i++) {
            k[i + radius] = (float) Math.exp(-i * i / (2 * sigma * sigma));
            sum += k[i + radius];
        }
        for (int i = 0; i < k.length; i++) {
            k[i] /= sum;
        }
        return k;
    }

    @Override
    public Bitmap apply(Bitmap input) {
        int radius = Math.round(4 * blurSize);
        if (radius < 1) {
            return super.apply(input);
        }
        float[] k = kernel(radius);
        int w = input.getWidth(), h = input.getHeight(), n = w * h;
        int[] pixels = new int[n];
        int[] out = new int[n];
        input.getPixels(pixels, 0, w, 0, 0, w, h);
        float[] channel = new float[n];
        float[] tmp = new float[n];
        // Alpha first; colours are blurred premultiplied so transparent pixels add no colour.
        for (int shift = 24; shift >= 0; shift -= 8) {
            for (int i = 0; i < n; i++) {
                int v = (pixels[i] >>> shift) & 0xff;
                channel[i] = shift == 24 ? v : v * (pixels[i] >>> 24) / 255f;
            }
            blurRows(channel, tmp, w, h, k);
            blurColumns(tmp, channel, w, h, k);
            for (int i = 0; i < n; i++) {
                float v = channel[i];
                if (shift != 24) {
                    int alpha = out[i] >>> 24;
                    v = alpha == 0 ? 0 : v * 255f / alpha;
                }
                out[i] |= Math.min(255, Math.max(0, Math.round(v))) << shift;
            }
        }
        Bitmap result = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        result.setPixels(out, 0, w, 0, 0, w, h);
        return result;
    }

    private static void blurRows(float[] src, float[] dst, int w, int h, float[] k) {
        int r = k.length / 2;
        for (int y = 0; y < h; y++) {
            int row = y * w;
            for (int x = 0; x < w; x++) {
                float s = 0;
                for (int j = -r; j <= r; j++) {
                    s += k[j + r] * src[row + Math.min(w - 1, Math.max(0, x + j))];
                }
                dst[row + x] = s;
            }
        }
    }

    private static void blurColumns(float[] src, float[] dst, int w, int h, float[] k) {
        int r = k.length / 2;
        for (int y = 0; y < h; y++) {
            int row = y * w;
            Arrays.fill(dst, row, row + w, 0f);
            for (int j = -r; j <= r; j++) {
                int from = Math.min(h - 1, Math.max(0, y + j)) * w;
                float weight = k[j + r];
                for (int x = 0; x < w; x++) {
                    dst[row + x] += weight * src[from + x];
                }
            }
        }
    }
}
