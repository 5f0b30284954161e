/*
 * Publishes a downloaded template workbook into a project under a name that no workbook there
 * already uses, and wraps the result in a PublishedWorkbookTemplate. publish calls
 * publishWorkbook, which builds the parameters and calls the publishing service. It retries once
 * on a concurrent update or overwrite conflict. publish then requires a default view; without one
 * it records the failure in the caller's context and throws. Spring injects the services into the
 * fields.
 */
package com.elverel.dashboard.starters.publishing;

import com.google.common.collect.Sets;
import com.elverel.core.lock.ConcurrentUpdateException;
import com.elverel.dashboard.starters.monitoring.MonitoringContext;
import com.elverel.dashboard.starters.monitoring.TemplatesMonitoringContext;
import com.elverel.domain.LocalizationInfo;
import com.elverel.domain.backgroundjobs.ISchedulingService;
import com.elverel.domain.containerservice.ContainerType;
import com.elverel.domain.content.IContentItem;
import com.elverel.domain.content.dataconnections.IDataConnectionService;
import com.elverel.domain.content.projects.ContainerParams;
import com.elverel.domain.content.projects.IContainerParams;
import com.elverel.domain.content.projects.IProjectService;
import com.elverel.domain.content.publishing.Metrics;
import com.elverel.domain.content.publishing.PublishingClientType;
import com.elverel.domain.content.workbooks.IWorkbook;
import com.elverel.domain.content.workbooks.IWorkbookService;
import com.elverel.domain.exception.PublishingOverwriteException;
import com.elverel.domain.exceptions.NotFoundException;
import com.elverel.domain.exceptions.errorcodes.CommonErrorCode;
import com.elverel.domain.keychain.IKeychainService;
import com.elverel.domain.publishing.RefreshScheduleParams;
import com.elverel.domain.publishing.service.IPublishingService;
import com.elverel.domain.publishing.workbook.PublishWorkbookParams;
import com.elverel.domain.site.ISiteService;
import com.elverel.domain.user.IAuthenticatedUser;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.slf4j.MDC;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
@SuppressFBWarnings(value = "NP_NULL_ON_SOME_PATH")
public class WorkbookTemplatePublisher {

    private final Logger m_logger = LoggerFactory.getLogger(WorkbookTemplatePublisher.class);

    @Autowired
    private IWorkbookService m_workbookService;

    @Autowired
    private IPublishingService m_publishingService;

    @Autowired
    private IProjectService m_projectService;

    @Autowired
    private IKeychainService m_keychainService;

    @Autowired
    private ISchedulingService m_schedulingService;

    @Autowired
    private IDataConnectionService m_dataConnectionService;

    @Autowired
    private ISiteService m_siteService;

    /**
     * Returns only a workbook that has a default view. The context is written only on that failure
     * path, and exceptions from publishWorkbook pass through unchanged.
     */
    public PublishedWorkbookTemplate publish(IAuthenticatedUser user, String templateName, Integer projectId,
        URL serverUrl, LocalizationInfo localizationInfo, String downloadedTemplateWorkbookPath,
        MonitoringContext context) {
        PublishedWorkbookTemplate workbook = publishWorkbook(user, templateName, projectId, serverUrl, localizationInfo,
                downloadedTemplateWorkbookPath);
        // This is a live lookup through the workbook service, and later getViewUrl or getEditUrl
        // calls repeat it.
        if (workbook.getDefaultView() == null) {
            context.add("publishingFailure", "view null");
            throw new NotFoundException(CommonErrorCode.VIEW_NOT_FOUND,
                    "Default view for workbook " + workbook.getId() + " not found.");
        }
        return workbook;
    }

    private PublishedWorkbookTemplate publishWorkbook(IAuthenticatedUser user, String templateName, Integer projectId,
        URL serverUrl, LocalizationInfo localizationInfo, String downloadedTemplateWorkbookPath) {
        int nbTries = 0;
        // This allows at most two attempts: one with nbTries 0 and one with nbTries 1.
        while (nbTries <= 1) {
            try {
                // The parameters are rebuilt on each pass, so the second attempt works out a new
                // unique name against the project's current workbooks.
                PublishWorkbookParams params =
                        createParams(user, templateName, projectId, serverUrl, downloadedTemplateWorkbookPath,
                                localizationInfo);
                IWorkbook workbook = m_publishingService.publishWorkbook(user, params);
                return new PublishedWorkbookTemplate(user, workbook, m_workbookService, m_keychainService,
                        m_schedulingService, m_dataConnectionService, m_siteService);
            } catch (ConcurrentUpdateException | PublishingOverwriteException e) {
                if (nbTries == 0) {
                    m_logger.error("Retry to publish. First try failed with", e);
                    // This context is not kept, but its addToContext override forwards
                    // "retriedPublishing"="yes" to the monitor immediately.
                    TemplatesMonitoringContext.create().add("retriedPublishing", "yes");
                    nbTries++;
                } else {
                    m_logger.error("Publish failed with", e);
                    // A second conflict is reported as a name conflict that wraps the cause.
                    throw new WorkbookTemplatePublisherNameConflictException(e);
                }
            } catch (Exception e) {
                m_logger.error("Publish failed with", e);
                throw new WorkbookTemplatePublishingFailedException(e);
            }
        }
        // Each pass either returns, throws, or moves nbTries from 0 to 1, and a conflict at 1
        // throws. So the loop never ends normally.
        throw new WorkbookTemplatePublishingFailedException("Should not get here");
    }

    /**
     * Create the parameters for the call to publishWorkbook
     *
     * @param user                           - authenticatedUser for publishing
     * @param templateName                   - name of the template workbook
     * @param projectId                      - id of the project to publish to, or null for the default project
     * @param serverUrl                      - url of the TS server
     * @param downloadedTemplateWorkbookPath - path of the downloaded template workbook
     * @param localizationInfo               - locale and language of the workbook
     * @return - publish params object
     */
    private PublishWorkbookParams createParams(IAuthenticatedUser user, String templateName, Integer projectId,
        URL serverUrl, String downloadedTemplateWorkbookPath, LocalizationInfo localizationInfo) {
        //Use the site's default project when no project is given
        int targetProjectId =  (projectId == null)
            ? m_projectService.getDefaultProject(user, user.getSiteId()).getId()
            : (int) projectId;

        // The request id comes from the SLF4J MDC of the current thread and is null when none was
        // set.
        Metrics metrics = new Metrics(PublishingClientType.STARTERS.getName(), MDC.get("requestId"));
        // The target project is sent as a container whose id is the project id as text and whose
        // type is PROJECT.
        IContainerParams containerParams =
                new ContainerParams(Integer.toString(targetProjectId), ContainerType.PROJECT.name());
        // Both the full and the incremental refresh schedules are set empty. The server's host and
        // full URL text go in as host and xmlbase, and the locale and language come from
        // localizationInfo.
        return PublishWorkbookParams.Builder.create(metrics, PublishingClientType.STARTERS)
                .withWorkbookName(getUniqueWorkbookName(user, targetProjectId, templateName))
                // Never overwrite an existing workbook
                .withNoOverwrite(true).withTags(Sets.newHashSet()).withDisplayTabs(true)
                .withFullScheduleParams(RefreshScheduleParams.createParamsToSetEmptySchedule())
                .withIncrementalScheduleParams(RefreshScheduleParams.createParamsToSetEmptySchedule())
                .withComputeMetadata(true).withHost(serverUrl.getHost()).withXmlbase(serverUrl.toString())
                .withTwbPath(downloadedTemplateWorkbookPath).withLocaleCode(localizationInfo.getLocaleCode())
                .withLanguageCode(localizationInfo.getLanguageCode()).withContainerParams(containerParams).build();
    }

    /*
     * Returns a name for the workbook that is unique (case-insensitive)
     * among the workbooks of the project.
     *
     * @param user                 - authenticatedUser for publishing
     *
     * @param projectId            - id of the project to publish to
     *
     * @param templateWorkbookName - name of the template workbook
     *
     * @return - unique name for a workbook
     */
    private String getUniqueWorkbookName(IAuthenticatedUser user, Integer projectId, String templateWorkbookName) {
        // The template name is kept as it is when no workbook in the project uses it.
        String workbookName = templateWorkbookName;

        // Find the workbooks in the project
        List<IWorkbook> allProjectWorkbooks = this.m_workbookService.getWorkbooksForProject(user, projectId,
                new ArrayList<>());

        // Names are lowercased so that "Sales" and "SALES" count as the same name.
        Set<String> results =
                allProjectWorkbooks.stream().map(IContentItem::getName).map(String::toLowerCase).collect(Collectors.toSet());

        int suffix = 1;
        // While the name is taken, append an increasing numeric suffix to the template name
        while (results.contains(workbookName.toLowerCase())) {
            // With "sales" and "Sales 1" in the project, the template "Sales" becomes "Sales 1",
            // which is taken, and then "Sales 2". The suffix is always added to the template name,
            // never to the previous candidate.
            workbookName = templateWorkbookName + " " + suffix;
            suffix++;
        }

        return workbookName;
    }

    /**
     * Wraps any failure that is not a conflict, or carries a message when the retry loop ends.
     */
    public static class WorkbookTemplatePublishingFailedException extends RuntimeException {
        WorkbookTemplatePublishingFailedException(Exception e) {
            super(e);
        }
        WorkbookTemplatePublishingFailedException(String exception) {
            super(exception);
        }
    }

    /**
     * Thrown after the second conflict, so callers can tell a name clash apart from other
     * publishing failures.
     */
    public static class WorkbookTemplatePublisherNameConflictException extends RuntimeException {
        WorkbookTemplatePublisherNameConflictException(Exception e) {
            super(e);
        }
    }
}
