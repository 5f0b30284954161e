/*
 * Manages the view option rights granted to projects: lookups by project and key, creation of a
 * right row, and removal of one right or of all rights of a project. Reads use the inherited query
 * helpers with positional parameters, and creation goes through the inherited persist. Removals
 * issue bulk JPQL deletes after flushing the entity manager.
 */
package com.elverel.domain.publicservice.viewoption;

import com.elverel.core.basedao.BaseDaoJpa;
import com.elverel.domain.publicservice.viewoption.entity.ProjectViewOptionRight;
import com.elverel.domain.publicservice.viewoption.entity.ViewOptionKey;

import java.util.List;

import org.springframework.stereotype.Repository;

/**
 * Default JPA implementation of {@link IProjectViewOptionRightDao}
 */
@Repository
public class ProjectViewOptionRightDaoJpa extends BaseDaoJpa<ProjectViewOptionRight> implements IProjectViewOptionRightDao {

    public ProjectViewOptionRightDaoJpa() {
        super(ProjectViewOptionRight.class);
    }

    @Override
    public ProjectViewOptionRight fetchRightForProject(final Integer projectId, final ViewOptionKey key) {
        final String query = "SELECT optRight FROM ProjectViewOptionRight optRight WHERE optRight.projectId = ?1 AND optRight.viewOptionKey = ?2";
        return queryForSingleResult(query, new Object[] { projectId, key });
    }

    @Override
    public List<ProjectViewOptionRight> fetchRightsForProject(final Integer projectId) {
        final String query = "SELECT optRight FROM ProjectViewOptionRight optRight WHERE optRight.projectId = ?1";
        return queryForMultipleResults(query, new Object[] { projectId });
    }

    @Override
    public ProjectViewOptionRight addRightToProject(final Integer projectId, final ViewOptionKey key, Integer siteId) {
        // A new right is built from the three arguments and persisted, and the caller gets back
        // the same object that was passed to persist.
        final ProjectViewOptionRight right = new ProjectViewOptionRight();
        right.setProjectId(projectId);
        right.setViewOptionKey(key);
        right.setSiteId(siteId);
        persist(right);
        return right;
    }

    @Override
    public void removeRightFromProject(final Integer projectId, final ViewOptionKey key) {
        // The prior lookup makes the call return early when it yields null for this project and
        // key, so neither the flush nor the delete runs.
        if (fetchRightForProject(projectId, key) == null) {
            return;
        }
        // Flushing first writes pending changes, such as a right just added through
        // addRightToProject, so the bulk delete can match them.
        m_entityManager.flush();
        final String query = "DELETE FROM ProjectViewOptionRight rights WHERE rights.projectId = :projectId AND rights.viewOptionKey = :key";
        m_entityManager.createQuery(query).setParameter("projectId", projectId).setParameter("key", key).executeUpdate();
    }

    @Override
    public void removeAllRightsFromProject(final int projectId) {
        // Uses the same flush-then-bulk-delete pattern as removeRightFromProject, but removes
        // every right of the project regardless of key.
        m_entityManager.flush();
        m_entityManager.createQuery("DELETE FROM ProjectViewOptionRight r WHERE r.projectId = :projectId")
            .setParameter("projectId", projectId).executeUpdate();
    }
}
