package com.elverel.domain.content.dao;

import com.elverel.domain.content.AuthorizableType;
import com.elverel.domain.content.IAuthorizable;

import java.util.Collection;
import java.util.List;
import java.util.UUID;

/**
 * Lookup contract for authorizable entities of type T, which can be found by internal ids, by site
 * and id, or by luid. It also filters a set of ids down to those that exist and reports the entity
 * type and class.
 */
public interface IAuthorizableDao<T extends IAuthorizable>
{
    List<T> findByIds(Collection<Integer> ids);

    T findBySiteIdAndId(int siteId, int id);

    T findByLuid(int siteId, String luid);

    List<Integer> findIdsByLuids(int siteId, List<UUID> luids);

    List<Integer> getExistingResourceIds(int siteId, Collection<Integer> resourceIds);

    AuthorizableType getAuthorizableType();

    Class<T> getEntityClass();
}
