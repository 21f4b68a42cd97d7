/*
 * Delegates to ChineseConverter.toTraditional, holds no state, and returns the converter's result
 * unchanged.
 */
package oms.mmc.util;

import com.velviria.common.ChineseConverter;

/**
 * 简体文字转繁体显示（com_velviria_pay_jian_fan_ti 为 "100" 时支付信息也经过这里）。
 */
public class StringCrypto {

    public static String convert(String text) {
        return ChineseConverter.toTraditional(text);
    }
}
