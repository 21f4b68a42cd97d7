/*
 * A plain data holder for one row of the record table. Its getters and setters are what RecordDao
 * uses to bind and read each column. Boxed fields may hold null for nullable columns, while
 * primitive fields always carry a value.
 */
package com.velviria.almanac.db.zeri.entity;

public class RecordEntity {

	/**
	 * Null until the first insert, when RecordDao stores the assigned row id.
	 */
	private Long id;
	private int rid;
	private String rtype;
	private long rstart;
	private long rend;
	/**
	 * rparto, rpartt and isCollect are boxed so that a NULL column can be kept as null instead of
	 * 0 or false.
	 */
	private Long rparto;
	private Long rpartt;
	/**
	 * Saved as 1 or 0 in a NOT NULL column. RecordDao reads it back through isUseBazi and writes
	 * it through setUseBazi.
	 */
	private boolean useBazi;
	private boolean isYi;
	private Boolean isCollect;

	public RecordEntity() {
	}

	/**
	 * The parameter order matches RecordDao.readEntity, which passes column values by position.
	 */
	public RecordEntity(Long id, int rid, String rtype, long rstart, long rend, Long rparto, Long rpartt, boolean usebazi, boolean isyi, Boolean iscollect) {
		this.id = id;
		this.rid = rid;
		this.rtype = rtype;
		this.rstart = rstart;
		this.rend = rend;
		this.rparto = rparto;
		this.rpartt = rpartt;
		this.useBazi = usebazi;
		this.isYi = isyi;
		this.isCollect = iscollect;
	}

	public Long getId() {
		return id;
	}

	public void setRid(int rid) {
		this.rid = rid;
	}

	public void setRstart(long rstart) {
		this.rstart = rstart;
	}

	public void setIsCollect(Boolean isCollect) {
		this.isCollect = isCollect;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public void setRtype(String rtype) {
		this.rtype = rtype;
	}

	public void setUseBazi(boolean useBazi) {
		this.useBazi = useBazi;
	}

	public int getRid() {
		return rid;
	}

	public void setRend(long rend) {
		this.rend = rend;
	}

	public void setRparto(Long rparto) {
		this.rparto = rparto;
	}

	public void setIsYi(boolean isYi) {
		this.isYi = isYi;
	}

	public String getRtype() {
		return rtype;
	}

	public void setRpartt(Long rpartt) {
		this.rpartt = rpartt;
	}

	public long getRstart() {
		return rstart;
	}

	public long getRend() {
		return rend;
	}

	public Long getRparto() {
		return rparto;
	}

	public Long getRpartt() {
		return rpartt;
	}

	public boolean isUseBazi() {
		return useBazi;
	}

	public boolean isYi() {
		return isYi;
	}

	public Boolean getIsCollect() {
		return isCollect;
	}
	
	
}
