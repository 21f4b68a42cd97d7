/*
 * Plain holder of one share's data, which ShareManager copies field by field into ShareSDK's share
 * parameters; any field may be left null.
 */
package com.velviria.core.share.model;

import android.graphics.Bitmap;

/**
 * What one share sends: a title, the text, the link, and an image (a bitmap or a file).
 * description is the short text of a link card; text is sent when both are set.
 */
public class ShareContent {
    public String title;
    public String text;
    public String description;
    public String url;
    public Bitmap bitmap;
    public String imagePath;
}
