/*
 * A one-input GPUImage filter that makes each pixel opaque black or white by its weighted
 * luminance, ignoring the input alpha.
 */
package com.prinebex.bgstudio.filters;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;

/**
 * Black and white: opaque white where the luminance is 0.5 or more, opaque black elsewhere.
 */
public class GPUImageThresholdFilter extends GPUImageFilter {
    /**
     * step(0.5, l) is 1 when l >= 0.5: pure green weighs 0.7154 and turns white, while pure red
     * weighs only 0.2125 and turns black.
     */
    public static final String THRESHOLD_FRAGMENT_SHADER = ""
            + "varying highp vec2 textureCoordinate;\n"
            + "uniform sampler2D inputImageTexture;\n"
            + "const highp vec3 W = vec3(0.2125, 0.7154, 0.0721);\n"
            + "void main() {\n"
            + "    lowp vec4 color = texture2D(inputImageTexture, textureCoordinate);\n"
            + "    highp float luminance = dot(color.rgb, W);\n"
            + "    gl_FragColor = vec4(vec3(step(0.5, luminance)), 1.0);\n"
            + "}";

    public GPUImageThresholdFilter() {
        super(NO_FILTER_VERTEX_SHADER, THRESHOLD_FRAGMENT_SHADER);
    }
}
