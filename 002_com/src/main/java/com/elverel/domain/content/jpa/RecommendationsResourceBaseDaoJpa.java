package com.elverel.domain.content.jpa;

import java.io.Serializable;

/**
 * Abstract class providing some common implementations for all Recommendations Dao classes dealing
 * with RemoteId-based resources (workbooks and datasources, for example).
 */
public abstract class RecommendationsResourceBaseDaoJpa<T extends Serializable> extends RecommendationsBaseDaoJpa<T> {

    /**
     * Package-private, so only DAOs in this package can extend this class.
     */
    RecommendationsResourceBaseDaoJpa(Class<T> type) {
        super(type);
    }

    /**
     * Lookup and deletion key on the remote id, not the entity's own id.
     */
    public abstract T findByRemoteId(final int remoteId);

    public abstract void deleteByRemoteId(final int remoteId);

}
