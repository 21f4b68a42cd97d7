/*
 * Shows a guide overlay whose check box mirrors the boolean "no_more" in the "luopan" preferences.
 * createContentView supplies the layout, and onGuideReady loads the flag into the check box and
 * writes back each later change.
 */
package oms.mmc.app.almanac.ui.luopan.hint;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import oms.mmc.app.almanac.R;
import oms.mmc.app.almanac.ui.guide.GuideWindow;
import oms.mmc.app.almanac.util.AlmanacPrefs;

public class LuopanCorrectView extends GuideWindow {

    public LuopanCorrectView(Context context) {
        super(context);
    }

    @Override
    protected View createContentView(Context context, View view, LayoutInflater inflater) {
        return inflater.inflate(R.layout.alc_luopan_correct_layout, null);
    }

    @Override
    protected void onGuideReady(final Context context, View view) {
        CheckBox checkBox = (CheckBox) view.findViewById(R.id.alc_luopan_correct_chk);
        final SharedPreferences prefs = AlmanacPrefs.getPrefs(context, "luopan");
        // The check box starts unchecked when the flag was never stored. The listener is attached
        // after this call, so setting the initial state does not write the value back.
        checkBox.setChecked(prefs.getBoolean("no_more", false));
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton v, boolean isChecked) {
                prefs.edit().putBoolean("no_more", isChecked).commit();
            }
        });
    }

}
