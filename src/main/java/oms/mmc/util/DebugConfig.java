/*
 * Holds one global, mutable debug flag that stays false unless some code sets it.
 */
package oms.mmc.util;

/**
 * 调试开关
 */
public class DebugConfig {

    public static boolean isDebug = false;
}
