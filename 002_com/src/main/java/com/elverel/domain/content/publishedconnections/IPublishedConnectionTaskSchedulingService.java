package com.elverel.domain.content.publishedconnections;

import com.elverel.domain.FilterParams;
import com.elverel.domain.PageOfItems;
import com.elverel.domain.PagingParams;
import com.elverel.domain.SortOrderClause;
import com.elverel.domain.backgroundjobs.ITask;
import com.elverel.domain.user.IAuthenticatedUser;

import java.util.List;

/**
 * Implementation of this interface should be stateless. Anything related to task schedule or extract refresh task
 * should be handled by task scheduling service.
 *
 */
public interface IPublishedConnectionTaskSchedulingService {
    /**
     * Gets extract tasks to be displayed on the extract tab of a site, project, project/workbook/published connection container
     * @param user
     * @param publishedConnectionId
     * @param filterParams
     * @param sortOrderClauses
     * @param pagingParams
     */
    PageOfItems<ITask> getExtractTasks(IAuthenticatedUser user, Integer publishedConnectionId,
                                       FilterParams filterParams, List<SortOrderClause> sortOrderClauses,
                                       PagingParams pagingParams);

    /**
     * Update existing extract refresh task, create new ones or remove existing ones as necessary.
     * @param user
     * @param publishedConnectionId
     * @param extractId
     * @param tableLuids
     */
    void updateExtractTasksIfRequired(IAuthenticatedUser user, Integer publishedConnectionId, String extractId,
                                      List<String> tableLuids);

    /**
     * Deletes all tasks for published connection.
     * @param user
     * @param publishedConnection
     */
    void deleteAllTasks(IAuthenticatedUser user, IPublishedConnection publishedConnection);

    /**
     * Deletes a task by id.
     * @param user
     * @param taskId
     */
    void deleteTaskById(IAuthenticatedUser user, Integer taskId);
}
