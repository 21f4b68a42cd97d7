/*
 * Loads traditional-medicine health content from encrypted zip assets and keeps health-test
 * contacts and answers in SharedPreferences, behind one process-wide instance. Each loader builds
 * an entry name from the language mode, opens it with ZipAssetReader, and parses either delimited
 * text lines or JSON into bean objects. The questionnaire, the constitution and the solar-term
 * content are cached together with the language code and index they were built for; a change in
 * either recycles the old object and rebuilds it. getSolarTermIndex is shared by the constitution
 * diet selection and the solar-term lookup. Contacts and saved answers are stored as a JSON object
 * holding a "list" array, each under its own preference key.
 */
package oms.mmc.app.almanac.data.health;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.text.TextUtils;
import android.widget.TextView;

import com.velviria.alg.lunar.Lunar;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import oms.mmc.app.almanac.R;
import oms.mmc.app.almanac.data.health.Bean.Corporeity;
import oms.mmc.app.almanac.data.health.Bean.HealthBaseItem;
import oms.mmc.app.almanac.data.health.Bean.HealthBean;
import oms.mmc.app.almanac.data.health.Bean.HealthTestBean;
import oms.mmc.app.almanac.data.health.Bean.JieQiHealth;
import oms.mmc.app.almanac.data.health.Bean.JieQiHealthList;
import oms.mmc.app.almanac.data.health.Bean.TestingContact;
import oms.mmc.app.almanac.util.LocaleUtils;
import oms.mmc.app.almanac.util.StreamUtils;
import oms.mmc.app.almanac.util.JsonUtils;
import oms.mmc.util.Logger;
import oms.mmc.zip.ZipAssetReader;

import org.json.JSONArray;
import org.json.JSONObject;

public class HealthManager {
    private static HealthManager instance;
    /**
     * Used only as the monitor for getInstance; the reference itself is never reassigned.
     */
    private static volatile int[] lock = new int[]{};

    /**
     * Kept for the lifetime of the singleton; only the Context from the first getInstance call is
     * ever stored.
     */
    private Context context;
    private List<HealthBean> healthBeans = null;

    /**
     * Unclamped language mode that healthBeans was loaded for; -1 means nothing has been loaded
     * yet.
     */
    private int cachedLocalCode = -1;
    private JieQiHealth cachedJieQiHealth = null;
    /**
     * Solar-term index (0-23) that cachedJieQiHealth was built for; -1 until the first load.
     */
    private int cachedJieQiIndex = -1;

    private Corporeity cachedCorporeity = null;
    /**
     * Position in the corporeity name array that cachedCorporeity was built for; -1 until the
     * first load.
     */
    private int cachedCorporeityIndex = -1;

    private HealthManager(Context context) {
        this.context = context;
    }

    /**
     * The null check and creation both run under the lock, so two first callers cannot create two
     * instances; later Context arguments are ignored.
     */
    public static HealthManager getInstance(Context context) {
        synchronized (lock) {
            if (instance == null) {
                instance = new HealthManager(context);
            }
        }
        return instance;
    }

    private void log(Object o) {
        Logger.log("[health] " + o);
    }

    /**
     * Appends one parsed item per array element, in array order, to the caller's list without
     * clearing it first.
     */
    private void parseBaseItems(JSONArray array, List<HealthBaseItem> items) {
        for (int i = 0; i < array.length(); i++) {
            JSONObject object = array.optJSONObject(i);
            HealthBaseItem item = new HealthBaseItem();
            parseBaseItem(object, item);
            items.add(item);
        }
    }

    /**
     * optString yields an empty string for a missing key, so title and content are never null;
     * imageId is only overwritten when the JSON gives a non-empty image, otherwise its existing
     * value stays.
     */
    private void parseBaseItem(JSONObject object, HealthBaseItem item) {
        item.title = object.optString("title");
        item.content = object.optString("content");

        String image = object.optString("image");
        if (!TextUtils.isEmpty(image)) {
            item.imageId = image;
        }
    }

    // Index (0-23) of the solar term period that the given day falls in
    private int getSolarTermIndex(Calendar calendar) {
        // Moves the day to 23:59:59 so it counts as after a term that starts that day at 00:00:00.
        // The caller's Calendar is changed in place.
        calendar.set(Calendar.HOUR_OF_DAY, 23);
        calendar.set(Calendar.MINUTE, 59);
        calendar.set(Calendar.SECOND, 59);

        // The code treats terms 2m and 2m+1 as the two that fall in month m, for example MONTH 2
        // gives terms 4 and 5.
        int startIndex = calendar.get(Calendar.MONTH) * 2;
        int endIndex = startIndex + 1;

        Calendar startStC = Lunar.getSolarTermCalendar(calendar.get(Calendar.YEAR), startIndex);
        startStC.set(Calendar.HOUR_OF_DAY, 0);
        startStC.set(Calendar.MINUTE, 0);
        startStC.set(Calendar.SECOND, 0);

        Calendar endStC = Lunar.getSolarTermCalendar(calendar.get(Calendar.YEAR), endIndex);
        endStC.set(Calendar.HOUR_OF_DAY, 0);
        endStC.set(Calendar.MINUTE, 0);
        endStC.set(Calendar.SECOND, 0);

        int resultIndex = endIndex;

        // 判断在两个节气之间
        boolean b = calendar.before(endStC) && startStC.before(calendar);
        // With start term 4 and end term 5: a day from term 4's date up to the day before term 5
        // gives 4, a day before term 4's date gives 3, and term 5's date or later gives 5. For
        // January before term 0, the index wraps to 23.
        if (b) {
            resultIndex = startIndex;
        } else {
            if (calendar.before(startStC)) {
                resultIndex = startIndex > 0 ? (startIndex - 1) : 23;
            } else {
                resultIndex = endIndex;
            }
        }

        return resultIndex;
    }

    /**
     * Rebuilds the questionnaire for the current language mode, which is stored before loading and
     * is not clamped, unlike the other loaders. Any earlier beans are recycled and dropped first.
     */
    private void loadHealthTestData() {
        final int localCode = LocaleUtils.getLanguageMode(context);
        this.cachedLocalCode = localCode;

        if (healthBeans != null) {
            for (HealthBean healthBean : healthBeans) {
                healthBean.recycle();
            }
            healthBeans.clear();
            healthBeans = null;
        }

        String dataFile = "health_test_data_" + localCode + ".dat";

        InputStream in = null;
        try {

            in = ZipAssetReader.openEntry(context, "zhongyi/encrypt_health.zip", dataFile);

            // The list is only created after the entry opens, so if opening fails healthBeans
            // stays null. An IOException while reading leaves the lines read so far in the list.
            healthBeans = new ArrayList<HealthBean>();

            BufferedReader br = new BufferedReader(new InputStreamReader(in));
            String line = null;
            while ((line = br.readLine()) != null) {
                // line format: type;typeName;id:question#id:question...
                String[] ss = line.split(";");

                int type = Integer.valueOf(ss[0]);
                String name = ss[1];
                String ques = ss[2];

                HealthBean bean = new HealthBean();
                // The numeric code is mapped through TestingResult, and that constant's ordinal is
                // stored rather than the raw code.
                bean.type = TestingContact.TestingResult.valueOf(type).ordinal();
                bean.typeName = name;

                String[] quesStrings = ques.split("#");
                for (String s : quesStrings) {
                    String[] qstrs = s.split(":");

                    String key = qstrs[0];
                    String question = qstrs[1];

                    HealthBean.Item i = new HealthBean.Item();

                    // The key's first digit is the score type, its next two digits the type id,
                    // and the whole key the item id; for example "203" gives scoreType 2, typeId 3
                    // and id 203. Keys need at least three characters.
                    i.scoreType = Integer.valueOf(key.substring(0, 1));
                    i.typeId = Integer.valueOf(key.substring(1, 3));
                    i.id = Integer.valueOf(key);
                    i.name = question;

                    bean.ques.add(i);
                }
                healthBeans.add(bean);
            }

        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            StreamUtils.closeQuietly(in);
        }

        log("ceshi datas = " + healthBeans);
    }

    /**
     * MODE_MULTI_PROCESS is passed so other processes using the same file are meant to see these
     * values.
     */
    private SharedPreferences getPreferences() {
        return context.getSharedPreferences("alc_health_file", Context.MODE_PRIVATE | Context.MODE_MULTI_PROCESS);
    }

    /**
     * Returns the shared cached list and reloads only when nothing is cached or the language mode
     * has changed since the last load. Returns null if the last load could not open the data.
     */
    public List<HealthBean> getHealthBeans() {
        int localCode = LocaleUtils.getLanguageMode(context);
        if (this.healthBeans != null &&
                this.cachedLocalCode == localCode) {
            return healthBeans;
        }

        loadHealthTestData();
        return healthBeans;
    }

    /**
     * A null or empty string gives an empty list. Fields missing from an entry fall back to the
     * opt defaults (empty string, 0, false). Reads the format written by contactsToJson.
     */
    public List<TestingContact> parseTestingContacts(String s) {
        List<TestingContact> list = new ArrayList<TestingContact>();
        if (!TextUtils.isEmpty(s)) {
            JSONObject object = JsonUtils.parseJson(s);
            JSONArray array = object.optJSONArray("list");
            for (int i = 0; i < array.length(); i++) {
                JSONObject contactJson = array.optJSONObject(i);
                TestingContact t = new TestingContact();
                t.nickname = contactJson.optString("nickname");
                t.birth = contactJson.optLong("birth");
                t.sex = contactJson.optInt("sex");
                t.type = contactJson.optInt("type");
                t.createTime = contactJson.optLong("createTime");
                t.isSelect = contactJson.optBoolean("isSelect");
                list.add(t);
            }
        }
        return list;
    }

    /**
     * Returns the cached constitution when both the index and the language match. Otherwise it
     * reads "health_c_<name>_<lang>.json" from the health zip, with the name taken from the
     * corporeity names array.
     */
    public Corporeity getCorporeity(int corporeityIndex) {

        int localLang = LocaleUtils.getLanguageMode(context);

        if (this.cachedCorporeity != null && corporeityIndex == this.cachedCorporeityIndex
                && localLang == this.cachedCorporeity.localCode) {
            return this.cachedCorporeity;
        }

        // The old object, its fruit and its diet are each recycled before the reference is
        // dropped.
        if (this.cachedCorporeity != null) {
            this.cachedCorporeity.recycle();
            this.cachedCorporeity.fruit.recycle();
            this.cachedCorporeity.diet.recycle();
            this.cachedCorporeity = null;
        }

        // Any language mode above 1 reads the same files as mode 1.
        if (localLang > 1) {
            localLang = 1;
        }

        this.cachedCorporeity = new Corporeity();
        this.cachedCorporeity.localCode = localLang;
        this.cachedCorporeityIndex = corporeityIndex;

        String corporeity = "health_c_" + context.getResources().getStringArray(R.array.alc_zhongyi_corporeity_names)[this.cachedCorporeityIndex] + "_" + localLang + ".json";

        InputStream in = null;
        try {

            in = ZipAssetReader.openEntry(context, "zhongyi/encrypt_health.zip", corporeity);
            String s = StreamUtils.readStreamToString(in);

            JSONObject object = JsonUtils.parseJson(s);
            // All constitution content sits under the top-level "data" object.
            object = object.optJSONObject("data");
            this.cachedCorporeity.id = object.optInt("id");
            this.cachedCorporeity.title = object.optString("title");

            JSONArray analysisItems = object.optJSONArray("analysis");
            parseBaseItems(analysisItems, this.cachedCorporeity.analysis);

            JSONObject healthItem = object.optJSONObject("health");
            parseBaseItem(healthItem, this.cachedCorporeity.health);

            JSONObject fruitItem = object.optJSONObject("fruit");
            parseBaseItem(fruitItem, this.cachedCorporeity.fruit);
            // Fruit carries both its own title/content and a nested list of items.
            parseBaseItems(fruitItem.optJSONArray("list"), this.cachedCorporeity.fruit.list);

            JSONObject dietItem = object.optJSONObject("diet");
            parseBaseItem(dietItem, this.cachedCorporeity.diet);

            // The season comes from today's date, not from any date the caller holds. Terms 0 and
            // 1 give 3; otherwise (index-2)/6 maps terms 2-7 to 0, 8-13 to 1, 14-19 to 2 and 20-23
            // to 3.
            int solarTermIndex = getSolarTermIndex(Calendar.getInstance());
            int pos = 3;
            if (solarTermIndex >= 2) {
                // season index derived from the solar term
                pos = (solarTermIndex - 2) / 6;
            }
            int realNum = pos;

            JSONArray dietItems = dietItem.optJSONArray("list");
            // Only the diet entry whose "id" equals the season number has its list parsed; the
            // other seasons are skipped.
            for (int i = 0; i < dietItems.length(); i++) {
                JSONObject dietObj = dietItems.optJSONObject(i);
                int j = dietObj.optInt("id");
                if (realNum == j) {

                    JSONArray disets = dietObj.optJSONArray("list");
                    parseBaseItems(disets, this.cachedCorporeity.diet.list);

                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            StreamUtils.closeQuietly(in);
        }

        // The cached object is returned even when an IOException left it only partly filled.
        log("tizhi datas = " + this.cachedCorporeity.toString());
        return this.cachedCorporeity;
    }

    /**
     * Computing the index first also moves the caller's Calendar to 23:59:59. The cache is reused
     * only when both the term index and the language mode match.
     */
    public JieQiHealth getJieQiHealth(Calendar calendar) {
        int solarTermIndex = getSolarTermIndex(calendar);

        int localLang = LocaleUtils.getLanguageMode(context);

        if (this.cachedJieQiHealth != null && solarTermIndex == this.cachedJieQiIndex &&
                this.cachedJieQiHealth.localCode == localLang) {
            return this.cachedJieQiHealth;
        }

        if (this.cachedJieQiHealth != null) {
            for (JieQiHealthList list : this.cachedJieQiHealth.datas) {
                list.recycle();
            }
            this.cachedJieQiHealth.recycle();
            this.cachedJieQiHealth = null;
        }

        if (localLang > 1) {
            localLang = 1;
        }

        this.cachedJieQiHealth = new JieQiHealth();
        this.cachedJieQiHealth.localCode = localLang;
        this.cachedJieQiIndex = solarTermIndex;

        // The term index selects the name in the jieqi names array, so the array needs at least 24
        // entries. The file is read from the solar-term zip, not the health zip.
        String dataFile = "solar_term_" + context.getResources().getStringArray(R.array.alc_zhongyi_jieqi_names)[this.cachedJieQiIndex] + "_" + localLang + ".dat";

        InputStream in = null;
        try {

            in = ZipAssetReader.openEntry(context, "zhongyi/encrypt_solar_term.zip", dataFile);

            BufferedReader br = new BufferedReader(new InputStreamReader(in));
            String line = null;
            // Line format is key=name=listName&title#content@title#content... For key "05012", the
            // term id is 5 (first two characters), the list id is 12 (from the fourth character
            // on) and each item id is 5012 (the whole key).
            while ((line = br.readLine()) != null) {
                JieQiHealthList list = new JieQiHealthList();
                String[] ss = line.split("=");

                // Each line overwrites the term id and name, so the values from the last line are
                // the ones kept.
                this.cachedJieQiHealth.id = Integer.valueOf(ss[0].substring(0, 2));
                String english = ss[1];
                this.cachedJieQiHealth.name = english;

                String[] zk = ss[2].split("&");
                list.id = Integer.valueOf(ss[0].substring(3, ss[0].length()));
                list.name = zk[0];

                String content = zk[1];
                String[] strs = content.split("@");

                for (String item : strs) {
                    String[] itemstrs = item.split("#");
                    HealthBaseItem t = new HealthBaseItem();
                    t.id = Integer.valueOf(ss[0]);
                    t.title = itemstrs[0];
                    t.content = itemstrs[1];
                    list.items.add(t);
                }

                this.cachedJieQiHealth.datas.add(list);
            }

        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            StreamUtils.closeQuietly(in);
        }

        log("jieqi datas = " + this.cachedJieQiHealth.toString());
        return this.cachedJieQiHealth;
    }

    /**
     * The drawable "alc_shape_corporeity_<name>_bg" and the color
     * "alc_health_corporeity_<name>_color" are looked up by name at runtime. A missing color
     * resource yields id 0, and getColor then throws Resources.NotFoundException.
     */
    public void bindCorporeityView(TextView v, int type) {

        Resources res = context.getResources();
        String[] names = res.getStringArray(R.array.alc_zhongyi_corporeity_names);

        String shapeName = names[type] + "_bg";

        int resId = res.getIdentifier(context.getPackageName() + ":drawable/alc_shape_corporeity_" + shapeName, null, null);
        v.setBackgroundResource(resId);

        int colorId = res.getIdentifier(context.getPackageName() + ":color/alc_health_corporeity_" + names[type] + "_color", null, null);
        int selColor = res.getColor(colorId);
        v.setTextColor(selColor);

        v.setText(getCorporeityValue(type));
    }

    /**
     * A null or empty list leaves the stored contacts unchanged; use clearTestingContacts to empty
     * them.
     */
    public void saveTestingContacts(List<TestingContact> contacts) {
        if (contacts != null && contacts.size() > 0) {
            SharedPreferences sp = getPreferences();
            String contactsStr = contactsToJson(contacts);
            sp.edit().putString("alc_health_file_datas", contactsStr).commit();
        }
    }

    /**
     * Reads the stored list, appends the new contact at the end and writes the whole list back.
     * Concurrent callers can therefore overwrite each other's additions.
     */
    public void addTestingContact(TestingContact t) {
        if (t == null) return;

        SharedPreferences sp = getPreferences();
        String cache = sp.getString("alc_health_file_datas", null);

        List<TestingContact> cacheContats = new ArrayList<TestingContact>();
        if (!TextUtils.isEmpty(cache)) {
            List<TestingContact> sc = parseTestingContacts(cache);
            cacheContats.addAll(sc);
        }

        if (cacheContats.size() == 0)//如果是第一个则选中
        {
            t.isSelect = true;
        }
        cacheContats.add(t);
        String contactsStr = contactsToJson(cacheContats);
        log("cacheTested cache = " + contactsStr);
        sp.edit().putString("alc_health_file_datas", contactsStr).commit();
    }

    /**
     * The type is a direct index into the values array; a value outside its bounds throws.
     */
    public String getCorporeityValue(int type) {
        String[] values = context.getResources().getStringArray(R.array.alc_zhongyi_corporeity_values);
        return values[type];
    }

    /**
     * Produces {"list":[...]} with the same six keys that parseTestingContacts reads back.
     */
    public String contactsToJson(List<TestingContact> contacts) {
        JSONArray array = new JSONArray();
        for (TestingContact t : contacts) {
            JSONObject object = new JSONObject();
            JsonUtils.putOpt(object, "nickname", t.nickname);
            JsonUtils.putOpt(object, "birth", t.birth);
            JsonUtils.putOpt(object, "sex", t.sex);
            JsonUtils.putOpt(object, "type", t.type);
            JsonUtils.putOpt(object, "createTime", t.createTime);
            JsonUtils.putOpt(object, "isSelect", t.isSelect);
            array.put(object);
        }

        JSONObject object = new JSONObject();
        JsonUtils.putOpt(object, "list", array);
        return object.toString();
    }

    /**
     * Not cached, so the repeat-test file is re-read on every call. Line format is id;key;title,
     * and the key's digits split the same way as in the questionnaire.
     */
    public List<HealthTestBean> getHealthTestBeans() {
        int localCode = LocaleUtils.getLanguageMode(context);

        if (localCode > 1) {
            localCode = 1;
        }

        List<HealthTestBean> healthTestBeans = new ArrayList<HealthTestBean>();
        String dataFile = "health_test_repeat_data_" + localCode + ".dat";

        InputStream in = null;
        try {

            in = ZipAssetReader.openEntry(context, "zhongyi/encrypt_health.zip", dataFile);
            BufferedReader br = new BufferedReader(new InputStreamReader(in));
            String line = null;
            while ((line = br.readLine()) != null) {
                String[] ss = line.split(";");
                String key = ss[1];
                HealthTestBean t = new HealthTestBean();
                t.id = Integer.valueOf(ss[0]);
                t.scoreType = Integer.valueOf(key.substring(0, 1));
                t.type = Integer.valueOf(key.substring(1, 3));
                t.title = ss[2];
                healthTestBeans.add(t);
            }

        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            StreamUtils.closeQuietly(in);
        }

        return healthTestBeans;
    }

    /**
     * Creates one contact per entry in the corporeity values array, with type set to its position
     * and every other field left at its default.
     */
    public List<TestingContact> createEmptyContacts() {
        List<TestingContact> values = new ArrayList<TestingContact>();

        String[] names = context.getResources().getStringArray(R.array.alc_zhongyi_corporeity_values);

        for (int i = 0; i < names.length; i++) {
            TestingContact c = new TestingContact();
            c.type = i;
            values.add(c);
        }
        return values;
    }

    /**
     * Replaces the whole saved answer set. The title is not written, so getSavedTestingBeans
     * cannot restore it.
     */
    public void saveTestingBeans(List<HealthTestBean> healthTestBeans) {
        SharedPreferences sp = getPreferences();

        JSONArray array = new JSONArray();

        for (HealthTestBean t : healthTestBeans) {
            JSONObject object = new JSONObject();

            JsonUtils.putOpt(object, "showRadio", t.showRadio);
            JsonUtils.putOpt(object, "id", t.id);
            JsonUtils.putOpt(object, "rid", t.rid);
            JsonUtils.putOpt(object, "type", t.type);
            JsonUtils.putOpt(object, "checkedId", t.checkedId);
            JsonUtils.putOpt(object, "scoreType", t.scoreType);

            array.put(object);
        }

        JSONObject json = new JSONObject();
        JsonUtils.putOpt(json, "list", array);

        String value = json.toString();
        log("cacheTestingSelector cache = " + value);
        sp.edit().putString("alc_health_testing_datas", value).commit();
    }

    /**
     * A missing key yields null here, which parseTestingContacts turns into an empty list.
     */
    public List<TestingContact> getTestingContacts() {
        SharedPreferences sp = getPreferences();
        String cache = sp.getString("alc_health_file_datas", null);
        List<TestingContact> sc = parseTestingContacts(cache);
        return sc;
    }

    /**
     * Writes an empty string instead of removing the key; both parseTestingContacts and
     * addTestingContact read an empty string as no contacts.
     */
    public void clearTestingContacts() {
        SharedPreferences sp = getPreferences();
        sp.edit().putString("alc_health_file_datas", "").commit();
    }

    /**
     * Reverses saveTestingBeans field by field. An absent or empty value gives an empty list, and
     * titles come back unset.
     */
    public List<HealthTestBean> getSavedTestingBeans() {
        SharedPreferences sp = getPreferences();
        String selector = sp.getString("alc_health_testing_datas", null);
        List<HealthTestBean> healthTestBeans = new ArrayList<>();
        if (!TextUtils.isEmpty(selector)) {
            JSONObject object = JsonUtils.parseJson(selector);
            JSONArray array = object.optJSONArray("list");
            for (int i = 0; i < array.length(); i++) {
                HealthTestBean t = new HealthTestBean();
                JSONObject json = array.optJSONObject(i);

                t.id = json.optInt("id");
                t.rid = json.optInt("rid");
                t.type = json.optInt("type");
                t.checkedId = json.optInt("checkedId");
                t.scoreType = json.optInt("scoreType");
                t.showRadio = json.optBoolean("showRadio");
                healthTestBeans.add(t);
            }
        }
        return healthTestBeans;
    }

    /**
     * Like clearTestingContacts, this stores an empty string, which getSavedTestingBeans reads as
     * no saved answers.
     */
    public void clearTestingBeans() {
        SharedPreferences sp = getPreferences();
        sp.edit().putString("alc_health_testing_datas", "").commit();
    }

}
