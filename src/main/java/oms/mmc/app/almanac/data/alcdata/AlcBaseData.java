/*
 * Serializable record of app, device, locale and network details that AlcDataReporter fills field
 * by field and uploads. The fields are package-private and have no setters, so only code in this
 * package can fill them. Any field not assigned stays null. The platform field is final and set to
 * 2, so every instance reports the same platform.
 */
package oms.mmc.app.almanac.data.alcdata;

import java.io.Serializable;

public class AlcBaseData implements Serializable {
    /**
     * 应用标识
     */
    String pluginid;
    /**
     * 设备UDID
     */
    String udid;
    /**
     * 设备标识
     */
    String deviceid;
    /**
     * 统计标识
     */
    String umid;
    /**
     * PUSH 设备令牌
     */
    String devicetoken;
    /**
     * 应用版本
     */
    String version;
    /**
     * 设备型号
     */
    String module;
    /**
     * 语言（en）
     */
    String language;
    /**
     * 所属地区（CN）
     */
    String area;
    /**
     * 操作系统版本
     */
    String system;
    /**
     * 客户端平台
     */
    final int platform = 2;
    /**
     * 渠道标识
     */
    String channel;
    /**
     * 时区（GMT+08:00）
     */
    String timezone;
    /**
     * 网络类型
     */
    String netstatus;
    /**
     * 扩展参数
     */
    String extra;

    @Override
    public String toString() {
        // String fields are wrapped in single quotes and platform is printed bare. An unset field
        // shows as the text null. AlcDataReporter.send logs this string before posting.
        return "AlcBaseData{" +
                "pluginid='" + pluginid + '\'' +
                ", udid='" + udid + '\'' +
                ", deviceid='" + deviceid + '\'' +
                ", umid='" + umid + '\'' +
                ", devicetoken='" + devicetoken + '\'' +
                ", version='" + version + '\'' +
                ", module='" + module + '\'' +
                ", language='" + language + '\'' +
                ", area='" + area + '\'' +
                ", system='" + system + '\'' +
                ", platform=" + platform +
                ", channel='" + channel + '\'' +
                ", timezone='" + timezone + '\'' +
                ", netstatus='" + netstatus + '\'' +
                ", extra='" + extra + '\'' +
                '}';
    }
}
