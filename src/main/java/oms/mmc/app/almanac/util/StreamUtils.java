/*
 * Reads an InputStream line by line into one String, with "\n" after every line and using the
 * platform default charset. The stream is closed in the finally block through closeQuietly. An
 * IOException while reading is swallowed, so the text read up to that point is returned.
 */
package oms.mmc.app.almanac.util;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class StreamUtils {

    public static String readStreamToString(InputStream is) {
        BufferedReader br = new BufferedReader(new InputStreamReader(is));
        StringBuilder sb = new StringBuilder();

        String line;
        try {
            while ((line = br.readLine()) != null) {
                sb.append(line + "\n");
            }
        } catch (IOException e) {
        } finally {
            closeQuietly(is);
        }

        return sb.toString();
    }

    public static void closeQuietly(InputStream is) {
        if (is != null) {
            try {
                is.close();
            } catch (IOException e) {
            }
        }
    }

}
