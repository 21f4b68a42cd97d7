/*
 * Draws a compass dial turned by the current heading, a ring around it, and one selected marker
 * bitmap placed outside the ring at its configured bearing. It also draws a bubble moved by two
 * orientation values and clamped to a circle, a pointer, and two crossing centre lines. Callers
 * drive it through setOrientation, setDirections, setShowJiShen and setShowRing; all except
 * setDirections request a redraw. During onDraw, computeBitmapOffset stores the marker's ring
 * point in directionXY, and onTouchEvent hit-tests against that stored point, so taps match the
 * last drawn frame. The dial and pointer bitmaps are rescaled once, on the first draw.
 */
package oms.mmc.app.almanac.ui.luopan.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.Arrays;

import oms.mmc.app.almanac.R;
import oms.mmc.util.Logger;

public class CompassView extends View {
    private Bitmap compassBitmap = null;
    private Bitmap pointerBitmap = null;
    private Bitmap bubbleBitmap = null;
    private Bitmap yingguishenBitmap = null;
    private Bitmap yangguishenBitmap = null;
    private Bitmap xishenBitmap = null;
    private Bitmap shengmenBitmap = null;
    private Bitmap caishenBitmap = null;
    private Paint paint = new Paint();
    private Matrix matrix = new Matrix();
    /**
     * Set on the first onDraw. The dial and pointer are scaled to the width seen then and are not
     * rescaled if the view is resized later.
     */
    private boolean scaled = false;
    /**
     * Picks the marker bitmap via getDirectionBitmap and the bearing slot in directions; the
     * default 4 picks the last bitmap and the fifth slot.
     */
    private int jiShenIndex = 4;
    /**
     * Degrees the dial is turned; holds the negated heading passed to setOrientation.
     */
    private float rotation = 0;
    /**
     * Bearings in degrees, indexed by the marker selector and fed to computeBitmapOffset.
     */
    private int[] directions = {0, 1, 2, 3, 4};
    private double[] orientation = null;
    private boolean showRing = true;
    /**
     * Stays at 0,0 until a marker has been drawn; after that it holds view coordinates.
     */
    private float directionXY[] = new float[]{0, 0};// 吉神位置的x,y值
    private OnCompassViewClickListener clickListener = null;
    /**
     * Margin left around the dial for the markers, reset on each draw to the width of the last
     * marker bitmap.
     */
    private float edgeOffset = 0.0f;

    public CompassView(Context context) {
        this(context, null);
    }

    public CompassView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CompassView);
        int compassResId = a.getResourceId(R.styleable.CompassView_compass, 0);
        int pointerResId = a.getResourceId(R.styleable.CompassView_pointer, 0);
        int bubbleResId = a.getResourceId(R.styleable.CompassView_bubble, 0);
        int yingguishenResId = a.getResourceId(R.styleable.CompassView_yingguishen, 0);
        int yangguishenResId = a.getResourceId(R.styleable.CompassView_yangguishen, 0);
        int xishenResId = a.getResourceId(R.styleable.CompassView_xishen, 0);
        int shengmenResId = a.getResourceId(R.styleable.CompassView_shengmen, 0);
        int caishenResId = a.getResourceId(R.styleable.CompassView_caishen, 0);
        a.recycle();

        compassBitmap = BitmapFactory.decodeResource(getResources(), compassResId);
        pointerBitmap = BitmapFactory.decodeResource(getResources(), pointerResId);
        bubbleBitmap = BitmapFactory.decodeResource(getResources(), bubbleResId);
        yingguishenBitmap = BitmapFactory.decodeResource(getResources(), yingguishenResId);
        yangguishenBitmap = BitmapFactory.decodeResource(getResources(), yangguishenResId);
        xishenBitmap = BitmapFactory.decodeResource(getResources(), xishenResId);
        shengmenBitmap = BitmapFactory.decodeResource(getResources(), shengmenResId);
        caishenBitmap = BitmapFactory.decodeResource(getResources(), caishenResId);

        yingguishenBitmap = Bitmap.createBitmap(yingguishenBitmap, 0, 0, yingguishenBitmap.getWidth(), yingguishenBitmap.getHeight());
        yangguishenBitmap = Bitmap.createBitmap(yangguishenBitmap, 0, 0, yangguishenBitmap.getWidth(), yangguishenBitmap.getHeight());
        xishenBitmap = Bitmap.createBitmap(xishenBitmap, 0, 0, xishenBitmap.getWidth(), xishenBitmap.getHeight());
        shengmenBitmap = Bitmap.createBitmap(shengmenBitmap, 0, 0, shengmenBitmap.getWidth(), shengmenBitmap.getHeight());
        caishenBitmap = Bitmap.createBitmap(caishenBitmap, 0, 0, caishenBitmap.getWidth(), caishenBitmap.getHeight());

    }

    /**
     * Uses the spec size for EXACTLY and AT_MOST alike; only an unspecified spec falls back to the
     * current dial bitmap width.
     */
    private int measureSize(int measureSpec) {
        int mode = MeasureSpec.getMode(measureSpec);
        int size = MeasureSpec.getSize(measureSpec);
        if (mode == MeasureSpec.UNSPECIFIED) {
            size = compassBitmap.getWidth();
        }
        return size;
    }

    private void updateDirectionXY(float pWidth, float x, float y) {
        // Converts a ring point, given relative to the dial centre with y pointing up, into view
        // coordinates. For a 600-pixel dial and a 60-pixel edge the centre lands at 360, so x=300,
        // y=0 gives (660, 360).
        directionXY = new float[]{pWidth / 2f + x + edgeOffset, pWidth / 2f - y + edgeOffset};
    }

    private void drawRotatedBitmap(Canvas canvas, Paint paint, float pWidth, int jiShen, Bitmap b) {
        // Skips drawing when the selector is past the end of directions, which with a four-entry
        // array happens for the default selector 4.
        if (b != null && jiShen < directions.length) {
            float[] f = computeBitmapOffset(b, pWidth, directions[jiShen]);
            // The y offset is negated because computeBitmapOffset works with y pointing up, while
            // the centred canvas has y pointing down.
            canvas.drawBitmap(b, f[0], -f[1], paint);
        }
    }

    public void setOrientation(float fangwei, double[] orientation) {
        // Stored negated so the dial turns opposite to the heading; elements 0 and 1 of
        // orientation later scale the bubble offset.
        rotation = -fangwei;
        this.orientation = orientation;
        invalidate();
    }

    public void setShowRing(boolean is) {
        showRing = is;
        invalidate();
    }

    public void setDirections(int[] faingwei) {
        // Arrays with fewer than four entries are ignored. No redraw is requested, so a new array
        // only shows on the next draw.
        if (faingwei.length >= 4) {
            this.directions = faingwei;
            logCompass("mFangwei = " + Arrays.toString(directions));
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Paint paint = this.paint;
        paint.setAntiAlias(true);
        paint.setColor(Color.RED);
        paint.setFilterBitmap(true);
        int pWidth = getWidth();
        int height = getHeight();
        logCompass("draw, pWidth=" + pWidth + ", height=" + height);
        float cX = pWidth / 2.0F;
        float cY = height / 2.0F;
        // From here on, drawing is relative to the view centre until the translate before the
        // centre lines undoes it.
        canvas.translate(cX, cY);

        edgeOffset = caishenBitmap.getWidth() * 1.0f;
        int bWidth = compassBitmap.getWidth();
        int bHeight = compassBitmap.getHeight();

        if (!scaled) {// 缩放图片
            scaled = true;
            logCompass("draw, scale CompassBitmap.");
            // Shrinks the dial so that it fits the width with an edgeOffset margin on each side. A
            // 720-pixel view, a 60-pixel margin and a 1200-pixel dial give 0.5, producing a
            // 600-pixel dial.
            float scale = (((float) pWidth - 2.0f * edgeOffset)) / bWidth;
            matrix.reset();
            matrix.postScale(scale, scale);
            compassBitmap = Bitmap.createBitmap(compassBitmap, 0, 0, bWidth, bHeight, matrix, true);

            bWidth = pointerBitmap.getWidth();
            bHeight = pointerBitmap.getHeight();
            matrix.reset();
            // The pointer gets the same factor, so it keeps its size relative to the dial.
            matrix.postScale(scale, scale, (float) bWidth, (float) bHeight);
            pointerBitmap = Bitmap.createBitmap(pointerBitmap, 0, 0, bWidth, bHeight, matrix, true);
        }

        bWidth = compassBitmap.getWidth();
        bHeight = compassBitmap.getHeight();

        // draw circle
        {
            canvas.rotate(rotation);
            canvas.drawBitmap(compassBitmap, -compassBitmap.getWidth() / 2.0F, -compassBitmap.getHeight() / 2.0F, paint);
            // Undoing the rotation keeps the ring, the bubble and the later pointer rotation in
            // unrotated canvas space.
            canvas.rotate(-rotation);

            paint.setStrokeWidth(3);
            paint.setAntiAlias(true);
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(getResources().getColor(R.color.alc_luopan_circle));
            // The radius runs through the middle of the marker margin, half a marker width beyond
            // the dial edge.
            canvas.drawCircle(0, 0, bWidth / 2.0f + caishenBitmap.getWidth() / 2.0f, paint);
        }

        // draw 吉神
        {
            if (showRing) {
                // Passing the dial width makes computeBitmapOffset place the marker on a circle of
                // the dial radius.
                drawRotatedBitmap(canvas, paint, bWidth, jiShenIndex, getDirectionBitmap(jiShenIndex));
            }
        }

        // draw 气泡
        {
            int width = bubbleBitmap.getWidth();
            int distance = pointerBitmap.getHeight() / 2 - width / 4; // 气泡离中心点的距离
            int offset = width / 2;
            float fX = 0.0f;
            float fY = 0.f;

            if (orientation != null) {
                double dX = orientation[0];
                double dY = orientation[1];
                // Elements 0 and 1 act as fractions of distance. Canvas y points down, so a
                // positive orientation[1] moves the bubble down.
                fX += dX * distance;
                fY += dY * distance;
                float dR = fX * fX + fY * fY;
                // Outside the circle, the point is pulled back onto it along the same line through
                // the centre. With distance 100 and orientation (1, 1), fX and fY are both 100,
                // slope is 1, and both become about 70.7.
                if (dR > (float) (distance * distance)) {
                    float slope = fY / fX;
                    float limitedX = (float) ((float) distance / Math.sqrt(1.0f + slope * slope));
                    // The square root drops the sign, so it is restored from fX.
                    if (!(fX > 0.0f))
                        limitedX = -limitedX;
                    fX = limitedX;
                    fY = slope * fX;
                }
            }

            fX -= offset;// 中心对称移动，显示气泡
            fY -= offset;
            canvas.drawBitmap(bubbleBitmap, fX, fY, paint);
        }

        {// 画指针
            // Reset clears the stroke style and width set for the ring before the pointer bitmap
            // is drawn.
            paint.reset();
            paint.setAntiAlias(true);
            paint.setColor(Color.RED);
            paint.setFilterBitmap(true);
            // The extra 180 degrees flips the pointer bitmap relative to the dial's rotation.
            float degrees = 180 + rotation;
            canvas.rotate(degrees);
            canvas.drawBitmap(pointerBitmap, -pointerBitmap.getWidth() / 2.0F, -pointerBitmap.getHeight() / 2.0F, paint);
            canvas.rotate(-degrees);
        }

        {// 画中心线
            // Back to view coordinates. The lines span the dial's width and height starting at
            // edgeOffset and cross at the dial centre.
            canvas.translate(-cX, -cY);
            paint.setStrokeWidth(1);
            float width = compassBitmap.getWidth() / 2.0f + edgeOffset;
            canvas.drawLine(edgeOffset, cY, compassBitmap.getWidth() + edgeOffset, cY, paint);
            canvas.drawLine(width, edgeOffset, width, compassBitmap.getHeight() + edgeOffset, paint);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = measureSize(widthMeasureSpec);
        int height = measureSize(heightMeasureSpec);
        logCompass("onMeasure, measuredWidth=" + width + ", measuredHeight=" + height);
        // Width is used for both dimensions, so the view is always square. This matches
        // updateDirectionXY, which derives both centre coordinates from one width.
        setMeasuredDimension(width, width);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        logCompass("event.getX()=" + x + ", event.getY()=" + y);
        // Accepts taps within one marker width of the stored ring point on each axis, a square two
        // marker widths across. The point is whatever the last draw stored, even when the ring is
        // hidden.
        int width = getDirectionBitmap(jiShenIndex).getWidth();
        float px = directionXY[0];
        float py = directionXY[1];
        logCompass("width=" + width + ", mFangWeiXY.px=" + px + ", mFangWeiXY.py=" + py);
        if (Math.abs(x - px) <= width && Math.abs(y - py) <= width) {
            if (clickListener != null) {
                clickListener.onJiShenClick(jiShenIndex);
            }
        }
        // The event always also goes to the default handling, whether or not the listener fired.
        return super.onTouchEvent(event);
    }

    public void setOnCompassViewClickListener(OnCompassViewClickListener l) {
        clickListener = l;
    }

    public interface OnCompassViewClickListener {
        void onJiShenClick(int jiShen);
    }

    private void logCompass(String msg) {
        Logger.e("[compass] " + msg);
    }

    public void setShowJiShen(int jishen) {
        jiShenIndex = jishen;
        invalidate();
    }

    /**
     * 计算旋转图片时的左边距和上边距
     *
     * @return 返回一个数组arr, arr[0]为左边距, arr[1]为上边距.
     */
    private float[] computeBitmapOffset(Bitmap b, float pWidth, float orientation) {
        int bWidth = b.getWidth();
        // Bearing and dial rotation are added and corrected once into the 0 to 360 range. For
        // example, heading 30 (rotation -30) and bearing 120 give 90.
        float angle = rotation + orientation;// 旋转角度的调整
        if (angle < 0) {
            angle += 360;
        } else if (angle > 360) {
            angle -= 360;
        }

        float cX = pWidth / 2.0f;

        // Sine and cosine are rounded to three decimals so that exact compass points give exact
        // zeros. Angle 0 points straight up and angles grow clockwise.
        double pc = Math.round(Math.sin(angle * Math.PI / 180.0) * 1000);
        double qc = Math.round(Math.cos(angle * Math.PI / 180.0) * 1000);

        float px = (float) (pc / 1000.0 * cX);
        float py = (float) (qc / 1000.0 * cX);
        // The touch target is stored before the corner adjustments, so it is the ring point itself
        // rather than the bitmap corner.
        updateDirectionXY(pWidth, px, py);

        if (angle < 0) { // 逆时针
            angle = -angle;
        }

        // Truncated to whole degrees for the case checks, so 89.6 counts as 89.
        int rad = angle > 360 ? (int) (angle - 360) : (int) angle;

        // Each case turns the ring point into the bitmap's top-left corner (y up) so the bitmap
        // sits outside the ring; at 0 degrees it is centred horizontally with its bottom on the
        // ring. Angles strictly between 90 and 180 match no case and keep the ring point as the
        // corner, which already puts the bitmap outside in that quarter.
        if (rad == 0 || 360 == rad) { // 北
            px -= bWidth / 2.0f;
            py += bWidth;
        } else if (rad > 0 && rad < 90) {
            px -= 0;
            py += bWidth;
        } else if (90 == rad) { // 正东
            px -= 0;
            py += bWidth / 2.0f;
        } else if (rad == 180) { // 正南
            px -= bWidth / 2.0f;
            py -= 0;
        } else if (180 < rad && rad < 270) { // 西南
            px -= bWidth;
            py -= 0;
        } else if (270 == rad) { // 正西
            px -= bWidth;
            py += bWidth / 2.0f;
        } else if (270 < rad && rad < 360) { // 西北
            px -= bWidth;
            py += bWidth;
        }
        return new float[]{px, py};
    }

    /**
     * 获取吉神图片
     */
    private Bitmap getDirectionBitmap(int shenId) {
        Bitmap b;
        // Selectors 0 to 3 each choose their own bitmap; every other value, including the default
        // 4 and negatives, falls to the last one.
        switch (shenId) {
            case 0:
                b = yingguishenBitmap;
                break;
            case 1:
                b = yangguishenBitmap;
                break;
            case 2:
                b = xishenBitmap;
                break;
            case 3:
                b = shengmenBitmap;
                break;
            default:
                b = caishenBitmap;
                break;
        }
        return b;
    }
}
