/*
 * Hides the soft keyboard for the window that holds the given EditText.
 */
package oms.mmc.app.almanac.util;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

public class KeyboardUtils {

    /**
     * 关闭软键盘
     * @param context 上下文
     * @param editText 焦点所在的editText
     */
    public static void hideKeyboard(Context context, EditText editText) {
        // The EditText only supplies the window token, and flag 0 asks for no special hide
        // behaviour.
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
    }
}
