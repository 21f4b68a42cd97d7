/*
 * Shows a small dialog with an image, a key label and a value label, all filled by setGuideInfo;
 * tapping its outer layout closes it.
 */
package oms.mmc.app.almanac.weather.view;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import oms.mmc.app.almanac.R;

public class WeatherGuideDialog extends BaseWeatherDialog {
    /**
     * These fields have no initializers because createView assigns them while the base constructor
     * runs; an initializer would reset them afterwards.
     */
    View contentView;
    ImageView typeImage;
    TextView keyText;
    TextView valueText;

    public WeatherGuideDialog(Context context) {
        super(context);
    }

    @Override
    public View createView(Context context) {
        contentView = View.inflate(context, R.layout.alc_dialog_weather_guide, null);
        typeImage = (ImageView) contentView.findViewById(R.id.alc_weather_top_typeImage);
        keyText = (TextView) contentView.findViewById(R.id.alc_weather_top_keyText);
        valueText = (TextView) contentView.findViewById(R.id.alc_weather_top_valueText);
        contentView.findViewById(R.id.alc_layout_wethdetails_air).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isShowing()) {
                    dismiss();
                }
            }
        });
        return contentView;
    }

    /**
     * Uses the views found in createView, which have always been set by the time the constructor
     * returns.
     */
    public void setGuideInfo(int imageId, String key, String value) {
        typeImage.setImageResource(imageId);
        keyText.setText(key);
        valueText.setText(value);
    }
}
