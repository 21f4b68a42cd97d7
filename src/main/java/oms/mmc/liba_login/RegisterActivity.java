/*
 * Runs the registration screen: onCreate calls initViews to bind the layout and click handlers,
 * and every tap goes through onClick to one action. Getting a code calls generateRegisterCode and
 * starts the inherited countdown on success. Registering checks the agreement flag, then
 * validateInputs, then sends a hashed password through UserApi.register. On success the screen
 * returns the typed username and password to its caller with RESULT_OK and closes. The context
 * field, showLoading, dismissLoading, verifyCodeEnabled and isPasswordValid are inherited from
 * BaseActivity, so onCreate must set context before any handler runs.
 */
package oms.mmc.liba_login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.Selection;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.text.style.ForegroundColorSpan;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Locale;

import oms.mmc.liba_login.base.BaseActivity;
import oms.mmc.liba_login.http.ApiListener;
import oms.mmc.liba_login.http.ApiResult;
import oms.mmc.liba_login.http.HttpErrors;
import oms.mmc.liba_login.http.UserApi;
import oms.mmc.liba_login.util.LoginLog;
import oms.mmc.liba_login.util.Md5Util;
import oms.mmc.liba_login.util.ToastUtils;

/**
 * 注册界面
 *
 */
public class RegisterActivity extends BaseActivity implements View.OnClickListener {

    private EditText usernameEdit;
    private EditText verifyEdit;
    private EditText passwordEdit;

    /**
     * Holds what the next toggle tap will do rather than the current display: true means the next
     * tap switches the field to plain text.
     */
    private boolean passwordVisible = true;
    private ImageView passwordToggle;
    private TextView typeText; // 登录/邮箱 注册 类型
    private TextView agreementText;
    private CheckBox agreementCheckBox; // 是否同意条款
    /**
     * Mirrors the checkbox. register refuses to run while it is false, and onClick keeps the flag
     * and the box in step.
     */
    private boolean agreed; // 是否了同意

    private void initViews() {
        setContentView(R.layout.liba_login_activity_register);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.liba_login_button_register);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        usernameEdit = (EditText) findViewById(R.id.userEdit);
        verifyEdit = (EditText) findViewById(R.id.verifyEdit);
        passwordEdit = (EditText) findViewById(R.id.passEdit);
        passwordToggle = (ImageView) findViewById(R.id.showImage);
        findViewById(R.id.verifyText).setOnClickListener(this);
        findViewById(R.id.showImage).setOnClickListener(this);
        findViewById(R.id.button).setOnClickListener(this);
        typeText = (TextView) findViewById(R.id.typeText);
        typeText.setOnClickListener(this);
        findViewById(R.id.loginText).setOnClickListener(this);
        agreementCheckBox = (CheckBox) findViewById(R.id.checkbox);
        agreementCheckBox.setOnClickListener(this);
        // Seeds the flag from the layout's initial checked state, so a box that is checked by
        // default needs no tap.
        agreed = agreementCheckBox.isChecked();
        agreementText = (TextView) findViewById(R.id.agreement);
        agreementText.setOnClickListener(this);
        String agreement = agreementText.getText().toString();
        SpannableString spannableString = new SpannableString(agreement);
        // Colours the agreement text from its first space to its end. The string resource must
        // contain a space, because indexOf returns -1 without one and setSpan rejects a negative
        // start.
        spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#8EB6F0")),
                agreement.indexOf(" "),
                agreement.length(),
                Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        agreementText.setText(spannableString);

    }

    /**
     * 跳转到注册页面，然后注册成功后回传数据
     *
     * @param activity    当前Activity
     * @param requestCode 请求码
     */
    public static void start(Activity activity, int requestCode) {
        // The caller receives the username and password in onActivityResult under this requestCode
        // once finishWithResult runs.
        Intent intent = new Intent(activity, RegisterActivity.class);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * 跳转到注册页面
     *
     * @param context 上下文
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, RegisterActivity.class);
        // Android requires FLAG_ACTIVITY_NEW_TASK when an activity is started from a non-Activity
        // context, such as the application context; an Activity caller keeps its own task.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    private void requestVerifyCode() {
        // Only emptiness is checked here. The username is trimmed but, unlike in register, not
        // lowercased before it is sent.
        final String username = usernameEdit.getText().toString().trim();
        if (TextUtils.isEmpty(username)) {
            Toast.makeText(context, getString(R.string.liba_login_toast_user), Toast.LENGTH_SHORT).show();
        } else {
                // 请求验证码
                showLoading();
                UserApi.getInstance().generateRegisterCode(username, new ApiListener() {
                    @Override
                    public void onFail(ApiResult result) {
                        LoginLog.debug("[登录模块 liba_login]", "获取验证码 onFail result=" + result.toString());
                        // Loading is dismissed on both outcomes. The failure code is turned into
                        // text by HttpErrors, which falls back to its default message for codes it
                        // does not know.
                        dismissLoading();
                        int code = ApiResult.parseFailCode(result);
                        String msg = HttpErrors.getErrorMessage(context, code);
                        ToastUtils.showToast(context, msg);
                    }

                    @Override
                    public void onSuccess(ApiResult result) {
                        LoginLog.debug("[登录模块 liba_login]", "获取验证码 onSuccess result=" + result.toString());
                        ToastUtils.showToast(context, R.string.liba_login_toast_code_send);
                        dismissLoading();
                        //请求成功后，启动验证码进入倒计时
                        startCountDown();
                    }
                });
        }
    }

    private void togglePasswordVisibility() {
        if (passwordVisible) { // 显示明文密码
            passwordEdit.setTransformationMethod(HideReturnsTransformationMethod
                    .getInstance());
            passwordToggle.setColorFilter(Color.RED); // 红色是明文显示
        } else { // 显示密文
            passwordEdit.setTransformationMethod(PasswordTransformationMethod
                    .getInstance()); // 设置密码的方式 点点点点
            passwordToggle.setColorFilter(Color.GRAY); // 灰色
        }
        passwordVisible = !passwordVisible; // 重置取反
        Editable editable = passwordEdit.getText(); // 获得输入内容
        if (editable != null) { // 防止为空
            // Puts the cursor back at the end of the text after the display change. The cast
            // relies on the EditText's Editable being Spannable.
            Selection.setSelection((Spannable) editable, editable.length());
        }
    }

    private void register() {
        // The agreement check runs first, so an unchecked box blocks registration even when every
        // field is empty.
        if (!agreed) {
            ToastUtils.showToast(this, R.string.liba_login_button_agree_tip);
            return;
        }
        if (!validateInputs()) {
            return;
        }
        showLoading();
        // Tells the server which registration mode applies: "2" when the inherited
        // verifyCodeEnabled flag requires a code, otherwise "1".
        String regcode_type = verifyCodeEnabled ? "2" : "1";
        // The username is trimmed and then lowercased with the device's default locale, so "
        // User@X " is sent as "user@x".
        final String username = usernameEdit.getText().toString().trim().toLowerCase(Locale.getDefault());
        final String verifyCode = verifyEdit.getText().toString().trim();
        // Only the MD5 of the trimmed password plus a fixed suffix is passed to UserApi; the plain
        // password is not sent.
        final String password = Md5Util.toMd5(passwordEdit.getText().toString().trim() + "<PASSWORD_SALT>");
        UserApi.getInstance().register(regcode_type, username, password, verifyCode, new ApiListener() {
            @Override
            public void onFail(ApiResult result) {
                dismissLoading();
                LoginLog.debug("[登录模块 liba_login]", "注册 onFail result=" + result.toString());
                int code = ApiResult.parseFailCode(result);
                String msg = HttpErrors.getErrorMessage(context, code);
                ToastUtils.showToast(context, msg);
            }

            @Override
            public void onSuccess(ApiResult result) {
                LoginLog.debug("[登录模块 liba_login]", "注册 onSuccess result=" + result.toString());
                dismissLoading();
                finishWithResult();
            }
        });
    }

    /**
     * Checks run in a fixed order: username, then the verification code only when
     * verifyCodeEnabled is set, then an empty password, then isPasswordValid. Only the first
     * failure shows a toast, and the method returns true only when every check passes.
     */
    private boolean validateInputs() {
        final String username = usernameEdit.getText().toString().trim();
        if (TextUtils.isEmpty(username)) {
            Toast.makeText(context, getString(R.string.liba_login_toast_user), Toast.LENGTH_SHORT).show();
        } else {
            final String verifyCode = verifyEdit.getText().toString().trim(); // 获取验证码
            if (verifyCodeEnabled && TextUtils.isEmpty(verifyCode)) { // 需要用验证码 并且是空的
                Toast.makeText(context, getString(R.string.liba_login_toast_verify), Toast.LENGTH_SHORT).show();
            } else {
                // A password made only of spaces trims to empty, so it gets the empty-password
                // toast rather than the format toast.
                final String password = passwordEdit.getText().toString().trim(); // 密码
                if (TextUtils.isEmpty(password)) { // 密码为空
                    Toast.makeText(context, getString(R.string.liba_login_toast_pass), Toast.LENGTH_SHORT).show();
                } else if (!isPasswordValid(password)) {
                    Toast.makeText(context, getString(R.string.liba_login_toast_pass_error), Toast.LENGTH_SHORT).show();
                } else {
                    return true;
                }
            }
        }
        return false;
    }

    private void finishWithResult() {
        String username = usernameEdit.getText().toString();
        // Both values are the field text exactly as typed, untrimmed and unhashed, so the caller
        // receives what the user entered rather than what was sent.
        String password = passwordEdit.getText().toString();
        Intent data = new Intent();
        data.putExtra("username", username);
        data.putExtra("password", password);
        setResult(Activity.RESULT_OK, data);
        finish();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.verifyText) { // 获取验证码
            requestVerifyCode();
        } else if (id == R.id.showImage) { // 显示明文密码
            togglePasswordVisibility();
        } else if (id == R.id.button) { // 注册
            register();
        } else if (id == R.id.typeText) { // 切换邮箱还是手机注册
            switchRegisterType(usernameEdit, typeText, getString(R.string.liba_login_button_email), getString(R.string.liba_login_button_phone));
        } else if (id == R.id.loginText) { // 登录
            onBackPressed(); // 登录
        } else if (id == R.id.checkbox) {
            // The CheckBox has already toggled itself by the time this runs, and setting it to
            // !agreed gives that same state, so box and flag stay equal. Example: with agreed
            // false, the tap checks the box, setChecked(true) keeps it checked, and agreed becomes
            // true.
            agreementCheckBox.setChecked(!agreed);
            agreed = !agreed; // 重置
        } else if (id == R.id.agreement) {
            AgreementActivity.start(this); // 跳转到协议页面
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // context must be assigned before initViews, because the toasts and API callbacks on this
        // screen read it.
        context = this;
        initViews(); // 初始化
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            // Hides the keyboard through each of the three fields' window tokens before going
            // back. super still runs afterwards.
            InputMethodManager manager = ((InputMethodManager) getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE));
            manager.hideSoftInputFromWindow(usernameEdit.getWindowToken(), 0);
            manager.hideSoftInputFromWindow(passwordEdit.getWindowToken(), 0);
            manager.hideSoftInputFromWindow(verifyEdit.getWindowToken(), 0);
            onBackPressed();
        }

        return super.onOptionsItemSelected(item);
    }
}
