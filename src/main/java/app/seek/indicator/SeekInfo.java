/*
 * Mutable holder for one seek bar's progress, label, color, tick index and whether the user caused
 * the change.
 */
package app.seek.indicator;

import com.valtemex.melody.weiget.indicator.seek.IndicatorSeekBar;

public class SeekInfo {

    public IndicatorSeekBar seekBar;

    public float progress;

    public String label;
    public int color;
    /**
     * 当前的刻度索引
     */
    public int index;

    public boolean fromUser;

    public SeekInfo(IndicatorSeekBar seekBar) {
        this.seekBar = seekBar;
    }
}
