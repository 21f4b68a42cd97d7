/*
 * Holds a single process-wide mutable flag, sharing, which starts as false.
 */
package oms.mmc.app.almanac.ui;

public class ShareState {
    public static boolean sharing = false;
}
