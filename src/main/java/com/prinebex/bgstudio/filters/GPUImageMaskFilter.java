package com.prinebex.bgstudio.filters;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageTwoInputFilter;

/**
 * Cut-out: keeps the first image's colour and takes the alpha from the mask's (second image's)
 * red channel, white = kept, black = transparent. Output is premultiplied, as GL bitmaps are.
 */
public class GPUImageMaskFilter extends GPUImageTwoInputFilter {
    /**
     * The first image's own alpha is dropped. Mask red 0.5 halves the colour and gives alpha 0.5,
     * the premultiplied form GPUImageBlendBGFGFilter expects for fg.
     */
    public static final String MASK_FRAGMENT_SHADER = ""
            + "varying highp vec2 textureCoordinate;\n"
            + "varying highp vec2 textureCoordinate2;\n"
            + "uniform sampler2D inputImageTexture;\n"
            + "uniform sampler2D inputImageTexture2;\n"
            + "void main() {\n"
            + "    lowp vec4 color = texture2D(inputImageTexture, textureCoordinate);\n"
            + "    lowp float alpha = texture2D(inputImageTexture2, textureCoordinate2).r;\n"
            + "    gl_FragColor = vec4(color.rgb * alpha, alpha);\n"
            + "}";

    public GPUImageMaskFilter() {
        super(MASK_FRAGMENT_SHADER);
    }
}
