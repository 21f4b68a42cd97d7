/*
 * Green almanac panel: it supplies the green layout, mode 0 and the green zodiac drawables that
 * AlmanacView uses when setHuangLi fills it.
 */
package oms.mmc.app.almanac.ui.date.huangli.layout;

import android.content.Context;

import oms.mmc.app.almanac.R;
import oms.mmc.util.Logger;

public class GreenAlmanacView extends AlmanacView {
    public GreenAlmanacView(Context context) {
        super(context);
    }

    @Override
    public int getInflateLayoutId() {
        return R.layout.alc_huangli_green_layout;
    }

    @Override
    public int getMode() {
        return 0;
    }

    @Override
    public int getAnimalResId(int animal) {
        int id;
        try{
            id = getResources().getIdentifier("almanac_animal_green_" + animal, "drawable", context.getPackageName());
        }catch(Exception e){
            Logger.error("GreenAlmanacView", "没有找到资源文件!", e);
            id=R.drawable.almanac_animal_green_0;
        }
        return id;
    }

}
