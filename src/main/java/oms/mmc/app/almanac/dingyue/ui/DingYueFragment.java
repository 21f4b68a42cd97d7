/*
 * Shows the signed-in user's created and subscribed items in a pull-to-refresh list headed by a
 * top item. onViewCreated registers a broadcast receiver, builds the views and calls loadData; a
 * logged-out user sees only the header and the empty view. When logged in, the created-items
 * request runs first and its completion starts the subscribed-items request. That second
 * completion calls refreshList, which merges both cached lists. The loading flag blocks
 * overlapping loads until that point, and update broadcasts reset it to force a reload.
 */
package oms.mmc.app.almanac.dingyue.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.velviria.base.http.error.HttpError;
import oms.mmc.util.Logger;
import com.velviria.framework.recyclerview.adapter.ItemTypeProvider;
import com.velviria.framework.recyclerview.manager.RFLinearLayoutManager;
import com.velviria.framework.recyclerview.ui.PullToRefreshLayout;
import com.velviria.framework.recyclerview.ui.PullableRecyclerView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import oms.mmc.app.almanac.R;
import oms.mmc.app.almanac.dingyue.DingYueAddActivity;
import oms.mmc.app.almanac.dingyue.adapter.DingYueAdapter;
import oms.mmc.app.almanac.dingyue.data.DyDataManager;
import oms.mmc.app.almanac.dingyue.listener.ListResultListener;
import oms.mmc.app.almanac.dingyue.model.DingYueBean;
import oms.mmc.app.almanac.ui.fragment.BaseFragment;
import oms.mmc.app.almanac.view.DividerItemDecoration;
import oms.mmc.liba_login.model.UserSession;

/**
 * 订阅页面
 */
public class DingYueFragment extends BaseFragment implements ItemTypeProvider<DingYueBean> {
    private PullableRecyclerView recyclerView;
    private DingYueAdapter adapter;
    private PullToRefreshLayout refreshLayout;
    private View noDataView;
    private List<DingYueBean> dataList;
    /**
     * Keeps the latest non-empty result for each source under data_key_self and data_key_sub; an
     * empty result removes the key, so refreshList treats that source as having no data.
     */
    private HashMap<String, List<DingYueBean>> cacheMap = new HashMap<>();
    /**
     * Both update actions clear loading before reloading, so a new fetch starts even while one is
     * in flight; logout only logs.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (!TextUtils.isEmpty(action) && !isDetached()) {
                if (action.equals("userinfo_logout")) {
                    Logger.log("DingYueFragment", "userinfo_login");
                } else if (action.equals("oms.mmc.dingyue.update")) {
                    loading = false;
                    loadData();
                } else if (action.equals("userinfo_update")) {
                    loading = false;
                    loadData();
                }
            }
        }
    };

    @Override
    public View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.alc_fragment_dingyue_recyclerview, container, false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with registerReceiver2 in onViewCreated; the receiver stays registered on the
        // activity until the fragment is destroyed.
        getActivity().unregisterReceiver(receiver);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        registerReceiver2();
        initViews();
        // Must come after initViews, since loadData uses adapter, refreshLayout and noDataView.
        loadData();
    }

    /**
     * 初始化相关的视图
     */
    private void initViews() {
        recyclerView = (PullableRecyclerView) findView(R.id.alc_dingyue_recycleview);
        noDataView = findView(R.id.alc_layout_dy_richeng_load_no_data_ll);

        refreshLayout = (PullToRefreshLayout) findView(R.id.alc_dy_refreshlayout);
        refreshLayout.setPullDownEnable(true);
        refreshLayout.setPullUpEnable(false);
        RFLinearLayoutManager layoutManager = new RFLinearLayoutManager(getActivity());
        layoutManager.setAutoMeasureEnabled(true);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new DividerItemDecoration(getActivity(),
                layoutManager.getOrientation(), null));
        ImageView imageView = (ImageView) noDataView.findViewById(R.id.alc_dy_loading_nodata);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        imageView.setLayoutParams(layoutParams);
        imageView.setImageResource(R.drawable.alc_note_empty_dingyue_icon);

        // The fragment itself is the ItemTypeProvider, so the adapter gets row types and layouts
        // from getViewType and getLayoutId.
        adapter = new DingYueAdapter(getActivity(), this);
        recyclerView.setAdapter(adapter);
        refreshLayout.setOnPullListener(new PullToRefreshLayout.OnPullListener() {
            @Override
            public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
                loadData();
            }

            @Override
            public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
                // 上拉不需要加载数据
            }
        });
    }

    @Override
    public int getLayoutId(int viewType) {
        // Only the header uses the top layout; every other view type, including loading, gets the
        // normal item layout.
        if (viewType == DingYueBean.VIEW_TYPE_TOP)
            return R.layout.alc_dy_main_list_top_item;
        else
            return R.layout.alc_dy_main_list_item;
    }

    @Override
    public int getViewType(int position, DingYueBean item) {
        // Read straight from the bean, so the header made by addTopItem reports VIEW_TYPE_TOP.
        return item.viewType;
    }

    /**
     * Set when loadSelfData starts a fetch and cleared when the subscribed request completes;
     * while set, loadSelfData does nothing.
     */
    private boolean loading;

    /**
     * Always starts from a new list holding only the header. When logged out, it shows that list,
     * ends any refresh animation and shows the empty view without making a request.
     */
    private void loadData() {
        dataList = new ArrayList<>();
        addTopItem(dataList);
        UserSession session = UserSession.getInstance(getActivity());
        if (!session.isLogin()) {
            // 请求的时候直接显示一个动画加载
            adapter.setData(dataList);
            refreshLayout.refreshFinish(0);
            showNoData(true);
            return;
        }
        loadSelfData();
    }

    private void loadSelfData() {
        // The header-only list is shown at once, and the token is read once and reused for both
        // requests.
        if (!loading) {
            loading = true;
            adapter.setData(dataList);
            String token = UserSession.getInstance(getActivity()).getToken();
            DyDataManager.getInstance(getActivity()).loadMyCreated(token, new ListResultListener() {
                @Override
                public void onError(HttpError error) {

                }

                @Override
                public void onSuccess(List<?> data) {
                    if (data.isEmpty()) {
                        cacheMap.remove("data_key_self");
                    } else {
                        cacheMap.put("data_key_self", (List<DingYueBean>) data);
                    }
                }

                @Override
                public void onComplete() {
                    // Subscribed items are requested only from this completion callback, so the
                    // two requests run one after the other.
                    loadSubscribed(token);
                }
            });
        }
    }

    private void loadSubscribed(String token) {
        DyDataManager.getInstance(getActivity()).loadMySubscribed(token, new ListResultListener() {
            @Override
            public void onError(HttpError error) {

            }

            @Override
            public void onSuccess(List<?> data) {
                if (data.isEmpty()) {
                    cacheMap.remove("data_key_sub");
                } else {
                    cacheMap.put("data_key_sub", (List<DingYueBean>) data);
                }
            }

            @Override
            public void onComplete() {
                // The merge runs before loading is cleared. When a request reports an error, the
                // lists cached from the last success stay in place, because onError changes
                // nothing.
                refreshList();
                loading = false;
            }
        });
    }

    /**
     * Rebuilds dataList as header, then created items, then subscribed items. Example: two created
     * and no subscribed give three rows and hide the empty view. Neither cached gives only the
     * header, shows the empty view and turns off pull-down refresh.
     */
    private void refreshList() {
        refreshLayout.refreshFinish(0);

        List<DingYueBean> selfDataList = cacheMap.get("data_key_self");
        List<DingYueBean> subDataList = cacheMap.get("data_key_sub");

        dataList.clear();
        addTopItem(dataList);

        if (selfDataList != null) {
            dataList.addAll(selfDataList);
        }
        if (subDataList != null) {
            dataList.addAll(subDataList);
        }

        // 如果两个都为空,那么就显示一个空数据
        final boolean hasNoData = selfDataList == null && subDataList == null;
        showNoData(hasNoData);

        refreshLayout.setPullDownEnable(!hasNoData);
        // 配置完成,刷新页面
        adapter.setData(dataList);
    }

    /**
     * Inserts a blank bean with VIEW_TYPE_TOP at position 0 as the list's header row.
     */
    private void addTopItem(List<DingYueBean> dataList) {
        DingYueBean dingYueBean = new DingYueBean();
        dingYueBean.viewType = DingYueBean.VIEW_TYPE_TOP;
        dataList.add(0, dingYueBean);
    }

    /**
     * 显示空数据页面
     */
    private void showNoData(boolean visible) {
        // The create button follows the empty view's visibility and opens DingYueAddActivity with
        // a new blank bean; its listener is set again on every call.
        noDataView.setVisibility(visible ? View.VISIBLE : View.GONE);
        Button btn = (Button) noDataView.findViewById(R.id.alc_dy_create_richeng_btn);
        btn.setVisibility(visible ? View.VISIBLE : View.GONE);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 到订阅的地方
                DingYueAddActivity.start(getActivity(), new DingYueBean());
            }
        });

        // In the empty state the list wraps its content, which is only the header; otherwise it
        // fills the parent's height.
        final int height = visible ? ViewGroup.LayoutParams.WRAP_CONTENT : ViewGroup.LayoutParams.MATCH_PARENT;
        RelativeLayout.LayoutParams recyclerViewLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
        recyclerView.setLayoutParams(recyclerViewLayoutParams);
    }

    /**
     * Listens for user-info update, logout and subscription update; it is registered on the
     * activity, which is why onDestroy unregisters it there.
     */
    private void registerReceiver2() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("userinfo_update");
        intentFilter.addAction("userinfo_logout");
        intentFilter.addAction("oms.mmc.dingyue.update");
        getActivity().registerReceiver(receiver, intentFilter);
    }
}
