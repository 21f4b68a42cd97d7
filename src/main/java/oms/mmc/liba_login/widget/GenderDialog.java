/*
 * Builds a title-less dialog whose only content is a radio group of three gender choices, with the
 * choice matching the given code checked.
 */
package oms.mmc.liba_login.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import oms.mmc.liba_login.R;

/**
 * The gender choices (male "0", female "1", not given "2") with the current one checked.
 */
public class GenderDialog extends Dialog {

    public GenderDialog(Context context, String sex) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        RadioGroup group = new RadioGroup(context);
        int[] texts = {R.string.liba_login_text_boy, R.string.liba_login_text_girl, R.string.liba_login_text_nothing};
        // Buttons are added in the order of texts, so index i is the code that button stands for.
        for (int i = 0; i < texts.length; i++) {
            RadioButton button = new RadioButton(context);
            button.setText(texts[i]);
            group.addView(button);
            // Compares the index as text with sex, so "1" checks the second button; null or any
            // other value leaves every button unchecked.
            button.setChecked(String.valueOf(i).equals(sex));
        }
        setContentView(group);
    }
}
