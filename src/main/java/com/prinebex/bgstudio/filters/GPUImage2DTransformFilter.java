package com.prinebex.bgstudio.filters;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;

/**
 * Moves the texture coordinates by a 3x3 matrix (column-major, as FilterControl.convertMatTo2D
 * builds it: translation in 0..1 texture units in elements 6 and 7), the uniform transformMatrix.
 */
public class GPUImage2DTransformFilter extends GPUImageFilter {
    public static final String TRANSFORM_2D_FRAGMENT_SHADER = ""
            + "varying highp vec2 textureCoordinate;\n"
            + "uniform sampler2D inputImageTexture;\n"
            + "uniform highp mat3 transformMatrix;\n"
            + "void main() {\n"
            + "    highp vec3 position = transformMatrix * vec3(textureCoordinate, 1.0);\n"
            + "    gl_FragColor = texture2D(inputImageTexture, position.xy);\n"
            + "}";

    private float[] transform2D = new float[]{1f, 0f, 0f, 0f, 1f, 0f, 0f, 0f, 1f};

    public GPUImage2DTransformFilter() {
        super(NO_FILTER_VERTEX_SHADER, TRANSFORM_2D_FRAGMENT_SHADER);
    }

    public void setTransform2D(float[] transform2D) {
        this.transform2D = transform2D;
    }
}
