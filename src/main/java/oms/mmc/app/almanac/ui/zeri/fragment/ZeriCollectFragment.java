/*
 * Lists saved entries from CollectStore, last returned first, each row able to expand into a
 * detail view and to be selected for deletion in edit mode. LoadCollectTask reads and wraps the
 * entries off the main thread and hands them to the adapter; it runs when the activity is created,
 * on refresh, and after a batch delete. Each CollectItemBean carries its own isOpen and isSelect
 * state, which bindView shows again each time the row is bound. ZeriResultBinder draws an open
 * row's detail, and its delete callback removes one entry from both store and adapter.
 */
package oms.mmc.app.almanac.ui.zeri.fragment;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.SpannableStringBuilder;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velviria.almanac.db.zeri.CollectStore;
import com.velviria.almanac.db.zeri.entity.CollectEntity;
import oms.mmc.app.almanac.util.JsonUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import oms.mmc.app.almanac.R;
import oms.mmc.app.almanac.ui.fragment.RefreshListFragment;
import oms.mmc.app.almanac.ui.zeri.bean.ResultData;
import oms.mmc.app.almanac.ui.zeri.bean.ZeriType;
import oms.mmc.app.almanac.ui.zeri.view.ZeriResultBinder;
import oms.mmc.app.almanac.util.SpanUtils;

public class ZeriCollectFragment extends RefreshListFragment<CollectItemBean> {

    /**
     * bindView reads this to show the select boxes, and the row click reads it to block expanding;
     * it changes only through setEditMode.
     */
    private boolean editMode = false;

    public void setEditMode(boolean edit) {
        editMode = edit;
        // Leaving edit mode deletes each selected entry from the store and then reloads the list
        // from it; with nothing selected it only redraws, which hides the select boxes.
        if (!edit) {
            boolean delete = false;
            for (CollectItemBean item : adapter.getItems()) {
                if (item.isSelect) {
                    delete = true;
                    CollectStore.getInstance(getActivity()).delete(item.data);
                }
            }

            if (delete) {
                new LoadCollectTask().execute();
            } else {
                adapter.notifyDataSetChanged();
            }
        } else {
            // Entering edit mode only redraws, so bindView shows the select boxes.
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The first load runs once the activity exists, since the task uses getActivity() to reach
        // the store.
        new LoadCollectTask().execute();
    }

    @Override
    public void onRefresh() {
        new LoadCollectTask().execute();
    }

    /**
     * All entries are loaded at once, so there is never a next page.
     */
    @Override
    protected void onLoadMore(AbsListView view, int scrollState) {
        // no more
    }

    @Override
    public View createView(LayoutInflater inflater, int position, CollectItemBean item) {
        View introView = inflater.inflate(R.layout.alc_zeri_collect_item_layout, null);
        // The inflated row is wrapped in a LinearLayout with 8dp left, right and top margins; at
        // density 2.0 that gives 16px each, truncated to an int.
        LinearLayout container = new LinearLayout(getActivity());
        LinearLayout.LayoutParams _params = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        int dp = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8f, getResources().getDisplayMetrics());
        _params.leftMargin = dp;
        _params.rightMargin = dp;
        _params.topMargin = dp;
        container.addView(introView, _params);
        return container;
    }

    @Override
    public void bindView(View view, final int position, final CollectItemBean item) {
        LinearLayout introLayout = (LinearLayout) view.findViewById(R.id.alc_zeri_collect_intro_layout);
        LinearLayout detailLayout = (LinearLayout) view.findViewById(R.id.alc_zeri_collect_detail_layout);

        ImageView yijiImage = (ImageView) view.findViewById(R.id.alc_zeri_collect_item_yiji_img);
        TextView typeText = (TextView) view.findViewById(R.id.alc_zeri_collect_item_type_text);
        TextView contentText = (TextView) view.findViewById(R.id.alc_zeri_collect_item_content_text);

        CheckBox detailCheck = (CheckBox) view.findViewById(R.id.alc_zeri_collect_item_detail_cb);
        CheckBox selectCheck = (CheckBox) view.findViewById(R.id.alc_zeri_collect_item_select_cb);

        detailLayout.setBackgroundResource(R.drawable.transparent);
        detailLayout.setVisibility(View.GONE);
        // 显示、隐藏编辑状态图标
        if (editMode) {
            selectCheck.setVisibility(View.VISIBLE);
            selectCheck.setChecked(item.isSelect);
        } else {
            selectCheck.setVisibility(View.GONE);
        }

        // The type is parsed from JSON stored with the entry; its isYi picks the yi or ji icon
        // below.
        ZeriType type = JsonUtils.fromJson(item.data.getZiritype(), ZeriType.class);
        // The detail check box is checked while the row is collapsed; an open row hides the intro
        // and shows the detail instead.
        detailCheck.setChecked(!item.isOpen);
        introLayout.setVisibility(item.isOpen ? View.GONE : View.VISIBLE);
        detailLayout.setVisibility(item.isOpen ? View.VISIBLE : View.GONE);
        if (item.isOpen) {
            showDetailPopup(view, position, item, type);
        }

        yijiImage.setImageResource(type.isYi ? R.drawable.alc_zeri_yi : R.drawable.alc_zeri_ji);
        typeText.setText(item.data.getYi());
        SpannableStringBuilder title = new SpannableStringBuilder();
        SpanUtils.appendNormal(title, getString(R.string.alc_date_format_ymd_text, item.data.getYear(), item.data.getMonth(), item.data.getDay()));
        SpanUtils.appendStyled(title, " " + item.data.getWeek());
        SpanUtils.appendNormal(title, item.data.getLunar());
        contentText.setText(title);

        view.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // In edit mode a row tap does nothing; only the select box changes state.
                if (!editMode) {
                    item.isOpen = !item.isOpen;
                    notifyAdapter();
                }
            }
        });

        selectCheck.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Selection is only recorded on the bean; the store is changed later, by
                // setEditMode(false).
                item.isSelect = !item.isSelect;
                notifyAdapter();
            }
        });
    }

    private void showDetailPopup(View view, int position, CollectItemBean item, ZeriType type) {
        // The position given to bindItem comes back in onDelete and is used to find and remove the
        // adapter item.
        ZeriResultBinder binder = new ZeriResultBinder(getActivity(), type, true);
        binder.bindItem(view, position, ResultData.Item.toResultData(item.data),
                new ZeriResultBinder.ItemDeleteListener() {
                    @Override
                    public void onDelete(int position) {
                        // Deletes from the store and the adapter right away, without running
                        // LoadCollectTask again.
                        CollectStore.getInstance(getActivity()).delete(adapter.getItem(position).data);
                        adapter.removeItem(position);
                        adapter.notifyDataSetChanged();
                    }
                });
    }

    @Override
    public void rebindView(View child, CollectItemBean data) {

    }

    class LoadCollectTask extends AsyncTask<Void, Void, List<CollectItemBean>> {

        @Override
        protected List<CollectItemBean> doInBackground(Void... voids) {
            List<CollectEntity> list = CollectStore.getInstance(getActivity()).loadAll();
            List<CollectItemBean> beans = new ArrayList<>();
            for (CollectEntity ce : list) {
                CollectItemBean bean = new CollectItemBean();
                bean.data = ce;
                beans.add(bean);
            }
            // Reversed so the last entry returned by loadAll is shown at the top.
            Collections.reverse(beans);
            return beans;
        }

        @Override
        protected void onPostExecute(List<CollectItemBean> collectBeans) {
            adapter.setItems(collectBeans);
            adapter.notifyDataSetChanged();
            // Reports page 1 of 1, matching onLoadMore, which never loads more.
            onPageLoaded(1, 1);

            // The empty view is turned on only when nothing was loaded; this code never turns it
            // off again.
            if (adapter.getCount() == 0) {
                setEmptyVisible(true);
            }
        }
    }
}
