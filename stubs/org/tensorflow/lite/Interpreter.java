// Stand-in for the TensorFlow Lite interpreter (native, Android only): it does not read the model; it labels pixels near the border's mean colour background (class 0), the rest class 15.
package org.tensorflow.lite;

import java.nio.ByteBuffer;
import java.util.Arrays;

public final class Interpreter {

    private static final int BACKGROUND = 0;
    private static final int OBJECT = 15;
    // Colour distance, in the input's -1..1 units (about 50 of 255 levels), under which a pixel
    // counts as background.
    private static final float THRESHOLD = 0.4f;

    private boolean closed;

    /**
     * The model is ignored and never checked here; TensorFlow Lite parses it and rejects a buffer
     * that is neither direct nor mapped.
     */
    public Interpreter(ByteBuffer model) {
    }

    /**
     * input: float[1][h][w][3], each channel (v - 127.5) / 127.5; output: float[1][h][w][classes]
     * scores, classes > 15. The image is the top-left block of pixels that are not all 0 (no 8-bit
     * colour maps to exactly 0), the rest is padding and scores as background. A pixel of the
     * image scores as background by how close its colour is to the mean colour of the image's
     * border, and as class 15 by how far.
     */
    public void run(Object input, Object output) {
        if (closed) {
            throw new IllegalStateException("Interpreter has been closed");
        }
        // Only float[][][][] is taken here; TensorFlow Lite's run also accepts a ByteBuffer and
        // arrays of other element types.
        if (!(input instanceof float[][][][]) || !(output instanceof float[][][][])) {
            throw new IllegalArgumentException("Input and output must be float[1][h][w][c]");
        }
        float[][][] in = ((float[][][][]) input)[0];
        float[][][] out = ((float[][][][]) output)[0];
        int h = in.length, w = in[0].length;
        if (out.length != h || out[0].length != w || out[0][0].length <= OBJECT) {
            throw new IllegalArgumentException("Output must be float[1][" + h + "][" + w + "][>" + OBJECT + "]");
        }

        int imageW = 0, imageH = 0;
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                float[] p = in[y][x];
                if (p[0] != 0 || p[1] != 0 || p[2] != 0) {
                    imageW = Math.max(imageW, x + 1);
                    imageH = Math.max(imageH, y + 1);
                }
            }
        }

        float[] mean = new float[3];
        int count = 0;
        for (int y = 0; y < imageH; y++) {
            for (int x = 0; x < imageW; x++) {
                if (y == 0 || x == 0 || y == imageH - 1 || x == imageW - 1) {
                    for (int c = 0; c < 3; c++) {
                        mean[c] += in[y][x][c];
                    }
                    count++;
                }
            }
        }
        for (int c = 0; c < 3; c++) {
            mean[c] /= Math.max(count, 1);
        }

        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                float[] scores = out[y][x];
                Arrays.fill(scores, 0f);
                if (x >= imageW || y >= imageH) {
                    scores[BACKGROUND] = 1f;
                    continue;
                }
                float[] p = in[y][x];
                float dr = p[0] - mean[0], dg = p[1] - mean[1], db = p[2] - mean[2];
                float distance = (float) Math.sqrt(dr * dr + dg * dg + db * db);
                scores[BACKGROUND] = THRESHOLD - distance;
                scores[OBJECT] = distance - THRESHOLD;
            }
        }
    }

    public void close() {
        closed = true;
    }
}
