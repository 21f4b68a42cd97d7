/*
 * Opens one named entry of a plain zip archive stored in the app's assets, scanning the entries in
 * order until a file entry's name matches exactly.
 */
package oms.mmc.zip;

import android.content.Context;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * 读取 assets 中 zip 包里的一个条目（普通 zip，不解密）。
 */
public class ZipAssetReader {

    /**
     * 返回定位在该条目上的流，读到条目末尾即结束；关闭它即关闭整个 zip 流。找不到条目时抛 FileNotFoundException。
     */
    public static InputStream openEntry(Context context, String zipAsset, String entryName) throws IOException {
        ZipInputStream zin = new ZipInputStream(context.getAssets().open(zipAsset));
        ZipEntry entry;
        while ((entry = zin.getNextEntry()) != null) {
            if (!entry.isDirectory() && entry.getName().equals(entryName)) {
                // The stream is returned still open and positioned at the entry's data; the caller
                // owns it and must close it.
                return zin;
            }
        }
        // Closed here only because no entry matched and no stream is handed out.
        zin.close();
        throw new FileNotFoundException(zipAsset + "!/" + entryName);
    }
}
