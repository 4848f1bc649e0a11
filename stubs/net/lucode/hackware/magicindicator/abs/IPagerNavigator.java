// Stand-in for MagicIndicator (net.lucode.hackware.magicindicator, JitPack only): the navigator a
// MagicIndicator shows and forwards the pager's events to (app: BaseTabFragment.createNavigator,
// VipMemberCenterFragment's navigator.onPageScrollStateChanged).
package net.lucode.hackware.magicindicator.abs;

public interface IPagerNavigator {
    void onAttachToMagicIndicator();

    void onDetachFromMagicIndicator();

    void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

    void onPageSelected(int position);

    void onPageScrollStateChanged(int state);

    void notifyDataSetChanged();
}
