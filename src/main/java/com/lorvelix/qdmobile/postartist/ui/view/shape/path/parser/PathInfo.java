package com.lorvelix.qdmobile.postartist.ui.view.shape.path.parser;

import android.graphics.Matrix;
import android.graphics.Path;

/**
 * An SVG outline in the SVG's own units, with the declared width and height. path is a copy, so
 * callers may read it freely; the library's cached path is never changed.
 */
public class PathInfo {
    public final Path path = new Path();
    private final float width;
    private final float height;

    public PathInfo(com.github.siyamed.shapeimageview.path.parser.PathInfo info) {
        width = info.getWidth();
        height = info.getHeight();
        info.transform(new Matrix(), path);
    }

    public float getWidth() {
        return width;
    }

    public float getHeight() {
        return height;
    }
}
