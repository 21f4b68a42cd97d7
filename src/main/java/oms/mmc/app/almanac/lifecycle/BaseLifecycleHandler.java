/*
 * Abstract LifecycleHandler that adds nothing, leaving all three lifecycle methods abstract.
 */
package oms.mmc.app.almanac.lifecycle;

public abstract class BaseLifecycleHandler extends LifecycleHandler {
}
