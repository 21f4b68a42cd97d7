/*
 * Draws a fixed-layout card on a background image, placing text and many small picture glyphs at
 * points given in a 688 by 1072 design space and scaled to the view's real size in onDraw. setDate
 * does all the preparation. It turns two timestamps into year counts and a Lunar date into stem
 * and branch pictures, lunar month and day numerals, a row of solar-date digit pictures and three
 * animal pictures, storing each set in a bitmap field. onDraw only reads those fields through the
 * draw helpers, so setDate must run first; until it supplies a non-empty title nothing is drawn.
 * Resource images are found by building names from numbers and resolving them at run time.
 */
package oms.mmc.app.almanac.ui.zeri.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import com.velviria.common.TimeFormatter;
import com.velviria.alg.lunar.Lunar;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import oms.mmc.app.almanac.R;
import oms.mmc.app.almanac.data.AlmanacDataLoader;
import oms.mmc.util.Logger;

/**
 * 婚嫁数
 */
public class HunjiashuView extends View {

    /**
     * Reference width and height. Every *_POS pair below is an {x, y} in these units, multiplied
     * by width/688 and height/1072 when drawn.
     */
    private static final int[] DESIGN_SIZE = {688, 1072};

    /**
     * Title and subtitle are drawn as vertical character columns starting at these points, with
     * the title column to the right of the subtitle column.
     */
    private static final int[] TITLE_POS = {615, 200};
    private static final int[] SUBTITLE_POS = {550, 200};

    /**
     * Tops of the two year-count columns. drawNumberBitmaps may push both lower when the title or
     * subtitle column is long.
     */
    private static final int[] MONTH_NUMBER_POS = {618, 350};
    private static final int[] DAY_NUMBER_POS = {550, 350};

    /**
     * The x of YEAR_GANZHI_POS is shared by the lunar month and day entries; only the y of those
     * two entries is read.
     */
    private static final int[] YEAR_GANZHI_POS = {453, 157};
    private static final int[] LUNAR_MONTH_POS = {453, 380};
    private static final int[] LUNAR_DAY_POS = {453, 510};

    /**
     * Three side-by-side stem and branch columns. Only the y of YEAR_POS is used, so all three
     * share the same top.
     */
    private static final int[] YEAR_POS = {326, 53};
    private static final int[] MONTH_GANZHI_POS = {250, 53};
    private static final int[] DAY_GANZHI_POS = {176, 53};

    /**
     * Start of the horizontal solar-date row; ANIMAL_POS starts the row of three animals.
     */
    private static final int[] SOLAR_DATE_POS = {140, 220};
    private static final int[] ANIMAL_POS = {210, 435};

    private Drawable background;

    private Paint paint;
    private Bitmap[] solarDateBitmaps;                                           //公历显示图片
    private String title;                                      //标题
    private String subtitle;                                   //子标题
    /**
     * Numeral pictures for the first and second year counts, each ending with the shared sui
     * picture. Slots may be null, for example [ten, null, sui] for a count of 10.
     */
    private Bitmap[] monthBitmaps;
    private Bitmap[] dayBitmaps;
    /**
     * Slot 0 holds the gan picture and slot 1 the zhi picture, in the order returned by
     * getGanzhiIds.
     */
    private Bitmap[] yearGanzhiBitmaps = new Bitmap[2];                    //农历年干支
    private Bitmap[] monthGanzhiBitmaps = new Bitmap[2];                   //当月干支
    private Bitmap[] dayGanzhiBitmaps = new Bitmap[2];                     //当日干支
    private Bitmap[] lunarMonthBitmaps;                             //农历月份
    private Bitmap[] lunarDayBitmaps;                               //农历天数
    /**
     * Three animal pictures filled in setDate and drawn left to right.
     */
    private Bitmap[] animalBitmaps = new Bitmap[3];
    /**
     * Read by setDate to build the solar date; the draw code does not use it.
     */
    private Lunar lunar;


    public HunjiashuView(Context context) {
        this(context, null);
    }

    public HunjiashuView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Only the background is loaded here. Every other image waits for setDate, and onDraw's
     * empty-title check keeps the helpers from running before that.
     */
    public HunjiashuView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        paint = new Paint();
        paint.setAntiAlias(true);

        background = getResources().getDrawable(R.drawable.alc_zeri_hunjiashu_image);
    }

    /**
     * Keeps a year count in 1..99 for display: 0 becomes 1 and anything above 99 becomes 99.
     * Callers pass absolute values, so negatives do not reach it.
     */
    private int clampNumber(int number) {
        if (number == 0) {
            return 1;
        } else if (number > 99) {
            return 99;
        }
        return number;
    }

    /**
     * Maps a design x to pixels as origin plus factor times x, rounded by adding 0.5 before
     * truncating. With factor 0.5, x 615 gives 307.5 + 0.5 = 308.
     */
    private int scaleX(int orignw, float factor, int x) {
        return (int) (orignw + factor * x + 0.5f);
    }

    /**
     * Resolves a drawable by name at run time; getIdentifier returns 0 when no resource has that
     * name.
     */
    private int getDrawableId(String name) {
        return getResources().getIdentifier(name, "drawable", getContext().getPackageName());
    }

    /**
     * 画三个生肖
     */
    private void drawAnimals(Canvas canvas, Paint paint, int i, int j, float sx, float sy, int p) {
        // Each animal is placed k times its own width plus gap p to the right of the start, so the
        // row is evenly spaced when the three pictures share a width.
        int x = scaleX(i, sx, ANIMAL_POS[0]);
        int y = scaleY(j, sy, ANIMAL_POS[1]);
        for (int k = 0; k < animalBitmaps.length; k++) {
            Bitmap id = animalBitmaps[k];
            canvas.drawBitmap(id, x + k * (id.getWidth() + p), y, paint);
        }
    }

    /**
     * 竖排字体
     */
    private void drawVerticalText(Canvas canvas, String text, int x, int y, int spacing, Paint paint) {
        // Each character gets its own baseline, stepping down by text size plus spacing. With text
        // size 20 and spacing 3, the third character sits 46 pixels below the first.
        char[] chars = text.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            canvas.drawText(String.valueOf(chars[i]), x, y + (paint.getTextSize() + spacing) * i, paint);
        }
    }

    /**
     * Same rounding as scaleX, for the vertical axis.
     */
    private int scaleY(int originy, float factor, int y) {
        return (int) (originy + factor * y + 0.5f);
    }

    private void drawSolarDate(Canvas canvas, Paint paint, int i, int j, float sx, float sy, int p) {
        int x = scaleX(i, sx, SOLAR_DATE_POS[0]);
        int y = scaleY(j, sy, SOLAR_DATE_POS[1]);

        // Every step uses the first picture's width, so digits and the year, month and day marks
        // are laid out at one fixed pitch.
        int w = solarDateBitmaps[0].getWidth();
        for (int k = 0; k < solarDateBitmaps.length; k++) {
            Bitmap id = solarDateBitmaps[k];
            canvas.drawBitmap(id, x + k * (w + p), y, paint);
        }

    }

    /**
     * Numerals without the leading chu picture; used for the two year counts.
     */
    private Bitmap[] getNumberBitmaps(int number) {
        return buildNumberBitmaps(number, false);

    }

    /**
     * 生成农历月份数字图片，isDay 为真时前加零号图片。
     */
    private Bitmap[] buildLunarNumberBitmaps(int number, boolean isDay) {
        // Pictures are collected in a list and copied into a pre-sized array. If the array is
        // longer than the list, toArray writes null after the last picture, so trailing slots can
        // be null. Month 11 without the flag gets 3 slots and yields [ten, one, null], while month
        // 5 without it gets one slot, which drawLunarMonthAndDay centres.
        List<Bitmap> pics = new ArrayList<>();
        Logger.debug("[hunjia] getNumberHansBitmaps number is:" + number);


        String stringNumber = String.valueOf(number);
        Bitmap[] bitmaps = new Bitmap[stringNumber.length() + (number > 10 || (number < 10 && isDay) ? 1 : 0)];
        if (isDay) {
            // When the flag is set, the picture for digit 0 goes first, ahead of the month
            // numeral.
            pics.add(decodeBitmap(getHansNumberId(0)));
        }

        // Values 11 to 19 become the ten picture followed by the units digit. Values 10 and 1 to 9
        // become a single picture named by the whole number.
        if (number > 10 && number < 20) {

            pics.add(decodeBitmap(getHansNumberId(10)));
            pics.add(decodeBitmap(getHansNumberId(Integer.parseInt("" + stringNumber.charAt(1)))));

        }  else {
            pics.add( decodeBitmap(getHansNumberId(number)));
        }

        return pics.toArray(bitmaps);
    }

    /**
     * 生成汉字数字图片。zero 为真时小于10的数字前加“初”字图片
     */
    private Bitmap[] buildNumberBitmaps(int number, boolean zero) {
        Logger.debug("[hunjia] getNumberHansBitmaps number is:" + number);

        int index = 0;
        String stringNumber = String.valueOf(number);
        // One slot per digit, plus one for the 10 image (11-19 and 20 up, except multiples of ten)
        // or the chu image (below 10 with zero set). For 10 with zero set, the array has 2 slots
        // but only one is filled, so the last slot stays null.
        Bitmap[] bitmaps = new Bitmap[stringNumber.length() + (number > 10 && number < 20 ? 1 : number >= 20 ? (number % 10 == 0 ? 0 : 1) : number < 10 && zero ? 1 : 0)];


        // Traces: 15 gives [ten, five]; 20 gives [two, ten]; 23 gives [two, ten, three]; 7 with
        // zero gives [chu, seven]; 7 without gives [seven]; 10 gives the single ten picture.
        if (number > 10 && number < 20) {
            bitmaps[index++] = decodeBitmap(getHansNumberId(10));
            Logger.debug("[hunjia] bitmap id:" + Integer.parseInt("" + stringNumber.charAt(1)));
            bitmaps[index++] = decodeBitmap(getHansNumberId(Integer.parseInt("" + stringNumber.charAt(1))));

        } else if (number >= 20) {
            // The tens digit comes first, then ten, then the units digit unless it is 0.
            bitmaps[index++] = decodeBitmap(getHansNumberId(Integer.valueOf("" + stringNumber.charAt(0))));
            bitmaps[index++] = decodeBitmap(getHansNumberId(10));
            if (number % 10 != 0) {
                bitmaps[index++] = decodeBitmap(getHansNumberId(Integer.valueOf("" + stringNumber.charAt(1))));
            }
        } else if (zero) {
            bitmaps[index++] = decodeBitmap(R.drawable.alc_base_image_date_chu);
            bitmaps[index++] = decodeBitmap(getHansNumberId(number));
        } else {
            bitmaps[index++] = decodeBitmap(getHansNumberId(number));
        }

        return bitmaps;
    }

    private Bitmap decodeBitmap(int resId) {
        return BitmapFactory.decodeResource(getResources(), resId);
    }

    private void drawGanzhi(Canvas canvas, Paint paint, int i, int j, float sx, float sy, int p) {
        // All three columns share the y from YEAR_POS and differ only in x. In each column the
        // branch picture sits under the stem picture, one stem height plus gap p lower.
        int x = scaleX(i, sx, YEAR_POS[0]);
        int y = scaleY(j, sy, YEAR_POS[1]);

        canvas.drawBitmap(yearGanzhiBitmaps[0], x, y, paint);
        canvas.drawBitmap(yearGanzhiBitmaps[1], x, y + yearGanzhiBitmaps[0].getHeight() + p, paint);


        x = scaleX(i, sx, MONTH_GANZHI_POS[0]);
        canvas.drawBitmap(monthGanzhiBitmaps[0], x, y, paint);
        canvas.drawBitmap(monthGanzhiBitmaps[1], x, y + monthGanzhiBitmaps[0].getHeight() + p, paint);

        x = scaleX(i, sx, DAY_GANZHI_POS[0]);
        canvas.drawBitmap(dayGanzhiBitmaps[0], x, y, paint);
        canvas.drawBitmap(dayGanzhiBitmaps[1], x, y + dayGanzhiBitmaps[0].getHeight() + p, paint);
    }

    private int getHansNumberId(int i) {
        return getDrawableId("alc_base_image_num_hans_" + i);
    }

    private void drawLunarMonthAndDay(Canvas canvas, Paint paint, int i, int j, float sx, float sy, int p) {
        // The year stem and branch are drawn again at the top of the lunar column, in addition to
        // the copy drawGanzhi places.
        int x = scaleX(i, sx, YEAR_GANZHI_POS[0]);
        int y = scaleY(j, sy, YEAR_GANZHI_POS[1]);

        canvas.drawBitmap(yearGanzhiBitmaps[0], x, y, paint);
        canvas.drawBitmap(yearGanzhiBitmaps[1], x, y + yearGanzhiBitmaps[0].getHeight() + p, paint);


        y = scaleY(j, sy, LUNAR_MONTH_POS[1]);
        Bitmap bitmap;
        // h is the slot count, not the picture count. With one slot, the single numeral moves down
        // by half its height so it sits centred where two would stack. Null slots are skipped but
        // still advance k, so a null in the middle leaves an empty step.
        int h = lunarMonthBitmaps.length;
        for (int k = 0; k < lunarMonthBitmaps.length; k++) {
            if ((bitmap = lunarMonthBitmaps[k]) != null) {
                if (h == 1)
                    y += bitmap.getHeight() / 2;
                canvas.drawBitmap(bitmap, x, y + k * (bitmap.getHeight() + p), paint);
            }

        }

        // The day column holds the numerals followed by the day stem and branch appended in
        // setDate, all stacked downward from LUNAR_DAY_POS.
        y = scaleY(j, sy, LUNAR_DAY_POS[1]);
        for (int k = 0; k < lunarDayBitmaps.length; k++) {
            if ((bitmap = lunarDayBitmaps[k]) != null) {
                canvas.drawBitmap(bitmap, x, y + k * (bitmap.getHeight() + p), paint);
            }
        }
    }

    private int getArabicNumberId(int i) {
        return getDrawableId("alc_base_image_num_arb_" + i);
    }

    private void drawNumberBitmaps(Canvas canvas, Paint paint, int i, int j, float sx, float sy, int p) {

        int x, y;
        // Design-unit space between the title top (200) and the number columns (350), which is
        // 150.
        int _height = DAY_NUMBER_POS[1] - TITLE_POS[1];


        // Length of the longer text column in design units: characters times text size, divided by
        // sx to undo the scaling. onDraw sets text size to 40 times sx, so this comes to
        // characters times 40; a 4-character title gives 160.
        int stringLen = (int) (title.length() * paint.getTextSize() / sx + 0.5f);
        int stringLen2 = (int) (subtitle.length() * paint.getTextSize() / sx + 0.5f);
        stringLen = stringLen > stringLen2 ? stringLen : stringLen2;


        final int min_height = 350;
        int offsety = 0;
        // After a 40-unit margin the free space is 110. A 160-unit column pushes both number
        // columns down by 50, to design y 400, and the push is capped at 350.
        int __height = _height - 40;
        if (__height < stringLen) {
            offsety = stringLen - __height;
            if (offsety > min_height)
                offsety = min_height;
        }

        // The month column sits under the title column and the day column under the subtitle
        // column. Null slots from the numeral builders are skipped but keep their step.
        for (int k = 0; k < monthBitmaps.length; k++) {
            Bitmap id = monthBitmaps[k];
            if (id != null) {

                x = scaleX(i, sx, MONTH_NUMBER_POS[0]);
                y = scaleY(j, sy, MONTH_NUMBER_POS[1] + offsety);
                canvas.drawBitmap(id, x, y + k * (id.getHeight() + p), paint);
            }
        }

        for (int k = 0; k < dayBitmaps.length; k++) {
            Bitmap id = dayBitmaps[k];
            if (id != null) {
                x = scaleX(i, sx, DAY_NUMBER_POS[0]);
                y = scaleY(j, sy, DAY_NUMBER_POS[1] + offsety);
                canvas.drawBitmap(id, x, y + k * (id.getHeight() + p), paint);
            }
        }

    }

    private int getAnimalId(int i) {
        return getDrawableId("alc_base_image_animal_" + i);
    }

    /**
     * Splits a cyclical index into a stem index (g % 10) and a branch index (g % 12) and returns
     * the two drawable ids in that order; g 40 gives gan_0 and zhi_4.
     */
    private int [ ]getGanzhiIds(int g) {
        int n = g % 10, z = g % 12;
        int [] ids = new int[2];
        ids[0]= getDrawableId("alc_base_image_gan_" + n);
        ids[1]=getDrawableId("alc_base_image_zhi_" + z);

        return ids;
    }

    /**
     * 设置数据
     */
    public void setDate(String title, String subtitle, long day1, long day2, Lunar lunar) {
        Calendar now = Calendar.getInstance();
        Calendar cd1 = Calendar.getInstance();
        cd1.setTimeInMillis(day1);
        Calendar cd2 = Calendar.getInstance();
        cd2.setTimeInMillis(day2);
        // Whole years between now and each timestamp, made non-negative. The first count feeds
        // monthBitmaps under the title and the second feeds dayBitmaps under the subtitle.
        int d1 = Math.abs(TimeFormatter.yearsBetween(now, cd1));
        int d2 = Math.abs(TimeFormatter.yearsBetween(now, cd2));
        // 控制显示数字范围为1到99之间。
        int day1InNum = clampNumber(d1);
        int day2InNum = clampNumber(d2);
        this.title = title;
        this.subtitle = subtitle;
        this.lunar = lunar;


        Resources resources = getResources();
        // One sui picture is decoded, and the same Bitmap object is appended to both count arrays.
        Bitmap sui = decodeBitmap(R.drawable.alc_base_image_date_sui);

        Bitmap[] monthBitmaps = getNumberBitmaps(day1InNum);
        this.monthBitmaps = new Bitmap[monthBitmaps.length + 1];
        System.arraycopy(monthBitmaps, 0, this.monthBitmaps, 0, monthBitmaps.length);
        this.monthBitmaps[monthBitmaps.length] = sui;

        Bitmap[] dayBitmaps = getNumberBitmaps(day2InNum);
        this.dayBitmaps = new Bitmap[dayBitmaps.length + 1];
        System.arraycopy(dayBitmaps, 0, this.dayBitmaps, 0, dayBitmaps.length);
        this.dayBitmaps[dayBitmaps.length] = sui;


        // Stem and branch pictures for the lunar year, month and day cyclical indexes. The day
        // pair is also reused at the end of lunarDayBitmaps below.
        int [] imgIds = getGanzhiIds(lunar.getCyclicalYear());
        yearGanzhiBitmaps[0] = BitmapFactory.decodeResource(resources, imgIds[0]);
        yearGanzhiBitmaps[1] = BitmapFactory.decodeResource(resources, imgIds[1]);


        imgIds = getGanzhiIds(lunar.getCyclicalMonth());
        monthGanzhiBitmaps[0] = BitmapFactory.decodeResource(resources, imgIds[0]);
        monthGanzhiBitmaps[1] = BitmapFactory.decodeResource(resources, imgIds[1]);
        imgIds = getGanzhiIds(lunar.getCyclicalDay());
        dayGanzhiBitmaps[0] = BitmapFactory.decodeResource(resources, imgIds[0]);
        dayGanzhiBitmaps[1] = BitmapFactory.decodeResource(resources, imgIds[1]);


        // Calendar rebuilt from the Lunar object's solar fields. getSolarMonth goes straight into
        // Calendar.set and is printed with +1 below, so it is zero-based. Seconds and milliseconds
        // keep the current time's values.
        Calendar cd = Calendar.getInstance();
        cd.set(this.lunar.getSolarYear(), this.lunar.getSolarMonth(), this.lunar.getSolarDay(), this.lunar.getSolarHour(), this.lunar.getSolarMinute());

        int lunarMonth = lunar.getLunarMonth();
        int lunarDay = lunar.getLunarDay();
        // The loaded month text sets the leap flag when it contains either the simplified or the
        // traditional leap character.
        String cm = AlmanacDataLoader.load(getContext(), cd).lunarMonthStr;


        // Month values above 12 are reduced by 12 before the pictures are built.
        lunarMonthBitmaps = buildLunarNumberBitmaps(lunarMonth > 12 ? lunarMonth - 12 : lunarMonth, (cm.contains("闰") || cm.contains("閏")));

        // Day numerals, with chu before 1 to 9, plus two extra slots so the day stem and branch
        // draw at the bottom of the same column.
        Bitmap bitmaps[] = buildNumberBitmaps(lunarDay, true);
        lunarDayBitmaps = new Bitmap[bitmaps.length + 2];
        System.arraycopy(bitmaps, 0, this.lunarDayBitmaps, 0, bitmaps.length);
        this.lunarDayBitmaps[this.lunarDayBitmaps.length - 2] = dayGanzhiBitmaps[0];
        this.lunarDayBitmaps[this.lunarDayBitmaps.length - 1] = dayGanzhiBitmaps[1];

        String solarYear, solarMonth, solarDay;
        solarYear = String.valueOf(this.lunar.getSolarYear());
        solarMonth = String.valueOf(this.lunar.getSolarMonth() + 1);
        solarDay = String.valueOf(this.lunar.getSolarDay());

        //公历日期
        int j = 0;
        // One slot per digit of year, month and day, plus one for each of the three date marks. A
        // four-digit year, month 3 and day 15 need 4+1+1+1+2+1 = 10 slots.
        this.solarDateBitmaps = new Bitmap[solarYear.length() + solarMonth.length() + solarDay.length() + 1 + 1 + 1];
        for (int i = 0; i < solarYear.length(); i++) {
            this.solarDateBitmaps[j + i] = BitmapFactory.decodeResource(resources, getArabicNumberId(Integer.parseInt("" + solarYear.charAt(i))));
        }
        j += solarYear.length();
        this.solarDateBitmaps[j++] = BitmapFactory.decodeResource(resources, R.drawable.alc_base_image_date_nian);

        for (int i = 0; i < solarMonth.length(); i++) {
            this.solarDateBitmaps[j + i] = BitmapFactory.decodeResource(resources, getArabicNumberId(Integer.parseInt("" + solarMonth.charAt(i))));
        }
        j += solarMonth.length();
        this.solarDateBitmaps[j++] = BitmapFactory.decodeResource(resources, R.drawable.alc_base_image_date_yue);

        for (int i = 0; i < solarDay.length(); i++) {
            this.solarDateBitmaps[j + i] = BitmapFactory.decodeResource(resources, getArabicNumberId(Integer.parseInt("" + solarDay.charAt(i))));
        }
        j += solarDay.length();
        this.solarDateBitmaps[j++] = BitmapFactory.decodeResource(resources, R.drawable.alc_base_image_date_ri);

        // Animal index from the second timestamp's calendar year. The three pictures use that
        // index plus 1, 5 and 9 modulo 12, so index 11 gives 0, 4 and 8.
        int animalsIndex = Lunar.getAnimalIndex(cd2.get(Calendar.YEAR));
        this.animalBitmaps[0] = BitmapFactory.decodeResource(resources, getAnimalId((animalsIndex + 1) % 12));
        this.animalBitmaps[1] = BitmapFactory.decodeResource(resources, getAnimalId((animalsIndex + 5) % 12));
        this.animalBitmaps[2] = BitmapFactory.decodeResource(resources, getAnimalId((animalsIndex + 9) % 12));
        // The redraw is posted to the view's queue, so it runs on the UI thread after setDate
        // returns.
        post(new Runnable() {
            @Override
            public void run() {
                invalidate();
            }
        });
    }

    @Override
    protected void onDraw(Canvas canvas) {

        super.onDraw(canvas);
        // Before setDate supplies a non-empty title, nothing is drawn, not even the background.
        if (TextUtils.isEmpty(title))
            return;

        int p, w, h;
        w = getWidth();
        h = getHeight();
        // Separate x and y factors, so the card stretches to the view's aspect ratio. p is a
        // 5-unit gap scaled by width and used for horizontal rows. w is reused as a 5-unit gap
        // scaled by height for vertical stacks and text spacing. At 344 pixels wide, p = (int)(2.5
        // + 0.5) = 3.
        float factor_x = w / (float) DESIGN_SIZE[0];
        float factor_y = h / (float) DESIGN_SIZE[1];

        p = (int) (5 * factor_x + .5f);
        w = (int) (5 * factor_y + .5f);

        paint.setTextSize(40 * factor_x);

        // The background is painted first so text and pictures land on top of it.
        background.setBounds(0, 0, getWidth(), getHeight());
        background.draw(canvas);

        paint.setColor(Color.parseColor("#D4AF58"));

        drawVerticalText(canvas, title, scaleX(0, factor_x, TITLE_POS[0]), scaleY(0, factor_y, TITLE_POS[1]), w, paint);
        drawVerticalText(canvas, subtitle, scaleX(0, factor_x, SUBTITLE_POS[0]), scaleY(0, factor_y, SUBTITLE_POS[1]), w, paint);
        // Black is set after the two text columns; everything drawn after this is a picture.
        paint.setColor(Color.BLACK);

        drawNumberBitmaps(canvas, paint, 0, 0, factor_x, factor_y, w);

        drawLunarMonthAndDay(canvas, paint, 0, 0, factor_x, factor_y, w);

        drawGanzhi(canvas, paint, 0, 0, factor_x, factor_y, w);

        drawSolarDate(canvas, paint, 0, 0, factor_x, factor_y, p);

        drawAnimals(canvas, paint, 0, 0, factor_x, factor_y, p);
    }
}
