/*
 * Shows the periods of a day for the date passed in "ext_data", one per entry of the di zhi string
 * array. A grid of period names sits above a pager holding one ShichenDetailFragment per period.
 * onCreate works out the date, whether it is today, the lunar data and any cached weather, then
 * builds one ShichenItem list that both adapters read. The selected flag on those shared items
 * keeps the two widgets in step. A swipe marks an item and redraws the grid; a grid click marks an
 * item, and rebinding the grid moves the pager.
 */
package oms.mmc.app.almanac.ui.date.calendar;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.velviria.alg.lunar.Lunar;
import com.velviria.alg.lunar.LunarUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import oms.mmc.app.adapter.EmptyItemViewFactory;
import oms.mmc.app.adapter.ListAdapter;
import oms.mmc.app.almanac.R;
import oms.mmc.app.almanac.data.AlmanacData;
import oms.mmc.app.almanac.data.AlmanacDataLoader;
import oms.mmc.app.almanac.module.bean.WethAll;
import oms.mmc.app.almanac.module.bean.WethHours;
import oms.mmc.app.almanac.ui.AlcBaseAdActivity;
import oms.mmc.app.almanac.ui.date.calendar.fragment.ShichenDetailFragment;
import oms.mmc.app.almanac.util.WeatherFormatter;

public class ShichenDetailActivity extends AlcBaseAdActivity {
    private long time;
    private GridView gridView = null;
    private ViewPager viewPager = null;
    private Lunar lunar;
    private boolean isToday;
    private WethAll weth = null;
    private String city;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.alc_activity_shichen_detail);
        setTitleText(R.string.almanac_huangli_shichen);

        // Falls back to the current moment when there is no intent or no extra.
        time = System.currentTimeMillis();
        if (getIntent() != null) {
            time = getIntent().getLongExtra("ext_data", System.currentTimeMillis());
        }

        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.setTimeInMillis(time);

        // AlmanacDataLoader supplies the solar date for the chosen time. Those fields, not the raw
        // millis, drive both the today check and the lunar conversion below.
        AlmanacData data = AlmanacDataLoader.load(this, calendar);
        int year = data.solarYear;
        int month = data.solarMonth;
        int day = data.solarDay;

        Calendar calendar_now = Calendar.getInstance();
        int year_now = calendar_now.get(Calendar.YEAR);
        int month_now = calendar_now.get(Calendar.MONTH);
        int day_now = calendar_now.get(Calendar.DAY_OF_MONTH);
        // Year, month and day are compared with now. The result decides whether hourly weather is
        // attached to the pages.
        if (year == year_now && month == month_now && day == day_now) {
            isToday = true;
        } else {
            isToday = false;
        }
        // getInstance starts at the present clock time, and set(year, month, day) changes only the
        // date fields. So the lunar time read from this calendar is the period of the present hour
        // on the chosen date, and that is the item marked current below.
        Calendar calendar_current = Calendar.getInstance();
        calendar_current.set(year, month, day);
        lunar = LunarUtils.toLunar(calendar_current);

        // Cached weather JSON. When present it supplies the city and the hourly entries used by
        // the pager; when empty, weth stays null and city is an empty string, and the fragments
        // receive them as they are.
        String result = WeatherFormatter.getWeatherJson(this);
        if (!TextUtils.isEmpty(result)) {
            weth = new WethAll().toBean(result);
            city = weth.getCity();
        } else {
            weth = null;
            city = "";
        }

        gridView = (GridView) findViewById(R.id.alc_shichen_grid);
        viewPager = (ViewPager) findViewById(R.id.alc_shichen_viewpager);
        // The later call with 12 overrides this, keeping up to 12 pages on each side of the
        // current one.
        viewPager.setOffscreenPageLimit(2);

        final List<ShichenItem> shichenItems = new ArrayList<ShichenItem>();
        String[] shichen = getResources().getStringArray(R.array.oms_mmc_di_zhi);
        // getLunarTime gives the period index that is compared with each array index below; the
        // value 12 is handled separately after the loop.
        int curShiChen = lunar.getLunarTime();


        // item.index equals the item's position in the array, the grid and the pager, and both
        // selection listeners match against it.
        for (int i = 0; i < shichen.length; i++) {
            ShichenItem item = new ShichenItem();
            item.index = i;
            item.name = shichen[i];
            if (i == curShiChen) {
                item.current = true;
                item.selected = true;
            }
            shichenItems.add(item);
        }

        if (curShiChen == 12) {
            // 如果是晚子时，默认选择第一个
            shichenItems.get(0).current = true;
            shichenItems.get(0).selected = true;
        }

        // The same ShichenItem objects go to both adapters. The pager adapter copies the list but
        // not the items, so flags set on an item are seen by both.
        final ListAdapter adapter = new ListAdapter<ShichenItem>(getLayoutInflater(), new ShichenGridAdapter());
        adapter.setItems(shichenItems);

        final ShichenPagerAdapter pagerAdapter = new ShichenPagerAdapter(getSupportFragmentManager());
        pagerAdapter.setItems(shichenItems);
        viewPager.setAdapter(pagerAdapter);
        viewPager.setOffscreenPageLimit(12);

        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Marks only the item at the swiped-to position as selected. The grid redraw then
                // highlights it, and its bindView call to setCurrentItem targets the page already
                // shown.
                for (ShichenItem item : shichenItems) {
                    if (item.index == position) {
                        item.selected = true;
                    } else {
                        item.selected = false;
                    }
                }
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // After the clicked item is marked, invalidating the grid makes it rebind.
                // bindView for the selected item calls setCurrentItem, which is how the click
                // reaches the pager.
                for (ShichenItem item : shichenItems) {
                    if (item.index == position) {
                        item.selected = true;
                    } else {
                        item.selected = false;
                    }
                }
                adapter.notifyDataSetInvalidated();
            }
        });
        gridView.setAdapter(adapter);
    }


    /**
     * Grid cell factory. The green background marks the current period, and the selected state
     * marks the one shown in the pager.
     */
    private class ShichenGridAdapter extends EmptyItemViewFactory<ShichenItem> {

        @Override
        public View createView(LayoutInflater inflater, int position, ShichenItem model) {
            View view = inflater.inflate(R.layout.alc_shichen_grid_item, null);
            return view;
        }

        @Override
        public void bindView(View view, int position, ShichenItem model) {
            super.bindView(view, position, model);
            TextView textView = (TextView) view.findViewById(R.id.alc_shichen_item_text);
            textView.setText(model.name);

            if (model.current) {
                textView.setBackgroundResource(R.drawable.alc_shape_shichen_grid_item_green_bg);
            } else {
                textView.setBackgroundResource(R.drawable.alc_shape_shichen_grid_item_green_uncurrent);
            }

            if (model.selected) {
                // Binding has this side effect on purpose. It is the path that moves the pager
                // after a grid click, and on the first layout it opens the pager on the current
                // period.
                viewPager.setCurrentItem(position);
            }

            textView.setSelected(model.selected);
        }
    }


    private class ShichenPagerAdapter extends FragmentStatePagerAdapter {

        /**
         * Its own list instance, holding references to the activity's items. setItems replaces its
         * contents and notifies the pager.
         */
        private List<ShichenItem> items = new ArrayList<ShichenItem>();

        public ShichenPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        public void setItems(List<ShichenItem> items) {
            this.items.clear();
            this.items.addAll(items);
            notifyDataSetChanged();
        }

        public int getCount() {
            return items.size();
        }


        @Override
        public Fragment getItem(int pos) {
            WethHours wethItem = null;
            // Hourly weather is attached only for today, and only when the forecast has exactly 24
            // entries. Page pos takes entry pos * 2, so page 0 takes entry 0, page 5 takes entry
            // 10 and page 11 takes entry 22.
            if (isToday && weth != null && weth.oneday != null && weth.oneday.size() == 24) {
                wethItem = weth.oneday.get(pos * 2);
                ShichenItem item = items.get(pos);

                // For the current period, the hourly entry is overwritten in place with the live
                // temperature, name and id, so the shared weth object changes as well.
                if (item.current && weth.current != null) {
                    // 今日天气
                    wethItem.setTempCurrent(weth.current.getTempCurrent());
                    wethItem.setName(weth.current.getName());
                    wethItem.setId(weth.current.getId());
                }
            }

            // Pages for other dates, or without usable weather, receive a null weather entry.
            return ShichenDetailFragment.newInstance(time, wethItem, pos, lunar, city);
        }
    }

    /**
     * index is the array position, current marks the period holding the present hour, and selected
     * marks the page currently shown.
     */
    private class ShichenItem {
        public int index;

        public String name;

        public boolean selected = false;
        public boolean current = false;
    }
}
