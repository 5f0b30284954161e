/*
 * Spring service that forwards view-statistics queries for workbooks and data sources to the
 * injected WorkgroupService and returns the results unchanged. For a data source it makes two
 * separate calls, one for the count of connected workbooks and one for their summed views. It
 * bundles both with the id into an immutable DatasourceStats value.
 */
package com.elverel.recommendations.ml.matrix;

import com.elverel.recommendations.remote.interfaces.content.IRemoteViewStats;
import com.elverel.recommendations.service.WorkgroupService;

import java.util.List;

import javax.inject.Inject;

import org.springframework.stereotype.Service;

@Service
public class ViewStatsService {

    private final WorkgroupService m_workgroupService;

    @Inject
    public ViewStatsService(WorkgroupService workgroupService) {
        m_workgroupService = workgroupService;
    }

    public List<IRemoteViewStats> getViewStatsForWorkbook(int workbookId) {
        return m_workgroupService.getViewStatsForWorkbookId(workbookId);
    }

    public List<IRemoteViewStats> getViewStatsForWorkbooks(List<Integer> workbookIds) {
        return m_workgroupService.getViewStatsForWorkbookIds(workbookIds);
    }

    public DatasourceStats getDatasourceStats(Integer datasourceId) {
        // The count and the view sum are boxed Long values passed through exactly as the workgroup
        // service returns them.
        return new DatasourceStats(datasourceId, m_workgroupService.getDatasourceConnectedWorkbooksCount(datasourceId),
                                   m_workgroupService.getDatasourceConnectedWorkbookViews(datasourceId));
    }

    /**
     * Immutable holder of one data source's id, the number of workbooks connected to it and the
     * total views across those workbooks.
     */
    public static class DatasourceStats {

        private final int m_datasourceId;
        private final Long m_countOfConnectedWorkbooks;
        private final Long m_sumOfConnectedWorkbookViews;

        public DatasourceStats(int datasourceId, Long countOfConnectedWorkbooks, Long sumOfConnectedWorkbookViews) {
            m_datasourceId = datasourceId;
            m_countOfConnectedWorkbooks = countOfConnectedWorkbooks;
            m_sumOfConnectedWorkbookViews = sumOfConnectedWorkbookViews;
        }

        public int getDatasourceId() {
            return m_datasourceId;
        }

        public Long getCountOfConnectedWorkbooks() {
            return m_countOfConnectedWorkbooks;
        }

        public Long getSumOfConnectedWorkbookViews() {
            return m_sumOfConnectedWorkbookViews;
        }
    }
}
