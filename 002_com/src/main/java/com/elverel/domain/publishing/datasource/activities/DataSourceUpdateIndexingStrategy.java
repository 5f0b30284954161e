/*
 * Takes a datasource id after a datasource update and queues search work. The datasource gets a
 * children-updating reindex and an owner change notification, then each workbook linked to it gets
 * the same reindex. All scheduling goes through one pending items tracker obtained per call.
 */
package com.elverel.domain.publishing.datasource.activities;

import com.elverel.core.search.IPendingItemsTrackerFactory;
import com.elverel.domain.content.ContentType;
import com.elverel.domain.content.workbooks.dao.IWorkbookDao;
import com.elverel.domain.search.IPendingItemsTracker;
import com.elverel.domain.search.IPendingSearchUpdate;
import com.elverel.domain.search.SearchIndexEntityType;

import java.util.Collection;
import java.util.Objects;
import java.util.function.Consumer;

import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

/**
 * Class to update indexes after datasource update
 */
public class DataSourceUpdateIndexingStrategy implements Consumer<Integer> {

    private final IWorkbookDao m_workbookDao;
    private final IPendingItemsTrackerFactory m_trackerFactory;


    public DataSourceUpdateIndexingStrategy(final IWorkbookDao workbookDao,
                                            final IPendingItemsTrackerFactory trackerFactory) {
        m_workbookDao = Objects.requireNonNull(workbookDao, "workbookDao cannot be null.");
        m_trackerFactory = Objects.requireNonNull(trackerFactory, "trackerFactory cannot be null.");
    }

    /**
     * Propagation REQUIRED joins a caller's transaction when one exists, and rollbackFor Exception
     * marks it for rollback on checked as well as unchecked exceptions, when the call goes through
     * Spring's transactional proxy.
     */
    @Override
    @Transactional(rollbackFor=Exception.class, propagation=Propagation.REQUIRED)
    public void accept(final Integer dataSourceId) {
        // update datasource itself
        final IPendingItemsTracker tracker = m_trackerFactory.getPendingItemsTracker();
        tracker.scheduleForIndexing(SearchIndexEntityType.DATASOURCE, IPendingSearchUpdate.IndexOperation.UPDATE_CHILDREN, dataSourceId);
        tracker.scheduleOwnerChangeNotification(ContentType.DATASOURCE.name(), dataSourceId);

        // update workbooks that are connected to the datasource
        Collection<Integer> workbookIds = m_workbookDao.findByDatasourceId(dataSourceId);
        // Example: datasource 7 used by workbooks 3 and 9 yields three indexing entries and one
        // notification; with no linked workbooks only the datasource itself is queued.
        for (Integer workbookId : workbookIds) {
            tracker.scheduleForIndexing(SearchIndexEntityType.WORKBOOK, IPendingSearchUpdate.IndexOperation.UPDATE_CHILDREN, workbookId);
        }
    }
}
