package com.elverel.domain.publishing.workbook;
import com.google.common.base.Strings;
import com.vallalor.core.config.IAppConfig;
import com.vallalor.publishing.metrics.contracts.IMetric;
import com.vallalor.publishing.monitoring.api.PublishingInstrumented;
import com.vallalor.publishing.monitoring.aspect.PublishingMonitoringAspect;
import com.elverel.domain.asyncjobs.IJobProgressHandler;
import com.elverel.domain.authorization.AuthorizableType;
import com.elverel.domain.authorization.IAuthorizationService;
import com.elverel.domain.content.dataconnections.IDataConnection;
import com.elverel.domain.content.dataconnections.IDataConnectionService;
import com.elverel.domain.content.projects.IContainerParams;
import com.elverel.domain.content.projects.IProject;
import com.elverel.domain.content.projects.IProjectService;
import com.elverel.domain.content.publishing.ExplicitPermissionsData;
import com.elverel.domain.content.publishing.PublishViewParams;
import com.elverel.domain.content.publishing.PublishingErrorCode;
import com.elverel.domain.content.publishing.PublishingExceptionFactory;
import com.elverel.domain.content.publishing.WorkbookExternalFileInfo;
import com.elverel.domain.content.publishing.WorkbookFileStoringHandler;
import com.elverel.domain.content.reducedresource.ExternalFilesLocator;
import com.elverel.domain.content.workbooks.IWorkbook;
import com.elverel.domain.content.workbooks.entity.Workbook;
import com.elverel.domain.exception.MissingDataException;
import com.elverel.domain.exceptions.NotFoundException;
import com.elverel.domain.fileupload.IFileUploadService;
import com.elverel.domain.publicservice.viewoption.IViewOptionService;
import com.elverel.domain.publicservice.viewoption.NoRightToEditViewOptionException;
import com.elverel.domain.publicservice.viewoption.ViewOptionKeyType;
import com.elverel.domain.publishing.reducedresource.IReducedResourcePublishingService;
import com.elverel.domain.publishing.shared.DeleteFileTask;
import com.elverel.domain.publishing.shared.DeleteUploadFileTask;
import com.elverel.domain.publishing.shared.PublishingHelperService;
import com.elverel.domain.publishing.workbook.operation.IPublishWorkbookAction;
import com.elverel.domain.site.ISite;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.instrumentation.InstrumentationAspect;
import com.elverel.instrumentation.Instrumented;
import com.elverel.keychain.Keychain;
import com.elverel.resource.maps.IGeocodingInfoService;

import java.io.File;
import java.lang.annotation.Annotation;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.runtime.reflect.Factory;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.transaction.aspectj.AbstractTransactionAspect;
import org.springframework.transaction.aspectj.AnnotationTransactionAspect;

@Component
@SuppressWarnings("checkstyle:JavadocMethod")
public class PublishWorkbookAction implements IPublishWorkbookAction
{
    protected Logger m_logger = LoggerFactory.getLogger(PublishWorkbookAction.class);
    private final IAppConfig m_app;
    private final PublishingHelperService m_publishingHelperService;
    private final IDataConnectionService m_dataConnectionService;
    private final IViewOptionService m_viewOptionService;
    private final IAuthorizationService m_authorizationService;
    private final WorkbookFileStoringHandler m_workbookFileStoringHandler;
    private final PublishingExceptionFactory m_publishingExceptionFactory;
    private final ValidateWorkbookActivity m_validateWorkbookActivity;
    private final IFileUploadService m_fileUploadService;
    private final IGeocodingInfoService m_geocodingInfoService;
    private final IProjectService m_projectService;
    private final ProcessWorkbookViewsActivity m_processWorkbookViewsActivity;

    // Join point descriptors and cached annotations used by the woven aspect calls below
    private static JoinPoint.StaticPart ajc$tjp_5;
    private static JoinPoint.StaticPart ajc$tjp_6;
    private static Annotation ajc$anno$0;
    private static JoinPoint.StaticPart ajc$tjp_7;
    private static Annotation ajc$anno$1;
    private static JoinPoint.StaticPart ajc$tjp_25;
    private static JoinPoint.StaticPart ajc$tjp_26;
    private static Annotation ajc$anno$2;
    private static JoinPoint.StaticPart ajc$tjp_53;
    private static JoinPoint.StaticPart ajc$tjp_125;

    /**
     * Registers the cleanup that runs after the publish finishes.
     */
    private void setupPostProcessingTasks(PublishWorkbookContext context) {
        IPublishingPostProcessingContext postProcessing = context.getPostProcessingContext();
        PublishWorkbookParams input = context.getInput();
        // Temporary files are removed whether or not the publish succeeds. Uploaded files are
        // removed only on success, so a failed publish leaves them in place.
        postProcessing.doAlways(new DeleteFileTask(input.getTempFilesToDelete()));
        postProcessing.doOnSuccess(
            new DeleteUploadFileTask(m_fileUploadService,
                context.getAuthenticatedUser(),
                input.getFileUploadsToDelete()));
    }

    private void validateImpl(IMetric metrics, PublishWorkbookContext context) 
    throws Exception {
        // Cleanup is registered before validation so it is already in place if validate throws.
        setupPostProcessingTasks(context);
        m_validateWorkbookActivity.validate(metrics, context, context.getInput(), context.getLanguageCode(), context.getAuthenticatedUser());
    }

    // The actual work runs inside the monitoring aspect through the closure
    @Override
    @PublishingInstrumented(monitorSubCalls = true)
    public IWorkbook execute(IMetric metrics, PublishWorkbookContext context)
    throws Exception {
        IMetric metric1 = metrics;
        PublishWorkbookContext context1 = context;
        // The closure reads its arguments by position, so args must stay in the order this,
        // metrics, context, join point.
        JoinPoint point = Factory.makeJP(ajc$tjp_5, this, this, metric1, context1);
        PublishingMonitoringAspect aspect = PublishingMonitoringAspect.aspectOf();
        Object[] args = new Object[4];
        args[0] = this;
        args[1] = metric1;
        args[2] = context1;
        args[3] = point;
        return (IWorkbook) aspect.instrumentAnnotatedMethods(
            new PublishWorkbookAction$AjcClosure11(args).linkClosureAndJoinPoint(69648));
    }

    @Instrumented("service.workbookPublishing.publishWorkbookWithExternalFiles")
    private IWorkbook publishWorkbookWithExternalFiles(IMetric metrics, IPublishWorkbookContext context,
            WorkbookExternalFileInfo externalFileInfo, List<PublishViewParams> viewParams) throws Exception {
        IMetric metric1 = metrics;
        IPublishWorkbookContext context1 = context;
        WorkbookExternalFileInfo info = externalFileInfo;
        List<PublishViewParams> list = viewParams;
        JoinPoint.StaticPart part = ajc$tjp_6;
        Object[] args = new Object[4];
        // The join point gets the four method arguments. The closure gets this, then the same
        // four, then the join point, and it reads them by position.
        args[0] = metric1;
        args[1] = context1;
        args[2] = info;
        args[3] = list;
        JoinPoint point = Factory.makeJP(part, this, this, args);
        InstrumentationAspect aspect = InstrumentationAspect.aspectOf();
        Object[] closureArgs = new Object[6];
        closureArgs[0] = this;
        closureArgs[1] = metric1;
        closureArgs[2] = context1;
        closureArgs[3] = info;
        closureArgs[4] = list;
        closureArgs[5] = point;
        ProceedingJoinPoint proceedingPoint =
            new PublishWorkbookAction$AjcClosure13(closureArgs).linkClosureAndJoinPoint(69648);
        // The annotation is read by reflection only on the first call and then cached in a static
        // field. Concurrent first calls may each do the lookup, which only repeats the same read.
        Annotation annotation = ajc$anno$0;
        if (annotation == null) {
            annotation = PublishWorkbookAction.class
                    .getDeclaredMethod("publishWorkbookWithExternalFiles", IMetric.class, IPublishWorkbookContext.class,
                    WorkbookExternalFileInfo.class, List.class).getAnnotation(Instrumented.class);
            ajc$anno$0 = annotation;
        }
        return (IWorkbook) aspect.aroundAnnotatedMethod(proceedingPoint, (Instrumented) annotation);
    }

    @Instrumented("service.workbookPublishing.publishWorkbook")
    private IWorkbook publishWorkbook(IMetric metrics, IPublishWorkbookContext context,
                                      WorkbookExternalFileInfo externalFileInfo, 
                                      List<PublishViewParams> viewParams)
    
    throws Exception {
        IMetric metric1 = metrics;
        IPublishWorkbookContext context1 = context;
        WorkbookExternalFileInfo info = externalFileInfo;
        List<PublishViewParams> list = viewParams;
        JoinPoint.StaticPart part = ajc$tjp_7;
        Object[] args = new Object[4];
        args[0] = metric1;
        args[1] = context1;
        args[2] = info;
        args[3] = list;
        JoinPoint point = Factory.makeJP(part, this, this, args);
        InstrumentationAspect aspect = InstrumentationAspect.aspectOf();
        Object[] closureArgs = new Object[6];
        closureArgs[0] = this;
        closureArgs[1] = metric1;
        closureArgs[2] = context1;
        closureArgs[3] = info;
        closureArgs[4] = list;
        closureArgs[5] = point;
        ProceedingJoinPoint proceedingPoint =
            new PublishWorkbookAction$AjcClosure15(closureArgs).linkClosureAndJoinPoint(69648);
        Annotation annotation = ajc$anno$1;
        if (annotation == null) {
            annotation = PublishWorkbookAction.class
                    .getDeclaredMethod("publishWorkbook", IMetric.class, IPublishWorkbookContext.class,
                    WorkbookExternalFileInfo.class, List.class).getAnnotation(Instrumented.class);
            ajc$anno$1 = annotation;
        }
        return (IWorkbook) aspect.aroundAnnotatedMethod(proceedingPoint, (Instrumented) annotation);
    }

    @PublishingInstrumented(monitorSubCalls = true)
    public IWorkbook executePublishWorkbook(IMetric metrics, IPublishWorkbookContext context)
    throws Exception {
        IMetric metric1 = metrics;
        IPublishWorkbookContext context1 = context;
        // Same positional contract as execute: this, metrics, context, join point.
        JoinPoint point = Factory.makeJP(ajc$tjp_25, this, this, metric1, context1);
        PublishingMonitoringAspect aspect = PublishingMonitoringAspect.aspectOf();
        Object[] args = new Object[4];
        args[0] = this;
        args[1] = metric1;
        args[2] = context1;
        args[3] = point;
        return (IWorkbook) aspect.instrumentAnnotatedMethods(
            new PublishWorkbookAction$AjcClosure51(args).linkClosureAndJoinPoint(69648));
    }

    /**
     * Decides whether external files still have to be uploaded for this workbook.
     */
    private boolean mustUploadExternalFilesForPublishWorkbook(IMetric metrics, PublishWorkbookParams workbookParams,
            WorkbookExternalFileInfo externalFileInfo)
    {
        // The storage and extract flags are recorded before the decision so the metrics explain
        // why external files were or were not uploaded.
        metrics.annotate("store_complete_workbook", externalFileInfo.getRepoStorage().storeComplete);
        metrics.annotate("store_reduced_workbook", externalFileInfo.getRepoStorage().storeReduced());
        metrics.annotate("has_active_extracts", externalFileInfo.getExternalFileStatus().hasActiveExtracts);

        ExternalFilesLocator externalFilesLocator = workbookParams.getExternalFilesLocator();
        metrics.annotate("external_files", externalFilesLocator);
        // True only when the file is not already a reduced twbx and repository storage wants a
        // reduced copy. For example, isReducedTwbx false and storeReduced true gives true. The
        // annotations above are recorded on every call, whatever the result.
        return !workbookParams.isReducedTwbx() && externalFileInfo.getRepoStorage().storeReduced();
    }

    /**
     * Returns the view parameters for the publish; the work runs inside the instrumentation
     * aspect.
     */
    @Instrumented("service.workbookPublishing.getOrComputeViewParams")
    private List<PublishViewParams> getOrComputeViewParams(IPublishWorkbookContext context) {
        try {
            IPublishWorkbookContext context1 = context;
            JoinPoint point = Factory.makeJP(ajc$tjp_26, this, this, context1);
            InstrumentationAspect aspect = InstrumentationAspect.aspectOf();
            Object[] args = new Object[3];
            args[0] = this;
            args[1] = context1;
            args[2] = point;
            ProceedingJoinPoint proceedingPoint =
                new PublishWorkbookAction$AjcClosure53(args).linkClosureAndJoinPoint(69648);
            Annotation annotation = ajc$anno$2;
            if (annotation == null) {
                annotation = PublishWorkbookAction.class
                        .getDeclaredMethod("getOrComputeViewParams", IPublishWorkbookContext.class)
                        .getAnnotation(Instrumented.class);
                ajc$anno$2 = annotation;
            }
            return (List<PublishViewParams>) aspect.aroundAnnotatedMethod(proceedingPoint, (Instrumented) annotation);
        }
        catch (Throwable undeclared$) {
            // The aspect call can throw any Throwable, but this method declares no checked
            // exceptions, so the Throwable is passed on through rethrow$.
            throw rethrow$(undeclared$);
        }
    }

    /**
     * Builds a cleanup task for the thumbnail file of each view, one file per view.
     */
    private DeleteFileTask createDeleteTaskForTemporaryThumbnails(List<PublishViewParams> viewParams) {
        List<File> filesToDelete = new ArrayList<>();

        for (PublishViewParams view : viewParams) {
            // Every view must carry a thumbnail path, because new File throws NullPointerException
            // on null. An empty view list yields a task with no files.
            File fileParam = new File(view.getThumbnailPath());
            filesToDelete.add(fileParam);
        }

        return new DeleteFileTask(filesToDelete);
    }

    /**
     * Builds the view parameters inside the monitoring aspect, with sub-calls monitored.
     */
    @PublishingInstrumented(monitorSubCalls = true)
    private List<PublishViewParams> computeViewParams(IPublishWorkbookContext context)
    {
        IPublishWorkbookContext context1 = context;
        JoinPoint point = Factory.makeJP(ajc$tjp_53, this, this, context1);
        PublishingMonitoringAspect aspect = PublishingMonitoringAspect.aspectOf();
        Object[] args = new Object[3];
        args[0] = this;
        args[1] = context1;
        args[2] = point;
        return (List<PublishViewParams>) aspect.instrumentAnnotatedMethods(
            new PublishWorkbookAction$AjcClosure107(args).linkClosureAndJoinPoint(69648));
    }

    // Runs inside the Spring transaction aspect
    @Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    @PublishingInstrumented(monitorSubCalls = true)
    private IWorkbook updateDatabaseForPublishWorkbook(IPublishWorkbookContext context, WorkbookExternalFileInfo externalFileInfo,
                                                   Optional<IReducedResourcePublishingService.IUploadResult> uploadResult,
                                                   List<PublishViewParams> preparedViewParams,
                                                   IMetric metrics)
    throws Exception {
        IPublishWorkbookContext context1 = context;
        WorkbookExternalFileInfo info = externalFileInfo;
        Optional<IReducedResourcePublishingService.IUploadResult> optional = uploadResult;
        List<PublishViewParams> list = preparedViewParams;
        IMetric metric1 = metrics;
        JoinPoint.StaticPart part = ajc$tjp_125;
        // The join point gets the five method arguments. The closure also needs this at the front
        // and the join point at the end, in this order.
        Object[] args = new Object[5];
        args[0] = context1;
        args[1] = info;
        args[2] = optional;
        args[3] = list;
        args[4] = metric1;
        JoinPoint point = Factory.makeJP(part, this, this, args);
        AbstractTransactionAspect aspect = AnnotationTransactionAspect.aspectOf();
        Object[] closureArgs = new Object[7];
        closureArgs[0] = this;
        closureArgs[1] = context1;
        closureArgs[2] = info;
        closureArgs[3] = optional;
        closureArgs[4] = list;
        closureArgs[5] = metric1;
        closureArgs[6] = point;
        // REQUIRED joins a caller's transaction if one exists and otherwise starts one. With
        // rollbackFor Exception, checked exceptions roll back as well, not just unchecked ones.
        return (IWorkbook) aspect.ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(this,
                new PublishWorkbookAction$AjcClosure253(closureArgs), ajc$tjp_125);
    }

    /**
     * Sets workbook permissions, then view permissions. existing is present only when an existing
     * workbook is being overwritten.
     */
    private void addPermissionsForWorkbook(IMetric metrics, IPublishWorkbookContext context, Workbook wb, Optional<IWorkbook> existing)
    {
        ExplicitPermissionsData explicitPermissionsData = context.getInput().getExplicitPermissionsData();
        // Explicit permissions from the publish request take precedence. Without them, only a new
        // workbook gets defaults; an overwrite keeps its current workbook permissions.
        if (explicitPermissionsData != null)
        {
            m_publishingHelperService.applyPermissions(wb, explicitPermissionsData.getBasePermissions(), context.getLanguageCode(), metrics);
        }
        else if (!existing.isPresent())
        {
            // If this is an overwrite, the permissions don't change
            IAuthenticatedUser serviceProcessUser =
                m_authorizationService.getAuthenticatedServiceProcessUser(context.getSite().getId());
            // Defaults are set on behalf of the site's service process user, not the publishing
            // user.
            m_authorizationService.setDefaultPermissions(serviceProcessUser, wb.getSiteId(),
                    AuthorizableType.WORKBOOK, wb.getId());
        }
        // View permissions are processed on every path, including overwrites and explicit
        // permissions.
        m_processWorkbookViewsActivity.addPermissionsForViews(metrics, context, wb.getViews(), existing);
    }

    private void updateRevisionMetadata(ISite site, Optional<IWorkbook> existingWorkbook)
    {
        // With version history off, no revision metadata is recorded.
        if (!site.isVersionHistoryEnabled())
        {
            return;
        }

        if (!existingWorkbook.isPresent())
        {
            // Nothing to record for a newly created workbook
            return;
        }

        // The revision records the workbook being overwritten. The cast requires its structural
        // object to be a Workbook entity.
        Workbook existingWb = (Workbook) existingWorkbook.get().getStructuralObject();
        m_workbookFileStoringHandler.createRevisionMetadata(existingWb);
    }

    private void handleGeocodingMetadata(Workbook workbook, WorkbookExternalFileInfo externalFileInfo)
    {
        String localDataType = externalFileInfo.getExternalFileStatus().localDataType;
        // The log line is written only when a local data type is reported. The geocoding usage
        // entry below is deleted in every case.
        if (localDataType != null)
        {
            m_logger.info("published-workbook-with-custom-geocoding: id={}, name='{}', local data type={}",
                workbook.getId(), workbook.getName(), localDataType);
        }
        m_geocodingInfoService.deleteEmbeddedHyperGeocodingUsageEntry(workbook.getId());
    }

    private void processTabCmdCustomOAuthParams(PublishWorkbookParams workbookParams,
            IAuthenticatedUser authenticatedUser, Workbook workbook, IPublishWorkbookContext context)
    {
        Keychain keychain = new Keychain(context.getPublishingKeychain().getOAuthCredentials());

        // Returns with nothing changed when no OAuth username was given or the publishing keychain
        // has no connections.
        if (Strings.isNullOrEmpty(workbookParams.getOauthUsername())
            || keychain == null || keychain.getConnections().isEmpty())
        {
            return;
        }

        // Only the first keychain connection is used; any further connections are ignored.
        Keychain.KeychainItem item = (Keychain.KeychainItem) keychain.getConnections().get(0);
        String dbClass = item.getDbClass();
        String username = item.getUsername();

        String instanceUrl = null;
        String role = null;

        // Either embeds the named user's credential in the workbook or marks the workbook to
        // prompt for OAuth on the connection's db class.
        if (workbookParams.isEmbedOAuthCredential())
        {
            try
            {
                m_dataConnectionService.embedOAuthUserKeychainWorkbook(IJobProgressHandler.NULL_PROGRESS_HANDLER, authenticatedUser,
                    workbook.getId(), username, dbClass, instanceUrl, role);
            }
            catch (NotFoundException e)
            {
                // A missing stored credential becomes a MISSING_OAUTH_CREDENTIAL publishing error
                // that names the username.
                throw m_publishingExceptionFactory.buildPublishingException(PublishingErrorCode.MISSING_OAUTH_CREDENTIAL, e,
                    workbookParams.getMetrics(), context.getLanguageCode(), username);
            }
        }
        else
        {
            m_dataConnectionService.setPromptForOAuthWorkbook(IJobProgressHandler.NULL_PROGRESS_HANDLER, authenticatedUser,
                    workbook.getId(), dbClass);
        }
    }

    /**
     * Carries view options over to the published workbook and may turn off data access based on
     * its connections.
     */
    private void applyViewOptionsToWorkbook(
        IContainerParams containerParams, IWorkbook updatedWorkbook,
        Optional<IWorkbook> existingWorkbook,
        List<IDataConnection> dataConnections,
        IAuthenticatedUser authenticatedUser
    ) throws MissingDataException, NoRightToEditViewOptionException
    {
        // When public.enabled is false, view options are left untouched entirely.
        if (!m_app.getBool("public.enabled"))
        {
            return;
        }

        // An overwrite moves the old workbook's options to the new luid. A new workbook copies
        // options from its parent project only when that container is a project; otherwise nothing
        // is copied.
        if (existingWorkbook.isPresent())
        {
            m_viewOptionService.transferViewOptionsToNewWorkbook(existingWorkbook.get().getLuid(),
                    updatedWorkbook.getLuid(), updatedWorkbook.getSiteId());
        }
        else
        {
            if (containerParams.isContainerProject())
            {
                IProject parentProject = m_projectService.getParentProjectForContentItem(
                        authenticatedUser, updatedWorkbook);

                m_viewOptionService.copyViewOptionsFromProjectToWorkbook(parentProject.getLuid(),
                        updatedWorkbook.getLuid(), updatedWorkbook.getSiteId());
            }
        }

        // An empty allow list means no restriction. Otherwise, a single connection whose db class
        // is not listed turns data access off. For example, with list [x, y] and connections of
        // class x and z, ALLOW_DATA_ACCESS is set to "false". A workbook with no connections is
        // left as it is.
        List<String> allowedDataConnections = m_app.getPropertyAsList("public.allow_data_access.connections", String.class);
        if (!allowedDataConnections.isEmpty() && dataConnections.stream().anyMatch(dc -> !allowedDataConnections.contains(dc.getDBClass())))
        {
            m_viewOptionService.updateViewOptionForWorkbook(updatedWorkbook.getLuid(), ViewOptionKeyType.ALLOW_DATA_ACCESS, "false",
                    updatedWorkbook.getSiteId());
        }
    }
}
