/*
 * Builds preview renderings of several shake looks. Every method decodes the same picture from a
 * fixed file path, wraps it in a GPUImage, configures one filter, renders once with
 * getBitmapWithFilterApplied and shows the result in the given ImageView. Most variants pass a
 * custom fragment shader that samples inputImageTexture a second time at textureCoordinate moved
 * by imagePixel * offset and combines that sample channel by channel with the unmoved one. Some
 * variants also load a lookup bitmap from assets and recycle it after rendering. Exceptions inside
 * each try block are printed and not rethrown.
 */
package com.lorvelix.qdmobile.postartist.ui.filter;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import com.lorvelix.qdmobile.commonlibrary.utils.ContextUtils;
import com.lorvelix.qdmobile.postartist.utils.FilterUtil;

import java.io.File;

import jp.co.cyberagent.android.gpuimage.GPUImage;

public class GPUImageShakeWrapper {

    private static final String TAG = "GPUImageShakeWrapper";

    /**
     * Uses the static shake filter's built-in shaders, with the E4.png asset handed over through
     * setBitmap.
     */
    public static void generateStaticShakeFilter1(ImageView imageView) {
        // The picture is decoded before the try, so this load is not covered by the catch below.
        Bitmap decodeBitmap = BitmapFactory.decodeFile("/sdcard/qdnewapp/" + "filter.png");
        GPUImage gpuImage = new GPUImage(ContextUtils.getContext());
        gpuImage.setImage(decodeBitmap);
        GPUImageStaticShakeFilter filter = new GPUImageStaticShakeFilter();
        filter.setFilterShader();
        try {
            // The asset load sits inside the try, so a load that throws is printed and nothing is
            // rendered. The bitmap is set before setFilter and recycled only after the view
            // already holds the rendered result.
            Bitmap bm = FilterUtil.decodeAsset(ContextUtils.getContext().getResources().getAssets(), "filter" + File.separator + "E4.png");
            filter.setBitmap(bm);
            gpuImage.setFilter(filter);
            imageView.setImageBitmap(gpuImage.getBitmapWithFilterApplied());
            filter.recycleBitmap();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void generateStaticShakeFilter2(ImageView imageView) {
        Bitmap decodeBitmap = BitmapFactory.decodeFile("/sdcard/qdnewapp/" + "filter.png");
        GPUImage gpuImage = new GPUImage(ContextUtils.getContext());
        gpuImage.setImage(decodeBitmap);
        GPUImageStaticShakeFilter filter = new GPUImageStaticShakeFilter();
        // The shifted sample reads the same texture at textureCoordinate minus imagePixel *
        // offset, so for a positive offset the copy comes from lower x and y.
        String shader =
                "" +
                        "varying highp vec2 textureCoordinate;\n" +
                        " \n" +
                        " uniform sampler2D inputImageTexture;\n" +
                        " \n" +
                        " uniform highp vec2 imagePixel;\n" +
                        " \n" +
                        " uniform highp vec2 offset;\n" +
                        " \n" +
                        " void main()\n" +
                        " {\n" +
                        "     //底层照片lookup处理\n" +
                        "     highp vec4 downTextureColor = texture2D(inputImageTexture, textureCoordinate);\n" +
                        "     \n" +
                        "     //上层照片lookup处理\n" +
                        "     highp vec4 upTextureColor = texture2D(inputImageTexture, textureCoordinate - imagePixel * offset);\n" +
                        "     \n" +
                        "";
        // Red and blue average the straight and shifted samples, and green is the straight sample
        // alone: straight (0.8, 0.4, 0.2) with shifted (0.2, 0.6, 0.6) gives (0.5, 0.4, 0.4) with
        // alpha 1.
        shader +=
                "   // 最终取downImageColor的rb跟upImageColor的gb组成一个新的像素\n" +
                        "     gl_FragColor = vec4(mix(downTextureColor.r, upTextureColor.r, 0.5), downTextureColor.g, mix(downTextureColor.b, upTextureColor.b, 0.5), 1.0);\n" +
                        " }";
        // The source and the float are both given to the filter before setFilter; the custom
        // variants pass 40, 20, 48, 48 and 30.
        filter.setFilterShader(shader, 40.0f);
        try {
            gpuImage.setFilter(filter);
            imageView.setImageBitmap(gpuImage.getBitmapWithFilterApplied());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void generateStaticShakeFilter3(ImageView imageView) {
        Bitmap decodeBitmap = BitmapFactory.decodeFile("/sdcard/qdnewapp/" + "filter.png");
        GPUImage gpuImage = new GPUImage(ContextUtils.getContext());
        gpuImage.setImage(decodeBitmap);
        GPUImageStaticShakeFilter filter = new GPUImageStaticShakeFilter();
        String shader = "" +
                "varying highp vec2 textureCoordinate;\n" +
                " \n" +
                " uniform sampler2D inputImageTexture;\n" +
                " \n" +
                " uniform highp vec2 imagePixel;\n" +
                " \n" +
                " uniform highp vec2 offset;\n" +
                " \n" +
                " void main()\n" +
                " {\n" +
                "     //底层照片处理\n" +
                "     highp vec4 downTextureColor = texture2D(inputImageTexture, textureCoordinate);\n" +
                "     \n" +
                "     //上层照片处理\n" +
                "     highp vec4 upTextureColor = texture2D(inputImageTexture, textureCoordinate - imagePixel * offset);\n" +
                "     highp vec4 overlay = vec4(1.0,1.0,1.0,1.0);\n" +
                "     \n" +
                "";
        // overlay is opaque white, so for an opaque shifted sample the expression reduces to up *
        // (2 - up). A channel of 0.5 becomes 0.75, while 0 stays 0 and 1 stays 1. Only green and
        // blue come from this brightened copy; red comes from the straight sample.
        shader +=
                "     highp vec4 upImageColor = upTextureColor * (overlay.a * (upTextureColor / upTextureColor.a) + " +
                        "     (2.0 * overlay * (1.0 - (upTextureColor / upTextureColor.a)))) + overlay * (1.0 - upTextureColor.a) + upTextureColor * (1.0 - overlay.a);\n" +
                        "     \n" +
                        "     //最终取downImageColor的r跟upImageColor的gb组成一个新的像素\n" +
                        "     gl_FragColor = vec4(downTextureColor.r, upImageColor.g, upImageColor.b, 1.0);\n" +
                        " }";
        filter.setFilterShader(shader, 20.0f);
        try {
            gpuImage.setFilter(filter);
            imageView.setImageBitmap(gpuImage.getBitmapWithFilterApplied());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void generateStaticShakeFilter4(ImageView imageView) {
        Bitmap decodeBitmap = BitmapFactory.decodeFile("/sdcard/qdnewapp/" + "filter.png");
        GPUImage gpuImage = new GPUImage(ContextUtils.getContext());
        gpuImage.setImage(decodeBitmap);
        // Relies on the motion blur shake filter's own no-argument shader setup and sets no lookup
        // bitmap.
        GPUImageMotionBlurShakeFilter filter = new GPUImageMotionBlurShakeFilter();
        filter.setFilterShader();
        try {
            gpuImage.setFilter(filter);
            imageView.setImageBitmap(gpuImage.getBitmapWithFilterApplied());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void generateStaticShakeFilter5(ImageView imageView) {
        Bitmap decodeBitmap = BitmapFactory.decodeFile("/sdcard/qdnewapp/" + "filter.png");
        GPUImage gpuImage = new GPUImage(ContextUtils.getContext());
        gpuImage.setImage(decodeBitmap);
        GPUImageStaticShakeFilter filter = new GPUImageStaticShakeFilter();
        // vividLightF chooses by the shifted sample s. Below 0.5 it computes 1 - (1 - d) / (2s),
        // so s = 0.25 and d = 0.6 give 0.2. Otherwise it computes d / (2(1 - s)), so s = 0.75 and
        // d = 0.6 give 1.2, which the clamp cuts to 1.0. The output takes red and green from the
        // clamped blend and blue from the straight sample.
        String shader = "" +
                "varying highp vec2 textureCoordinate;\n" +
                " \n" +
                " uniform sampler2D inputImageTexture;\n" +
                " \n" +
                " uniform highp vec2 imagePixel;\n" +
                " \n" +
                " uniform highp vec2 offset;\n" +
                " \n" +
                "" +
                "\n" +
                "precision highp float;\n" +
                "\n" +
                "  float vividLightF(float s, float d)\n" +
                "  {\n" +
                "       return (s < 0.5) ? 1.0 - (1.0 - d) / (2.0 * s) : d / (2.0 * (1.0 - s));\n" +
                "  }\n" +
                "  \n" +
                "  vec3 vividLight(vec3 s, vec3 d)\n" +
                "  {\n" +
                "       vec3 c;\n" +
                "       c.x = vividLightF(s.x,d.x);\n" +
                "       c.y = vividLightF(s.y,d.y);\n" +
                "       c.z = vividLightF(s.z,d.z);\n" +
                "       return c;\n" +
                "  }\n" +
                " \n" +
                " void main()\n" +
                " {\n" +
                "     //底层照片处理\n" +
                "     highp vec4 downTextureColor = texture2D(inputImageTexture, textureCoordinate);\n" +
                "     \n" +
                "     //上层照片处理\n" +
                "     highp vec4 upTextureColor = texture2D(inputImageTexture, textureCoordinate - imagePixel * offset);\n" +
                "     //上层图片亮光处理\n" +
                "     highp vec3 s = upTextureColor.rgb;\n" +
                "     highp vec3 d = downTextureColor.rgb;\n" +
                "     highp vec3 c = vec3(0.0);\n" +
                "     c = vividLight(s, d);\n" +
                "     //limit values to the [0.0,1.0] range\n" +
                "     c = clamp(c,0.0,1.0);\n" +
                "     \n" +
                "     highp vec3 pixelColor = mix(d.rgb, c.rgb, max(0.0, 1.0));\n" +
                "     highp vec4 upImageColor = vec4(c.rgb,1.0);\n" +
                "     //最终取downImageColor的r跟upImageColor的gb组成一个新的像素\n" +
                "     gl_FragColor = vec4(upImageColor.r, upImageColor.g, downTextureColor.b, 1.0);\n" +
                " }";
        filter.setFilterShader(shader, 48.0f);
        try {
            gpuImage.setFilter(filter);
            imageView.setImageBitmap(gpuImage.getBitmapWithFilterApplied());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void generateStaticShakeFilter6(ImageView imageView) {
        Bitmap decodeBitmap = BitmapFactory.decodeFile("/sdcard/qdnewapp/" + "filter.png");
        GPUImage gpuImage = new GPUImage(ContextUtils.getContext());
        gpuImage.setImage(decodeBitmap);
        // Uses the matrix shake filter, whose setFilterShader swaps in its own vertex and fragment
        // sources; no float or lookup bitmap is passed.
        GPUImageMatrixShakeFilter filter = new GPUImageMatrixShakeFilter();
        filter.setFilterShader();
        try {
            gpuImage.setFilter(filter);
            imageView.setImageBitmap(gpuImage.getBitmapWithFilterApplied());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void generateStaticShakeFilter7(ImageView imageView) {
        Bitmap decodeBitmap = BitmapFactory.decodeFile("/sdcard/qdnewapp/" + "filter.png");
        GPUImage gpuImage = new GPUImage(ContextUtils.getContext());

        gpuImage.setImage(decodeBitmap);
        GPUImageStaticShakeFilter filter = new GPUImageStaticShakeFilter();
        // The shifted sample is taken at textureCoordinate plus imagePixel * offset, the opposite
        // direction from the other custom shaders here, then recolored through inputImageTexture2.
        // Its blue, times 63, picks two neighbouring tiles of an 8 by 8 grid. Blue 0.5 gives 31.5,
        // which selects tile 31 at column 7, row 3 and tile 32 at column 0, row 4, blended with
        // weight fract = 0.5. Red and green place the read inside each tile, inset by 0.5/512.
        String shader = "" +
                "varying highp vec2 textureCoordinate;\n" +
                " \n" +
                " uniform sampler2D inputImageTexture;\n" +
                " uniform sampler2D inputImageTexture2; // lookup texture\n" +
                " \n" +
                " uniform lowp float intensity;\n" +
                " \n" +
                " uniform highp vec2 imagePixel;\n" +
                " \n" +
                " uniform highp vec2 offset;\n" +
                " \n" +
                " void main()\n" +
                " {\n" +
                "     //底层照片lookup处理\n" +
                "     highp vec4 downTextureColor = texture2D(inputImageTexture, textureCoordinate);\n" +
                "     \n" +
                "     //上层照片lookup处理\n" +
                "     highp vec4 upTextureColor = texture2D(inputImageTexture, textureCoordinate + imagePixel * offset);\n" +
                "     \n" +
                "     highp float upBlueColor = upTextureColor.b * 63.0;\n" +
                "     \n" +
                "     highp vec2 upQuad1;\n" +
                "     upQuad1.y = floor(floor(upBlueColor) / 8.0);\n" +
                "     upQuad1.x = floor(upBlueColor) - (upQuad1.y * 8.0);\n" +
                "     \n" +
                "     highp vec2 upQuad2;\n" +
                "     upQuad2.y = floor(ceil(upBlueColor) / 8.0);\n" +
                "     upQuad2.x = ceil(upBlueColor) - (upQuad2.y * 8.0);\n" +
                "     \n" +
                "     highp vec2 upTexPos1;\n" +
                "     upTexPos1.x = (upQuad1.x * 0.125) + 0.5/512.0 + ((0.125 - 1.0/512.0) * upTextureColor.r);\n" +
                "     upTexPos1.y = (upQuad1.y * 0.125) + 0.5/512.0 + ((0.125 - 1.0/512.0) * upTextureColor.g);\n" +
                "     \n" +
                "     highp vec2 upTexPos2;\n" +
                "     upTexPos2.x = (upQuad2.x * 0.125) + 0.5/512.0 + ((0.125 - 1.0/512.0) * upTextureColor.r);\n" +
                "     upTexPos2.y = (upQuad2.y * 0.125) + 0.5/512.0 + ((0.125 - 1.0/512.0) * upTextureColor.g);\n" +
                "     \n" +
                "     lowp vec4 upNewColor1 = texture2D(inputImageTexture2, upTexPos1);\n" +
                "     lowp vec4 upNewColor2 = texture2D(inputImageTexture2, upTexPos2);\n" +
                "     \n" +
                "     lowp vec4 upNewColor = mix(upNewColor1, upNewColor2, fract(upBlueColor));\n" +
                "     highp vec4 upImageColor = mix(upTextureColor, vec4(upNewColor.rgb, upTextureColor.w), intensity);\n" +
                "     \n" +
                "";
        // All three channels keep 30% of the straight sample and 70% of the recolored shifted one;
        // intensity decides how far the lookup result replaces the shifted sample before this mix.
        shader +=
                "     //最终取downImageColor的rb跟upImageColor的gb组成一个新的像素\n" +
                        "     gl_FragColor = vec4(mix(downTextureColor.rgb, upImageColor.rgb, 0.7), 1.0);\n" +
                        " }";
        filter.setFilterShader(shader, 48.0f);
        try {
            // Supplies SHAKE_NEW_1.png as the lookup texture, with the same set, render and
            // recycle order as generateStaticShakeFilter1.
            Bitmap bm = FilterUtil.decodeAsset(ContextUtils.getContext().getResources().getAssets(), "filter" + File.separator + "SHAKE_NEW_1.png");
            filter.setBitmap(bm);
            gpuImage.setFilter(filter);
            imageView.setImageBitmap(gpuImage.getBitmapWithFilterApplied());
            filter.recycleBitmap();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void generateStaticShakeFilter8(ImageView imageView) {
        Bitmap decodeBitmap = BitmapFactory.decodeFile("/sdcard/qdnewapp/" + "filter.png");
        GPUImage gpuImage = new GPUImage(ContextUtils.getContext());
        gpuImage.setImage(decodeBitmap);
        GPUImageStaticShakeFilter filter = new GPUImageStaticShakeFilter();
        // Same lookup recoloring as generateStaticShakeFilter7, except the shifted sample is taken
        // at textureCoordinate minus imagePixel * offset.
        String shader = "" +
                "varying highp vec2 textureCoordinate;\n" +
                " \n" +
                " uniform sampler2D inputImageTexture;\n" +
                " uniform sampler2D inputImageTexture2; // lookup texture\n" +
                " \n" +
                " uniform lowp float intensity;\n" +
                " \n" +
                " uniform highp vec2 imagePixel;\n" +
                " \n" +
                " uniform highp vec2 offset;\n" +
                " \n" +
                " void main()\n" +
                " {\n" +
                "     //底层照片lookup处理\n" +
                "     highp vec4 downTextureColor = texture2D(inputImageTexture, textureCoordinate);\n" +
                "     \n" +
                "     //上层照片lookup处理\n" +
                "     highp vec4 upTextureColor = texture2D(inputImageTexture, textureCoordinate - imagePixel * offset);\n" +
                "     \n" +
                "     highp float upBlueColor = upTextureColor.b * 63.0;\n" +
                "     \n" +
                "     highp vec2 upQuad1;\n" +
                "     upQuad1.y = floor(floor(upBlueColor) / 8.0);\n" +
                "     upQuad1.x = floor(upBlueColor) - (upQuad1.y * 8.0);\n" +
                "     \n" +
                "     highp vec2 upQuad2;\n" +
                "     upQuad2.y = floor(ceil(upBlueColor) / 8.0);\n" +
                "     upQuad2.x = ceil(upBlueColor) - (upQuad2.y * 8.0);\n" +
                "     \n" +
                "     highp vec2 upTexPos1;\n" +
                "     upTexPos1.x = (upQuad1.x * 0.125) + 0.5/512.0 + ((0.125 - 1.0/512.0) * upTextureColor.r);\n" +
                "     upTexPos1.y = (upQuad1.y * 0.125) + 0.5/512.0 + ((0.125 - 1.0/512.0) * upTextureColor.g);\n" +
                "     \n" +
                "     highp vec2 upTexPos2;\n" +
                "     upTexPos2.x = (upQuad2.x * 0.125) + 0.5/512.0 + ((0.125 - 1.0/512.0) * upTextureColor.r);\n" +
                "     upTexPos2.y = (upQuad2.y * 0.125) + 0.5/512.0 + ((0.125 - 1.0/512.0) * upTextureColor.g);\n" +
                "     \n" +
                "     lowp vec4 upNewColor1 = texture2D(inputImageTexture2, upTexPos1);\n" +
                "     lowp vec4 upNewColor2 = texture2D(inputImageTexture2, upTexPos2);\n" +
                "     \n" +
                "     lowp vec4 upNewColor = mix(upNewColor1, upNewColor2, fract(upBlueColor));\n" +
                "     highp vec4 upImageColor = mix(upTextureColor, vec4(upNewColor.rgb, upTextureColor.w), intensity);\n" +
                "     \n";
        // Red and green are 20% straight and 80% recolored, e.g. straight red 0.5 with recolored
        // 1.0 gives 0.9; blue stays the straight sample.
        shader +=
                "     //最终取downImageColor的rb跟upImageColor的gb组成一个新的像素\n" +
                        "     gl_FragColor = vec4(mix(downTextureColor.r, upImageColor.r, 0.8), mix(downTextureColor.g, upImageColor.g, 0.8), downTextureColor.b, 1.0);\n" +
                        " }";
        filter.setFilterShader(shader, 30.0f);
        try {
            // SHAKE_NEW_2.png serves as this variant's lookup texture and is recycled once the
            // view holds the result.
            Bitmap bm = FilterUtil.decodeAsset(ContextUtils.getContext().getResources().getAssets(), "filter" + File.separator + "SHAKE_NEW_2.png");
            filter.setBitmap(bm);
            gpuImage.setFilter(filter);
            imageView.setImageBitmap(gpuImage.getBitmapWithFilterApplied());
            filter.recycleBitmap();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
