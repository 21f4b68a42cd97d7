/*
 * Adds one call to a plain ImageView that hands a URL to the shared Universal Image Loader
 * instance, which loads the picture and sets it on this view.
 */
package oms.mmc.liba_login.widget.image;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * ImageView that shows the picture at a URL, loaded and cached by Universal Image Loader (set up
 * by the application).
 */
public class SmartImageView extends ImageView {

    public SmartImageView(Context context) {
        super(context);
    }

    public SmartImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SmartImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setImageUrl(String url) {
        // The load runs asynchronously, so the picture appears once the loader delivers it, not
        // when this call returns.
        ImageLoader.getInstance().displayImage(url, this);
    }
}
