/*
 * Appends text to a SpannableStringBuilder and covers exactly the new characters with the given
 * spans. Every append variant and appendLink goes through append, so its range rule holds for all
 * of them. The keyboard helpers focus an editor, put the cursor at its end and show the soft
 * input; hiding is handed to AppLauncher.
 */
package oms.mmc.app.almanac.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

/**
 * Builds styled text piece by piece: each append adds text and lays the given spans over just that
 * text. The other append names are the same call. Also the soft keyboard of the note editors.
 */
public class SpanUtils {

    public static void append(SpannableStringBuilder builder, CharSequence text, Object... spans) {
        // Measured before and after the append so the spans cover only the new text: builder "ab"
        // plus "cd" gives spans over 2..4.
        int start = builder.length();
        builder.append(text);
        int end = builder.length();
        for (Object span : spans) {
            // EXCLUSIVE_EXCLUSIVE keeps a span from growing over text appended later right next to
            // it; setting a span object that is already present only moves it, so each call needs
            // fresh span instances.
            builder.setSpan(span, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
    }

    public static void appendSpan(SpannableStringBuilder builder, CharSequence text, Object... spans) {
        append(builder, text, spans);
    }

    public static void appendSpans(SpannableStringBuilder builder, CharSequence text, Object... spans) {
        append(builder, text, spans);
    }

    public static void appendText(SpannableStringBuilder builder, CharSequence text, Object... spans) {
        append(builder, text, spans);
    }

    public static void appendStyled(SpannableStringBuilder builder, CharSequence text, Object... spans) {
        append(builder, text, spans);
    }

    public static void appendWithSpans(SpannableStringBuilder builder, CharSequence text, Object... spans) {
        append(builder, text, spans);
    }

    public static void appendParagraph(SpannableStringBuilder builder, CharSequence text, Object... spans) {
        append(builder, text, spans);
    }

    public static void appendNormal(SpannableStringBuilder builder, CharSequence text) {
        // No spans are passed, so the loop in append does nothing and the text stays plain.
        append(builder, text);
    }

    public static void appendPlainText(SpannableStringBuilder builder, CharSequence text) {
        append(builder, text);
    }

    /**
     * Text shown as a link: underlined and blue.
     */
    public static void appendLink(SpannableStringBuilder builder, CharSequence text) {
        // New span objects on each call, so earlier links keep their own ranges.
        append(builder, text, new UnderlineSpan(), new ForegroundColorSpan(Color.BLUE));
    }

    /**
     * Focus on the editor with the cursor after its text.
     */
    public static void prepareInput(Activity activity, EditText editText) {
        editText.requestFocus();
        // Cursor at the end: with text "abc" the selection goes to 3.
        editText.setSelection(editText.getText().length());
    }

    public static void showKeyboard(Activity activity, EditText editText) {
        // Focus comes first because showSoftInput acts on the view that has input focus;
        // SHOW_IMPLICIT marks the request as not made directly by the user.
        prepareInput(activity, editText);
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    public static void hideKeyboard(Activity activity, EditText editText) {
        AppLauncher.hideKeyboard(activity, editText);
    }
}
