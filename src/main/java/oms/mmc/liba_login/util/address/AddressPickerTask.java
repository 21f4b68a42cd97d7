package oms.mmc.liba_login.util.address;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Reads the province / city / county list (assets/liba_login_address.txt, a city a line: province,
 * city, counties) off the main thread, then shows wheels for them. execute(first, second) preselects
 * the entries of those names (a province or city, then a city or county).
 */
public class AddressPickerTask extends AsyncTask<String, Void, Map<String, Map<String, String[]>>> {

    public interface AddressSelectListener {
        void onAddressSelected(String province, String city, String county, String info);
    }

    private final Activity activity;
    private final boolean showCounty;
    private final AddressSelectListener listener;
    private String[] selected = new String[0];

    /** showCounty: a third wheel for the county; without it the county is "". */
    public AddressPickerTask(Activity activity, boolean showCounty, AddressSelectListener listener) {
        this.activity = activity;
        this.showCounty = showCounty;
        this.listener = listener;
    }

    @Override
    protected Map<String, Map<String, String[]>> doInBackground(String... names) {
        selected = names;
        Map<String, Map<String, String[]>> provinces = new LinkedHashMap<>();
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(
                    activity.getAssets().open("liba_login_address.txt"), "UTF-8"));
            try {
                String line;
                while ((line = reader.readLine()) != null) {
                    String[] parts = line.trim().split("\\s+");
                    if (line.startsWith("#") || parts.length < 3) {
                        continue;
                    }
                    Map<String, String[]> cities = provinces.get(parts[0]);
                    if (cities == null) {
                        cities = new LinkedHashMap<>();
                        provinces.put(parts[0], cities);
                    }
                    String[] counties = new String[parts.length - 2];
                    System.arraycopy(parts, 2, counties, 0, counties.length);
                    cities.put(parts[1], counties);
                }
            } finally {
                reader.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return provinces;
    }

    @Override
    protected void onPostExecute(final Map<String, Map<String, String[]>> provinces) {
        if (provinces.isEmpty() || activity.isFinishing()) {
            return;
        }
        final String[] provinceNames = provinces.keySet().toArray(new String[0]);
        LinearLayout wheels = new LinearLayout(activity);
        final NumberPicker provincePicker = wheel(wheels);
        final NumberPicker cityPicker = wheel(wheels);
        final NumberPicker countyPicker = wheel(wheels);
        countyPicker.setVisibility(showCounty ? View.VISIBLE : View.GONE);

        int p = 0, c = 0, k = 0;
        search:
        for (int i = 0; i < provinceNames.length; i++) {
            String[] cityNames = cities(provinces, provinceNames[i]);
            for (int j = 0; j < cityNames.length; j++) {
                if (cityNames[j].equals(first())
                        || provinceNames[i].equals(first()) && cityNames[j].equals(second())) {
                    p = i;
                    c = j;
                    k = Math.max(0, indexOf(provinces.get(provinceNames[i]).get(cityNames[j]), second()));
                    break search;
                }
            }
        }
        fill(provincePicker, provinceNames, p);
        fill(cityPicker, cities(provinces, provinceNames[p]), c);
        fill(countyPicker, provinces.get(provinceNames[p]).get(cities(provinces, provinceNames[p])[c]), k);

        provincePicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                String[] cityNames = cities(provinces, provinceNames[newVal]);
                fill(cityPicker, cityNames, 0);
                fill(countyPicker, provinces.get(provinceNames[newVal]).get(cityNames[0]), 0);
            }
        });
        cityPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                String province = provinceNames[provincePicker.getValue()];
                fill(countyPicker, provinces.get(province).get(cities(provinces, province)[newVal]), 0);
            }
        });

        new AlertDialog.Builder(activity)
                .setView(wheels)
                .setNegativeButton(android.R.string.cancel, null)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String province = provinceNames[provincePicker.getValue()];
                        String city = cities(provinces, province)[cityPicker.getValue()];
                        String county = showCounty ? provinces.get(province).get(city)[countyPicker.getValue()] : "";
                        listener.onAddressSelected(province, city, county, (province + " " + city + " " + county).trim());
                    }
                })
                .show();
    }

    private String first() {
        return selected.length > 0 ? selected[0] : "";
    }

    private String second() {
        return selected.length > 1 ? selected[1] : "";
    }

    private static int indexOf(String[] names, String name) {
        for (int i = 0; i < names.length; i++) {
            if (names[i].equals(name)) {
                return i;
            }
        }
        return -1;
    }

    private static String[] cities(Map<String, Map<String, String[]>> provinces, String province) {
        return provinces.get(province).keySet().toArray(new String[0]);
    }

    private static NumberPicker wheel(LinearLayout parent) {
        NumberPicker picker = new NumberPicker(parent.getContext());
        picker.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        parent.addView(picker, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        return picker;
    }

    /** Shows the names on the wheel; the old names are dropped first, as a shorter list needs. */
    private static void fill(NumberPicker picker, String[] names, int index) {
        picker.setDisplayedValues(null);
        picker.setMinValue(0);
        picker.setMaxValue(names.length - 1);
        picker.setDisplayedValues(names);
        picker.setValue(index);
    }
}
