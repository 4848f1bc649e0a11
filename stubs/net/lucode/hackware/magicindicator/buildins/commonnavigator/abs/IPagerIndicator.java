// Stand-in for MagicIndicator's IPagerIndicator (net.lucode.hackware.magicindicator, JitPack only):
// the marker drawn under the tabs of a CommonNavigator (returned by CommonNavigatorAdapter.getIndicator).
package net.lucode.hackware.magicindicator.buildins.commonnavigator.abs;

import net.lucode.hackware.magicindicator.buildins.commonnavigator.model.PositionData;

import java.util.List;

public interface IPagerIndicator {
    void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

    void onPageSelected(int position);

    void onPageScrollStateChanged(int state);

    /** The bounds of every tab, in the order of the adapter, given after each layout. */
    void onPositionDataProvide(List<PositionData> dataList);
}
