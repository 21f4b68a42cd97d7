package com.unionpay.uppay;

/*
 * Stands in for the UnionPay SDK's payment screen (not served by a registry): it closes at once
 * with the answer UPPayAssistEx.setAnswer gave (default "cancel") in the extra pay_result.
 */

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.unionpay.UPPayAssistEx;

public class PayActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_OK, new Intent().putExtra("pay_result", UPPayAssistEx.getAnswer()));
        finish();
    }
}
