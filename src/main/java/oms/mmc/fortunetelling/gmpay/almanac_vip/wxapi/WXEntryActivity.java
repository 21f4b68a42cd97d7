/*
 * Entry activity for WeChat callbacks; all handling is inherited from ShareSDK's
 * WechatHandlerActivity.
 */
package oms.mmc.fortunetelling.gmpay.almanac_vip.wxapi;

import cn.sharesdk.wechat.utils.WechatHandlerActivity;

public class WXEntryActivity extends WechatHandlerActivity {}
