/*
 * Shared helpers for the login screens: one lazily created loading dialog, a password length rule,
 * a 60-second resend countdown on the verifyText view, and the phone/e-mail account toggles. Two
 * separate flags hold the mode of the find-password and sign-up screens, and both toggles reuse
 * applyMode to reset the field. onDestroy stops the countdown and closes the dialog the helpers
 * may have left running.
 */
package oms.mmc.liba_login.base;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.CountDownTimer;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import oms.mmc.liba_login.R;

/**
 * Base of the account screens: the loading dialog, the SMS code countdown on the verifyText view,
 * and the switch between signing up / finding the password by phone or by e-mail.
 */
public class BaseActivity extends AppCompatActivity {
    /**
     * 60000 ms in total, ticking every 1000 ms in startCountDown.
     */
    private static final long COUNT_DOWN_MILLIS = 60 * 1000L;

    protected Context context;
    protected Context mContext;
    protected Toolbar toolbar;
    protected Toolbar mToolbar;

    /** Finding the password by phone (true) or by e-mail. */
    protected boolean phoneMode = false;
    /** Signing up by phone, which needs the SMS code (true), or by e-mail. */
    protected boolean verifyCodeEnabled = false;

    private ProgressDialog loadingDialog;
    private CountDownTimer countDownTimer;

    public void showLoading() {
        // Created on first use and then reused; it is not cancelable, so only hideLoading closes
        // it.
        if (loadingDialog == null) {
            loadingDialog = new ProgressDialog(this);
            loadingDialog.setMessage("请稍候…");
            loadingDialog.setCancelable(false);
        }
        // No show while the activity is finishing, and no second show while one is already
        // visible.
        if (!isFinishing() && !loadingDialog.isShowing()) {
            loadingDialog.show();
        }
    }

    public void hideLoading() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    public void dismissLoading() {
        hideLoading();
    }

    /**
     * 6 to 20 characters without spaces.
     */
    public boolean isPasswordValid(String password) {
        // Example: "abc12" (5 characters) fails, "abc123" passes, "abc 123" fails for the space,
        // and any 21-character password fails.
        return password != null && password.length() >= 6 && password.length() <= 20 && !password.contains(" ");
    }

    /**
     * Disables the verifyText view for 60 seconds, showing the seconds left, then restores its
     * text.
     */
    public void startCountDown() {
        View view = findViewById(R.id.verifyText);
        // A screen without a TextView with id verifyText is left alone.
        if (!(view instanceof TextView)) {
            return;
        }
        final TextView verifyText = (TextView) view;
        // The current label is kept before the countdown overwrites it, so onFinish can restore
        // it.
        final CharSequence label = verifyText.getText();
        verifyText.setEnabled(false);
        // A restart cancels the old timer, otherwise both would write to the same view and the
        // older one would re-enable it early.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        countDownTimer = new CountDownTimer(COUNT_DOWN_MILLIS, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Integer division floors: 45800 ms left shows "45s".
                verifyText.setText((millisUntilFinished / 1000) + "s");
            }

            @Override
            public void onFinish() {
                verifyText.setText(label);
                verifyText.setEnabled(true);
            }
        };
        countDownTimer.start();
    }

    /**
     * Toggles finding the password by phone / by e-mail: the account field takes a phone number or
     * an e-mail address, and the type label offers the other mode.
     */
    public void switchType(EditText accountEdit, TextView typeText, String emailLabel, String phoneLabel) {
        // The flag starts false (e-mail), so the first toggle switches to phone.
        phoneMode = !phoneMode;
        applyMode(phoneMode, accountEdit, typeText, emailLabel, phoneLabel);
    }

    /**
     * Toggles signing up by phone (with the SMS code) / by e-mail, as switchType does.
     */
    public void switchRegisterType(EditText accountEdit, TextView typeText, String emailLabel, String phoneLabel) {
        verifyCodeEnabled = !verifyCodeEnabled;
        applyMode(verifyCodeEnabled, accountEdit, typeText, emailLabel, phoneLabel);
    }

    private void applyMode(boolean phone, EditText accountEdit, TextView typeText, String emailLabel, String phoneLabel) {
        // Cleared so no e-mail text remains in a phone field, or the reverse, after the switch.
        accountEdit.setText("");
        accountEdit.setInputType(phone ? InputType.TYPE_CLASS_PHONE
                : InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        // The label names the mode the user can switch to: in phone mode it shows emailLabel.
        typeText.setText(phone ? emailLabel : phoneLabel);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling stops onTick and onFinish from touching the views of a destroyed activity;
        // hideLoading then closes the dialog along with its window.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        hideLoading();
    }
}
