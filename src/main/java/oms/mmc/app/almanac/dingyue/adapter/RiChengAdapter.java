/*
 * Binds the rows of a subscription's schedule screen: type 2 is a calendar fragment row, type 3 is
 * an empty-or-loading placeholder, type 1 is an author header, and every other type is a schedule
 * row. Each row is a RiChengBean whose state field drives its look: -1 means overdue or no data, 1
 * means added and 0 means not added. Ticking a schedule row's checkbox adds the entry to the local
 * schedule store through JishiDBUtils, and unticking deletes it. The context must be a
 * DyRichengYueLiActivity that is also a FragmentActivity, because the handlers cast it to reach
 * ids, titles, fragments and the calendar refresh.
 */
package oms.mmc.app.almanac.dingyue.adapter;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velviria.framework.recyclerview.adapter.BaseRecyclerAdapter;
import com.velviria.framework.recyclerview.adapter.OnItemClickListener;
import com.velviria.framework.recyclerview.adapter.RecyclerViewHolder;
import com.velviria.util.StringResources;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

import oms.mmc.app.almanac.R;
import oms.mmc.app.almanac.dingyue.AuthorAddActivity;
import oms.mmc.app.almanac.dingyue.AuthorDescActivity;
import oms.mmc.app.almanac.dingyue.DyRichengYueLiActivity;
import oms.mmc.app.almanac.dingyue.RiChengDescActivity;
import oms.mmc.app.almanac.dingyue.model.AuthorBean;
import oms.mmc.app.almanac.dingyue.model.RiChengBean;
import oms.mmc.app.almanac.dingyue.ui.CalendarFragment;
import oms.mmc.app.almanac.module.db.jishi.JishiDBUtils;
import oms.mmc.app.almanac.module.db.jishi.JishiMap;
import oms.mmc.app.almanac.util.DateUtils;
import oms.mmc.app.almanac.util.EventLogger;
import oms.mmc.util.Logger;

public class RiChengAdapter extends BaseRecyclerAdapter {

    /**
     * The animation is taken from the first placeholder image bound and reused for every later
     * binding.
     */
    private AnimationDrawable loadingAnim;

    /**
     * This flag is set when the author header is bound and is never cleared, even by clearItems or
     * replaceItems, so from then on schedule numbering subtracts one for the header.
     */
    private boolean hasTopItem = false;

    /**
     * This flag keeps a second add from starting while the check handler is still adding.
     */
    private boolean checkInProgress = false;

    private JishiDBUtils jishiDb;//用户保存数据

    public RiChengAdapter(Context context, OnItemClickListener listener) {
        super(context, listener);
        jishiDb = JishiDBUtils.getInstance(context);
    }

    @Override
    public void clearItems() {
        // This empties and redraws the whole list but does not reset hasTopItem.
        dataList.clear();
        notifyDataSetChanged();
    }

    public void setCheckIcon(CheckBox checkBox, boolean checked) {
        Drawable drawable = StringResources.getDrawable(R.drawable.alc_dy_richeng_select);
        // setCompoundDrawables draws nothing unless bounds are set, so the drawable is sized to
        // its minimum width and height first. Passing false removes the left icon.
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        checkBox.setCompoundDrawables(checked ? drawable : null, null, null, null);
    }

    @Override
    public void bindViewHolder(RecyclerViewHolder holder, int position) {
        super.bindViewHolder(holder, position);
    }

    @Override
    public void bindViewHolder(RecyclerViewHolder holder, int position, final Object o) {
        // Every item is cast to RiChengBean, so the data list must hold only that type.
        final RiChengBean riChengBean = (RiChengBean) o;
        bindRiChengItem(holder, position, riChengBean);
    }

    public void bindRiChengItem(RecyclerViewHolder holder, final int position, final RiChengBean bean) {
        //1.根据类型得到具体标记位置，设置样式。
        if (getItemViewType(position) == 2) {
            FragmentActivity fragmentActivity = (FragmentActivity) context;
            FragmentManager fm = fragmentActivity.getSupportFragmentManager();
            // A calendar fragment already registered under this tag is reused. Only when none
            // exists is one created, with selectTime converted from seconds to milliseconds, so
            // 1,700,000,000 becomes 1,700,000,000,000.
            CalendarFragment cFragment = (CalendarFragment) fm.findFragmentByTag("flag_fragment_yueli_view");
            if (cFragment == null) {
                cFragment = CalendarFragment.newInstance(bean.selectTime * 1000L);
            }
            // commit is asynchronous, so on a first bind the fragment's getView below can still be
            // null. In that case the row height is left alone.
            fm.beginTransaction()
                    .replace(R.id.alc_dy_yueli_ll, cFragment, "flag_fragment_yueli_view")
                    .commit();
            // 设置 RiChengItem 的布局高度，实际是对 alc_dy_richeng_top 高度的调整
            View fChildView = cFragment.getView();
            if(fChildView != null){
                LinearLayout yueliTopView = (LinearLayout) holder.getView(R.id.alc_dy_richeng_top);
                ViewGroup.LayoutParams vlp = yueliTopView.getLayoutParams();
                if (vlp == null) {
                    vlp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                }
                int yulViewHeight = vlp.height;
                int cvHeight = fChildView.getMeasuredHeight();//子Fragment的实际高度
                // The container is resized only when its height is unset or non-positive
                // (WRAP_CONTENT is -2), or when it is taller than the fragment. With a measured
                // height of 600 and a current height of 700, it becomes 600 plus the
                // mmc_text_size_10 dimension; a current height of 500 is kept.
                if (yulViewHeight > cvHeight || yulViewHeight <= 0) {
                    vlp.height = cvHeight + StringResources.getDimension(R.dimen.mmc_text_size_10);
                    yueliTopView.setLayoutParams(vlp);
                }
            }
        } else if (getItemViewType(position) == 3) {
            //处理没有数据 的状态展示。
            LinearLayout noDataLayout = (LinearLayout) holder.getView(R.id.alc_dy_no_data_ll);
            ImageView includeLoading = (ImageView) holder.getView(R.id.alc_dy_loading_img);
            //根据bean 的状态来设定显示的视图
            if (bean.state == -1) {
                noDataLayout.setVisibility(View.VISIBLE);
                includeLoading.setVisibility(View.GONE);
            } else {
                //正在加载
                includeLoading.setVisibility(View.VISIBLE);
                noDataLayout.setVisibility(View.GONE);
                // The background is set before it is read, so the cached animation comes from
                // alc_loading_anim. It is cached only the first time.
                includeLoading.setBackgroundResource(R.drawable.alc_loading_anim);
                if (loadingAnim == null) {
                    loadingAnim = (AnimationDrawable) includeLoading.getBackground();
                }
                // Starting is deferred rather than done during binding. postOnAnimation, available
                // from API 16, runs it on the next animation frame, while older releases wait 200
                // ms.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    //如果API的等级是16或更高,使用16的API
                    includeLoading.postOnAnimation(new Runnable() {
                        @Override
                        public void run() {
                            loadingAnim.start();
                        }
                    });
                } else {
                    includeLoading.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            loadingAnim.start();
                        }
                    }, 200);
                }
            }
        } else if (getItemViewType(position) == 1) {
            // Author data.
            hasTopItem = true;
            ImageView headImage = (ImageView) holder.getView(R.id.alc_dy_head_img);
            TextView topTitle = (TextView) holder.getView(R.id.alc_dy_top_title_tv);
            TextView topContent = (TextView) holder.getView(R.id.alc_dy_top_content_tv);
            // Header rows need a non-null authorBean, whose name and desc decide both the click
            // target and what is shown.
            final AuthorBean authorBean = bean.authorBean;
            RelativeLayout topView = (RelativeLayout) holder.getView(R.id.alc_dy_yueli_top_view);
            topView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Complete author info, with name and desc both non-empty, opens the
                    // description screen, and anything else opens the add screen. Both use request
                    // code 1005 and log an event named after the subscription title, which reads
                    // "null" when the activity has no bean.
                    DyRichengYueLiActivity dActivity = (DyRichengYueLiActivity) context;
                    //判断作者简介信息是否为空
                    if (!TextUtils.isEmpty(authorBean.name) && !TextUtils.isEmpty(authorBean.desc)) {
                        EventLogger.logShareDetail(dActivity, (dActivity.getDingYueBean() == null ? null : dActivity.getDingYueBean().title) + "_查看作者简介信息");
                        // 跳转到 作者描述 view 上
                        AuthorDescActivity.start(dActivity, authorBean, dActivity.isMine(),
                                dActivity.getUid(), dActivity.getFid(), 1005);
                    } else {
                        AuthorAddActivity.start(dActivity, authorBean, 1005);
                        EventLogger.logShareDetail(dActivity, (dActivity.getDingYueBean() == null ? null : dActivity.getDingYueBean().title) + "_补充作者简介信息");
                    }
                }
            });
            // 作者信息完整时显示
            if (!TextUtils.isEmpty(authorBean.name) && !TextUtils.isEmpty(authorBean.desc)) {
                topTitle.setVisibility(View.VISIBLE);
                topTitle.setText(authorBean.name);
                topContent.setText(authorBean.desc);
                if (!TextUtils.isEmpty(authorBean.img)) {
                    ImageLoader.getInstance().displayImage(authorBean.img, headImage);
                }
            }
        } else {
            // 日程数据
            TextView dateTv = (TextView) holder.getView(R.id.alc_dy_richeng_date_tv);
            TextView numberTv = (TextView) holder.getView(R.id.alc_dy_richeng_number);
            TextView contentTv = (TextView) holder.getView(R.id.alc_dy_richeng_content_tv);
            CheckBox checkBox = (CheckBox) holder.getView(R.id.alc_dy_richeng_checked);
            //记录位置，供监听中比对
            checkBox.setTag(position);
            contentTv.setText(bean.title);
            // Numbering skips the header once one has been bound, so position 3 shows 3 without a
            // header and 2 with one.
            int number = hasTopItem ? position - 1 : position;
            numberTv.setText(String.valueOf(number));
            String r_time = DateUtils.formatDefaultDateTime(bean.r_time);
            dateTv.setText(r_time);
            // The connecting line is hidden only for the row numbered 1.
            int lineVisibility = number != 1 ? View.VISIBLE : View.INVISIBLE;
            holder.getView(R.id.alc_dy_richeng_line_tv).setVisibility(lineVisibility);
            // 这里需要根据数据结构中的 显示样式 进行 设置
            Logger.log("DyRiChengAdapter", "sid:" + bean.aid + " ===>state :" + bean.state + " =>title:" + bean.title);
            // 1.过期数据，不能点击
            if (bean.state == -1) {
                checkBox.setEnabled(false);
                checkBox.setChecked(true);
                checkBox.setText(StringResources.getString(R.string.alc_dy_richeng_overdue));
                setCheckIcon(checkBox, false);
            }
            // 2.已添加，可以点击
            else if (bean.state == 1) {
                checkBox.setEnabled(true);
                checkBox.setChecked(true);
                checkBox.setText(StringResources.getString(R.string.alc_dy_richeng_added));
                setCheckIcon(checkBox, true);
            }
            // 3.未添加，可以点击
            else if (bean.state == 0) {
                checkBox.setEnabled(true);
                checkBox.setChecked(false);
                setCheckIcon(checkBox, false);
                checkBox.setText(StringResources.getString(R.string.alc_dy_richeng_add_item));
            }
            //5.设置 CheckBox的check 事件的监听，这里的 绑定 和 删除，均通过 JishiDBUtils 来实现的
            checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    CheckBox chBox = (CheckBox) buttonView;
                    Logger.log("DyRiChengAdapter", "riChengBean.CheckedChanged :" + isChecked);
                    if ((Integer) chBox.getTag() == position) {//只处理当前绑定位置的事件
                        // An add happens only on a tick while no other add is underway.
                        if (isChecked && !checkInProgress) {
                            checkInProgress = true;
                            setCheckIcon(chBox, true);
                            // An existing record with the bean's aid means the entry is already
                            // stored. The flag is released and the handler returns before state is
                            // touched.
                            if (jishiDb.queryById(bean.aid) != null) {
                                checkInProgress = false;
                                return;
                            }
                            // 新增操作
                            JishiMap addedMap = jishiDb.addScheduleFromBean(bean);
                            // The added label and the map link are set only when the store returns
                            // a map with a non-null id. The calendar refresh and the logs run
                            // either way.
                            if (addedMap.getCId() != null) {
                                chBox.setText(StringResources.getString(R.string.alc_dy_richeng_added));
                                bean.jishiMap = addedMap;
                            }
                            DyRichengYueLiActivity dActivity = (DyRichengYueLiActivity) context;
                            dActivity.refreshCalendar();//更新黄历
                            EventLogger.logShareDetail(dActivity, (dActivity.getDingYueBean() == null ? null : dActivity.getDingYueBean().title) + "_添加日程");
                            EventLogger.logShedFollow(dActivity, (dActivity.getDingYueBean() == null ? null : dActivity.getDingYueBean().title) + "_添加日程");
                            checkInProgress = false;
                        } else {// 删除
                            chBox.setText(StringResources.getString(R.string.alc_dy_richeng_add_toolbar));
                            chBox.setCompoundDrawables(null, null, null, null);
                            // Without a linked map, the handler returns right after resetting the
                            // text and icon, so nothing is deleted and state is left unchanged.
                            if (bean.jishiMap == null) return;
                            DyRichengYueLiActivity dActivity = (DyRichengYueLiActivity) context;
                            EventLogger.logShareDetail(dActivity, (dActivity.getDingYueBean() == null ? null : dActivity.getDingYueBean().title) + "_取消日程");
                            EventLogger.logShedFollow(dActivity, (dActivity.getDingYueBean() == null ? null : dActivity.getDingYueBean().title) + "_取消日程");
                            // Deletion uses aid, the same key that queryById uses to find an
                            // existing record.
                            jishiDb.deleteById(bean.aid);
                        }
                        // Overdue beans keep -1. Otherwise state follows the checkbox, so the next
                        // bind draws the row the same way.
                        if (bean.state != -1) {
                            bean.state = isChecked ? 1 : 0;
                        }
                    }
                }
            });
            //6.设置 item 点击时，跳转到 item 详情页面 ：
            holder.getView(R.id.alc_dy_left_ll).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 跳转到 item 详情页面
                    DyRichengYueLiActivity dActivity = (DyRichengYueLiActivity) context;
                    EventLogger.logShareDetail(dActivity, (dActivity.getDingYueBean() == null ? null : dActivity.getDingYueBean().title) + "_日程详情");
                    // The detail screen opens with request code 1006 so the hosting activity can
                    // match the result.
                    RiChengDescActivity.start(dActivity, bean, dActivity.isMine(), dActivity.getUid(), dActivity.getFid(), 1006);

                }
            });
        }
    }


    @Override
    public void replaceItems(List list) {
        // Items are copied into the adapter's own list, so later changes to the passed list are
        // not seen until the next replace.
        dataList.clear();
        dataList.addAll(list);
        this.notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Every bind is routed through the two-argument bindViewHolder, which hands off to the
        // base class.
        this.bindViewHolder((RecyclerViewHolder) holder, position);
    }
}
