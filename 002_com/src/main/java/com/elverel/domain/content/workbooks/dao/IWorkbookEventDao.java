package com.elverel.domain.content.workbooks.dao;

import com.elverel.core.basedao.IBaseDao;
import com.elverel.domain.FilterParams;
import com.elverel.domain.PagingParams;
import com.elverel.domain.SortOrderClause;
import com.elverel.domain.content.workbooks.WorkbookEventParams;
import com.elverel.domain.content.workbooks.entity.WorkbookEvent;

import java.util.Date;
import java.util.List;

public interface IWorkbookEventDao extends IBaseDao<WorkbookEvent> {

    List<WorkbookEvent> getWorkbookEvents(
            final FilterParams filters,
            final List<SortOrderClause> sortOrders,
            final PagingParams paging);

    /**
     * Takes a cutoff date and returns an int rather than the deleted entities.
     */
    int deleteWorkbookEvents(final Date deleteBefore);

    /**
     * Tries to enqueue a workbook event.
     * @param params the parameters of the event.
     * @param asOfNow the date at insert time.
     */
    int tryEnqueueWorkbookEvent(WorkbookEventParams params, Date asOfNow);
}
