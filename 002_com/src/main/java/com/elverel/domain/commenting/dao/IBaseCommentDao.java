/*
 * Data access contract for one Serializable entity type: integer-id lookup, persist, merge,
 * refresh and flush.
 */
package com.elverel.domain.commenting.dao;

import java.io.Serializable;

public interface IBaseCommentDao<T extends Serializable> {

  T findById(Integer id);

  void persist(T entity);

  T merge(T entity);

  void refresh(T entity);

  void flush();
}
