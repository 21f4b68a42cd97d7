/*
 * Caps an EditText at a maximum length and keeps a counter view showing how many characters
 * remain.
 */
package oms.mmc.app.almanac.dingyue.util;

import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.TextView;

public class InputLengthLimiter {
    /**
     * The LengthFilter stops input past maxLength, and the watcher updates counterView on each
     * change. Example: maxLength 20 with 5 characters shows 15, and empty text shows 20. The
     * counter is written only on change, so it keeps its current text until the first edit.
     */
    public static void bindLimit(final int maxLength, EditText editText, final TextView counterView){
        editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});

        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (!TextUtils.isEmpty(s)){
                    if (s.length() <= maxLength){
                        counterView.setText(String.valueOf(maxLength - s.length()));
                    }
                }else{
                    counterView.setText(String.valueOf(maxLength));
                }
            }

            @Override
            public void afterTextChanged(Editable s) {}
        });
    }
}
