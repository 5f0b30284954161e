/*
 * Data-access contract for permission set class rows; getAll supplies PermissionSetClassHelper's
 * name-keyed cache.
 */
package com.elverel.domain.authorization.permissionsets;

import com.elverel.core.basedao.IBaseDao;
import com.elverel.domain.authorization.permissionsets.entity.PermissionSetClassEntity;

import java.util.List;

public interface IPermissionSetClassDao extends IBaseDao<PermissionSetClassEntity>
{
    List<PermissionSetClassEntity> getAll();
}
