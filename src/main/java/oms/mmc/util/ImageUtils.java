/*
 * Compresses a Bitmap into a file with a caller-chosen format and quality, and reports success as
 * a boolean.
 */
package oms.mmc.util;

import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class ImageUtils {

    /**
     * 把图片压缩写入文件，成功返回 true
     */
    public static boolean saveBitmap(Bitmap bitmap, File file, Bitmap.CompressFormat format, int quality) {
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            // The result of compress is returned as it is, so false can also mean the encoder
            // failed without throwing.
            return bitmap.compress(format, quality, out);
        } catch (IOException e) {
            Logger.error("saveBitmap failed: " + file, e);
            return false;
        } finally {
            // out stays null when opening the file throws, so close is attempted only on an opened
            // stream; a failed close is ignored and does not change the result.
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ignored) {
                }
            }
        }
    }
}
