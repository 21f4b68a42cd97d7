/*
 * Signs a user in through a ShareSDK platform and hands the resulting profile to a listener on the
 * main thread. Callers set the platform name and the listener, then call authorize. authorize
 * clears any stored authorization, registers a PlatformActionListener and requests the user's
 * info. SDK callbacks for action 8 are wrapped in Messages coded 1 for cancel, 2 for error and 3
 * for success and posted to a main-looper Handler. That Handler's callback, handleMessage, unpacks
 * each Message and calls the matching ShareListener method.
 */
package oms.mmc.liba_login.share;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;

import java.util.HashMap;

public class ShareLogin implements Handler.Callback {

    private String platformName; // 分享平台的名称
    /**
     * The Handler is bound to the main looper, so listener methods run on the UI thread whichever
     * thread the SDK reports on.
     */
    private Handler handler = new Handler(Looper.getMainLooper(), this);
    private Context context;
    private ShareListener listener; // 分享监听事件
    public void authorize(Context context) { // 授权
        this.context = context.getApplicationContext();
        // With no platform name set, authorize returns without doing anything or notifying the
        // listener, so setPlatformName must be called first.
        if (!TextUtils.isEmpty(platformName)) {
            ShareSDK.initSDK(this.context);
            Platform platform = ShareSDK.getPlatform(platformName); // 分享平台的名称
            if (platform != null) { // 不为null
                // Removing a still-valid account forces a fresh authorization instead of reusing
                // the stored one.
                if (platform.isAuthValid()) { // 已授权则先移除账号
                    platform.removeAccount(true);
                }
                platform.SSOSetting(false);
                platform.setPlatformActionListener(new PlatformActionListener() { // 动作监听平台
                    @Override
                    public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
                        // Only callbacks for action 8 are forwarded; callbacks for other actions
                        // are dropped silently.
                        if (i == 8) { // 用户信息
                            Message msg = new Message(); // 信息
                            msg.what = 3; // 成功的消息
                            msg.arg2 = i; // 参数
                            // Success carries the platform name and the profile map together in
                            // one array, which handleMessage unpacks by index.
                            msg.obj = new Object[] { platform.getName(), hashMap }; // 对象里面存放要结果和哈希表到信息里面
                            handler.sendMessage(msg); // 发送消息
                        }
                    }

                    @Override
                    public void onError(Platform platform, int i, Throwable throwable) {
                        if (i == 8) { // 用户信息
                            Message msg = new Message(); // 信息
                            msg.what = 2; // error
                            msg.arg2 = i;
                            msg.obj = throwable; // 将异常当做对象压进去消息里面
                            handler.sendMessage(msg); // 发送消息
                        }
                        throwable.printStackTrace(); // 打印异常
                    }

                    @Override
                    public void onCancel(Platform platform, int i) {
                        if (i == 8) { // 用户信息
                            Message msg = new Message(); // 信息
                            msg.what = 1; // 取消消息
                            msg.arg2 = i;
                            msg.obj = platform;
                            handler.sendMessage(msg); // 发送消息
                        }
                    }
                });
                platform.showUser(null); // 获取用户信息
            }
        }
    }

    public void setPlatformName(String platformName) {
        this.platformName = platformName;
    }

    public void setListener(ShareListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean handleMessage(Message msg) {
        // The listener is read when the message is handled, so setListener still takes effect
        // after authorize if it runs before the callback arrives. With a null listener the result
        // is dropped.
        switch (msg.what) {
            case 1: { // 取消
                if (listener != null) {
                    listener.onCancel2();
                }
            }
            break;
            case 2: { // 错误
                // 失败
                Throwable t = (Throwable) msg.obj; // 对象转异常
                // The listener receives only this prefixed message text, not the Throwable itself.
                String text = "caught error: " + t.getMessage(); // 拿到异常的提示
                if (listener != null) {
                    listener.onError2(text); // 错误监听 传递过去错误
                }
                t.printStackTrace(); // 打印异常
            }
            break;
            case 3: { // 成功
                Object[] datas = (Object[]) msg.obj; // 数组的对象
                String platform = (String) datas[0]; // 平台
                HashMap<String, Object> info = (HashMap<String, Object>) datas[1]; // 信息对象哈希表。
                if (listener != null) { // 完成的时候执行
                    listener.onComplete2(platform, info);
                }
            }
            break;
        }
        // Returning false lets the Handler go on to its own handleMessage, which adds nothing for
        // a plain Handler.
        return false;
    }

    /**
     * 分享的接口
     */
    public interface ShareListener {

        void onCancel2();

        void onError2(String error);

        void onComplete2(String platform, HashMap<String, Object> res);
    }
}
