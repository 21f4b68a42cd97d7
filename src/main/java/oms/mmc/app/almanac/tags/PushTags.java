/*
 * Computes the push tags of the current settings and the full set of tags that can ever be
 * assigned. The mode sits in a static field set by setMode. Language and region are read from
 * LocaleUtils at each getTags call, so the tags follow those settings without being told of
 * changes.
 */
package oms.mmc.app.almanac.tags;

import java.util.ArrayList;
import java.util.List;

import oms.mmc.app.almanac.util.LocaleUtils;

/**
 * 推送标签：版本（国内 cn / 海外 gm）、用户选的语言（LocaleUtils.languageMode，0 跟随系统）和地区
 * （LocaleUtils.regionIndex，0 到 6）。
 */
public class PushTags {

    public static final String MODE_CN = "cn";
    public static final String MODE_GM = "gm";

    /**
     * Language modes 0 to 3 are the ones listed in ALL_TAGS.
     */
    private static final int LANGUAGE_COUNT = 4;
    private static final int REGION_COUNT = 7;

    /**
     * 所有可能的标签，关掉推送时一并删除。
     */
    public static final String[] ALL_TAGS = allTags();

    /**
     * Shared by every caller; cn until setMode changes it.
     */
    private static String mode = MODE_CN;

    public static void setMode(String newMode) {
        mode = newMode;
    }

    /**
     * 按当前设置给出的标签，例如 {"gm", "lang_2", "region_1"}。
     */
    public static String[] getTags() {
        // languageTag does no range check, so a languageMode outside 0 to 3 yields a tag that is
        // not in ALL_TAGS.
        return new String[]{mode, languageTag(LocaleUtils.languageMode), regionTag(LocaleUtils.regionIndex)};
    }

    private static String languageTag(int languageMode) {
        return "lang_" + languageMode;
    }

    private static String regionTag(int regionIndex) {
        // 大于 6 的地区按 0 处理
        return "region_" + (regionIndex > REGION_COUNT - 1 ? 0 : regionIndex);
    }

    /**
     * Thirteen tags: cn, gm, lang_0 to lang_3 and region_0 to region_6, built once when the class
     * loads.
     */
    private static String[] allTags() {
        List<String> tags = new ArrayList<String>();
        tags.add(MODE_CN);
        tags.add(MODE_GM);
        for (int i = 0; i < LANGUAGE_COUNT; i++) {
            tags.add(languageTag(i));
        }
        for (int i = 0; i < REGION_COUNT; i++) {
            tags.add(regionTag(i));
        }
        return tags.toArray(new String[tags.size()]);
    }
}
