/*
 * Runs bitmaps through GPUImage filters for blurs, a hue change, a threshold, masking, blend modes
 * and affine transforms. Most methods build a fresh GPUImage, set one filter and the input bitmap,
 * and read back getBitmapWithFilterApplied, so those calls share no GPU state. The only shared
 * field is bmSample, which the three-argument getSample reads. The transform path turns an Android
 * Matrix's nine values into 3x3 or 4x4 arrays for the transform filters, with translations divided
 * by a bitmap or target size. getTransfromWithQuality first scales the source to a pixel budget
 * through transformBitmapToRect and then crops that result.
 */
package com.prinebex.bgstudio.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Rect;

import com.prinebex.bgstudio.Data.ContentData;
import com.prinebex.bgstudio.custom_views.sticker.BitmapStickerIcon;
import com.prinebex.bgstudio.filters.GPUImage2DTransformFilter;
import com.prinebex.bgstudio.filters.GPUImageBlendBGFGFilter;
import com.prinebex.bgstudio.filters.GPUImageMaskFilter;
import com.prinebex.bgstudio.filters.GPUImageThresholdFilter;

import jp.co.cyberagent.android.gpuimage.GPUImage;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageBoxBlurFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageGaussianBlurFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageHueFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageNormalBlendFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageOverlayBlendFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageScreenBlendFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageTransformFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageTwoInputFilter;

public class FilterControl {

    /**
     * Base image for the three-argument getSample, which reads it instead of taking it as a
     * parameter; it must hold a bitmap before that call, and being static it is shared by every
     * caller.
     */
    public static Bitmap bmSample;

    public FilterControl() {
    }

    /**
     * Softens the mask with a box blur of fixed size 2 and returns the rendered result.
     */
    public static Bitmap MaskBlur(Bitmap mask) {

        GPUImage gpuImage = new GPUImage(Utils.mActivity);

        GPUImageBoxBlurFilter filter = new GPUImageBoxBlurFilter();
        filter.setBlurSize(2.0f);

        gpuImage.setImage(mask);
        gpuImage.setFilter(filter);
        return gpuImage.getBitmapWithFilterApplied();
    }

    // Scales the bitmap to about targetPixelCount pixels for the target rect and applies the matrix on the GPU.
    static Bitmap transformBitmapToRect(Context context, Bitmap src_bitmap, int targetPixelCount, float[] srcMatrixValues, Rect targetRect) {

        // Column-major 4x4 for GPUImageTransformFilter: [0] and [5] hold the x and y scale, [1]
        // and [4] the skew terms, and [12] and [13] the translation.
        float[] matrixValues4x4 = new float[16];

        int src_w = src_bitmap.getWidth();
        int src_h = src_bitmap.getHeight();

        double width = targetRect.width();
        double height = targetRect.height();

        // Uniform factor that brings the rect's area to the pixel budget; for example, a 1000x500
        // rect with a budget of 2,000,000 gives sqrt(2000000 / 500000) = 2, so the budgeted size
        // is 2000x1000.
        double ratio = Math.sqrt(((float) targetPixelCount) / (targetRect.width() * targetRect.height()));
        float ratioWidth = (float) ((int) (width * ratio)) / (float) src_bitmap.getWidth();
        float ratioHeight = (float) ((int) (height * ratio)) / (float) src_bitmap.getHeight();

        // The larger factor is used for both axes, so the scaled copy keeps the source's aspect
        // and is at least the budgeted size on each side; with the example above, a 500x500 source
        // gives 4 and 2, so it becomes 2000x2000.
        if (ratioHeight > ratioWidth) {
            ratioWidth = ratioHeight;
            ratioHeight = ratioWidth;
        } else {
            ratioHeight = ratioWidth;
        }

        // Sizes are floored; a budget small enough to make either side 0 makes createScaledBitmap
        // throw.
        Bitmap scaledBitmap = Bitmap.createScaledBitmap(src_bitmap, (int) Math.floor(src_bitmap.getWidth() * ratioWidth), (int) Math.floor(src_bitmap.getHeight() * ratioHeight), true);

        // Ratio of the target size to the source size after the Matrix's x scale (values[0] is
        // MSCALE_X); the y ratio below also divides by values[0], so the Matrix is read as scaling
        // both axes alike.
        float scaleWidth = ((float) targetRect.width()) / (((float) src_bitmap.getWidth()) * srcMatrixValues[0]);
        float widthExtraScaleFactor = scaleWidth;

        float scaleHeight = ((float) targetRect.height()) / (((float) src_bitmap.getHeight()) * srcMatrixValues[0]);
        float heightExtraScaleFactor = scaleHeight;

        // Again the larger ratio wins for both axes, and the 4x4 gets its inverse: a target 1000
        // wide over a 500-wide source at x scale 1 gives 2, so the filter scales by 0.5.
        if (scaleHeight > scaleWidth) {
            widthExtraScaleFactor = scaleHeight;
            heightExtraScaleFactor = widthExtraScaleFactor;
        } else {
            heightExtraScaleFactor = widthExtraScaleFactor;
        }

        matrixValues4x4[0] = 1.0f / widthExtraScaleFactor;
        matrixValues4x4[5] = 1.0f / heightExtraScaleFactor;

        matrixValues4x4[1] = 0.0f;
        matrixValues4x4[2] = 0.0f;
        matrixValues4x4[3] = 0.0f;
        matrixValues4x4[4] = 0.0f;
        matrixValues4x4[6] = 0.0f;
        matrixValues4x4[7] = 0.0f;
        matrixValues4x4[8] = 0.0f;
        matrixValues4x4[9] = 0.0f;
        matrixValues4x4[10] = 1.0f;
        matrixValues4x4[11] = 0.0f;
        matrixValues4x4[12] = 0.0f;
        matrixValues4x4[13] = 0.0f;
        matrixValues4x4[14] = 0.0f;
        matrixValues4x4[15] = 1.0f;

        matrixValues4x4[0] = 1.0f / widthExtraScaleFactor;
        matrixValues4x4[5] = 1.0f / heightExtraScaleFactor;

        // Skew entries are the Matrix's skews ([1] is MSKEW_X, [3] is MSKEW_Y) multiplied by the
        // same factor that turned values[0] into the new x scale.
        matrixValues4x4[1] = (matrixValues4x4[0] / srcMatrixValues[0]) * srcMatrixValues[1];
        matrixValues4x4[4] = (matrixValues4x4[0] / srcMatrixValues[0]) * srcMatrixValues[3];

        float left = (targetRect.left / (src_bitmap.getWidth() * srcMatrixValues[0])) + (srcMatrixValues[2] / (src_bitmap.getWidth() * srcMatrixValues[0]));
        float top = (srcMatrixValues[5] / (src_bitmap.getHeight() * srcMatrixValues[0])) - (targetRect.top / (src_bitmap.getHeight() * srcMatrixValues[0]));
        float fm = -0.5f;
        matrixValues4x4[12] = fm + left;

        matrixValues4x4[13] = 0.5f - top;

        // Offset between the target's centre and the point where the Matrix maps the bitmap's
        // centre (x' = scaleX*x + skewX*y + transX); a 500x500 bitmap moved 100 right, in a
        // 1000x500 rect centred at (500,250), maps its centre to (350,250), so tx is 150 and ty is
        // 0.
        float tx = targetRect.centerX() - (float) (srcMatrixValues[0] * (src_bitmap.getWidth() / 2.0d) + srcMatrixValues[1] * (src_bitmap.getHeight() / 2.0d) + srcMatrixValues[2]);
        float ty = targetRect.centerY() - (float) (srcMatrixValues[3] * (src_bitmap.getWidth() / 2.0d) + srcMatrixValues[4] * (src_bitmap.getHeight() / 2.0d) + srcMatrixValues[5]);

        // Offsets become fractions of the target size: 150 / 1000 = 0.15.
        float tx_scaled = tx / ((float) targetRect.width());
        float ty_scaled = ty / ((float) targetRect.height());

        // Equals 2 for a square source and 2*h/w otherwise; only the y offset is multiplied by it.
        float multScaleObs = ((float) (src_bitmap.getHeight() * 2)) / ((float) src_bitmap.getWidth());

        // These writes replace the translation set earlier: in the example x becomes -0.15 * 2 =
        // -0.3, while y is ty_scaled times multScaleObs with no sign change.
        matrixValues4x4[12] = (-tx_scaled) * 2.0f;
        matrixValues4x4[13] = ty_scaled * multScaleObs;


        GPUImageTransformFilter filter = new GPUImageTransformFilter();
        filter.setTransform3D(matrixValues4x4);
        // Unlike the other methods, this GPUImage is built from the passed context, and it renders
        // the scaled copy rather than src_bitmap.
        GPUImage mGPUImage = new GPUImage(context);
        mGPUImage.setFilter(filter);
        mGPUImage.setImage(scaledBitmap);
        return mGPUImage.getBitmapWithFilterApplied();
    }

    /**
     * Renders src through the project's GPUImageMaskFilter, with mask as the filter's second input
     * bitmap.
     */
    public static Bitmap applyMask(Bitmap src, Bitmap mask) {
        GPUImage gpuImage = new GPUImage(Utils.mActivity);
        GPUImageMaskFilter filter = new GPUImageMaskFilter();
        filter.setBitmap(mask);
        gpuImage.setImage(src);
        gpuImage.setFilter(filter);
        return gpuImage.getBitmapWithFilterApplied();
    }

    /**
     * Passes straight to getFinalBitmap, so bg becomes the rendered image and fg becomes the
     * GPUImageBlendBGFGFilter's second input.
     */
    public static Bitmap blendScreen(Bitmap bg, Bitmap fg) {
        return getFinalBitmap(bg, fg);
    }

    public static Bitmap blurImage(Bitmap src, int blurQuality) {


        // Large values are split into passes of size 3, and a last pass uses the remainder: 8
        // gives passes of 3, 3 and 2, and 7 gives 3, 3 and 1; a value of 3 or less is a single
        // pass.
        while (blurQuality > 3) {
            src = blurImageSingle(src, 3);
            blurQuality -= 3;
        }
        GPUImage gpuImage = new GPUImage(Utils.mActivity);


        GPUImageGaussianBlurFilter filter = new GPUImageGaussianBlurFilter();
        filter.setBlurSize(blurQuality);
        gpuImage.setImage(src);
        gpuImage.setFilter(filter);

        return gpuImage.getBitmapWithFilterApplied();
    }

    /**
     * One Gaussian pass with blurQuality as the blur size; blurImage chains these for values above
     * 3.
     */
    public static Bitmap blurImageSingle(Bitmap src, int blurQuality) {


        GPUImage gpuImage = new GPUImage(Utils.mActivity);

        GPUImageGaussianBlurFilter filter = new GPUImageGaussianBlurFilter();
        filter.setBlurSize(blurQuality);
        gpuImage.setImage(src);
        gpuImage.setFilter(filter);

        return gpuImage.getBitmapWithFilterApplied();
    }

    public static Bitmap changeHue(Bitmap src, float val) {

        GPUImage gpuImage = new GPUImage(Utils.mActivity);

        GPUImageHueFilter filter = new GPUImageHueFilter();
        // The library's hue filter takes this value in degrees.
        filter.setHue(val);

        gpuImage.setImage(src);
        gpuImage.setFilter(filter);
        return gpuImage.getBitmapWithFilterApplied();
    }

    /**
     * Repacks the row-major nine values of an Android Matrix into a column-major 3x3: the 2x2 part
     * is transposed, and the translations go to [6] and [7] as fractions of width and height
     * (transX 200 on a width of 800 gives 0.25); perspective entries are dropped and [8] is fixed
     * at 1.
     */
    public static float[] convertMatTo2D(float[] matValues2d, int width, int height) {
        float[] matValues3d = new float[9];

        matValues3d[2] = 0.0f;
        matValues3d[5] = 0.0f;
        matValues3d[8] = 1.0f;


        matValues3d[0] = matValues2d[0];
        matValues3d[4] = matValues2d[4];
        matValues3d[1] = matValues2d[3];
        matValues3d[3] = matValues2d[1];

        float translateX = matValues2d[2] / ((float) width);
        float translateY = matValues2d[5] / ((float) height);
        matValues3d[6] = translateX;
        matValues3d[7] = translateY;


        return matValues3d;
    }

    /**
     * Builds a 4x4 with entries placed as assigned: [0] gets MSKEW_X, [4] MSCALE_X, [1] MSCALE_Y,
     * [5] MSKEW_Y and [12] transY over width, while the z and w rows and columns stay identity.
     */
    public static float[] convertMatTo3D(float[] matValues2d, int width, int height) {
        float[] matValues3d = new float[16];

        matValues3d[0] = matValues2d[1];
        matValues3d[4] = matValues2d[0];
        matValues3d[8] = 0.0f;
        matValues3d[12] = matValues2d[5] / ((float) width);

        matValues3d[1] = matValues2d[4];
        matValues3d[5] = matValues2d[3];
        matValues3d[9] = 0.0f;
        matValues3d[13] = matValues2d[2] / ((float) height);

        matValues3d[2] = 0.0f;
        matValues3d[6] = 0.0f;
        matValues3d[10] = 1.0f;
        matValues3d[14] = 0.0f;

        matValues3d[3] = 0.0f;
        matValues3d[7] = 0.0f;
        matValues3d[11] = 0.0f;
        matValues3d[15] = 1.0f;

        // This second pass writes the same values again except [13], where transX is now divided
        // by width; the returned array holds this value.
        matValues3d[0] = matValues2d[1];
        matValues3d[4] = matValues2d[0];
        matValues3d[8] = 0.0f;
        matValues3d[12] = matValues2d[5] / ((float) width);

        matValues3d[1] = matValues2d[4];
        matValues3d[5] = matValues2d[3];
        matValues3d[9] = 0.0f;
        matValues3d[13] = matValues2d[2] / ((float) width);

        matValues3d[2] = 0.0f;
        matValues3d[6] = 0.0f;
        matValues3d[10] = 1.0f;
        matValues3d[14] = 0.0f;

        matValues3d[3] = 0.0f;
        matValues3d[7] = 0.0f;
        matValues3d[11] = 0.0f;
        matValues3d[15] = 1.0f;

        return matValues3d;
    }

    /**
     * Renders bitmap through the project's GPUImageBlendBGFGFilter, with mask as its second input;
     * blendScreen also ends up here.
     */
    public static Bitmap getFinalBitmap(Bitmap bitmap, Bitmap mask) {

        GPUImage gpuImage = new GPUImage(Utils.mActivity);
        GPUImageBlendBGFGFilter gpuImageFilter = new GPUImageBlendBGFGFilter();

        gpuImageFilter.setBitmap(mask);

        gpuImage.setImage(bitmap);

        gpuImage.setFilter(gpuImageFilter);
        return gpuImage.getBitmapWithFilterApplied();
    }

    /**
     * Chooses a blend recipe by sticker.tag; the match is exact and case-sensitive, any other tag
     * returns null, and a null tag throws on equals.
     */
    public static Bitmap getSample(Context context, Bitmap srcBMP, Bitmap btnBMP, Bitmap mainBMP, Bitmap maskBMP, BitmapStickerIcon sticker, ContentData.StickerItemData itemData) {

        //for tag sticker
        if (sticker.tag.equals("sticker")) {
            // For "sticker": an overlay blend of maskBMP onto mainBMP.
            GPUImage gpuImage = new GPUImage(Utils.mActivity);
            GPUImageOverlayBlendFilter overlayBlendFilter = new GPUImageOverlayBlendFilter();
            overlayBlendFilter.setBitmap(maskBMP);
            gpuImage.setImage(mainBMP);
            gpuImage.setFilter(overlayBlendFilter);
            return gpuImage.getBitmapWithFilterApplied();
        }
        //end


        //for tag bgeffect
        if (sticker.tag.equals("bgeffect")) {
            // For "bgeffect": two passes on one GPUImage, first screen-blending maskBMP onto
            // srcBMP and then overlay-blending btnBMP onto that result.
            GPUImage gpuImage = new GPUImage(Utils.mActivity);
            GPUImageScreenBlendFilter screenBlendFilter = new GPUImageScreenBlendFilter();
            screenBlendFilter.setBitmap(maskBMP);

            gpuImage.setImage(srcBMP);
            gpuImage.setFilter(screenBlendFilter);
            Bitmap b = gpuImage.getBitmapWithFilterApplied();

            GPUImageOverlayBlendFilter overlayBlendFilter = new GPUImageOverlayBlendFilter();
            overlayBlendFilter.setBitmap(btnBMP);
            // The GPUImage is reused, so setImage and setFilter replace the first pass's input and
            // filter.
            gpuImage.setImage(b);
            gpuImage.setFilter(overlayBlendFilter);
            b = gpuImage.getBitmapWithFilterApplied();

            return b;
        }
        //end

        if (sticker.tag.equals("newbg")) {
            GPUImage gpuImage = new GPUImage(Utils.mActivity);
            GPUImageNormalBlendFilter screenBlendFilter = new GPUImageNormalBlendFilter();

            float scale;
            // Dividing btnBMP's size by the larger ratio gives a w x h crop with btnBMP's aspect
            // that fits inside maskBMP: btnBMP 1000x500 over maskBMP 400x400 gives ratios 2.5 and
            // 1.25, so scale is 2.5 and the crop is 400x200 from the top-left.
            float scale1 = ((float) btnBMP.getWidth()) / ((float) maskBMP.getWidth());
            float scale2 = ((float) btnBMP.getHeight()) / ((float) maskBMP.getHeight());
            if (scale1 < scale2) {
                scale = scale2;
            } else {
                scale = scale1;
            }

            int w = (int) (btnBMP.getWidth() / scale);
            int h = (int) (btnBMP.getHeight() / scale);

            Bitmap b1 = BitmapUtils.cropBitmap(maskBMP, new Rect(0, 0, w, h));


            // A normal blend with btnBMP as the second input over the cropped mask.
            screenBlendFilter.setBitmap(btnBMP);
            gpuImage.setImage(b1);
            gpuImage.setFilter(screenBlendFilter);


            Bitmap b = gpuImage.getBitmapWithFilterApplied();
            // The crop is needed only for rendering, so it is recycled once the output bitmap
            // exists.
            b1.recycle();
            return b;
        }


        // For "overlay", itemData.bg decides the recipe: true repeats the two-pass bgeffect recipe
        // on srcBMP, and false screen-blends maskBMP onto mainBMP in one pass.
        if (sticker.tag.equals("overlay")) {

            //bg background
            if (itemData.bg)
            {
                GPUImage gpuImage = new GPUImage(Utils.mActivity);
                GPUImageScreenBlendFilter screenBlendFilter = new GPUImageScreenBlendFilter();
                screenBlendFilter.setBitmap(maskBMP);

                gpuImage.setImage(srcBMP);
                gpuImage.setFilter(screenBlendFilter);
                Bitmap b = gpuImage.getBitmapWithFilterApplied();

                GPUImageOverlayBlendFilter overlayBlendFilter = new GPUImageOverlayBlendFilter();
                overlayBlendFilter.setBitmap(btnBMP);
                gpuImage.setImage(b);
                gpuImage.setFilter(overlayBlendFilter);
                b = gpuImage.getBitmapWithFilterApplied();

                return b;
            }
            //end


            //FG Background
            else {
                GPUImage gpuImage = new GPUImage(Utils.mActivity);
                GPUImageScreenBlendFilter screenBlendFilter = new GPUImageScreenBlendFilter();
                screenBlendFilter.setBitmap(maskBMP);
                gpuImage.setImage(mainBMP);
                gpuImage.setFilter(screenBlendFilter);
                return gpuImage.getBitmapWithFilterApplied();
            }
            //end
        }

        return null;
    }

    /**
     * Blends blendBitmap onto the static bmSample, using an overlay blend when overlay is true and
     * a screen blend otherwise.
     */
    public static Bitmap getSample(Context context, Bitmap blendBitmap, boolean overlay) {
        GPUImageTwoInputFilter blendFilter;
        GPUImage gpuImage;
        if (overlay) {
            gpuImage = new GPUImage(Utils.mActivity);
            blendFilter = new GPUImageOverlayBlendFilter();
            blendFilter.setBitmap(blendBitmap);
        } else {
            gpuImage = new GPUImage(Utils.mActivity);
            blendFilter = new GPUImageScreenBlendFilter();
            blendFilter.setBitmap(blendBitmap);
        }
        gpuImage.setImage(bmSample);
        gpuImage.setFilter(blendFilter);
        return gpuImage.getBitmapWithFilterApplied();
    }

    public static Bitmap getTransformHighRes(Bitmap sampleBitmap, int Width, int Height, Matrix oldMatrix, Rect fitSample) {
        return null;
    }

    /**
     * Reads the Matrix's nine values and hands them to the float[] overload.
     */
    public static Bitmap getTransfromWithQuality(Context context, Bitmap srcBitmap, int pixelCount, Matrix srcMat, Rect destRect) {
        float[] matValues = new float[9];
        srcMat.getValues(matValues);
        return getTransfromWithQuality(context, srcBitmap, pixelCount, matValues, destRect);
    }

    public static Bitmap getTransfromWithQuality(Context context, Bitmap srcBitmap, int pixelCount, float[] matValues, Rect destRect) {


        float minScale;
        int sample_WidLimit;
        int sample_HeiLimit;
        Rect rect = destRect;
        // Per-axis ratios of the rect to the source; sample_Width and sample_Height come back to
        // about the rect's size, give or take float truncation.
        float scaleW = ((float) rect.width()) / ((float) srcBitmap.getWidth());
        float scaleH = ((float) rect.height()) / ((float) srcBitmap.getHeight());
        int sample_Width = (int) (((float) srcBitmap.getWidth()) * scaleW);
        int sample_Height = (int) (((float) srcBitmap.getHeight()) * scaleH);
        // The larger ratio grows the rect so that it covers destRect with the source's aspect: a
        // 500x250 source and a 1000x1000 rect give ratios 2 and 4, so the rect passed on is
        // 2000x1000 from the same top-left.
        if (scaleW < scaleH) {
            minScale = scaleH;
        } else {
            minScale = scaleW;
        }
        int destW = (int) (((float) srcBitmap.getWidth()) * minScale);
        int destH = (int) (((float) srcBitmap.getHeight()) * minScale);

        Bitmap srcBitmap4Crop = transformBitmapToRect(context, srcBitmap, pixelCount, matValues, new Rect(rect.left, rect.top, rect.left + destW, rect.top + destH));


        // The crop is clamped to the transformed bitmap, because createBitmap throws if the region
        // goes past its edges; the crop always starts at the top-left.
        if (sample_Width > srcBitmap4Crop.getWidth()) {
            sample_WidLimit = srcBitmap4Crop.getWidth();
        } else {
            sample_WidLimit = sample_Width;
        }

        if (sample_Height > srcBitmap4Crop.getHeight()) {
            sample_HeiLimit = srcBitmap4Crop.getHeight();
        } else {
            sample_HeiLimit = sample_Height;
        }

        Bitmap cropBitmap = Bitmap.createBitmap(srcBitmap4Crop, 0, 0, sample_WidLimit, sample_HeiLimit);
        srcBitmap4Crop.recycle();
        srcBitmap4Crop = null;

        return cropBitmap;
    }

    /**
     * Uses the project's GPUImageThresholdFilter with its default settings.
     */
    public static Bitmap threshold(Bitmap mBitmap) {

        GPUImage gpuImage = new GPUImage(Utils.mActivity);

        GPUImageThresholdFilter filter = new GPUImageThresholdFilter();

        gpuImage.setImage(mBitmap);
        gpuImage.setFilter(filter);


        return gpuImage.getBitmapWithFilterApplied();
    }

    /**
     * Converts cameraMat to the normalized 3x3 from convertMatTo2D, sized by the bitmap's own
     * width and height, then renders the bitmap through GPUImage2DTransformFilter.
     */
    public static Bitmap transform(Bitmap backgroundBitmap, Matrix cameraMat) {

        float[] matValues = new float[9];
        cameraMat.getValues(matValues);
        float[] newMat = convertMatTo2D(matValues, backgroundBitmap.getWidth(), backgroundBitmap.getHeight());
        GPUImage2DTransformFilter filter = new GPUImage2DTransformFilter();
        GPUImage gpuImage = new GPUImage(Utils.mActivity);
        filter.setTransform2D(newMat);
        gpuImage.setImage(backgroundBitmap);

        gpuImage.setFilter(filter);
        return gpuImage.getBitmapWithFilterApplied();
    }
}
