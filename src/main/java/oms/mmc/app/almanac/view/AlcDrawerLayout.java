/*
 * Draws a DrawerLayout's children so that the scrim over the content starts at the action bar
 * height instead of at the top. The constructor resolves that height once. drawChild clips the
 * content to the gap left by opaque full-height drawers and has ViewGroup's own drawChild paint
 * the child. It then reads the scrim opacity, scrim color, edge shadows and drag helpers from
 * DrawerLayout's private fields through reflection, and draws the scrim or a drawer shadow itself.
 * The gravity helpers sort each child into content or a left or right drawer.
 */
package oms.mmc.app.almanac.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.widget.ViewDragHelper;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import oms.mmc.app.almanac.R;
import oms.mmc.util.Logger;

public class AlcDrawerLayout extends DrawerLayout {
    /**
     * Reused for every scrim draw; only its color changes from frame to frame.
     */
    private Paint scrimPaint = new Paint();
    /**
     * Pixel height of the theme's action bar, resolved once in the constructor and used as the
     * scrim's top edge; stays 0 if the theme defines none.
     */
    private int actionBarHeight = 0;
    public AlcDrawerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.actionBarHeight = getActionBarSize(context);
}

    /**
     * Resolves the actionBarSize theme attribute to pixels. From API 11 on it uses the platform
     * attribute, and below that the app's own attribute. Returns 0 when the theme does not resolve
     * it.
     */
    private int getActionBarSize(Context context) {
        int result = 0;
        TypedValue tv = new TypedValue();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            if (context.getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true)) {
                result = TypedValue.complexToDimensionPixelSize(tv.data,getResources().getDisplayMetrics());
            }
        } else {
            if (context.getTheme().resolveAttribute(R.attr.actionBarSize, tv, true)) {
                result = TypedValue.complexToDimensionPixelSize(tv.data,getResources().getDisplayMetrics());
            }
        }
        return result;
    }

    /**
     * Only a background that reports itself fully opaque counts. A drawer with no background or a
     * translucent one does not hide the content behind it, so it must not narrow the clip.
     */
    private static boolean hasOpaqueBackground(View v) {
        final Drawable bg = v.getBackground();
        if (bg != null) {
            return bg.getOpacity() == PixelFormat.OPAQUE;
        }
        return false;
    }

    /**
     * True only when every gravity bit in checkFor is set in the drawer's absolute gravity, so a
     * START drawer in a left-to-right layout passes a LEFT check.
     */
    boolean checkDrawerViewAbsoluteGravity(View drawerView, int checkFor) {
        final int absGravity = getDrawerViewAbsoluteGravity(drawerView);
        return (absGravity & checkFor) == checkFor;
    }

    @Override
    protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
        final int height = getHeight();
        final boolean drawingContent = isContentView(child);
        // The content is clipped to the horizontal span that opaque drawers do not cover, and the
        // scrim later fills the same span.
        int clipLeft = 0, clipRight = getWidth();
        final int restoreCount = canvas.save();
        // Only drawers that are visible, opaque and at least as tall as this layout narrow the
        // clip, because only they fully hide the content beneath them. For example, in a
        // 1080px-wide layout a left drawer whose right edge is at 300 gives a clip of 300 to 1080.
        if (drawingContent) {
            final int childCount = getChildCount();
            for (int i = 0; i < childCount; i++) {
                final View v = getChildAt(i);
                if (v == child || v.getVisibility() != VISIBLE
                        || !hasOpaqueBackground(v) || !isDrawerView(v)
                        || v.getHeight() < height) {
                    continue;
                }
                if (checkDrawerViewAbsoluteGravity(v, Gravity.LEFT)) {
                    final int vright = v.getRight();
                    if (vright > clipLeft)
                        clipLeft = vright;
                } else {
                    final int vleft = v.getLeft();
                    if (vleft < clipRight)
                        clipRight = vleft;
                }
            }
            canvas.clipRect(clipLeft, 0, clipRight, getHeight());
        }
        boolean result = true;
        float mScrimOpacity = 0f;
        int mScrimColor = 0;
        Drawable mShadowLeft = null;
        Drawable mShadowRight = null;
        ViewDragHelper mLeftDragger = null;
        ViewDragHelper mRightDragger = null;
        // For this class, the superclass is DrawerLayout, whose private fields are read below, and
        // its superclass is ViewGroup, whose drawChild is called to paint the child.
        Class superClass = this.getClass().getSuperclass();
        try {
            Method drawChild = superClass.getSuperclass().getDeclaredMethod("drawChild", Canvas.class, View.class, long.class);
            drawChild.setAccessible(true);
            // A throwaway ViewGroup serves as the receiver of the reflected drawChild. That call
            // renders the child into the clipped canvas without going through DrawerLayout's own
            // drawChild.
            ViewGroup viewGroup = new ViewGroup(getContext()) {
                @Override
                protected void onLayout(boolean changed, int l, int t, int r, int b) {

                }
            };
            result = (boolean) drawChild.invoke(viewGroup, canvas, child, drawingTime);
            drawChild.setAccessible(false);

            // Drawer state is read from DrawerLayout's private fields by name. If any lookup
            // throws, the values not yet read keep the defaults set above, and result stays true
            // unless drawChild had already returned.
            Field scrimOpacity = superClass.getDeclaredField("mScrimOpacity");
            scrimOpacity.setAccessible(true);
            mScrimOpacity = (float) scrimOpacity.getFloat(this);
            scrimOpacity.setAccessible(false);

            Field scrimColor = superClass.getDeclaredField("mScrimColor");
            scrimColor.setAccessible(true);
            mScrimColor = (int) scrimColor.getInt(this);
            scrimColor.setAccessible(false);

            Field shadowLeft = superClass.getDeclaredField("mShadowLeft");
            shadowLeft.setAccessible(true);
            mShadowLeft = (Drawable) shadowLeft.get(this);
            shadowLeft.setAccessible(false);

            Field shadowRight = superClass.getDeclaredField("mShadowRight");
            shadowRight.setAccessible(true);
            mShadowRight = (Drawable) shadowRight.get(this);
            shadowRight.setAccessible(false);

            Field leftDragger = superClass.getDeclaredField("mLeftDragger");
            leftDragger.setAccessible(true);
            mLeftDragger = (ViewDragHelper) leftDragger.get(this);
            leftDragger.setAccessible(false);

            Field rightDragger = superClass.getDeclaredField("mRightDragger");
            rightDragger.setAccessible(true);
            mRightDragger = (ViewDragHelper) rightDragger.get(this);
            rightDragger.setAccessible(false);

        } catch (Exception e) {
            e.printStackTrace();
        }

        // Restoring before the scrim and shadows removes the content clip, so shadows beside a
        // drawer are not cut off by it.
        canvas.restoreToCount(restoreCount);
        // The scrim covers only the content span, from the action bar's bottom down. Its alpha is
        // the scrim color's alpha scaled by the open fraction: color 0x99000000 at opacity 0.5
        // gives 153 × 0.5 = 76, so the paint color is 0x4C000000.
        if (mScrimOpacity > 0 && drawingContent) {
            final int baseAlpha = (mScrimColor & 0xff000000) >>> 24;
            final int imag = (int) (baseAlpha * mScrimOpacity);
            final int color = imag << 24 | (mScrimColor & 0xffffff);
            scrimPaint.setColor(color);
            canvas.drawRect(clipLeft, actionBarHeight, clipRight, getHeight(), scrimPaint);
            Logger.e( "[drawerlayout] draw scrim, color=" + color);
        } else if (mShadowLeft != null && checkDrawerViewAbsoluteGravity(child, Gravity.LEFT)) {
            final int shadowWidth = mShadowLeft.getIntrinsicWidth();
            final int childRight = child.getRight();
            final float alpha = Math.max(0, Math.min((float) childRight / mLeftDragger.getEdgeSize(), 1.f));
            mShadowLeft.setBounds(childRight, child.getTop(), childRight + shadowWidth, child.getBottom());
            mShadowLeft.setAlpha((int) (0xff * alpha));
            mShadowLeft.draw(canvas);
        } else if (mShadowRight != null && checkDrawerViewAbsoluteGravity(child, Gravity.RIGHT)) {
            final int shadowWidth = mShadowRight.getIntrinsicWidth();
            final int childLeft = child.getLeft();
            final float alpha = Math.max(0, Math.min((float) (getWidth() - childLeft) / mRightDragger.getEdgeSize(), 1.f));
            mShadowRight.setBounds(childLeft - shadowWidth, child.getTop(), childLeft, child.getBottom());
            mShadowRight.setAlpha((int) (0xff * alpha));
            mShadowRight.draw(canvas);
        }
        // Returns ViewGroup's drawChild result, or true if the reflected call failed before
        // returning.
        return result;
    }
    /**
     * Resolves the drawer's layout gravity against this layout's direction, so START and END
     * become LEFT or RIGHT.
     */
    int getDrawerViewAbsoluteGravity(View drawerView) {
        final LayoutParams lp = (LayoutParams) drawerView.getLayoutParams();
        final int gravity = lp.gravity;
        return GravityCompat.getAbsoluteGravity(gravity,
                ViewCompat.getLayoutDirection(this));
    }

    /**
     * Content is the child whose layout gravity is exactly NO_GRAVITY; any other gravity marks a
     * drawer candidate.
     */
    boolean isContentView(View child) {
        final LayoutParams lp = (LayoutParams) child.getLayoutParams();
        return lp.gravity == Gravity.NO_GRAVITY;
    }
    /**
     * Unlike getDrawerViewAbsoluteGravity, this resolves against the child's own layout direction,
     * and any horizontal gravity bit makes the child a drawer.
     */
    boolean isDrawerView(View child) {
        final int absGravity = GravityCompat.getAbsoluteGravity(
                ((LayoutParams) child.getLayoutParams()).gravity,
                ViewCompat.getLayoutDirection(child));
        return (absGravity & (Gravity.LEFT | Gravity.RIGHT)) != 0;
    }
}
