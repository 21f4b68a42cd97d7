/*
 * Shows the full card list in a recycler view with both pull directions off, and closes its
 * activity from either of two buttons. onCreate builds a DiscoverAdapter with this fragment as its
 * item-type support. onViewCreated then sets up the layout manager, a gray 1dp divider and the
 * adapter. It loads cards with CardDataLoader.loadCards(…, true) and hands them to the adapter as
 * they are. items must hold the same list as the adapter, because getLayoutId reads it by
 * position.
 */
package oms.mmc.app.almanac.home.discovery.fragment;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.velviria.framework.recyclerview.adapter.MultiItemTypeSupport;
import com.velviria.framework.recyclerview.manager.DividerDecoration;
import com.velviria.framework.recyclerview.manager.RFLinearLayoutManager;
import com.velviria.framework.recyclerview.ui.PullToRefreshLayout;
import com.velviria.framework.recyclerview.ui.PullableRecyclerView;
import com.velviria.util.StringResources;

import java.util.ArrayList;
import java.util.List;

import oms.mmc.app.almanac.R;
import oms.mmc.app.almanac.home.discovery.adapter.DiscoverAdapter;
import oms.mmc.app.almanac.home.discovery.bean.DiscoverItem;
import oms.mmc.app.almanac.home.discovery.data.CardDataLoader;
import oms.mmc.app.almanac.ui.fragment.BaseFragment;

public class BaiShiTongFragment extends BaseFragment implements MultiItemTypeSupport<DiscoverItem> {

    /**
     * Replaced by the loaded list in onViewCreated; before that it is empty.
     */
    private List<DiscoverItem> items = new ArrayList<>();

    private DiscoverAdapter adapter;
    private PullableRecyclerView recyclerView;
    private PullToRefreshLayout refreshLayout;

    @Override
    public int getLayoutId(int position) {
        // Each row's layout comes from its own DiscoverItem, so rows of different kinds can share
        // one list.
        return items.get(position).getLayoutId();
    }

    @Override
    public int getItemViewType(int position, DiscoverItem data) {
        // Returning the position gives every row a view type of its own, so no two rows share a
        // type even when they share a layout.
        return position;
    }

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.alc_fragment_discovery_baishitong, null);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The adapter exists before any view does; passing this lets it ask the fragment for
        // per-row layouts and types.
        adapter = new DiscoverAdapter(getActivity(), this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        recyclerView = (PullableRecyclerView) view.findViewById(R.id.alc_hl_pull_recycleview);
        refreshLayout = (PullToRefreshLayout) view.findViewById(R.id.alc_hl_pulllayout);

        // With both directions off, the refresh layout only hosts the list.
        refreshLayout.setPullDownEnable(false);
        refreshLayout.setPullUpEnable(false);

        RFLinearLayoutManager layoutManager = new RFLinearLayoutManager(getActivity());
        layoutManager.setAutoMeasureEnabled(true);
        recyclerView.setLayoutManager(layoutManager);
        Drawable drawable = StringResources.getDrawable(R.drawable.alc_home_list_divider_gray_line_1dp);
        // The divider is inset from the start by the mmc_text_size_16 dimension.
        int offsetStart = StringResources.getDimension(R.dimen.mmc_text_size_16);
        DividerDecoration dividerItemDecoration = new DividerDecoration(drawable, offsetStart);
        recyclerView.addItemDecoration(dividerItemDecoration);
        recyclerView.setAdapter(adapter);

        // Here true is passed, where DiscoverListFragment passes false, and the cards go to the
        // adapter without DiscoverFactory.buildItems.
        List<DiscoverItem> cards =  CardDataLoader.loadCards(getActivity(), true);
        items =  cards;
        adapter.setData(items);
        // This button and the tinted back icon below both finish the hosting activity.
        view.findViewById(R.id.alc_home_hl_bst_imag_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });
        ImageView backButton = (ImageView) view.findViewById(R.id.alc_bst_back_img);
        backButton.setColorFilter(StringResources.getColor(R.color.alc_hl_color_red_first));
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });
    }
}
