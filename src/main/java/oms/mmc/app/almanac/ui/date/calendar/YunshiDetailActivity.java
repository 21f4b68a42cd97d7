package oms.mmc.app.almanac.ui.date.calendar;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.velviria.base.http.error.HttpError;
import com.velviria.core.callback.RequestCallback;

import java.util.Calendar;

import oms.mmc.app.almanac.R;
import oms.mmc.app.almanac.module.api.ApiClient;
import oms.mmc.app.almanac.ui.AlcBaseActivity;
import oms.mmc.app.almanac.ui.date.calendar.bean.YunshiBaseItem;
import oms.mmc.app.almanac.ui.date.calendar.bean.YunshiBean;
import oms.mmc.app.almanac.ui.date.calendar.bean.YunshiContacts;
import oms.mmc.app.almanac.util.DateUtils;
import oms.mmc.app.almanac.util.JsonUtils;
import oms.mmc.app.almanac.util.YunshiStore;
import oms.mmc.app.almanac.view.AlcYunShiProgressBar;

import org.json.JSONObject;

/**
 * The fortune of the saved contact for one day in full: the complex score, the four kinds with
 * their words, the analysis and the lucky numbers. The day comes in epoch seconds; a day the store
 * does not hold is asked from the server as YunshiCard asks it.
 */
public class YunshiDetailActivity extends AlcBaseActivity implements View.OnClickListener {
    private static final int REQUEST_CONTACTS = 598;

    private long time;
    private YunshiContacts contacts;

    private TextView headView;
    private TextView emptyView;
    private View contentView;

    public static void start(Context context, long timeSeconds) {
        Intent intent = new Intent(context, YunshiDetailActivity.class);
        intent.putExtra("ext_data", timeSeconds);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.alc_activity_yunshi_detail);
        setTitleText(R.string.alc_yunshi_detail_title);
        time = getIntent().getLongExtra("ext_data", System.currentTimeMillis() / 1000);

        headView = (TextView) findViewById(R.id.alc_yunshi_detail_head);
        emptyView = (TextView) findViewById(R.id.alc_yunshi_detail_empty);
        contentView = findViewById(R.id.alc_yunshi_detail_content);
        emptyView.setOnClickListener(this);
        findViewById(R.id.alc_yunshi_detail_edit).setOnClickListener(this);
        load();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.alc_yunshi_detail_edit || contacts == null) {
            startActivityForResult(new Intent(this, YunshiContactsActivity.class), REQUEST_CONTACTS);
        } else {
            request();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CONTACTS && resultCode == RESULT_OK) {
            load();
        }
    }

    private void load() {
        contacts = new YunshiContacts().toBean(YunshiStore.getContacts(this));
        if (contacts == null) {
            showEmpty(R.string.alc_yunshi_detail_no_contact);
            return;
        }
        Calendar day = Calendar.getInstance();
        day.setTimeInMillis(time * 1000);
        headView.setText(getString(R.string.alc_yunshi_detail_head, contacts.name, DateUtils.formatYearMonthDay(this, day)));
        YunshiBean bean = YunshiStore.findYunshiByTime(this, time);
        if (bean != null) {
            show(bean);
        } else {
            request();
        }
    }

    private void request() {
        ApiClient.requestContactFortune(this, contacts, time, new RequestCallback(this) {
            @Override
            public void onError(HttpError error) {
                showEmpty(R.string.alc_yunshi_detail_retry);
            }

            @Override
            public void onSuccess(String data) {
                JSONObject o = JsonUtils.parseJson(data);
                YunshiBean bean = null;
                if (o != null && 200 == o.optInt("status")) {
                    YunshiStore.setData(YunshiDetailActivity.this, data);
                    bean = YunshiStore.findYunshiByTime(YunshiDetailActivity.this, time);
                }
                if (isFinishing()) {
                    return;
                }
                if (bean != null) {
                    show(bean);
                } else {
                    showEmpty(R.string.alc_yunshi_detail_retry);
                }
            }
        });
    }

    private void show(YunshiBean bean) {
        emptyView.setVisibility(View.GONE);
        contentView.setVisibility(View.VISIBLE);
        ((TextView) findViewById(R.id.alc_yunshi_detail_complex)).setText(
                getString(R.string.alc_yunshi_detail_complex, bean.complex.index, bean.complex.haul));
        showItem(bean.love, R.id.alc_yunshi_detail_love_pb, R.id.alc_yunshi_detail_love, R.string.alc_yunshi_detail_love);
        showItem(bean.work, R.id.alc_yunshi_detail_work_pb, R.id.alc_yunshi_detail_work, R.string.alc_yunshi_detail_work);
        showItem(bean.money, R.id.alc_yunshi_detail_money_pb, R.id.alc_yunshi_detail_money, R.string.alc_yunshi_detail_money);
        showItem(bean.body, R.id.alc_yunshi_detail_body_pb, R.id.alc_yunshi_detail_body, R.string.alc_yunshi_detail_body);
        ((TextView) findViewById(R.id.alc_yunshi_detail_analysis)).setText(bean.analysis);
        ((TextView) findViewById(R.id.alc_yunshi_detail_number)).setText(
                getString(R.string.alc_yunshi_detail_number, TextUtils.join("、", bean.number)));
    }

    private void showItem(YunshiBaseItem item, int barId, int textId, int labelRes) {
        ((AlcYunShiProgressBar) findViewById(barId)).setProgress(Integer.valueOf(item.index));
        ((TextView) findViewById(textId)).setText(getString(labelRes, item.haul));
    }

    private void showEmpty(int textRes) {
        contentView.setVisibility(View.GONE);
        emptyView.setVisibility(View.VISIBLE);
        emptyView.setText(textRes);
    }
}
