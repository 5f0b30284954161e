package com.elverel.domain.publishing.thumbnail.workers;

import com.newrelic.api.agent.Trace;
import com.vallalor.core.config.IAppConfig;
import com.elverel.art.ActivityTracer;
import com.elverel.art.IActivity;
import com.elverel.core.localization.IInternationalizationService;
import com.elverel.core.localization.ILocalizedStrings;
import com.elverel.domain.authorization.IAuthorizationService;
import com.elverel.domain.backgroundjobs.BackgroundJobType;
import com.elverel.domain.backgroundjobs.IBackgroundJobService;
import com.elverel.domain.content.workbooks.IWorkbookService;
import com.elverel.domain.extracts.workers.DataengineDependentWorker;
import com.elverel.domain.nativeapi.IDataEngineService;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.instrumentation.Instrumented;
import com.elverel.model.workgroup.service.WorkbookSessionRenderingService;
import com.elverel.server.status.reporting.ServerStatusInfo;
import com.elverel.server.status.reporting.TableauErrorCode;
import com.elverel.server.status.reporting.TableauErrorSource;
import com.elverel.server.status.reporting.TableauRuntimeException;
import com.elverel.server.status.reporting.TableauStatusCode;

import java.util.List;
import java.util.Optional;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * This piece executes as a worker in the background jobs framework
 *
 */
@Component
public class GenerateThumbnailsWorker extends DataengineDependentWorker {
    private final WorkbookSessionRenderingService m_workbookSessionRenderingService;
    private final IWorkbookService m_workbookService;
    private final ILocalizedStrings m_localizedStrings;
    private final IAuthorizationService m_authorizationService;

    /**
     * Constructor that will be called by Spring to construct a Generate Thumbnails Worker
     *
     * @param backgroundJobService The IBackgroundJobService that will to run this Worker
     * @param workbookService The IWorkbookService used to look up the workbook
     * @param workbookSessionRenderingService The WorkbookSessionRenderingService that will generate workbook thumbnails
     * @param dataengineService The IDataEngineService
     * @param localizedStrings ILocalizedStrings that allows for retrieving localized strings
     * @param app application configuration for features
     * @param i18nService The IInternationalizationService for language resolution
     * @param authorizationService The IAuthorizationService for user impersonation
     */
    @Autowired
    public GenerateThumbnailsWorker(
        IBackgroundJobService backgroundJobService,
        IWorkbookService workbookService,
        WorkbookSessionRenderingService workbookSessionRenderingService,
        IDataEngineService dataengineService,
        ILocalizedStrings localizedStrings,
        IAppConfig app,
        IInternationalizationService i18nService,
        IAuthorizationService authorizationService) {

        super(backgroundJobService, dataengineService, app, i18nService);
        m_workbookService = workbookService;
        m_workbookSessionRenderingService = workbookSessionRenderingService;
        m_localizedStrings = localizedStrings;
        m_authorizationService = authorizationService;
    }

    /**
     * @return
     *      Indicating that this job should not run if a site is in a Suspended state
     */
    @Override
    public boolean runIfSiteSuspended(Object... args) {
        return false;
    }

    private static final Logger LOGGER = LoggerFactory.getLogger(GenerateThumbnailsWorker.class);

    /**
     * Runs one thumbnail job. args[0] must be a List whose first element is the workbook
     * repository URL and whose optional second element is an Integer user id to impersonate.
     */
    @Override
    @Instrumented("worker.generateThumbnails.execute")
    @Trace(dispatcher = true, metricName = "worker.generateThumbnails.execute")
    public void executeWithDataengine(final Object... args) throws Exception {
        final List<Object> argsAsList = (List<Object>) args[0];
        final String repositoryUrl = (String) argsAsList.get(0);
        // The site id comes from the running job, not from the arguments.
        final Integer siteId = m_currentJob.getSiteId();

        // Only a positive site id with a non-null URL is processed. Anything else fails the job
        // with an INVALID_ARGUMENT status instead of rendering.
        if (siteId != null && siteId > 0 && repositoryUrl != null) {

            // Retrieve the server service process
            final IAuthenticatedUser user = m_authorizationService.getAuthenticatedServiceProcessUser(siteId);

            // Find the workbook by the provided repository URL.
            final String workbookName = m_workbookService.findByRepositoryUrl(user, repositoryUrl).getName();

            // Add the workbook name as a context attribute to the activity
            // for thumbnail generation.
            final Optional<IActivity> activity = ActivityTracer.instance().getActiveActivity();
            // There may be no active activity, for example outside a traced context. In that case
            // the workbook name is simply not attached.
            if (activity.isPresent()) {
                activity.get().addContextAttributes("wb", workbookName);
            }

            // invoke thumbnail generation and log a success/error note
            try {
                // The render defaults to the site's service process user. It switches to an
                // impersonated user only when an id is supplied.
                IAuthenticatedUser userToRunAs = user;

                // Check if a User ID was passed in (indicating we need to impersonate a user)
                if (argsAsList.size() == 2) {
                    // The impersonation id is read only when the argument list holds exactly two
                    // elements. A null id keeps the service process user.
                    final Integer impersonatedUserId = (Integer) argsAsList.get(1);

                    if (impersonatedUserId != null) {
                        userToRunAs = m_authorizationService.impersonateUser(user, impersonatedUserId);
                    }
                }

                m_workbookSessionRenderingService.refreshThumbnailsForWorkbook(userToRunAs,
                                                                               repositoryUrl,
                                                                               getLanguageCode());
            }
            catch (final RuntimeException e) {
                // Logs enough to identify the failing workbook and job, then rethrows so the
                // background job is marked failed.
                LOGGER.error("Thumbnail generation failed for workbook: {} repositoryUrl: {} jobId: {}",
                    workbookName, repositoryUrl, m_currentJob.getId());
                throw e;
            }

            // Reached only after a successful refresh, so the confirmation note is never added for
            // a failed render.
            addNote(
                m_localizedStrings.get("backgrounder.messages.confirmation.created_thumbnails_for_workbook",
                                       getLanguageCode(), workbookName));
        } else { // fail jobs w/null site id/repo url
            // Create Error message
            final String errorMessage =
                String.format("SiteId was invalid or repositoryUrl was null.  SiteId: %s, repositoryUrl: %s, jobId: %s ,"
                    + " jobType: %s", siteId, repositoryUrl, m_currentJob.getId(), m_currentJob.getJobName());

            // Instantiate our Server Status Info
            final ServerStatusInfo statusInfo =
                new ServerStatusInfo(new TableauErrorCode(-1545262718), TableauErrorSource.System,
                                     TableauStatusCode.INVALID_ARGUMENT);

            // Throw our exception
            throw new TableauRuntimeException(errorMessage, statusInfo);
        }
    }

    /**
     * @see com.elverel.domain.extracts.workers.DataengineDependentWorker#getImplementedJobType()
     */
    @Override
    public BackgroundJobType getImplementedJobType() {
        return BackgroundJobType.GenerateThumbnails;
    }
}
