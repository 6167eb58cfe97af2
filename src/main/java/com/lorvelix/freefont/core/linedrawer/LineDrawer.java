package com.lorvelix.freefont.core.linedrawer;

import android.graphics.Canvas;
import android.graphics.Paint;

/**
 * 绘制器接口
 */
public interface LineDrawer {
    /**
     * 绘制方法
     *
     * @param canvas     画布
     * @param paint      画笔
     * @param y          每行绘制起始处y坐标
     * @param index      绘制第几行
     * @param lineHeight 每行实际高度
     * @param padding    左右内边距
     * @param orientation 字体方向 Direction
     */
    void draw(Canvas canvas, Paint paint, float y, int index, float lineHeight, int padding, int orientation);
}
