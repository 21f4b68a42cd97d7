/*
 * Recovers a forgotten password by phone or by email, with the inherited phoneMode flag choosing
 * which. All clicks go through onClick. The code link asks UserApi to send a code for the typed
 * account, the type link calls switchType with both labels, and the main button validates the
 * input and calls findPassword. A successful recovery shows a dialog whose text depends on the
 * mode and whose button leaves the page. context, toolbar, phoneMode and the loading and countdown
 * helpers are inherited from BaseActivity.
 */
package oms.mmc.liba_login;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import oms.mmc.liba_login.base.BaseActivity;
import oms.mmc.liba_login.http.ApiListener;
import oms.mmc.liba_login.http.ApiResult;
import oms.mmc.liba_login.http.HttpErrors;
import oms.mmc.liba_login.http.UserApi;
import oms.mmc.liba_login.util.LoginLog;
import oms.mmc.liba_login.util.ToastUtils;

/**
 * 找回密码
 */
public class FindActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Link for switching the recovery method; it is also passed to switchType.
     */
    private TextView typeText;
    /**
     * Account input, sent both when requesting a code and when recovering.
     */
    private EditText usernameEdit;
    private EditText verifyEdit;

    private void initViews() {
        setContentView(R.layout.liba_login_activity_find);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.liba_login_toolbar_find);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        usernameEdit = findViewById(R.id.userEdit);
        verifyEdit = findViewById(R.id.verifyEdit);

        // 发送验证码
        findViewById(R.id.verifyText).setOnClickListener(this);
        // 切换找回方式
        typeText = findViewById(R.id.typeText);
        typeText.setOnClickListener(this);
        // 找回密码
        findViewById(R.id.button).setOnClickListener(this);
    }

    /**
     * 启动该Activity
     *
     * @param context
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, FindActivity.class);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    private void sendVerifyCode() {
        String username = usernameEdit.getText().toString();
        if (TextUtils.isEmpty(username)) {
            Toast.makeText(context, getString(R.string.liba_login_toast_user), Toast.LENGTH_SHORT).show();
            return;
        }

        showLoading();

        UserApi.getInstance().sendFindPasswordCode(username, new ApiListener() {
            @Override
            public void onFail(ApiResult result) {
                LoginLog.debug("[登录模块 liba_login]", "找回密码获取验证码 onFail int result=" + result.toString());
                hideLoading();
                int errCode = ApiResult.parseFailCode(result);
                ToastUtils.show(context, HttpErrors.getErrorMessage(context, errCode));
            }

            @Override
            public void onSuccess(ApiResult result) {
                LoginLog.debug("[登录模块 liba_login]", "找回密码获取验证码 onSuccess result=" + result.toString());
                hideLoading();
                // No toast on success here; only the countdown starts.
                startCountDown();
            }
        });
    }

    private void findPassword() {
        if (validateInput()) {
            showLoading();
            // Mode flag sent to the server: "2" in phone mode, "1" otherwise.
            String flag = phoneMode ? "2" : "1";
            String username = usernameEdit.getText().toString();
            String vcode = verifyEdit.getText().toString();

            // Arguments go in the order flag, code, account; outside phone mode the code may be
            // empty, since validateInput does not check it then.
            UserApi.getInstance().findPassword(
                    flag,
                    vcode,
                    username,
                    new ApiListener() {
                        @Override
                        public void onFail(ApiResult result) {
                            LoginLog.debug("[登录模块 liba_login]", "找回密码 onFail result=" + result.toString());
                            hideLoading();
                            int errCode = ApiResult.parseFailCode(result);
                            ToastUtils.show(context, HttpErrors.getErrorMessage(context, errCode));
                        }

                        @Override
                        public void onSuccess(ApiResult result) {
                            LoginLog.debug("[登录模块 liba_login]", "找回密码 onSuccess result=" + result.toString());
                            hideLoading();
                            showSuccessDialog();
                        }
                    }
            );
        }
    }

    private boolean validateInput() {
        if (TextUtils.isEmpty(usernameEdit.getText().toString())) {
            Toast.makeText(context, getString(R.string.liba_login_toast_user), Toast.LENGTH_SHORT).show();
            return false;
        }
        // The code is required only in phone mode, so in email mode an empty code passes.
        if (phoneMode) {
            String vcode = verifyEdit.getText().toString();
            if (TextUtils.isEmpty(vcode)) {
                Toast.makeText(context, getString(R.string.liba_login_toast_verify), Toast.LENGTH_SHORT).show();
                return false;
            }
        }
        return true;
    }

    /**
     * 显示成功弹窗
     */
    private void showSuccessDialog() {
        new AlertDialog.Builder(context)
                .setTitle(R.string.liba_login_dialog_title)
                .setMessage(phoneMode ? R.string.liba_login_toast_pass_find_succeed_phone : R.string.liba_login_toast_pass_find_succeed_email)
                .setPositiveButton(R.string.liba_login_dialog_positive, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The dialog's button leaves the page through onBackPressed, back to
                        // whatever opened it.
                        onBackPressed();
                    }
                })
                .create().show();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.verifyText) {
            sendVerifyCode();
        } else if (id == R.id.button) {
            findPassword();
        } else if (id == R.id.typeText) {
            // Passes the account field, the link and the email and phone labels; which of them
            // change is decided inside switchType.
            switchType(
                    usernameEdit, typeText,
                    getString(R.string.liba_login_button_find_email),
                    getString(R.string.liba_login_button_find_phone));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // context is assigned before initViews, so the listeners and later toasts and dialogs have
        // it.
        context = this;
        initViews();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // On the up arrow, hides the keyboard for both fields and goes back; the event is
            // still passed to the superclass afterwards.
            InputMethodManager imm = (InputMethodManager) getApplicationContext().getSystemService(INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(usernameEdit.getWindowToken(), 0);
            imm.hideSoftInputFromWindow(verifyEdit.getWindowToken(), 0);
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }
}
