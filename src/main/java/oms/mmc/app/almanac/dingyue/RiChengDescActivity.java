/*
 * Shows one subscribed schedule entry and lets the user add it to the local schedule store, edit
 * it, share it or leave, reporting any change back to the screen that opened it. A caller launches
 * it through start, which packs the bean, an isMine flag and two long ids into the intent.
 * onCreate unpacks them and records the entry's state on entry, so later state changes can be
 * detected. refreshViews and updateAddState redraw the page from riChengBean. The add button and
 * the edit and delete results all set the resultChanged and deleted flags, which finishWithResult
 * turns into the returned intent.
 */
package oms.mmc.app.almanac.dingyue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import de.greenrobot.event.EventBus;
import com.velviria.util.StringResources;

import oms.mmc.app.almanac.CommonData;
import oms.mmc.app.almanac.R;
import oms.mmc.app.almanac.dingyue.data.DyApiManager;
import oms.mmc.app.almanac.dingyue.model.RiChengBean;
import oms.mmc.liba_login.widget.image.SmartImageView;
import oms.mmc.app.almanac.ui.note.bean.NoteTypeEvent;
import oms.mmc.app.almanac.util.DateUtils;
import oms.mmc.app.almanac.util.EventLogger;
import oms.mmc.app.almanac.util.ShareScreenshot;
import oms.mmc.app.almanac.module.db.jishi.JishiDBUtils;
import oms.mmc.app.almanac.module.db.jishi.JishiMap;
import oms.mmc.liba_login.util.LoginLog;
import oms.mmc.liba_login.util.ToastUtils;
import oms.mmc.liba_login.util.ViewUtil;

public class RiChengDescActivity extends BaseActivity implements View.OnClickListener {

    /**
     * When riChengBean is null nothing is launched, so no screen opens and no result comes back.
     * The extra keys must match the ones read in onCreate, and requestCode comes back to the
     * caller's onActivityResult.
     */
    public static void start(Activity activity, RiChengBean riChengBean, boolean isMine, long uid, long fid, int requestCode) {
        if (riChengBean != null) {
            Intent intent = new Intent(activity, RiChengDescActivity.class);
            intent.putExtra("ext_data", riChengBean);
            intent.putExtra("ext_data_1", isMine);
            intent.putExtra("ext_data_2", uid);
            intent.putExtra("ext_data_3", fid);
            LoginLog.debug("[订阅模块]", riChengBean.toString());
            activity.startActivityForResult(intent, requestCode);
        }
    }

    private SmartImageView avatarImage;
    private TextView contentText;
    private TextView timeText;
    private TextView addText;
    private LinearLayout addLayout;

    /**
     * This is the entry being shown. It is replaced wholesale when the edit screen returns a
     * changed copy, and it is set to null in finishWithResult when the entry was deleted.
     */
    private RiChengBean riChengBean;
    private boolean isMine;
    /**
     * These hold the uid and fid extras from start and are used only to fill the share URL.
     */
    private long extraLong2, extraLong3;

    /**
     * The state is captured once in onCreate, and updateAddState compares against it to decide
     * whether the caller must be told of a change.
     */
    private int initialState;

    /**
     * Once true, these flags stay true for the life of the screen. resultChanged decides whether
     * finishWithResult sets RESULT_OK, and deleted makes it return a null bean.
     */
    private boolean resultChanged;
    private boolean deleted;
    /**
     * This flag is set only for the span of the add in onClick.
     */
    private boolean addingInProgress;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.context = this;
        riChengBean = (RiChengBean) getIntent().getSerializableExtra("ext_data");
        isMine = getIntent().getBooleanExtra("ext_data_1", false);
        extraLong2 = getIntent().getLongExtra("ext_data_2", 0);
        extraLong3 = getIntent().getLongExtra("ext_data_3", 0);
        // The state is captured before any view is drawn, so the first updateAddState compares
        // against the untouched state.
        initialState = riChengBean.getState(context);
        initViews();
        refreshViews();
    }

    private void initViews() {
        setContentView(R.layout.alc_layout_dy_richeng_desc);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.alc_dy_author_add_toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        avatarImage = (SmartImageView) findViewById(R.id.avatarImage);
        contentText = (TextView) findViewById(R.id.contentText);
        timeText = (TextView) findViewById(R.id.timeText);
        addText = (TextView) findViewById(R.id.addText);
        addLayout = (LinearLayout) findViewById(R.id.addLayout);
    }

    private void refreshViews() {
        toolbar.setTitle(riChengBean.title);
        String timeTextContent = DateUtils.formatTimestamp(riChengBean.r_time, "yyyy年MM月dd日 HH:mm");
        timeText.setText(timeTextContent);
        // A null or empty description falls back to a fixed placeholder string instead of leaving
        // the text blank.
        if (!TextUtils.isEmpty(riChengBean.desc)) {
            contentText.setText(riChengBean.desc);
        } else {
            contentText.setText(R.string.alc_dy_dingyue_desc_empty);
        }
        // With no image URL the avatar is set to GONE, so the layout closes up around the missing
        // picture.
        if (!TextUtils.isEmpty(riChengBean.img)) {
            avatarImage.setImageUrl(riChengBean.img);
            avatarImage.setVisibility(View.VISIBLE);
        } else {
            avatarImage.setVisibility(View.GONE);
        }
        updateAddState();
    }

    private void updateAddState() {
        // r_time is compared in seconds, so the current time in milliseconds is divided by 1000.
        // For example, 1,700,000,000,500 ms becomes 1,700,000,000.
        long current = System.currentTimeMillis() / 1000;
        // Overdue is checked first, so an entry that was added but whose time has passed still
        // shows the overdue label and a grey, unclickable button. A state that is neither 0 nor 1
        // matches no branch and leaves the button as it was.
        if (riChengBean.r_time < current) {
            addText.setText(StringResources.getString(R.string.alc_dy_richeng_overdue));
            addText.setCompoundDrawables(null, null, null, null);
            addLayout.setBackgroundColor(getResources().getColor(R.color.alc_card_football_gray));
            addLayout.setOnClickListener(null);
        } else if (riChengBean.getState(context) == 1) {
            addText.setText(StringResources.getString(R.string.alc_dy_richeng_added));
            addText.setCompoundDrawables(null, null, null, null);
            addLayout.setBackgroundColor(getResources().getColor(R.color.alc_card_football_gray));
            addLayout.setOnClickListener(null);
        } else if (riChengBean.getState(context) == 0) {
            addText.setText(StringResources.getString(R.string.alc_dy_richeng_desc_add));
            Drawable addIcon = getResources().getDrawable(R.drawable.alc_base_ic_add);
            ViewUtil.setLeftDrawable(addText, addIcon, 8);
            addLayout.setBackgroundColor(getResources().getColor(R.color.alc_dy_primary_light));
            addLayout.setOnClickListener(this);
        }

        // Any difference from the state seen on entry marks the result as changed. Going back to
        // the original state later does not clear the flag.
        if (riChengBean.getState(context) != initialState) {
            resultChanged = true;
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.addLayout) {
            // For an added entry, its stored record is soft-deleted by the id of its linked map,
            // so jishiMap must be non-null here.
            if (riChengBean.getState(context) == 1) {
                JishiDBUtils.getInstance(context).softDelete(riChengBean.jishiMap.getCId());
            } else if (riChengBean.getState(context) == 0 && !addingInProgress) {
                addingInProgress = true;
                //添加
                JishiDBUtils.getInstance(context).addScheduleFromBean(riChengBean);
                //更新当前状态
                riChengBean.state = 1;
                addingInProgress = false;
            }
            // This redraws the button and may set resultChanged, whichever branch ran.
            updateAddState();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only successful results that carry data are handled; cancelled returns leave the screen
        // unchanged.
        if (data != null && resultCode == RESULT_OK) {
            // 100 is the request code used when the edit screen is opened from the menu.
            if (requestCode == 100) {
                RiChengBean newRiChengBean = (RiChengBean) data.getSerializableExtra("ext_data");
                // A null bean from the editor means the entry was deleted there, so this screen
                // closes at once and reports the deletion.
                if (newRiChengBean == null) {
                    resultChanged = true;
                    deleted = true;
                    finishWithResult();
                } else if (!riChengBean.equals(newRiChengBean)) {
                    JishiMap jishiMap = riChengBean.jishiMap;
                    riChengBean = newRiChengBean;
                    if (jishiMap != null) {
                        jishiMap.setContent(newRiChengBean.title);
                        jishiMap.setAlertTime(newRiChengBean.r_time);

                        JishiDBUtils jishiDBUtils = JishiDBUtils.getInstance(this);
                        // The edited map is saved, then a note-type event is posted so listeners
                        // can reload schedule notes. Both happen only when the old bean had a
                        // linked map.
                        jishiDBUtils.markUpdated(jishiMap);

                        //通知请求更新
                        EventBus.getDefault().post(new NoteTypeEvent(CommonData.YueLiEnum.NoteType.RICHENG.ordinal()));
                    }
                    resultChanged = true;
                    refreshViews();
                }
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Owners get the alc_dy_menu_author_desc_my menu and everyone else gets the plain one.
        if (isMine) {
            getMenuInflater().inflate(R.menu.alc_dy_menu_author_desc_my, menu);
        } else {
            getMenuInflater().inflate(R.menu.alc_dy_menu_author_desc, menu);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result;
        // Back is consumed here so the result can be set before finish. Returning true stops the
        // default back handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finishWithResult();
            result = true;
        } else {
            result = super.onKeyDown(keyCode, event);
        }
        return result;
    }

    private void finishWithResult() {
        // Deletion overrides the entry, so the returned extra is null.
        if (deleted) {
            riChengBean = null;
        }
        // When nothing changed, setResult is never called and the caller receives the platform
        // default, RESULT_CANCELED.
        if (resultChanged) {
            Intent intent = new Intent();
            intent.putExtra("ext_data", riChengBean);
            setResult(RESULT_OK, intent);
        }
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == android.R.id.home) {
            finishWithResult();
        } else if (itemId == R.id.action_edit) {
            // The editor opens with request code 100, which matches the branch in
            // onActivityResult.
            RiChengAddActivity.start(this, riChengBean, 100);
        } else if (itemId == R.id.action_share) {
            shareSchedule();
        }
        return super.onOptionsItemSelected(item);
    }

    private void shareSchedule() {
        EventLogger.logShareInvite(getLogContext(), "邀请");
        // The subscription URL template is filled with the entry's sid and the two long ids as
        // strings. A screenshot is then shared with the title message, the message plus the URL,
        // and the URL itself.
        String url = String.format(DyApiManager.tagSubscriptionUrl, riChengBean.sid, String.valueOf(extraLong2), String.valueOf(extraLong3));
        ToastUtils.showToast(context, getStringById(context, R.string.alc_dy_toast_share));
        String shareMsg = StringResources.getString(R.string.alc_dy_richeng_share_content, new Object[]{riChengBean.title});
        ShareScreenshot.shareScreenshot(this, shareMsg, shareMsg + url, url);
    }
}
