/*
 * Base screen holding a shared context, a toolbar and a lazily created progress dialog for
 * subclasses.
 */
package oms.mmc.app.almanac.dingyue;

import android.app.ProgressDialog;
import android.content.Context;
import android.support.v7.widget.Toolbar;

import oms.mmc.app.almanac.ui.AlcBaseActivity;

/**
 * Toolbar基类
 */
public class BaseActivity extends AlcBaseActivity {
    public Context context;
    public Toolbar toolbar2;
    public ProgressDialog progressDialog;

    /**
     * The dialog is built from context, so subclasses must set context before the first call.
     * Later calls reuse the same dialog.
     */
    public void showProgress() {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(context);
        }
        progressDialog.show();
    }

    public void hideProgress() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }
}
