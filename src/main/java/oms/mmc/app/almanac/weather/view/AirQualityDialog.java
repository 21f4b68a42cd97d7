/*
 * Shows a dialog with the current air quality index, a tip picked by the index's level, and a row
 * holding the number slid along the width of the status image to the index's spot. The base
 * constructor calls createView first, which fills contentView. This constructor then runs
 * initViews to find the child views and bindData to fill them, so bindData depends on both earlier
 * steps. Tapping the outer layout closes the dialog.
 */
package oms.mmc.app.almanac.weather.view;

import android.content.Context;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velviria.util.StringResources;

import oms.mmc.app.almanac.R;
import oms.mmc.app.almanac.util.WeatherFormatter;
import oms.mmc.app.almanac.weather.model.AirResponse;

public class AirQualityDialog extends BaseWeatherDialog {
    private TextView suggestText;
    private TextView qualityText;
    private ImageView statusImage;
    View contentView;
    /**
     * Its city.aqi string is both the displayed text and the number used for the tip and the
     * offset.
     */
    AirResponse.AirResult.AirInfo airInfo;
    private LinearLayout qualityLayout;

    public AirQualityDialog(Context context, AirResponse.AirResult result) {
        super(context);
        this.airInfo = result.air;
        initViews();
        bindData();
    }

    @Override
    public View createView(Context context) {
        contentView = View.inflate(context, R.layout.alc_dialog_weather_air, null);
        return contentView;
    }

    public void initViews() {
        qualityLayout = (LinearLayout) contentView.findViewById(R.id.alc_weather_air_qualityLayout);
        statusImage = (ImageView) contentView.findViewById(R.id.alc_wethdetails_air_status);
        qualityText = (TextView) contentView.findViewById(R.id.alc_weather_air_quality_tv);
        suggestText = (TextView) contentView.findViewById(R.id.alc_weather_air_suggest_tv);
        contentView.findViewById(R.id.alc_layout_wethdetails_air).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isShowing()) {
                    dismiss();
                }
            }
        });
    }

    public void bindData() {
        String[] suggestArray = StringResources.getStringArray(R.array.alc_air_outsize_tips);
        // A null or non-numeric aqi string makes Integer.valueOf throw, so the dialog cannot be
        // built from such data.
        final int aqi = Integer.valueOf(airInfo.city.aqi);
        // The level is used directly as an index into the tips array, so every level must fall
        // within that array's length.
        int index = WeatherFormatter.getAirQualityLevel(aqi);
        suggestText.setText(suggestArray[index]);
        qualityText.setText(airInfo.city.aqi);
        //这个tv的左边margin
        qualityLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Runs after layout, when the status image has its real width; before layout
                // getWidth returns 0 and the offset would be 0.
                float mulOffset = calcIndicatorOffset(aqi, statusImage.getWidth());
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) qualityLayout.getLayoutParams();
                if (mulOffset > 0) {
                    // Subtracting half the row's width centres the row on the computed point; an
                    // offset of 0 leaves the margin unchanged.
                    layoutParams.setMargins((int) mulOffset - qualityLayout.getWidth() / 2, 0, 0, 0);
                }
            }
        });
    }

    //计算空气质量指数的位置
    private float calcIndicatorOffset(float aqi, float w) {
        // The width is split into six equal parts: AQI 0–200 spreads over the first four, 200–300
        // over the fifth and 300–500 over the sixth. With w = 600 (part 100), AQI 100 gives 200
        // and AQI 250 gives 400 + 50 = 450; values above 500 give 0.
        float mulOffset = 0;
        float avgW = w / 6;
        if (aqi <= 200) {
            mulOffset = avgW * 4 * (aqi / 200);
        } else if (aqi > 200 && aqi <= 300) {
            mulOffset = avgW * 4 + (aqi - 200) / 100 * avgW;
        } else if (aqi > 300 && aqi <= 500) {
            mulOffset = avgW * 5 + (aqi - 300) / 200 * avgW;
        }
        return mulOffset;
    }

}
