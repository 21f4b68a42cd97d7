/*
 * Shows a festival or solar-term reminder built from a JieriJieqi passed under the "ext_data"
 * extra. loadData closes the activity when the extra is missing. Otherwise it fills in the name
 * and description, plays the default notification sound and vibrates. Pressing OK opens the home
 * screen.
 */
package oms.mmc.app.almanac.ui.desktopnotify;

import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Vibrator;
import android.text.Html;
import android.widget.TextView;

import com.velviria.util.StringResources;

import java.io.IOException;

import oms.mmc.app.almanac.R;
import oms.mmc.app.almanac.util.ActivityLauncher;
import oms.mmc.app.almanac.ui.note.bean.JieriJieqi;

/**
 * 节日弹窗提醒 界面
 */
public class DesktopNotifyJieRiJieQiDialog extends DesktopNotifyBaseDialog {


    private Vibrator vibrator;
    private MediaPlayer mediaPlayer;
    private JieriJieqi festival;
    private boolean isInitialized = false;


    /**
     * Both text views stay as laid out when no festival is loaded.
     */
    private void bindFestival() {
        TextView tv = (TextView) findViewById(R.id.alc_desktop_jieri_tv);
        TextView descTv = (TextView) findViewById(R.id.alc_desktop_jieri_desc_tv);
        if (festival != null) {
            tv.setText(festival.getName());
            descTv.setText(festival.getDesc());
        }
    }


    /**
     * Each call creates a new MediaPlayer and prepares it synchronously; an IOException is printed
     * and the sound is skipped.
     */
    private void playRingtone() {
        mediaPlayer = new MediaPlayer();
        try {
            mediaPlayer.reset();
            final Uri defaultUri = RingtoneManager
                    .getDefaultUri(RingtoneManager.TYPE_NOTIFICATION); // 声音
            mediaPlayer.setDataSource(this, defaultUri);
            mediaPlayer.prepare();
            mediaPlayer.start();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void vibrate() {
        vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
        // The values are milliseconds and start with a delay: wait 100, vibrate 400, pause 100,
        // vibrate 400, about one second in all; -1 means the pattern plays once without repeating.
        long[] pattern = { // 停止 开启 停止 开启
                100, 400, 100, 400 };
        vibrator.vibrate(pattern, -1);
    }

    @Override
    protected void onOkClicked() {
        ActivityLauncher.openHome(getActivityContext());
    }

    @Override
    protected String getDialogName() {
        return "节日节气";
    }

    @Override
    protected void loadData() {
        festival = (JieriJieqi) getIntent()
                .getSerializableExtra("ext_data");
        // Finishing here skips binding, sound and vibration.
        if (festival == null) {
            finish();
            return;
        }
        bindFestival();
        playRingtone();
        vibrate();
    }

    @Override
    protected void setupViews() {
        TextView title = (TextView) findViewById(R.id.alc_desktop_tilte);
        // The title string resource is parsed as HTML so its markup renders as styled text.
        title.setText(Html.fromHtml(StringResources
                .getString(R.string.alc_desktop_dialog_title)));
    }

    @Override
    protected int getLayoutId() {
        return R.layout.alc_desktop_notify_dialog;
    }
}
