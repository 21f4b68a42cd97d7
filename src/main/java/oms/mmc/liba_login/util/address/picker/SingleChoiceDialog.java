package oms.mmc.liba_login.util.address.picker;

import android.app.Activity;
import android.app.Dialog;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

/**
 * A list of texts of which one is chosen with a tap; the dialog then closes.
 */
public class SingleChoiceDialog extends Dialog {

    public interface OnItemSelectListener {
        void onItemSelect(int index, String item);
    }

    private final String[] items;
    private final ListView listView;
    private OnItemSelectListener listener;

    public SingleChoiceDialog(Activity activity, String[] items) {
        super(activity);
        this.items = items;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        listView = new ListView(activity);
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        listView.setAdapter(new ArrayAdapter<>(activity, android.R.layout.simple_list_item_single_choice, items));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                dismiss();
                if (listener != null) {
                    listener.onItemSelect(position, SingleChoiceDialog.this.items[position]);
                }
            }
        });
        setContentView(listView);
    }

    /** 1: in the middle of the screen; 2: at the bottom, as wide as the screen. */
    public void setMode(int mode) {
        if (mode == 2) {
            getWindow().setGravity(Gravity.BOTTOM);
            getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        } else {
            getWindow().setGravity(Gravity.CENTER);
        }
    }

    public void setSelectedIndex(int index) {
        listView.setItemChecked(index, true);
    }

    public void setOnItemSelectListener(OnItemSelectListener listener) {
        this.listener = listener;
    }
}
