/*
 * Serves workbook templates: it lists templates for a connection type, lists connection types,
 * reports whether the service is enabled for a user, and creates a workbook by downloading a
 * template file, publishing it to a server and optionally starting an extract refresh. The
 * "StartersInGallery" feature flag is read again on each call and chooses between the TIM service
 * client and the gallery client for downloads, connection types and template lists. Methods named
 * secured or monitored override hooks of the security wrapper superclass, which receives the
 * authorization service. A MonitoringContext passes through every step, collecting key/value
 * diagnostics that the thrown exceptions also carry.
 */
package com.elverel.dashboard.starters;

import com.newrelic.api.agent.Trace;
import com.vallalor.core.config.IAppConfig;
import com.vallalor.featureflag.IFeatureFlagService;
import com.elverel.core.spring.ConditionalOnAppConfiguration;
import com.elverel.dashboard.starters.exceptions.WorkbookTemplateApiException;
import com.elverel.dashboard.starters.exceptions.WorkbookTemplateExtractCreationException;
import com.elverel.dashboard.starters.exceptions.WorkbookTemplateGalleryClientApiException;
import com.elverel.dashboard.starters.exceptions.WorkbookTemplateNameConflictException;
import com.elverel.dashboard.starters.exceptions.WorkbookTemplatePublishingException;
import com.elverel.dashboard.starters.galleryclient.apimodel.Product;
import com.elverel.dashboard.starters.galleryclient.exceptions.GalleryClientException;
import com.elverel.dashboard.starters.monitoring.MonitorPublishedWorkbook;
import com.elverel.dashboard.starters.monitoring.MonitoringContext;
import com.elverel.dashboard.starters.monitoring.TemplateTelemetryReporter;
import com.elverel.dashboard.starters.publishing.PublishedWorkbookTemplate;
import com.elverel.dashboard.starters.publishing.WorkbookTemplatePublisher;
import com.elverel.dashboard.starters.servicecall.WorkbookTemplateGalleryClient;
import com.elverel.dashboard.starters.servicecall.WorkbookTemplateListBuilder;
import com.elverel.dashboard.starters.servicecall.WorkbookTemplateTimService;
import com.elverel.domain.LocalizationInfo;
import com.elverel.domain.asyncjobs.IJobProgressHandler;
import com.elverel.domain.authorization.IAuthorizationService;
import com.elverel.domain.content.IConnectionTypesService;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.instrumentation.Instrumented;
import com.elverel.tim.client.ApiException;
import com.elverel.tim.client.model.Template;

import java.io.File;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Primary;
import org.springframework.stereotype.Service;

@ConditionalOnAppConfiguration(key = "workbookTemplates.enabled")
@Primary
@Service
public class WorkbookTemplateServiceImpl extends WorkbookTemplateServiceSecurityWrapper
{
    private Logger m_logger = LoggerFactory.getLogger(WorkbookTemplateServiceImpl.class);
    private final IAppConfig m_app;
    private final IConnectionTypesService m_connectionTypeService;
    private final WorkbookTemplatePublisher m_publisher;
    private final WorkbookTemplateTimService m_timService;
    private final WorkbookTemplateGalleryClient m_galleryClient;
    private final TemplateTelemetryReporter m_templateTelemetryReporter;
    private final IFeatureFlagService m_featureFlagService;

    /**
     * Spring uses this constructor; it builds its own TIM service and gallery client from the app
     * config and then delegates to the package-private constructor below.
     */
    @Autowired
    WorkbookTemplateServiceImpl(IAppConfig app,
                                IAuthorizationService authorizationService,
                                IConnectionTypesService connectionTypesService,
                                WorkbookTemplatePublisher publisher,
                                TemplateTelemetryReporter templateTelemetryReporter,
                                IFeatureFlagService featureFlagService)
    {
        this(app, authorizationService, connectionTypesService, publisher, new WorkbookTemplateTimService(app),
                new WorkbookTemplateGalleryClient(app), templateTelemetryReporter, featureFlagService);
    }

    /**
     * Lets the TIM service and gallery client be passed in directly instead of being built from
     * the app config; all collaborators are stored unchanged.
     */
    WorkbookTemplateServiceImpl(IAppConfig app,
                                IAuthorizationService authorizationService,
                                IConnectionTypesService connectionTypesService,
                                WorkbookTemplatePublisher publisher,
                                WorkbookTemplateTimService timService,
                                WorkbookTemplateGalleryClient galleryClient,
                                TemplateTelemetryReporter templateTelemetryReporter,
                                IFeatureFlagService featureFlagService)
    {
        // The authorization service goes only to the superclass; this class keeps no reference to
        // it.
        super(authorizationService);

        m_app = app;
        m_connectionTypeService = connectionTypesService;
        m_timService = timService;
        m_galleryClient = galleryClient;
        m_publisher = publisher;
        m_templateTelemetryReporter = templateTelemetryReporter;
        m_featureFlagService = featureFlagService;
    }

    /**
     * Publishes first, then records monitoring and telemetry, so a failed publish throws before
     * anything is reported as published. The result holds the edit URL, the extract job id (null
     * when no credential was given) and the view URL.
     */
    @Trace
    @Instrumented("templateService.createWorkbookFromTemplate")
    @Override
    IWorkbookTemplateService.CreateWorkbookFromTemplateResult securedCreateWorkbookFromTemplate(
            IAuthenticatedUser user,
            String templateId, String templateName,
            Integer projectId,
            Integer credentialId,
            URL serverUrl,
            LocalizationInfo localizationInfo,
            IJobProgressHandler jobProgressHandler,
            MonitoringContext context)
    {
        final PublishedWorkbookTemplate workbook = publishFileToServer(user, templateId, templateName, projectId, serverUrl,
                localizationInfo, context);

        MonitorPublishedWorkbook.create().monitor(context, workbook);
        m_templateTelemetryReporter.reportTemplatePublished(context);

        m_logger.debug("Created jumpstart workbook " + context.toString());
        Integer extractJobId = null;

        // An extract refresh runs only when a credential id is supplied; without one the workbook
        // is published with the template's own data.
        if (credentialId != null)
        {
            // Any runtime failure while starting the refresh is wrapped with the context. By this
            // point the workbook is already published, and this code does not remove it on that
            // failure.
            try
            {
                extractJobId = startExtractRefresh(credentialId, workbook);
            }
            catch (RuntimeException e)
            {
                throw new WorkbookTemplateExtractCreationException("Could not start extract refresh.", e, context);
            }
        }

        return new IWorkbookTemplateService.CreateWorkbookFromTemplateResult(workbook.getEditUrl(), extractJobId,
                workbook.getViewUrl());
    }

    @Trace
    @Instrumented("templateService.publishFileToServer")
    private PublishedWorkbookTemplate publishFileToServer(IAuthenticatedUser user, String templateId,
                                                          String templateName, Integer projectId, URL serverUrl,
                                                          LocalizationInfo localizationInfo, MonitoringContext context)
    {
        // The download happens outside the try, so a failed download leaves no file for the
        // finally block; downloadTemplateFile cleans up its own unreadable file.
        final File templateFile = downloadTemplateFile(templateId, context);
        // The finally block deletes the temporary template file whether publishing returns or
        // throws.
        try
        {
            return publishDownloadedTemplate(user, templateName, projectId, serverUrl, localizationInfo, templateFile, context);
        }
        finally
        {
            FileUtils.deleteQuietly(templateFile);
        }
    }

    @Trace
    @Instrumented("templateService.getTemplateFile")
    private File downloadTemplateFile(String templateId, MonitoringContext context)
    {
        final File templateFile;
        // The flag decides the source for each download; when it is off, the TIM service is used.
        if (!isStartersInGalleryFeatureFlagEnabled())
        {
            templateFile = getTemplateFileFromTimService(templateId, context);
        }
        else
        {
            templateFile = getTemplateFileFromGalleryService(templateId, context);
        }

        // Either client may return null instead of throwing; that case becomes a publishing
        // exception so callers always get a usable File or an exception.
        if (templateFile == null)
        {
            throw new WorkbookTemplatePublishingException("Template file is null!", context);
        }

        // The path is recorded before the readability check so that the exception thrown below
        // carries it in its context.
        context.add("tempFilePath", templateFile.getAbsolutePath());

        // The caller's finally is never reached when this throws, so the unreadable file must be
        // deleted here or it would be left on disk.
        if (!templateFile.canRead())
        {
            FileUtils.deleteQuietly(templateFile);
            throw new WorkbookTemplatePublishingException("Cannot read downloaded template file", context);
        }

        return templateFile;
    }

    @Trace
    @Instrumented("templateService.timClient.getTemplateFile")
    private File getTemplateFileFromTimService(String templateId, MonitoringContext context)
    {
        File templateFile;
        try
        {
            // Checked TIM ApiExceptions are rethrown as unchecked WorkbookTemplateApiExceptions
            // carrying the monitoring context.
            templateFile =  m_timService.getTemplateFile(templateId);
        }
        catch (ApiException e)
        {
            throw new WorkbookTemplateApiException("Error retrieving template file", e, context);
        }

        return templateFile;
    }

    @Trace
    @Instrumented("templateService.galleryClient.TemplateFile")
    private File getTemplateFileFromGalleryService(String templateId, MonitoringContext context)
    {
        File templateFile;
        try
        {
            templateFile =  m_galleryClient.getTemplateFile(templateId);
        }
        catch (GalleryClientException e)
        {
            // The gallery exception's server status info is passed on so callers can see the
            // remote service's response.
            throw new WorkbookTemplateGalleryClientApiException("Error retrieving template file", e,
                    e.getServerStatusInfo(), context);
        }

        return templateFile;
    }

    @Trace
    @Instrumented("templateService.publishDownloadedTemplate")
    private PublishedWorkbookTemplate publishDownloadedTemplate(IAuthenticatedUser user, String templateName,
                                                                Integer projectId, URL serverUrl,
                                                                LocalizationInfo localizationInfo, File templateFile,
                                                                MonitoringContext context)
    {
        try
        {
            // The publisher takes the file's absolute path, not the File object; the file stays
            // owned by publishFileToServer, which deletes it.
            return m_publisher.publish(user, templateName, projectId, serverUrl, localizationInfo,
                    templateFile.getAbsolutePath(), context);
        }
        catch (WorkbookTemplatePublisher.WorkbookTemplatePublisherNameConflictException e)
        {
            throw new WorkbookTemplateNameConflictException("Name conflict", e, context);
        }
        catch (Exception e)
        {
            throw new WorkbookTemplatePublishingException("Publishing failed", e, context);
        }
    }

    @Trace
    @Instrumented("templateService.startExtractRefresh")
    private Integer startExtractRefresh(Integer credentialId, PublishedWorkbookTemplate workbook)
    {
        // Returns the job id of the refresh started on the published workbook with the user's
        // credential.
        return workbook.startExtractRefreshToRetrieveUsersOwnData(credentialId);
    }

    @Trace
    @Instrumented("templateService.getServiceState")
    @Override
    public IWorkbookTemplateService.ServiceEnabledState monitoredGetServiceState(IAuthenticatedUser user,
                                                                                 LocalizationInfo localizationInfo,
                                                                                 MonitoringContext context)
    {
        // Checks run in order: the app config switch first, then user permissions, and the first
        // failing check decides the state. Each outcome writes its state label to the context
        // under "serviceState".
        if (!m_app.getBool("workbookTemplates.enabled"))
        {
            monitorServiceState(context, "flag off");
            return IWorkbookTemplateService.ServiceEnabledState.FeatureFlagOff;
        }

        // Permissions are checked only when the config switch is on.
        if (!userHasValidPermissions(user, context))
        {
            monitorServiceState(context, "no permission");
            return IWorkbookTemplateService.ServiceEnabledState.InvalidPermissions;
        }


        monitorServiceState(context, "enabled");
        return IWorkbookTemplateService.ServiceEnabledState.Enabled;
    }

    private void monitorServiceState(MonitoringContext context, String serviceState)
    {
        context.add("serviceState", serviceState);
    }

    /**
     * Unlike template listing, a failure here is logged and yields an empty list instead of an
     * exception, so callers cannot tell an outage from having no connection types.
     */
    @Trace
    @Instrumented("templateService.getConnectionTypes")
    List<String> getConnectionTypesFromService(LocalizationInfo localizationInfo)
    {
        if (!isStartersInGalleryFeatureFlagEnabled())
        {
            return getConnectionTypesFromTimService(localizationInfo);
        }
        else
        {
            return getConnectionTypesFromGalleryService(localizationInfo);
        }
    }

    @Trace
    @Instrumented("templateService.timClient.getConnectionTypes")
    private List<String> getConnectionTypesFromTimService(LocalizationInfo localizationInfo)
    {
        try
        {
            return m_timService.getConnectionTypes(localizationInfo);
        }
        catch (ApiException e)
        {
            // A new empty mutable list is returned on error.
            m_logger.error("Error fetching the available connection types", e);
            return new ArrayList<>();
        }
    }

    @Trace
    @Instrumented("templateService.galleryClient.getConnectionTypes")
    private List<String> getConnectionTypesFromGalleryService(LocalizationInfo localizationInfo)
    {
        try
        {
            return m_galleryClient.getConnectionTypes(localizationInfo);
        }
        catch (GalleryClientException e)
        {
            m_logger.error("Error fetching the available connection types", e);
            return new ArrayList<>();
        }
    }

    @Trace
    @Instrumented("templateService.getWorkbookTemplates")
    @Override
    List<WorkbookTemplate> securedGetWorkbookTemplates(String connectionType, LocalizationInfo localization,
                                                       MonitoringContext context)
    {
        // The source is chosen per call by the feature flag; both branches map their results to
        // WorkbookTemplate and record the same monitoring keys.
        if (!isStartersInGalleryFeatureFlagEnabled())
        {
            return getWorkbookTemplatesFromTimService(connectionType, localization, context);
        }
        else
        {
            return getWorkbookTemplatesFromGalleryService(connectionType, localization, context);
        }
    }

    @Trace
    @Instrumented("templateService.timClient.getWorkbookTemplates")
    private List<WorkbookTemplate> getWorkbookTemplatesFromTimService(String connectionType, LocalizationInfo localization,
                                                                      MonitoringContext context)
    {
        // Never null: a null from the TIM service becomes an empty list, and errors throw.
        final List<Template> templatesFromTim = getTemplatesFromTimService(localization, connectionType, context);

        context.addCollectionSize("itemsFromTIM", templatesFromTim);

        // A new builder is created per call because it is bound to this request's localization.
        final WorkbookTemplateListBuilder builder =
                new WorkbookTemplateListBuilder(m_connectionTypeService, localization);
        // The builder may drop entries, so the output can be shorter than the input; the
        // difference is recorded below.
        final List<WorkbookTemplate> workbookTemplates = builder.build(templatesFromTim);

        updateMonitorContextWithGetTemplatesResults(templatesFromTim.size(), workbookTemplates.size(), context);

        return workbookTemplates;
    }

    @Trace
    @Instrumented("templateService.timClient.getTemplates")
    private List<Template> getTemplatesFromTimService(LocalizationInfo localizationInfo, String connectionType,
                                                      MonitoringContext context)
    {
        try
        {
            final List<Template> templatesList = m_timService.getTemplates(localizationInfo, connectionType);
            // A null response is treated as no templates: it is logged at debug level and falls
            // through to the empty list at the end, while an ApiException is logged and rethrown.
            if (templatesList != null)
                return templatesList;
            else
                m_logger.debug("No templates retrieved from templates service. " + context.toString());
        }
        catch (ApiException e)
        {
            m_logger.error("getTemplates service failed for connection type: " + connectionType +
                    ", and language: " + localizationInfo.getLanguageCode(), e);
            // The exception is logged here and then rethrown with the context, so callers receive
            // a WorkbookTemplateApiException, not an empty list.
            throw new WorkbookTemplateApiException("Error fetching the workbook templates", e, context);
        }
        return new ArrayList<>();
    }

    @Trace
    @Instrumented("templateService.galleryClient.getWorkbookTemplates")
    private List<WorkbookTemplate> getWorkbookTemplatesFromGalleryService(String connectionType,
                                                                          LocalizationInfo localization,
                                                                          MonitoringContext context)
    {
        // As on the TIM path, this is never null: a null gallery response becomes an empty list.
        final List<Product> templatesFromGallery = getTemplatesFromGalleryService(localization, connectionType, context);

        context.addCollectionSize("itemsFromGallery", templatesFromGallery);

        final WorkbookTemplateListBuilder builder =
                new WorkbookTemplateListBuilder(m_connectionTypeService, localization);
        // Gallery products go through the builder's gallery-specific conversion rather than the
        // TIM one.
        final List<WorkbookTemplate> workbookTemplates = builder.buildFromGalleryProducts(templatesFromGallery);

        updateMonitorContextWithGetTemplatesResults(templatesFromGallery.size(), workbookTemplates.size(), context);

        return workbookTemplates;
    }

    @Trace
    @Instrumented("templateService.galleryClient.getTemplates")
    private List<Product> getTemplatesFromGalleryService(LocalizationInfo localizationInfo, String connectionType,
                                                         MonitoringContext context)
    {
        try
        {
            // Null handling matches the TIM path: null is logged at debug and becomes an empty
            // list.
            List<Product> templatesList = m_galleryClient.getTemplates(localizationInfo, connectionType);
            if (templatesList != null)
                return templatesList;
            else
                m_logger.debug("No templates retrieved from gallery service. " + context.toString());
        }
        catch (GalleryClientException exception)
        {
            m_logger.error("getTemplates gallery call failed for connection type: " + connectionType +
                    ", and language: " + localizationInfo.getLanguageCode(), exception);
            // The gallery client's server status info is attached so the failure keeps the remote
            // response details.
            throw new WorkbookTemplateGalleryClientApiException("Error fetching the workbook templates from gallery",
                    exception, exception.getServerStatusInfo(), context);
        }

        return new ArrayList<>();
    }

    /**
     * Records how many source items were mapped and flags losses. For example, 10 source templates
     * and 7 mapped give itemsMapped 7, itemsFailed "3" and a warning. Both counts are unboxed for
     * comparison, so they must be non-null; callers pass list sizes.
     */
    private void updateMonitorContextWithGetTemplatesResults(Integer templatesCount,
                                                             Integer workbookTemplatesCount,
                                                             MonitoringContext context) {
        context.add("itemsMapped", workbookTemplatesCount);
        if (workbookTemplatesCount < templatesCount)
        {
            final int itemsFailedToProcess = (templatesCount - workbookTemplatesCount);
            context.add("itemsFailed", String.valueOf(itemsFailedToProcess));
            m_logger.warn("Did not process all templates provided by service! " + context.toString());
        }
        // This error is logged whenever nothing was mapped, including when the service itself
        // returned no templates.
        if (workbookTemplatesCount == 0)
        {
            m_logger.error("No workbook templates created internally!");
        }
    }

    @Trace
    @Instrumented("templateService.getAllWorkbookTemplates")
    @Override
    List<WorkbookTemplate> securedGetAllWorkbookTemplates(LocalizationInfo localizationInfo, MonitoringContext context)
    {
        // Uses an empty connection type and goes through the same flag choice and monitoring as
        // securedGetWorkbookTemplates.
        return securedGetWorkbookTemplates("", localizationInfo, context);
    }

    private boolean isStartersInGalleryFeatureFlagEnabled()
    {
        // Not cached: each call asks the feature flag service again, so separate calls can end up
        // using different sources.
        return m_featureFlagService.isEnabled("StartersInGallery", null);
    }
}
