/*
 * Opens an asset stream at dir/name; the caller owns the stream and must close it, and a missing
 * file throws IOException.
 */
package oms.mmc.asset;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;

/**
 * 打开 assets 中某目录下的文件
 */
public class AssetHelper {

    public static InputStream openAsset(Context context, String dir, String name) throws IOException {
        return context.getAssets().open(dir + "/" + name);
    }
}
