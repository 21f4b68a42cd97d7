package com.velviria.almanac.db;

import de.greenrobot.dao.a_2;
import de.greenrobot.dao.b.d;

import java.util.List;

/**
 * Base for the managers. Every operation goes straight to the wrapped DAO, which is set once at
 * construction. T is the entity type and K its primary key type.
 */
public abstract class BaseDao<T, K> {
	private a_2<T, K> dao;

	protected a_2<T, K> getDao() {
		return dao;
	}

	protected BaseDao(a_2<T, K> dao) {
		this.dao = dao;
	}

	/**
	 * 插入（单个）
	 * 
	 * @param note
	 */
	public void insert(T note) {
		getDao().c(note);
	}

	/**
	 * 查询
	 * 
	 * @return a query builder for the entities
	 */
	public d<T> queryBuilder() {
		return getDao().g();
	}

	/**
	 * 更新
	 * 
	 * @param note
	 */
	public void update(T note) {
		getDao().d(note);
	}

	/**
	 * 查询全部
	 * 
	 * @return List Entities
	 */
	public List<T> loadAll() {
		return getDao().e();
	}

	/**
	 * 删除
	 * 
	 * @param I_id
	 *            must be primary key
	 */
	public void deleteByKey(K I_id) {
		getDao().e(I_id);
	}

	/**
	 * 删除
	 * 
	 * @param note
	 */
	public void delete(T note) {
		getDao().f(note);
	}

	/**
	 * 查询
	 * 
	 * @param k
	 *            must be primary key
	 * @return T The unique entity, or null if none exists
	 */
	public T load(K k) {
		return getDao().b(k);
	}

}
