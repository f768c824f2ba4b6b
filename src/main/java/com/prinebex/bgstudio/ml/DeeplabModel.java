package com.prinebex.bgstudio.ml;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.Log;

import com.prinebex.bgstudio.utils.Utils;

import org.tensorflow.lite.Interpreter;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * DeepLab v3 person/object segmentation: the model runs on a 513x513 input and labels every pixel
 * with one of the 21 PASCAL VOC classes, class 0 being the background.
 */
public class DeeplabModel {
    private static final String TAG = "DeeplabModel";
    private static final String MODEL_PATH = "deeplabv3.tflite";
    private static final int INPUT_SIZE = 513;
    private static final int NUM_CLASSES = 21;

    /**
     * Shared by both static synchronized methods, so it is built once and runs one call at a time.
     */
    private static Interpreter interpreter;

    /**
     * Loads the model from the assets through Utils.mActivity, which must be set first.
     */
    public static synchronized boolean initialize() {
        // Already loaded: nothing is read again.
        if (interpreter != null) return true;
        try (InputStream in = Utils.mActivity.getAssets().open(MODEL_PATH)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[16384];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            // TensorFlow Lite takes the model from a direct buffer. The rewind puts the position
            // back to 0 after the put.
            ByteBuffer model = ByteBuffer.allocateDirect(out.size()).order(ByteOrder.nativeOrder());
            model.put(out.toByteArray());
            model.rewind();
            interpreter = new Interpreter(model);
            return true;
        } catch (Exception e) {
            Log.e(TAG, "Cannot load model: " + e.toString());
            return false;
        }
    }

    /**
     * Takes a bitmap of at most 513 px per side and returns a mask of the same size: white where
     * the pixel belongs to an object class, black where it is background.
     */
    public static synchronized Bitmap segment(Bitmap bitmap) {
        // Larger bitmaps are not scaled: only the top-left 513 x 513 is read, and the mask has
        // that size. initialize() must have succeeded first.
        int w = Math.min(bitmap.getWidth(), INPUT_SIZE);
        int h = Math.min(bitmap.getHeight(), INPUT_SIZE);
        int[] pixels = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);

        // The image sits at the top left; the rest of the input stays 0.
        float[][][][] input = new float[1][INPUT_SIZE][INPUT_SIZE][3];
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int p = pixels[y * w + x];
                float[] v = input[0][y][x];
                // Maps 0..255 to -1..1, so 0 gives -1 and 255 gives 1. The zero padding therefore
                // reads as mid-grey.
                v[0] = (Color.red(p) - 127.5f) / 127.5f;
                v[1] = (Color.green(p) - 127.5f) / 127.5f;
                v[2] = (Color.blue(p) - 127.5f) / 127.5f;
            }
        }

        // 1 x 513 x 513 x 21 floats is about 22 MB, allocated on every call.
        float[][][][] output = new float[1][INPUT_SIZE][INPUT_SIZE][NUM_CLASSES];
        interpreter.run(input, output);

        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                float[] scores = output[0][y][x];
                int best = 0;
                for (int c = 1; c < NUM_CLASSES; c++) {
                    // Only a strictly greater score wins, so a tie goes to the lower class, and a
                    // tie with class 0 counts as background.
                    if (scores[c] > scores[best]) best = c;
                }
                // Reuses pixels for the mask, each pixel opaque black or white.
                pixels[y * w + x] = best != 0 ? Color.WHITE : Color.BLACK;
            }
        }

        Bitmap mask = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        mask.setPixels(pixels, 0, w, 0, 0, w, h);
        return mask;
    }
}
