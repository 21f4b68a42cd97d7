/*
 * Draws a square ring progress indicator: a light grey full circle as the track, then a red arc
 * from the top whose sweep is progress divided by maxProgress times 360 degrees. Progress can be
 * changed through setProgress on the UI thread, setProgressNotInUiThread from other threads (which
 * posts the redraw), or a message to the internal handler; each of the three stores the field and
 * leads to onDraw.
 */
package oms.mmc.app.almanac.home.common.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;

import com.velviria.util.StringResources;

import oms.mmc.app.almanac.R;

public class CircleProgressBar extends View {
	private final Paint paint;
	private final Context context;
	private final RectF arcRect;
	/**
	 * Width in pixels; half of it insets the arc rectangle so the stroke stays inside the view.
	 */
	private final int strokeWidth = 8;
	private int maxProgress = 100;
	private int progress = 10;
	
	/**
	 * The message's what field carries the new progress, and the redraw runs on the thread whose
	 * Looper the handler took when the view was constructed.
	 */
	private Handler progressHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			progress = msg.what;
			invalidate();
		}
	};

	public CircleProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		arcRect = new RectF();

		paint = new Paint();
	}

	public int getMaxProgress() {
		return maxProgress;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int w = getWidth();
		int h = getHeight();

		// A non-square view is drawn in the square of its shorter side at the top-left, e.g.
		// 200x120 gives a 120x120 ring.
		if (w != h) {
			int min = Math.min(w, h);
			w = min;
			h = min;
		}

		paint.setAntiAlias(true); // 消除锯齿
		paint.setColor(Color.rgb(0xe9, 0xe9, 0xe9));
		canvas.drawColor(Color.TRANSPARENT); // 设置画布背景颜色

		paint.setStrokeWidth(strokeWidth); // 设置画笔宽度
		paint.setStyle(Paint.Style.STROKE);
		// The stroke is centred on the rectangle edge, so insetting by 4 keeps the 8-pixel stroke
		// unclipped; for a 120 square the rectangle spans 4 to 116.
		arcRect.left = strokeWidth / 2; // 左上角x
		arcRect.top = strokeWidth / 2; // 左上角y
		arcRect.right = w - strokeWidth / 2; // 右下角x
		arcRect.bottom = h - strokeWidth / 2; // 右下角y

		// 绘制浅灰色圆圈，即进度条背景
		canvas.drawArc(arcRect, -90, 360, false, paint);

		paint.setColor(StringResources.getColor(R.color.alc_hl_color_red_first));
		// E.g. progress 10 of 100 gives 0.1, a 36 degree arc running clockwise from the top (-90).
		float percent = ((float) progress / (float) maxProgress);

		canvas.drawArc(arcRect, -90, 360 * percent, false, paint);
	}

	/**
	 * 设置最大进度值
	 * 
	 * @param maxProgress
	 */
	public void setMaxProgress(int maxProgress) {
		// Only stores the value; the ring changes at the next redraw.
		this.maxProgress = maxProgress;
	}

	/**
	 * 设置进度
	 * 
	 * @param progress
	 */
	public void setProgress(int progress) {
		this.progress = progress;
		invalidate();
	}
	
	public void setProgressNotInUiThread(int progress){
		this.progress = progress;
		postInvalidate();
	}
}
