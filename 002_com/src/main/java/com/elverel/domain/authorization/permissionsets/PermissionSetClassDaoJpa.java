/*
 * JPA repository for permission set class rows; getAll runs an unfiltered JPQL select, so its
 * result holds every row, which PermissionSetClassHelper turns into its enum-keyed cache.
 */
package com.elverel.domain.authorization.permissionsets;

import com.elverel.core.basedao.BaseDaoJpa;
import com.elverel.domain.authorization.permissionsets.entity.PermissionSetClassEntity;

import java.util.List;

import org.springframework.stereotype.Repository;

@Repository
public class PermissionSetClassDaoJpa extends BaseDaoJpa<PermissionSetClassEntity> implements IPermissionSetClassDao
{
    public PermissionSetClassDaoJpa()
    {
        super(PermissionSetClassEntity.class);
    }

    @Override
    public List<PermissionSetClassEntity> getAll()
    {
        return queryForMultipleResults("SELECT p FROM PermissionSetClassEntity p");
    }
}
