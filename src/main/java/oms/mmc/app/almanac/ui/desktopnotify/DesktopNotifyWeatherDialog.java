/*
 * Shows a weather reminder from title, content and city id extras, then fills in the current
 * conditions for that city. loadData delegates to bindWeather, which closes the activity if any of
 * the three extras is empty. Otherwise it shows the text and requests the city's current weather.
 * A result sets the icon, condition text and temperature, while an error closes the dialog. OK
 * opens the default weather detail screen.
 */
package oms.mmc.app.almanac.ui.desktopnotify;

import android.text.Html;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.widget.ImageView;
import android.widget.TextView;

import com.velviria.base.http.error.HttpError;
import com.velviria.util.StringResources;

import oms.mmc.app.almanac.R;
import oms.mmc.app.almanac.util.ActivityLauncher;
import oms.mmc.app.almanac.util.WeatherFormatter;
import oms.mmc.app.almanac.weather.api.WeatherDataManager;
import oms.mmc.app.almanac.weather.callback.WeatherCallbacks;
import oms.mmc.app.almanac.weather.model.NowResponse;
import oms.mmc.app.almanac.weather.model.WeatherNow;

public class DesktopNotifyWeatherDialog extends DesktopNotifyBaseDialog {

    /**
     * These are looked up in bindWeather and written from the weather callback.
     */
    private ImageView weatherIcon;
    private TextView titleDescView;
    private TextView temperatureView;

    private void bindWeather() {
        TextView title = (TextView) findViewById(R.id.alc_desktop_weather_title_tv);
        TextView content = (TextView) findViewById(R.id.alc_desktop_weather_desc_tv);
        okButton.setText(R.string.alc_desktop_dialog_open_weather);
        String rawTitle = getIntent().getStringExtra(
                "action_desktop_weather_notify_title");
        String rawContent = getIntent().getStringExtra(
                "action_desktop_weather_notify_content");
        content.setMovementMethod(ScrollingMovementMethod.getInstance());
        String cityId = getIntent().getStringExtra(
                "action_desktop_weather_notify_city_id");

        // All three extras are required; returning here also skips the view lookups and the
        // network request.
        if (TextUtils.isEmpty(rawTitle) || TextUtils.isEmpty(rawContent)
                || TextUtils.isEmpty(cityId)) {
            finish();
            return;
        }

        title.setText(rawTitle);
        // This strips the two-character text sequences backslash-r and backslash-n, not real line
        // breaks: the text Rain\nlater becomes Rainlater.
        content.setText(rawContent.replace("\\r", "").replace("\\n", ""));

        weatherIcon = (ImageView) findViewById(R.id.alc_desktop_weather_title_iv);
        titleDescView = (TextView) findViewById(R.id.alc_desktop_weather_title_desc_tv);
        temperatureView = (TextView) findViewById(R.id.alc_desktop_weather_temp_tv);

        // The callback has two overloads, one for an HttpError and one for a result.
        WeatherDataManager.getInstance(this).fetchWeatherNow(true, cityId, new WeatherCallbacks.NowCallback() {
            @Override
            public void onResult(HttpError error) {
                // A failed request closes the dialog even though its text is already shown.
                finish();
            }

            @Override
            public void onResult(NowResponse.NowResult result) {
                // A null result leaves the icon and fields as laid out.
                if (result != null){
                    WeatherNow weatherNow = result.now;
                    // This icon is the fallback when the weather code is empty.
                    int resId = R.drawable.alc_weather_code_99;
                    if (!TextUtils.isEmpty(weatherNow.code)){
                        resId = WeatherFormatter.formatWeatherIcon(getActivityContext(), weatherNow.code);
                    }
                    weatherIcon.setImageResource(resId);
                    titleDescView.setText(weatherNow.text);
                    temperatureView.setText(weatherNow.temperature);
                }
            }
        });
    }


    @Override
    protected void onOkClicked() {
        ActivityLauncher.openWeatherDetailDefault(this);
    }

    @Override
    protected String getDialogName() {
        return "天气弹窗提醒";
    }

    @Override
    protected void loadData() {
        bindWeather();
    }

    @Override
    protected void setupViews() {
        TextView title = (TextView) findViewById(R.id.alc_desktop_tilte);
        title.setText(Html.fromHtml(StringResources.getString(R.string.alc_desktop_dialog_title)));
    }

    @Override
    protected int getLayoutId() {
        return R.layout.alc_desktop_weather_notify_dialog;
    }

}
