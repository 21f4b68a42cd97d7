// Stands in for ShareSDK's cn.sharesdk.wechat.friends.Wechat (served by no registry): the 微信好友 platform.
package cn.sharesdk.wechat.friends;

import cn.sharesdk.framework.Platform;

public class Wechat extends Platform {
    public static final String NAME = "Wechat";

    public Wechat() {
        super(NAME);
    }
}
