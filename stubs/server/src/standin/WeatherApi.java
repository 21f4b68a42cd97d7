package standin;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

/**
 * Stands in for the ThinkPage (Seniverse) weather API v3 that oms.mmc.app.almanac.weather.api.WeatherApi
 * calls (paths under /v3). Cities come from weather_cities.tsv; "location" (and "q" of the search)
 * is a city id, a name (simplified or traditional, with or without 市) or "lat:lon" (the nearest
 * city). Asked with language=zh-Hant, names, skies and winds are in traditional script. The weather is made up from the city and the date, so the same request gets the same
 * answer all day; sunrise and sunset are computed for the city's position and the date. An unknown
 * city answers 404 with ThinkPage's error body.
 */
class WeatherApi {
    private static final String[][] SKIES = {
            {"0", "晴", "晴"}, {"4", "多云", "多雲"}, {"9", "阴", "陰"}, {"10", "阵雨", "陣雨"}, {"13", "小雨", "小雨"},
            {"14", "中雨", "中雨"}, {"30", "雾", "霧"}};
    private static final String[] WINDS = {"北", "东北", "东", "东南", "南", "西南", "西", "西北"};
    private static final String[] WINDS_HANT = {"北", "東北", "東", "東南", "南", "西南", "西", "西北"};
    private static final String[] QUALITIES = {"优", "良", "轻度污染", "中度污染", "重度污染", "严重污染"};

    private final Data data;

    WeatherApi(Data data) {
        this.data = data;
    }

    StandInServer.Reply handle(StandInServer.Request r) {
        boolean hant = "zh-Hant".equals(r.get("language"));
        if (r.path.equals("/v3/location/search.json")) {
            return search(r.need("q"), hant);
        }
        Map<String, String> city = find(r.need("location"));
        if (city == null) {
            return new StandInServer.Reply(404, "application/json", Json.write(Json.map(
                    "status", "The location can not be found.", "status_code", "AP010010")));
        }
        Map<String, Object> result = Json.map("location", location(city, hant));
        switch (r.path) {
            case "/v3/weather/now.json":
                result.put("now", now(city, hant));
                break;
            case "/v3/weather/daily.json":
                result.put("daily", daily(city, (int) r.number("start", -10, 0), (int) r.number("days", 1, 3), hant));
                break;
            case "/v3/weather/hourly.json":
                result.put("hourly", hourly(city, (int) r.number("start", 0, 0), (int) r.number("hours", 1, 24), hant));
                break;
            case "/v3/air/now.json":
                result.put("air", Json.map("city", air(city), "stations", null));
                break;
            case "/v3/life/suggestion.json":
                result.put("suggestion", suggestion(city));
                break;
            case "/v3/weather/alarm.json":
                result.put("alarms", alarms(city));
                break;
            case "/v3/geo/sun.json":
                result.put("sun", sun(city, (int) r.number("start", -10, 0), (int) r.number("days", 1, 1)));
                break;
            case "/v3/life/driving_restriction.json":
                result.put("restriction", restriction(city));
                break;
            default:
                return StandInServer.Reply.error(404, "no such endpoint: " + r.path);
        }
        result.put("last_update", stamp(city, Calendar.getInstance(), "yyyy-MM-dd'T'HH:mm:ss") + offset(city));
        return StandInServer.Reply.json(Json.map("results", list(result)));
    }

    /** Names containing the text, an id, the nearest city to "lat:lon", or for an IPv4 address the first city. */
    private StandInServer.Reply search(String q, boolean hant) {
        List<Object> found = new ArrayList<>();
        Map<String, String> one = find(q);
        if (one != null) {
            found.add(location(one, hant));
        } else if (q.matches("\\d+\\.\\d+\\.\\d+\\.\\d+")) {
            found.add(location(data.table("weather_cities").get(0), hant));
        } else {
            for (Map<String, String> city : data.table("weather_cities")) {
                if (city.get("name").contains(q.replace("市", "")) || city.get("hant").contains(q.replace("市", ""))) {
                    found.add(location(city, hant));
                }
            }
        }
        return StandInServer.Reply.json(Json.map("results", found));
    }

    private Map<String, String> find(String location) {
        List<Map<String, String>> cities = data.table("weather_cities");
        if (location.matches("-?\\d+(\\.\\d+)?:-?\\d+(\\.\\d+)?")) {
            String[] latLon = location.split(":");
            double lat = Double.parseDouble(latLon[0]);
            double lon = Double.parseDouble(latLon[1]);
            Map<String, String> nearest = null;
            double best = Double.MAX_VALUE;
            for (Map<String, String> city : cities) {
                double dLat = lat - Double.parseDouble(city.get("lat"));
                double dLon = (lon - Double.parseDouble(city.get("lon"))) * Math.cos(Math.toRadians(lat));
                if (dLat * dLat + dLon * dLon < best) {
                    best = dLat * dLat + dLon * dLon;
                    nearest = city;
                }
            }
            return nearest;
        }
        String name = location.replace("市", "");
        for (Map<String, String> city : cities) {
            if (city.get("id").equalsIgnoreCase(location) || city.get("name").equals(name) || city.get("hant").equals(name)) {
                return city;
            }
        }
        return null;
    }

    private Map<String, Object> location(Map<String, String> city, boolean hant) {
        int tz = Integer.parseInt(city.get("tz"));
        return Json.map("id", city.get("id"), "name", city.get(hant ? "hant" : "name"), "country", "CN",
                "path", city.get(hant ? "hant_path" : "path"), "timezone", "Asia/Shanghai",
                "timezone_offset", String.format("%+03d:00", tz));
    }

    // ---- the made-up weather ----

    /** A number from 0 to n - 1 fixed by the city, the day and what it is for. */
    private static int pick(Map<String, String> city, Calendar day, String what, int n) {
        String key = city.get("id") + "|" + day.get(Calendar.YEAR) + "-" + day.get(Calendar.DAY_OF_YEAR) + "|" + what;
        return Math.abs(key.hashCode() % n);
    }

    /** The day's mean temperature: colder further north and in winter (coldest in mid January). */
    private static int mean(Map<String, String> city, Calendar day) {
        double lat = Math.abs(Double.parseDouble(city.get("lat")));
        double season = Math.cos(2 * Math.PI * (day.get(Calendar.DAY_OF_YEAR) - 15) / 365.0);
        return (int) Math.round(30 - 0.5 * lat - (0.5 * lat - 5) * season) + pick(city, day, "t", 5) - 2;
    }

    private static String[] sky(Map<String, String> city, Calendar day, String when) {
        return SKIES[pick(city, day, when, SKIES.length)];
    }

    private Map<String, Object> now(Map<String, String> city, boolean hant) {
        Calendar day = today(city);
        String[] sky = sky(city, day, "day");
        int temperature = mean(city, day) + 2;
        int humidity = 35 + pick(city, day, "h", 55);
        int wind = pick(city, day, "w", 8);
        return Json.map("text", sky[hant ? 2 : 1], "code", sky[0], "temperature", str(temperature),
                "feels_like", str(temperature - 1 - pick(city, day, "f", 3)),
                "pressure", str(1000 + pick(city, day, "p", 30)), "humidity", str(humidity),
                "visibility", str(5 + pick(city, day, "v", 25)), "wind_direction", (hant ? WINDS_HANT : WINDS)[wind],
                "wind_direction_degree", str(wind * 45), "wind_speed", str(5 + pick(city, day, "s", 25)),
                "wind_scale", str(1 + pick(city, day, "s", 25) / 6), "clouds", str(pick(city, day, "c", 100)),
                "dew_point", str(temperature - (100 - humidity) / 5));
    }

    private List<Object> daily(Map<String, String> city, int start, int days, boolean hant) {
        List<Object> list = new ArrayList<>();
        for (int i = 0; i < days; i++) {
            Calendar day = today(city);
            day.add(Calendar.DAY_OF_MONTH, start + i);
            String[] skyDay = sky(city, day, "day");
            String[] skyNight = sky(city, day, "night");
            int wind = pick(city, day, "w", 8);
            int mean = mean(city, day);
            list.add(Json.map("date", stamp(city, day, "yyyy-MM-dd"), "text_day", skyDay[hant ? 2 : 1], "code_day", skyDay[0],
                    "text_night", skyNight[hant ? 2 : 1], "code_night", skyNight[0], "high", str(mean + 4), "low", str(mean - 4),
                    "precip", "", "wind_direction", (hant ? WINDS_HANT : WINDS)[wind], "wind_direction_degree", str(wind * 45),
                    "wind_speed", str(5 + pick(city, day, "s", 25)), "wind_scale", str(1 + pick(city, day, "s", 25) / 6)));
        }
        return list;
    }

    /** From the present hour on, warmest at 15:00. */
    private List<Object> hourly(Map<String, String> city, int start, int hours, boolean hant) {
        List<Object> list = new ArrayList<>();
        Calendar hour = Calendar.getInstance(zone(city));
        hour.set(Calendar.MINUTE, 0);
        hour.set(Calendar.SECOND, 0);
        hour.add(Calendar.HOUR_OF_DAY, start);
        for (int i = 0; i < hours; i++) {
            int h = hour.get(Calendar.HOUR_OF_DAY);
            String[] sky = sky(city, hour, h >= 6 && h < 18 ? "day" : "night");
            long temperature = Math.round(mean(city, hour) + 4 * Math.cos(2 * Math.PI * (h - 15) / 24.0));
            list.add(Json.map("time", stamp(city, hour, "yyyy-MM-dd'T'HH:mm:ss") + offset(city), "text", sky[hant ? 2 : 1],
                    "code", sky[0], "temperature", str(temperature), "humidity", str(35 + pick(city, hour, "h", 55)),
                    "wind_direction", (hant ? WINDS_HANT : WINDS)[pick(city, hour, "w", 8)], "wind_speed", str(5 + pick(city, hour, "s", 25))));
            hour.add(Calendar.HOUR_OF_DAY, 1);
        }
        return list;
    }

    private Map<String, Object> air(Map<String, String> city) {
        Calendar day = today(city);
        int aqi = 20 + pick(city, day, "aqi", 200);
        int level = aqi <= 50 ? 0 : aqi <= 100 ? 1 : aqi <= 150 ? 2 : aqi <= 200 ? 3 : aqi <= 300 ? 4 : 5;
        return Json.map("aqi", str(aqi), "pm25", str(aqi * 2 / 3), "pm10", str(aqi), "so2", str(5 + aqi / 20),
                "no2", str(10 + aqi / 5), "co", "0.8", "o3", str(30 + aqi / 4),
                "primary_pollutant", level == 0 ? "" : "PM2.5", "last_update", stamp(city, day, "yyyy-MM-dd'T'HH:00:00") + offset(city),
                "quality", QUALITIES[level]);
    }

    /** The six indexes as the day's sky and temperature suggest. */
    private Map<String, Object> suggestion(Map<String, String> city) {
        Calendar day = today(city);
        int t = mean(city, day) + 2;
        int code = Integer.parseInt(sky(city, day, "day")[0]);
        boolean wet = code >= 10 && code <= 20;
        String dressing = t >= 28 ? "炎热" : t >= 20 ? "舒适" : t >= 10 ? "较冷" : "寒冷";
        return Json.map(
                "dressing", brief(dressing, t >= 20 ? "建议穿短袖、薄长裤等夏季服装。" : "建议穿外套、毛衣等保暖衣物。"),
                "car_washing", brief(wet ? "不宜" : "适宜", wet ? "有雨，不宜洗车。" : "天气较好，适宜洗车。"),
                "uv", brief(code == 0 ? "强" : "弱", code == 0 ? "紫外线较强，外出请涂防晒霜。" : "紫外线较弱，无需特别防护。"),
                "flu", brief(t < 10 ? "易发" : "少发", t < 10 ? "天气寒冷，注意防寒保暖。" : "感冒机率较低。"),
                "sport", brief(wet ? "较不宜" : "适宜", wet ? "有降水，建议在室内运动。" : "天气适合户外运动。"),
                "travel", brief(wet ? "一般" : "适宜", wet ? "有降水，出行请带伞。" : "天气较好，适宜出游。"));
    }

    private static Map<String, Object> brief(String brief, String details) {
        return Json.map("brief", brief, "details", details);
    }

    /** A wind warning on some days, published that morning. */
    private List<Object> alarms(Map<String, String> city) {
        Calendar day = today(city);
        List<Object> list = new ArrayList<>();
        if (pick(city, day, "alarm", 3) == 0) {
            list.add(Json.map("title", city.get("name") + "市气象台发布大风蓝色预警", "type", "大风", "level", "蓝色",
                    "status", "预警中", "description", city.get("name") + "市气象台发布大风蓝色预警：今天白天到夜间有4级左右偏北风，阵风7级，请注意防范。",
                    "pub_date", stamp(city, day, "yyyy-MM-dd'T'08:00:00") + offset(city)));
        }
        return list;
    }

    /** Computed with NOAA's sunrise equation for the city's position, in its time zone. */
    private List<Object> sun(Map<String, String> city, int start, int days) {
        List<Object> list = new ArrayList<>();
        double lat = Math.toRadians(Double.parseDouble(city.get("lat")));
        double lon = Double.parseDouble(city.get("lon"));
        int tz = Integer.parseInt(city.get("tz"));
        for (int i = 0; i < days; i++) {
            Calendar day = today(city);
            day.add(Calendar.DAY_OF_MONTH, start + i);
            double g = 2 * Math.PI / 365 * (day.get(Calendar.DAY_OF_YEAR) - 1);
            double eqTime = 229.18 * (0.000075 + 0.001868 * Math.cos(g) - 0.032077 * Math.sin(g)
                    - 0.014615 * Math.cos(2 * g) - 0.040849 * Math.sin(2 * g));
            double decl = 0.006918 - 0.399912 * Math.cos(g) + 0.070257 * Math.sin(g) - 0.006758 * Math.cos(2 * g)
                    + 0.000907 * Math.sin(2 * g) - 0.002697 * Math.cos(3 * g) + 0.00148 * Math.sin(3 * g);
            double ha = Math.toDegrees(Math.acos(Math.cos(Math.toRadians(90.833)) / (Math.cos(lat) * Math.cos(decl))
                    - Math.tan(lat) * Math.tan(decl)));
            double rise = 720 - 4 * (lon + ha) - eqTime + tz * 60;
            double set = 720 - 4 * (lon - ha) - eqTime + tz * 60;
            list.add(Json.map("date", stamp(city, day, "yyyy-MM-dd"), "sunrise", clock(rise), "sunset", clock(set)));
        }
        return list;
    }

    /** Plates kept off the road on weekdays (1 and 6 on Monday ... 5 and 0 on Friday); none at weekends. */
    private Map<String, Object> restriction(Map<String, String> city) {
        Calendar day = today(city);
        List<Object> limits = new ArrayList<>();
        int weekday = day.get(Calendar.DAY_OF_WEEK) - Calendar.MONDAY;
        if ("1".equals(city.get("restriction")) && weekday >= 0 && weekday < 5) {
            limits.add(Json.map("date", stamp(city, day, "yyyy-MM-dd"),
                    "plates", list(str(weekday + 1), str((weekday + 6) % 10)), "memo", "尾号限行，7:00-20:00"));
        }
        return Json.map("penalty", "", "region", city.get("name") + "市区", "time", "7:00-20:00", "remarks", "",
                "limits", limits);
    }

    // ---- helpers ----

    private static TimeZone zone(Map<String, String> city) {
        return TimeZone.getTimeZone(String.format("GMT%+03d:00", Integer.parseInt(city.get("tz"))));
    }

    private static Calendar today(Map<String, String> city) {
        Calendar day = Calendar.getInstance(zone(city));
        day.set(Calendar.HOUR_OF_DAY, 12);
        return day;
    }

    private static String stamp(Map<String, String> city, Calendar when, String pattern) {
        SimpleDateFormat format = new SimpleDateFormat(pattern);
        format.setTimeZone(zone(city));
        return format.format(when.getTime());
    }

    private static String offset(Map<String, String> city) {
        return String.format("%+03d:00", Integer.parseInt(city.get("tz")));
    }

    private static String clock(double minutes) {
        int m = (int) Math.round(minutes);
        return String.format("%02d:%02d", m / 60, m % 60);
    }

    private static String str(long n) {
        return String.valueOf(n);
    }

    private static List<Object> list(Object... items) {
        List<Object> list = new ArrayList<>();
        for (Object item : items) {
            list.add(item);
        }
        return list;
    }
}
