package com.elverel.domain.export;

import javax.persistence.EntityManager;

/**
 * <p>
 * For copying an exportable type of entity
 * </p>
 */
public interface ICopyAction {
    /**
     * Copies the entity copiedId within siteId using the given EntityManager.
     */
    public int copy(EntityManager em, String siteId, String copiedId);
}
