/*
 * Radio button that can draw an extra dot drawable, taken from the newkey styleable attribute,
 * along its top edge after the normal drawing. The dot is placed by the width of the top compound
 * drawable, and setRedDotVisibility shows or hides it and forces a redraw. The one-argument
 * constructor sets no drawable, so that form never draws a dot.
 */
package oms.mmc.app.almanac.customwidget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.RadioButton;

import oms.mmc.app.almanac.R;

public class NewRadioButton extends RadioButton {

    private int dotWidth, dotHeight;
    private Drawable dotDrawable;
    private boolean showRedDot = true;

    public NewRadioButton(Context context) {
        super(context);
    }

    public NewRadioButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.NewRadioButton);
        dotDrawable = typedArray.getDrawable(R.styleable.NewRadioButton_newkey);
        Drawable compoundDrawables[] = getCompoundDrawables();
        // Index 1 is the top compound drawable; when there is none, the dot offset uses width 0
        // and the dot is centred on the button.
        Drawable drawbales = compoundDrawables[1];
        if (drawbales != null) {
            dotWidth = drawbales.getMinimumWidth();
            dotHeight = drawbales.getMinimumHeight();
        }
    }

    @Override
    public void draw(final Canvas canvas) {
        super.draw(canvas);
        setGravity(Gravity.CENTER);
        int width = getMeasuredWidth();
        if (showRedDot && (dotDrawable != null)) {
            int dWidth = dotDrawable.getMinimumWidth();
            int dHeight = dotDrawable.getMinimumHeight();
            // Centres the dot on the icon's right edge: for width 100, icon width 40 and dot width
            // 10 the shift is 50 + 20 - 5 = 65, so the dot spans 65 to 75.
            canvas.translate(width / 2 + dotWidth / 2 - dWidth / 2, 0);
            dotDrawable.setBounds(0, 0, dWidth, dHeight);
            dotDrawable.draw(canvas);
        }
    }

    public void setRedDotVisibility(boolean show) {
        showRedDot = show;
        invalidate();
    }
}
