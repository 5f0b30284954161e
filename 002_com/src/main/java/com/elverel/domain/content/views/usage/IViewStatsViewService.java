/*
 * Fetches view statistics rows for a single workbook id or for a list of workbook ids.
 */
package com.elverel.domain.content.views.usage;

import java.util.List;

public interface IViewStatsViewService {
    List<? extends IViewStatsView> getViewStatsForWorkbookId(final Integer workbookId);

    List<? extends IViewStatsView> getViewStatsForWorkbookIds(final List<Integer> workbookIds);
}
