package com.elverel.domain.content.dataroles.dao;

import com.elverel.core.basedao.IBaseSiteSpecificAuthorizableDao;
import com.elverel.domain.content.dao.IAuthorizableDao;
import com.elverel.domain.content.dataroles.entity.DataRoleEntity;

import java.util.Collection;
import java.util.List;
import java.util.UUID;

public interface IDataRoleDao
    extends IBaseSiteSpecificAuthorizableDao<DataRoleEntity>, IAuthorizableDao<DataRoleEntity> {

    /**
     * Looks up a data role by name within a single project.
     */
    DataRoleEntity findByProjectIdAndName(int projectId, String name);

    List<DataRoleEntity> findByProjectsPaged(List<Integer> projectIds, int pageNum, int pageSize);

    /**
     * Same paging as the other overload, but also limited to one site.
     */
    List<DataRoleEntity> findByProjectsPaged(int siteId, Collection<Integer> projectIds, int pageNum, int pageSize);

    /**
     * Returns only ids, paged like findByProjectsPaged.
     */
    List<Integer> findIdsByProjectsPaged(Collection<Integer> projectIds, int pageNum, int pageSize);

    int getCountByProjects(List<Integer> projectIds);

    /** Ids above startId of the data roles these users own, by id, at most maxItems (DataRoleService pages with it). */
    List<Integer> findIdsOwnedByUserIds(Collection<Integer> userIds, int startId, int maxItems);

    /** The site's data roles with these luids (DataRoleService reads their permissions). */
    List<DataRoleEntity> findBySiteIdAndLuids(int siteId, Collection<UUID> luids);
}
