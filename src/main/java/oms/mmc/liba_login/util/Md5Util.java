/*
 * Produces the MD5 digest of a string's UTF-8 bytes, or of raw bytes, as 32 lowercase hex
 * characters built two per byte by appendHex. A missing encoding or algorithm gives null.
 */
package oms.mmc.liba_login.util;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Md5Util {
    private static char[] HEX_DIGITS = new char[]{'0', '1', '2', '3', '4', '5',
            '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F'};

    /**
     * returns null if UTF-8 or MD5 is not available
     */
    public static String toMd5(String arg) {
        String md5Var = null;
        try {
            md5Var = md5Hex(arg.getBytes("UTF-8"));
        } catch (UnsupportedEncodingException e) {
        }
        return md5Var;
    }

    public static String md5Hex(byte[] bs) {
        String md5Var = null;
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] md5 = md.digest(bs);
            StringBuffer sb = new StringBuffer();
            for (int i = 0; i < md5.length; ++i) {
                appendHex(md5[i], sb);
            }
            md5Var = sb.toString().toLowerCase();
        } catch (NoSuchAlgorithmException e) {
        }
        return md5Var;

    }

    public static void appendHex(byte bs, StringBuffer sb) {
        // Masking before shifting keeps both halves in 0 to 15, even for negative bytes. For
        // example, byte 0xAB (-85) gives high 10 and low 11, so appendHex adds 'A' then 'B'.
        int high = (bs & 0xF0) >> 4;
        int low = bs & 0xF;
        char c1 = HEX_DIGITS[high];
        char c2 = HEX_DIGITS[low];
        sb.append(c1);
        sb.append(c2);
    }
}
