/*
 * Base frame layout for huangli display modules. Subclasses override setAlmanacData to fill
 * themselves from one day's data, and this base version ignores the data.
 */
package oms.mmc.app.almanac.ui.date.huangli.layout;

import android.content.Context;
import android.widget.FrameLayout;

import oms.mmc.app.almanac.data.AlmanacData;

/**
 * 黄历显示的 模块
 *
 */
public class AlmanacFrameLayout extends FrameLayout {


    protected AlmanacFrameLayout() {
        super(null);
    }

    protected AlmanacFrameLayout(Context context) {
        super(context);
    }

    /**
     * 设置数据
     * 每个Layout 会填充相应的数据
     *
     * @param value
     */
    public void setAlmanacData(AlmanacData value) {

    }
}
