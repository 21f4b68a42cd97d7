/*
 * Keeps references to three child views that callers style through the getters. The constructor
 * builds a default row of button, title and button. setLayout replaces all children with an
 * inflated layout and re-points the references through a breadth-first search. Buttons fetched
 * before setLayout therefore refer to views that are no longer shown, so callers should fetch them
 * afterwards.
 */
package oms.mmc.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Title bar: a left button, the title and a right button, made in code. setLayout puts another
 * layout in their place; its first Button is then the left one, its last Button the right one and
 * its first other TextView the title.
 */
public class MMCTopBarView extends LinearLayout {

    private Button leftButton;
    private Button rightButton;
    private TextView topTextView;

    public MMCTopBarView(Context context) {
        this(context, null);
    }

    public MMCTopBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        leftButton = new Button(context);
        leftButton.setText("返回");
        topTextView = new TextView(context);
        topTextView.setGravity(Gravity.CENTER);
        topTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        topTextView.setSingleLine(true);
        rightButton = new Button(context);
        // INVISIBLE rather than GONE, so the right button still takes its layout space.
        rightButton.setVisibility(INVISIBLE);
        addView(leftButton, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // Width 0 with weight 1 gives the title all the space left between the two buttons.
        addView(topTextView, new LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        addView(rightButton, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    public Button getLeftButton() {
        return leftButton;
    }

    public Button getRightButton() {
        return rightButton;
    }

    public TextView getTopTextView() {
        return topTextView;
    }

    public void setLayout(int layoutId) {
        // The old children are dropped first so the inflated layout is the only content;
        // attachToRoot true adds it directly under this view.
        removeAllViews();
        LayoutInflater.from(getContext()).inflate(layoutId, this, true);
        Button first = null;
        Button last = null;
        TextView title = null;
        List<View> stack = new ArrayList<View>();
        stack.add(this);
        // stack grows while it is read by index, so it acts as a FIFO queue and views are visited
        // level by level: a Button directly inside the root comes before one nested two levels
        // deep, whatever their order on screen.
        for (int i = 0; i < stack.size(); i++) {
            View view = stack.get(i);
            // Button extends TextView, so the Button check must come first, or a button would be
            // taken as the title.
            if (view instanceof Button) {
                if (first == null) {
                    first = (Button) view;
                }
                last = (Button) view;
            } else if (view instanceof TextView && title == null) {
                title = (TextView) view;
            } else if (view instanceof ViewGroup) {
                ViewGroup group = (ViewGroup) view;
                for (int c = 0; c < group.getChildCount(); c++) {
                    stack.add(group.getChildAt(c));
                }
            }
        }
        // With a single Button, first and last are the same view, so left and right both refer to
        // it; with no Button, the previous references are kept even though removeAllViews took
        // their views out.
        if (first != null) {
            leftButton = first;
            rightButton = last;
        }
        if (title != null) {
            topTextView = title;
        }
    }
}
