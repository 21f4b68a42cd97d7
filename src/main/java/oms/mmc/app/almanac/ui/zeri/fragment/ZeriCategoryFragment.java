/*
 * Shows a grid of types taken from a ZeriTabInfo passed in the arguments under "zeri_data", and
 * sends a tap either to the date screen for that type or to an access request. A data manager from
 * the application is created in onCreate, gets the fragment's onCreate, onResume and onPause
 * calls, and reports back through onTabInfo, which replaces the list the adapter reads. The
 * adapter tags each item view with its ZeriType so the one shared click handler can tell which
 * type was tapped.
 */
package oms.mmc.app.almanac.ui.zeri.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import oms.mmc.app.almanac.AlmanacApplication;
import oms.mmc.app.almanac.R;
import oms.mmc.app.almanac.data.ZeriDataManager;
import oms.mmc.app.almanac.ui.fragment.BaseFragment;
import oms.mmc.app.almanac.ui.zeri.bean.ZeriTabInfo;
import oms.mmc.app.almanac.ui.zeri.bean.ZeriType;
import oms.mmc.app.almanac.ui.zeri.listener.ZeriTabListener;
import oms.mmc.app.almanac.util.ActivityLauncher;
import oms.mmc.util.Logger;

/**
 * 择日分类区 Fragment
 */
public class ZeriCategoryFragment extends BaseFragment implements View.OnClickListener,
        ZeriDataManager.ZeriDataListener, ZeriTabListener {

    private GridView gridView;

    private CategoryAdapter adapter;

    /**
     * Can be null when the application returns none; the lifecycle forwards below check for that
     * before calling it.
     */
    private ZeriDataManager dataManager;

    /**
     * Replaced in onViewCreated by the list from the arguments; onTabInfo later clears and refills
     * that same list object.
     */
    private List<ZeriType> zeriTypes = new ArrayList<>();

    @Override
    public View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.alc_fragment_zeri_category, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Bundle args = getArguments();
        ZeriTabInfo zeriData = (ZeriTabInfo) args.getSerializable("zeri_data");
        // The adapter reads zeriTypes on every call, so it always sees the list this field
        // currently points to.
        zeriTypes = zeriData.getZeriTypeList();
        gridView = (GridView) view.findViewById(R.id.alc_zeri_category_gridView);
        adapter = new CategoryAdapter();
        gridView.setAdapter(adapter);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Activity activity = getActivity();
        Logger.log("[zeri] category onCreate!!!");

        AlmanacApplication app = (AlmanacApplication) activity.getApplication();
        // The listener is registered before dataManager.onCreate runs, so an onTabInfo sent during
        // that call already reaches this fragment.
        dataManager = app.createDataHelper(activity);
        if (dataManager != null) {
            dataManager.setListener(this);
            dataManager.onCreate(activity);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (dataManager != null) {
            dataManager.onResume(getActivity());
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (dataManager != null) {
            dataManager.onPause(getActivity());
        }
    }

    @Override
    public void onTabInfo(ZeriTabInfo tabInfo) {
        // Clearing and refilling keeps the list object the adapter reads, so notifyDataSetChanged
        // is enough to redraw the grid.
        zeriTypes.clear();
        zeriTypes.addAll(tabInfo.getZeriTypeList());
        if (adapter == null) {
            adapter = new CategoryAdapter();
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        // The tag is set on the item view in getView; a view without a ZeriType tag is ignored.
        ZeriType type = (ZeriType) v.getTag();
        if (type != null) {
            // the hunjiashu type (id 13) is always available
            if ((type.id == 13 && type.isYi) || dataManager.isAvailable()) {
                onEvent("zeri_type", type.name);
                ActivityLauncher.openZeriDate(getActivity(), type);
            } else {
                dataManager.requestAccess();
            }
        }
    }

    /**
     * Caches the four child views of one grid cell and is kept in that cell's tag.
     */
    static class CategoryViewHolder {
        ImageView zhuanImage;
        ImageView yiImage;
        TextView nameText;
        View itemView;
    }

    class CategoryAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return zeriTypes.size();
        }

        @Override
        public Object getItem(int i) {
            return zeriTypes.get(i);
        }

        @Override
        public long getItemId(int i) {
            // Every item reports id 0; nothing here depends on stable ids.
            return 0;
        }

        @Override
        public View getView(int i, View convertView, ViewGroup viewGroup) {
            ZeriType type = zeriTypes.get(i);
            CategoryViewHolder holder = null;
            // A convertView is reused only when its tag is a holder; otherwise a new cell is
            // inflated with the parent for layout params and attachToRoot false.
            if (null == convertView || !(convertView.getTag() instanceof CategoryViewHolder)) {
                holder = new CategoryViewHolder();
                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.alc_gridview_zeri_category_item, viewGroup, false);
                holder.nameText = (TextView) convertView.findViewById(R.id.alc_zeri_category_item_tv);
                holder.yiImage = (ImageView) convertView.findViewById(R.id.alc_zeri_category_item_img);
                holder.zhuanImage = (ImageView) convertView.findViewById(R.id.alc_zeri_category_item_zhuan_img);
                holder.itemView = convertView.findViewById(R.id.alc_zeri_category_item_view);
                convertView.setTag(holder);
            } else {
                holder = (CategoryViewHolder) convertView.getTag();
            }

            // The same test onClick uses; only this type shows both badge images, and every other
            // type hides them, which also clears badges left on a reused cell.
            boolean isHunjiashu = type.id == 13 && type.isYi;
            if (isHunjiashu) {
                holder.zhuanImage.setVisibility(View.VISIBLE);
                holder.yiImage.setVisibility(View.VISIBLE);
            } else {
                holder.yiImage.setVisibility(View.GONE);
                holder.zhuanImage.setVisibility(View.GONE);
            }

            holder.nameText.setText(type.name);
            holder.itemView.setTag(type);

            // The listener goes on the inner item view, not convertView, so the tag onClick reads
            // is the ZeriType and not the holder.
            holder.itemView.setOnClickListener(ZeriCategoryFragment.this);
            return convertView;
        }
    }
}
