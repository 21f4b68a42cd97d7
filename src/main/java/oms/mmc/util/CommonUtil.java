/*
 * Small static helpers: an API-level check, an external-storage mount check, an empty-string test,
 * and a whole-file reader.
 */
package oms.mmc.util;

import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;

public class CommonUtil {

    public static boolean hasHoneycomb() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
    }

    public static boolean hasSdCard() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    public static boolean isEmpty(String s) {
        return TextUtils.isEmpty(s);
    }

    /**
     * 按 UTF-8 读出整个文件
     */
    public static String readFile(File file) throws IOException {
        StringBuilder sb = new StringBuilder();
        // Decoding is fixed to UTF-8 whatever the platform default is.
        BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(file), "UTF-8"));
        try {
            char[] buf = new char[4096];
            int n;
            // Reads in 4096-char chunks and appends only the n chars actually read; read returns
            // -1 at end of file, so an empty file gives "".
            while ((n = reader.read(buf)) != -1) {
                sb.append(buf, 0, n);
            }
        } finally {
            // The finally block closes the reader, and through it the stream, even when a read
            // throws; the IOException still reaches the caller.
            reader.close();
        }
        return sb.toString();
    }
}
