package com.elverel.domain.extracts.dao;

import com.elverel.core.basedao.IBaseDao;
import com.elverel.domain.extracts.entity.ExtractOperationEntity;

import java.util.Collection;
import java.util.List;
import java.util.Set;

/**
 * Data Access Object class that handles extract operation persistence.
 */
public interface IExtractOperationDao extends IBaseDao<ExtractOperationEntity> {

    /**
     * @param daysToKeep the number of days of retention for extract operations
     * @return a list of extract operations where the updated date is older than the number of days to retain
     */
    List<ExtractOperationEntity> findInactiveExtractOperations(int daysToKeep);

    /**
     * Returns the documentDataId of every extract operation, repeats included.
     */
    List<String> getReducedWorkbookSosIds();

    Set<Integer> findAssociatedWorkbookIdsByStatusIds(Collection<Integer> workbookIds,
            Collection<Integer> statusIds);

    /**
     * Results are sorted by updatedAt, newest first.
     */
    List<ExtractOperationEntity> findForUserByWorkbookAndStatus(int userId, int workbookId,
            Collection<Integer> statusIds);

    /**
     * An empty list is a no-op.
     */
    void deleteByIds(List<Integer> ids);

    /**
     * Matches by session rather than by workbook, sorted newest first.
     */
    List<ExtractOperationEntity> findForNewWorkbookBySessionIdAndStatus(String sessionId,
            Collection<Integer> statusIds);
}
