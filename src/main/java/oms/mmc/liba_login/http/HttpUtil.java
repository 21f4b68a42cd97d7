/*
 * Reads the library's optional settings from the class path and sends account requests. post and
 * upload build a request for the app's HTTP client, and both route the raw answer through one
 * callback. That callback parses it into an ApiResult and calls exactly one ApiListener method.
 */
package oms.mmc.liba_login.http;

import com.velviria.base.http.HttpClient;
import com.velviria.base.http.HttpRequest;
import com.velviria.base.http.error.HttpError;
import com.velviria.core.callback.RequestCallback;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;
import java.util.Map;
import java.util.Properties;

/**
 * The login library's settings file and its requests to the account server, through the app's
 * transport.
 */
public class HttpUtil {

    /** liba_login.properties from the class path (e.g. enableThird=false); empty when there is none. */
    public static Properties loadProperties() {
        Properties properties = new Properties();
        // Looked up through the class loader, so the file must be packaged on the class path
        // rather than in assets; a missing file gives empty Properties, not null.
        InputStream in = HttpUtil.class.getClassLoader().getResourceAsStream("liba_login.properties");
        if (in != null) {
            try {
                properties.load(in);
                in.close();
            } catch (IOException e) {
                // A failed read is only logged, and the properties are still returned.
                e.printStackTrace();
            }
        }
        return properties;
    }

    /** A form POST; the answer goes to the listener on the main thread. */
    static void post(String url, Map<String, Object> params, ApiListener listener) {
        HttpRequest.Builder builder = new HttpRequest.Builder(url).addParams(params);
        builder.setMethod(HttpRequest.POST);
        HttpClient.getInstance(null).request(builder.build(), callback(listener));
    }

    /** A multipart POST with the file as the part named field. */
    static void upload(String url, Map<String, Object> params, String field, File file, ApiListener listener) {
        HttpRequest request = new HttpRequest.Builder(url).addParams(params).build();
        // The file is passed by its absolute path, keyed by the form field name; params go in as
        // ordinary fields.
        HttpClient.getInstance(null).upload(request, Collections.singletonMap(field, file.getAbsolutePath()),
                callback(listener));
    }

    private static RequestCallback callback(final ApiListener listener) {
        return new RequestCallback(null) {
            @Override
            public void onSuccess(String body) {
                ApiResult result = ApiResult.parse(body);
                // Only code 0 counts as success; a delivered answer with another code, or text
                // that is not JSON, still goes to onFail.
                if (result.isSuccess()) {
                    listener.onSuccess(result);
                } else {
                    listener.onFail(result);
                }
            }

            @Override
            public void onError(HttpError error) {
                // Transport failures go down the same onFail path, carrying the error's code and
                // message with empty data.
                listener.onFail(new ApiResult(error.code, error.message, ""));
            }
        };
    }
}
