/*
 * Schedules an extract refresh for a just-published datasource, but only when the datasource
 * service allows that operation for the user; the workbook action follows the same pattern with
 * its own service and target type.
 */
package com.elverel.domain.publishing.bundles.action;

import com.elverel.domain.backgroundjobs.ISchedulingService;
import com.elverel.domain.backgroundjobs.ITask;
import com.elverel.domain.content.ContentType;
import com.elverel.domain.content.datasources.IDatasourceService;
import com.elverel.domain.publishing.bundles.interfaces.IExtractAction;
import com.elverel.domain.publishing.bundles.interfaces.IPublishActionResult;
import com.elverel.domain.user.IAuthenticatedUser;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class ExtractDatasourceAction implements IExtractAction {


    private final ISchedulingService m_schedulingService;
    private final IDatasourceService m_datasourceService;

    @Autowired
    ExtractDatasourceAction(ISchedulingService schedulingService,
                            IDatasourceService datasourceService) {

        m_schedulingService = schedulingService;
        m_datasourceService = datasourceService;
    }

    @Override
    public ContentType getSupportedContentType() {
        return ContentType.DATASOURCE;
    }

    @Override
    public boolean scheduleExtractForContent(final IAuthenticatedUser authUser, final IPublishActionResult publishedContent) {
        // The permission check uses the same task type that is scheduled below, so the check and
        // the job stay in step; on a refusal nothing is scheduled and the caller gets false.
        if (m_datasourceService.isExtractOperationAllowed(
                authUser,
                publishedContent.getContentId(),
                ITask.TaskType.RefreshExtractTask)) {
            // Content id and name come from the publish result, while the site id comes from the
            // authenticated user.
            m_schedulingService.runExtractTask(
                    authUser,
                    ITask.TaskType.RefreshExtractTask,
                    ITask.TargetType.Datasource,
                    publishedContent.getContentId(),
                    publishedContent.getContentName(),
                    authUser.getSiteId());
            // True only reports that runExtractTask returned without throwing; it says nothing
            // about the refresh's outcome.
            return true;
        }
        return false;
    }
}
