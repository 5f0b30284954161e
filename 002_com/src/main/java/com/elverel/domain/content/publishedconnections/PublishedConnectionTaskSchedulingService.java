package com.elverel.domain.content.publishedconnections;

import com.elverel.domain.FilterParams;
import com.elverel.domain.PageOfItems;
import com.elverel.domain.PagingParams;
import com.elverel.domain.SortOrderClause;
import com.elverel.domain.backgroundjobs.ISchedulingService;
import com.elverel.domain.backgroundjobs.ITask;
import com.elverel.domain.user.IAuthenticatedUser;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class PublishedConnectionTaskSchedulingService implements IPublishedConnectionTaskSchedulingService {

    private final Logger m_logger;
    private final ISchedulingService m_schedulingService;

    @Autowired
    public PublishedConnectionTaskSchedulingService(ISchedulingService schedulingService) {
        // getClass() keys the logger to the runtime class, so a subclass logs under its own name.
        m_logger = LoggerFactory.getLogger(getClass());

        m_schedulingService = schedulingService;
    }

    /**
     * Get the extract tasks associated with a published connection.
     *
     * @param actor                actor who called the API.
     * @param publishedConnectionId unique identifier of the published connection whose extract tasks to get.
     * @param filterParams         filtering criteria used to filter the data
     * @param sortOrderClauses     list of ordering clauses used to order the data
     * @param pagingParams         paging details used to page the data
     * @return the paged list of all matching extract tasks.
     */
    @Override
    public PageOfItems<ITask> getExtractTasks(IAuthenticatedUser actor, Integer publishedConnectionId, FilterParams filterParams, List<SortOrderClause> sortOrderClauses, PagingParams pagingParams) {
        return m_schedulingService.getExtractTasks(actor, null, null, publishedConnectionId, filterParams, sortOrderClauses, pagingParams);
    }

    /**
     * Update extract tasks in the backgrounder with each samples pconn's name and list of tables
     *
     * @param actor                                       actor who called the API.
     * @param publishedConnectionId                       the id of the pconn
     * @param publishedConnectionName                     the current name of the pconn
     * @param tableLuids                                  the current list of pconn tables for the sample pconn
     */
    @Override
    public void updateExtractTasksIfRequired(IAuthenticatedUser actor, Integer publishedConnectionId, String publishedConnectionName, List<String> tableLuids) {
        // Only itemsInPage of this single page is walked; tasks outside it are neither updated nor
        // deleted.
        PageOfItems<ITask> existingTasks = getExtractTasks(actor, publishedConnectionId, FilterParams.empty(), Collections.emptyList(), new PagingParams(0, null));

        // No tasks means nothing to reconcile; nothing is deleted.
        if (existingTasks == null || existingTasks.itemsInPage == null || existingTasks.itemsInPage.isEmpty()) {
            m_logger.info("No backgrounder tasks found for pconn {}", publishedConnectionId);
            return;
        }

        for (ITask existingTask : existingTasks.itemsInPage) {

            List<Object> existingPConnArgs = existingTask.getArgs();
            // Tasks must carry exactly eight args: slot 1 is the name, slot 5 the delimited
            // tables. Malformed tasks are logged and kept, not deleted.
            if (existingPConnArgs == null || existingPConnArgs.size() != 8) {
                m_logger.error("pconn {} has incorrect backgrounder task args {} in task {}",
                        publishedConnectionId,
                        existingPConnArgs,
                        existingTask.getId());
                continue;
            }

            Object name = existingPConnArgs.get(1);
            Object tables = existingPConnArgs.get(5);

            // A task with no table list is dropped, since there is nothing to keep.
            if (tables == null) {
                deleteTaskById(actor, existingTask.getId());
                continue;
            }

            // String.split treats the delimiter as a regex and drops trailing empty parts; an
            // empty string still yields one empty entry.
            List<String> tableList = Arrays.stream(tables.toString().split(m_schedulingService.getFieldDelimiter())).collect(Collectors.toList());

            // Only keep the extract task tables that match the tables in the current sample pconn
            tableList.retainAll(tableLuids);
            String delimitedTables = m_schedulingService.delimitFields(tableList);

            // if none of the tables match anymore then delete the backgrounder task
            if (tableList.size() == 0) {
                deleteTaskById(actor, existingTask.getId());
                m_logger.info("Deleted extract backgrounder task {} for pconn {}", existingTask.getId(), publishedConnectionId);
                continue;
            }

            // check if the gb task name and the tables need to be updated
            if (!delimitedTables.equals(tables) || !publishedConnectionName.equals(name)) {
                // add the pconn existingPConnArgs and update the gb task name and tables
                List<Object> pconnArgs = new ArrayList<>();
                // All eight slots keep their positions; only slot 1 (name) and slot 5 (tables)
                // take new values.
                pconnArgs.add(existingPConnArgs.get(0));
                pconnArgs.add(publishedConnectionName);
                pconnArgs.add(existingPConnArgs.get(2));
                pconnArgs.add(existingPConnArgs.get(3));
                pconnArgs.add(existingPConnArgs.get(4));
                pconnArgs.add(m_schedulingService.delimitFields(tableList));
                pconnArgs.add(existingPConnArgs.get(6));
                pconnArgs.add(existingPConnArgs.get(7));

                m_schedulingService.setPConnArgsForExtractTask(actor, existingTask.getId(), pconnArgs, existingTask.getType());
                m_logger.info("Updated extract backgrounder task {} for pconn {} with tables {}", existingTask.getId(), publishedConnectionId, tableList);
            }
        }
    }

    /**
     * Delete all extract tasks for a published connection.
     *
     * @param actor               actor who called the API.
     * @param publishedConnection corresponding published connection object for which extract tasks are being deleted.
     */
    @Override
    public void deleteAllTasks(IAuthenticatedUser actor, IPublishedConnection publishedConnection) {
        // Removes every task whose target is this published connection, not only those seen by
        // updateExtractTasksIfRequired.
        m_schedulingService.deleteTasksByObject(actor, ITask.TargetType.PublishedConnection, publishedConnection);
    }

    public void deleteTaskById(IAuthenticatedUser actor, Integer taskId) {
        m_schedulingService.deleteExtractTask(actor, taskId);
    }
}
