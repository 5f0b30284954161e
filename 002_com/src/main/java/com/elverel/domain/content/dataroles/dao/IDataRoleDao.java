package com.elverel.domain.content.dataroles.dao;

import com.elverel.core.basedao.IBaseSiteSpecificAuthorizableDao;
import com.elverel.domain.content.dao.IAuthorizableDao;
import com.elverel.domain.content.dataroles.entity.DataRoleEntity;

import java.util.Collection;
import java.util.List;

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
}
