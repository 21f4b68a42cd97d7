package oms.mmc.util;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;

/**
 * 日志：DEBUG 打开时输出调试日志；错误总是输出。setSaveLog(true) 且设置了目录时，带异常的错误另写入
 * 目录下的文件，下次启动由 MMCApplication 上报。
 */
public class Logger {

    public static boolean DEBUG = false;

    private static String tag = "MMC";
    private static boolean saveLog = false;
    private static String logDir;

    public static void setDebug(boolean debug) {
        DEBUG = debug;
    }

    public static void setTag(String newTag) {
        tag = newTag;
    }

    public static void setSaveLog(boolean save) {
        saveLog = save;
    }

    public static void setLogDir(String dir) {
        logDir = dir;
    }

    public static String getLogDir() {
        return logDir;
    }

    public static String getAppInfo(Context context) {
        return "version:" + AppInfoUtil.getVersionName(context) + "(" + AppInfoUtil.getVersionCode(context) + ")"
                + ", model:" + Build.MODEL + ", sdk:" + Build.VERSION.SDK_INT;
    }

    // ---- 调试日志，DEBUG 时输出 ----

    public static void v(String msg) {
        if (DEBUG) Log.v(tag, msg);
    }

    public static void d(String msg) {
        if (DEBUG) Log.d(tag, msg);
    }

    public static void d(Object tagObj, String msg) {
        if (DEBUG) Log.d(String.valueOf(tagObj), msg);
    }

    public static void i(String msg) {
        if (DEBUG) Log.i(tag, msg);
    }

    public static void f(String msg) {
        if (DEBUG) Log.d(tag, msg);
    }

    public static void trace(String msg) {
        if (DEBUG) Log.v(tag, msg);
    }

    public static void print(String msg) {
        if (DEBUG) Log.d(tag, msg);
    }

    public static void info(String msg) {
        if (DEBUG) Log.i(tag, msg);
    }

    public static void info(Object tagObj, String msg) {
        if (DEBUG) Log.i(String.valueOf(tagObj), msg);
    }

    public static void debug(String msg) {
        if (DEBUG) Log.d(tag, msg);
    }

    public static void debug(Object tagObj, String msg) {
        if (DEBUG) Log.d(String.valueOf(tagObj), msg);
    }

    public static void log(String msg) {
        if (DEBUG) Log.d(tag, msg);
    }

    public static void log(Object tagObj, String msg) {
        if (DEBUG) Log.d(String.valueOf(tagObj), msg);
    }

    public static void logWithTag(Object tagObj, String msg) {
        log(tagObj, msg);
    }

    // ---- 警告与错误，总是输出 ----

    public static void warn(String msg) {
        Log.w(tag, msg);
    }

    public static void e(String msg) {
        Log.e(tag, msg);
    }

    public static void e(Object tagObj, String msg) {
        Log.e(String.valueOf(tagObj), msg);
    }

    public static void err(String msg) {
        Log.e(tag, msg);
    }

    public static void error(String msg) {
        Log.e(tag, msg);
    }

    public static void error(String msg, Throwable t) {
        error(tag, msg, t);
    }

    public static void error(String tagName, String msg, Throwable t) {
        Log.e(tagName, msg, t);
        if (saveLog && logDir != null) {
            save(tagName, msg, t);
        }
    }

    private static void save(String tagName, String msg, Throwable t) {
        File file = new File(logDir, "crash_" + System.currentTimeMillis() + ".log");
        PrintWriter writer = null;
        try {
            writer = new PrintWriter(new FileWriter(file));
            writer.println(tagName + ": " + msg);
            t.printStackTrace(writer);
        } catch (IOException e) {
            Log.e(tag, "save log failed", e);
        } finally {
            if (writer != null) {
                writer.close();
            }
        }
    }
}
