/*
 * A plain serializable record of one splash ad: the fields the server sends, plus local
 * bookkeeping that SplashADWrapper reads and writes alongside them in the cached JSON.
 */
package oms.mmc.app.almanac.module.ad.splash;

import java.io.Serializable;

/**
 * 启动页广告。beginTime/expiresTime/showTime 是秒，requestTime 是毫秒；imagePath 是下载到本地的图片。
 */
public class SplashADBean implements Serializable {

    public int id;
    public String title;
    public String link;
    public String imageUrl;
    public long beginTime;
    public long expiresTime;
    public int showTime;
    public boolean disabled;

    // 本地记录
    public String imagePath;
    public long requestTime;
    public int requestCount;
}
