/*
 * Parses a REST reply wrapped in a status, message and body envelope: toBean reads the first two
 * fields itself, then hands the body text to the subclass's parseJson and returns whatever that
 * produces.
 */
package oms.mmc.app.almanac.module.http;

import oms.mmc.app.almanac.module.bean.IJsonable;
import oms.mmc.app.almanac.util.JsonUtils;

import org.json.JSONObject;

public abstract class BaseRestData<BODY> implements IJsonable<BODY>,
        IRestData {
    public int status;
    public String message;
    public BODY body;

    @Override
    public BODY toBean(String json) {
        JSONObject object = JsonUtils.parseJson(json);
        status = object.optInt("status");
        message = object.optString("message");
        return parseJson(object.optString("body"));
    }

    @Override
    public String toJson() {
        return null;
    }

    /**
     * Receives the "body" value as a string, and each subclass decides its shape.
     */
    protected abstract BODY parseJson(String json);

    @Override
    public String toString() {
        return "BaseRestData{" +
                "status=" + status +
                ", message='" + message + '\'' +
                ", body=" + body +
                '}';
    }
}
