/*
 * Data-access contract for the individual grants inside permission sets. Beyond IBaseDao it offers
 * lookups by site and class, by set key, by authorizable id and type, and for sets with a null
 * key. It also removes every item granted to a list of grantees of one grantee type.
 */
package com.elverel.domain.authorization.permissionsets;

import com.elverel.core.basedao.IBaseDao;
import com.elverel.domain.authorization.IPermission;
import com.elverel.domain.authorization.permissionsets.entity.PermissionSetClassEntity;
import com.elverel.domain.authorization.permissionsets.entity.PermissionSetItem;
import com.elverel.domain.content.AuthorizableType;

import java.util.List;

public interface IPermissionSetItemDao extends IBaseDao<PermissionSetItem>
{
    List<PermissionSetItem> getPermissionSetItems(int siteId, PermissionSetClassEntity permissionSetClass);

    List<PermissionSetItem> getItemsByKeySiteAndClass(String key, int siteId, PermissionSetClassEntity permissionSetClass);

    void  deleteByGrantee(IPermission.GranteeType granteeType, List<Integer> granteeIds);

    List<PermissionSetItem> getForPermissionSetsNullKey(int siteId, int permissionSetClassId);

    List<PermissionSetItem> getForClassAuthorizableIdTypeAndSite(int siteId, int authorizableId, AuthorizableType authorizableType, PermissionSetClassEntity permissionSetClass);
}
