/*
 * Checks simplified-to-traditional conversion, including characters whose form depends on the
 * phrase, and the reverse direction. It also checks that StringCrypto.convert gives the same
 * traditional output.
 */
package com.velviria.common;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import oms.mmc.util.StringCrypto;

public class ChineseConverterTest {

    @Test
    public void toTraditionalConvertsCharactersAndPhrases() {
        assertEquals("農曆春節", ChineseConverter.toTraditional("农历春节"));
        // 历 is 曆 in a calendar but 歷 in 历史; 干 stays in 天干 but is 乾 in 干燥
        assertEquals("歷史上的今天", ChineseConverter.toTraditional("历史上的今天"));
        assertEquals("天干 乾燥", ChineseConverter.toTraditional("天干 干燥"));
        // Latin letters, digits and spaces pass through unchanged.
        assertEquals("ABC 123", ChineseConverter.toTraditional("ABC 123"));
    }

    @Test
    public void toSimplifiedReversesTraditional() {
        // The reverse direction maps both 曆 and 歷 back to 历, and 穀 back to 谷.
        assertEquals("农历春节 历史 谷雨 广州多云",
                ChineseConverter.toSimplified("農曆春節 歷史 穀雨 廣州多雲"));
    }

    @Test
    public void stringCryptoConvertsToTraditional() {
        assertEquals("龍年運勢", StringCrypto.convert("龙年运势"));
    }
}
