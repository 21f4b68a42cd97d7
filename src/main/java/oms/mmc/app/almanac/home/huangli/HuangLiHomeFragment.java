/*
 * Shows a day's almanac as a child date fragment above a list of cards, inside a layout whose
 * details panel can be dragged open. The card list loads lazily: either the first
 * UPDATE_HUANGLIITEM bus event or sliding the panel open calls loadData, which rebuilds the cards
 * only when the child fragment's selected day has changed. The bus registration made in onAttach
 * is released in onDestroy, which also clears the cache of the shared HuangLiItemFactory instance.
 * Pulling up on the list starts an activity helper instead of loading more rows.
 */
package oms.mmc.app.almanac.home.huangli;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.velviria.util.StringResources;
import de.greenrobot.event.EventBus;
import com.velviria.framework.recyclerview.adapter.ItemViewProvider;
import com.velviria.framework.recyclerview.manager.RFLinearLayoutManager;
import com.velviria.framework.recyclerview.ui.PullToRefreshLayout;
import com.velviria.framework.recyclerview.ui.PullableRecyclerView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import oms.mmc.app.almanac.AlmanacApplication;
import oms.mmc.app.almanac.R;
import oms.mmc.app.almanac.busevent.BusEventType;
import oms.mmc.app.almanac.data.AlmanacData;
import oms.mmc.app.almanac.data.AlmanacDataLoader;
import oms.mmc.app.almanac.home.huangli.adapter.HuangLiItemAdapter;
import oms.mmc.app.almanac.home.huangli.item.HuangLiItem;
import oms.mmc.app.almanac.home.huangli.view.DragScrollDetailsLayout;
import oms.mmc.app.almanac.ui.date.huangli.base.JazzyFragment;
import oms.mmc.app.almanac.util.DateUtils;
import oms.mmc.app.almanac.view.DividerItemDecoration;
import oms.mmc.util.Logger;

public class HuangLiHomeFragment extends Fragment implements ItemViewProvider<HuangLiItem>, DragScrollDetailsLayout.OnSlideDetailsListener {

    private View rootView;

    /**
     * Built in onCreate from the fragment arguments; placed into the layout by initViews and asked
     * for the selected date by loadData.
     */
    private JazzyFragment dataModel;

    private PullableRecyclerView recyclerView;

    private PullToRefreshLayout refreshLayout;

    private DragScrollDetailsLayout dragLayout;

    private HuangLiItemAdapter adapter;

    /**
     * The same list object is handed to the adapter, so loadData refills it in place rather than
     * replacing it.
     */
    private List<HuangLiItem> items = new ArrayList<>();

    /**
     * Day of the last load; null until the first load, and compared by day only so a reload is
     * skipped for the same date.
     */
    private Calendar currentDate;

    /**
     * Set by the first UPDATE_HUANGLIITEM event so later events of that type do not trigger
     * another load.
     */
    private boolean loaded;

    /**
     * onCreate reads "ext_data" back and falls back to the current time when the key is absent.
     */
    public static Bundle buildArguments(long timeInMillis) {
        Bundle args = new Bundle();
        args.putLong("ext_data", timeInMillis);
        return args;
    }

    /**
     * The animation style is passed on unchanged to JazzyFragment; if the key is missing,
     * onCreate's getInt yields 0.
     */
    public static HuangLiHomeFragment newInstance(long timeInMillis, int fugaiAnimStyle) {
        HuangLiHomeFragment fragment = new HuangLiHomeFragment();
        Bundle args = buildArguments(timeInMillis);
        args.putInt("fugai_animation", fugaiAnimStyle);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Registration here lets onEventMainThread receive bus events; it is paired with
        // unregister in onDestroy.
        EventBus.getDefault().register(this);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The inflated view is kept and returned again when the view is recreated; inflating with
        // a null parent means the root's XML layout params are not applied from a container.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.alc_fragment_home_huangli, null);
        }
        return rootView;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments must have been set, as newInstance does; with no arguments this call returns
        // null and the next line throws.
        Bundle parameter = getArguments();
        dataModel = JazzyFragment.newInstance(
                parameter.getLong("ext_data", System.currentTimeMillis()),
                parameter.getInt("fugai_animation")
        );
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // A new adapter is built for each view creation but always bound to the same items list,
        // with this fragment supplying layout ids per position.
        adapter = new HuangLiItemAdapter(getActivity(), this);
        adapter.setData(items);

        initViews(view);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        HuangLiItemFactory.getInstance().clear();
    }

    private void initViews(View view) {
        FragmentManager fm = getActivity().getSupportFragmentManager();
        FragmentTransaction trans = fm.beginTransaction();
        // Uses the activity's fragment manager; commitAllowingStateLoss does not throw if the
        // activity state was already saved.
        trans.replace(R.id.alc_home_hunagli_ll, dataModel).commitAllowingStateLoss();

        dragLayout = (DragScrollDetailsLayout) view.findViewById(R.id.alc_home_hl_dragscroll_layout);
        refreshLayout = (PullToRefreshLayout) view.findViewById(R.id.alc_home_huangli_pulllayout);
        // Both pull gestures are turned off; the colour and tip text below only style the
        // load-more footer.
        refreshLayout.setPullDownEnable(false);
        refreshLayout.setPullUpEnable(false);
        refreshLayout.setDefaultLoadmoreViewBgColor(StringResources.getColor(R.color.alc_hl_bg_color));
        refreshLayout.setPullUpStringStateInit(StringResources.getString(R.string.alc_hl_home_load_more_tip));

        recyclerView = (PullableRecyclerView) view.findViewById(R.id.alc_home_huangli_recycleview);
        RFLinearLayoutManager layoutManager = new RFLinearLayoutManager(getActivity());
        layoutManager.setAutoMeasureEnabled(true);
        recyclerView.setLayoutManager(layoutManager);
        Drawable mDivider = StringResources.getDrawable(R.drawable.alc_home_list_divider_line);
        recyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), layoutManager.getOrientation(), mDivider));
        recyclerView.setAdapter(adapter);

        dragLayout.setOnSlideDetailsListener(this);
        refreshLayout.setOnPullListener(new PullToRefreshLayout.OnPullListener() {
            @Override
            public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {

            }

            @Override
            public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
                // Ends the load-more state at once, so no rows are appended before the helper
                // starts.
                pullToRefreshLayout.loadMoreFinish(0);
                ((AlmanacApplication) getActivity().getApplication()).createActivityHelper(getActivity()).start();
            }
        });
    }

    /**
     * Example: opening the panel twice on the same day loads once; after the child fragment
     * selects another day, the next open reloads the cards for that date.
     */
    private void loadData(){
        Calendar date = dataModel.getSelectedDate();
        if(currentDate == null || !DateUtils.isSameDay(currentDate, date)){
            Logger.log("HomeHuangliFragment", "Load data.....");
            currentDate = date;
            AlmanacData data = AlmanacDataLoader.load(getActivity(), date);
            List<HuangLiItem> list = HuangLiItemFactory.getInstance().createItems(data, getContext());
            items.clear();
            items.addAll(list);
            // Passing the same list again makes the adapter pick up the refilled contents.
            adapter.setData(items);
        }
    }

    @Override
    public int getLayoutId(int position) {
        // Each item carries the layout id that HuangLiItemFactory paired with its key.
        return items.get(position).layoutId;
    }

    @Override
    public int getItemId(int position, HuangLiItem data) {
        return position;
    }

    public JazzyFragment getDataModel() {
        return dataModel;
    }

    @Override
    public void onSlideStateChanged(DragScrollDetailsLayout.PageSate state) {
        // Every state is posted to the bus for other subscribers; only OPEN triggers a load.
        EventBus.getDefault().post(state);
        if(state.equals(DragScrollDetailsLayout.PageSate.OPEN)) {
            Logger.log("HomeHuangliFragment", "open Load.....");
            loadData();
        }
    }

    public void onEventMainThread(BusEventType event){
        // Only UPDATE_HUANGLIITEM is handled; the types are compared by ordinal.
        if(event.eventType.ordinal() == BusEventType.EventType.UPDATE_HUANGLIITEM.ordinal()){
            if(!loaded) {
                loaded = true;
                Logger.log("HomeHuangliFragment", "isFirstLoad.....");
                loadData();
            }
        }
    }
}
