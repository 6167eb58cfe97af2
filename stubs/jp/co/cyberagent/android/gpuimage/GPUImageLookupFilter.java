/*
 * Stand-in for GPUImage 1.x's colour lookup filter (jp.co.cyberagent.android.gpuimage.GPUImageLookupFilter).
 * The lookup image is set with setBitmap (an 8x8 grid of 64x64 tiles, 512x512); without GL the
 * mapping is not applied.
 */
package jp.co.cyberagent.android.gpuimage;

public class GPUImageLookupFilter extends GPUImageTwoInputFilter {

    public static final String LOOKUP_FRAGMENT_SHADER = "varying highp vec2 textureCoordinate;\n" +
            "uniform sampler2D inputImageTexture;\n" +
            "uniform sampler2D inputImageTexture2;\n" +
            "uniform lowp float intensity;\n" +
            "void main()\n" +
            "{\n" +
            "    highp vec4 color = texture2D(inputImageTexture, textureCoordinate);\n" +
            "    highp float blue = color.b * 63.0;\n" +
            "    highp vec2 quad1;\n" +
            "    quad1.y = floor(floor(blue) / 8.0);\n" +
            "    quad1.x = floor(blue) - (quad1.y * 8.0);\n" +
            "    highp vec2 quad2;\n" +
            "    quad2.y = floor(ceil(blue) / 8.0);\n" +
            "    quad2.x = ceil(blue) - (quad2.y * 8.0);\n" +
            "    highp vec2 pos1 = quad1 * 0.125 + 0.5/512.0 + (0.125 - 1.0/512.0) * color.rg;\n" +
            "    highp vec2 pos2 = quad2 * 0.125 + 0.5/512.0 + (0.125 - 1.0/512.0) * color.rg;\n" +
            "    lowp vec4 mapped = mix(texture2D(inputImageTexture2, pos1), texture2D(inputImageTexture2, pos2), fract(blue));\n" +
            "    gl_FragColor = mix(color, vec4(mapped.rgb, color.w), intensity);\n" +
            "}";

    /**
     * Unlike the library's filter, this stub has no intensity constructor or setter, so the
     * shader's intensity uniform is never set.
     */
    public GPUImageLookupFilter() {
        super(LOOKUP_FRAGMENT_SHADER);
    }
}
