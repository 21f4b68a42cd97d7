/*
 * Shows a looping image banner with auto-advance and indicator dots. setData trims the item list,
 * builds one dot per item and jumps the pager to a far-off position; the adapter reports
 * Integer.MAX_VALUE pages and maps each to an item by modulo, so swiping seems endless both ways.
 * A main-thread Handler drives auto-scroll: message 0 schedules the first step, message 1 advances
 * one page and reschedules, five seconds apart. Touches, detaching and an empty list stop the
 * cycle, while attaching, setData and finger release restart it.
 */
package oms.mmc.app.almanac.view.news;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import oms.mmc.app.almanac.R;
import oms.mmc.app.almanac.module.bean.AppItem;

public class AlcNewsView extends FrameLayout implements Handler.Callback, ViewPager.OnPageChangeListener {
    private final int indicatorOnRes = R.drawable.alc_weather_indicator_on;
    private final int indicatorOffRes = R.drawable.alc_weather_indicator_off;
    private LinearLayout pointContainer;
    private BannerPager bannerPager;

    // message 0 starts the auto scroll, message 1 moves to the next page
    private Handler handler;
    private BannerAdapter bannerAdapter;
    private List<AppItem> newsList;
    private View pointLayoutRoot;
    private OnBannerItemClickListener itemClickListener;
    /**
     * Number of banners in use after setData; auto-scroll only starts when it is above 1.
     */
    private int count = 0;

    public AlcNewsView(Context context) {
        super(context);
        init(context);
    }

    public AlcNewsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }


    private void init(Context context) {
        // Bound to the main looper with this view as callback, so handleMessage runs on the UI
        // thread and may move the pager.
        handler = new Handler(Looper.getMainLooper(), this);
        newsList = new ArrayList<>();
        LayoutParams pointLayoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        pointLayoutParams.gravity = Gravity.CENTER;

        bannerAdapter = new BannerAdapter(context);
        bannerPager = new BannerPager(context);
        bannerPager.addOnPageChangeListener(this);
        bannerPager.setAdapter(bannerAdapter);
        LayoutParams bannerPagerParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        addView(bannerPager, bannerPagerParams);

        // With a root given, inflate attaches the dot layout to this view after the pager, so the
        // dots draw over the banner, and returns this view itself, whose findViewById then finds
        // the dot container.
        pointLayoutRoot = inflate(context, R.layout.alc_discovery_top_news_point, this);
        pointContainer = (LinearLayout) pointLayoutRoot.findViewById(R.id.alc_discovery_news_point_contain);
    }

    private void stopAutoScroll() {
        // Both messages are removed so neither a pending first step nor a pending page advance
        // survives.
        handler.removeMessages(0);
        handler.removeMessages(1);
    }

    private void startAutoScroll() {
        // With one item or none there is nothing to rotate, so no message is sent.
        if (count > 1) {
            handler.sendEmptyMessage(0);
        }
    }

    private void scheduleAutoScroll() {
        // Dropping any pending advance first keeps at most one queued, so repeated calls cannot
        // make the banner jump twice.
        handler.removeMessages(1);
        handler.sendEmptyMessageDelayed(1, 5000);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        startAutoScroll();
    }

    @Override
    protected void onDetachedFromWindow() {
        stopAutoScroll();
        super.onDetachedFromWindow();
    }

    private void setSelectPoint(int index) {
        for (int i = 0; i < pointContainer.getChildCount(); i++) {
            ImageView imageView = (ImageView) pointContainer.getChildAt(i);
            if (i == index) {
                imageView.setImageResource(indicatorOffRes);
            } else {
                imageView.setImageResource(indicatorOnRes);
            }
        }
    }

    /**
     * A count of 0, or one above the list size, means use every item; otherwise the first count
     * items are kept. For example 5 items with count 3 show items 0 to 2, and count 0 shows all 5.
     */
    public void setData(List<AppItem> data, int count) {
        this.count = count;
        newsList.clear();
        pointContainer.removeAllViews();

        if (this.count == 0 || this.count > data.size()) {
            this.count = data.size();
            newsList.addAll(data);
        } else {
            List<AppItem> subItems = new ArrayList<>();
            for (int i = 0; i < this.count; i++) {
                subItems.add(i, data.get(i));
            }
            newsList.addAll(subItems);
        }
        // Dots are built only for more than one item, each starting with the image setSelectPoint
        // uses for unselected dots.
        if (this.count > 1) {
            List<AppItem> item1 = new ArrayList<>();
            for (int i = 0; i < this.count; i++) {
                item1.add(i, data.get(i));
                ImageView imageView = new ImageView(getContext());
                imageView.setImageResource(indicatorOnRes);
                LinearLayout.LayoutParams pointParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                pointParams.rightMargin = 10;
                pointContainer.addView(imageView, pointParams);
            }
        }
        bannerAdapter.notifyDataSetChanged();
        // Starting at size times 10 leaves room to swipe backwards, and since that position modulo
        // size is 0 the first item shows: 3 items start at page 30, and 30 % 3 = 0.
        bannerPager.setCurrentItem(newsList.size() * 10, false);
        startAutoScroll();
    }

    @Override
    public boolean handleMessage(Message message) {
        // Returning without rescheduling ends the cycle once the list is empty.
        if (newsList.size() == 0) {
            return false;
        }
        if (message.what == 0) {
            scheduleAutoScroll();
        } else if (message.what == 1) {
            // Each advance queues the next one, so pages change every five seconds until the
            // messages are removed.
            bannerPager.setCurrentItem(bannerPager.getCurrentItem() + 1, true);
            scheduleAutoScroll();
        }
        return true;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Maps the virtual page to the item index so the matching dot is marked, e.g. page 31 with
        // 3 items gives dot 1.
        int real = bannerAdapter.getRealPosition(position);
        setSelectPoint(real);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    public void setBannerItemClick(OnBannerItemClickListener l) {
        this.itemClickListener = l;
    }

    public interface OnBannerItemClickListener {
        void onBannerClick(AppItem item);
    }

    private class BannerPager extends ViewPager {
        GestureDetector gestureDetector2;
        private GestureDetector.SimpleOnGestureListener gestureDetector = new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                // The tapped item is whatever page is current, resolved through the same modulo
                // mapping as the adapter.
                int currentPosition = getCurrentItem();
                AppItem appItem = bannerAdapter.getItem(currentPosition);
                if (itemClickListener != null) {
                    itemClickListener.onBannerClick(appItem);
                }
                return true;
            }
        };

        public BannerPager(Context context) {
            super(context);
            gestureDetector2 = new GestureDetector(context, gestureDetector);
        }

        @Override
        public boolean onTouchEvent(MotionEvent ev) {
            // Pressing or dragging pauses auto-scroll; lifting or a cancelled gesture restarts it,
            // so the next advance comes a full five seconds after release.
            switch (ev.getAction() & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_DOWN:
                case MotionEvent.ACTION_MOVE:
                    stopAutoScroll();
                    break;
                case MotionEvent.ACTION_UP:
                    startAutoScroll();
                    break;
                case MotionEvent.ACTION_CANCEL:
                    startAutoScroll();
                    break;
            }
            // Every event goes to the gesture detector for tap detection and also to ViewPager for
            // swiping, so taps and swipes both work.
            gestureDetector2.onTouchEvent(ev);
            return super.onTouchEvent(ev);
        }
    }

    private class BannerAdapter extends PagerAdapter {
        LayoutInflater inflater;

        public BannerAdapter(Context context) {
            inflater = LayoutInflater.from(context);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // A fresh view is inflated for each page; no view is recycled.
            View v = getItemView(position, null, null);
            container.addView(v);
            return v;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public int getCount() {
            // A very large page count stands in for an endless loop. An empty list gives 0 so the
            // pager shows nothing.
            return newsList.size() == 0 ? 0 : Integer.MAX_VALUE;
        }

        public View getItemView(int position, View convertView, ViewGroup parent) {
            AppItem appItem = getItem(position);
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.alc_discovery_top_news_item, parent, false);
            }
            ImageView icon = (ImageView) convertView.findViewById(R.id.alc_hl_news_img);
            // The item's name is passed to ImageLoader as the image URI.
            ImageLoader.getInstance().displayImage(appItem.getName(), icon);
            return convertView;
        }

        public AppItem getItem(int position) {
            int realPosition = getRealPosition(position);
            return newsList.get(realPosition);
        }

        public int getRealPosition(int position) {
            int size = newsList.size();
            // Returns -1 for an empty list; getItem would then fail, but getCount is 0 in that
            // case so the pager asks for no pages.
            return size != 0 ? position % size : -1;
        }
    }
}
