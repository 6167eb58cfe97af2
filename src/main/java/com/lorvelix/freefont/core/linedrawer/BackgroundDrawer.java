package com.lorvelix.freefont.core.linedrawer;

/**
 * 背景绘制器接口，该绘制器绘制的内容会出现在文字绘制区的背后
 */
public interface BackgroundDrawer extends LineDrawer {
}
