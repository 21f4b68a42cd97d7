/*
 * Lets a logged-in user create or edit a subscription's title, description and optional picture,
 * starting from a DingYueBean passed in the "ext_data" extra. Both static starters check the login
 * session first, and send the user to the login screen otherwise. The save menu item runs
 * validateAndSave. When a new picture was picked, it is uploaded first and the returned URL is
 * passed to saveDingYue, which creates or edits depending on bean.sid. A successful request ends
 * in finishWithResult, which broadcasts an update, returns the bean as the result and closes the
 * page.
 */
package oms.mmc.app.almanac.dingyue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;

import java.io.File;
import java.util.HashMap;

import com.velviria.base.http.error.HttpError;
import com.velviria.core.callback.RequestCallback;

import oms.mmc.app.almanac.R;
import oms.mmc.app.almanac.dingyue.data.DyApiManager;
import oms.mmc.app.almanac.dingyue.model.DingYueBean;
import oms.mmc.app.almanac.dingyue.ui.view.image.SmartImageCircleView;
import oms.mmc.app.almanac.dingyue.util.InputLengthLimiter;
import oms.mmc.app.almanac.util.EventLogger;
import oms.mmc.liba_login.LoginActivity;
import oms.mmc.liba_login.model.UserSession;
import oms.mmc.liba_login.util.AvatarPicker;
import oms.mmc.liba_login.util.LoginLog;
import oms.mmc.liba_login.util.ToastUtils;
import oms.mmc.liba_login.util.ViewUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 描述：编辑订阅资料页面
 */
public class DingYueAddActivity extends BaseActivity implements View.OnClickListener {

    // View
    private AvatarPicker imagePicker;
    private SmartImageCircleView avatarImage;
    private EditText titleEdit;
    private EditText contentEdit;

    /**
     * Local path of a newly picked picture, set in onActivityResult; while empty, saving sends an
     * empty URL instead of uploading.
     */
    private String imagePath;
    /**
     * Subscription being created or edited, read from the intent in onCreate; its sid decides
     * create versus edit, and it is handed back as the result.
     */
    private DingYueBean bean;

    /**
     * 来自订阅的启动
     *
     * @param activity 上下文对象
     * @param bean     订阅对象
     * @param code     code
     */
    public static void startForResult(Activity activity, DingYueBean bean, int code) {
        // 判断用户是否登陆
        if (UserSession.getInstance(activity).isLogin()) {
            // A null bean starts nothing and shows no message.
            if (bean != null) {

                Intent intent = new Intent(activity, DingYueAddActivity.class);
                // The "ext_data" key must match what onCreate reads back.
                intent.putExtra("ext_data", bean);

                LoginLog.debug("[订阅模块]", bean.toString());

                // The caller gets the result in its own onActivityResult under this code;
                // DingYueDescActivity uses 100 and reads the edited bean from the same "ext_data"
                // key.
                activity.startActivityForResult(intent, code);
            }
        } else {
            ToastUtils.show(activity, R.string.alc_dy_toast_login);
            LoginActivity.startWithMessage(activity, "来自订阅页面");
        }
    }


    /**
     * 启动当前页面
     */
    public static void start(Context context, DingYueBean bean) {
        // 判断用户是否登陆
        if (UserSession.getInstance(context).isLogin()) {
            // Same checks as startForResult, but started without a request code, so no result
            // reaches the caller.
            if (bean != null) {

                Intent intent = new Intent(context, DingYueAddActivity.class);
                intent.putExtra("ext_data", bean);

                LoginLog.debug("[订阅模块]", bean.toString());

                context.startActivity(intent);
            }
        } else {
            ToastUtils.show(context, R.string.alc_dy_toast_login);
            LoginActivity.startWithMessage(context, "来自订阅页面");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Stores this activity in the base class's context field, which the toasts and request
        // callbacks below use.
        context = this;

        imagePicker = new AvatarPicker(this);
        // bindData dereferences bean immediately, so this screen depends on the starters refusing
        // a null bean.
        bean = (DingYueBean) this.getIntent().getSerializableExtra("ext_data");

        // 初始化视图
        initViews();

        // 绑定数据
        bindData();
    }

    /**
     * 初始化视图
     */
    private void initViews() {
        setContentView(R.layout.alc_layout_dy_dingyue_add);
        toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.alc_dy_dingyue_add_toolbar);
        setSupportActionBar(toolbar);

        if (this.getSupportActionBar() != null) {
            this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        avatarImage = findViewById(R.id.avatarImage);
        findViewById(R.id.avatarLayout).setOnClickListener(this);

        titleEdit = findViewById(R.id.titleEdit);
        contentEdit = findViewById(R.id.contentEdit);

        InputLengthLimiter.bindLimit(500, contentEdit, findViewById(R.id.wordText));
    }

    /**
     * 绑定数据到视图
     */
    private void bindData() {
        // A non-empty sid means an existing subscription is being edited, so the edit title
        // replaces the create title set in initViews.
        if (!TextUtils.isEmpty(bean.sid)) {
            toolbar.setTitle(R.string.alc_dy_dingyue_add_toolbar2);
        } else {
            toolbar.setTitle(R.string.alc_dy_dingyue_add_toolbar);
        }

        if (!TextUtils.isEmpty(bean.img)) {
            avatarImage.setImageUrl(bean.img);
        }
        if (!TextUtils.isEmpty(bean.title)) {
            titleEdit.setText(bean.title);
            // Puts the cursor after the prefilled title so typing appends to it.
            ViewUtil.moveCursorToEnd(titleEdit);
        }
        if (!TextUtils.isEmpty(bean.desc)) {
            contentEdit.setText(bean.desc);
        }
    }

    /**
     * 校验输入，有新图片时先上传图片再保存
     */
    private void validateAndSave() {
        // The title is trimmed first, so a title of only spaces such as "   " counts as empty and
        // blocks saving with a toast.
        if (TextUtils.isEmpty(titleEdit.getText().toString().trim())) {
            ToastUtils.show(context, R.string.alc_dy_toast_title_empty);
        } else {
            // With no picked picture the save runs at once with an empty URL, which createDingYue
            // logs as "no photo" and updateDingYue treats as an unchanged image.
            if (TextUtils.isEmpty(imagePath)) {
                saveDingYue("");
            } else {
                // If the picked file has been removed since it was chosen, nothing is saved and a
                // toast is shown.
                if (new File(imagePath).exists()) {
                    uploadImage();
                } else {
                    ToastUtils.show(context, R.string.alc_dy_toast_picture_empty);
                }
            }
        }
    }

    /**
     * 上传选中的图片，成功后用返回的地址保存订阅
     */
    private void uploadImage() {
        // The progress shown here is hidden by onError below, or by the onFinish of the create or
        // edit request that follows.
        showProgress();

        HashMap<String, String> fileHashMap = new HashMap<>();
        fileHashMap.put("image", imagePath);

        DyApiManager.uploadImage(context, fileHashMap, new RequestCallback(context) {
            @Override
            public void onError(HttpError response) {
                super.onError(response);

                hideProgress();
            }

            @Override
            public void onSuccess(String result) {
                LoginLog.debug("[订阅模块]", "图片上传成功=" + result);
                try {
                    JSONObject jObject = new JSONObject(result);
                    // optString yields an empty string when the response has no "url" key, and in
                    // that case nothing is saved.
                    String pictureUrl = jObject.optString("url");

                    if (!TextUtils.isEmpty(pictureUrl)) {
                        saveDingYue(pictureUrl);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

    }

    /**
     * 没有 sid 时创建订阅，否则修改订阅
     *
     * @param url url
     */
    private void saveDingYue(String url) {
        // An empty sid creates a new subscription through createDingYue. Otherwise the
        // existing one is edited.
        if (TextUtils.isEmpty(bean.sid)) {
            createDingYue(url);
        } else {
            updateDingYue(url);
        }
    }

    /**
     * 创建订阅
     *
     * @param pictureUrl url
     */
    private void createDingYue(String pictureUrl) {

        // Title and description are sent trimmed, as they were validated.
        final String dyTitle = titleEdit.getText().toString().trim();
        final String dyDesc = contentEdit.getText().toString().trim();
        String token = UserSession.getInstance(context).getToken();

        // The creation event records whether the new subscription comes with a picture.
        if (!TextUtils.isEmpty(pictureUrl)) {
            EventLogger.logShareCreatePhoto(context, "是");
        } else {
            EventLogger.logShareCreatePhoto(context, "否");
        }

        DyApiManager.createShare(context, token, dyTitle, dyDesc, pictureUrl, null, null, new RequestCallback(context) {
            @Override
            public void onFinish() {
                super.onFinish();
                hideProgress();
            }

            @Override
            public void onSuccess(String result) {
                LoginLog.debug("[订阅模块]", "onSuccess=" + result);

                hideProgress();
                // Broadcasts the update, sets RESULT_OK with the bean and closes the page; the
                // creation event is logged afterwards.
                finishWithResult();

                EventLogger.logShareCreate(context, "成功创建");
            }
        });
    }

    /**
     * 修改订阅，内容没有变动时直接返回
     *
     * @param pictureUrl url
     */
    private void updateDingYue(String pictureUrl) {
        final String dyTitle = titleEdit.getText().toString().trim();
        final String dyDesc = contentEdit.getText().toString().trim();
        String token = UserSession.getInstance(context).getToken();

        // Compares the trimmed fields with the bean: for example, a stored title "Work" and an
        // edited "Work " count as equal. With no new picture, the page closes without a request, a
        // result or a broadcast.
        if (bean.title.equals(dyTitle) && bean.desc.equals(dyDesc) && TextUtils.isEmpty(pictureUrl)) {
            LoginLog.debug("[订阅模块]", "订阅内容 没有变动");

            onBackPressed();
        } else {
            DyApiManager.editShare(context, token, bean.sid, dyTitle, dyDesc, pictureUrl, null, null, new RequestCallback(context) {
                @Override
                public void onFinish() {
                    super.onFinish();
                    hideProgress();
                }

                @Override
                public void onSuccess(String result) {
                    LoginLog.debug("[订阅模块]", "onSuccess=" + result);

                    hideProgress();

                    // Copies the saved values into the bean so finishWithResult returns them; the
                    // detail page compares the returned bean with its own and rebinds when they
                    // differ.
                    bean.title = dyTitle;
                    bean.desc = dyDesc;
                    if (!TextUtils.isEmpty(pictureUrl)) {
                        bean.img = pictureUrl;
                        // Clearing the path means a later save reuses the stored picture instead
                        // of uploading the file again.
                        imagePath = null;
                    }

                    ToastUtils.show(context, R.string.alc_dy_toast_saved);
                    finishWithResult();
                }
            });
        }
    }

    /**
     * 通知订阅已更新，返回结果并关闭页面
     */
    private void finishWithResult() {
        // Other screens can refresh on this action; DingYueDescActivity sends the same action
        // after an edit or a delete.
        sendBroadcast(new Intent("oms.mmc.dingyue.update"));

        Intent intent = new Intent();
        intent.putExtra("ext_data", bean);
        setResult(RESULT_OK, intent);

        // setResult has already run, so the result goes back to the caller when the page closes
        // here.
        onBackPressed();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.alc_dy_menu_author_add, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        // Going up closes the page without setting a result; the cancel event is logged only when
        // the bean already had a title.
        if (id == android.R.id.home) {
            onBackPressed();

            // Event
            if (!TextUtils.isEmpty(bean.title)) {
                EventLogger.logShareCreate(context, "取消创建");
            }
        } else if (id == R.id.action_save) {
            validateAndSave();
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // AvatarPicker turns the activity result into a file path, which is empty when the result
        // is not a completed pick.
        String path = imagePicker.onActivityResult(requestCode, resultCode, data);
        if (!TextUtils.isEmpty(path)) {
            imagePath = path;

            //完整性判断
            Bitmap bitmap = BitmapFactory.decodeFile(imagePath);
            if (bitmap != null) {
                avatarImage.setImageBitmap(bitmap);
            }
        }

        LoginLog.debug("[订阅模块]", "path=" + path);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Permission results go to the picker, which asked for them when opening its image
        // sources.
        imagePicker.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public boolean shouldShowRequestPermissionRationale(@NonNull String permission) {
        // The rationale decision comes from the picker's own permission check rather than the
        // framework.
        return imagePicker.isOtherPermission(permission);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.avatarLayout) {
            // Opens the picker's choice of image source; the chosen picture comes back through
            // onActivityResult.
            imagePicker.showSourceDialog();
        }
    }
}
