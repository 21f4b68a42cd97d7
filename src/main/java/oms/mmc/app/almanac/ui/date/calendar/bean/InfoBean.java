/*
 * Plain data holder whose count starts as the string "0", not null.
 */
package oms.mmc.app.almanac.ui.date.calendar.bean;

public class InfoBean {
	public String title;
	public String count = "0";
	public String description;
	public String code;
	public String extra;
}
