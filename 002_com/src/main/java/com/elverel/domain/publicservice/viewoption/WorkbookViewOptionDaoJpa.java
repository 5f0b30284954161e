/*
 * Handles the view option rows attached to workbooks: listing, single lookups, bulk deletion, and
 * seeding a workbook with its project's options. The copy step is a native SQL insert-select that
 * runs entirely in the database, so no entities are loaded or created in the persistence context.
 */
package com.elverel.domain.publicservice.viewoption;

import com.elverel.core.basedao.BaseDaoJpa;
import com.elverel.domain.publicservice.viewoption.entity.ViewOptionKey;
import com.elverel.domain.publicservice.viewoption.entity.WorkbookViewOption;

import java.util.List;

import org.springframework.stereotype.Repository;

@Repository
public class WorkbookViewOptionDaoJpa extends BaseDaoJpa<WorkbookViewOption> implements IWorkbookViewOptionDao {

    public WorkbookViewOptionDaoJpa() {
        super(WorkbookViewOption.class);
    }

    @Override
    public List<WorkbookViewOption> fetchViewOptionsForWorkbook(int workbookId) {
        // LEFT JOIN FETCH loads each option's key in the same query, so reading the key afterwards
        // needs no extra query per row.
        String queryString = "SELECT opt FROM WorkbookViewOption opt " +
                " LEFT JOIN FETCH opt.viewOptionKey WHERE opt.workbook = :workbookId";
        return m_entityManager.createQuery(queryString, WorkbookViewOption.class).setParameter("workbookId", workbookId).getResultList();
    }

    @Override
    public WorkbookViewOption fetchViewOptionForWorkbook(int workbookId, ViewOptionKey key) {
        final String query = "SELECT opt FROM WorkbookViewOption opt WHERE opt.workbook = ?1 AND opt.viewOptionKey = ?2";
        return queryForSingleResult(query, new Object[] {workbookId, key});
    }

    @Override
    public void deleteAllViewOptionsForWorkbook(int workbookId) {
        // Flushes first so pending workbook option changes reach the database before the bulk
        // delete runs.
        m_entityManager.flush();
        m_entityManager.createQuery("DELETE FROM WorkbookViewOption opt WHERE opt.workbook = :workbookId")
            .setParameter("workbookId", workbookId).executeUpdate();
    }

    @Override
    public void copyViewOptionsFromProjectToWorkbook(final Integer projectId, int workbookId) {
        // Copies the key id and value of each project option row and writes the given workbook id
        // as a constant into every inserted row; for example, three rows for the project produce
        // three workbook rows. Rows already present for the workbook are left in place.
        final String query =
            "INSERT INTO workbooks_view_options(view_option_key_id, value, workbook_id) " +
            "SELECT view_option_key_id, value, :workbookId " +
            "FROM projects_view_options AS projopts " +
            "WHERE projopts.project_id = :projectId";
        m_entityManager.createNativeQuery(query)
            .setParameter("workbookId", workbookId)
            .setParameter("projectId", projectId)
            .executeUpdate();
    }
}
