/*
 * Picks which day-page fragment to build from an integer animation setting and returns it for a
 * given day in milliseconds. One shared, stateless instance serves all callers.
 */
package oms.mmc.app.almanac.ui.date.huangli.base;

/**
 * 按翻页动画设置（AlmanacPrefs.getAnimation）选择黄历页：0 平滑切换 (JazzyFragment)，1 翻页效果
 * (FlipFragment)，2 无动画 (DayFragment)。
 */
public class HuangliFragmentFactory {

    /**
     * Built eagerly when the class loads; the class has no fields to share, so every caller gets
     * the same behaviour.
     */
    private static final HuangliFragmentFactory INSTANCE = new HuangliFragmentFactory();

    public static HuangliFragmentFactory getInstance() {
        return INSTANCE;
    }

    /**
     * @param date      the day to show, in milliseconds
     * @param animation the animation setting
     */
    public BaseHuangliFragment createFragment(long date, int animation) {
        // Only 1 and 2 have their own pages. Every other value, including 0 and unknown ones, goes
        // to JazzyFragment along with the raw setting, so animation 5 gives
        // JazzyFragment.newInstance(date, 5).
        switch (animation) {
            case 1:
                return FlipFragment.newInstance(date);
            case 2:
                return DayFragment.newInstance(date);
            default:
                return JazzyFragment.newInstance(date, animation);
        }
    }
}
