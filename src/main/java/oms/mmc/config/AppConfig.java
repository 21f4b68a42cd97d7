/*
 * Loads the build properties lazily into one static cache that both getters read, filling it on
 * the first call only.
 */
package oms.mmc.config;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * The build's Umeng key and channel, read once from assets/app.properties (keys UMENG_APPKEY and
 * UMENG_CHANNEL). A missing file or key reads as "".
 */
public class AppConfig {
    private static Properties sProperties;

    public static String getUmengKey(Context context) {
        return load(context).getProperty("UMENG_APPKEY", "");
    }

    public static String getChannel(Context context) {
        return load(context).getProperty("UMENG_CHANNEL", "");
    }

    /**
     * synchronized so two first calls cannot load the file twice; the result is cached even when
     * empty after a failed read, so a missing file is not retried for the life of the process.
     */
    private static synchronized Properties load(Context context) {
        if (sProperties == null) {
            Properties properties = new Properties();
            InputStream in = null;
            try {
                in = context.getAssets().open("app.properties");
                properties.load(in);
            } catch (IOException e) {
                // no file: empty key and channel
            } finally {
                // Closed in finally so a failed load still releases the asset stream.
                if (in != null) {
                    try {
                        in.close();
                    } catch (IOException ignored) {
                    }
                }
            }
            sProperties = properties;
        }
        return sProperties;
    }
}
