/*
 * Wraps a single-line, length-limited text field filled with a starting nickname and hands back
 * its trimmed text through getNickname.
 */
package oms.mmc.liba_login.widget;

import android.content.Context;
import android.text.InputFilter;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;

import oms.mmc.liba_login.util.DensityUtil;

/**
 * The nickname field of the "new nickname" dialog, filled with the current nickname.
 */
public class NicknameEditView extends LinearLayout {
    private static final int MAX_LENGTH = 16;
    private final EditText editText;

    public NicknameEditView(Context context, String nickname) {
        super(context);
        // 20 dp on the sides and half of that, 10 dp, on top, with no bottom padding.
        int padding = DensityUtil.dp2px(context, 20);
        setPadding(padding, padding / 2, padding, 0);
        editText = new EditText(context);
        editText.setSingleLine(true);
        // The filter is set before the text, so a longer starting nickname is cut to 16
        // characters.
        editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(MAX_LENGTH)});
        editText.setText(nickname);
        // Puts the cursor at the end of the text as it stands after filtering.
        editText.setSelection(editText.length());
        addView(editText, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    /** The typed nickname without spaces around it. */
    public String getNickname() {
        // Text of only spaces gives an empty string.
        return editText.getText().toString().trim();
    }
}
