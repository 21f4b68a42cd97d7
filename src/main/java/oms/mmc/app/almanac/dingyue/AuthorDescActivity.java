/*
 * Read-only screen for one author's avatar, name and description. start passes the bean, an isMine
 * flag and two ids, and isMine picks both the event log call and the menu. Editing opens
 * AuthorAddActivity with request code 100, and a changed bean that comes back is rebound and
 * marked in authorChanged. Each exit by the back key or by home goes through exitWithResult, which
 * hands the new bean to the caller only when something changed.
 */
package oms.mmc.app.almanac.dingyue;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.velviria.util.StringResources;

import oms.mmc.app.almanac.R;
import oms.mmc.app.almanac.dingyue.data.DyApiManager;
import oms.mmc.app.almanac.dingyue.model.AuthorBean;
import oms.mmc.app.almanac.dingyue.ui.view.image.SmartImageCircleView;
import oms.mmc.app.almanac.util.ShareScreenshot;
import oms.mmc.app.almanac.util.EventLogger;
import oms.mmc.liba_login.util.LoginLog;
import oms.mmc.liba_login.util.ToastUtils;

/**
 * 作者详情
 */
public class AuthorDescActivity extends BaseActivity implements View.OnClickListener {
    private SmartImageCircleView avatarView;
    private TextView titleView;
    private TextView contentView;

    private boolean isMine;// 是否是我的作者
    private long firstId;// 一级ID
    private long secondId;// 二级ID

    private AuthorBean author; // 传递过来的AuthorBean
    private boolean authorChanged;// 作者是否改变

    /**
     * A null author launches nothing, and onCreate defaults the two ids to 0 when they are
     * missing.
     */
    public static void start(Activity activity, AuthorBean author, boolean isMine, long firstId, long secondId, int code) {
        if (author != null) {
            Intent intent = new Intent(activity, AuthorDescActivity.class);
            intent.putExtra("ext_data", author);
            intent.putExtra("ext_data_1", isMine);
            intent.putExtra("ext_data_2", firstId);
            intent.putExtra("ext_data_3", secondId);
            LoginLog.debug("[订阅模块]", author.toString());
            activity.startActivityForResult(intent, code);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        author = (AuthorBean) getIntent().getSerializableExtra("ext_data"); // 传递过来的对象
        isMine = getIntent().getBooleanExtra("ext_data_1", false); // 是否是我的作者
        firstId = getIntent().getLongExtra("ext_data_2", 0); // 一级ID
        secondId = getIntent().getLongExtra("ext_data_3", 0); // 二级ID
        if (isMine) {
            EventLogger.logShareWriter(context, "点击查看");
        } else {
            EventLogger.logShareWriterGuest(context, "点击查看");
        }
        initViews();
        bindData();
    }

    /**
     * 绑定视图
     */
    private void initViews() {
        setContentView(R.layout.alc_layout_dy_author_desc);

        toolbar2 = (Toolbar) findViewById(R.id.toolbar);
        toolbar2.setTitle(R.string.alc_dy_author_desc_toolbar);
        setSupportActionBar(toolbar2);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        avatarView = (SmartImageCircleView) findViewById(R.id.avatarImage);
        titleView = (TextView) findViewById(R.id.titleText);
        contentView = (TextView) findViewById(R.id.contentText);
    }

    /**
     * 绑定数据
     */
    private void bindData() {
        // The name is set as it is, and an empty description shows a placeholder string instead.
        // bindData runs again after an edit, so each branch must fully overwrite the views.
        titleView.setText(author.name);
        if (!TextUtils.isEmpty(author.desc)) {
            contentView.setText(author.desc);
        } else {
            contentView.setText(R.string.alc_dy_dingyue_desc_empty);
        }

        // 绑定头像
        if (!TextUtils.isEmpty(author.img)) {
            avatarView.setImageUrl(author.img);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // isMine alone decides which menu resource is inflated, and so which actions appear.
        if (isMine) {
            getMenuInflater().inflate(R.menu.alc_dy_menu_author_desc_my, menu);
        } else {
            getMenuInflater().inflate(R.menu.alc_dy_menu_author_desc, menu);
        }
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Back is consumed here so that exitWithResult can set the result before the activity
     * finishes. Returning true stops the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // 拦截返回事件
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            exitWithResult();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            exitWithResult();
        }
        if (id == R.id.action_edit) {
            // Request code 100 is the one onActivityResult checks for the edited bean.
            AuthorAddActivity.start(this, author, 100);
        }
        if (id == R.id.action_share) {
            shareAuthor();
        }
        return super.onOptionsItemSelected(item);
    }

    // 退出设置返回内容
    private void exitWithResult() {
        // Without a change no result is set, so the caller gets the Activity default,
        // RESULT_CANCELED.
        if (authorChanged) {
            Intent intent = new Intent();
            intent.putExtra("ext_data", author);
            setResult(RESULT_OK, intent);
        }
        onBackPressed();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.moreButton) {
            ToastUtils.show(context, "了解更多 TODO");
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only an OK result with data counts, and AuthorAddActivity sets that only after a
        // successful save.
        if (data != null && resultCode == RESULT_OK) {
            if (requestCode == 100) {
                AuthorBean result = (AuthorBean) data.getSerializableExtra("ext_data");
                // The comparison uses AuthorBean.equals, and only when it reports a difference is
                // the bean replaced and the views rebound.
                if (!author.equals(result)) {
                    authorChanged = true;
                    author = result;
                    bindData();
                }
            }
        }
    }

    /**
     * 分享作者
     */
    private void shareAuthor() {
        ToastUtils.show(context, getStringById(context, R.string.alc_dy_toast_share));
        EventLogger.logShareInvite(getActivity(), "邀请");
        // The share link fills DyApiManager.tagSubscriptionUrl with the author sid and then the
        // two ids as strings, in that order.
        String url = String.format(DyApiManager.tagSubscriptionUrl, author.sid, String.valueOf(firstId), String.valueOf(secondId));
        String title = StringResources.getString(R.string.alc_dy_richeng_share_content, author.name);
        // The title is built from the author name, and the body is that title followed by the
        // link.
        ShareScreenshot.shareScreenshot(this, title, title + url, url);
    }
}
