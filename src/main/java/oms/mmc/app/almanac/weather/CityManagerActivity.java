/*
 * Lets the user reorder, add and remove saved weather cities in a drag grid, and pick one to hand
 * back to the caller. The grid's adapter holds one CityItem per cached city plus a last cell that
 * opens city choice. `cities` is a snapshot of the cached list, filled in loadCityItems, which
 * saveIfChanged compares with the adapter. Adds, removals and the adapter's change callback all
 * end in saveIfChanged. When something changed, it writes the adapter's order to CityCache and
 * broadcasts "alc_city_sort" so the weather screen reloads.
 */
package oms.mmc.app.almanac.weather;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import java.util.ArrayList;

import oms.mmc.app.almanac.R;
import oms.mmc.app.almanac.notify.AlmanacNotifier;
import oms.mmc.app.almanac.util.ActivityLauncher;
import oms.mmc.app.almanac.module.bean.CityInfo;
import oms.mmc.app.almanac.ui.AlcBaseActivity;
import oms.mmc.app.almanac.weather.model.CityItem;
import oms.mmc.app.almanac.weather.utils.CityCache;
import oms.mmc.app.almanac.weather.view.CityManagerAdapter;
import oms.mmc.app.almanac.view.DragGridView;
import oms.mmc.util.Logger;

public class CityManagerActivity extends AlcBaseActivity {

    private Toolbar toolbar;
    private DragGridView gridView;
    private CityManagerAdapter cityAdapter;
    private boolean editMode;
    private MenuItem editMenuItem;
    /**
     * Snapshot of the cities last read from CityCache; saveIfChanged compares it with the adapter
     * and rereads it after each save.
     */
    private ArrayList<CityInfo> cities = new ArrayList<>();

    /**
     * Hands the tapped grid position back under "position" with RESULT_OK; WeatherDetailActivity
     * reads it for request 595 and switches its pager to that page.
     */
    private void finishWithPosition(int position) {
        Intent result = new Intent();
        result.putExtra("position", position);
        setResult(Activity.RESULT_OK, result);
        finish();
    }

    private void addCity(CityInfo info) {
        if (info != null) {
            // A city whose cityId is already in the grid is refused with a toast; cells without a
            // CityInfo are skipped in the comparison.
            for (int i = 0; i < cityAdapter.getCount(); i++) {
                CityItem item = (CityItem) cityAdapter.getItem(i);
                if (item.getCityInfo() != null) {
                    if (item.getCityInfo().cityId.equals(info.cityId)) {
                        Toast.makeText(getContext(), getString(R.string.alc_city_added), Toast.LENGTH_SHORT).show();
                        return;
                    }
                }
            }

            CityItem cityItem = new CityItem();
            cityItem.setCityInfo(info);
            // The grid is updated and redrawn before the cache write, so saveIfChanged sees the new
            // count.
            cityAdapter.addCity(cityItem);
            cityAdapter.notifyDataSetChanged();
            CityCache.addCity(getContext(), info);
            saveIfChanged();
        }
    }

    /**
     * Only the cache is touched here. saveIfChanged then sees the changed count and saves the
     * adapter's current list over the cache.
     */
    private void removeCity(CityInfo info) {
        if (info != null) {
            CityCache.removeCity(getContext(), info);
            saveIfChanged();
        }
    }


    private void saveIfChanged() {


        // The first cell's city drives the check; if that cell has no CityInfo, nothing is saved.
        CityItem item = (CityItem) cityAdapter.getItem(0);

        CityInfo info = item.getCityInfo();
        if (info != null) {
            Logger.e("天气 isSort temps=" + cities.size());
            // An empty snapshot gives null here, which on its own forces a save.
            CityInfo s = cities.isEmpty() ? null : cities.get(0);
            // Save and broadcast only when the order, the first city or the count changed
            boolean isSort = cityAdapter.hasChanged() || s == null || !info.city.equals(s.city) || !(cities.size() == cityAdapter.getCount() - 1);

            // Example: a snapshot of 3 cities against 4 cells (3 cities plus the add cell), with
            // the same first city and no reorder, skips the save; after an add the grid has 5
            // cells, 3 != 4, so it saves.
            if (isSort) {

                // The adapter's order becomes the cache, the broadcast makes WeatherDetailActivity
                // rebuild its pages, and the snapshot is reread so the next check compares against
                // what was just saved.
                CityCache.saveCities(this, cityAdapter.getCityInfos());
                sendBroadcast(new Intent("alc_city_sort"));
                AlmanacNotifier.refreshWeatherSticky(this);
                ArrayList<CityInfo> temp = (ArrayList<CityInfo>) CityCache.loadCities(this);
                cities.clear();
                cities.addAll(temp);
                Logger.e("天气 isSort 排序变动");
            } else {
                Logger.e("天气 isSort 排序无变动");
            }
        }
    }

    private void initView() {
        setContentView(R.layout.alc_activity_city_manager);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(getString(R.string.alc_title_city_manager));
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        gridView = (DragGridView) findViewById(R.id.dragGridView);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The last cell is the add cell; in edit mode, taps on cities are ignored so they
                // don't close the screen.
                if (position == cityAdapter.getCount() - 1) {
                    openAddCity();
                } else {
                    if (!editMode) {
                        finishWithPosition(position);
                    }
                }
            }
        });
    }

    private void initAdapter() {

        cityAdapter = new CityManagerAdapter(this);
        cityAdapter.setCities(loadCityItems());
        cityAdapter.setListener(new CityManagerAdapter.CityListListener() {
            @Override
            public void onCitiesChanged() {
                Logger.e("天气 exchange 排序变动回调");
                saveIfChanged();

            }

            @Override
            public void onCityRemoved(CityInfo info) {
                removeCity(info);
            }
        });
        gridView.setAdapter(cityAdapter);
        // A dragged city takes the place of the one under the finger; the add cell stays last.
        gridView.setOnChangeListener(new DragGridView.OnItemMoveListener() {
            @Override
            public void onItemMove(int from, int to) {
                // Example: with 4 cells, a move from 0 to 3 is dropped because index 3 is the add
                // cell.
                if (from < cityAdapter.getCount() - 1 && to < cityAdapter.getCount() - 1) {
                    cityAdapter.moveCity(from, to);
                }
            }
        });

    }

    private ArrayList<CityItem> loadCityItems() {
        ArrayList<CityItem> items = new ArrayList<>();
        ArrayList<CityInfo> cityInfos = (ArrayList<CityInfo>) CityCache.loadCities(this);
        if (cityInfos != null && cityInfos.size() > 0) {
            for (int i = 0; i < cityInfos.size(); i++) {
                CityItem item = new CityItem();
                item.setCityInfo(cityInfos.get(i));
                items.add(item);
            }
            // Seeding the snapshot here stops the first saveIfChanged from saving just because the
            // snapshot is empty; a missing or empty cache leaves both lists empty.
            cities.addAll(cityInfos);
        }
        return items;
    }

    private void openAddCity() {

        // The count includes the add cell, so 6 cells means 5 cities and a sixth is refused.
        if (cityAdapter.getCount() >= 6) {
            Toast.makeText(getContext(), R.string.alc_city_max_number, Toast.LENGTH_SHORT).show();
        } else {
            ActivityLauncher.openCityChoice(getContext());
            logEvent("weathear", "选择城市");
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The chosen city arrives under "cityinfo" for request 596 and goes through the duplicate
        // check in addCity.
        if (596 == requestCode && Activity.RESULT_OK == resultCode) {
            addCity((CityInfo) data.getSerializableExtra("cityinfo"));
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onBackPressed() {
        // Back first leaves edit mode and resets the icon; only a second press closes the screen.
        if (editMode) {
            editMode = false;
            cityAdapter.setEditMode(false);
            editMenuItem.setIcon(R.drawable.alc_menu_edit_off);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
        initAdapter();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_city_manager, menu);
        editMenuItem = menu.findItem(R.id.alc_weather_action_edit);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        boolean ret;
        int id = item.getItemId();
        // Toggling edit mode swaps the menu icon and tells the adapter, which decides how cells
        // behave while editing.
        if (id == R.id.alc_weather_action_edit) {
            editMode = !editMode;
            if (editMode) {
                editMenuItem.setIcon(R.drawable.alc_menu_edit_on);
            } else {
                editMenuItem.setIcon(R.drawable.alc_menu_edit_off);
            }
            cityAdapter.setEditMode(editMode);
            ret = false;
        } else if (id == android.R.id.home) {
            // Finishing without setResult gives the caller RESULT_CANCELED, so the weather screen
            // keeps its current page.
            finish();
            ret = false;
        } else {
            ret = super.onOptionsItemSelected(item);
        }

        return ret;
    }
}
