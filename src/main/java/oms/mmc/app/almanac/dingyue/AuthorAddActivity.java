/*
 * Screen for editing an author's avatar, title and description. start passes the AuthorBean in
 * under ext_data, and onCreate reads it and fills the views. trySave either calls saveAuthor
 * directly or, when a new picture was picked, uploads it through uploadAndSave and passes the
 * returned URL on. Only after the server accepts the change is the bean updated and handed back
 * through setResult.
 */
package oms.mmc.app.almanac.dingyue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import java.io.File;
import java.util.HashMap;

import oms.mmc.app.almanac.R;
import oms.mmc.app.almanac.dingyue.data.DyApiManager;
import oms.mmc.app.almanac.dingyue.model.AuthorBean;
import oms.mmc.app.almanac.dingyue.ui.view.image.SmartImageCircleView;
import oms.mmc.app.almanac.dingyue.util.InputLengthLimiter;
import oms.mmc.app.almanac.util.EventLogger;
import oms.mmc.liba_login.util.AvatarPicker;
import oms.mmc.liba_login.util.LoginLog;
import oms.mmc.liba_login.util.ToastUtils;
import oms.mmc.liba_login.util.ViewUtil;

import com.velviria.base.http.error.HttpError;
import com.velviria.core.callback.RequestCallback;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 作者添加
 */
public class AuthorAddActivity extends BaseActivity implements View.OnClickListener {
    private SmartImageCircleView avatarView;
    private EditText titleEdit;
    private EditText contentEdit;

    private AuthorBean author;// 传递过来的AuthorBean

    private AvatarPicker imagePicker;// 图片选择（含权限处理）
    private String imagePath;// 图片路径

    /**
     * Does nothing for a null author, so onCreate can rely on ext_data being present when the
     * screen is launched this way.
     */
    public static void start(Activity activity, AuthorBean author, int code) {
        if (author != null) {
            Intent intent = new Intent(activity, AuthorAddActivity.class);
            intent.putExtra("ext_data", author);
            LoginLog.debug("[订阅模块]", author.toString());
            activity.startActivityForResult(intent, code);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // context must be set before anything uses it, because the toasts and the base progress
        // dialog read it. author must be read before bindData, which dereferences it.
        context = this;
        imagePicker = new AvatarPicker(this);
        author = (AuthorBean) getIntent().getSerializableExtra("ext_data"); //传递过来的对象
        EventLogger.logShareWriter(context, "点击编辑");
        initViews();
        bindData();
    }

    /**
     * 绑定视图
     */
    private void initViews() {
        setContentView(R.layout.alc_layout_dy_author_add);

        toolbar2 = (Toolbar) findViewById(R.id.toolbar);
        toolbar2.setTitle(R.string.alc_dy_author_add_toolbar);
        setSupportActionBar(toolbar2);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        avatarView = (SmartImageCircleView) findViewById(R.id.avatarImage);
        avatarView.setOnClickListener(this);

        titleEdit = (EditText) findViewById(R.id.titleEdit);
        contentEdit = (EditText) findViewById(R.id.contentEdit);
    }

    /**
     * 绑定数据
     */
    private void bindData() {
        // A non-empty name means an existing author, so the edit title replaces the add title that
        // initViews set.
        if (!TextUtils.isEmpty(author.name)) {
            toolbar2.setTitle(R.string.alc_dy_author_add_toolbar2);
        } else {
            toolbar2.setTitle(R.string.alc_dy_author_add_toolbar);
        }

        // 绑定头像
        if (!TextUtils.isEmpty(author.img)) {
            avatarView.setImageUrl(author.img);
        }
        // 绑定标题
        if (!TextUtils.isEmpty(author.name)) {
            titleEdit.setText(author.name);
            ViewUtil.moveCursorToEnd(titleEdit);
        }
        // 绑定简介
        if (!TextUtils.isEmpty(author.desc)) {
            contentEdit.setText(author.desc);
        }

        // Caps the description at 500 characters and shows the count in wordText.
        InputLengthLimiter.bindLimit(500, contentEdit, (TextView) findViewById(R.id.wordText));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.alc_dy_menu_author_add, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            onBackPressed();
            EventLogger.logShareWriter(context, "取消修改");
        }

        if (id == R.id.action_save) {
            trySave();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.avatarImage) {
            imagePicker.showSourceDialog();
        }
    }

    // 获取图片路径的回调函数
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // AvatarPicker decides whether this result belongs to it, and only a non-empty path
        // replaces imagePath. If the file can't be decoded, the preview stays unchanged but the
        // path is still kept for upload.
        String result = imagePicker.onActivityResult(requestCode, resultCode, data);
        if (!TextUtils.isEmpty(result)) {
            imagePath = result;
            Bitmap bitmap = BitmapFactory.decodeFile(imagePath);
            if (bitmap != null) {
                avatarView.setImageBitmap(bitmap);
            }
        }
        LoginLog.debug("[订阅模块]", "path=" + result);
    }

    /**
     * 尝试保存
     */
    private void trySave() {
        // The title is required. With no picked image only the text is saved, and a picked file
        // that still exists is uploaded first. A picked path whose file is gone shows a toast and
        // saves nothing.
        String inputTitle = titleEdit.getText().toString().trim();// 标题字段
        if (TextUtils.isEmpty(inputTitle)) {
            ToastUtils.show(context, R.string.alc_dy_toast_title_empty);
        } else if (TextUtils.isEmpty(imagePath)) {// 未选择新图片，直接保存文字
            // An empty URL tells saveAuthor to leave the avatar as it is.
            saveAuthor("");
        } else if (new File(imagePath).exists()) {
            uploadAndSave();// 用户选择的图片文件存在
        } else {
            ToastUtils.show(context, R.string.alc_dy_toast_picture_empty);
        }
    }

    /**
     * 保存作者信息，无变动时直接返回
     *
     * @param imageUrl 图片地址，为空时不更新头像
     */
    private void saveAuthor(String imageUrl) {
        // These are final because the callback below assigns them to author after a successful
        // save.
        final String inputTitle = titleEdit.getText().toString().trim();// 标题字段
        final String inputContent = contentEdit.getText().toString().trim();// 内容简介字段
        // Skips the request only when the author already had a name, both texts match and there is
        // no new image. For example, name "A", desc null and inputs "A" and "" give
        // TextUtils.equals(null, "") as false, so the request is still sent.
        if (!TextUtils.isEmpty(author.name) && author.name.equals(inputTitle) // 标题相同
            && TextUtils.equals(author.desc, inputContent) //简介相同
            && TextUtils.isEmpty(imageUrl)) {// 图片地址为空
            LoginLog.debug("[订阅模块]", "订阅内容 没有变动");
            onBackPressed();
        } else {
            // The author is identified by sid, and the given URL, possibly empty, is sent along
            // with the two text fields.
            DyApiManager.createAuthor(context, author.sid, inputTitle, inputContent, imageUrl, new RequestCallback(context) {
                @Override
                public void onFail(HttpError response) {
                    // hideProgress only dismisses a dialog that is showing, so on the text-only
                    // path, which never shows one, it has no effect.
                    super.onFail(response);
                    LoginLog.debug("[订阅模块]", "onFail=");
                    hideProgress();
                }

                @Override
                public void onSuccess(String josnValue) {
                    LoginLog.debug("[订阅模块]", "onSuccess=" + josnValue);
                    hideProgress();

                    // 如果头像没有重新选过，那么只用文字去更新数据即可
                    author.name = inputTitle;
                    author.desc = inputContent;
                    if (!TextUtils.isEmpty(imageUrl)) {
                        author.img = imageUrl;
                        // Clearing imagePath sends a later save without a new pick down the
                        // text-only branch instead of uploading the same file again.
                        imagePath = null;
                    }
                    // 返回上一级
                    ToastUtils.show(context, R.string.alc_dy_toast_saved);
                    EventLogger.logShareWriter(context, "成功修改");
                    returnResult();
                }
            });
        }
    }

    /**
     * 上传图片并保存
     */
    private void uploadAndSave() {
        // The dialog shown here is hidden either by the upload's onFail or by saveAuthor's
        // callbacks.
        showProgress();
        HashMap<String, String> param = new HashMap<>();
        param.put("image", imagePath);
        DyApiManager.uploadImage(context, param, new RequestCallback(context) {
            @Override
            public void onFail(HttpError response) {
                super.onFail(response);
                hideProgress();
            }

            @Override
            public void onSuccess(String josnValue) {
                LoginLog.debug("[订阅模块]", "图片上传成功=" + josnValue);
                try {
                    JSONObject json = new JSONObject(josnValue);
                    // optString returns an empty string when url is missing, and in that case the
                    // save is skipped.
                    String pictureUrl = json.optString("url");// 图片地址
                    if (!TextUtils.isEmpty(pictureUrl)) {
                        saveAuthor(pictureUrl);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    // 返回修改后的作者信息
    private void returnResult() {
        // The bean goes back under the same ext_data key it came in on, which AuthorDescActivity
        // reads for request code 100.
        Intent intent = new Intent();
        intent.putExtra("ext_data", author);
        setResult(RESULT_OK, intent);
        onBackPressed();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        imagePicker.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public boolean shouldShowRequestPermissionRationale(@NonNull String permission) {
        return imagePicker.isOtherPermission(permission);
    }
}
