/*
 * Shows a paged channel list loaded through DyDataManager: the type from the arguments chooses the
 * list, page 1 is loaded when the view is created and on pull-down, and pull-up asks for page + 1.
 * Results gather in dataList, which the adapter receives as a copy, and the empty view shows
 * whenever that list is empty after a load.
 */
package oms.mmc.app.almanac.dingyue.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.velviria.base.http.error.HttpError;
import com.velviria.framework.recyclerview.manager.RFLinearLayoutManager;
import com.velviria.framework.recyclerview.ui.PullToRefreshLayout;
import com.velviria.framework.recyclerview.ui.PullableRecyclerView;

import java.util.ArrayList;
import java.util.List;

import oms.mmc.app.almanac.R;
import oms.mmc.app.almanac.dingyue.adapter.RecommendAdapter;
import oms.mmc.app.almanac.dingyue.data.DyDataManager;
import oms.mmc.app.almanac.dingyue.listener.ListResultListener;
import oms.mmc.app.almanac.dingyue.model.DingYueBean;
import oms.mmc.app.almanac.ui.fragment.BaseFragment;

/**
 * 频道推荐列表（推荐 / 热门 / 最新），下拉刷新第一页，上拉加载下一页
 */
public class RecommendFragment extends BaseFragment {
    private static final String ARG_TYPE = "ext_data";

    private int type;
    private int page = 1;
    private List<DingYueBean> dataList = new ArrayList<>();
    private RecommendAdapter adapter;
    private PullToRefreshLayout refreshLayout;
    private View noDataView;

    /** position 0 推荐, 1 热门, 2 最新; sent to the server as the list type */
    public static Bundle createArguments(int type) {
        Bundle args = new Bundle();
        args.putInt(ARG_TYPE, type);
        return args;
    }

    @Override
    public View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.alc_fragment_dingyue_recyclerview, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Without arguments the list type falls back to 0.
        type = getArguments() != null ? getArguments().getInt(ARG_TYPE) : 0;
        noDataView = view.findViewById(R.id.alc_layout_dy_richeng_load_no_data_ll);
        // The layout's create button is always hidden here, and the empty view waits for the first
        // result.
        view.findViewById(R.id.alc_dy_create_richeng_btn).setVisibility(View.GONE);
        noDataView.setVisibility(View.GONE);
        PullableRecyclerView recyclerView = (PullableRecyclerView) view.findViewById(R.id.alc_dingyue_recycleview);
        recyclerView.setLayoutManager(new RFLinearLayoutManager(getActivity()));
        adapter = new RecommendAdapter(getActivity(), type);
        recyclerView.setAdapter(adapter);
        refreshLayout = (PullToRefreshLayout) view.findViewById(R.id.alc_dy_refreshlayout);
        refreshLayout.setPullDownEnable(true);
        refreshLayout.setPullUpEnable(true);
        refreshLayout.setOnPullListener(new PullToRefreshLayout.OnPullListener() {
            @Override
            public void onRefresh(PullToRefreshLayout layout) {
                load(1);
            }

            @Override
            public void onLoadMore(PullToRefreshLayout layout) {
                // page is the last page that returned items, so this asks for the one after it.
                load(page + 1);
            }
        });
        load(1);
    }

    private void load(final int newPage) {
        DyDataManager.getInstance(getActivity()).loadRecommend(String.valueOf(type), newPage, new ListResultListener() {
            @Override
            public void onError(HttpError error) {
                // Only a failed first page touches the empty view; a failed later page leaves the
                // current list showing.
                if (newPage == 1) {
                    noDataView.setVisibility(dataList.isEmpty() ? View.VISIBLE : View.GONE);
                }
            }

            @Override
            @SuppressWarnings("unchecked")
            public void onSuccess(List<?> list) {
                // The fragment may be detached by the time the answer arrives, and then nothing is
                // updated.
                if (getActivity() == null) {
                    return;
                }
                if (newPage == 1) {
                    // A first-page result replaces the list instead of extending it.
                    dataList.clear();
                }
                if (list != null && !list.isEmpty()) {
                    // The cast is unchecked: the listener must deliver DingYueBean items, or a
                    // wrong element fails only where it is read. page advances only when items
                    // arrive, so an empty later page is asked for again on the next pull-up.
                    dataList.addAll((List<DingYueBean>) list);
                    page = newPage;
                }
                // The adapter gets its own copy, so later changes to dataList do not change what
                // it shows before the next setData.
                adapter.setData(new ArrayList<>(dataList));
                noDataView.setVisibility(dataList.isEmpty() ? View.VISIBLE : View.GONE);
            }

            @Override
            public void onComplete() {
                // Ends the indicator this request belongs to: refresh for page 1, load-more
                // otherwise.
                if (newPage == 1) {
                    refreshLayout.refreshFinish(0);
                } else {
                    refreshLayout.loadMoreFinish(0);
                }
            }
        });
    }
}
