package com.elverel.domain.content.publishedconnections.dao;

import com.elverel.core.basedao.IBaseDao;
import com.elverel.domain.content.publishedconnections.entity.RevisionTable;

import java.util.UUID;

/**
 * Extends only IBaseDao, so this contract adds no site-scoped authorization. The site is passed
 * explicitly to the one lookup it adds.
 */
public interface IPublishedConnectionRevisionTableDao extends IBaseDao<RevisionTable>
{
/**
 * Returns the revision table forming the active revision of a published connection table.
 * @param siteId
 * @param pubConnTblLuid
 * @return
 */
  public RevisionTable findActiveRevisionTableForPublishedConnectionTable(int siteId, UUID pubConnTblLuid);
}
