/*
 * Runs JPA queries for data role entities: by project, by owner, by site, by luid and by name
 * within a set of ids. Most finders take a collection and return an empty list (or zero) without
 * querying when it is null or empty. The paged ones filter on id greater than the start id, sort
 * by id and cap the row count. The shared byProjects builder adds the site filter only when a site
 * id is given. fetchStructureInfo uses a native SQL join against the projects table and returns
 * untyped rows rather than entities.
 */
package com.elverel.domain.content.dataroles.jpa;

import com.elverel.core.basedao.BaseSiteSpecificAuthorizableDaoJpa;
import com.elverel.domain.content.AuthorizableType;
import com.elverel.domain.content.ContentType;
import com.elverel.domain.content.dao.IServerContentDao;
import com.elverel.domain.content.dataroles.dao.IDataRoleDao;
import com.elverel.domain.content.dataroles.entity.DataRoleEntity;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import javax.persistence.Query;
import javax.persistence.TypedQuery;
import javax.persistence.criteria.Path;
import javax.persistence.criteria.Root;

import org.springframework.stereotype.Repository;

/**
 * Data access for data roles (table data_roles), also serving as the server content DAO for
 * DATAROLE content. The paged finders page by id: rows with ids above the given start id, by id,
 * at most the given count (DataRoleService passes a start id and a maximum to them).
 */
@Repository
public class DataRoleDaoJpa extends BaseSiteSpecificAuthorizableDaoJpa<DataRoleEntity> implements IDataRoleDao, IServerContentDao {

    public DataRoleDaoJpa() {
        // Hands DataRoleEntity.class to the base class.
        super(DataRoleEntity.class);
    }

    @Override
    protected Path<UUID> getLuidPath(Root<DataRoleEntity> root) {
        // Points the base class's luid lookups at the UUID-typed luidUUID attribute rather than a
        // string column.
        return root.get("luidUUID");
    }

    /**
     * Shared builder for both findByProjectsPaged overloads; a null siteId searches across all
     * sites. Paging example: startId 0 and maxItems 50 give up to the 50 lowest matching ids;
     * passing the last id of that page as the next startId continues after it without skipping or
     * repeating rows.
     */
    private TypedQuery<DataRoleEntity> byProjects(Integer siteId, Collection<Integer> projectIds, int startId, int maxItems) {
        final TypedQuery<DataRoleEntity> query = m_entityManager.createQuery(
                "SELECT d FROM DataRoleEntity d WHERE d.projectId IN (:projectIds) AND d.id > :startId"
                        + (siteId == null ? "" : " AND d.siteId = :siteId") + " ORDER BY d.id", DataRoleEntity.class)
                .setParameter("projectIds", projectIds)
                .setParameter("startId", startId)
                .setMaxResults(maxItems);
        // The siteId parameter is bound only when the clause was added, because JPA rejects
        // setting a parameter the query string does not declare.
        if (siteId != null) {
            query.setParameter("siteId", siteId);
        }
        return query;
    }

    /** The project's data role with this name, or null. */
    @Override
    public DataRoleEntity findByProjectIdAndName(int projectId, String name) {
        // Sorting by id makes the single pick deterministic when duplicate names exist, favouring
        // the lowest id.
        return queryForTop1Result("SELECT d FROM DataRoleEntity d WHERE d.projectId = ?1 AND d.name = ?2 ORDER BY d.id", projectId, name);
    }

    @Override
    public List<DataRoleEntity> findByProjectsPaged(List<Integer> projectIds, int startId, int maxItems) {
        // An empty IN list is not valid JPQL on many providers, so empty input returns an empty
        // list without a query; the same guard recurs in the other collection-based finders.
        if (projectIds == null || projectIds.isEmpty()) {
            return new ArrayList<>();
        }
        // This overload is not limited to one site, unlike the one below.
        return byProjects(null, projectIds, startId, maxItems).getResultList();
    }

    @Override
    public List<DataRoleEntity> findByProjectsPaged(int siteId, Collection<Integer> projectIds, int startId, int maxItems) {
        if (projectIds == null || projectIds.isEmpty()) {
            return new ArrayList<>();
        }
        // Same query, but restricted to one site.
        return byProjects(siteId, projectIds, startId, maxItems).getResultList();
    }

    @Override
    public List<Integer> findIdsByProjectsPaged(Collection<Integer> projectIds, int startId, int maxItems) {
        if (projectIds == null || projectIds.isEmpty()) {
            return new ArrayList<>();
        }
        // Returns ids only, with the same id-based paging as byProjects, for callers that don't
        // need full entities.
        return m_entityManager.createQuery(
                "SELECT d.id FROM DataRoleEntity d WHERE d.projectId IN (:projectIds) AND d.id > :startId ORDER BY d.id", Integer.class)
                .setParameter("projectIds", projectIds)
                .setParameter("startId", startId)
                .setMaxResults(maxItems)
                .getResultList();
    }

    @Override
    public int getCountByProjects(List<Integer> projectIds) {
        if (projectIds == null || projectIds.isEmpty()) {
            return 0;
        }
        // COUNT yields a Long; intValue narrows it, so only counts up to Integer.MAX_VALUE come
        // through unchanged.
        return m_entityManager.createQuery("SELECT COUNT(d) FROM DataRoleEntity d WHERE d.projectId IN (:projectIds)", Long.class)
                .setParameter("projectIds", projectIds)
                .getSingleResult().intValue();
    }

    @Override
    public List<Integer> findIdsOwnedByUserIds(Collection<Integer> userIds, int startId, int maxItems) {
        if (userIds == null || userIds.isEmpty()) {
            return new ArrayList<>();
        }
        // Matches on the data role's own ownerId, not the owner of its project, and pages by id.
        return m_entityManager.createQuery(
                "SELECT d.id FROM DataRoleEntity d WHERE d.ownerId IN (:userIds) AND d.id > :startId ORDER BY d.id", Integer.class)
                .setParameter("userIds", userIds)
                .setParameter("startId", startId)
                .setMaxResults(maxItems)
                .getResultList();
    }

    @Override
    public List<DataRoleEntity> findBySiteIdAndLuids(int siteId, Collection<UUID> luids) {
        if (luids == null || luids.isEmpty()) {
            return new ArrayList<>();
        }
        // Not paged; returns every match at once, so the size of luids bounds the result.
        return m_entityManager.createQuery(
                "SELECT d FROM DataRoleEntity d WHERE d.siteId = :siteId AND d.luidUUID IN (:luids) ORDER BY d.id", DataRoleEntity.class)
                .setParameter("siteId", siteId)
                .setParameter("luids", luids)
                .getResultList();
    }

    // ---- authorizable ----

    @Override
    public DataRoleEntity findByLuid(int siteId, String luid) {
        // A null or malformed luid string, e.g. "abc", makes UUID.fromString throw, and the method
        // returns null instead of propagating the exception.
        final UUID luidUuid;
        try {
            luidUuid = UUID.fromString(luid);
        } catch (IllegalArgumentException | NullPointerException e) {
            return null;
        }
        // Delegates to the inherited UUID-based lookup.
        return findBySiteIdAndLuid(siteId, luidUuid);
    }

    @Override
    public List<Integer> findIdsByLuids(int siteId, List<UUID> luids) {
        if (luids == null || luids.isEmpty()) {
            return new ArrayList<>();
        }
        return m_entityManager.createQuery(
                "SELECT d.id FROM DataRoleEntity d WHERE d.siteId = :siteId AND d.luidUUID IN (:luids) ORDER BY d.id", Integer.class)
                .setParameter("siteId", siteId)
                .setParameter("luids", luids)
                .getResultList();
    }

    @Override
    public AuthorizableType getAuthorizableType() {
        // Identifies this DAO as the one that handles data role authorizables.
        return AuthorizableType.DataRole;
    }

    @Override
    public Class<DataRoleEntity> getEntityClass() {
        // m_type is the inherited field.
        return m_type;
    }

    // ---- server content ----

    @Override
    public ContentType handledContentType() {
        // Declares which content type this server content DAO serves.
        return ContentType.DATAROLE;
    }

    /** Rows of data role id, owner id, project id, project owner id, project locked. */
    @Override
    public List<Object[]> fetchStructureInfo(Set<Integer> contentIds) {
        if (contentIds == null || contentIds.isEmpty()) {
            return new ArrayList<>();
        }
        // The LEFT JOIN keeps data roles whose project row is missing; their last three columns
        // come back null. Column order is fixed, so callers index the rows 0 to 4.
        final Query query = m_entityManager.createNativeQuery(
                "SELECT d.id, d.owner_id, d.project_id, p.owner_id AS project_owner_id, p.controlled_permissions_enabled"
                        + " FROM data_roles d LEFT JOIN projects p ON p.id = d.project_id WHERE d.id IN (:contentIds)");
        query.setParameter("contentIds", contentIds);
        // An untyped native Query returns a raw List, so the cast to Object[] rows is unchecked.
        @SuppressWarnings("unchecked")
        final List<Object[]> rows = query.getResultList();
        return rows;
    }

    @Override
    public List<Integer> findIdsBySitePaged(int siteId, int startId, int count) {
        // No empty-input guard is needed here; an unknown site simply yields an empty page.
        return m_entityManager.createQuery(
                "SELECT d.id FROM DataRoleEntity d WHERE d.siteId = :siteId AND d.id > :startId ORDER BY d.id", Integer.class)
                .setParameter("siteId", siteId)
                .setParameter("startId", startId)
                .setMaxResults(count)
                .getResultList();
    }

    @Override
    public List<Integer> getContentIdsByNameAndIds(String name, Set<Integer> ids) {
        if (ids == null || ids.isEmpty()) {
            return new ArrayList<>();
        }
        // The name must match exactly, and only ids inside the given set are returned, sorted
        // ascending.
        return m_entityManager.createQuery(
                "SELECT d.id FROM DataRoleEntity d WHERE d.name = :name AND d.id IN (:ids) ORDER BY d.id", Integer.class)
                .setParameter("name", name)
                .setParameter("ids", ids)
                .getResultList();
    }
}
