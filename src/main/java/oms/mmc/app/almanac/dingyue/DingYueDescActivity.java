/*
 * Shows one subscription's details and offers editing through DingYueAddActivity, sharing a link
 * and, for the owner, deletion. The intent supplies the bean, the owner flag and a start and end
 * time, and the two times are used only in the share URL. The changed and deleted flags are set by
 * an edit result or a successful delete. finishWithResult reads them when the page closes by the
 * home item, the back key or a delete, and decides whether to broadcast and return the bean, or
 * null after a delete.
 */
package oms.mmc.app.almanac.dingyue;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.velviria.base.http.error.HttpError;
import com.velviria.core.callback.RequestCallback;
import com.velviria.util.StringResources;

import oms.mmc.app.almanac.R;
import oms.mmc.app.almanac.dingyue.data.DyApiManager;
import oms.mmc.app.almanac.dingyue.model.DingYueBean;
import oms.mmc.app.almanac.dingyue.ui.view.image.SmartImageCircleView;
import oms.mmc.app.almanac.util.EventLogger;
import oms.mmc.app.almanac.util.ShareScreenshot;
import oms.mmc.liba_login.model.UserSession;
import oms.mmc.liba_login.util.LoginLog;
import oms.mmc.liba_login.util.ToastUtils;

/**
 * 描述：订阅详情页面
 */
public class DingYueDescActivity extends BaseActivity implements View.OnClickListener {

    // View
    private SmartImageCircleView avatarImage;
    private TextView titleText;
    private TextView contentText;
    private TextView memberText;

    private DingYueBean bean;

    /**
     * Set when an edit returns a different bean or a delete succeeds; only then does the caller
     * receive a result.
     */
    private boolean changed;
    /**
     * Makes finishWithResult return a null bean so the caller can tell the subscription is gone.
     */
    private boolean deleted;
    /**
     * Chooses the menu variant and whether the delete section is shown.
     */
    private boolean isOwner;

    /**
     * Passed in only to be formatted into the share URL, together with endTime.
     */
    private long startTime;
    private long endTime;

    /**
     * 启动
     */
    public static void start(Activity activity, DingYueBean bean, boolean isOwner, long startTime, long endTime, int resultCode) {
        // A null bean starts nothing.
        if (bean != null) {
            Intent intent = new Intent(activity, DingYueDescActivity.class);
            intent.putExtra("ext_data", bean);
            intent.putExtra("ext_data_1", isOwner);
            intent.putExtra("ext_data_2", startTime);
            intent.putExtra("ext_data_3", endTime);

            LoginLog.debug("[订阅模块]", bean.toString());

            activity.startActivityForResult(intent, resultCode);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        context = this;

        EventLogger.logShareSetting(context, "点击设置");

        bean = (DingYueBean) this.getIntent().getSerializableExtra("ext_data");
        isOwner = this.getIntent().getBooleanExtra("ext_data_1", false);
        // Missing time extras default to 0, which then appear as "0" in the share URL.
        startTime = this.getIntent().getLongExtra("ext_data_2", 0);
        endTime = this.getIntent().getLongExtra("ext_data_3", 0);

        // 初始化视图
        initViews();

        // 绑定数据
        bindData();
    }

    /**
     * 初始化视图
     */
    private void initViews() {
        setContentView(R.layout.alc_layout_dy_dingyue_desc);

        toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.alc_dy_dingyue_desc_toolbar);

        setSupportActionBar(toolbar);

        if (this.getSupportActionBar() != null) {
            this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        avatarImage = findViewById(R.id.avatarImage);
        titleText = findViewById(R.id.titleText);
        contentText = findViewById(R.id.contentText);
        memberText = findViewById(R.id.memberText);
    }

    /**
     * 绑定数据到视图
     */
    private void bindData() {
        titleText.setText(bean.title);
        // The member count is formatted into the string resource's placeholder.
        memberText.setText(getString(R.string.alc_dy_dingyue_desc_member_number, bean.num));

        if (!TextUtils.isEmpty(bean.desc)) {
            contentText.setText(bean.desc);
        } else {
            contentText.setText(R.string.alc_dy_dingyue_desc_empty);
        }
        if (!TextUtils.isEmpty(bean.img)) {
            avatarImage.setImageUrl(bean.img);
        }

        // Only owners get a visible delete button with a click listener.
        if (isOwner) {
            findViewById(R.id.deleteLayout).setVisibility(View.VISIBLE);
            findViewById(R.id.deleteButton).setOnClickListener(this);
        } else {
            findViewById(R.id.deleteLayout).setVisibility(View.GONE);
        }
    }

    /**
     * 有变动时通知并返回结果，然后关闭页面
     */
    private void finishWithResult() {
        // After a delete the returned extra is null, so the caller gets RESULT_OK without a bean.
        if (deleted) {
            bean = null;
        }

        // Without changes no result is set, so the caller sees the framework's default cancelled
        // result.
        if (changed) {
            sendBroadcast(new Intent("oms.mmc.dingyue.update"));

            Intent intent = new Intent();
            intent.putExtra("ext_data", bean);
            setResult(Activity.RESULT_OK, intent);
        }

        onBackPressed();
    }

    /**
     * 删除订阅
     */
    private void deleteDingYue() {
        String token = UserSession.getInstance(context).getToken();
        // No progress is shown; on failure the page stays open with a toast.
        DyApiManager.deleteShare(context, token, bean.sid, new RequestCallback(context) {
            @Override
            public void onError(HttpError response) {
                super.onError(response);
                ToastUtils.show(context, R.string.alc_dy_dingyue_desc_delete_dialog_fail);
                LoginLog.debug("[订阅模块]", "订阅删除 失败 result=");
            }

            @Override
            public void onSuccess(String result) {
                ToastUtils.show(context, R.string.alc_dy_dingyue_desc_delete_dialog_succeed);
                LoginLog.debug("[订阅模块]", "订阅删除 成功 result=" + result);

                EventLogger.logShareDelete(context, "删除成功");

                // Both flags must be set before finishWithResult so it broadcasts and returns a
                // null bean.
                changed = true;
                deleted = true;
                finishWithResult();
            }
        });
    }

    /**
     * 删除确认对话框
     */
    private void confirmDelete() {
        new AlertDialog.Builder(context)
                .setTitle(R.string.alc_dy_dingyue_desc_delete_dialog_title)
                .setMessage(R.string.alc_dy_dingyue_desc_delete_dialog_message)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        deleteDingYue();
                    }
                })
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        EventLogger.logShareDelete(context, "取消删除");
                    }
                })
                .setNegativeButton(android.R.string.cancel, null).create().show();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        if (isOwner) {
            getMenuInflater().inflate(R.menu.alc_dy_menu_author_desc_my, menu);
        } else {
            getMenuInflater().inflate(R.menu.alc_dy_menu_author_desc, menu);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        if (id == android.R.id.home) {
            finishWithResult();
        } else if (id == R.id.action_edit) {

            //event
            EventLogger.logShareSetting(context, "修改资料");

            // Code 100 is the request code that onActivityResult checks when reading back the
            // edited bean.
            DingYueAddActivity.startForResult(this, bean, 100);
        } else if (id == R.id.action_share) {
            share();
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * 分享订阅连接地址
     */
    private void share() {
        // Toast
        ToastUtils.show(context, loadString(context, R.string.alc_dy_toast_share));

        //event
        EventLogger.logShareInvite(getActivityContext(), "邀请");

        // The API's URL template is filled with the sid and the two times as strings.
        String url = String.format(DyApiManager.tagSubscriptionUrl, bean.sid, String.valueOf(startTime), String.valueOf(endTime));
        String title = StringResources.getString(R.string.alc_dy_richeng_share_content, new Object[]{bean.title});

        // The title is passed once on its own and once with the URL appended.
        ShareScreenshot.shareScreenshot(this, title, title + url, url);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only an OK result from the edit page, requested with code 100 and carrying data, is
        // used.
        if (data != null && resultCode == Activity.RESULT_OK && requestCode == 100) {
            DingYueBean resultBean = (DingYueBean) data.getSerializableExtra("ext_data");

            // DingYueBean's equals decides whether anything changed; an equal bean leaves the page
            // and the changed flag untouched.
            if (!bean.equals(resultBean)) {
                bean = resultBean;

                changed = true;

                // Rebinding refreshes every field and sets the delete section's visibility again.
                bindData();
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean isKeyDown;

        // The back key is routed through finishWithResult so that any result is set before
        // closing; returning true stops the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finishWithResult();

            isKeyDown = true;
        } else {
            isKeyDown = super.onKeyDown(keyCode, event);
        }

        return isKeyDown;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.deleteButton) {
            // Deletion only happens after the dialog's OK button is pressed.
            confirmDelete();

            EventLogger.logShareDelete(context, "点击删除");
        }
    }
}
