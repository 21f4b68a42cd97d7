package oms.mmc.util;

import android.os.Environment;

import java.io.File;

/**
 * 公共常量，CommonData 等接口继承它。
 */
public interface Callback {

    /**
     * 外部存储上的应用根目录
     */
    String ROOT_DIR = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "mmc";
}
