/*
 * Lets a logged-in user change their password. The username comes from a UserInfo passed as an
 * intent extra, and the user enters the current and the new password. Both passwords are hashed
 * untrimmed with MD5 over the text plus a fixed suffix and sent with the session token through
 * UserApi.changePassword. Success shows a dialog whose button closes the screen. onCreate builds
 * the views before checkLoginState, which either fills in the username or closes this screen and
 * opens LoginActivity with from code 2.
 */
package oms.mmc.liba_login;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import oms.mmc.liba_login.base.BaseActivity;
import oms.mmc.liba_login.http.ApiListener;
import oms.mmc.liba_login.http.ApiResult;
import oms.mmc.liba_login.http.HttpErrors;
import oms.mmc.liba_login.http.UserApi;
import oms.mmc.liba_login.model.UserInfo;
import oms.mmc.liba_login.model.UserSession;
import oms.mmc.liba_login.util.LoginLog;
import oms.mmc.liba_login.util.Md5Util;
import oms.mmc.liba_login.util.ToastUtils;

public class ModifyActivity extends BaseActivity {

    private EditText userEdit;
    private EditText passEdit;
    private EditText newEdit;
    private ImageView showImage;
    private ImageView showNewImage;
    /**
     * passHidden and newPassHidden are true while their field masks its text, and each drives its
     * own toggle independently.
     */
    private boolean passHidden = true;
    private boolean newPassHidden = true;
    /**
     * Read from the "userinfo" extra only when logged in; if it is null the username field stays
     * empty.
     */
    private UserInfo userInfo;

    private void initViews() {
        setContentView(R.layout.liba_login_activity_modify);

        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        mToolbar.setTitle(R.string.liba_login_toolbar_modify);
        setSupportActionBar(mToolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        userEdit = (EditText) findViewById(R.id.userEdit);
        passEdit = (EditText) findViewById(R.id.passEdit);
        newEdit = (EditText) findViewById(R.id.newEdit);
        showImage = (ImageView) findViewById(R.id.showImage);
        showNewImage = (ImageView) findViewById(R.id.showImage2);

        showImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleCurrentPasswordVisibility();
            }
        });

        showNewImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleNewPasswordVisibility();
            }
        });

        findViewById(R.id.button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });
    }

    /**
     * The UserInfo is stored under the "userinfo" key, which checkLoginState reads back with
     * getSerializableExtra. NEW_TASK is added only for contexts that are not an Activity.
     */
    public static void start(Context context, UserInfo userInfo) {
        Intent activity = new Intent(context, ModifyActivity.class);
        activity.putExtra("userinfo", userInfo);
        if (!(context instanceof Activity)) {
            activity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(activity);
    }

    /**
     * Shows or masks the current password, tinting the icon red when the text is visible and grey
     * when it is masked, then flips passHidden. An EditText's text is Editable, which is
     * Spannable, so the cast lets the cursor move to the end.
     */
    private void toggleCurrentPasswordVisibility() {
        if (passHidden) {
            passEdit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            showImage.setColorFilter(0xFFFF0000);
        } else {
            passEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
            showImage.setColorFilter(0xFF888888);
        }
        passHidden = !passHidden;

        CharSequence text = passEdit.getText();
        if (text != null)
            Selection.setSelection((Spannable) text, text.length());
    }

    /**
     * Same toggle for the new-password field, using newPassHidden and showNewImage.
     */
    private void toggleNewPasswordVisibility() {
        if (newPassHidden) {
            newEdit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            showNewImage.setColorFilter(0xFFFF0000);
        } else {
            newEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
            showNewImage.setColorFilter(0xFF888888);
        }
        newPassHidden = !newPassHidden;

        CharSequence text = newEdit.getText();
        if (text != null)
            Selection.setSelection((Spannable) text, text.length());
    }

    private void submit() {
        if (validateInput()) {
            showLoading();

            // The token is read from the session at submit time, so it reflects the current login.
            final String token = UserSession.getInstance(mContext).getToken();
            // Unlike LoginActivity, these passwords are not trimmed, so leading or trailing spaces
            // become part of the hashed value.
            String passCurrent = Md5Util.toMd5(passEdit.getText().toString() + "<PASSWORD_SALT>");
            String passNew = Md5Util.toMd5(newEdit.getText().toString() + "<PASSWORD_SALT>");

            UserApi.getInstance().changePassword(token, passCurrent, passNew, new ApiListener() {
                @Override
                public void onFail(ApiResult result) {
                    LoginLog.debug("[登录模块 liba_login]", "修改密码 onFail result=" + result.toString());
                    hideLoading();
                    int parseFailCode = ApiResult.parseFailCode(result);
                    ToastUtils.show(mContext, HttpErrors.getErrorMessage(mContext, parseFailCode));
                }

                @Override
                public void onSuccess(ApiResult result) {
                    LoginLog.debug("[登录模块 liba_login]", "修改密码 onSuccess result=" + result.toString());
                    hideLoading();
                    // Success changes nothing in UserSession; it only shows the confirmation
                    // dialog.
                    showSuccessDialog();
                }
            });
        }
    }

    /**
     * Checks the current password, then that the new one is non-empty, then isPasswordValid on the
     * new one only. The first failing check shows its toast and the method returns false.
     */
    private boolean validateInput() {
        if (TextUtils.isEmpty(passEdit.getText().toString())) {
            Toast.makeText(mContext, getString(R.string.liba_login_toast_pass_current), Toast.LENGTH_SHORT).show();
        } else {
            String p = newEdit.getText().toString();
            if (TextUtils.isEmpty(p)) {
                Toast.makeText(mContext, getString(R.string.liba_login_toast_pass_new), Toast.LENGTH_SHORT).show();
            } else {
                if (!isPasswordValid(p)) {
                    Toast.makeText(mContext, getString(R.string.liba_login_toast_pass_error), Toast.LENGTH_SHORT).show();
                } else {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Requires userInfo to be non-null; checkLoginState calls it only after that check.
     */
    private void fillUsername() {
        userEdit.setText(userInfo.username);
    }

    private void checkLoginState() {
        if (UserSession.getInstance(mContext).isLogin()) {
            userInfo = (UserInfo) getIntent().getSerializableExtra("userinfo");
            if (userInfo != null) {
                fillUsername();
            }

        } else {
            // The screen closes first, then LoginActivity opens with from code 2, which
            // LoginRouter uses after a successful password login.
            onBackPressed();
            LoginActivity.startFrom(mContext, "没有登录不能修改密码", 2);
        }
    }

    private void showSuccessDialog() {
        AlertDialog dialog = new AlertDialog.Builder(mContext)
                .setTitle(R.string.liba_login_dialog_title)
                .setMessage(R.string.liba_login_toast_pass_succeed)
                .setPositiveButton(R.string.liba_login_dialog_positive, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        onBackPressed();
                    }
                }).create();
        dialog.show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mContext = this;

        // The views must exist before checkLoginState, since fillUsername writes into userEdit.
        initViews();

        checkLoginState();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow hides the keyboard for all three fields before leaving the screen.
        if (item.getItemId() == android.R.id.home) {
            // Hide keyboard
            InputMethodManager imm = (InputMethodManager) getApplicationContext()
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(userEdit.getWindowToken(), 0);
            imm.hideSoftInputFromWindow(passEdit.getWindowToken(), 0);
            imm.hideSoftInputFromWindow(newEdit.getWindowToken(), 0);

            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }
}
