/*
 * A plain data holder for one row of the collect table, with one field per column and a get and
 * set pair for each. CollectDao fills it either through the full constructor or through the
 * setters. It also reads every field back when binding an insert or update.
 */
package com.velviria.almanac.db.zeri.entity;

public class CollectEntity {

	 /**
	  * Stays null until the entity is first inserted. CollectDao then writes the new row id back
	  * here.
	  */
	 private Long id;
	 /**
	  * All fourteen String fields map to NOT NULL columns, so each needs a value before the entity
	  * is saved.
	  */
	 private String jiazi;
	 private String yi;
	 private String year;
	 private String month;
	 private String day;
	 private String week;
	 private String lunar;
	 private String solar;
	 private String xingshen;
	 private String jianchu;
	 private String xingxiu;
	 private String ext;
	 private String ziritype;
	 /**
	  * A primitive, so an entity made with the empty constructor holds 0 here until it is set.
	  */
	 private long tadd;

	/**
	 * Leaves every String field null, so all setters must be called before the object can be
	 * inserted.
	 */
	public CollectEntity() {
	}

	/**
	 * The parameter order matches the column order that CollectDao.readEntity passes by position.
	 * Swapping two String parameters would still compile, but it would put values in the wrong
	 * fields.
	 */
	public CollectEntity(Long id, String jiazi, String yi, String year, String month, String day, String week, String lunar, 
			String solar, String xingshen, String jianchu, String xingxiu, String ext, String ziritype, long tadd) {
		this.id = id;
		this.jiazi = jiazi;
		this.yi = yi;
		this.year = year;
		this.month = month;
		this.day = day;
		this.week = week;
		this.lunar = lunar;
		this.solar = solar;
		this.xingshen = xingshen;
		this.jianchu = jianchu;
		this.xingxiu = xingxiu;
		this.ext = ext;
		this.ziritype = ziritype;
		this.tadd = tadd;
	}

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public void setJiazi(String jiazi) {
		this.jiazi = jiazi;
	}

	public String getJiazi() {
		return jiazi;
	}

	public void setYi(String yi) {
		this.yi = yi;
	}

	public String getYi() {
		return yi;
	}

	public void setYear(String year) {
		this.year = year;
	}

	public String getYear() {
		return year;
	}

	public void setMonth(String month) {
		this.month = month;
	}

	public String getMonth() {
		return month;
	}

	public void setDay(String day) {
		this.day = day;
	}

	public String getDay() {
		return day;
	}

	public void setWeek(String week) {
		this.week = week;
	}

	public String getWeek() {
		return week;
	}

	public void setLunar(String lunar) {
		this.lunar = lunar;
	}

	public String getLunar() {
		return lunar;
	}

	public void setSolar(String solar) {
		this.solar = solar;
	}

	public String getSolar() {
		return solar;
	}

	public void setXingshen(String xingshen) {
		this.xingshen = xingshen;
	}

	public String getXingshen() {
		return xingshen;
	}

	public void setJianchu(String jianchu) {
		this.jianchu = jianchu;
	}

	public String getJianchu() {
		return jianchu;
	}

	public void setXingxiu(String xingxiu) {
		this.xingxiu = xingxiu;
	}

	public String getXingxiu() {
		return xingxiu;
	}

	public void setExt(String ext) {
		this.ext = ext;
	}

	public String getExt() {
		return ext;
	}

	public void setZiritype(String ziritype) {
		this.ziritype = ziritype;
	}

	public String getZiritype() {
		return ziritype;
	}

	public void setTadd(long tadd) {
		this.tadd = tadd;
	}

	public long getTadd() {
		return tadd;
	}

}
