/*
 * Opens a bundled data file as an InputStream, picking the source once, when the class loads. On
 * Android it goes through the application context's asset manager, reached by reflection.
 * Elsewhere it reads from the class path. The Android branch needs
 * HuangLiFactory.applicationContext to be set before the first call.
 */
package com.velviria.alg.huangli.asset;

import com.velviria.alg.huangli.core.HuangLiFactory;

import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class AssetLoader {
	private static final boolean isAndroid = detectAndroid();

    private AssetLoader() {
    }

    public static InputStream openAsset(String fileName) {
        // Either branch can yield null for a missing file. On the class path, a name without a
        // leading slash resolves against this class's package.
        return isAndroid ? openFromAssets(fileName) : AssetLoader.class.getResourceAsStream(fileName);
    }

    private static boolean detectAndroid() {
        boolean android = false;
        try {
            // Loading a class that exists only on Android tells the platforms apart without any
            // compile-time dependency on the Android SDK.
            Class.forName("android.app.Activity");
            android = true;
        } catch (ClassNotFoundException e) {
        }
        return android;
    }

    private static InputStream openFromAssets(String fileName) {
        Object ctx = HuangLiFactory.applicationContext;
        if(ctx == null){
        	throw new RuntimeException("You must set the Android's Application Context");
        }
        
        try {
            // Reflection keeps this class free of Android imports, so it also compiles and loads
            // on plain Java. Any failure below prints a stack trace and ends in a null return.
            Method getAssets = ctx.getClass().getMethod("getAssets");
            Object assetManager = getAssets.invoke(ctx);

            Method open = assetManager.getClass().getMethod("open", String.class);
            InputStream is = (InputStream) open.invoke(assetManager, fileName);
            return is;
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        return null;
    }
}
