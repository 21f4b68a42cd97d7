package oms.mmc.app.almanac.ui.zeri;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.velviria.alg.lunar.Lunar;

import java.io.File;

import oms.mmc.hash.HashUtils;
import oms.mmc.app.almanac.R;
import oms.mmc.app.almanac.ui.AlcBaseAdActivity;
import oms.mmc.app.almanac.ui.zeri.view.HunjiashuView;
import oms.mmc.app.almanac.util.CacheDirs;
import oms.mmc.util.AppUtil;

/**
 * 婚嫁书
 *
 */
public class HunjiashuActivity extends AlcBaseAdActivity {

    private HunjiashuView hunjiashuView;

    /**
     * Extra keys here run from ext_data_1 to ext_data_5, and onCreate reads the same keys. Lunar
     * travels as a Serializable.
     */
    public static Intent newIntent(Context context, String extData, String extData1, long extData2, long extData3, Lunar extData4) {
        Intent newIntent = new Intent(context, HunjiashuActivity.class);
        newIntent.putExtra("ext_data_1", extData);
        newIntent.putExtra("ext_data_2", extData1);
        newIntent.putExtra("ext_data_3", extData2);
        newIntent.putExtra("ext_data_4", extData3);
        newIntent.putExtra("ext_data_5", extData4);
        return newIntent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.alc_zeri_hunjiashu_activity);

        setTitleText(R.string.alc_zeri_title_hunjia);
        hunjiashuView = (HunjiashuView) findViewById(R.id.alc_zeri_huanjiashu_view);

        Intent intent = getIntent();
        if (intent != null) {
            Bundle bundle = getIntent().getExtras();

            String date1Value = bundle.getString("ext_data_1");
            String date2Value = bundle.getString("ext_data_2");
            long date3Value = bundle.getLong("ext_data_3");
            long date4Value = bundle.getLong("ext_data_4");
            // Read back with getSerializable, so Lunar has to stay Serializable.
            Lunar l = (Lunar) bundle.getSerializable("ext_data_5");
            hunjiashuView.setDate(date1Value, date2Value, date3Value, date4Value, l);
        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.alc_base_share, menu);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Renders the view into a new bitmap. The view must already be laid out, because a zero width
     * or height makes createBitmap throw.
     */
    private Bitmap captureView(View view) {
        view.setDrawingCacheEnabled(true);
        view.buildDrawingCache();
        // RGB_565 has no alpha channel and uses half the memory of ARGB_8888. The white fill gives
        // the image a solid background.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        view.draw(canvas);
        view.destroyDrawingCache();
        return bitmap;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            backToResultList();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Up and back both lead here. CLEAR_TOP returns to an existing result list and drops the
     * activities above it.
     */
    private void backToResultList() {
        Intent intent = new Intent(this, ZeriResultListActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

    @Override
    protected void onShareItemSelected(MenuItem item) {
        super.onShareItemSelected(item);
        // The file name is a fixed hash, so each share overwrites the previous image.
        String path = CacheDirs.getCacheDirOrFallback(getActivity()) + File.separator + HashUtils.hash("daily_share") + ".jpg";
        File dir = new File(path);

        Bitmap b = captureView(hunjiashuView);
        // Saved as JPEG at quality 70.
        AppUtil.saveBitmap(b, dir, Bitmap.CompressFormat.JPEG, 70);
        // Recycled once it is written, since sharing only uses the file path.
        b.recycle();
        AppUtil.share(this, dir.getAbsolutePath(), "", "", "");

    }

    @Override
    public void onBackPressed() {
        backToResultList();
    }
}
