package com.elverel.core.basedao;

import java.util.Collection;
import java.util.List;

/**
 * Persistence operations on a site's entities that carry permissions.
 */
public interface IBaseSiteSpecificAuthorizableDao<T> extends IBaseSiteSpecificDao<T> {
	/** @return the ids among these that exist on the site */
	List<Integer> getExistingResourceIds(int siteId, Collection<Integer> resourceIds);
}
