/*
 * Turns a source bitmap into a filtered copy using a fixed catalogue of 34 filters held in a
 * static list. filterBitmap first checks the filter's id against that catalogue. Ids containing F
 * go to filterFBitmap, which builds a shake-style GPUImage filter for each id. The other ids run
 * through a GPUImageLookupFilter fed by a lookup image from the assets, and D ids also get a
 * scaled black mask drawn on top. loadFilterList gives the catalogue to a picker with an
 * unfiltered entry first, and getFilterPath and decodeAsset turn an id into a loaded asset bitmap.
 */
package com.lorvelix.qdmobile.postartist.utils;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.text.TextUtils;

import com.lorvelix.qdmobile.commonlibrary.utils.ContextUtils;
import com.lorvelix.qdmobile.postartist.R;
import com.lorvelix.qdmobile.postartist.model.Filter;
import com.lorvelix.qdmobile.postartist.ui.filter.GPUImageMatrixShakeFilter;
import com.lorvelix.qdmobile.postartist.ui.filter.GPUImageMotionBlurShakeFilter;
import com.lorvelix.qdmobile.postartist.ui.filter.GPUImageStaticShakeFilter;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import jp.co.cyberagent.android.gpuimage.GPUImage;
import jp.co.cyberagent.android.gpuimage.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageLookupFilter;

public class FilterUtil {

    /**
     * Asset folder that holds the lookup images; getFilterPath joins it with an id and PNG, so id
     * A1 becomes filter/A1.png.
     */
    public static final String FILTER_PATH = "filter";
    public static final String PNG = ".png";
    /**
     * Evaluated once, when the class is first loaded, so ContextUtils.getContext() must already
     * return a context then or class initialization fails; it labels the unfiltered entry that
     * loadFilterList puts first.
     */
    public static final String ORIGNAL_NAME = ContextUtils.getContext().getString(R.string.pa_original);

    /**
     * The order here is the order loadFilterList returns after the unfiltered entry, and for ids
     * without F each id also names its lookup asset.
     */
    private static List<Filter> mFilters = new ArrayList<>();

    /**
     * Ids of mFilters, filled in the static block only after every filter is added; it serves
     * solely as the membership test in filterBitmap, so an unknown or null id leaves the image
     * untouched.
     */
    private static List<String> ids;

    static {
        // The letter prefix drives routing in filterBitmap: ids with F use the shake path, D ids
        // get a lookup plus a black mask, and every other letter gets a plain lookup.
        mFilters.add(new Filter("A1", "遇见1"));
        mFilters.add(new Filter("A2", "遇见2"));
        mFilters.add(new Filter("A3", "遇见3"));
        mFilters.add(new Filter("A4", "遇见4"));
        mFilters.add(new Filter("A5", "遇见5"));
        mFilters.add(new Filter("A6", "遇见6"));
        mFilters.add(new Filter("A7", "遇见7"));
        mFilters.add(new Filter("B1", "魔幻1"));
        mFilters.add(new Filter("B2", "魔幻2"));
        mFilters.add(new Filter("B3", "魔幻3"));
        mFilters.add(new Filter("B4", "魔幻4"));
        mFilters.add(new Filter("B5", "魔幻5"));
        mFilters.add(new Filter("C1", "魅影1"));
        mFilters.add(new Filter("C2", "魅影2"));
        mFilters.add(new Filter("C3", "魅影3"));
        mFilters.add(new Filter("C4", "魅影4"));
        mFilters.add(new Filter("C5", "魅影5"));
        mFilters.add(new Filter("D1", "神秘1"));
        mFilters.add(new Filter("D2", "神秘2"));
        mFilters.add(new Filter("D3", "神秘3"));
        mFilters.add(new Filter("D4", "神秘4"));
        mFilters.add(new Filter("E1", "怀旧1"));
        mFilters.add(new Filter("E2", "怀旧2"));
        mFilters.add(new Filter("E3", "怀旧3"));
        mFilters.add(new Filter("E4", "怀旧4"));
        mFilters.add(new Filter("E5", "怀旧5"));
        mFilters.add(new Filter("F1", "电音1"));
        mFilters.add(new Filter("F2", "电音2"));
        mFilters.add(new Filter("F3", "电音3"));
        mFilters.add(new Filter("F4", "电音4"));
        mFilters.add(new Filter("F5", "电音5"));
        mFilters.add(new Filter("F6", "电音6"));
        mFilters.add(new Filter("F7", "电音7"));
        mFilters.add(new Filter("F8", "电音8"));

        // Built from the finished mFilters, so adding a filter to mFilters alone is enough for
        // filterBitmap to accept its id.
        ids = new ArrayList<>();
        for (Filter filter : mFilters) {
            ids.add(filter.id);
        }
    }

    /**
     * Returns originBitmap itself when filter is null, its id is empty, or its id is not in the
     * catalogue, which covers the unfiltered entry from loadFilterList whose id is null; otherwise
     * it returns a new filtered bitmap, or null when the filtering fails.
     */
    public static Bitmap filterBitmap(Context context, Bitmap originBitmap, Filter filter) {
        // Starts as the input so that each early exit returns the caller's bitmap unchanged.
        Bitmap mBitmap = originBitmap;
        if (filter != null && !TextUtils.isEmpty(filter.id) && ids.contains(filter.id)) {
            // Any id containing the letter F takes the shake path; in the current catalogue that
            // is exactly F1 to F8.
            if (filter.id.contains("F")) {
                mBitmap = filterFBitmap(context, mBitmap, filter);
            } else {
                // A new GPUImage for each call; the finally block deletes its image, so nothing
                // carries over between calls.
                GPUImage filterHelp = new GPUImage(context);
                // Set to null so that if the lookup asset cannot be opened, the caught IOException
                // leads to null being returned rather than the unfiltered input.
                mBitmap = null;
                GPUImageLookupFilter lookupFilter = new GPUImageLookupFilter();
                try {
                    // For filter A3 this loads filter/A3.png from the assets as the lookup image.
                    lookupFilter.setBitmap(decodeAsset(context.getAssets(), getFilterPath(filter)));
                    filterHelp.setFilter(lookupFilter);
                    // Applies the filter to originBitmap, not mBitmap, because mBitmap was just
                    // set to null.
                    mBitmap = filterHelp.getBitmapWithFilterApplied(originBitmap);
                    // Only D1 to D4 get the mask, drawn straight onto the filtered bitmap through
                    // a Canvas.
                    if (filter.id.contains("D")) {
                        Canvas canvas = new Canvas(mBitmap);
                        Bitmap mBlackMask = BitmapFactory.decodeResource(context.getResources(), R.drawable.filter_black_mask);
                        // The mask is stretched on each axis separately to the filtered size; for
                        // a 1080 by 1920 result and a 540 by 960 mask both factors are 2.0, giving
                        // a 1080 by 1920 mask drawn at the origin.
                        float sWidth = (float) mBitmap.getWidth() / mBlackMask.getWidth();
                        float sHeight = (float) mBitmap.getHeight() / mBlackMask.getHeight();
                        Matrix matrix = new Matrix();
                        matrix.postScale(sWidth, sHeight);
                        // The final true asks createBitmap to filter while scaling; the scaled
                        // copy replaces the decoded mask.
                        mBlackMask = Bitmap.createBitmap(mBlackMask, 0, 0, mBlackMask.getWidth(), mBlackMask.getHeight(), matrix, true);
                        canvas.drawBitmap(mBlackMask, 0, 0, null);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    // Runs on success and on failure alike, releasing the lookup filter's bitmap
                    // and the GPUImage's image.
                    lookupFilter.recycleBitmap();
                    filterHelp.deleteImage();
                }
            }
        }
        return mBitmap;
    }

    /**
     * Builds one GPUImage filter for an F id and applies it to originBitmap; if any exception is
     * thrown while building or applying, the catch leaves mBitmap at its initial null and null is
     * returned.
     */
    private static Bitmap filterFBitmap(Context context, Bitmap originBitmap, Filter filter) {
        Bitmap mBitmap = null;
        // Stays null if constructing a filter throws, which the finally block checks before
        // recycling.
        GPUImageFilter filterFx = null;
        GPUImage filterHelp = new GPUImage(context);

        try {
            // F2 and F6 use their own filter classes, set up by the no-argument setFilterShader;
            // every other F id goes through GPUImageStaticShakeFilter.
            if (filter.id.equals("F2")) {
                GPUImageMotionBlurShakeFilter motionBlurShakeFilter = new GPUImageMotionBlurShakeFilter();
                motionBlurShakeFilter.setFilterShader();
                filterFx = motionBlurShakeFilter;
            } else if (filter.id.equals("F6")) {
                GPUImageMatrixShakeFilter matrixShakeFilter = new GPUImageMatrixShakeFilter();
                matrixShakeFilter.setFilterShader();
                filterFx = matrixShakeFilter;
            } else {
                // Each catalogue F id other than F2 and F6 has a case below: F4 uses the default
                // shader with a lookup image, F1, F3 and F5 pass a custom shader only, and F7 and
                // F8 pass a custom shader plus a lookup image.
                GPUImageStaticShakeFilter staticShakeFilter = new GPUImageStaticShakeFilter();
                switch (filter.id) {
                    case "F4":
                        staticShakeFilter.setFilterShader();
                        // F4 reads filter/E4.png, the same asset the E4 lookup filter uses.
                        staticShakeFilter.setBitmap(decodeAsset(ContextUtils.getContext().getResources().getAssets(), FILTER_PATH + File.separator + "E4" + PNG));
                        break;
                    case "F5":
                        // Each custom shader samples the image twice, once at the pixel and once
                        // shifted by imagePixel times offset, and builds the output from channels
                        // of the two; in F5, red and blue are averaged between the base and
                        // shifted samples while green comes from the base alone.
                        staticShakeFilter.setFilterShader(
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
                                        "   // 最终取downImageColor的rb跟upImageColor的gb组成一个新的像素\n" +
                                        "     gl_FragColor = vec4(mix(downTextureColor.r, upTextureColor.r, 0.5), downTextureColor.g, mix(downTextureColor.b, upTextureColor.b, 0.5), 1.0);\n" +
                                        " }", 40f);
                        break;
                    case "F1":
                        // F1 keeps red from the base sample and takes green and blue from the
                        // shifted sample after blending it with a constant white overlay.
                        staticShakeFilter.setFilterShader(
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
                                        "     highp vec4 upImageColor = upTextureColor * (overlay.a * (upTextureColor / upTextureColor.a) +      (2.0 * overlay * (1.0 - (upTextureColor / upTextureColor.a)))) + overlay * (1.0 - upTextureColor.a) + upTextureColor * (1.0 - overlay.a);\n" +
                                        "     \n" +
                                        "     //最终取downImageColor的r跟upImageColor的gb组成一个新的像素\n" +
                                        "     gl_FragColor = vec4(downTextureColor.r, upImageColor.g, upImageColor.b, 1.0);\n" +
                                        " }", 20f);
                        break;
                    case "F3":
                        // F3 blends the shifted sample over the base with a vivid-light formula,
                        // clamps the result to 0 to 1, then takes red and green from that blend
                        // and blue from the base.
                        staticShakeFilter.setFilterShader(
                                "varying highp vec2 textureCoordinate;\n" +
                                        " \n" +
                                        " uniform sampler2D inputImageTexture;\n" +
                                        " \n" +
                                        " uniform highp vec2 imagePixel;\n" +
                                        " \n" +
                                        " uniform highp vec2 offset;\n" +
                                        " \n" +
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
                                        " }", 48f);
                        break;
                    case "F7":
                        // F7 shifts with a plus where the other shaders use a minus, passes the
                        // shifted sample through the lookup image bound as inputImageTexture2
                        // scaled by intensity, and outputs all three channels mixed 0.7 toward
                        // that looked-up sample.
                        staticShakeFilter.setFilterShader(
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
                                        "     //最终取downImageColor的rb跟upImageColor的gb组成一个新的像素\n" +
                                        "     gl_FragColor = vec4(mix(downTextureColor.rgb, upImageColor.rgb, 0.7), 1.0);\n" +
                                        " }", 48f);
                        // The lookup image for F7 is SHAKE_NEW_1.png from the filter asset folder;
                        // F8 uses SHAKE_NEW_2.png.
                        staticShakeFilter.setBitmap(decodeAsset(ContextUtils.getContext().getResources().getAssets(), FILTER_PATH + File.separator + "SHAKE_NEW_1" + PNG));
                        break;
                    case "F8":
                        // F8 uses the same lookup step as F7 with the usual minus shift, then
                        // mixes red and green 0.8 toward the looked-up sample and keeps blue from
                        // the base.
                        staticShakeFilter.setFilterShader(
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
                                        "     \n" +
                                        "     //最终取downImageColor的rb跟upImageColor的gb组成一个新的像素\n" +
                                        "     gl_FragColor = vec4(mix(downTextureColor.r, upImageColor.r, 0.8), mix(downTextureColor.g, upImageColor.g, 0.8), downTextureColor.b, 1.0);\n" +
                                        " }", 30f);
                        staticShakeFilter.setBitmap(decodeAsset(ContextUtils.getContext().getResources().getAssets(), FILTER_PATH + File.separator + "SHAKE_NEW_2" + PNG));
                        break;
                    // No catalogue id reaches this default, since F2 and F6 are handled above; an
                    // unknown F id would get a static shake filter with no shader chosen here.
                    default:
                        break;
                }
                filterFx = staticShakeFilter;
            }
            // The filter is set and applied here, before the finally block deletes the GPUImage's
            // image.
            filterHelp.setFilter(filterFx);
            mBitmap = filterHelp.getBitmapWithFilterApplied(originBitmap);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Only the static shake filter is given a bitmap in this method, so only it is
            // recycled.
            if (filterFx != null && filterFx instanceof GPUImageStaticShakeFilter) {
                ((GPUImageStaticShakeFilter) filterFx).recycleBitmap();
            }
            filterHelp.deleteImage();
        }
        return mBitmap;
    }

    /**
     * Returns a new list on each call: an entry with a null id and the original name first, then
     * the same Filter objects as the catalogue, 35 entries in all. Adding or removing items leaves
     * mFilters alone, but changing an entry changes the shared catalogue object.
     */
    public static ArrayList<Filter> loadFilterList(Context context) {
        ArrayList<Filter> filters = new ArrayList<>();
        Filter orignalfilter = new Filter();
        orignalfilter.name = ORIGNAL_NAME;
        orignalfilter.id = null;
        filters.add(orignalfilter);
        filters.addAll(mFilters);
        return filters;
    }

    /**
     * For an entry with id C2 this gives filter/C2.png; a null id yields filter/null.png through
     * string concatenation.
     */
    public static String getFilterPath(Filter filter) {
        return FILTER_PATH + File.separator + filter.id + PNG;
    }

    /**
     * AssetManager.open throws IOException when the path is missing, and callers receive it;
     * decodeStream returns null for data it cannot decode, and the stream is closed in finally
     * either way.
     */
    public static Bitmap decodeAsset(AssetManager assets, String path) throws IOException {
        InputStream in = assets.open(path);
        try {
            return BitmapFactory.decodeStream(in);
        } finally {
            in.close();
        }
    }
}
