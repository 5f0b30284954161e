/*
 * Answers the generic content-DAO questions for lenses: structure rows for permission work, id
 * pages per site, per-site counts and name lookups among given ids. handledContentType ties this
 * DAO to LENS. Each query method issues a single query through the injected entity manager, and
 * the two that take id sets return a fresh empty list without querying when the set is null or
 * empty.
 */
package com.elverel.domain.content.lenses.jpa;

import com.elverel.domain.content.ContentType;
import com.elverel.domain.content.dao.IServerContentDao;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;

import org.springframework.stereotype.Repository;

/**
 * The server content DAO for LENS content (table lenses): what the permission mapper and the
 * content services read of a lens's place in its project.
 */
@Repository
public class LensDaoJpa implements IServerContentDao {

    @PersistenceContext
    private EntityManager m_entityManager;

    @Override
    public ContentType handledContentType() {
        return ContentType.LENS;
    }

    /** Rows of lens id, owner id, project id, project owner id, project locked. */
    @Override
    @SuppressWarnings("unchecked")
    public List<Object[]> fetchStructureInfo(Set<Integer> contentIds) {
        // An empty IN list is not valid SQL, so null or empty input returns a new list without a
        // query.
        if (contentIds == null || contentIds.isEmpty()) {
            return new ArrayList<>();
        }
        // The LEFT JOIN keeps lenses with no project; for them the last three columns come back
        // null.
        return m_entityManager.createNativeQuery(
                "SELECT l.id, l.owner_id, l.project_id, p.owner_id AS project_owner_id, p.controlled_permissions_enabled"
                        + " FROM lenses l LEFT JOIN projects p ON p.id = l.project_id WHERE l.id IN (:contentIds)")
                .setParameter("contentIds", contentIds).getResultList();
    }

    @Override
    public List<Integer> findIdsBySitePaged(int siteId, int startId, int count) {
        // Keyset paging: the next call passes the largest id of this page as startId. Ids ascend,
        // so no row is repeated or skipped between pages.
        return m_entityManager.createQuery(
                "SELECT l.id FROM Lens l WHERE l.siteId = :siteId AND l.id > :startId ORDER BY l.id", Integer.class)
                .setParameter("siteId", siteId).setParameter("startId", startId).setMaxResults(count).getResultList();
    }

    @Override
    public long getCountBySiteId(int siteId) {
        // A JPQL count yields a Long, hence Long.class and the long result.
        return m_entityManager.createQuery("SELECT count(l) FROM Lens l WHERE l.siteId = :siteId", Long.class)
                .setParameter("siteId", siteId).getSingleResult();
    }

    @Override
    public List<Integer> getContentIdsByNameAndIds(String name, Set<Integer> ids) {
        if (ids == null || ids.isEmpty()) {
            return new ArrayList<>();
        }
        return m_entityManager.createQuery(
                "SELECT l.id FROM Lens l WHERE l.name = :name AND l.id IN (:ids) ORDER BY l.id", Integer.class)
                .setParameter("name", name).setParameter("ids", ids).getResultList();
    }
}
