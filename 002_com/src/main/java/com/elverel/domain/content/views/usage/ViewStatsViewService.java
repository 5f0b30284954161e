/*
 * Spring component that serves workbook view statistics as IViewStatsView lists; both methods pass
 * their arguments unchanged to ViewsStatViewDaoJpa and return its ViewStatView results as they
 * come.
 */
package com.elverel.domain.content.views.usage;

import com.elverel.domain.content.views.usage.jpa.ViewsStatViewDaoJpa;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class ViewStatsViewService implements IViewStatsViewService
{
    /**
     * Set by Spring field injection after construction, so it is null in an instance built with
     * new.
     */
    @Autowired
    private ViewsStatViewDaoJpa m_viewStatsViewRepository;

    @Override
    public List<? extends IViewStatsView> getViewStatsForWorkbookId(Integer workbookId)
    {
        return m_viewStatsViewRepository.getViewStatsForWorkbookId(workbookId);
    }

    @Override
    public List<? extends IViewStatsView> getViewStatsForWorkbookIds(List<Integer> workbookIds)
    {
        return m_viewStatsViewRepository.getViewStatsForWorkbookIds(workbookIds);
    }

}
