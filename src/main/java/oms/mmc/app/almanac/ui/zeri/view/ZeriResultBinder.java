/*
 * Fills one date-result row view from a ResultData.Item: plain text fields, labelled fields whose
 * value part is coloured, a yi or ji icon chosen by the ZeriType, a collect-or-delete action and
 * an action that opens the hunjia detail screen. The collected flag given at construction switches
 * the row between collect mode, which inserts into CollectStore, and delete mode, which hands the
 * position to an ItemDeleteListener. The birth times for the detail screen come from setBirthTimes
 * and must be set before that action is clicked. The item's detail list is bound into a
 * LinearLayout by reusing existing children and inflating more only when needed.
 */
package oms.mmc.app.almanac.ui.zeri.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.velviria.util.StringResources;
import com.velviria.almanac.db.zeri.CollectStore;
import com.velviria.almanac.db.zeri.entity.CollectEntity;

import java.util.Calendar;
import java.util.List;

import oms.mmc.app.almanac.R;
import oms.mmc.app.almanac.ui.zeri.bean.ResultData;
import oms.mmc.app.almanac.ui.zeri.bean.ZeriType;
import oms.mmc.app.almanac.util.ActivityLauncher;

public class ZeriResultBinder {

    private Context context;
    private ZeriType type;
    /**
     * Chooses delete mode (true) or collect mode (false) for every row this binder fills; nothing
     * in the class changes it after construction.
     */
    private boolean collected = false;

    //婚嫁数参数
    private long maleTime;
    private long femaleTime;

    public ZeriResultBinder(Context ctx, ZeriType type) {
        this(ctx, type, false);
    }

    public ZeriResultBinder(Context ctx, ZeriType type, boolean collected) {
        this.context = ctx;
        this.type = type;
        this.collected = collected;
    }

    /**
     * Formats the resource with text and colours everything from just after the first full-width
     * colon to the end. With no such colon, indexOf gives -1, so the span starts at 0 and the
     * whole string is coloured.
     */
    private SpannableString createColoredText(int resId, String text, int colorId) {
        String _text = getString(resId, text);
        SpannableString span = new SpannableString(_text);
        span.setSpan(new ForegroundColorSpan(StringResources.getColor(colorId)),
                _text.indexOf("：") + 1, _text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return span;
    }

    private String getString(int resId, Object... arg) {
        return context.getString(resId, arg);
    }

    /**
     * Re-shows a child hidden by an earlier bind that had fewer entries. The label is checked when
     * is_good equals 0.
     */
    private void bindExt(View view, ResultData.Ext ext) {
        if (view.getVisibility() != View.VISIBLE) {
            view.setVisibility(View.VISIBLE);
        }

        CheckedTextView labelView = (CheckedTextView) view.findViewById(R.id.alc_zeri_result_item_ext_label_text);
        TextView descView = (TextView) view.findViewById(R.id.alc_zeri_result_item_ext_desc_text);
        labelView.setChecked(0 == ext.is_good);
        labelView.setText(ext.title);
        descView.setText(ext.description);
    }

    /**
     * Keeps one child per entry. Existing children are reused in order, more are inflated and
     * appended when entries outnumber children, and surplus children are hidden rather than
     * removed so later binds can reuse them.
     */
    private void bindExtLayout(LinearLayout layout, List<ResultData.Ext> exts) {
        int count = layout.getChildCount();

        if (exts != null && !exts.isEmpty()) { // 有值绑定
            if (layout.getVisibility() != View.VISIBLE) {
                layout.setVisibility(View.VISIBLE);
                // The separator line is looked up in the layout's parent and shown together with
                // the layout; the hiding path below leaves it as it is.
                ViewGroup parent = (ViewGroup) layout.getParent();
                if (parent != null) {
                    View _line = parent.findViewById(R.id.alc_zeri_result_item_ext_layout_line);
                    if (_line != null) {
                        _line.setVisibility(View.VISIBLE);
                    }
                }
            }

            final int size = exts.size();
            if (count < size) {
                // Inflating needs an Activity, so context must be one whenever a row has more
                // entries than children. With a null parent the item's root layout attributes are
                // not applied, and addView gives it the layout's defaults.
                LayoutInflater inflater = ((Activity) context).getLayoutInflater();

                for (int i = 0; i < size; i++) {
                    final View item;

                    if (i < count) {
                        item = layout.getChildAt(i);
                    } else {
                        item = inflater.inflate(R.layout.alc_zeri_result_item_ext, null);
                        layout.addView(item);
                    }

                    bindExt(item, exts.get(i));
                }
            } else {
                for (int i = 0; i < count; i++) {
                    final View item = layout.getChildAt(i);
                    if (i < size) {
                        bindExt(item, exts.get(i));
                    } else if (item.getVisibility() != View.GONE) {
                        item.setVisibility(View.GONE);
                    }
                }
            }
        } else { // 无值隐藏
            // Null or empty list: every child and the layout are hidden, and the children stay
            // attached for reuse.
            if (count == 0) {
                if (layout.getVisibility() != View.GONE) {
                    layout.setVisibility(View.GONE);
                }
            } else {
                for (int i = 0; i < count; i++) {
                    final View item = layout.getChildAt(i);
                    item.setVisibility(View.GONE);
                }
                layout.setVisibility(View.GONE);
            }
        }

    }

    /**
     * 婚嫁数设置参数
     */
    public void setBirthTimes(long maleTime, long femaleTime) {
        // Only stored for later clicks; until this is called both values stay 0, and that 0 is
        // what the hunjia action passes on.
        this.maleTime = maleTime;
        this.femaleTime = femaleTime;
    }

    /**
     * Binds without a delete listener, so in delete mode the click only shows the message.
     */
    public void bind(View v, int position, ResultData.Item item) {
        bindItem(v, position, item, null);
    }

    public void bindItem(View v, final int position, final ResultData.Item item, final ItemDeleteListener deleteListener) {
        TextView solar = (TextView) v.findViewById(R.id.alc_zeri_result_item_solar_text);
        TextView day = (TextView) v.findViewById(R.id.alc_zeri_result_item_day_text);
        TextView type = (TextView) v.findViewById(R.id.alc_zeri_result_item_type_text);

        TextView lunar = (TextView) v.findViewById(R.id.alc_zeri_result_item_lunar_text);
        TextView week = (TextView) v.findViewById(R.id.alc_zeri_result_item_week_text);
        TextView ganzhi = (TextView) v.findViewById(R.id.alc_zeri_result_item_ganzhi_text);
        TextView xingchen = (TextView) v.findViewById(R.id.alc_zeri_result_item_xingshen_text);
        TextView jianchu = (TextView) v.findViewById(R.id.alc_zeri_result_item_jianchu_text);
        TextView xingxiu = (TextView) v.findViewById(R.id.alc_zeri_result_item_xingxiu_text);

        LinearLayout extLayout = (LinearLayout) v.findViewById(R.id.alc_zeri_result_item_ext_layout);
        TextView collect = (TextView) v.findViewById(R.id.alc_zeri_result_item_ext_collect_text);
        TextView hunjia = (TextView) v.findViewById(R.id.alc_zeri_result_item_ext_hunjia_text);

        // isYi picks the icon. The hunjia action shows only when the type is both double and yi,
        // and INVISIBLE rather than GONE keeps its space in the row.
        boolean isyi = this.type.isYi;
        boolean isDouble = this.type.isDouble;

        solar.setText(item.solar);
        day.setText(item.day);
        type.setText(item.yi);

        Drawable typeDraw = context.getResources().getDrawable(this.type.isYi ? R.drawable.alc_zeri_yi : R.drawable.alc_zeri_ji);
        // 18 dp converted to pixels for both compound icons; setCompoundDrawables needs bounds set
        // beforehand.
        final int size = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 18, context.getResources().getDisplayMetrics());
        typeDraw.setBounds(0, 0, size, size);
        type.setCompoundDrawables(typeDraw, null, null, null);

        Drawable collectDraw = context.getResources().getDrawable(this.collected ? R.drawable.alc_icon_pink_del : R.drawable.alc_zeri_icon_collect);
        collectDraw.setBounds(0, 0, size, size);
        collect.setCompoundDrawables(collectDraw, null, null, null);
        collect.setText(this.collected ? R.string.alc_zeri_result_del : R.string.alc_zeri_result_collect);

        lunar.setText(item.lunar);
        week.setText(item.week);
        ganzhi.setText(item.jia_zi);
        xingchen.setText(createColoredText(R.string.alc_zeri_xingshen, item.xing_chen, R.color.alc_desktop_black));
        jianchu.setText(createColoredText(R.string.alc_zeri_jianchu, item.jian_chu, R.color.alc_desktop_black));
        xingxiu.setText(createColoredText(R.string.alc_zeri_xingxiu, item.xing_xiu, R.color.alc_desktop_black));

        hunjia.setVisibility(isDouble && isyi ? View.VISIBLE : View.INVISIBLE);

        // One listener serves both actions and tells them apart by view id.
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int vid = v.getId();
                if (vid == R.id.alc_zeri_result_item_ext_collect_text) {//收藏、取消收藏
                    // In delete mode the listener does the removal; only collect mode writes to
                    // CollectStore here. The message is chosen from the same collected flag.
                    CollectEntity entity = ResultData.Item.toCollectBean(item, ZeriResultBinder.this.type);
                    if (collected) {
                        if (deleteListener != null) {
                            deleteListener.onDelete(position);
                        }
                    } else {
                        CollectStore.getInstance(context).insert(entity);
                    }

                    int msg = collected ? R.string.alc_zeri_collect_del_success_text : R.string.alc_zeri_result_collect_success_text;

                    Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
                } else if (vid == R.id.alc_zeri_result_item_ext_hunjia_text) {//婚嫁数
                    // The Calendar starts at the current time and takes the item's year, month (a
                    // 1-based string, hence minus 1) and day; the hour and minutes stay those of
                    // now.
                    Calendar cd = Calendar.getInstance();
                    cd.set(Calendar.YEAR, Integer.parseInt(item.year));
                    cd.set(Calendar.MONTH, Integer.parseInt(item.month) - 1);
                    cd.set(Calendar.DAY_OF_MONTH, Integer.parseInt(item.day));

                    ActivityLauncher.openHunJiaDetail(context, maleTime, femaleTime, cd.getTimeInMillis());
                }
            }
        };
        hunjia.setTag(item);
        collect.setTag(item);
        hunjia.setOnClickListener(listener);
        collect.setOnClickListener(listener);


        // item.detail may be null, in which case bindExtLayout hides the extra section.
        bindExtLayout(extLayout, item.detail);
    }


    /**
     * Called with the row position when the delete action is clicked in delete mode; the removal
     * itself is left to the implementer.
     */
    public interface ItemDeleteListener {
        public void onDelete(int position);
    }
}
