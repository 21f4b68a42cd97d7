// Stands in for ShareSDK's cn.sharesdk.sina.weibo.SinaWeibo (served by no registry): the 新浪微博 platform.
package cn.sharesdk.sina.weibo;

import cn.sharesdk.framework.Platform;

public class SinaWeibo extends Platform {
    public static final String NAME = "SinaWeibo";

    public SinaWeibo() {
        super(NAME);
    }
}
