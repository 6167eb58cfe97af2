package com.lorvelix.freefont.core.linedrawer;

/**
 * INNER_ values align to the text area; OUT_ values align to the background.
 */
public enum Gravity {
    CENTER,         //文字居中
    INNER_TOP,      //文字顶对齐
    OUT_TOP,        //背景顶对齐
    INNER_BOTTOM,   //文字底对齐
    OUT_BOTTOM      //背景底对齐
}
