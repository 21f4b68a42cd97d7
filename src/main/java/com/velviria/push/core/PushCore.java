/*
 * Process-wide push client. configure(Context, String) makes sure a local token exists through
 * PushUtil and registers one receiver per application for the message broadcast, and handleMessage
 * turns each broadcast into one call on the MessageHandler given to setHandler. The same singleton
 * owns an AppDownloader, which queues APK downloads with the system DownloadManager, and an
 * ActionHandler, which opens an installed app or falls back to that downloader. Messages that
 * arrive before setHandler are dropped after the debug log.
 */
package com.velviria.push.core;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.velviria.core.action.messagehandle.MessageHandler;
import com.velviria.core.action.model.AppInfo;
import com.velviria.core.action.util.AppUtils;
import com.velviria.push.core.util.PushUtil;

/**
 * 推送客户端。configure(Context, String) 注册（见 PushUtil）并开始接收推送消息：消息以广播
 * com.velviria.umpush.msg.coming 到达，附带 action 与 actioncontent，按 action 交给 setHandler 设的处理者：
 * 101 打开应用，102 应用内网页，103 市场，104 宝库，105 按 id 打开应用，106 启动应用（JSON），107 积分商城，
 * 108 外部浏览器，109 消息，110 应用内模块；其余打开应用。
 * 另有下载 APK 的 getDownloadManager() 和按应用 JSON 打开或下载的 getActionHandler()。
 */
public class PushCore {

    public static final String ACTION_MESSAGE = "com.velviria.umpush.msg.coming";

    private static final String TAG = "PushCore";

    /**
     * Created lazily by the synchronized getInstance, so all callers share one handler, receiver
     * and debug flag.
     */
    private static PushCore instance;

    private MessageHandler handler;
    private boolean debug;
    private BroadcastReceiver messageReceiver;
    /**
     * The application context the receiver was registered on; comparing against it keeps repeated
     * configure calls from registering duplicates.
     */
    private Context receiverContext;

    private final AppDownloader downloader = new AppDownloader();
    private final ActionHandler actionHandler = new ActionHandler();

    public static synchronized PushCore getInstance() {
        if (instance == null) {
            instance = new PushCore();
        }
        return instance;
    }

    /**
     * 调试日志开关。
     */
    public void configure(Context context, boolean debug) {
        // Only the flag is stored; the context is not used.
        this.debug = debug;
    }

    /**
     * 注册推送并开始接收消息。basePackage 是应用资源（R）所在的包名。
     */
    public void configure(Context context, String basePackage) {
        String token = PushUtil.register(context);
        log("registered, token=" + token + ", package=" + basePackage);
        // The receiver goes on the application context so that it outlives the calling activity.
        Context app = context.getApplicationContext();
        // 每个应用进程（Application）注册一次
        if (receiverContext != app) {
            receiverContext = app;
            messageReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    handleMessage(context, intent);
                }
            };
            // Only intents with exactly this action reach handleMessage.
            IntentFilter filter = new IntentFilter(ACTION_MESSAGE);
            // 消息由推送服务（另一个进程）发来
            if (Build.VERSION.SDK_INT >= 33) {
                app.registerReceiver(messageReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                app.registerReceiver(messageReceiver, filter);
            }
        }
    }

    public void setHandler(MessageHandler handler) {
        this.handler = handler;
    }

    public AppDownloader getDownloadManager() {
        return downloader;
    }

    public ActionHandler getActionHandler() {
        return actionHandler;
    }

    void handleMessage(Context context, Intent intent) {
        String action = intent.getStringExtra("action");
        String content = intent.getStringExtra("actioncontent");
        log("message action=" + action + ", content=" + content);
        if (handler == null) {
            return;
        }
        int code;
        try {
            // A missing or non-numeric action throws NumberFormatException and becomes 0, which,
            // like 101 or any unknown code, falls to openDefault; e.g. "103" calls openMarket and
            // "abc" calls openDefault.
            code = Integer.parseInt(action);
        } catch (NumberFormatException e) {
            code = 0;
        }
        switch (code) {
            case 102:
                // content is passed on as received and is null when the extra is absent.
                handler.openInnerUrl(context, content);
                break;
            case 103:
                handler.openMarket(context, content);
                break;
            case 104:
                handler.openTreasury(context, content);
                break;
            case 105:
                handler.openAppById(context, content);
                break;
            case 106:
                handler.launchApp(context, content);
                break;
            case 107:
                handler.openPointsStore(context, content);
                break;
            case 108:
                handler.openUrl(context, content);
                break;
            case 109:
                handler.openMessage(context, content);
                break;
            case 110:
                handler.openInnerModule(context, content);
                break;
            default:
                handler.openDefault(context);
                break;
        }
    }

    private void log(String msg) {
        // Logging, the token included, happens only in debug mode.
        if (debug) {
            Log.d(TAG, msg);
        }
    }

    /**
     * 下载应用 APK。json 见 AppInfo：{"title","desc","url","packname","version"}。
     */
    public static class AppDownloader {

        /**
         * 用系统 DownloadManager 下载 url，完成后由系统下载通知打开。
         *
         * @param showNotification 下载中与完成后是否显示通知
         */
        public long startDownload(Context context, String json, boolean showNotification) {
            // Returns -1 without queueing when the JSON does not parse into an AppInfo or has no
            // url; otherwise returns the DownloadManager id.
            AppInfo info = AppInfo.fromJson(json);
            if (info == null || TextUtils.isEmpty(info.url)) {
                return -1;
            }
            android.app.DownloadManager.Request request = new android.app.DownloadManager.Request(Uri.parse(info.url));
            request.setTitle(info.title);
            request.setDescription(info.desc);
            request.setMimeType("application/vnd.android.package-archive");
            // Shown while running and after completion, or hidden entirely.
            request.setNotificationVisibility(showNotification
                    ? android.app.DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED
                    : android.app.DownloadManager.Request.VISIBILITY_HIDDEN);
            android.app.DownloadManager manager =
                    (android.app.DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
            return manager.enqueue(request);
        }
    }

    /**
     * 按应用 JSON 行事：已安装就打开，否则下载。
     */
    public class ActionHandler {

        /**
         * Inner, not static, so it uses this instance's downloader; the raw json is passed on and
         * parsed again by startDownload.
         */
        public void execute(Context context, String json, boolean showNotification) {
            AppInfo info = AppInfo.fromJson(json);
            if (AppUtils.isInstalled(context, info)) {
                Intent launch = context.getPackageManager().getLaunchIntentForPackage(info.packageName);
                // With no launch intent for the package, nothing happens.
                if (launch != null) {
                    // NEW_TASK lets a non-Activity context, such as the application, start the
                    // app.
                    launch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(launch);
                }
            } else {
                downloader.startDownload(context, json, showNotification);
            }
        }
    }
}
