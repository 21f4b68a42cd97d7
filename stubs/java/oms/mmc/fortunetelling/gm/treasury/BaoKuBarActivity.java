// Stands in for oms.mmc.fortunetelling.gm.treasury.BaoKuBarActivity, the "treasury" (宝库) screen of
// another app of the maker that this app starts by name; its code is not part of this project. A
// plain screen with its title, so that starting it works.
package oms.mmc.fortunetelling.gm.treasury;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.TextView;

public class BaoKuBarActivity extends Activity {

    public static void start(Context context) {
        Intent intent = new Intent(context, BaoKuBarActivity.class);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView title = new TextView(this);
        title.setText("宝库");
        title.setGravity(Gravity.CENTER);
        title.setTextSize(20);
        setContentView(title);
    }
}
