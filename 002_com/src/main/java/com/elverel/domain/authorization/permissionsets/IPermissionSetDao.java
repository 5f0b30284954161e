/*
 * Data-access contract for permission sets. Beyond IBaseDao it offers lookups by site and class,
 * optionally narrowed by key, and a user's set ids paged by batchSize and lastIndex. Cleanup of
 * unreferenced sets is split into steps: stamping a deletion date, deleting, or fetching a batch
 * of ids that deletePermissionSets accepts.
 */
package com.elverel.domain.authorization.permissionsets;

import com.elverel.core.basedao.IBaseDao;
import com.elverel.domain.authorization.permissionsets.entity.PermissionSet;
import com.elverel.domain.authorization.permissionsets.entity.PermissionSetClassEntity;

import java.util.Date;
import java.util.List;

public interface IPermissionSetDao extends IBaseDao<PermissionSet>
{
    List<Integer> getPermissionSetsForUser(int siteId, int userId, List<Integer> groupUserIds, int batchSize, int lastIndex);

    List<PermissionSet> getBySiteAndClass(int siteId, PermissionSetClassEntity permissionSetClass);

    List<PermissionSet> getByKeySiteAndClass(String key, int siteId, PermissionSetClassEntity permissionSetClass);

    void setDeletionDateForUnreferencedPermissionSets(Date deletionDate);

    void safeDeleteUnreferencedPermissionSets();

    List<Integer> getBatchOfUnreferencedPermissionSets(int batchSize);

    List<Integer> getSingleEntriesForAPSIds(int siteId, List<Integer> duplicateKeyPermissionSetIds);

    List<PermissionSet> getForNullKeyNoItems(int siteId, int permissionSetClassId);

    void deletePermissionSets(List<Integer> permissionSetIds);
}
