/*
 * Serializable holder that pairs a ResultData page of dates with a ResultProfile.
 */
package oms.mmc.app.almanac.ui.zeri.bean;

import java.io.Serializable;

public class ZeriResult implements Serializable {
	public ResultData dates;

	public ResultProfile profile;

	@Override public String toString() {
		return "ZeriResult{" +
				"dates=" + dates +
				", profile=" + profile +
				'}';
	}
}
