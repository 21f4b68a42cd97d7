/*
 * Pair of strings for one living-index entry; both are set once in the constructor and are only
 * read afterwards, never changed.
 */
package oms.mmc.app.almanac.weather.model;

/**
 * 生活指数一项：简述（brief）显示在格子里，详情（details）点开后显示。
 */
public class WeatherDetailItem {
    private String content;
    private String summary;

    public WeatherDetailItem(String content, String summary) {
        this.content = content;
        this.summary = summary;
    }

    public String getContent() {
        return content;
    }

    public String getSummary() {
        return summary;
    }
}
