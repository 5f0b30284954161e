/*
 * Reads and deletes the per-project view option rows through the JPA entity manager inherited from
 * BaseDaoJpa. Lookups are JPQL selects filtered by project id, and optionally by key. Deletions
 * are bulk JPQL deletes, and each one flushes the entity manager first so that pending changes are
 * written before it runs.
 */
package com.elverel.domain.publicservice.viewoption;

import com.elverel.core.basedao.BaseDaoJpa;
import com.elverel.domain.publicservice.viewoption.entity.ProjectViewOption;
import com.elverel.domain.publicservice.viewoption.entity.ViewOptionKey;

import java.util.List;

import org.springframework.stereotype.Repository;

@Repository
public class ProjectViewOptionDaoJpa extends BaseDaoJpa<ProjectViewOption> implements IProjectViewOptionDao {

    public ProjectViewOptionDaoJpa() {
        // Binds the inherited generic DAO operations to the ProjectViewOption entity.
        super(ProjectViewOption.class);
    }

    @Override
    public List<ProjectViewOption> fetchViewOptionsForProject(Integer projectId) {
        String queryString = "SELECT opt FROM ProjectViewOption opt WHERE opt.projectId = :projectId";
        // Returns every option row for the project, or an empty list if the project has none.
        return m_entityManager.createQuery(queryString, ProjectViewOption.class).setParameter("projectId", projectId).getResultList();
    }

    @Override
    public ProjectViewOption fetchViewOptionForProject(Integer projectId, ViewOptionKey key) {
        final String query = "SELECT opt FROM ProjectViewOption opt WHERE opt.projectId = ?1 AND opt.viewOptionKey = ?2";
        return queryForSingleResult(query, new Object[] {projectId, key});
    }

    @Override
    public void deleteAllViewOptionsForProject(final int projectId) {
        // Bulk JPQL deletes run directly in the database and bypass the persistence context, so
        // pending inserts or updates are flushed first and are included in the delete.
        m_entityManager.flush(); 
        m_entityManager.createQuery("DELETE FROM ProjectViewOption opt WHERE opt.projectId = :projectId")
                .setParameter("projectId", projectId).executeUpdate();
    }

    @Override
    public void deleteAllViewOptionsByKeyForProject(final Integer projectId, final ViewOptionKey key) {
        m_entityManager.flush();
        // Removes only the rows that match both the project and the key; the project's rows for
        // other keys remain.
        m_entityManager.createQuery("DELETE FROM ProjectViewOption opt WHERE opt.projectId = :projectId AND opt.viewOptionKey = :key")
            .setParameter("projectId", projectId)
            .setParameter("key", key)
            .executeUpdate();
    }

}
