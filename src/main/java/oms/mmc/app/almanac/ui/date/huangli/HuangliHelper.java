/*
 * Holds static helpers for the almanac screens. resolveDate picks which day to show from a result
 * intent and the day already shown. loadBanner fills the top banner image from the remote config
 * group and makes it clickable.
 */
package oms.mmc.app.almanac.ui.date.huangli;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.velviria.common.TimeFormatter;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.Calendar;
import java.util.List;

import oms.mmc.app.almanac.module.bean.AppItem;
import oms.mmc.app.almanac.module.bean.ItemGroup;
import oms.mmc.app.almanac.ui.date.huangli.base.BaseHuangliFragment;
import oms.mmc.app.almanac.util.UmengConfig;

public class HuangliHelper {

    /**
     * Switches to the intent's time only when that time is nonzero and falls on a different day
     * from currentCalendar, or when currentCalendar is null. A same-day time keeps the existing
     * object, so its time of day is kept too. With no usable time, a null current becomes now.
     */
    public static Calendar resolveDate(Calendar currentCalendar, Intent data) {
        /*
         * intent 中带有时间时，以该时间为准；
         * 否则沿用当前时间，当前时间为空时取系统当前时间
         */

        if (null != data) {

            long time = data.getLongExtra(BaseHuangliFragment.KEY_EXT_DATA, 0L);
            if (0L != time) {
                Calendar argumentTime = Calendar.getInstance();
                argumentTime.clear();
                argumentTime.setTimeInMillis(time);
                if (null == currentCalendar) {
                    currentCalendar = argumentTime;
                } else if (!TimeFormatter.isSameDay(currentCalendar, argumentTime)) {
                    currentCalendar = argumentTime;
                }
            } else if (null == currentCalendar) {
                currentCalendar = Calendar.getInstance();
            }
        } else if (null == currentCalendar) {
            currentCalendar = Calendar.getInstance();
        }

        return currentCalendar;
    }

    //加载每日运程顶部背景图
    public static void loadBanner(ImageView imageView, final Context context) {
        ItemGroup itemGroup = UmengConfig.getWannianliJd(context); //获取配置信息
        // A disabled group hides the image but keeps its layout space (INVISIBLE, not GONE).
        if (!itemGroup.isEnabled()) {
            imageView.setVisibility(View.INVISIBLE);
        } else {
            List<AppItem> items = itemGroup.getItems();
            if (items != null && !items.isEmpty()) {
                // Only the first item is used, and its name field is treated as the image URL. An
                // empty list or a blank URL leaves the view's visibility as it was.
                final AppItem item = items.get(0);
                String imageUrl = item.getName();
                if (!TextUtils.isEmpty(imageUrl)) { //加载图片
                    imageView.setVisibility(View.VISIBLE);
                    ImageLoader.getInstance().displayImage(imageUrl, imageView);
                    imageView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // A tap opens or downloads that same item, passing the label "卡片点击".
                            AppItem.openOrDownload(context, "卡片点击", item);
                        }
                    });
                }
            }
        }
    }
}
