package oms.mmc.liba_login.util;

import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Writes a picture as a JPEG file into the temporary folder (the app's cache folder on a device).
 */
public class BitmapSaver {

    /** The file's path, or "" when it could not be written. */
    public static String saveToFile(Bitmap bitmap) {
        try {
            File file = File.createTempFile("avatar_", ".jpg");
            FileOutputStream out = new FileOutputStream(file);
            try {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            } finally {
                out.close();
            }
            return file.getAbsolutePath();
        } catch (IOException e) {
            e.printStackTrace();
            return "";
        }
    }
}
