/*
 * Shows the days in a date range that suit or avoid a chosen activity type, with a header
 * describing up to two people from their birth times. The arguments written by newInstance are
 * read in onViewCreated, and onActivityCreated then loads page 1. For a yi type with id 13, pages
 * come from the server through ApiClient; for any other type, ResultQueryTask scans the range day
 * by day on the device and streams matches. Both paths end in showResult, which fills the header
 * rows and the list, and in onPageLoaded, which reports the paging state to the base list.
 */
package oms.mmc.app.almanac.ui.zeri.fragment;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.velviria.alg.lunar.Lunar;
import com.velviria.alg.lunar.LunarUtils;
import com.velviria.base.http.error.HttpError;
import oms.mmc.app.almanac.util.JsonUtils;
import com.velviria.util.StringResources;
import com.velviria.core.callback.RequestCallback;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

import oms.mmc.app.almanac.R;
import oms.mmc.app.almanac.data.AlmanacData;
import oms.mmc.app.almanac.data.AlmanacDataLoader;
import oms.mmc.app.almanac.data.AlmanacTextFormatter;
import oms.mmc.app.almanac.data.MingGongUtils;
import oms.mmc.app.almanac.module.api.ApiClient;
import oms.mmc.app.almanac.ui.fragment.RefreshListFragment;
import oms.mmc.app.almanac.ui.zeri.view.ZeriResultBinder;
import oms.mmc.app.almanac.util.ActivityLauncher;
import oms.mmc.app.almanac.util.SpanUtils;
import oms.mmc.app.almanac.ui.zeri.bean.ResultData;
import oms.mmc.app.almanac.ui.zeri.bean.ResultProfile;
import oms.mmc.app.almanac.ui.zeri.bean.ZeriResult;
import oms.mmc.app.almanac.ui.zeri.bean.ZeriType;

public class ZeriResultFragment extends RefreshListFragment<ResultData.Item> implements View.OnClickListener {

    /**
     * Page state from the last successful online response; the local path never changes it, and
     * onError reports it back unchanged.
     */
    private long rangeStart;
    private long rangeEnd;
    private ZeriType zeriType;

    private int currentPage;
    private int pageCount;

    private long maleTimeMillis;
    private long femaleTimeMillis;
    private ZeriResultBinder binder;
    /**
     * Rotation played on the error icon after a click on the error view; setErrorVisible stops it.
     */
    private Animation refreshAnimation;

    private HashMap<String, String> cache = new HashMap<String, String>();

    /**
     * The argument keys must match the ones read in onViewCreated and createHeaderView. A birth
     * time of 0 means that person is not given.
     */
    public static ZeriResultFragment newInstance(ZeriType type, long rangeStart, long rangeEnd, long maleTime, long femaleTime) {
        ZeriResultFragment fragment = new ZeriResultFragment();
        Bundle args = new Bundle();
        args.putSerializable("ext_data_1", type);
        args.putLong("ext_data_2", rangeStart);
        args.putLong("ext_data_3", rangeEnd);
        args.putLong("ext_data_4", maleTime);
        args.putLong("ext_data_5", femaleTime);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Fills one header row: the avatar chosen by sex, then three label-and-value lines for zodiac,
     * minggong and the four pillars, each value in the black colour span.
     */
    private void bindHeadItem(View convertView, ResultProfile.Item item, boolean male) {
        if (null == convertView) {
            return;
        }

        ImageView ivAvatar = (ImageView) convertView.findViewById(R.id.alc_zeri_result_head_avator);
        TextView tvShengxiao = (TextView) convertView.findViewById(R.id.alc_zeri_result_head_shengxiao);
        TextView tvMinggong = (TextView) convertView.findViewById(R.id.alc_zeri_result_head_minggong);
        TextView tvGanzhi = (TextView) convertView.findViewById(R.id.alc_zeri_result_head_ganzhi);

        ivAvatar.setImageResource(male ? R.drawable.alc_base_icon_avator_male : R.drawable.alc_base_icon_avator_female);

        SpannableStringBuilder ssb = new SpannableStringBuilder();
        SpanUtils.appendText(ssb, (getString(R.string.alc_base_shengxiao) + ": "));
        SpanUtils.appendText(ssb, item.zodiac, new ForegroundColorSpan(StringResources.getColor(R.color.alc_hl_color_black_first)));
        tvShengxiao.setText(ssb);

        ssb = new SpannableStringBuilder();
        SpanUtils.appendText(ssb, (getString(R.string.alc_base_minggong) + ": "));
        SpanUtils.appendText(ssb, item.life, new ForegroundColorSpan(StringResources.getColor(R.color.alc_hl_color_black_first)));
        tvMinggong.setText(ssb);

        ssb = new SpannableStringBuilder();
        // Only the third label depends on sex; the value comes from the Bazi's getString.
        SpanUtils.appendText(ssb, (getString(male ? R.string.alc_base_ming_qian : R.string.alc_base_ming_kun) + ": "));
        SpanUtils.appendText(ssb, item.bazi.getString(), new ForegroundColorSpan(StringResources.getColor(R.color.alc_hl_color_black_first)));
        tvGanzhi.setText(ssb);
    }


    /**
     * Wraps each inflated row in a FrameLayout so it can carry 8 dp left and right margins; the dp
     * value is converted to pixels and truncated, e.g. 16 px at density 2.0, 12 px at 1.5.
     */
    @Override
    public View createView(LayoutInflater inflater, int position, ResultData.Item item) {
        FrameLayout layout = new FrameLayout(getActivity());
        View itemView = inflater.inflate(R.layout.alc_zeri_result_item_base, null);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT);
        lp.leftMargin = lp.rightMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8f, getResources().getDisplayMetrics());
        layout.addView(itemView, lp);
        return layout;
    }

    @Override
    public View inflateLayout(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.alc_zeri_result_listview_ptr, null);
    }

    @Override
    protected View createHeaderView(ListView listview, LayoutInflater inflater) {
        Bundle bundle = getArguments();
        long maleTime = bundle.getLong("ext_data_4");
        long femaleTime = bundle.getLong("ext_data_5");
        // Adds one header item for each non-zero birth time, so the group has 0, 1 or 2 children.
        // With both times 0 the default header is used.
        if (0 == maleTime && 0 == femaleTime) {
            return super.createHeaderView(listview, inflater);
        }

        // Rows are added male first, then female.
        ViewGroup group = (ViewGroup) inflater.inflate(R.layout.alc_zeri_result_header, null);
        if (0 != maleTime) {
            View view = inflater.inflate(R.layout.alc_zeri_result_header_item, null);
            group.addView(view);
        }

        if (0 != femaleTime) {
            View view = inflater.inflate(R.layout.alc_zeri_result_header_item, null);
            group.addView(view);
        }

        return group;
    }

    @Override
    public void bindView(View convertView, int position, ResultData.Item item) {
        binder.bind(convertView, position, item);
    }

    @Override
    public void onItemViewClick(View itemView, ResultData.Item item) {

    }

    /**
     * Only the online path uses the page number; queryLocal does not receive it.
     */
    @Override
    protected void onLoadMore(AbsListView view, int nextPage) {
        loadPage(nextPage);
    }

    /**
     * Picks the source: only a yi type with id 13 is fetched page by page from the server, and
     * every other type is computed on the device over the whole range at once.
     */
    protected void queryPage(String zeri, long rangeStart, long rangeEnd, long male, long female, int page) {

        final int id = zeriType.id;
        boolean online = zeriType.isYi
                && id == 13;
        if (online) {
            ApiClient.requestChoice(getActivity(), zeri, id, rangeStart, rangeEnd, male, female, page, new RequestCallback(getActivity()) {
                @Override
                public void onSuccess(String responseString) {
                    ZeriResult result = JsonUtils.fromJson(responseString, ZeriResult.class);
                    // A response is applied only while the fragment is resumed; a parse failure or
                    // a fragment that is no longer resumed shows the empty view instead. Page 1
                    // replaces the list and later pages append, e.g. page 2 of 5 appends its dates
                    // and reports (2, 5).
                    if (null != result && isResumed()) {
                        currentPage = result.dates.page;
                        pageCount = result.dates.total_pages;
                        showResult(result, (currentPage != 1));
                        onPageLoaded(currentPage, pageCount);
                    } else {
                        setEmptyVisible(true);
                    }
                }

                @Override
                public void onError(HttpError error) {
                    // Page state is left as it was, so the base list is told the last good page
                    // again before the error view appears.
                    super.onError(error);
                    if (isResumed()) {
                        onPageLoaded(currentPage, pageCount);
                        setErrorVisible(true);
                    }
                }
            });
        } else {
            queryLocal(zeri, rangeStart, rangeEnd, male, female, zeriType.isYi);
        }
    }

    protected void queryLocal(String zeri, long rangeStart, long rangeEnd, long male, long female, boolean isYi) {
        new ResultQueryTask().execute(zeri, rangeStart, rangeEnd, male, female, isYi);
    }

    /**
     * Fills the header and then the list. Female goes into header child 1 with its divider hidden;
     * male goes into child 0, whose divider is hidden only when there is no child 1. Called for
     * each online page and for each progress step of the local task.
     */
    protected void showResult(ZeriResult result, boolean append) {
        ViewGroup head = (ViewGroup) findViewById(R.id.alc_zeri_result_item_head_layout);
        if (null != head) {
            head.setVisibility(View.VISIBLE);
            if (null != result.profile.female) {
                View female = head.getChildAt(1);
                if (null != female) {
                    female.findViewById(R.id.alc_zeri_result_line).setVisibility(View.GONE);
                    bindHeadItem(female, result.profile.female, false);
                }
            }

            if (null != result.profile.male) {
                View male = head.getChildAt(0);
                if (null != male) {
                    bindHeadItem(male, result.profile.male, true);
                    if (null == head.getChildAt(1)) {
                        male.findViewById(R.id.alc_zeri_result_line).setVisibility(View.GONE);
                    }
                }
            }

        }
        // BaseListFragment's addItems replaces the list and its setItems appends (as its other
        // users take them), so a first page replaces and a later page appends.
        if (append) {
            setItems(result.dates.list);
        } else {
            addItems(result.dates.list);
        }
        setErrorVisible(false);
        // Set from the list size after the update, so the empty view also clears once results
        // arrive.
        setEmptyVisible(getItems().size() == 0);
    }

    protected void loadFirstPage() {
        loadPage(1);
    }

    protected void loadPage(int page) {
        queryPage(zeriType.name, rangeStart, rangeEnd, maleTimeMillis, femaleTimeMillis, page);
    }

    /**
     * Each change of the error view also stops the icon rotation started in onClick.
     */
    @Override
    protected void setErrorVisible(boolean visible) {
        super.setErrorVisible(visible);
        final ImageView ivLog = (ImageView) findViewById(R.id.alc_zeri_result_error_update);
        ivLog.clearAnimation();
    }


    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        // Runs after onViewCreated has read the arguments, so loadFirstPage sees zeriType and the
        // range already set.
        super.onActivityCreated(savedInstanceState);
        refreshAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.alc_weth_update_progress);
        LinearInterpolator interpolator = new LinearInterpolator();  //设置匀速旋转
        refreshAnimation.setInterpolator(interpolator);

        // Posted to the list view's queue rather than called now, so the refreshing indicator is
        // set after this method returns.
        getListView().post(new Runnable() {
            @Override
            public void run() {
                setRefreshing(true);
            }
        });
        loadFirstPage();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        int id = v.getId();
        // The empty view's button closes the screen rather than reloading; a click on the error
        // view restarts the icon rotation from its beginning.
        if (id == R.id.alc_zeri_result_empty_retry) {
            getActivity().finish();
        } else if (id == R.id.alc_base_errorview) {
            final ImageView ivLog = (ImageView) findViewById(R.id.alc_zeri_result_error_update);
            ivLog.clearAnimation();
            ivLog.startAnimation(refreshAnimation);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        super.onItemClick(parent, view, position, id);

        ListView lv = (ListView) parent;
        int headerSize = lv.getHeaderViewsCount();
        // Positions count header rows first, so header taps are ignored and items are found by
        // subtracting the header count; with one header, position 3 is item 2.
        if (position >= headerSize) {
            ResultData.Item item = getItems().get(position - headerSize);
            Calendar c = Calendar.getInstance();
            // clear() zeroes every field, so the time is exactly 01:00:00.000 local on the item's
            // date; item.month is 1-based, so "3" becomes Calendar.MONTH 2, March.
            c.clear();
            c.set(Calendar.YEAR, Integer.parseInt(item.year));
            c.set(Calendar.MONTH, Integer.valueOf(item.month) - 1);
            c.set(Calendar.DATE, Integer.parseInt(item.day));
            c.set(Calendar.HOUR_OF_DAY, 1);
            ActivityLauncher.openHuangliDetail(getActivity(), c.getTimeInMillis());
        }
    }

    @Override
    public void onRefresh() {
        loadFirstPage();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Bundle args = getArguments();
        // These must be set before any query, since queryPage, loadPage and the task all read
        // them.
        zeriType = (ZeriType) args.getSerializable("ext_data_1");
        rangeStart = args.getLong("ext_data_2");
        rangeEnd = args.getLong("ext_data_3");
        maleTimeMillis = args.getLong("ext_data_4");
        femaleTimeMillis = args.getLong("ext_data_5");

        binder = new ZeriResultBinder(getActivity(), zeriType);
        binder.setBirthTimes(maleTimeMillis, femaleTimeMillis);

        TextView tvGuide = (TextView) view.findViewById(R.id.alc_zeri_result_empty_guide);
        tvGuide.setText(getString(R.string.alc_zeri_result_empty_tips, zeriType.name));
        view.findViewById(R.id.alc_zeri_result_empty_retry).setOnClickListener(this);
    }

    /**
     * Computes results on the device for the whole range as one page. The header profile is
     * published first and each matching day separately; onProgressUpdate adds each day to the
     * shared list on the main thread and redraws, so rows appear while the scan goes on.
     */
    private class ResultQueryTask extends AsyncTask<Object, Object, Boolean> {

        @Override
        protected Boolean doInBackground(Object... params) {
            return queryInBackground(params);
        }

        protected Boolean queryInBackground(Object... params) {
            // Positional parameters boxed by queryLocal's execute call: name, start, end, male
            // time, female time, isYi; a different order fails here with a ClassCastException.
            String zeri = (String) params[0];
            long start = (Long) params[1];
            long end = (Long) params[2];
            long male = (Long) params[3];
            long female = (Long) params[4];
            boolean isYi = (Boolean) params[5];

            final Activity activity = getActivity();
            Calendar startTime = Calendar.getInstance();
            startTime.setTimeInMillis(start);

            Calendar endTime = Calendar.getInstance();
            endTime.setTimeInMillis(end);

            Calendar maleDate = null;
            Calendar femaleDate = null;

            String[] minggong = getStringArray(R.array.alc_base_minggong_items);

            boolean loop;
            ZeriResult result = new ZeriResult();
            ResultProfile profile = new ResultProfile();
            // A profile item exists only for a non-zero birth time, which showResult checks before
            // binding a header row.
            profile.male = 0 != male ? new ResultProfile.Item() : null;
            profile.female = 0 != female ? new ResultProfile.Item() : null;
            if (0 != male) {
                maleDate = Calendar.getInstance();
                maleDate.setTimeInMillis(male);
                Lunar l = LunarUtils.toLunar(maleDate);
                profile.male.zodiac = Lunar.getAnimal(l.getAnimal());
                // The minggong index comes from the solar year by separate male and female rules
                // and selects from the minggong string array.
                profile.male.life = minggong[MingGongUtils.getMaleMingGong(l.getSolarYear())];
                profile.male.bazi = new ResultProfile.Bazi();
                profile.male.bazi.y = Lunar.getCyclicalString(l.getCyclicalYear());
                profile.male.bazi.m = Lunar.getCyclicalString(l.getCyclicalMonth());
                profile.male.bazi.d = Lunar.getCyclicalString(l.getCyclicalDay());
                profile.male.bazi.h = Lunar.getCyclicalString(l.getCyclicalTime());
            }

            if (0 != female) {
                femaleDate = Calendar.getInstance();
                femaleDate.setTimeInMillis(female);
                Lunar l = LunarUtils.toLunar(femaleDate);
                profile.female.zodiac = Lunar.getAnimal(l.getAnimal());
                profile.female.life = minggong[MingGongUtils.getFemaleMingGong(l.getSolarYear())];
                profile.female.bazi = new ResultProfile.Bazi();
                profile.female.bazi.y = Lunar.getCyclicalString(l.getCyclicalYear());
                profile.female.bazi.m = Lunar.getCyclicalString(l.getCyclicalMonth());
                profile.female.bazi.d = Lunar.getCyclicalString(l.getCyclicalDay());
                profile.female.bazi.h = Lunar.getCyclicalString(l.getCyclicalTime());
            }

            result.profile = profile;
            result.dates = new ResultData();
            result.dates.list = new ArrayList<ResultData.Item>();
            // The first publish carries only the header and an empty list, so the header appears
            // before any day is scanned.
            publishProgress(result);
            do {
                // Checked before each day, so a closed screen stops the scan early and the task
                // returns false.
                if (activity == null || activity.isFinishing()) {
                    return false;
                }
                // Clash example for the test below: a day with animal index 0 gives 6, which is
                // compared with each person's animal index from the Gregorian birth year, so a
                // person with index 6 excludes that day; the test applies only to yi searches.
                AlmanacData goodData = AlmanacDataLoader.load(activity, startTime);
                // skip days whose zodiac clashes with either person's zodiac
                if (isYi && ((null != maleDate
                        && ((goodData.animal + 6) % 12 == Lunar.getAnimalIndex(maleDate.get(Calendar.YEAR)))
                        ) || (null != femaleDate
                        && ((goodData.animal + 6) % 12 == Lunar.getAnimalIndex(femaleDate.get(Calendar.YEAR)))
                        ))) {
                    startTime.add(Calendar.DATE, 1);
                    // The do-while always checks the start day, even when it is after the end;
                    // later days run while start is not after end, so a same-day range scans one
                    // day and a three-day range scans three.
                    loop = !endTime.before(startTime);
                } else {
                    // A day matches when its yi text, or ji text for a non-yi search, contains the
                    // searched name as a substring.
                    String assistData = isYi ? goodData.yidata.toString()
                            : goodData.jidata.toString();
                    if (!TextUtils.isEmpty(assistData) && assistData.contains(zeri)) {
                        ResultData.Item item = new ResultData.Item();
                        item.jia_zi = AlmanacTextFormatter.formatGanZhi(goodData.cyclicalYearStr
                                + " " + goodData.cyclicalMonthStr + " " + goodData.cyclicalDayStr
                                + " " + goodData.cyclicalTimeStr);

                        item.yi = zeriType.name;
                        item.year = String.valueOf(goodData.solarYear);
                        // The stored month is solarMonth + 1, and week - 1 indexes the week name
                        // table.
                        item.month = String.valueOf(goodData.solarMonth + 1);
                        item.day = String.valueOf(goodData.solarDay);
                        item.week = getStringArray(R.array.almanac_week_cn)[goodData.week - 1];
                        item.lunar = goodData.lunarDateStr;
                        item.solar = getString(R.string.alc_base_date_format_ym, String.valueOf(goodData.solarYear), String.valueOf(goodData.solarMonth + 1));
                        item.xing_chen = goodData.xingshenStr;
                        item.jian_chu = goodData.jianChuStr;
                        item.xing_xiu = goodData.xingXiuStr;
                        // The item goes to the main thread instead of being added here, so the
                        // list is changed only on the main thread.
                        publishProgress(result, item);
                    }
                    startTime.add(Calendar.DATE, 1);
                    loop = !endTime.before(startTime);
                }

            } while (loop);

            return true;

        }


        /**
         * Called from onPostExecute for both a finished and an aborted scan; skips all UI work
         * once the activity is gone and otherwise reports a single page, 1 of 1.
         */
        protected void onQueryDone(Boolean result) {
            super.onPostExecute(result);
            final Activity activity = getActivity();
            if (activity == null || activity.isFinishing()) {
                return;
            }
            if (getItems().size() == 0) {
                setEmptyVisible(true);
            } else {
                setEmptyVisible(false);
            }
            onPageLoaded(1, 1);
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            onQueryDone(aBoolean);
        }

        @Override
        protected void onProgressUpdate(Object... values) {
            super.onProgressUpdate(values);
            final Activity activity = getActivity();
            if (null != activity) {
                ZeriResult result = (ZeriResult) values[0];
                // Two values carry a new day, one value only refreshes the header. The item is
                // added even while the activity is finishing, but the view is then left alone.
                if (values.length == 2) {
                    ResultData.Item item = (ResultData.Item) values[1];
                    result.dates.list.add(item);
                }
                if (!activity.isFinishing()) {
                    // Passing false hands over the whole accumulated list, which replaces the
                    // shown one, so earlier days are not listed twice.
                    showResult(result, false);
                }
            }
        }
    }
}
