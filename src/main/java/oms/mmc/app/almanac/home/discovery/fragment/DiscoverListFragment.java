/*
 * Shows the discovery list and keeps a per-language cache file of assistant data from the network.
 * onCreate makes the adapter. onViewCreated sets up the list, reads cards with
 * CardDataLoader.loadCards(…, false) and turns them into rows with DiscoverFactory.buildItems.
 * onActivityCreated then starts loadData, whose result is only written to the cache file, not put
 * in the list. onDestroy clears the holders of the DiscoverFactory instance.
 */
package oms.mmc.app.almanac.home.discovery.fragment;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.velviria.base.http.error.HttpError;
import com.velviria.core.callback.RequestCallback;
import com.velviria.framework.recyclerview.adapter.MultiItemTypeSupport;
import com.velviria.framework.recyclerview.manager.RFLinearLayoutManager;
import com.velviria.framework.recyclerview.ui.PullToRefreshLayout;
import com.velviria.framework.recyclerview.ui.PullableRecyclerView;
import com.velviria.util.StringResources;

import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import oms.mmc.app.almanac.R;
import oms.mmc.app.almanac.home.discovery.DiscoverFactory;
import oms.mmc.app.almanac.home.discovery.adapter.DiscoverAdapter;
import oms.mmc.app.almanac.home.discovery.bean.DiscoverItem;
import oms.mmc.app.almanac.home.discovery.data.CardDataLoader;
import oms.mmc.app.almanac.module.api.ApiClient;
import oms.mmc.app.almanac.ui.date.HomeActivity;
import oms.mmc.app.almanac.ui.fragment.BaseFragment;
import oms.mmc.app.almanac.util.LocaleUtils;
import oms.mmc.app.almanac.view.DividerItemDecoration;
import oms.mmc.util.Logger;

public class DiscoverListFragment extends BaseFragment implements MultiItemTypeSupport<DiscoverItem> {

    /**
     * Starts empty and is replaced by the built rows in onViewCreated; getLayoutId reads it by
     * position.
     */
    private List<DiscoverItem> items = new ArrayList<>();

    private DiscoverAdapter adapter;
    private PullableRecyclerView recyclerView;
    private PullToRefreshLayout refreshLayout;


    /**
     * Takes no arguments; all setup happens in the lifecycle callbacks.
     */
    public static DiscoverListFragment newInstance() {
        DiscoverListFragment fragment = new DiscoverListFragment();
        return fragment;
    }

    @Override
    public int getLayoutId(int position) {
        return items.get(position).getLayoutId();
    }

    @Override
    public int getItemViewType(int position, DiscoverItem data) {
        // One view type per position, so no two rows share a type.
        return position;
    }

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.alc_fragment_discovery, null);
        return view;
    }

    /**
     * 请求数据并按语言写入本地缓存文件
     */
    public void loadData(){
        // onError lets RequestCallback handle the error first, then logs it.
        ApiClient.requestAssistant(getActivity(), new RequestCallback(getActivity()) {
            @Override
            public void onError(HttpError error) {
                super.onError(error);
                Logger.error("[http] onFailure=>>" + error.toString());
            }

            @Override
            public void onSuccess(String data) {
                // TextUtils.isEmpty is true for null and for "", so such a body never overwrites
                // the existing cache.
                if(!TextUtils.isEmpty(data)){
                    try {
                        int lang = LocaleUtils.languageMode;
                        // The language mode is appended to the name, so each language keeps its
                        // own file; for mode 2 the name is file_cesuan_cache.txt2.
                        String cacheFileName = "file_cesuan_cache.txt" + lang;
                        // MODE_PRIVATE replaces any earlier content of the file and keeps it
                        // private to the app.
                        FileOutputStream fileOutputStream = DiscoverListFragment.this.getActivity().openFileOutput(cacheFileName, Context.MODE_PRIVATE);
                        // getBytes encodes with the platform default charset.
                        fileOutputStream.write(data.getBytes());
                        fileOutputStream.flush();
                        fileOutputStream.close();
                        Logger.debug("[Card]  write cache file ok" + data);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // In the fragment lifecycle, onViewCreated has already filled the list when this request
        // starts.
        loadData();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        adapter = new DiscoverAdapter(getActivity(), this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The factory is shared through getInstance, so the holders it keeps are cleared here when
        // this fragment is destroyed.
        DiscoverFactory.getInstance().clearHolders();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onResume() {
        super.onResume();
        HomeActivity activity = (HomeActivity) getActivity();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        recyclerView = (PullableRecyclerView) view.findViewById(R.id.alc_hl_pull_recycleview);
        refreshLayout = (PullToRefreshLayout) view.findViewById(R.id.alc_hl_pulllayout);

        // Both pull directions are off, so the refresh layout only hosts the list.
        refreshLayout.setPullDownEnable(false);
        refreshLayout.setPullUpEnable(false);

        RFLinearLayoutManager layoutManager = new RFLinearLayoutManager(getActivity());
        layoutManager.setAutoMeasureEnabled(true);
        recyclerView.setLayoutManager(layoutManager);
        Drawable drawable = StringResources.getDrawable(R.drawable.alc_home_list_divider_line);
        // Unlike BaiShiTongFragment, this uses the app's DividerItemDecoration with the layout
        // manager's orientation and the plain divider line.
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(getActivity(), layoutManager.getOrientation(), drawable);
        recyclerView.addItemDecoration(dividerItemDecoration);
        recyclerView.setAdapter(adapter);

        // Cards are loaded with false and then built into rows by DiscoverFactory. items must be
        // set before setData because getLayoutId reads it.
        List<DiscoverItem> cards =  CardDataLoader.loadCards(getActivity(), false);
        items =  DiscoverFactory.getInstance().buildItems(getActivity(), cards);
        adapter.setData(items);
    }
}
