/*
 * Builds a plain-text ACTION_SEND intent, using title both as the subject and as the chooser
 * title, and starts the chooser; NEW_TASK lets the call work from a non-Activity context.
 */
package com.velviria.share;

import android.content.Context;
import android.content.Intent;

/**
 * Plain-text share through Android's own share sheet.
 */
public class SocialShare {

    public static void share(Context context, String title, String text) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, title);
        intent.putExtra(Intent.EXTRA_TEXT, text);
        Intent chooser = Intent.createChooser(intent, title);
        chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(chooser);
    }
}
