/*
 * Builds one reusable dialog that explains a single almanac item for a given day and fills its
 * views from an AlmanacData. Callers run update(data, i): it first resets the shared title, text,
 * container and recommendation views, then dispatches on i to one fill method that writes styled
 * text into analysisText and sets titleText. For i == 2 it instead inflates a picker into
 * container, where a grid of the twelve two-hour periods and a ViewPager of their detail pages
 * keep their selection in step through a shared item list. The day-pillars case shows a
 * recommendation row whose click either opens a store page or runs a storage-permission check and
 * then a download. The hosting activity must forward permission results to
 * onRequestPermissionsResult, and update should run before show2.
 */
package oms.mmc.app.almanac.ui.date.huangli.dialog;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.text.style.UnderlineSpan;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.velviria.util.StringResources;
import com.velviria.alg.lunar.Lunar;
import com.velviria.alg.lunar.LunarUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import oms.mmc.app.adapter.EmptyItemViewFactory;
import oms.mmc.app.adapter.ListAdapter;
import oms.mmc.app.adapter.PagerViewAdapter;
import oms.mmc.app.almanac.R;
import oms.mmc.app.almanac.data.AlmanacData;
import oms.mmc.app.almanac.data.AlmanacDataFactory;
import oms.mmc.app.almanac.data.AlmanacTextFormatter;
import oms.mmc.app.almanac.data.LunarTextResources;
import oms.mmc.app.almanac.util.ActivityLauncher;
import oms.mmc.app.almanac.util.AppLauncher;
import oms.mmc.app.almanac.util.LocaleUtils;
import oms.mmc.app.almanac.util.PackageUtils;
import oms.mmc.app.almanac.util.SpanUtils;

/**
 * 宜忌 之类的dialog<br>
 * * new  返回宜忌、时辰理气、值日信息 dialog
 */

public class HuangliDetailDialog {

    /**
     * Request code passed to requestPermissions and matched in onRequestPermissionsResult; the two
     * must stay equal or the download never starts after the user grants access.
     */
    private final static int REQUEST_CODE_MMC_SHOW_DIALOG_PERMISSION = 101;
    private LunarTextResources lunarHelper;
    private Context context;

    private TextView analysisText;
    private TextView titleText;
    private TextView zeriText;
    private Dialog dialog = null;
    private LinearLayout titleLayout;
    private LinearLayout container;
    private LinearLayout tuijianLayout;
    /**
     * Pixel sizes worked out once in the constructor from the screen metrics and applied to the
     * dialog window.
     */
    private int dialogWidth = 0;
    private int dialogHeight = 0;

    /**
     * Inflates the layout once and keeps references to its views, so every later update reuses the
     * same dialog and views. The recommendation row starts hidden and only fillBazi shows it.
     */
    public HuangliDetailDialog(final Activity context) {
        this.context = context;

        dialog = new Dialog(context, R.style.AppBaseDialog);
        lunarHelper = new LunarTextResources(this.context);

        View contentView = LayoutInflater.from(this.context).inflate(R.layout.alc_yiji_dialog_layout, null);
        analysisText = (TextView) contentView.findViewById(R.id.dialog_analysis_text);
        titleText = (TextView) contentView.findViewById(R.id.dialog_title_text);
        zeriText = (TextView) contentView.findViewById(R.id.dialog_title_zeri_text);
        titleLayout = (LinearLayout) contentView.findViewById(R.id.alc_analysis_dialog_title_layout);
        container = (LinearLayout) contentView.findViewById(R.id.dialog_container);
        tuijianLayout = (LinearLayout) contentView.findViewById(R.id.alc_yiji_dialog_tuijian_ll);
        tuijianLayout.setVisibility(View.GONE);
        dialog.setContentView(contentView);

        DisplayMetrics dm = dialog.getContext().getResources().getDisplayMetrics();
        // 得到当前Activity管理的Window
        Window dialogWindow = dialog.getWindow();
        // 得到当前Window的属性
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        // Window size is a fixed share of the screen: on a 1080x1920 display this gives 864 px
        // wide (80%) and 1344 px high (70%), truncated to int.
        dialogWidth = (int) (dm.widthPixels * 0.8);
        dialogHeight = (int) (dm.heightPixels * 0.7);
        // 设置属性的高为屏幕高的70%
        lp.height = dialogHeight;
        // 设置属性的宽为屏幕宽的80%
        lp.width = dialogWidth;
        // Attributes must be written back to the window for the new width and height to take
        // effect.
        dialogWindow.setAttributes(lp);
    }

    /**
     * Thin wrappers so the fill methods read strings and formatted strings through StringResources
     * rather than the context.
     */
    private String getString(int resId) {
        return StringResources.getString(resId);
    }

    private String formatString(int id, Object... formatArgs) {
        return StringResources.getString(id, formatArgs);
    }

    /**
     * Appends text and spans to the specified builder.
     *
     * @param builder The builder.
     * @param text    The text.
     * @param spans   The spans. Ignored if null.
     */
    private void appendSpanned(SpannableStringBuilder builder, String text, Object... spans) {
        // The spans cover only the text just appended: their start is the builder length minus the
        // text length. Calling with no spans passes an empty array, so only the text is added.
        builder.append(text);

        if (spans != null) {
            for (Object span : spans) {
                builder.setSpan(span, builder.length() - text.length(), builder.length(), 0);
            }
        }
    }

    /**
     * 详情
     */
    private void fillShichenDetail(final View view, final AlmanacData data, final Lunar lunar, final int[] shichenxiongji, final String[] shichenStrings, int pos) {
        // Holiday days use the red accent and other days the green one; this choice matches the
        // grid colours in showShichenPicker and the accent chosen in update.
        final int color = (data.isHoliday) ? R.color.alc_hl_color_red_first : R.color.alc_hl_color_green_first;
        TextView detailTV = (TextView) view.findViewById(R.id.alc_shichen_text_detail);
        TextView yangshengTV = (TextView) view.findViewById(R.id.alc_shichen_text_yangsheng);
        // The link under the health text always opens the health screen for the current time, not
        // for the day or period being shown.
        yangshengTV.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ActivityLauncher.openHealthActivity(context, System.currentTimeMillis());
            }
        });


        // 时辰信息
        SpannableStringBuilder sb = new SpannableStringBuilder();
        appendText(sb, formatString(R.string.alc_shichen_label_shichen, shichenStrings[pos]), new ForegroundColorSpan(StringResources.getColor(color)));
        // Each period spans two clock hours and pos 0 wraps past midnight: pos 0 gives begin 23
        // and end 0, shown as "23:00－00:59"; pos 3 gives begin 5 and end 6, shown as
        // "05:00－06:59". Hours below 10 get a leading zero.
        int begin = pos == 0 ? 23 : pos * 2 - 1;
        int end = pos * 2;
        sb.append(String.format("　%s:00－%s:59　", begin < 10 ? "0" + begin : String.valueOf(begin), end < 10 ? "0" + end : String.valueOf(end)));
        // Only a value of -1 in shichenxiongji is labelled with the bad-luck string; any other
        // value gets the good-luck string.
        appendLine(sb, "(" + StringResources.getString(shichenxiongji[pos] == -1 ? R.string.alc_hl_home_shichen_xiong : R.string.alc_hl_home_shichen_good) + ")", new ForegroundColorSpan(StringResources.getColor(R.color.alc_hl_color_red_first)));

        // 星神
        String start = getString(R.string.alc_hl_home_shichen_xingshen);
        String value = AlmanacTextFormatter.getShichenXingshen(context, data.cyclicalDay, pos);
        appendText(sb, start, new ForegroundColorSpan(StringResources.getColor(color)));
        sb.append(value + "\n");

        // 纳音五行
        String cyclicaltime = Lunar.getCyclicalTime(lunar, pos);
        // The na-yin five-element text for this period's cyclical pair may hold '#' separators,
        // which are shown as spaces.
        String wuxing = Lunar.getNaYingWuXingFromCyclica(cyclicaltime, lunarHelper);

        String idx = wuxing;
        if (idx.contains("#")) {
            idx = idx.replaceAll("#", " ");
        }

        appendText(sb, getString(R.string.alc_hl_home_shichen_wuxing), new ForegroundColorSpan(StringResources.getColor(color)));
        sb.append(idx + "\n");


        // 生肖
        int ganindex = (pos + 6) % 12;
        start = getString(R.string.alc_hl_home_shichen_shengxiao_title);
        value = formatString(R.string.alc_hl_home_shichen_shengxiao_chong, getStringArray6(R.array.oms_mmc_animals)[ganindex]);
        appendText(sb, start, new ForegroundColorSpan(StringResources.getColor(color)));
        sb.append(value + "\n");

        // 出行吉凶
        start = getString(R.string.alc_hl_home_shichen_chuxing);
        // Both this array and the per-period arrays below are indexed by pos, so each needs at
        // least twelve entries in the same period order as the earthly-branch array.
        value = context.getResources().getStringArray(R.array.alc_shichen_chuxing)[pos];
        appendText(sb, start, new ForegroundColorSpan(StringResources.getColor(color)));
        sb.append(value);

        detailTV.setText(sb);


        // 养生信息
        SpannableStringBuilder ysb = new SpannableStringBuilder();
        start = formatString(R.string.alc_shichen_label_yangsheng, getStringArray6(R.array.oms_mmc_di_zhi)[pos]);
        // The health heading is bold, 1.1 times the normal size and black, so it stands apart from
        // the coloured labels below it.
        appendLine(ysb, start, new ForegroundColorSpan(StringResources.getColor(R.color.alc_hl_color_black_first)), new StyleSpan(Typeface.BOLD), new RelativeSizeSpan(1.1f));

        // 气贯
        start = getString(R.string.alc_hl_home_shichen_qiguan);
        value = getStringArray6(R.array.alc_ys_qiguan)[pos];
        appendText(ysb, start, new ForegroundColorSpan(StringResources.getColor(color)));
        ysb.append(value);
        ysb.append("\n");

        // yi
        start = getString(R.string.alc_hl_home_shichen_yi);
        value = getStringArray6(R.array.alc_ys_yi)[pos];
        appendText(ysb, start, new ForegroundColorSpan(StringResources.getColor(color)));
        ysb.append(value);
        ysb.append("\n");

        // ji
        start = getString(R.string.alc_hl_home_shichen_ji);
        value = getStringArray6(R.array.alc_ys_ji)[pos];
        appendText(ysb, start, new ForegroundColorSpan(StringResources.getColor(color)));
        ysb.append(value);
        ysb.append("\n\n");

        // 来自时辰养生
        start = getString(R.string.alc_health_from_shichen);
        appendText(ysb, start, new ForegroundColorSpan(StringResources.getColor(color)));
        // The underline covers the last characters of the builder, as many as the "from" label
        // has, which are exactly the characters just appended; the label is fetched a second time
        // to get that length.
        ysb.setSpan(new UnderlineSpan(), ysb.length() - getString(R.string.alc_health_from_shichen).length(), ysb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        yangshengTV.setText(ysb);
    }

    /**
     * 填充星宿
     */
    private void fillXingxiu(TextView analyseText, int colors, AlmanacData data) {
        String xingxiu = data.xingXiuStr;

        SpannableStringBuilder ssb = new SpannableStringBuilder();
        appendLine(ssb, xingxiu, new StyleSpan(Typeface.BOLD), new ForegroundColorSpan(colors));

        String[] analyses = StringResources.getStringArray(R.array.almanac_xingxiu_analysis);

        ssb.append("\n");
        for (int i = 0; i < analyses.length; i++) {
            String analysis = analyses[i];
            // The first entry that starts with the mansion name is used and everything up to and
            // including its first '#' is dropped: an entry "name#text" shows as "text". If no
            // entry matches, only the heading is shown.
            if (analysis.startsWith(xingxiu)) {
                if (analysis.contains("#")) {
                    int idx = analysis.indexOf("#");
                    analysis = analysis.substring(idx + 1, analysis.length());
                }

                ssb.append(analysis);
                break;
            }
        }
        analyseText.setText(ssb);
    }

    /* 填充 宜 忌 的数据到界面*/
    private void fillYiJi(TextView view, String yiji, int colors, AlmanacData data, boolean isYi) {
        if (yiji == null || "".equals(yiji)) {
            return;
        }

        // The two term lists are joined in order, and the explanation lists below are joined the
        // same way; a term's index in the first joined list is used directly in the second, so the
        // four arrays must stay aligned entry for entry.
        List<String> yi_s = new ArrayList<String>();
        String[] yis = StringResources.getStringArray(R.array.almanac_yiji_list);
        String[] yiss = StringResources.getStringArray(R.array.almanac_yiji_list2);
        for (String yi : yis) {
            yi_s.add(yi);
        }
        for (String yi : yiss) {
            yi_s.add(yi);
        }

        String[] yj;
        // Terms are separated by '#' when the string contains one, otherwise by spaces, so "A#B C"
        // yields "A" and "B C".
        if (yiji.contains("#")) {
            yj = yiji.split("#");
        } else {
            yj = yiji.split(" ");
        }

        String[] yi = StringResources.getStringArray(R.array.almanac_yiji_analysis);
        String[] yii = StringResources.getStringArray(R.array.almanac_yiji_analysis2);
        List<String> liyi = new ArrayList<String>();
        for (String l : yi) {
            liyi.add(l);
        }
        for (String l : yii) {
            liyi.add(l);
        }

        for (int i = 0; i < yj.length; i++) {
            int idx = yi_s.indexOf(yj[i]);

            // A term with no explanation is shown as plain text; a known term is shown bold and
            // coloured, followed by its explanation and a blank line.
            if (idx == -1) {
                view.append(yj[i]);
                view.append("\n");
            } else {
                SpannableStringBuilder sb = new SpannableStringBuilder();

                ForegroundColorSpan span = new ForegroundColorSpan(colors);
                String string = yj[i];
                sb.append(string);
                sb.setSpan(span, sb.length() - string.length(), sb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                sb.setSpan(new StyleSpan(Typeface.BOLD), sb.length() - string.length(), sb.length(), 0);
                view.append(sb);
                view.append("\n");
                view.append(liyi.get(idx));
                view.append("\n");
                view.append("\n");
            }
        }

        view.append("\n\n");
        // In every language mode other than 4, a bold red heading and red body text are added
        // after the list.
        if (4 != LocaleUtils.languageMode) {
            SpannableStringBuilder tuijianSSB = new SpannableStringBuilder();
            SpannableString declareTitle = new SpannableString(getString(R.string.alc_yiji_declare_title));
            declareTitle.setSpan(new StyleSpan(Typeface.BOLD), 0, declareTitle.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            declareTitle.setSpan(new ForegroundColorSpan(StringResources.getColor(R.color.alc_hl_color_red_first)), 0, declareTitle.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            tuijianSSB.append(declareTitle);

            SpannableString declareTitleContent = new SpannableString(getString(R.string.alc_yiji_declare_content));
            declareTitleContent.setSpan(new ForegroundColorSpan(StringResources.getColor(R.color.alc_hl_color_red_first)), 0, declareTitleContent.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            tuijianSSB.append("\n");
            tuijianSSB.append(declareTitleContent);
            view.append(tuijianSSB);
        }
    }

    /**
     * Fills the lunar about detail text view with content.
     *
     * @param textView The text view.
     * @param data     The data.
     */
    private void fillLunarAbout(TextView textView, AlmanacData data) {
        Resources resources = context.getResources();
        SpannableStringBuilder sb = new SpannableStringBuilder();
        String about = resources.getString(R.string.alc_data_lunar_about);

        if (!TextUtils.isEmpty(about)) {
            appendSpanned(sb, about);
            sb.append("\n\n");
        }

        appendSpanned(sb, resources.getStringArray(R.array.alc_data_day_detail)[data.lunarDay - 1], new StyleSpan(Typeface.BOLD));
        textView.setText(sb);
    }

    /**
     * 填充五行详情
     */
    private void fillWuxing(TextView wuxingText, AlmanacData data, int colors) {
        // Stem and branch come from the day's cyclical number by remainders: a cyclicalDay of 25
        // gives stem index 5 and branch index 1.
        String tiangan = Lunar.getTianGanString(data.cyclicalDay % 10, lunarHelper);
        String dizhi = Lunar.getDiZhiString(data.cyclicalDay % 12, lunarHelper);
        String nayin = data.nayinwuxingStr;

        // Only the part before the first '#' of the na-yin text is shown.
        if (nayin.contains("#")) {
            nayin = nayin.substring(0, nayin.indexOf("#"));
        }

        // Needs at least three titles: stem element, branch element and na-yin, in that order,
        // each followed by its value and a blank line.
        String[] alls = StringResources.getStringArray(R.array.almanac_wuxing_analysis_title);
        String belong = StringResources.getString(R.string.alc_hl_home_wuxing_analysis_belong);

        SpannableStringBuilder sb = new SpannableStringBuilder();
        appendLine(sb, alls[0], new StyleSpan(Typeface.BOLD), new ForegroundColorSpan(colors));
        sb.append(tiangan).append(belong).append(data.tianGanWuXingStr);
        sb.append("\n\n");

        appendLine(sb, alls[1], new StyleSpan(Typeface.BOLD), new ForegroundColorSpan(colors));
        sb.append(dizhi).append(belong).append(data.diZhiWuXingStr);
        sb.append("\n\n");

        appendLine(sb, alls[2], new StyleSpan(Typeface.BOLD), new ForegroundColorSpan(colors));
        sb.append(nayin);

        wuxingText.setText(sb);
    }

    /**
     * 显示十二时辰的选择界面
     */
    private void showShichenPicker(final AlmanacData data, final int[] shichenxiongji) {
        if (shichenxiongji == null || shichenxiongji.length <= 0) {
            return;
        }
        final boolean isHoliday = data.isHoliday;
        ViewGroup shichen_contentView = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.alc_dialog_shichen, null);
        container.addView(shichen_contentView);
        container.setVisibility(View.VISIBLE);

        final int s_year = data.solarYear;
        final int s_month = data.solarMonth;
        final int s_day = data.solarDay;
        Calendar selectCal;
        Calendar now = Calendar.getInstance();
        int nYear = now.get(Calendar.YEAR);
        int nMonth = now.get(Calendar.MONTH);
        selectCal = Calendar.getInstance();
        // Only year, month and day are set, so the converted lunar date keeps the current time of
        // day, and getLunarTime below gives the period the clock is in now, not a period picked by
        // the user.
        selectCal.set(s_year, s_month, s_day);
        final Lunar lunar = LunarUtils.solarToLunar(selectCal);
        final String[] shichenStrings = AlmanacDataFactory.getCyclicalTimeStrings(data.solarYear, data.solarMonth, data.solarDay);

        GridView shichenGridView = (GridView) shichen_contentView.findViewById(R.id.alc_shichen_grid);
        // A transparent selector hides the grid's default press highlight; the selected cell is
        // marked by its text colour and selected state instead.
        shichenGridView.setSelector(new ColorDrawable(0));

        final ViewPager viewPager = (ViewPager) shichen_contentView.findViewById(R.id.alc_shichen_viewpager);
        // A limit of 12 keeps every period page built, so swiping never has to rebuild a detail
        // page.
        viewPager.setOffscreenPageLimit(12);

        final List<ShichenItem> items = new ArrayList<ShichenItem>();
        String[] shiChens = getStringArray6(R.array.oms_mmc_di_zhi);
        // 当天时间的时辰
        int now_TimeIdx = lunar.getLunarTime();
        for (int i = 0; i < shiChens.length; i++) {

            ShichenItem item = new ShichenItem();
            item.index = i;
            item.name = shiChens[i];
            if (i == now_TimeIdx) {
                item.highlighted = true;
                item.selected = true;
            }
            items.add(item);
        }

        // A time index of 12 has no entry among the twelve branches and is folded onto the first
        // period, which covers the hours around midnight.
        if (now_TimeIdx == 12) {
            items.get(0).highlighted = true;
            items.get(0).selected = true;
        }

        // Grid adapter: each cell is drawn in the holiday or non-holiday colour, and binding a
        // selected cell also moves the pager to that index. Grid selection therefore drives the
        // pager.
        final ListAdapter<ShichenItem> gridAdater = new ListAdapter<ShichenItem>(LayoutInflater.from(context), new EmptyItemViewFactory<ShichenItem>() {

            @Override
            public View createView(LayoutInflater inflater, int index, ShichenItem item) {
                View shichenItemView = inflater.inflate(R.layout.alc_shichen_grid_item, null);
                if (isHoliday) {
                    shichenItemView.setBackgroundResource(R.drawable.alc_shape_shichen_red_rect);
                } else {
                    shichenItemView.setBackgroundResource(R.drawable.alc_shape_shichen_green_rect);
                }
                return shichenItemView;
            }

            @Override
            public void bindView(View view, int index, ShichenItem item) {
                super.bindView(view, index, item);
                TextView textItemText = (TextView) view.findViewById(R.id.alc_shichen_item_text);
                textItemText.setText(item.name);
                textItemText.setBackgroundResource(isHoliday ? R.drawable.alc_shape_shichen_grid_item_red_bg : R.drawable.alc_shape_shichen_grid_item_green_bg);
                textItemText.setTextColor(StringResources.getColor(R.color.alc_hl_color_black_first));

                // Binding a selected cell calls setCurrentItem, so the pager adapter must already
                // be attached when the grid binds; that is why the grid adapter is set last.
                if (item.selected) {
                    viewPager.setCurrentItem(index);
                    if (isHoliday) {
                        textItemText.setTextColor(StringResources.getColor(R.color.alc_hl_color_red_first));
                    } else {
                        textItemText.setTextColor(StringResources.getColor(R.color.alc_hl_color_green_first));
                    }
                }
                textItemText.setSelected(item.selected);
            }

        });

        gridAdater.setItems(items);

        // Pager adapter: each page inflates the detail layout and is filled by fillShichenDetail
        // for its index. Forced refresh is turned on so pages are bound again when the adapter
        // refreshes.
        PagerViewAdapter<ShichenItem> pagerAdapter = new PagerViewAdapter<ShichenItem>(LayoutInflater.from(context), new EmptyItemViewFactory<ShichenItem>() {

            @Override
            public View createView(LayoutInflater inflater, int index, ShichenItem item) {
                return inflater.inflate(R.layout.alc_shichen_detail, null);
            }

            @Override
            public void bindView(View view, int index, ShichenItem item) {
                super.bindView(view, index, item);
                fillShichenDetail(view, data, lunar, shichenxiongji, shichenStrings, index);
            }

            @Override
            public void rebindView(View view, ShichenItem item) {
                super.rebindView(view, item);
            }

        });

        pagerAdapter.setForceRefresh(true);
        pagerAdapter.setItems(items);
        viewPager.setAdapter(pagerAdapter);

        // A swipe sets selected on the item whose index equals the new page and clears it on all
        // others, then refreshes the grid so the coloured cell follows the page.
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int pos) {
                for (ShichenItem item : items) {
                    if (item.index == pos) {
                        item.selected = true;
                    } else {
                        item.selected = false;
                    }
                }
                gridAdater.notifyDataSetChanged();
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }

        });


        // A tap selects the tapped cell the same way and invalidates the grid; rebinding that cell
        // then moves the pager, which in turn fires onPageSelected and refreshes the grid once
        // more.
        shichenGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                for (ShichenItem item : items) {
                    if (item.index == position) {
                        item.selected = true;
                    } else {
                        item.selected = false;
                    }
                }
                gridAdater.notifyDataSetInvalidated();
            }

        });

        // Attached after the pager adapter so the setCurrentItem call made while binding has pages
        // to move to.
        shichenGridView.setAdapter(gridAdater);
    }

    /**
     * Appends text using {@link #appendText(SpannableStringBuilder, String, Object...)} with a newline suffix.
     *
     * @param sb    The builder.
     * @param text  The text.
     * @param spans The spans. Ignored if null.
     * @see #appendText(SpannableStringBuilder, String, Object...)
     */
    private void appendLine(SpannableStringBuilder sb, String text, Object... spans) {
        // The newline is joined to the text before the spans are applied, so the spans also cover
        // the line break.
        appendText(sb, text + "\n", spans);
    }

    /**
     * Appends text and spans to the specified builder.
     *
     * @param sb    The builder.
     * @param text  The text.
     * @param spans The spans. Ignored if null.
     */
    private void appendText(SpannableStringBuilder sb, String text, Object... spans) {
        // All styled appends in this class other than appendSpanned go through SpanUtils with the
        // given spans.
        SpanUtils.appendSpans(sb, text, spans);
    }

    /**
     * 填充 彭祖百忌 以及 建除 数据<br>
     * 天干首字，首字天干彭祖语，地支尾字，尾字地支彭祖言。
     */
    private void fillPengZhu(TextView zuText, int colors, AlmanacData data) {
        // Each pair of label and description comes ready from the data and is shown as a bold
        // coloured heading with its text below, with blank lines between the three pairs.
        String tiangan_title = data.pzGanLabel;
        String tiangan_detail = data.pzGanDesc;

        String dizhi_title = data.pzZhiLabel;
        String dizhi_detail = data.pzZhiDesc;

        String jianchu = data.pzJianchuLabel;
        String jianchu_detail = data.pzJianchuDesc;

        SpannableStringBuilder sb = new SpannableStringBuilder();
        appendLine(sb, tiangan_title, new StyleSpan(Typeface.BOLD), new ForegroundColorSpan(colors));
        sb.append(tiangan_detail);
        sb.append("\n\n");
        appendLine(sb, dizhi_title, new StyleSpan(Typeface.BOLD), new ForegroundColorSpan(colors));
        sb.append(dizhi_detail);
        sb.append("\n\n");
        appendLine(sb, jianchu, new StyleSpan(Typeface.BOLD), new ForegroundColorSpan(colors));
        sb.append(jianchu_detail);

        zuText.setText(sb);
    }

    /**
     * Fills the week detail text view with content.
     *
     * @param textView The text view.
     * @param data     The data.
     */
    private void fillWeek(TextView textView, AlmanacData data) {
        Resources resources = context.getResources();
        SpannableStringBuilder sb = new SpannableStringBuilder();
        // Shows the week detail entry at data.week, used directly as an index, with no extra
        // styling.
        appendSpanned(sb, resources.getStringArray(R.array.alc_data_week_detail)[data.week]);
        textView.setText(sb);
    }

    /**
     * 填充建除十二神的数据到视图中
     */
    private void fillJianChu(TextView jianchuText, AlmanacData data, int colors) {
        String jianchu = data.jianChuStr;
        SpannableStringBuilder sb = new SpannableStringBuilder();
        appendLine(sb, jianchu, new StyleSpan(Typeface.BOLD), new ForegroundColorSpan(colors));

        String[] analyses = StringResources.getStringArray(R.array.almanac_jianchu_analysis);
        for (int i = 0; i < analyses.length; i++) {
            String analysis = analyses[i];
            if (analysis.startsWith(jianchu)) {
                if (analysis.contains("#")) {
                    int idx = analysis.indexOf("#");
                    analysis = analysis.substring(idx + 1, analysis.length());
                }

                sb.append(analysis);
                break;
            }
        }

        jianchuText.setText(sb);
    }

    /**
     * Same as StringResources.getStringArray; every array in the class is read through it.
     */
    private String[] getStringArray6(int id) {
        return StringResources.getStringArray(id);
    }

    private void requestStoragePermission() {
        // Below Android M, permissions are granted at install time, so the download runs at once;
        // from M on it runs only if read-storage access is already granted, and otherwise a
        // request is made.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            downloadBaziApp();
        } else {
            int hasWriteContactsPermission = ContextCompat.checkSelfPermission(context,
                    Manifest.permission.READ_EXTERNAL_STORAGE);
            if (hasWriteContactsPermission == PackageManager.PERMISSION_GRANTED) {
                downloadBaziApp();
            } else {
                final String[] permissiones = {Manifest.permission.READ_EXTERNAL_STORAGE};
                final Activity activity = (Activity) context;
                // The request is posted to the UI thread of the activity passed to the
                // constructor; the answer comes back through that activity, which must pass it to
                // onRequestPermissionsResult.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ActivityCompat.requestPermissions(activity, permissiones, REQUEST_CODE_MMC_SHOW_DIALOG_PERMISSION);
                    }
                });
            }
        }
    }

    /**
     * 填充星神吉凶信息的视图到 TextView 上
     */
    private void fillXingShen(TextView xingshenText, int colors, AlmanacData data) {
        String xingshen = data.xingshenStr;
        String[] hs = StringResources.getStringArray(R.array.almanac_zhirixingshen_analysis);

        String infomation = "";
        for (int i = 0; i < hs.length; i++) {
            // Unlike the mansion and duty-god lookups, the matched entry is shown whole, including
            // its leading name and any separators. If nothing matches, only the heading is shown.
            if (hs[i].startsWith(xingshen)) {
                infomation = hs[i];
                break;
            }
        }

        SpannableStringBuilder sb = new SpannableStringBuilder();
        appendLine(sb, xingshen, new StyleSpan(Typeface.BOLD), new ForegroundColorSpan(colors));
        sb.append("\n");
        sb.append(infomation);

        xingshenText.setText(sb);
    }

    /**
     * Lists the year, month, day and period pillars under four bold titles, adds a blue paragraph
     * with the current period's pillar and, outside traditional Chinese, a link line. It also
     * shows the recommendation row and sets its click handler.
     */
    private void fillBazi(TextView baziText, AlmanacData data, int color) {
        // 年干
        String nian = data.cyclicalYearStr;
        nian = AlmanacTextFormatter.formatGanZhi(nian);

        // 月干
        String yue = data.cyclicalMonthStr;
        yue = AlmanacTextFormatter.formatGanZhi(yue);

        // 日干
        String ri = data.cyclicalDayStr;
        ri = AlmanacTextFormatter.formatGanZhi(ri);

        // 时辰
        String shichen = data.cyclicalTimeStr;
        shichen = AlmanacTextFormatter.formatGanZhi(shichen);

        // This is the only place the recommendation row becomes visible; update hides it again on
        // the next call.
        tuijianLayout.setVisibility(View.VISIBLE);

        SpannableStringBuilder sb = new SpannableStringBuilder();
        String[] bazi_analysis = getStringArray6(R.array.almanac_bazi_analysis_title);
        appendText(sb, bazi_analysis[0], new StyleSpan(Typeface.BOLD), new ForegroundColorSpan(color));
        sb.append(nian).append("\n");
        appendText(sb, bazi_analysis[1], new StyleSpan(Typeface.BOLD), new ForegroundColorSpan(color));
        sb.append(yue).append("\n");
        appendText(sb, bazi_analysis[2], new StyleSpan(Typeface.BOLD), new ForegroundColorSpan(color));
        sb.append(ri).append("\n");
        appendText(sb, bazi_analysis[3], new StyleSpan(Typeface.BOLD), new ForegroundColorSpan(color));
        sb.append(shichen);

        Calendar calendar = Calendar.getInstance();
        // As in showShichenPicker, only the date is set, so the period pillar in the blue
        // paragraph follows the current clock time on the shown date.
        calendar.set(data.solarYear, data.solarMonth, data.solarDay);
        Lunar l = LunarUtils.solarToLunar(calendar);
        String now = Lunar.getCyclicalString(l.getCyclicalTime(), lunarHelper);
        SpanUtils.appendParagraph(sb, StringResources.getString(R.string.almanac_bazi_rizhu_now, now), new ForegroundColorSpan(Color.BLUE));
        sb.append("\n");

        if (!LocaleUtils.isTraditionalChinese(context)) {
            SpanUtils.appendLink(sb, getString(R.string.alc_jiexi_bazi));
        }

        // Build type decides the path: one kind of package opens a store page for the app, the
        // others go through the storage-permission flow. Both log an analytics event and close the
        // dialog.
        tuijianLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (PackageUtils.isGmPackage(context)) {
                    String packageName = "oms.mmc.fortunetelling.gmpay.eightcharacters";
                    String market_link = "https://play.google.com/store/apps/details?id=";
                    AppLauncher.openUrl(context, market_link + packageName);
                } else {
                    requestStoragePermission();
                }
                MobclickAgent.onEvent(context, "bazipaipan", "八字排盘");
                dismiss();
            }

        });
        baziText.setText(sb);
        // LinkMovementMethod is needed for the link added by SpanUtils.appendLink to react to
        // taps.
        baziText.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * 下载八字排盘app
     */
    private void downloadBaziApp() {
        String name = StringResources.getString(R.string.alc_analysis_tuijian_bazi_name);

        String myappjson = "{" +
                "    \"title\": \"八字排盤\"," +
                "    \"desc\": \"正在下载八字排盘\"," +
                "    \"url\": \"http://apps.download.example?id=16\"," +
                "    \"packname\": \"oms.mmc.fortunetelling.fate.eightcharacters\"," +
                "    \"version\": \"300\"" +
                "}";
        boolean isExist = com.velviria.core.action.util.AppUtils.isInstalled(context, com.velviria.core.action.model.AppInfo.fromJson(myappjson));
        if (isExist) {
            Toast.makeText(context, R.string.alc_analysis_tuijian_bazi_name_exist, Toast.LENGTH_SHORT).show();
        } else {
            com.velviria.push.core.PushCore.getInstance().getDownloadManager().startDownload(context, myappjson, true);
        }
    }


    /**
     * 填充太神
     */
    private void fillTaiShen(TextView taishenText, int colors, AlmanacData data) {
        String[] keys = StringResources.getStringArray(R.array.almanac_taishen_key);
        String[] values = StringResources.getStringArray(R.array.almanac_taishen_value);

        String taishen = data.taishen;
        // The tai-shen text is cut by fixed positions: characters 0–1 are the stem part, character
        // 2 the branch part, and everything from index 4 on the clash text; "ABCDEF" gives "AB",
        // "C" and "EF". The text needs at least three characters or these calls throw.
        String tianganTS = taishen.substring(0, 2);
        String dizhiTS = String.valueOf(taishen.charAt(2));
        String chongText = taishen.substring(4);

        String information = "";
        String tgInfo = "";
        String dzInfo = "";
        // The first ten keys are searched for the stem part and the remaining keys for the branch
        // part, so the key and value arrays must list stem entries first and stay aligned.
        for (int i = 0; i < 10; i++) {
            String key = keys[i];
            if (key.startsWith(tianganTS)) {
                tgInfo = values[i];
                break;
            }
        }
        for (int i = 10; i < keys.length; i++) {
            String key = keys[i];
            if (key.startsWith(dizhiTS)) {
                dzInfo = values[i];
                break;
            }
        }

        // When the stem part has no match, only the branch information is used; otherwise the two
        // are joined by a fixed connecting character.
        if (!"".equals(tgInfo)) {
            information = tgInfo + "和" + dzInfo;
        } else {
            information = dzInfo;
        }

        information = StringResources.getString(R.string.almanac_taishen_analysis, information, chongText);

        SpannableStringBuilder sb = new SpannableStringBuilder();
        appendLine(sb, taishen, new StyleSpan(Typeface.BOLD), new ForegroundColorSpan(colors));
        sb.append(information);

        taishenText.setText(sb);
    }

    /**
     * 填充正冲信息
     */
    private void fillZhengChong(TextView fromText, int colors, AlmanacData data) {
        // Both indexes are used for the animal name and for the earthly branch, so animal and
        // branch share one index order; animalfw chooses the range text and animalns is passed
        // straight into the title.
        int animalIndex = data.animal;
        int chongIndex = data.animalzc;

        String animal = Lunar.getAnimal(animalIndex, lunarHelper);
        String chongAnim = Lunar.getAnimal(chongIndex, lunarHelper);

        String dizhi = Lunar.getDiZhiString(animalIndex, lunarHelper);
        String chongDizhi = Lunar.getDiZhiString(chongIndex, lunarHelper);

        String[] more = StringResources.getStringArray(R.array.almanac_chongsha_fanwei);
        String morec = more[data.animalfw];


        String title = StringResources.getString(R.string.almanac_zhengchong_analysis_title, animal, chongAnim, dizhi, chongDizhi, morec, data.animalns);
        String content = StringResources.getString(R.string.almanac_zhengchong_analysis, animal, chongAnim, dizhi, chongDizhi);

        SpannableStringBuilder sb = new SpannableStringBuilder();
        // The title gets the accent colour but no bold, followed by a blank line and the
        // explanation.
        appendLine(sb, title, new ForegroundColorSpan(colors));
        sb.append("\n");
        sb.append(content);

        fromText.setText(sb);
    }

    /**
     * The dialog is always created in the constructor, so the null check never blocks showing it;
     * update should have filled the views first.
     */
    public void show2() {
        if (dialog != null) dialog.show();
    }

    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {

        switch (requestCode) {
            case REQUEST_CODE_MMC_SHOW_DIALOG_PERMISSION:
                // An empty result array, as when the request is cancelled, is ignored with no
                // toast.
                if (grantResults.length == 0) {
                    return;
                }

                // Only the first result is checked, since just one permission was requested.
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    downloadBaziApp();
                } else {
                    Toast.makeText(context, R.string.alc_analysis_tuijian_bazi_fail, Toast.LENGTH_SHORT).show();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Index i chooses the item to explain: 0 and 1 are good and bad activities, 2 the period
     * picker, 3–10 single-text items, 12 the lunar note and 13 the weekday. Any other value leaves
     * the dialog cleared and keeps the previous title.
     */
    public void update(AlmanacData data, int i) {
        Resources resources = context.getResources();
        boolean isHoliday = data.isHoliday;
        // Accent colour for the chosen item: red on holiday days, green otherwise.
        int color = resources.getColor(isHoliday ? R.color.alc_hl_color_red_first : R.color.alc_hl_color_green_first);
        zeriText.setTextColor(resources.getColor(R.color.alc_hl_color_black_first));
        titleText.setTextColor(resources.getColor(R.color.alc_hl_color_black_first));
        analysisText.setTextColor(resources.getColor(R.color.alc_hl_color_black_first));
        // Views are reused across calls, so text, picker, tag and recommendation row are reset
        // here before any filling; fillYiJi depends on this because it appends.
        analysisText.setText("");
        container.removeAllViews();
        container.setVisibility(View.GONE);
        zeriText.setVisibility(View.GONE);
        tuijianLayout.setVisibility(View.GONE);
        if (i == 0) {
            this.fillYiJi(analysisText, data.yidata.toString(), color, data, true);
            // The tag background still follows the holiday colour, but the tag stays hidden.
            int resId = isHoliday ? R.drawable.alc_shape_yiji_zeri_red
                    : R.drawable.alc_shape_yiji_zeri_green;
            zeriText.setBackgroundResource(resId);
            zeriText.setVisibility(View.GONE);
            titleText.setText(R.string.almanac_huangli_yi_title);
        } else if (i == 1) {
            this.fillYiJi(analysisText, data.jidata.toString(), color, data, false);
            int resId = isHoliday ? R.drawable.alc_shape_yiji_zeri_red
                    : R.drawable.alc_shape_yiji_zeri_green;
            zeriText.setBackgroundResource(resId);
            zeriText.setVisibility(View.GONE);
            titleText.setText(R.string.almanac_huangli_ji_title);
        } else if (i == 2) {
            this.showShichenPicker(data, data.shichenxiongji);
            titleText.setText(R.string.almanac_huangli_shichen);
        } else if (i == 3) {
            titleText.setText(R.string.almanac_huangli_taishen);
            this.fillTaiShen(analysisText, color, data);
        } else if (i == 4) {
            this.fillZhengChong(analysisText, color, data);
            titleText.setText(R.string.almanac_huangli_zhengchong);
        } else if (i == 5) {
            this.fillXingShen(analysisText, color, data);
            titleText.setText(R.string.alc_hl_home_huangdao_hei_dao);
        } else if (i == 6) {
            titleText.setText(R.string.alc_hl_home_xingxiu);
            fillXingxiu(analysisText, color, data);
        } else if (i == 7) {
            titleText.setText(R.string.alc_hl_home_pengzhubaiji);
            fillPengZhu(analysisText, color, data);
        } else if (i == 8) {
            titleText.setText(R.string.almanac_huangli_jianchu);
            fillJianChu(analysisText, data, color);
        } else if (i == 9) {
            titleText.setText(R.string.alc_hl_home_wuxing);
            fillWuxing(analysisText, data, color);
        } else if (i == 10) {
            titleText.setText(R.string.almanac_huangli_jinribazi);
            fillBazi(analysisText, data, color);
        } else if (i == 12) {
            titleText.setText(R.string.alc_data_lunar_titme);
            fillLunarAbout(analysisText, data);
        } else if (i == 13) {
            String weekDetail;
            int languageMode = LocaleUtils.languageMode;
            // Language modes 0, 1 and 2 use the Chinese weekday names and all others the English
            // ones. Here data.week is used 1-based, so week 1 reads entry 0.
            if (languageMode == 0 || languageMode == 1 || languageMode == 2) {
                weekDetail = context.getResources().getStringArray(R.array.almanac_week_cn)[data.week - 1];
            } else {
                weekDetail = context.getResources().getStringArray(R.array.almanac_week_en)[data.week - 1];
            }
            titleText.setText(weekDetail);
            fillWeek(analysisText, data);
        }
    }

    /**
     * Also called from the recommendation row's click handler once it has started its action.
     */
    public void dismiss() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    /**
     * One grid cell and pager page in the period picker; index matches both the grid position and
     * the page number, and selected is the state the grid and pager keep in step.
     */
    private class ShichenItem {
        public int index;
        public String name;
        public boolean selected = false;
        public boolean highlighted = false;
    }
}
