/*
 * Two-way result callback for account requests; HttpUtil chooses which method runs from the parsed
 * answer code.
 */
package oms.mmc.liba_login.http;

/**
 * The answer of a UserApi call, on the main thread: onSuccess when the server reports code 0,
 * onFail otherwise (and when no answer came: code -1, or it could not be read: code -2).
 */
public abstract class ApiListener {

    public abstract void onSuccess(ApiResult result);

    public abstract void onFail(ApiResult result);
}
