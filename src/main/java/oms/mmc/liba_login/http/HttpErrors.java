/*
 * Turns a numeric failure code into a localized message for the user. getErrorMessage is a plain
 * lookup: each known code selects the string resource named after it, read through the given
 * Context, and any other code falls through to a default message. RegisterActivity passes it the
 * result of ApiResult.parseFailCode in both its verification-code and registration failure paths.
 */
package oms.mmc.liba_login.http;

import android.content.Context;

import oms.mmc.liba_login.R;

public class HttpErrors {


    /**
     * 根据错误码返回对应的提示文字
     */
    public static String getErrorMessage(Context context, int errorCode) {
        // Every branch assigns msg and then breaks, so no case falls into the next and msg is
        // always set before the return. A null context throws NullPointerException at the first
        // getString call, whatever the code.
        String msg;
        // Known codes form two contiguous blocks, 20003 to 20020 and 30006 to 30027, plus -1 and
        // -2. Gaps such as 20001, 20002, 20021 or 30001 to 30005 all take the default. Example:
        // 20010 yields liba_login_http_error_20010, while 20002 yields
        // liba_login_http_error_default.
        switch (errorCode) {
            // Resource names repeat the code's digits. Adding a code means adding both a case here
            // and a matching string resource, or the build fails on the missing R field.
            case 20003:
                msg = context.getString(R.string.liba_login_http_error_20003);
                break;
            case 20004:
                msg = context.getString(R.string.liba_login_http_error_20004);
                break;
            case 20005:
                msg = context.getString(R.string.liba_login_http_error_20005);
                break;
            case 20006:
                msg = context.getString(R.string.liba_login_http_error_20006);
                break;
            case 20007:
                msg = context.getString(R.string.liba_login_http_error_20007);
                break;
            case 20008:
                msg = context.getString(R.string.liba_login_http_error_20008);
                break;
            case 20009:
                msg = context.getString(R.string.liba_login_http_error_20009);
                break;
            case 20010:
                msg = context.getString(R.string.liba_login_http_error_20010);
                break;
            case 20011:
                msg = context.getString(R.string.liba_login_http_error_20011);
                break;
            case 20012:
                msg = context.getString(R.string.liba_login_http_error_20012);
                break;
            case 20013:
                msg = context.getString(R.string.liba_login_http_error_20013);
                break;
            case 20014:
                msg = context.getString(R.string.liba_login_http_error_20014);
                break;
            case 20015:
                msg = context.getString(R.string.liba_login_http_error_20015);
                break;
            case 20016:
                msg = context.getString(R.string.liba_login_http_error_20016);
                break;
            case 20017:
                msg = context.getString(R.string.liba_login_http_error_20017);
                break;
            case 20018:
                msg = context.getString(R.string.liba_login_http_error_20018);
                break;
            case 20019:
                msg = context.getString(R.string.liba_login_http_error_20019);
                break;
            case 20020:
                msg = context.getString(R.string.liba_login_http_error_20020);
                break;
            // The 30000 block resolves the same way as the 20000 block; only the resource it reads
            // differs.
            case 30006:
                msg = context.getString(R.string.liba_login_http_error_30006);
                break;
            case 30007:
                msg = context.getString(R.string.liba_login_http_error_30007);
                break;
            case 30008:
                msg = context.getString(R.string.liba_login_http_error_30008);
                break;
            case 30009:
                msg = context.getString(R.string.liba_login_http_error_30009);
                break;
            case 30010:
                msg = context.getString(R.string.liba_login_http_error_30010);
                break;
            case 30011:
                msg = context.getString(R.string.liba_login_http_error_30011);
                break;
            case 30012:
                msg = context.getString(R.string.liba_login_http_error_30012);
                break;
            case 30013:
                msg = context.getString(R.string.liba_login_http_error_30013);
                break;
            case 30014:
                msg = context.getString(R.string.liba_login_http_error_30014);
                break;
            case 30015:
                msg = context.getString(R.string.liba_login_http_error_30015);
                break;
            case 30016:
                msg = context.getString(R.string.liba_login_http_error_30016);
                break;
            case 30017:
                msg = context.getString(R.string.liba_login_http_error_30017);
                break;
            case 30018:
                msg = context.getString(R.string.liba_login_http_error_30018);
                break;
            case 30019:
                msg = context.getString(R.string.liba_login_http_error_30019);
                break;
            case 30020:
                msg = context.getString(R.string.liba_login_http_error_30020);
                break;
            case 30021:
                msg = context.getString(R.string.liba_login_http_error_30021);
                break;
            case 30022:
                msg = context.getString(R.string.liba_login_http_error_30022);
                break;
            case 30023:
                msg = context.getString(R.string.liba_login_http_error_30023);
                break;
            case 30024:
                msg = context.getString(R.string.liba_login_http_error_30024);
                break;
            case 30025:
                msg = context.getString(R.string.liba_login_http_error_30025);
                break;
            case 30026:
                msg = context.getString(R.string.liba_login_http_error_30026);
                break;
            case 30027:
                msg = context.getString(R.string.liba_login_http_error_30027);
                break;
            // Negative codes drop their sign in the resource name: -1 maps to
            // liba_login_http_error_1 and -2 to liba_login_http_error_2. A positive 1 or 2 does
            // not reach these cases and takes the default.
            case -1:
                msg = context.getString(R.string.liba_login_http_error_1);
                break;
            case -2:
                msg = context.getString(R.string.liba_login_http_error_2);
                break;
            // Covers every unlisted code, including 0 and any value outside both blocks, so
            // callers always get some text to show.
            default:
                msg = context.getString(R.string.liba_login_http_error_default);
                break;
        }
        return msg;
    }



}
