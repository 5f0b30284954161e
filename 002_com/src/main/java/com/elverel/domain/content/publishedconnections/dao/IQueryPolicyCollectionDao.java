/*
 * Declares data access for QueryPolicyCollection entities: generic operations come from IBaseDao,
 * plus one query listing every collection the store marks as orphaned.
 */
package com.elverel.domain.content.publishedconnections.dao;

import com.elverel.core.basedao.IBaseDao;
import com.elverel.domain.content.publishedconnections.entity.QueryPolicyCollection;

import java.util.List;

public interface IQueryPolicyCollectionDao extends IBaseDao<QueryPolicyCollection>{
  /**
   * Retrieves a list of all orphaned QueryPolicy collections
   */
  public List<QueryPolicyCollection> listOrphanedQueryPolicyCollections();
}
