package com.velviria.almanac.db;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.query.QueryBuilder;

import java.util.List;

/**
 * Base for the managers. Every operation goes straight to the wrapped DAO, which is set once at
 * construction. T is the entity type and K its primary key type.
 */
public abstract class BaseDao<T, K> {
	private AbstractDao<T, K> dao;

	protected AbstractDao<T, K> getDao() {
		return dao;
	}

	protected BaseDao(AbstractDao<T, K> dao) {
		this.dao = dao;
	}

	/**
	 * 插入（单个）
	 * 
	 * @param note
	 */
	public void insert(T note) {
		getDao().insert(note);
	}

	/**
	 * 查询
	 * 
	 * @return a query builder for the entities
	 */
	public QueryBuilder<T> queryBuilder() {
		return getDao().queryBuilder();
	}

	/**
	 * 更新
	 * 
	 * @param note
	 */
	public void update(T note) {
		getDao().update(note);
	}

	/**
	 * 查询全部
	 * 
	 * @return List Entities
	 */
	public List<T> loadAll() {
		return getDao().loadAll();
	}

	/**
	 * 删除
	 * 
	 * @param I_id
	 *            must be primary key
	 */
	public void deleteByKey(K I_id) {
		getDao().deleteByKey(I_id);
	}

	/**
	 * 删除
	 * 
	 * @param note
	 */
	public void delete(T note) {
		getDao().delete(note);
	}

	/**
	 * 查询
	 * 
	 * @param k
	 *            must be primary key
	 * @return T The unique entity, or null if none exists
	 */
	public T load(K k) {
		return getDao().load(k);
	}

}
