/*
 * Callbacks for a seek bar: touch start, each progress change with its details, and touch end.
 */
package app.seek.indicator;

import com.valtemex.melody.weiget.indicator.seek.IndicatorSeekBar;

public interface SeekListener {

    /**
     * 开始拖动
     */
    void onStartTouch(IndicatorSeekBar seekParams);

    /**
     * 当拖动值改变中发生的回调
     */
    void onProgressChanged(SeekInfo seekParams);

    /**
     * 结束拖动
     */
    void onStopTouch(IndicatorSeekBar seekParams);
}
