/*
 * Computes good days with the lunar library: handle walks each Asia/Shanghai day from start to
 * end, keeps days whose 宜 holds the chosen matter and whose clash branch matches neither birth's
 * zodiac, then pages them twenty at a time. person folds 命卦 5 to 坤 for men and 艮 for women; a 1990
 * male gives root 1998 % 9 + 1 = 1, gua 18 % 9 + 1 = 1, so 坎命.
 */
package standin;

import com.nlf.calendar.Lunar;
import com.nlf.calendar.Solar;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

/**
 * Good days (择日, /content/zeri): the days from start to end whose 宜 in cn.6tail:lunar 1.6.3 (the
 * app's calendar core) holds the matter of the type asked (an index into the app's almanac_yiji_list).
 * As on the device, a day whose branch clashes (冲) with a given birth year's zodiac is left out, and
 * the profile holds each given birth's 生肖, 命宫 and 八字.
 */
class ZeriApi {
    private static final TimeZone ZONE = TimeZone.getTimeZone("Asia/Shanghai");
    private static final int PAGE_SIZE = 20;
    private static final String[] MATTERS = ("纳采 分居 开光 作灶 捕捉 移徙 出行 纳财 畋猎 掘井 立碑 入宅 祭祀 嫁娶 交易 安床 "
            + "沐浴 结网 求医 赴任 造桥 开市 挂匾 置产 出货财 祈福 取渔 立券 订盟 乘船 盖屋 动土 上梁 求嗣 入殓 斋醮 会亲友 针灸 "
            + "开仓 求财 纳畜 修造 入学 探病 安葬 竖柱 起基 修坟 栽种 习艺 牧养 裁衣 理发 开池 安门 扫舍 治病 词讼 行丧 远行 伐木 "
            + "拆卸 破土 登高 破屋 坏垣 开渠 造仓 作厕 诸事不宜 整手足甲").split(" ");
    /** The app's alc_base_minggong_items, by 命卦 number - 1. */
    private static final String[] MING_GONG = {"坎命（东四命）", "坤命（西四命）", "震命（东四命）", "巽命（东四命）",
            "中宫（寄坤、艮）", "乾命（西四命）", "兑命（西四命）", "艮命（西四命）", "离命（东四命）"};

    StandInServer.Reply handle(StandInServer.Request r) {
        String name = r.need("name");
        long start = r.number("start", 0, 0);
        long end = r.number("end", 0, 0);
        long male = r.number("male", 0, 0);
        long female = r.number("female", 0, 0);
        int page = (int) r.number("page", 1, 1);
        String matter = MATTERS[(int) r.number("type", 0, 13)];
        List<Object> days = new ArrayList<>();
        for (Solar s = day(start), to = day(end); !s.isAfter(to); s = s.next(1)) {
            Lunar l = s.getLunar();
            int clash = (l.getDayZhiIndex() + 6) % 12;
            if (!l.getDayYi().contains(matter)
                    || (male != 0 && clash == animal(male)) || (female != 0 && clash == animal(female))) {
                continue;
            }
            String month = String.valueOf(s.getMonth());
            days.add(Json.map("year", String.valueOf(s.getYear()), "month", month, "day", String.valueOf(s.getDay()),
                    "yi", name, "jia_zi", l.getYearInGanZhi() + "年 " + l.getMonthInGanZhi() + "月 " + l.getDayInGanZhi() + "日",
                    "week", "星期" + s.getWeekInChinese(), "lunar", l.getMonthInChinese() + "月" + l.getDayInChinese(),
                    "solar", s.getYear() + "年" + month + "月", "xing_chen", l.getDayTianShen(),
                    "jian_chu", l.getZhiXing(), "xing_xiu", l.getXiu() + l.getZheng() + l.getAnimal()));
        }
        int pages = Math.max(1, (days.size() + PAGE_SIZE - 1) / PAGE_SIZE);
        int offset = (page - 1) * PAGE_SIZE;
        List<Object> list = days.subList(Math.min(offset, days.size()), Math.min(offset + PAGE_SIZE, days.size()));
        return StandInServer.Reply.json(Json.map("profile", Json.map("male", person(male, true), "female", person(female, false)),
                "dates", Json.map("page", page, "total_pages", pages, "total_rows", days.size(),
                        "limit", PAGE_SIZE, "offset", offset, "list", list)));
    }

    private static Calendar calendar(long millis) {
        Calendar c = Calendar.getInstance(ZONE);
        c.setTimeInMillis(millis);
        return c;
    }

    private static Solar day(long millis) {
        Calendar c = calendar(millis);
        return Solar.fromYmd(c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH));
    }

    /**
     * A birth's 生肖, 命宫 and 八字 as the device's own search gives them (命卦 of the Gregorian year:
     * male 11 - r, female 4 + r, r its digit root, folded into 1..9; 5 goes to 坤 or 艮); null without a birth.
     */
    private static Map<String, Object> person(long millis, boolean male) {
        if (millis == 0) {
            return null;
        }
        Calendar c = calendar(millis);
        Lunar l = Solar.fromYmdHms(c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH),
                c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE), 0).getLunar();
        int root = (c.get(Calendar.YEAR) + 8) % 9 + 1;
        int gua = male ? (19 - root) % 9 + 1 : (3 + root) % 9 + 1;
        return Json.map("zodiac", l.getYearShengXiao(), "life", MING_GONG[(gua == 5 ? (male ? 2 : 8) : gua) - 1],
                "bazi", Json.map("y", l.getYearInGanZhi(), "m", l.getMonthInGanZhi(), "d", l.getDayInGanZhi(),
                        "h", l.getTimeInGanZhi()));
    }

    /** The zodiac index of a birth's Gregorian year, as the device's clash check takes it (鼠 = 0). */
    private static int animal(long millis) {
        return ((calendar(millis).get(Calendar.YEAR) - 4) % 12 + 12) % 12;
    }
}
