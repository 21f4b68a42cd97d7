/*
 * Holds one constant debug switch, which parses "true" and so is always true.
 */
package oms.mmc.liba_login;

public final class DebugFlags {

    public static final boolean DEBUG = Boolean.parseBoolean("true");

}
