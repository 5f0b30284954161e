/*
 * Data access for the links between data roles and content items, adding two lookups to the base
 * DAO.
 */
package com.elverel.domain.content.dataroles.dao;

import com.elverel.core.basedao.IBaseDao;
import com.elverel.domain.content.dataroles.entity.DataRoleContentsAssociationEntity;

import java.util.List;

public interface IDataRoleContentsAssociationDao extends IBaseDao<DataRoleContentsAssociationEntity> {

    List<DataRoleContentsAssociationEntity> findByDataRoleIdsAndContent(
        List<Integer> dataRoleIds, List<String> contentIds, String contentType);

    List<DataRoleContentsAssociationEntity> findByFilters(String filter, String order, int siteId, int limit);
}
