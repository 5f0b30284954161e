/*
 * Looks up view option keys by name and serves the full key list from an in-memory cache that is
 * filled on first use.
 */
package com.elverel.domain.publicservice.viewoption;

import com.elverel.core.basedao.BaseDaoJpa;
import com.elverel.domain.publicservice.viewoption.entity.ViewOptionKey;

import java.util.Collections;
import java.util.List;

import org.springframework.stereotype.Repository;

/**
 * JPA implementation of {@link IViewOptionKeyDao}
 */
@Repository
public class ViewOptionKeyDaoJpa extends BaseDaoJpa<ViewOptionKey> implements IViewOptionKeyDao {
    /**
     * Null until the first fetchAll call; afterwards it holds the read-only wrapped list.
     */
    private List<ViewOptionKey> m_allViewOptions;

    public ViewOptionKeyDaoJpa() {
        super(ViewOptionKey.class);
    }

    @Override
    public ViewOptionKey findByName(String name) {
        return super.queryForSingleResult("SELECT key FROM ViewOptionKey key WHERE key.name = ?1",
                new Object[] { name });
    }

    /**
     * Synchronized so that concurrent first callers load from the database only once; keys added
     * to the table after that load are not returned by this method.
     */
    @Override
    public synchronized List<ViewOptionKey> fetchAll() {
        // Loaded once and cached for the lifetime of this DAO.
        if (m_allViewOptions == null) {
            m_allViewOptions = Collections.unmodifiableList(fetchAllFromDB());
        }

        return m_allViewOptions;
    }

    private List<ViewOptionKey> fetchAllFromDB() {
        return super.queryForMultipleResults("SELECT key FROM ViewOptionKey key", new Object[] {});
    }
}
