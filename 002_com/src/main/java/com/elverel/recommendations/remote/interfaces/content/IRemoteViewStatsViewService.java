package com.elverel.recommendations.remote.interfaces.content;

import java.util.List;

/**
 * Service for reading View Stats data.
 */
public interface IRemoteViewStatsViewService {

    /**
     * Get collection of view stats by list of workbook ids
     * @param workbookIds collection of workbook ids
     * @return Collection of IRemoteViewStats.
     */
    List<IRemoteViewStats> getViewStatsForWorkbookIds(List<Integer> workbookIds);

    /**
     * Get collection of view stats by workbook id
     * @param workbookId workbook id
     * @return Collection of IRemoteViewStats.
     */
    List<IRemoteViewStats> getViewStatsForWorkbookId(Integer workbookId);

}
