/*
 * A GPUImage two-input filter whose fragment shader samples each texture at its own coordinate and
 * adds the foreground to the background, scaled by the share the foreground leaves uncovered.
 */
package com.prinebex.bgstudio.filters;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageTwoInputFilter;

/**
 * Draws the second image (foreground) over the first (background) by the foreground's alpha
 * (source-over on premultiplied colours).
 */
public class GPUImageBlendBGFGFilter extends GPUImageTwoInputFilter {
    /**
     * Example: fg (0.25, 0, 0, 0.25) over opaque blue bg (0, 0, 1, 1) gives (0.25, 0, 0.75, 1);
     * both inputs are taken as premultiplied.
     */
    public static final String BLEND_BG_FG_FRAGMENT_SHADER = ""
            + "varying highp vec2 textureCoordinate;\n"
            + "varying highp vec2 textureCoordinate2;\n"
            + "uniform sampler2D inputImageTexture;\n"
            + "uniform sampler2D inputImageTexture2;\n"
            + "void main() {\n"
            + "    lowp vec4 bg = texture2D(inputImageTexture, textureCoordinate);\n"
            + "    lowp vec4 fg = texture2D(inputImageTexture2, textureCoordinate2);\n"
            + "    gl_FragColor = fg + bg * (1.0 - fg.a);\n"
            + "}";

    public GPUImageBlendBGFGFilter() {
        super(BLEND_BG_FG_FRAGMENT_SHADER);
    }
}
