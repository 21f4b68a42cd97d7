/*
 * Subclass of DefaultTheme that overrides nothing, so it yields exactly the default colors.
 */
package oms.mmc.app.almanac.view.monthview.color;

public class ExtendedTheme extends DefaultTheme {
}
