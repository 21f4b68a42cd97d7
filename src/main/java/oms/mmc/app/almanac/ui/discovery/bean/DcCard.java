/*
 * Holds the CardType constants that tag each kind of card; the class itself declares no fields or
 * methods.
 */
package oms.mmc.app.almanac.ui.discovery.bean;

public class DcCard {


    public enum CardType {
        TOPVIEW,              // 顶部
        MINGSUZHIXUN,
        CESUAN,               // 测算
        MINGSUCESUAN,
        LIFE,                 // 生活
        YULE,                 // 娱乐
        SHIYONG,              // 实用
        NATIVEAD              // 原生广告
    }
}
