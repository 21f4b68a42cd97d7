package standin;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

/**
 * Good days (择日, /content/zeri) for the kind the app asks the server about: 嫁娶 (type 13). The
 * 宜 lists come from the calendar library, which this server does without, so the days are a
 * table (data/zeri_days.tsv, made with cn.6tail:lunar 1.6.3, the app's calendar core). As on the
 * device, a day whose branch clashes (冲) with a given birth year's zodiac is left out.
 */
class ZeriApi {
    private static final TimeZone ZONE = TimeZone.getTimeZone("Asia/Shanghai");
    private static final int PAGE_SIZE = 20;

    private final Data data;

    ZeriApi(Data data) {
        this.data = data;
    }

    StandInServer.Reply handle(StandInServer.Request r) {
        String name = r.need("name");
        long start = r.number("start", 0, 0);
        long end = r.number("end", 0, 0);
        long male = r.number("male", 0, 0);
        long female = r.number("female", 0, 0);
        int page = (int) r.number("page", 1, 1);
        String from = day(start);
        String to = day(end);
        List<Object> days = new ArrayList<>();
        for (Map<String, String> row : data.table("zeri_days")) {
            String date = row.get("date");
            int clash = (Integer.parseInt(row.get("animal")) + 6) % 12;
            if (date.compareTo(from) < 0 || date.compareTo(to) > 0
                    || (male != 0 && clash == animal(male)) || (female != 0 && clash == animal(female))) {
                continue;
            }
            String[] ymd = date.split("-");
            String month = String.valueOf(Integer.parseInt(ymd[1]));
            days.add(Json.map("year", ymd[0], "month", month, "day", String.valueOf(Integer.parseInt(ymd[2])),
                    "yi", name, "jia_zi", row.get("jia_zi"), "week", row.get("week"), "lunar", row.get("lunar"),
                    "solar", ymd[0] + "年" + month + "月", "xing_chen", row.get("xing_chen"),
                    "jian_chu", row.get("jian_chu"), "xing_xiu", row.get("xing_xiu")));
        }
        int pages = Math.max(1, (days.size() + PAGE_SIZE - 1) / PAGE_SIZE);
        int offset = (page - 1) * PAGE_SIZE;
        List<Object> list = days.subList(Math.min(offset, days.size()), Math.min(offset + PAGE_SIZE, days.size()));
        return StandInServer.Reply.json(Json.map("profile", Json.map(),
                "dates", Json.map("page", page, "total_pages", pages, "total_rows", days.size(),
                        "limit", PAGE_SIZE, "offset", offset, "list", list)));
    }

    private static String day(long millis) {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd");
        f.setTimeZone(ZONE);
        return f.format(millis);
    }

    /** The zodiac index of a birth's Gregorian year, as the device's clash check takes it (鼠 = 0). */
    private static int animal(long millis) {
        Calendar c = Calendar.getInstance(ZONE);
        c.setTimeInMillis(millis);
        return ((c.get(Calendar.YEAR) - 4) % 12 + 12) % 12;
    }
}
