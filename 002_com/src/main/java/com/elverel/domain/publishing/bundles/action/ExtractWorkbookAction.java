/*
 * Schedules an extract refresh for a just-published workbook when the workbook service permits it,
 * mirroring the datasource action but targeting ITask.TargetType.Workbook.
 */
package com.elverel.domain.publishing.bundles.action;

import com.elverel.domain.backgroundjobs.ISchedulingService;
import com.elverel.domain.backgroundjobs.ITask;
import com.elverel.domain.content.ContentType;
import com.elverel.domain.content.workbooks.IWorkbookService;
import com.elverel.domain.publishing.bundles.interfaces.IExtractAction;
import com.elverel.domain.publishing.bundles.interfaces.IPublishActionResult;
import com.elverel.domain.user.IAuthenticatedUser;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class ExtractWorkbookAction implements IExtractAction {


    private final ISchedulingService m_schedulingService;
    private final IWorkbookService m_workbookService;

    @Autowired
    ExtractWorkbookAction(ISchedulingService schedulingService,
                          IWorkbookService workbookService) {

        m_schedulingService = schedulingService;
        m_workbookService = workbookService;
    }

    @Override
    public ContentType getSupportedContentType() {
        return ContentType.WORKBOOK;
    }

    @Override
    public boolean scheduleExtractForContent(final IAuthenticatedUser authUser, final IPublishActionResult publishedContent) {
        // The check and the scheduled task both use RefreshExtractTask; a refused check returns
        // false without touching the scheduler.
        if (m_workbookService.isExtractOperationAllowed(
                authUser,
                publishedContent.getContentId(),
                ITask.TaskType.RefreshExtractTask)) {
            // Content id and name come from the publish result, while the site id comes from the
            // authenticated user.
            m_schedulingService.runExtractTask(
                    authUser,
                    ITask.TaskType.RefreshExtractTask,
                    ITask.TargetType.Workbook,
                    publishedContent.getContentId(),
                    publishedContent.getContentName(),
                    authUser.getSiteId());
            // True only reports that runExtractTask returned without throwing, not that the
            // refresh succeeded.
            return true;
        }
        return false;
    }
}
