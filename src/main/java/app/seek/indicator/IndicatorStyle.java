/*
 * Integer constants naming the display styles an indicator can take.
 */
package app.seek.indicator;

/**
 * 指示器的显示样式
 */
public interface IndicatorStyle {
    int STYLE_HIDDEN  = 0;
    int STYLE_THUMB_ONLY = 1;
    int STYLE_TOP     = 2;
    int STYLE_BOTTOM  = 3;
    int STYLE_ALL     = 4;
}
