package oms.mmc.app.almanac.view.monthview.cons;

/**
 * Selection mode for dates in the month view.
 */
public enum DPMode {
    /**
     * Single date is selected
     */
    SINGLE,
    /**
     * Multiple dates are selected
     */
    MULTIPLE,
    /**
     * No dates are selected
     */
    NONE
}
