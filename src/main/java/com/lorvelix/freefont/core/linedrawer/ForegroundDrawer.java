package com.lorvelix.freefont.core.linedrawer;

/**
 * 前景绘制器接口，该绘制器绘制的内容会出现在文字绘制区上层
 */
public interface ForegroundDrawer extends LineDrawer {
}
