/* Small replacement for MagicIndicator (not served), written from its callers. */
package net.lucode.hackware.magicindicator.buildins.commonnavigator.abs;

/**
 * One tab title of a CommonNavigator (a View).
 */
public interface IPagerTitleView {
    /**
     * The library's interface also has onEnter and onLeave, which report scroll progress to each
     * title.
     */
    void onSelected(int index, int totalCount);

    void onDeselected(int index, int totalCount);
}
