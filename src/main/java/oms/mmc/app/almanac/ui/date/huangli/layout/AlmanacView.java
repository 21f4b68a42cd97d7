/*
 * Abstract almanac day panel that a subclass skins by supplying the layout, the zodiac-animal
 * drawables and a mode number. setHuangLi is the entry point: it stores the AlmanacData and
 * inflates and binds the child views on its first call only. refreshViews then copies the data
 * into the views, building the festival text and the solar-term or holiday picture. Taps arrive at
 * onClick, which notifies the OnAlmanacListener with an action code or opens another screen or web
 * page, and for most targets records an analytics event. The context field stays null until the
 * first setHuangLi, so code that uses it needs that call first.
 */
package oms.mmc.app.almanac.ui.date.huangli.layout;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velviria.util.StringResources;
import com.velviria.feast.core.Feast;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import oms.mmc.app.almanac.R;
import oms.mmc.app.almanac.data.AlmanacData;
import oms.mmc.app.almanac.data.AlmanacTextFormatter;
import oms.mmc.app.almanac.ui.AlcWebBrowserActivity;
import oms.mmc.app.almanac.util.ActivityLauncher;
import oms.mmc.app.almanac.util.AlmanacConfig;
import oms.mmc.app.almanac.util.LocaleUtils;
import oms.mmc.util.Logger;

public abstract class AlmanacView extends LinearLayout implements View.OnClickListener {
    /**
     * Set only in initViews, not in the constructor, so it is null until the first setHuangLi.
     * getAnimalResId in the subclasses and the analytics call in onClick both read it.
     */
    protected Context context;

    private TextView jieqiText;
    private TextView holidayText;
    private TextView holidayMoreText;
    private TextView dayText;
    private TextView zeriImg;
    private ImageView holidayImage;
    private TextView holidayTv;
    private ImageView jieqiTv;
    private TextView dateText;
    private TextView weekText;
    private TextView yiTv;
    private TextView jiTv;
    private TextView heidaoTv;
    private TextView jishenXiTv;
    private TextView jishenCaiTv;
    private TextView jishenGuiTv;
    private TextView jishenShengTv;
    private TextView shichenGanText;
    private TextView shichenZhiText;
    private TextView shichenJixiongText;
    private TextView taishengTv;
    private TextView shengxiaoChongTv;
    private TextView shengxiaoChongAge;
    private ImageView zhengAnimalImage;
    private ImageView chongAnimalImage;
    private ImageView luopanIcon;

    private TextView wuxingGanTv;
    private TextView wuxingZhiTv;
    private TextView wuxingNayinTv;
    private TextView xingxiuTv;
    private TextView todayBaziYearTv;
    private TextView todayBaziMonthTv;
    private TextView todayBaziDayTv;
    private TextView todayBaziHourTv;
    private TextView pengzhuBaijiTv;
    private TextView shierShenTv;

    /**
     * The day being shown. Each setHuangLi replaces it, and refreshViews, updateCaiTuIcon and
     * onClick read it.
     */
    private AlmanacData almanacData;
    /**
     * May be null. Every notify method checks it, so with no listener a tap does nothing apart
     * from the analytics event.
     */
    private OnAlmanacListener listener;
    /**
     * Guards initViews so the layout is inflated and the views bound only once, however often
     * setHuangLi is called.
     */
    private boolean inflated = false;

    public AlmanacView(Context context) {
        super(context);
    }

    /**
     * Opens the compass screen for the current moment from Calendar.getInstance, not for the date
     * being displayed.
     */
    private void openLuoPanDirection() {
        Calendar calendar = Calendar.getInstance();
        ActivityLauncher.openLuoPan(getContext(), calendar);
    }

    /**
     * Inflates the subclass layout and caches every child view that is later filled or listened
     * to. findViewById returns null for an id the layout lacks. The setText and setOnClickListener
     * calls that follow assume the ids exist, except the shichen views, which refreshViews checks.
     */
    private void initViews(final Context context) {
        if(!inflated) {
            inflated = true;

            setOrientation(LinearLayout.VERTICAL);
            this.setBackgroundResource(R.drawable.alc_home_hl_top_bg_color);
            // Passing this as the root attaches the inflated layout here, so the findViewById
            // calls below can find its ids straight away.
            inflate(context, getInflateLayoutId(), this);
            this.context = context;
            jieqiText = (TextView) findViewById(R.id.alc_home_hl_top_fes_jieqi_text);
            holidayText = (TextView) findViewById(R.id.alc_home_hl_fes_holiday_text);
            dayText = (TextView) findViewById(R.id.alc_home_hl_top_day_text);
            zeriImg = (TextView) findViewById(R.id.alc_home_hl_zeri_img);
            holidayImage = (ImageView) findViewById(R.id.alc_home_hl_top_holiday_image);
            jieqiTv = (ImageView) findViewById(R.id.alc_home_hl_top_jieqi_tv);
            holidayTv = (TextView) findViewById(R.id.alc_home_hl_top_holiday_tv);
            holidayText.setOnClickListener(this);
            zeriImg.setOnClickListener(this);

            dateText = (TextView) findViewById(R.id.alc_home_hl_top_date_text);
            weekText = (TextView) findViewById(R.id.alc_home_hl_top_week_text);
            holidayMoreText = (TextView) findViewById(R.id.alc_home_hl_fes_holiday_more_text);

            heidaoTv = (TextView) findViewById(R.id.alc_home_hl_huandao_heidao_tv);

            shengxiaoChongTv = (TextView) findViewById(R.id.alc_home_hl_shengxiao_chong_tv);
            shengxiaoChongAge = (TextView) findViewById(R.id.alc_home_hl_shengxiao_chong_age);
            zhengAnimalImage = (ImageView) findViewById(R.id.alc_home_hl_animal_zheng_image);
            chongAnimalImage = (ImageView) findViewById(R.id.alc_home_hl_animal_chong_image);


            yiTv = (TextView) findViewById(R.id.alc_home_hl_yi_tv);
            jiTv = (TextView) findViewById(R.id.alc_home_hl_ji_tv);
            luopanIcon = (ImageView) findViewById(R.id.alc_home_hl_luopan_icon);

            jishenXiTv = (TextView) findViewById(R.id.alc_home_hl_luopan_jishen_xi_tv);
            jishenCaiTv = (TextView) findViewById(R.id.alc_home_hl_luopan_jishen_cai_tv);
            jishenGuiTv = (TextView) findViewById(R.id.alc_home_hl_luopan_jishen_gui_tv);
            jishenShengTv = (TextView) findViewById(R.id.alc_home_hl_luopan_jishen_sheng_tv);

            shichenGanText = (TextView) findViewById(R.id.alc_home_hl_shichen_gan_text);
            shichenZhiText = (TextView) findViewById(R.id.alc_home_hl_shichen_zhi_text);
            shichenJixiongText = (TextView) findViewById(R.id.alc_home_hl_shichen_jixiong_text);
            taishengTv = (TextView) findViewById(R.id.alc_home_hl_taisheng_tv);

            wuxingGanTv = (TextView) findViewById(R.id.alc_home_hl_wuxing_gan_tv);
            wuxingZhiTv = (TextView) findViewById(R.id.alc_home_hl_wuxing_zhi_tv);
            wuxingNayinTv = (TextView) findViewById(R.id.alc_home_hl_wuxing_nayin_tv);
            xingxiuTv = (TextView) findViewById(R.id.alc_home_hl_xingxiu_tv);
            todayBaziYearTv = (TextView) findViewById(R.id.alc_home_hl_todaybazi_ganzhi_year);
            todayBaziMonthTv = (TextView) findViewById(R.id.alc_home_hl_todaybazi_ganzhi_month);
            todayBaziDayTv = (TextView) findViewById(R.id.alc_home_hl_todaybazi_ganzhi_day);
            todayBaziHourTv = (TextView) findViewById(R.id.alc_home_hl_todaybazi_ganzhi_hour);
            pengzhuBaijiTv = (TextView) findViewById(R.id.alc_home_hl_pengzhu_baiji_tv);
            shierShenTv = (TextView) findViewById(R.id.alc_home_hl_shier_shen_tv);

            // Both the row layouts and their inner TextViews get this listener, and onClick treats
            // either id of a pair the same way, so a tap anywhere on a row gives the same action.
            jieqiText.setOnClickListener(this);

            holidayMoreText.setOnClickListener(this);
            findViewById(R.id.alc_home_hl_yi_ll).setOnClickListener(this);
            yiTv.setOnClickListener(this);
            findViewById(R.id.alc_home_hl_ji_ll).setOnClickListener(this);
            jiTv.setOnClickListener(this);
            findViewById(R.id.alc_home_hl_shichen_hour_ll).setOnClickListener(this);
            findViewById(R.id.alc_home_hl_luopan_ll).setOnClickListener(this);
            findViewById(R.id.alc_home_ll_huangdao_haidao).setOnClickListener(this);
            heidaoTv.setOnClickListener(this);
            findViewById(R.id.alc_home_hl_chongsha_ll).setOnClickListener(this);
            findViewById(R.id.alc_home_hl_today_wuxing_ll).setOnClickListener(this);
            findViewById(R.id.alc_home_hl_xingxiu_ll).setOnClickListener(this);
            xingxiuTv.setOnClickListener(this);
            findViewById(R.id.alc_home_hl_shier_shen_ll).setOnClickListener(this);
            findViewById(R.id.alc_home_hl_pengzhu_baiji_ll).setOnClickListener(this);
            findViewById(R.id.alc_home_hl_today_bazi_ll).setOnClickListener(this);
            findViewById(R.id.alc_home_hl_taisheng_ll).setOnClickListener(this);
            taishengTv.setOnClickListener(this);

        }
    }

    private String getResString(int resid) {
        return StringResources.getString(resid);
    }

    /**
     * Each notify method forwards one OnAlmanacListener action code; the matching branch in
     * onClick chooses which method runs.
     */
    private void notifyYi() {
        if(listener != null) {
            listener.onHuangliAction(OnAlmanacListener.ACTION_YI);
        }
    }

    private void notifyJi() {
        if(listener != null) {
            listener.onHuangliAction(OnAlmanacListener.ACTION_JI);
        }
    }

    private void notifyShichen() {
        if(listener != null) {
            listener.onHuangliAction(OnAlmanacListener.ACTION_SHICHEN);
        }
    }

    private void notifyTaisheng() {
        if(listener != null) {
            listener.onHuangliAction(OnAlmanacListener.ACTION_TAISHENG);
        }
    }

    private void notifyChongsha() {
        if(listener != null) {
            listener.onHuangliAction(OnAlmanacListener.ACTION_CHONGSHA);
        }
    }

    private void notifyHuangdao() {
        if(listener != null) {
            listener.onHuangliAction(OnAlmanacListener.ACTION_HUANGDAO);
        }
    }

    private void notifyXingxiu() {
        if(listener != null) {
            listener.onHuangliAction(OnAlmanacListener.ACTION_XINGXIU);
        }
    }

    private void notifyPengzhu() {
        if(listener != null) {
            listener.onHuangliAction(OnAlmanacListener.ACTION_PENGZHU);
        }
    }

    private void notifyShierShen() {
        if(listener != null) {
            listener.onHuangliAction(OnAlmanacListener.ACTION_SHIER_SHEN);
        }
    }

    private void notifyWuxing() {
        if(listener != null) {
            listener.onHuangliAction(OnAlmanacListener.ACTION_TODAY_WUXING);
        }
    }

    private void notifyBazi() {
        if(listener != null) {
            listener.onHuangliAction(OnAlmanacListener.ACTION_TODAY_BAZI);
        }
    }

    /**
     * Fills the bound views from almanacData, so it needs initViews to have run and almanacData to
     * be non-null, which setHuangLi ensures.
     */
    private void refreshViews() {
        // 农历日期
        String luna = getResString(R.string.oms_mmc_date_lunar) + almanacData.lunarMonthStr + almanacData.lunarDayStr;

        dateText.setText(luna);

        weekText.setText(almanacData.weekCNStr);
        heidaoTv.setText(almanacData.xingshenStr);
        shengxiaoChongTv.setText(almanacData.animalzcStr);
        shengxiaoChongAge.setText(almanacData.animalcsnsStr);
        setZhengAnimal(almanacData.animal);
        setChongAnimal(almanacData.animalzc);
        jishenXiTv.setText(almanacData.xishenfwStr);
        jishenCaiTv.setText(almanacData.caishenfwStr);
        jishenGuiTv.setText(almanacData.guishenfwStr);
        jishenShengTv.setText(almanacData.shengmenfwStr);

        pengzhuBaijiTv.setText(almanacData.pzGanLabel + "\n" + almanacData.pzZhiLabel);
        taishengTv.setText(AlmanacTextFormatter.format(almanacData.taishen));

        // The yi and ji lists are turned into strings and passed through AlmanacTextFormatter
        // before display.
        String yiData = AlmanacTextFormatter.format(almanacData.yidata.toString());
        yiTv.setText(yiData);

        // 今日忌
        String jiData = AlmanacTextFormatter.format(almanacData.jidata.toString());
        jiTv.setText(jiData);

        //时辰信息
        if(null != shichenGanText){
            shichenGanText.setText(almanacData.shichenGanStr);
        }
        if(null != shichenZhiText){
            shichenZhiText.setText(almanacData.shichenZhiStr);
        }
        if(null != shichenJixiongText){
            shichenJixiongText.setText(almanacData.shichenjixiongStr);
        }
        // The stored ganzhi strings separate stem and branch with '#', which is removed for
        // display, e.g. "X#Y" becomes "XY".
        todayBaziYearTv.setText(almanacData.cyclicalYearStr.replace("#", ""));
        todayBaziMonthTv.setText(almanacData.cyclicalMonthStr.replace("#", ""));
        todayBaziDayTv.setText(almanacData.cyclicalDayStr.replace("#", ""));
        todayBaziHourTv.setText(almanacData.cyclicalTimeStr.replace("#", ""));

        String nayinStr = almanacData.nayinwuxingStr;
        // Nayin text: with a '#', the part after the first '#'; without one, the single character
        // at index 2, so that form needs at least three characters.
        if (nayinStr.contains("#"))
            nayinStr = nayinStr.substring(nayinStr.indexOf("#") + 1, nayinStr.length());
        else
            nayinStr = String.valueOf(nayinStr.charAt(2));

        // Language mode 3 takes the text from the first space to the end, leading space included.
        // That input must contain a space, or substring(-1) throws. Other modes take the last
        // character (the element: the data holds it alone).
        int lang = LocaleUtils.getLanguageMode(this.context);
        String tianganWuXing = String.valueOf(almanacData.tianGanWuXingStr);
        String dizhiWuXing = String.valueOf(almanacData.diZhiWuXingStr);
        tianganWuXing = String.valueOf(3 != lang ? tianganWuXing.charAt(tianganWuXing.length() - 1) : tianganWuXing.substring(tianganWuXing.indexOf(" "), tianganWuXing.length()));
        dizhiWuXing = String.valueOf(3 != lang ? dizhiWuXing.charAt(dizhiWuXing.length() - 1) : dizhiWuXing.subSequence(dizhiWuXing.indexOf(" "),dizhiWuXing.length()));
        // The day's ganzhi string is split at its '#': the stem plus tianganWuXing goes to
        // wuxingGanTv and the branch plus dizhiWuXing to wuxingZhiTv, e.g. "X#Y" gives "X…" and
        // "Y…". The value must contain a '#', or substring(0, -1) throws.
        String ganStr = almanacData.cyclicalDayStr;
        ganStr = ganStr.substring(0, ganStr.indexOf("#")) + tianganWuXing;
        String zhiStr = almanacData.cyclicalDayStr;
        zhiStr = zhiStr.substring(zhiStr.indexOf("#") + 1, zhiStr.length()) + dizhiWuXing;

        wuxingGanTv.setText(ganStr);
        wuxingZhiTv.setText(zhiStr);
        wuxingNayinTv.setText(nayinStr + nayinStr);
        xingxiuTv.setText(almanacData.xingXiuFullStr);
        // jianChuStr is inserted into the almanac_some_day format string.
        shierShenTv.setText(StringResources.getString(R.string.almanac_some_day, new Object[]{almanacData.jianChuStr}));

        // Builds the badge text. The qilin and fenghuang labels are joined with no separator,
        // while the tanbing label goes on a new line when anything comes before it.
        String qilin = "";
        if (almanacData.isQilin) {
            Logger.log("[baseHuangli] isQilin is true!");
            qilin = StringResources.getString(R.string.alc_data_ql);
        }

        if (almanacData.isFenghuang) {
            Logger.log("[baseHuangli] fenghuang is true!");

            qilin += StringResources.getString(R.string.alc_data_fh);
        }

        if (almanacData.isTanbing){
            qilin = TextUtils.isEmpty(qilin) ? qilin : qilin + "\n";

            qilin += StringResources.getString(R.string.alc_data_tanbing);
        }


        jieqiText.setText("");
        holidayText.setText("");

        // addAll needs almanacData.festivalList to be non-null here.
        List<Feast> fl = new ArrayList<Feast>();
        fl.addAll(almanacData.festivalList);

        String jieqiStr = almanacData.jieQiStr;
        // A null or empty solar term shows as empty text.
        String jieqiResult = TextUtils.isEmpty(jieqiStr) ? "" : jieqiStr;

        jieqiText.setText(jieqiResult);

        //初始化节气彩图
        updateCaiTuIcon();

        // The solar-term label is drawn plain in this method: no background and first-level black
        // text.
        jieqiText.setBackgroundDrawable(null);
        jieqiText.setTextColor(StringResources.getColor(R.color.alc_hl_color_black_first));

        setDay(almanacData.solarDay);

        // count caps the total number of festival names shown, and holiCount caps the traditional
        // ones.
        int size = fl.size();
        int count = 0;
        // 传统节日
        String traditional = "";

        // 公共假日和放假调休
        String publicHoliday = "";
        int holiCount = 0;
        // The loop runs while count <= 3, so it stops after the fourth named festival: at most
        // four names overall, and at most three of them traditional, since holiCount <= 2 is
        // checked before each. Entries with an empty name are skipped and not counted. Traditional
        // entries after the third are passed over, while holiday entries can still fill the places
        // left.
        for (int i = 0; i < size && count <= 3; i++) {
            Feast feast = fl.get(i);
            String name = feast.name;

            // 解析所有放假节日
            if (feast.festivalType == 0 || feast.festivalType == 1) { // 法定节假日, 放假调休
                if (TextUtils.isEmpty(name))
                    continue;
                count++;
                // Names are joined with newlines; the first name gets no leading separator.
                publicHoliday = publicHoliday + (publicHoliday.equals("") ? "" : "\n");
                // In Traditional Chinese, a name of 17 or more characters keeps 17 and gets "...";
                // otherwise any name of 7 or more keeps 6, e.g. a 10-character name becomes 6
                // characters plus "...", in Traditional Chinese too.
                if (name.length() > 16 && LocaleUtils.isTraditionalChinese(getContext())) {
                    name = name.substring(0, 17) + "...";
                } else if (name.length() >= 7) {
                    name = name.substring(0, 6) + "...";
                }
                publicHoliday += name;
            }
            // 传统节日
            else if (holiCount <= 2) {
                if (TextUtils.isEmpty(name))
                    continue;
                count++;
                holiCount++;
                traditional = traditional + (traditional.equals("") ? "" : "\n");
                // Same truncation rule as for the holiday names above.
                if (name.length() > 16 && LocaleUtils.isTraditionalChinese(getContext())) {
                    name = name.substring(0, 17) + "...";
                } else if (name.length() >= 7) {
                    name = name.substring(0, 6) + "...";
                }
                traditional += name;
            }
        }

        Logger.log("[huanli] traditional:" + traditional);

        // Final text order is badges, then traditional festivals, then public holidays, each group
        // starting on a new line when something comes before it.
        if (!TextUtils.isEmpty(traditional)) {
            if (!TextUtils.isEmpty(qilin)) {
                qilin = qilin + "\n" + traditional;
            } else {
                qilin = traditional;
            }
        }

        // 放假调休
        if (!TextUtils.isEmpty(qilin) && !TextUtils.isEmpty(publicHoliday)) {
            qilin = qilin + "\n";
        }

        String finalValue = qilin + publicHoliday;
        holidayText.setText(finalValue);
        // The "more" link shows only when there is badge or festival text to expand.
        holidayMoreText.setVisibility(TextUtils.isEmpty(finalValue) ? GONE : VISIBLE);

        // The holiday badge image follows the day's public-holiday and tiaoxiu flags, not the
        // festival list.
        if(almanacData.isPublicHoliday || almanacData.isTiaoXiu) {
            holidayImage.setVisibility(VISIBLE);
        } else {
            holidayImage.setVisibility(GONE);
        }
    }

    /**
     * Shows at most one picture. Both views are hidden first, and a caiTuId of -1 leaves them
     * hidden. An id found in solar_terms_id shows the drawable named almanac_caitu_<id> (id 5
     * gives almanac_caitu_5); an id found in big_holiday_id shows the big-holiday name text
     * instead.
     */
    private void updateCaiTuIcon() {
        holidayTv.setVisibility(GONE);
        jieqiTv.setVisibility(GONE);
        if (almanacData.caiTuId != -1) {

            List<String> ids = Arrays.asList(StringResources.getStringArray(R.array.solar_terms_id));
            if (ids.contains(String.valueOf(almanacData.caiTuId))) {
                String jieqiId = "almanac_caitu_" + (almanacData.caiTuId);
                // getIdentifier returns 0 when no drawable has that name, and the image then stays
                // hidden.
                final int drawableId = StringResources.getIdentifier(jieqiId, "drawable", getContext().getPackageName());
                if (drawableId == 0 || drawableId == -1) {
                    jieqiTv.setVisibility(GONE);
                } else {
                    jieqiTv.setImageResource(drawableId);
                    jieqiTv.setVisibility(VISIBLE);
                }
            } else {
                List<String> holidayIds = Arrays.asList(StringResources.getStringArray(R.array.big_holiday_id));
                if (holidayIds.contains(String.valueOf(almanacData.caiTuId))) {
                    String[] strings = StringResources.getStringArray(R.array.big_holiday_name);

                    // big_holiday_name must be parallel to big_holiday_id, because the id's index
                    // in one array picks the name in the other.
                    String holidayName = strings[holidayIds.indexOf(String.valueOf(almanacData.caiTuId))];

                    holidayTv.setText(holidayName);
                    holidayTv.setVisibility(VISIBLE);
                }
            }
        }
    }


    /**
     * Shows the clashing animal mirrored left to right: the matrix scales x by -1 and leaves y
     * unchanged, and the filter flag smooths the scaled result. The decoded source is recycled
     * once the mirrored bitmap has been built.
     */
    private void setChongAnimal(int animal) {
        int ani = getAnimalResId(animal);

        Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), ani);
        Matrix matrix = new Matrix();
        float[] mirrorY = {-1, 0, 0, 0, 1, 0, 0, 0, 1};
        matrix.setValues(mirrorY);
        Bitmap mirrored = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        bitmap.recycle();

        chongAnimalImage.setImageBitmap(mirrored);
    }

    private void setDay(int day) {
        dayText.setText(String.valueOf(day));
        // Drops the font's extra top and bottom padding so the day number sits tight in its box.
        dayText.setIncludeFontPadding(false);
    }

    /**
     * Uses the subclass drawable as it is; setChongAnimal is the mirrored counterpart.
     */
    private void setZhengAnimal(int animal) {
        int ani = getAnimalResId(animal);
        
        zhengAnimalImage.setImageResource(ani);
    }

    /**
     * Maps an animal number to a drawable id from the subclass's colour set; refreshViews calls it
     * for both animals.
     */
    public abstract int getAnimalResId(int animal);

    /**
     * Layout that initViews inflates into this view once.
     */
    public abstract int getInflateLayoutId();

    /**
     * Variant number: the green subclass returns 0 and the red one returns 1.
     */
    public abstract int getMode();

    @Override
    public void onClick(View v) {
        int id = v.getId();

        String event = null;

        if (id == R.id.alc_home_hl_top_fes_jieqi_text) {
            int jieqi = almanacData.jieqi;
            // -1 means the day has no solar term. Otherwise it indexes alc_jieqi_urls, whose page is
            // asked of the server the base-URL setting names.
            if (-1 == jieqi) return;
            String url = AlmanacConfig.getBaseUrl() + Uri.parse(StringResources.getStringArray(R.array.alc_jieqi_urls)[jieqi]).getPath();
            AlcWebBrowserActivity.openWithExtra(getContext(), url, almanacData.jieQiStr);
        } else if (id == R.id.alc_home_hl_yi_ll || id == R.id.alc_home_hl_yi_tv) {
            event = "宜";
            notifyYi();
        } else if (id == R.id.alc_home_hl_ji_ll || id == R.id.alc_home_hl_ji_tv) {
            event = "忌";
            notifyJi();
        } else if (id == R.id.alc_home_hl_shichen_hour_ll) {
            event = "时辰";
            notifyShichen();
        } else if (id == R.id.alc_home_hl_luopan_ll) {
            event = "吉神方位";
            openLuoPanDirection();//显示罗盘方位
        }else if (id == R.id.alc_home_hl_taisheng_ll || id == R.id.alc_home_hl_taisheng_tv) {
            event = "胎神";
            notifyTaisheng();
            //今日五行
        }else if (id == R.id.alc_home_hl_today_wuxing_ll) {
            event = "今日五行";
            notifyWuxing();
        } else if (id == R.id.alc_home_hl_today_bazi_ll) {
            event = "今日八字";
            notifyBazi();
            //冲煞
        } else if (id == R.id.alc_home_hl_chongsha_ll) {
            event = "生肖正冲";
            notifyChongsha();
            //十二神
        } else if (id == R.id.alc_home_hl_shier_shen_ll ) {
            event = "十二神";
            notifyShierShen();
            //黄道黑道
        } else if (id == R.id.alc_home_ll_huangdao_haidao || id == R.id.alc_home_hl_huandao_heidao_tv) {
            event = "黄道黑道";
            notifyHuangdao();
        } else if (id == R.id.alc_home_hl_xingxiu_ll || id == R.id.alc_home_hl_xingxiu_tv) {
            event = "廿八宿";
            notifyXingxiu();
        } else if (id == R.id.alc_home_hl_pengzhu_baiji_ll) {
            event = "彭祖百忌";
            notifyPengzhu();
        } else if (id == R.id.alc_home_hl_fes_holiday_text || id == R.id.alc_home_hl_fes_holiday_more_text) {
            // Returns without action when there is no data or no festival to show.
            if (almanacData == null) {
                return;
            }

            List<Feast> lunaFeasts = almanacData.festivalList;
            if (lunaFeasts == null || lunaFeasts.size() == 0) {
                return;
            }

            // 放假节日在前，其余节日在后
            List<String> tempIds = new ArrayList<String>();
            // Two passes keep each group in list order, e.g. types [2, 0, 1] with ids [a, b, c]
            // give [b, c, a].
            for (Feast lunaFeat : lunaFeasts) {
                if (lunaFeat.festivalType == 0 || lunaFeat.festivalType == 1) {
                    tempIds.add(String.valueOf(lunaFeat.id));
                }
            }

            for (Feast lunaFeat : lunaFeasts) {
                if (lunaFeat.festivalType != 0 && lunaFeat.festivalType != 1) {
                    tempIds.add(String.valueOf(lunaFeat.id));
                }
            }

            if (tempIds.size() != 0) {
                Calendar cal = Calendar.getInstance();
                // clear() zeroes the time fields, so only the date is set. solarMonth is
                // Calendar's 0-based month.
                cal.clear();
                cal.set(Calendar.YEAR, almanacData.solarYear);
                cal.set(Calendar.MONTH, almanacData.solarMonth);
                cal.set(Calendar.DAY_OF_MONTH, almanacData.solarDay);
                // Opens festival details for the displayed solar date, with the ids in that order.
                ActivityLauncher.openFestDetail(getContext(), cal, tempIds.toArray(new String[0]));
            }
        } else if(id == R.id.alc_home_hl_zeri_img){
            event = "专业择日";
            ActivityLauncher.openZeRiMain(getContext());
        }

        if (event != null) {
            MobclickAgent.onEvent(context, "huangli_jiexi", event);
        }
    }

    /**
     * Inflation must come before refreshViews, which writes into the bound views.
     */
    public void setHuangLi(AlmanacData huangli) {
        this.almanacData = huangli;
        initViews(getContext());
        refreshViews();
    }

    /**
     * Read at tap time, so it can be set before or after setHuangLi.
     */
    public void setOnAlmanacListener(OnAlmanacListener listener) {
        this.listener = listener;
    }

    /**
     * Runs the given rotation on the compass icon. Before the first setHuangLi, luopanIcon is
     * still null and nothing happens.
     */
    public void setLuoPanDirection(Animation mRotateAnimation) {
        Log.i("SensorHelper", "mBottomLuoPanImg ==" + luopanIcon);
        if (luopanIcon != null) {
            luopanIcon.startAnimation(mRotateAnimation);
            luopanIcon.postInvalidate();
        }
    }

    /**
     * Receives the codes sent by the notify methods; 0 to 10 are each used once, and 8 to 10 are
     * declared out of numeric order, so match by constant name.
     */
    public interface OnAlmanacListener {
        public static final int ACTION_YI = 0;
        public static final int ACTION_JI = 1;
        public static final int ACTION_SHICHEN = 2;
        public static final int ACTION_TAISHENG = 3;
        public static final int ACTION_CHONGSHA = 4;
        public static final int ACTION_HUANGDAO = 5;
        public static final int ACTION_XINGXIU = 6;
        public static final int ACTION_PENGZHU = 7;
        public static final int ACTION_TODAY_BAZI = 10;
        public static final int ACTION_TODAY_WUXING = 9;
        public static final int ACTION_SHIER_SHEN = 8;
        void onHuangliAction(int action);
    }

}
