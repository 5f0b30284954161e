package com.elverel.domain.authorization;

import com.elverel.core.basedao.IBaseDao;
import com.elverel.domain.authorization.entity.Role;

import java.util.List;

/**
 * Data access for Role entities, adding a site-filtered, display-ordered listing to IBaseDao.
 */
public interface IRoleDao extends IBaseDao<Role>
{
	/**
	 * Returns all roles in display order.
	 * @param filterSiteIds a list of site identifiers used to filter roles.
	 */
	List<Role> getAllRolesInDisplayOrder(List<Integer> filterSiteIds);
}
