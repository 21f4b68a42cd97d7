/*
 * Parses the JSON of an app action into public fields, which MessageHandler.launchApp and AppUtils
 * read.
 */
package com.velviria.core.action.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An app an action points at, read from JSON such as
 * {"title":..,"desc":..,"url":..,"packname":..,"version":"300"}.
 */
public class AppInfo {
    public String title;
    public String desc;
    public String url;
    /**
     * Read from the key "packname".
     */
    public String packageName;
    public int version;

    /**
     * @return null when json is not a JSON object
     */
    public static AppInfo fromJson(String json) {
        JSONObject object;
        try {
            object = new JSONObject(json);
        } catch (JSONException e) {
            return null;
        }
        AppInfo info = new AppInfo();
        // optString gives an empty string for a missing key, so these fields are never null after
        // parsing; a missing or non-numeric version gives 0.
        info.title = object.optString("title");
        info.desc = object.optString("desc");
        info.url = object.optString("url");
        info.packageName = object.optString("packname");
        info.version = object.optInt("version");
        return info;
    }
}
