/*
 * Red almanac panel: it supplies the red layout, mode 1 and the red zodiac drawables that
 * AlmanacView uses when setHuangLi fills it.
 */
package oms.mmc.app.almanac.ui.date.huangli.layout;

import android.content.Context;

import oms.mmc.app.almanac.R;
import oms.mmc.util.Logger;

public class RedAlmanacView extends AlmanacView {

    public RedAlmanacView(Context context) {
        super(context);
    }

    @Override
    public int getInflateLayoutId() {
        return R.layout.alc_huangli_red_layout;
    }

    @Override
    public int getMode() {
        return 1;
    }

    @Override
    public int getAnimalResId(int animal) {
        int id;
        try{
            id = getResources().getIdentifier("almanac_animal_red_" + animal, "drawable", context.getPackageName());
        }catch(Exception e){
            Logger.error("GreenAlmanacView", "没有找到资源文件!", e);
            id=R.drawable.almanac_animal_red_0;
        }
        return id;
    }


}
