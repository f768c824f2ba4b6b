package com.prinebex.bgstudio;

import android.app.Activity;
import android.graphics.Bitmap;

import com.prinebex.bgstudio.utils.FilterControl;
import com.prinebex.bgstudio.utils.Utils;

/**
 * Builds the editor's layers from the photo and its mask (white = subject, black = background):
 * bmBlur is the blurred photo, bmFg the photo with the softened mask as alpha and bmFinal the
 * subject drawn over the blurred background.
 */
public class ImageRenderer {

    Activity activity;

    public Bitmap bmOriginal, bmMask, bmFg, bmBlur, bmFinal;
    // The defaults of ContentData.SessionData's blur_bg and blur_mask.
    public int blurRadius = 3;
    public int maskBlurRadius = 0;

    public ImageRenderer(Activity activity) {
        this.activity = activity;
    }

    public void Process(Bitmap bitmap) {
        bmOriginal = bitmap;
        // The mask and blurred layer must exist before buildFg, which reads both.
        bmMask = Utils.SegmentImage(bitmap);
        bmBlur = blur(bmOriginal, blurRadius);
        buildFg();
    }

    public void UpdateMask(Bitmap mask) {
        // The mask must have the photo's size, because applyMask reads both with the photo's
        // width; a mask already that size is used as given, not copied.
        bmMask = fit(mask, bmOriginal.getWidth(), bmOriginal.getHeight());
        // bmBlur is still null if Process never ran.
        if (bmBlur == null) bmBlur = blur(bmOriginal, blurRadius);
        buildFg();
    }

    public void ChangeBlur(int radius) {
        blurRadius = radius;
        bmBlur = blur(bmOriginal, blurRadius);
        // Only the background changes, so the existing bmFg is reused.
        bmFinal = blend(bmBlur, bmFg);
    }

    public void ChangeMaskBlur(int radius) {
        maskBlurRadius = radius;
        buildFg();
    }

    /**
     * Returns {bg, fg} built from the given photo, the mask scaled to its size. Both are new
     * bitmaps the caller may recycle.
     */
    public Bitmap[] getFgBgWithHigherRes(Bitmap photo) {
        Bitmap mask = fit(bmMask, photo.getWidth(), photo.getHeight());
        Bitmap fg = applyMask(photo, mask);
        // fit returns bmMask itself when sizes already match, so only a scaled copy is recycled.
        if (mask != bmMask) mask.recycle();
        return new Bitmap[]{blur(photo, blurRadius), fg};
    }

    private void buildFg() {
        bmFg = applyMask(bmOriginal, bmMask);
        bmFinal = blend(bmBlur, bmFg);
    }

    private static Bitmap blur(Bitmap src, int radius) {
        // With radius 0 a mutable copy is returned, so the result is always a new bitmap that can
        // be recycled without touching src.
        return radius > 0 ? FilterControl.blurImage(src, radius) : src.copy(Bitmap.Config.ARGB_8888, true);
    }

    private static Bitmap fit(Bitmap bitmap, int w, int h) {
        if (bitmap.getWidth() == w && bitmap.getHeight() == h) return bitmap;
        return Bitmap.createScaledBitmap(bitmap, w, h, true);
    }

    /**
     * The photo's colours with the mask's red channel, softened by maskBlurRadius, as alpha.
     */
    private Bitmap applyMask(Bitmap src, Bitmap mask) {
        Bitmap soft = maskBlurRadius > 0 ? FilterControl.blurImage(mask, maskBlurRadius) : mask;
        int w = src.getWidth(), h = src.getHeight();
        int[] pixels = new int[w * h];
        int[] alpha = new int[w * h];
        src.getPixels(pixels, 0, w, 0, 0, w, h);
        soft.getPixels(alpha, 0, w, 0, 0, w, h);
        // Only a blurred copy is recycled; an unblurred soft is the caller's mask.
        if (soft != mask) soft.recycle();
        for (int i = 0; i < pixels.length; i++) {
            // The mask's red byte becomes the alpha and the photo's RGB is kept. Example: mask
            // pixel 0xFF808080 gives alpha 0x80, half transparent.
            pixels[i] = ((alpha[i] >> 16 & 0xff) << 24) | (pixels[i] & 0xffffff);
        }
        Bitmap result = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        result.setPixels(pixels, 0, w, 0, 0, w, h);
        return result;
    }

    /**
     * Draws fg over bg by fg's alpha; both have the photo's size.
     */
    private static Bitmap blend(Bitmap bg, Bitmap fg) {
        int w = fg.getWidth(), h = fg.getHeight();
        int[] back = new int[w * h];
        int[] front = new int[w * h];
        bg.getPixels(back, 0, w, 0, 0, w, h);
        fg.getPixels(front, 0, w, 0, 0, w, h);
        for (int i = 0; i < back.length; i++) {
            // >>> keeps the alpha unsigned, 0..255. Example: a = 128, fg red 255, bg red 0 gives
            // (255 * 128) / 255 = 128. The result is always fully opaque.
            int a = front[i] >>> 24, f = front[i], b = back[i];
            int r = ((f >> 16 & 0xff) * a + (b >> 16 & 0xff) * (255 - a)) / 255;
            int g = ((f >> 8 & 0xff) * a + (b >> 8 & 0xff) * (255 - a)) / 255;
            int bl = ((f & 0xff) * a + (b & 0xff) * (255 - a)) / 255;
            back[i] = 0xff000000 | (r << 16) | (g << 8) | bl;
        }
        Bitmap result = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        result.setPixels(back, 0, w, 0, 0, w, h);
        return result;
    }
}
