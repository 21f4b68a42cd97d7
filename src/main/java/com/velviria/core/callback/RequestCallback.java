/*
 * Base of the HTTP callbacks. Each success and error method by default passes its argument one
 * step down a chain, so a subclass may override whichever name it uses and still be reached.
 */
package com.velviria.core.callback;

import android.content.Context;

import com.velviria.base.http.error.HttpError;

/**
 * The callback of every HTTP request, called on the main thread. Callers override the names they
 * know: a success reaches onSuccess, then onResult, then onResponse (each passes the body on); an
 * error reaches onError, then onFailure, then onFail. onFinish comes last in both cases.
 */
public abstract class RequestCallback {
    /**
     * The context is not kept.
     */
    public RequestCallback(Context context) {
    }

    /**
     * An override that does not call super stops onResult and onResponse from running.
     */
    public void onSuccess(String result) {
        onResult(result);
    }

    public void onResult(String result) {
        onResponse(result);
    }

    public void onResponse(String result) {
    }

    public void onError(HttpError error) {
        onFailure(error);
    }

    public void onFailure(HttpError error) {
        onFail(error);
    }

    public void onFail(HttpError error) {
    }

    public void onFinish() {
    }
}
