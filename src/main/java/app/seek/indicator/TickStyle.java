/*
 * Integer constants naming the position styles of seek bar ticks.
 */
package app.seek.indicator;

/**
 * 刻度的样式
 */
public interface TickStyle {
    int TICK_NONE = 0;
    int TICK_LEFT = 1;
    int TICK_CENTER = 2;
    int TICK_RIGHT = 3;
}
