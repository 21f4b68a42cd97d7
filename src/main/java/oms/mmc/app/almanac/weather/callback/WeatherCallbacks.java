/*
 * Groups the listener interfaces that carry weather results. Each sub-interface adds one success
 * method taking a parsed model or list. All share BaseCallback's error path, in which onError
 * forwards to onResult(HttpError), and that method does nothing by default.
 */
package oms.mmc.app.almanac.weather.callback;

import com.velviria.base.http.error.HttpError;

import java.util.List;

import oms.mmc.app.almanac.weather.model.AirResponse;
import oms.mmc.app.almanac.weather.model.City;
import oms.mmc.app.almanac.weather.model.HourlyForecast;
import oms.mmc.app.almanac.weather.model.LimitResponse;
import oms.mmc.app.almanac.weather.model.NowResponse;
import oms.mmc.app.almanac.weather.model.SunInfo;
import oms.mmc.app.almanac.weather.model.Suggestion;
import oms.mmc.app.almanac.weather.model.WeatherAlarm;
import oms.mmc.app.almanac.weather.model.WeatherDaliy;

/**
 * 天气回调接口聚合文件
 * 统一定义天气相关的所有回调接口
 */
public class WeatherCallbacks {

    // 基础回调接口
    public interface BaseCallback {
        /**
         * Empty by default, so an implementer that overrides neither this nor onError loses every
         * error silently.
         */
        default void onResult(HttpError error) {
        }

        /** The data manager reports errors here; by default they go on to onResult(HttpError). */
        default void onError(HttpError error) {
            // Overriding onError alone skips this forwarding, while overriding only
            // onResult(HttpError) still receives errors through it.
            onResult(error);
        }
    }

    // 当前天气回调
    public interface NowCallback extends BaseCallback {
        /**
         * This overloads onResult(HttpError) rather than overriding it, so the argument type picks
         * the method; a call with a bare null literal will not compile, as neither parameter type
         * is more specific.
         */
        void onResult(NowResponse.NowResult data);
    }

    // 每日天气回调
    public interface DailyCallback extends BaseCallback {
        void onDailyLoaded(List<WeatherDaliy> data);
    }

    // 每小时天气回调
    public interface HourlyCallback extends BaseCallback {
        void onHourlyLoaded(List<HourlyForecast> data);
    }

    // 预警回调
    public interface AlarmCallback extends BaseCallback {
        void onAlarmsLoaded(List<WeatherAlarm> alarms);
    }

    // 空气质量回调
    public interface AirCallback extends BaseCallback {
        /**
         * The same overload pattern as NowCallback, with AirResult taking the place of NowResult.
         */
        void onResult(AirResponse.AirResult data);
    }

    // 限行信息回调
    public interface RestrictionCallback extends BaseCallback {
        void onRestrictionLoaded(LimitResponse data);
    }

    // 生活建议回调
    public interface SuggestionCallback extends BaseCallback {
        void onSuggestionLoaded(Suggestion result);
    }

    // 城市列表回调
    public interface CityListCallback extends BaseCallback {
        void onCityList(List<City> data);
    }

    // 日出日落回调
    public interface SunCallback extends BaseCallback {
        void onSunList(List<SunInfo> data);
    }
}
