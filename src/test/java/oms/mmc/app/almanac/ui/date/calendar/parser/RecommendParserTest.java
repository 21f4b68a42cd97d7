/*
 * Checks two RecommendParser entry points on hand-written replies. parseRecommend keeps the
 * well-formed matches that come before a malformed array entry, and parseMatches turns a non-JSON
 * reply into an empty list instead of throwing.
 */
package oms.mmc.app.almanac.ui.date.calendar.parser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import oms.mmc.app.almanac.ui.date.calendar.bean.FootballData;

@RunWith(RobolectricTestRunner.class)
public class RecommendParserTest {

    @Test
    public void recommendedMatchesKeepTheEntriesBeforeABadOne() {
        // The second array entry is a bare string, not an object, so only the first match
        // survives.
        String json = "{\"recommend\":[{\"issue\":\"001\",\"home\":\"北京国安\",\"guest\":\"上海申花\","
                + "\"league\":\"中超\",\"matchTime\":\"19:30\",\"live\":true},\"bad\"]}";
        List<FootballData> list = RecommendParser.parseRecommend(json);
        assertEquals(1, list.size());
        assertEquals("北京国安", list.get(0).getHome());
        assertEquals("上海申花", list.get(0).getGuest());
        // The status is taken from matchTime; the live flag does not replace it here.
        assertEquals("19:30", list.get(0).getStatus());
    }

    @Test
    public void matchesOfABrokenAnswerAreEmpty() {
        // A reply that is not JSON at all yields an empty list.
        assertTrue(RecommendParser.parseMatches("<html>").isEmpty());
    }
}
