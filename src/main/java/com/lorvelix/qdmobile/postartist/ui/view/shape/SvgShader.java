/*
 * Clips drawing to a shape read from an SVG resource. setShapeResId or updateShapeResId loads a
 * PathInfo, and calculate scales and centres a copy of its path to the view size. draw then
 * intersects the canvas clip with that path and adds anti-aliasing and bitmap filtering. With no
 * shape loaded, draw changes nothing.
 */
package com.lorvelix.qdmobile.postartist.ui.view.shape;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Path;
import android.graphics.Region;

import com.lorvelix.qdmobile.commonlibrary.log.CommonLogger;
import com.lorvelix.qdmobile.multimedialibrary.utils.MatrixUtils;
import com.lorvelix.qdmobile.postartist.ui.view.shape.path.SvgUtil;
import com.lorvelix.qdmobile.postartist.ui.view.shape.path.parser.PathInfo;

public class SvgShader extends ShaderHelper {
    private static final String TAG = "SvgShader";
    private final Path path = new Path();
    private final Matrix pathMatrix = new Matrix();
    private final float[] pathDimensions = new float[2];
    private PathInfo shapePath;
    private int mResId = -1;
    private int mScaleX = 1;

    public SvgShader() {

    }

    public SvgShader(Context context, int resId) {
        mResId = resId;
        setShapeResId(context, resId);
    }

    /**
     * After clear, draw skips clipping, and a later updateShapeResId with any valid id loads again
     * because mResId no longer matches.
     */
    public void clear() {
        shapePath = null;
        mResId = -1;
    }

    public void setShapeResId(Context context, int resId) {
        // An id of -1 is ignored and keeps the current shape; this method loads without
        // recalculating, so the fitted path changes only when calculate next runs.
        if (resId != -1) {
            mResId = resId;
            shapePath = SvgUtil.readSvg(context, resId);
        }
    }

    public void updateShapeResId(Context context, int resId) {
        if (resId != -1) {
            // The same id does nothing; a new id is loaded and fitted at once to the size last
            // passed to onSizeChanged.
            if (mResId != resId) {
                mResId = resId;
                shapePath = SvgUtil.readSvg(context, resId);
                calculate(viewWidth, viewHeight);
            }
        }
    }

    public void draw(Canvas canvas, Paint paint) {
        CommonLogger.d(TAG, "draw");
        if (shapePath != null) {
            canvas.setDrawFilter(new PaintFlagsDrawFilter(0,
                    Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
            canvas.clipPath(path, Region.Op.INTERSECT);
        }
    }

    public void calculate(float width, float height) {
        // Without a loaded path nothing is recalculated, and the previously fitted path stays as
        // it was.
        if (shapePath != null && shapePath.path != null) {
            path.reset();
            path.set(shapePath.path);
            float scale = 1f;
            float px = 0;
            float py = 0;
            // Fit the whole shape inside the view and centre it on both axes. Example: a 200x300
            // view with a 100x100 shape gives scale 2 and py = (300
            // - 200) / 2 = 50.
            scale = Math.min(width / shapePath.getWidth(), height / shapePath.getHeight());
            px = (width - shapePath.getWidth() * scale) / 2.0f;
            py = (height - shapePath.getHeight() * scale) / 2.0f;
            matrix.reset();
            matrix.setScale(scale, scale);
            matrix.postTranslate(px, py);
            path.transform(matrix);
            CommonLogger.i("matrix", MatrixUtils.toString(matrix));
        }
    }

    public void reset() {
        path.reset();
    }

}
