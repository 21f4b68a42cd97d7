/*
 * Shows an almanac day by drawing the solar day number in a filled circle in the bottom-right
 * corner, over a background image chosen by the data's caiTuId. setAlmanacData stores the data,
 * sets visibility and sets the background, and onDraw reads the stored data; while it is null
 * nothing is drawn.
 */
package oms.mmc.app.almanac.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.View;

import oms.mmc.app.almanac.R;
import oms.mmc.app.almanac.data.AlmanacData;
import oms.mmc.app.almanac.data.AlmanacTextFormatter;

public class CaiTuView extends View {
    
    private Paint textPaint;
    private Paint circlePaint;
    private AlmanacData almanacData = null;
    
    public CaiTuView(Context context, AttributeSet attr) {
        super(context, attr);
        
        Resources resources = context.getResources();
        
        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FAKE_BOLD_TEXT_FLAG);
        textPaint.setColor(resources.getColor(R.color.oms_mmc_white));
        
        circlePaint = new Paint();
        circlePaint.setAntiAlias(true);
        circlePaint.setColor(resources.getColor(R.color.alc_hl_color_red_first));
    }
    
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (almanacData != null) {
            // The circle radius is a sixth of the view height, and the circle sits 10px in from
            // the right and bottom edges; a 180px-high view gives radius 30 and diameter 60.
            int width = this.getHeight() / 3 / 2;
            float x = this.getWidth() - width * 2 - 10;
            float y = this.getHeight() - width * 2 - 10;
            canvas.drawOval(new RectF(x, y, x + width * 2, y + width * 2), circlePaint);
            
            String day = String.valueOf(almanacData.solarDay);
            // Text size is the diameter minus a third of it, so radius 30 gives 60 - 20 = 40. The
            // string is centred on the circle's centre. Because ascent is negative, y minus ascent
            // puts the glyph tops 10px below the circle top, half of the 20px left over.
            float textWidth = width * 2 - width / 1.5f;
            textPaint.setTextSize(textWidth);
            final float textSize = textPaint.measureText(day);
            int textX = (int) (x + width - textSize / 2);
            int textY = (int) ((width * 2 - textWidth) / 2 + (y - textPaint.getFontMetrics().ascent));
            canvas.drawText(day, textX, textY, textPaint);
        }
    }
    
    public void setAlmanacData(AlmanacData almanacData) {
        // A null argument hides the view and drops its background.
        if (almanacData == null) {
            this.almanacData = null;
            setVisibility(View.INVISIBLE);
            setBackgroundDrawable(null);
        } else {
            this.almanacData = almanacData;
            setVisibility(View.VISIBLE);
            String imgName = "almanac_caitu_" + almanacData.caiTuId;
            // The drawable is looked up by name at run time, so its resource must be named
            // almanac_caitu_ followed by caiTuId.
            int imgResID = getResources().getIdentifier(imgName, "drawable", getContext().getPackageName());
            Bitmap myBitmap = BitmapFactory.decodeResource(getResources(), imgResID);
            Bitmap bitmap = AlmanacTextFormatter.processBitmap(getContext(), myBitmap);
            setBackgroundDrawable(new BitmapDrawable(bitmap));
        }
    }
}
