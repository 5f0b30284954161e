/*
 * Fixes IAuthorizableDao to IAuthorizableCollection and adds no members of its own.
 */
package com.elverel.domain.collections;

import com.elverel.domain.content.dao.IAuthorizableDao;

public interface ICollectionsAuthorizableDao extends IAuthorizableDao<IAuthorizableCollection> {
}
