/*
 * Serializable holder for one home pop-up ad, filled by HomeAdHelper.parseBean. The begin and
 * expiry times are compared with the current time in seconds by HomeAdHelper.canShow, and
 * show_time sets how long the dialog stays open. The key is built from the two times and names
 * both the cached image file and the "already shown" preference flag.
 */
package oms.mmc.app.almanac.module.ad.home;

import java.io.Serializable;

public class HomeAdBean implements Serializable {

	/**
	 * key : 是用来区分不同AD的关键值
	 */
	private int action_type;
	/**
	 * Seconds since the epoch, inclusive lower bound of the display window.
	 */
	private long begin_time;
	/**
	 * Seconds since the epoch, inclusive upper bound of the display window.
	 */
	private long expires_time;
	private String img;
	/**
	 * Set by parseBean from begin_time and expires_time, so two ads with the same window share one
	 * key.
	 */
	private String key; 
	private String link;
	/**
	 * Seconds the dialog stays open; HomeAdDialog replaces 0 with 10.
	 */
	private long show_time;
	private String title;
	private long update_time;
	
	public int getAction_type() {
		return action_type;
	}

	public long getBegin_time() {
		return begin_time;
	}

	public long getExpires_time() {
		return expires_time;
	}

	public String getImg() {
		return img;
	}
	
	public String getKey() {
		return key;
	}

	public String getLink() {
		return link;
	}

	public long getShow_time() {
		return show_time;
	}

	public String getTitle() {
		return title;
	}

	public long getUpdate_time() {
		return update_time;
	}

	public void setAction_type(int action_type) {
		this.action_type = action_type;
	}
	public void setBegin_time(long begin_time) {
		this.begin_time = begin_time;
	}
	
	public void setExpires_time(long expires_time) {
		this.expires_time = expires_time;
	}
	public void setImg(String img) {
		this.img = img;
	}
	public void setKey(String key) {
		this.key = key;
	}
	public void setLink(String link) {
		this.link = link;
	}
	public void setShow_time(long show_time) {
		this.show_time = show_time;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public void setUpdate_time(long update_time) {
		this.update_time = update_time;
	}

}
