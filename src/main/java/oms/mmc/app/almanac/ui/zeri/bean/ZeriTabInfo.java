/*
 * Holds one tab's display name, tag and ZeriType entries, set once in the constructor and exposed
 * only through getters.
 */
package oms.mmc.app.almanac.ui.zeri.bean;

import java.io.Serializable;
import java.util.List;

/**
 * Tab信息
 */
public class ZeriTabInfo implements Serializable{
    /** 名称 */
    private String name;
    /** 标识 */
    private String tag;
    /** 宜忌分类列表 */
    private List<ZeriType> zeriTypeList;

    /**
     * The argument order is tag before name; the list is kept as passed, not copied.
     */
    public ZeriTabInfo(String tag, String name, List<ZeriType> zeriTypeList) {
        this.tag = tag;
        this.name = name;
        this.zeriTypeList = zeriTypeList;
    }

    public String getName() {
        return name;
    }

    public String getTag() {
        return tag;
    }

    public List<ZeriType> getZeriTypeList() {
        return zeriTypeList;
    }
}
