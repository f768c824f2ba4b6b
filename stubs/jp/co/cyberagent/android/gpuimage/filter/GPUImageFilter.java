// Stand-in for GPUImage's base filter: no GL here, shaders are not compiled; apply() is the CPU form, this one hands the image through.
package jp.co.cyberagent.android.gpuimage.filter;

import android.graphics.Bitmap;

public class GPUImageFilter {

    public static final String NO_FILTER_VERTEX_SHADER = ""
            + "attribute vec4 position;\n"
            + "attribute vec4 inputTextureCoordinate;\n"
            + "varying vec2 textureCoordinate;\n"
            + "void main() {\n"
            + "    gl_Position = position;\n"
            + "    textureCoordinate = inputTextureCoordinate.xy;\n"
            + "}";

    public GPUImageFilter() {
    }

    /**
     * Both shader sources are ignored here; the library compiles them into a GL program.
     */
    public GPUImageFilter(String vertexShader, String fragmentShader) {
    }

    /**
     * Returns a new bitmap: the input with this filter applied (here unchanged). GPUImage calls it.
     */
    public Bitmap apply(Bitmap input) {
        return input.copy(Bitmap.Config.ARGB_8888, true);
    }
}
