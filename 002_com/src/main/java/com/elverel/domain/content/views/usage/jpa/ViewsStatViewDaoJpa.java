/*
 * Repository for ViewStatView rows that selects them by one workbook id or by a list of workbook
 * ids through the base DAO query helper.
 */
package com.elverel.domain.content.views.usage.jpa;

import com.elverel.core.basedao.BaseDaoJpa;
import com.elverel.domain.content.views.usage.entity.ViewStatView;

import java.util.List;

import org.springframework.stereotype.Repository;

@Repository
public class ViewsStatViewDaoJpa extends BaseDaoJpa<ViewStatView>
{
    public ViewsStatViewDaoJpa()
    {
        super(ViewStatView.class);
    }

    public List<ViewStatView> getViewStatsForWorkbookId(Integer workbookId)
    {
        // The JPQL names the entity attribute m_workbookId rather than the column, because
        // ViewStatView is mapped through its fields.
        String queryString = "SELECT w " +
                "FROM ViewStatView w " +
                "WHERE w.m_workbookId = ?1";
        return this.queryForMultipleResults(queryString, workbookId);
    }

    public List<ViewStatView> getViewStatsForWorkbookIds(List<Integer> workbookIds)
    {
        // The whole list is bound to ?1 as a single collection-valued parameter.
        String queryString = "SELECT w " +
                "FROM ViewStatView w " +
                "WHERE w.m_workbookId IN (?1)";
        return this.queryForMultipleResults(queryString, workbookIds);
    }

}
