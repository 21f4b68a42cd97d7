/*
 * Single-method contract for objects that can be asked to reload.
 */
package oms.mmc.app.almanac.lifecycle;

public interface Reloadable {

    void reload();
}
