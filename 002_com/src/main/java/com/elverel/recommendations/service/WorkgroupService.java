/*
 * Spring service that combines remote authorization, workbook and view-stats services to answer
 * view-count questions. The two workbook methods pass straight through to the view-stats service.
 * The datasource methods first fetch the authenticated service-process user and query the workbook
 * service on that user's behalf; the view-count method then sums view counts over the returned
 * workbook ids.
 */
package com.elverel.recommendations.service;

import com.elverel.recommendations.remote.interfaces.authorization.IRemoteAuthorizationService;
import com.elverel.recommendations.remote.interfaces.content.IRemoteViewStats;
import com.elverel.recommendations.remote.interfaces.content.IRemoteViewStatsViewService;
import com.elverel.recommendations.remote.interfaces.content.IRemoteWorkbookService;
import com.elverel.recommendations.remote.interfaces.user.IRemoteAuthenticatedUser;

import java.util.List;

import javax.inject.Inject;

import org.springframework.stereotype.Service;

@Service
public class WorkgroupService {
    private final IRemoteAuthorizationService m_authorizationService;
    private final IRemoteWorkbookService m_workbookService;
    private final IRemoteViewStatsViewService m_viewStatsViewService;

    /**
     * All three remote services are supplied by injection and kept in final fields.
     */
    @Inject
    public WorkgroupService(
            final IRemoteAuthorizationService authorizationService,
            final IRemoteWorkbookService workbookService,
            final IRemoteViewStatsViewService viewStatsViewService) {
        m_authorizationService = authorizationService;
        m_workbookService = workbookService;
        m_viewStatsViewService = viewStatsViewService;
    }

    public List<IRemoteViewStats> getViewStatsForWorkbookIds(List<Integer> workbookIds) {
        return m_viewStatsViewService.getViewStatsForWorkbookIds(workbookIds);
    }

    public List<IRemoteViewStats> getViewStatsForWorkbookId(Integer workbookId) {
        return m_viewStatsViewService.getViewStatsForWorkbookId(workbookId);
    }

    /**
     * Total views over all workbooks connected to the datasource; an empty workbook list sums to
     * 0. The sum is computed as an int and widened on return.
     */
    public long getDatasourceConnectedWorkbookViews(final Integer datasourceId) {
        final IRemoteAuthenticatedUser user = m_authorizationService.getAuthenticatedServiceProcessUser();
        final List<Integer> workbookIds =
                m_workbookService.getDatasourceConnectedWorkbookIds(user, datasourceId);
        return getViewStatsForWorkbookIds(workbookIds).stream()
                .mapToInt(vs -> vs.getViewCount()).sum();
    }

    /**
     * Same user lookup as above, but the count comes directly from the workbook service, without
     * loading view stats.
     */
    public long getDatasourceConnectedWorkbooksCount(final Integer datasourceId) {
        final IRemoteAuthenticatedUser user = m_authorizationService.getAuthenticatedServiceProcessUser();
        return m_workbookService.getDatasourceConnectedWorkbooksCount(user, datasourceId);
    }
}
