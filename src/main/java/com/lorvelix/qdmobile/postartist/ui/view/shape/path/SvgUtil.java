package com.lorvelix.qdmobile.postartist.ui.view.shape.path;

import android.content.Context;

import com.lorvelix.qdmobile.postartist.ui.view.shape.path.parser.PathInfo;

/**
 * Reads a raw SVG resource into a path. The parsing (and the per-resource cache) is the shape
 * image view library's; this wraps its result so the path can be read directly.
 */
public final class SvgUtil {

    private SvgUtil() {
    }

    public static PathInfo readSvg(Context context, int resId) {
        return new PathInfo(com.github.siyamed.shapeimageview.path.SvgUtil.readSvg(context, resId));
    }
}
