/*
 * Serves as the shared base for desktop reminder screens shown as dialogs. onCreate inflates the
 * subclass layout, looks up the shared OK button, top image and icon row, runs loadData then
 * setupViews, and logs a show event. Cancel and OK each log an event named after the dialog and
 * then finish, with OK running onOkClicked first. On resume, and whenever the window gains focus,
 * the icon row is repositioned against the top image.
 */
package oms.mmc.app.almanac.ui.desktopnotify;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import oms.mmc.app.almanac.R;
import oms.mmc.app.almanac.util.EventLogger;
import oms.mmc.app.almanac.ui.AlcBaseActivity;

/**
 * 桌面提醒弹窗基类
 */
public abstract class DesktopNotifyBaseDialog extends AlcBaseActivity {

    /**
     * These are set in onCreate before loadData, so subclasses may use them there; a field is null
     * if the layout lacks its id.
     */
    protected LinearLayout iconLayout;
    protected ImageView topImage;
    protected TextView okButton;

    /** 点击确定按钮时执行 */
    protected abstract void onOkClicked();

    /** 获取弹窗名称 */
    protected abstract String getDialogName();

    /** 加载数据 */
    protected abstract void loadData();

    /** 初始化控件 */
    protected abstract void setupViews();

    /** 获取布局 */
    protected abstract int getLayoutId();

    /**
     * The top margin is the image height minus a third of the row height, so the row overlaps the
     * image's lower edge: a 300 px image and a 90 px row give a 270 px margin.
     */
    protected void adjustIconLayout() {
        if (iconLayout != null && topImage != null) {
            final float btnIconHeight = iconLayout.getHeight();
            int imgHeight = topImage.getHeight();

            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            lp.setMargins(0, (int) (imgHeight - btnIconHeight / 3), 0, 0);
            iconLayout.setLayoutParams(lp);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setActionBarVisible(false);
        setContentView(getLayoutId());

        okButton = (TextView) findViewById(R.id.alc_desktop_ok_btn);
        topImage = (ImageView) findViewById(R.id.alc_desktop_top_img);
        iconLayout = (LinearLayout) findViewById(R.id.alc_desktop_icon_ll);

        // A finish() call inside loadData does not stop onCreate; setupViews and the show event
        // still run.
        loadData();
        setupViews();

        EventLogger.logDesktopNotifyDialog(this, getDialogName() + "_展示");

        findViewById(R.id.alc_desktop_cancle_btn).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        EventLogger.logDesktopNotifyDialog(getActivityContext(), getDialogName() + "_关闭");
                        finish();
                    }
                });
        findViewById(R.id.alc_desktop_ok_btn).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        EventLogger.logDesktopNotifyDialog(getActivityContext(), getDialogName() + "_打开");
                        onOkClicked();
                        finish();
                    }
                });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        adjustIconLayout();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // The adjustment runs again once the window is focused, when views have normally been laid
        // out and report real heights.
        if (hasFocus) {
            adjustIconLayout();
        }
    }
}
