/*
 * Callback contract for a request that returns a list: error, success with the list, and
 * completion.
 */
package oms.mmc.app.almanac.dingyue.listener;

import com.velviria.base.http.error.HttpError;

import java.util.List;

public interface ListResultListener {
    void onError(HttpError error);
    void onSuccess(List<?> list);
    void onComplete();
}
