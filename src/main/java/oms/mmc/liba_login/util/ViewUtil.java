/*
 * Small view helpers for the account screens: text fallbacks, caret placement, key/value rows, a
 * left-side drawable and gender labels. The row helpers need a layout with children keyText,
 * valueText and view, and they style those children through their own resources.
 */
package oms.mmc.liba_login.util;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import oms.mmc.liba_login.R;

public class ViewUtil {
    public static String getTextOrDefault(Context context, String text) {
        // Null or empty text shows the shared placeholder string.
        return TextUtils.isEmpty(text) ? context.getString(R.string.liba_login_text_nothing) : text;
    }

    public static void moveCursorToEnd(EditText editText) {
        final CharSequence text = editText.getText();
        if (text != null) {
            // An EditText's text is an Editable, which is Spannable. Putting the selection at the
            // text's length places the caret after the last character.
            Spannable spanText = (Spannable) text;
            Selection.setSelection(spanText, text.length());
        }
    }

    public static void setKeyValue(LinearLayout itemView, String key, String value) {
        // Rows set this way are styled as clickable.
        setKeyValueStyled(itemView, key, value, true);
    }

    public static void setKeyValueStyled(LinearLayout itemView, String key, String value,boolean canClick) {
        TextView keyText = (TextView) itemView.findViewById(R.id.keyText);
        TextView valueText = (TextView) itemView.findViewById(R.id.valueText);

        keyText.setText(key);
        valueText.setText(value);

        // Clickable rows show the view child and use the primary text colour. Other rows hide it
        // with GONE and use the secondary colour.
        if (canClick) {
            itemView.findViewById(R.id.view).setVisibility(View.VISIBLE);
            keyText.setTextColor(itemView.getResources().getColor(R.color.liba_login_primary_text));
        } else {
            itemView.findViewById(R.id.view).setVisibility(View.GONE);
            keyText.setTextColor(itemView.getResources().getColor(R.color.liba_login_second_text));
        }
    }

    /**
     * 设置textview左侧drawable
     */
    public static void setLeftDrawable(TextView textView, Drawable drawable, int distanceDp) {
        if (drawable != null) {
            // setCompoundDrawables draws nothing without bounds, so the bounds are set from the
            // drawable's minimum size. A null drawable leaves the TextView unchanged.
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            textView.setCompoundDrawables(drawable, null, null, null);//只放左边
            textView.setCompoundDrawablePadding(DensityUtil.dp2px(textView.getContext(), distanceDp));
        }
    }

    /**
     * 获取性别文字
     */
    public static String getGenderText(Context context, String gender) {
        // Codes "0", "1" and "2" map to strings; any other value, null included, is returned as it
        // was.
        String text = gender;
        if ("0".equals(gender)) {
            text = context.getString(R.string.liba_login_text_boy);
        } else if ("1".equals(gender)) {
            text = context.getString(R.string.liba_login_text_girl);
        } else if ("2".equals(gender)) {
            text = context.getString(R.string.liba_login_text_nothing);
        }
        return text;
    }

    /**
     * 设置需验证项的显示状态
     */
    public static void setVerifyItem(LinearLayout itemView, String key, String value) {
        TextView keyText = (TextView) itemView.findViewById(R.id.keyText);
        TextView valueText = (TextView) itemView.findViewById(R.id.valueText);
        keyText.setText(key);
        valueText.setText(value);

        // A non-empty value other than "0" counts as verified, so the row is greyed and disabled.
        // Otherwise, for example with "0", the value is replaced by the not-verified text and the
        // enabled state is left as it was.
        if (!TextUtils.isEmpty(value) && !"0".equals(value)) {
            itemView.findViewById(R.id.view).setVisibility(View.VISIBLE);
            keyText.setTextColor(itemView.getResources().getColor(R.color.liba_login_second_text));
            valueText.setTextColor(itemView.getResources().getColor(R.color.liba_login_second_text));
            itemView.setEnabled(false);

        } else {
            itemView.findViewById(R.id.view).setVisibility(View.VISIBLE);
            valueText.setText(R.string.liba_login_text_noverify);
            valueText.setTextColor(itemView.getResources().getColor(R.color.liba_login_second_text));

        }
    }

}
