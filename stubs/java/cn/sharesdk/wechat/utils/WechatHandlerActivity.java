// Stands in for ShareSDK's cn.sharesdk.wechat.utils.WechatHandlerActivity (served by no registry): the
// screen WeChat calls back after a share or sign-in. The stand-in has nothing to hand the answer to
// (share and sign-in already reported to their listeners), so it closes at once.
package cn.sharesdk.wechat.utils;

import android.app.Activity;
import android.os.Bundle;

public class WechatHandlerActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}
