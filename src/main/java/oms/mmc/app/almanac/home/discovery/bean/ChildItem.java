package oms.mmc.app.almanac.home.discovery.bean;

import java.io.Serializable;

/**
 * One grid entry of a discovery group, read from the group's "child" array.
 */
public class ChildItem extends DiscoverSubItem implements Serializable {
}
