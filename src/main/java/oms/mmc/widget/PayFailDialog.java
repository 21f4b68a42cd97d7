/*
 * A dialog with a fixed layout whose retry button only dismisses it; the retry itself is left to
 * the screen underneath.
 */
package oms.mmc.widget;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;

import oms.mmc.R;

/**
 * 没有网络、付不了款时的提示框；点重试按钮关闭，回到支付界面再付。
 */
public class PayFailDialog extends Dialog {

    public PayFailDialog(Activity activity, int theme) {
        super(activity, theme);
        setContentView(R.layout.com_velviria_pay_fail_dialog);
        // The lookup searches the content just set, so the layout must contain the retry id, or
        // getting the view fails before the listener is attached.
        findViewById(R.id.com_velviria_pay_button_retry).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }
}
