// Stands in for ShareSDK's cn.sharesdk.framework.PlatformActionListener (served by no registry): the
// result of a platform action (action = Platform.ACTION_USER_INFOR or Platform.SHARE).
package cn.sharesdk.framework;

import java.util.HashMap;

public interface PlatformActionListener {
    void onComplete(Platform platform, int action, HashMap<String, Object> res);

    void onError(Platform platform, int action, Throwable t);

    void onCancel(Platform platform, int action);
}
