package com.elverel.core.basedao;

import java.util.List;

/**
 * Persistence operations on an entity type whose rows belong to a site.
 */
public interface IBaseSiteSpecificDao<T> extends IBaseDao<T> {
	/** @return the entity with this id on this site, or null */
	T findBySiteIdAndId(int siteId, int id);

	/** @return the entity with this id on this site, or null */
	T findById(int siteId, int id);

	/** @return the number of the site's rows */
	long getCountBySiteId(int siteId);

	/**
	 * Keyset paging: up to {@code maxItems} of the site's entities whose id is above
	 * {@code startId}, by ascending id.
	 */
	List<T> findBySitePaged(int siteId, int startId, int maxItems);
}
