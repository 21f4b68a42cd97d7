/*
 * Callback for the outcome of ShareManager.share. It has no failure method, because ShareManager
 * shows failures as a toast.
 */
package com.velviria.core.share.listener;

import cn.sharesdk.framework.Platform;

/**
 * The result of a share on the platform the user picked.
 */
public interface ShareListener {
    void onSuccess(Platform platform);

    void onCancel(Platform platform);
}
