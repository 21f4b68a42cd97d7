/*
 * Callback contract for a request that returns one object: error, success and completion.
 */
package oms.mmc.app.almanac.dingyue.listener;

import com.velviria.base.http.error.HttpError;

public interface ResultListener {
    void onError(HttpError error);
    void onSuccess(Object object);
    void onComplete();
}
