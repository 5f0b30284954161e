/*
 * Site-scoped DAO contract for entities that carry a tombstone flag, adding bulk lookup by ids,
 * tombstone persistence, deletion and detaching.
 */
package com.elverel.domain.content;

import com.elverel.core.basedao.IBaseSiteSpecificDao;

import java.io.Serializable;
import java.util.Collection;
import java.util.List;

public interface IBaseSiteTombstoneDaoJpa<T extends Serializable & ITombstoneableAsset> extends IBaseSiteSpecificDao<T> {
    List<T> findBySiteIdAndIds(int siteId, Collection<Integer> ids);


    void persistTombstone(T entity);

    void deleteById(int id, boolean purge);

    boolean deleteById(int id, int siteId);

    /**
     * Takes the id first and the site id second, the reverse of findBySiteIdAndIds.
     */
    T findBySiteIdAndIdIncludeTombstoned(int id, int siteId);

    void detach(T entity);
}
