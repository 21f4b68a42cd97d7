/*
 * Describes one selectable matter by id and display name, whether it belongs to the yi or the ji
 * list, and an isDouble flag.
 */
package oms.mmc.app.almanac.ui.zeri.bean;

import java.io.Serializable;

public class ZeriType implements Serializable {
	public int id;
	public String name;
	public boolean isYi;
	public boolean isDouble;

	/**
	 * Shorthand that leaves isDouble false.
	 */
	public ZeriType(String name, int id, boolean isYi) {
		this(name, id, isYi, false);
	}

	public ZeriType(String name, int id, boolean isYi, boolean isDouble) {
		this.name = name;
		this.id = id;
		this.isYi = isYi;
		this.isDouble = isDouble;
	}

	@Override public String toString() {
		return "ZeriType{" +
				"id=" + id +
				", name='" + name + '\'' +
				", isYi=" + isYi +
				", isDouble=" + isDouble +
				'}';
	}
}
