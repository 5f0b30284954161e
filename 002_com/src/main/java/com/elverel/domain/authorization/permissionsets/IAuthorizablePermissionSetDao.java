/*
 * Data-access contract for the rows linking authorizable resources to permission sets, built on
 * the generic IBaseDao operations. Reads are keyed by site, authorizable type, authorizable id and
 * permission set class, either one link at a time or in bulk through a list of
 * authorizable-and-class pairs. Writes attach one permission set to many authorizables at once, or
 * remove links by authorizable or by row id. findDuplicatesForSite and
 * findOrphanedForContentAndSite find candidate rows; the orphan search returns integer ids, the
 * same form deleteByIds accepts.
 */
package com.elverel.domain.authorization.permissionsets;

import com.elverel.core.basedao.IBaseDao;
import com.elverel.domain.authorization.permissionsets.entity.AuthorizablePermissionSet;
import com.elverel.domain.authorization.permissionsets.entity.PermissionSet;
import com.elverel.domain.authorization.permissionsets.entity.PermissionSetClassEntity;
import com.elverel.domain.content.AuthorizableType;

import java.util.List;
import java.util.Map;
import java.util.Set;

public interface IAuthorizablePermissionSetDao extends IBaseDao<AuthorizablePermissionSet>
{
    AuthorizablePermissionSet findByAuthorizableClassAndSite(int siteId, AuthorizableType authorizableType, PermissionSetClassEntity permissionSetClass, int authorizableId);

    List<AuthorizablePermissionSet> findByAuthorizablesAndClasses(int siteId, List<PermissionSetService.AuthorizableAndPermissionSetClassEntity> resourceAuthorizableTypeAndClass);

    void insertAuthorizablePermissionSets(int siteId, AuthorizableType authorizableType, List<Integer> authorizableIds, PermissionSet permissionSet);

    void deleteByAuthorizable(AuthorizableType authorizableType, List<Integer> authorizableIds);

    List<AuthorizablePermissionSet> findDuplicatesForSite(int siteId);

    List<Integer> findOrphanedForContentAndSite(AuthorizableType authorizableType, String tableName, int batchSize, int contentChunkSize);

    void deleteByIds(List<Integer> authorizablePermissionSetIds);

    Map<String, Set<Integer>> findByAuthorizableAndClassIds(int siteId, String authorizableLuid);
}
