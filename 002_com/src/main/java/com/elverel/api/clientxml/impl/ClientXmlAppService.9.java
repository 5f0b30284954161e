package com.elverel.api.clientxml.impl;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.vallalor.vizqlworkerservice.proto.v1.VizqlWorkerDocumentCompatibility;
import com.elverel.api.clientxml.IClientXmlAppService;
import com.elverel.api.clientxml.util.LinkHelper;
import com.elverel.api.clientxml.viewmodels.ConnectionViewModel;
import com.elverel.api.clientxml.viewmodels.ConnectionViewModelList;
import com.elverel.api.clientxml.viewmodels.DesktopTrialViewModel;
import com.elverel.api.clientxml.viewmodels.ErrorViewModel;
import com.elverel.api.clientxml.viewmodels.JobStatusViewModel;
import com.elverel.api.clientxml.viewmodels.PublishingErrorViewModel;
import com.elverel.api.clientxml.viewmodels.RefreshOptionViewModel;
import com.elverel.api.clientxml.viewmodels.TransformCapabilitiesViewModel;
import com.elverel.api.clientxml.viewmodels.ViewObjectFactory;
import com.elverel.api.clientxml.viewmodels.WorkbookValidationViewModel;
import com.elverel.api.util.ClientAppUtils;
import com.elverel.app.vizportal.exceptions.errorcodes.VizportalErrorCode;
import com.elverel.core.localization.ILanguageCode;
import com.elverel.core.localization.ILocalizedStrings;
import com.elverel.core.localization.LanguageCode;
import com.elverel.domain.asyncjobs.IAsyncJob;
import com.elverel.domain.asyncjobs.IAsyncJobService;
import com.elverel.domain.asyncjobs.IAsyncWorker;
import com.elverel.domain.asyncjobs.IJobProgressHandler;
import com.elverel.domain.authorization.IAuthorizationService;
import com.elverel.domain.backgroundjobs.IBackgroundJob;
import com.elverel.domain.backgroundjobs.IBackgroundJobService;
import com.elverel.domain.backgroundjobs.ISchedulingService;
import com.elverel.domain.backgroundjobs.ITask;
import com.elverel.domain.content.ContentType;
import com.elverel.domain.content.RefreshOptions;
import com.elverel.domain.content.datasources.IDatasource;
import com.elverel.domain.content.datasources.IDatasourceService;
import com.elverel.domain.content.extracts.IExtractEncryptionApiService;
import com.elverel.domain.content.views.IView;
import com.elverel.domain.content.workbooks.IWorkbook;
import com.elverel.domain.content.workbooks.IWorkbookService;
import com.elverel.domain.exceptions.ForbiddenOperationException;
import com.elverel.domain.exceptions.InvalidParameterException;
import com.elverel.domain.exceptions.NotFoundException;
import com.elverel.domain.exceptions.PermissionDeniedException;
import com.elverel.domain.exceptions.errorcodes.CommonErrorCode;
import com.elverel.domain.ldap.ILdapGroup;
import com.elverel.domain.ldap.ILdapSearchService;
import com.elverel.domain.site.IPodAwarenessService;
import com.elverel.domain.site.ISite;
import com.elverel.domain.site.ISiteService;
import com.elverel.domain.site.ISiteSettingsService;
import com.elverel.domain.site.errorcodes.SiteErrorCode;
import com.elverel.domain.user.ActiveDirectoryGroupSyncProgressReporter;
import com.elverel.domain.user.GrantLicenseMode;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.domain.user.IFavoritesService;
import com.elverel.domain.user.IGroup;
import com.elverel.domain.user.IGroupService;
import com.elverel.domain.user.IUser;
import com.elverel.domain.user.IUserManagementService;
import com.elverel.domain.user.IUserService;
import com.elverel.domain.user.SiteRole;
import com.elverel.domain.user.auth.SiteUserAuthSetting;
import com.elverel.domain.user.exceptions.CheckedExceptionHandler;
import com.elverel.domain.user.exceptions.errorcodes.GroupErrorCode;
import com.elverel.nativeapi.transport.IVizqlWorker;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import java.io.File;
import java.io.IOException;
import java.net.URLEncoder;
import java.util.List;
import javax.xml.bind.JAXBElement;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

@Component
@SuppressFBWarnings(value = "NP_NULL_ON_SOME_PATH_EXCEPTION", justification = "TFS 1198525")
public class ClientXmlAppService implements IClientXmlAppService
{
    private final Logger m_logger = LoggerFactory.getLogger(ClientXmlAppService.class);

    private final ViewObjectFactory m_viewObjectFactory;
    private final IAuthorizationService m_authorizationService;
    private final IGroupService m_groupService;
    private final IUserService m_userService;
    private final IDatasourceService m_datasourceService;
    private final IWorkbookService m_workbookService;
    private final IFavoritesService m_favoritesService;
    private final ILocalizedStrings m_localizedStrings;
    private final ISchedulingService m_schedulingService;
    private final IBackgroundJobService m_backgroundJobService;
    private final ISiteService m_siteService;
    private final IUserManagementService m_userManagementService;
    private final IAsyncJobService m_asyncJobService;
    private final ILdapSearchService m_ldapSearchService;
    private final IPodAwarenessService m_podAwarenessService;
    private final IVizqlWorker m_vizqlWorker;
    private final IExtractEncryptionApiService m_extractEncryptionApiService;
    private final ClientXmlProjectRetriever m_projectRetriever;
    private final ISiteSettingsService m_siteSettingsService;

    private static final ObjectMapper JSON_MAPPER;

    @Override
    public JAXBElement<JobStatusViewModel> refreshDatasource(IAuthenticatedUser user, String datasourceName,
            String projectName, String parentProjectPath, boolean incremental, String materializedCalcOption)
    {
        if (!m_siteSettingsService.isRunNowEnabledOnSite(user)) {
            throw new ForbiddenOperationException(SiteErrorCode.SITE_RUN_NOW_DISABLED,
                                                  "This site has been configured to disable Run Now jobs."
                                                  + "Please reach out to your Sever Administrator for more information.");
        }

        int projectId = m_projectRetriever.getNestedProjectID(user, projectName, parentProjectPath);
        IDatasource datasource = m_datasourceService.getDatasourceByProjectIdAndName(user, projectId, datasourceName);

        // get list of connections
        List dataConnections = m_datasourceService
                .getDataConnectionsForDatasource(user, datasource.getId());

        ITask.TaskType taskType = ClientAppUtils.getExtractTaskType(incremental, datasource, dataConnections);
        ITask.TargetType targetType = ITask.TargetType.Datasource;

        if (!m_datasourceService.isExtractOperationAllowed(user, datasource.getId(), taskType)) {
            throw new InvalidParameterException(VizportalErrorCode.EXTRACT_OPERATION_NOT_ALLOWED,
                    "This refresh extracts operation is not allowed for datasource " + datasourceName);
        }

        // Job is not started if a job for the same extract is already queued.
        IBackgroundJob job = m_schedulingService.runExtractTask(user, taskType, targetType,
                datasource.getId(),
                datasourceName, user.getSiteId(), null,
                materializedCalcOption);
        if (job == null) {
            throw new ForbiddenOperationException(VizportalErrorCode.EXTRACT_OPERATION_ALREADY_QUEUED,
                    String.format("Refresh job '%s' is already queued. Not queuing a duplicate.", datasourceName));
        }

        return m_viewObjectFactory.createJobStatusViewModel(job);
    }

    @Override
    public JAXBElement<JobStatusViewModel> refreshWorkbook(IAuthenticatedUser user,
            String workbookName,
            String workbookUrl,
            String projectName,
            String parentProjectPath,
            boolean incremental,
            String materializedCalcOption)
    {
        if (!m_siteSettingsService.isRunNowEnabledOnSite(user)) {
            throw new ForbiddenOperationException(SiteErrorCode.SITE_RUN_NOW_DISABLED,
                                                  "This site has been configured to disable Run Now jobs."
                                                  + "Please reach out to your Sever Administrator for more information.");
        }

        Integer projectId;
        try {
            projectId = m_projectRetriever.getNestedProjectID(user, projectName, parentProjectPath);
        }
        catch (PermissionDeniedException pde) {
            throw pde;
        }
        catch (Exception ex) {
            throw new NotFoundException(CommonErrorCode.PROJECT_NOT_FOUND,
                    "Exception thrown finding project `" + projectName + "`:" + ex.getClass().toGenericString() + ", "
                            + ex.getMessage());
        }

        IWorkbook workbook;
        if (workbookName != null) {
            workbook = m_workbookService.getWorkbook(user, projectId, workbookName);
        }
        else {
            workbook = m_workbookService.getWorkbook(user, workbookUrl);
        }

        String name = workbook.getName();

        ITask.TaskType taskType = incremental ? ITask.TaskType.IncrementExtractTask
                : ITask.TaskType.RefreshExtractTask;
        ITask.TargetType targetType = ITask.TargetType.Workbook;

        if (!m_workbookService.isExtractOperationAllowed(user, workbook.getId(), taskType)) {
            throw new InvalidParameterException(VizportalErrorCode.EXTRACT_OPERATION_NOT_ALLOWED,
                    "This refresh extracts operation is not allowed for workbook " + name);
        }

        // Job is not started if a job for the same extract is already queued.
        IBackgroundJob job = m_schedulingService.runExtractTask(user, taskType, targetType, workbook.getId(), name,
                user.getSiteId(), null, materializedCalcOption);

        if (job == null) {
            throw new ForbiddenOperationException(VizportalErrorCode.EXTRACT_OPERATION_ALREADY_QUEUED,
                    String.format("Refresh job '%s' is already queued. Not queuing a duplicate.", name));
        }

        return m_viewObjectFactory.createJobStatusViewModel(job);
    }

    @Override
    public void reencryptSiteExtracts(IAuthenticatedUser user, String siteName)
    {
        m_extractEncryptionApiService.reencryptSiteExtracts(user, siteName);
    }

    @Override
    public void encryptSiteExtracts(IAuthenticatedUser user, String siteName)
    {
        m_extractEncryptionApiService.encryptSiteExtracts(user, siteName);
    }

    @Override
    public void decryptSiteExtracts(IAuthenticatedUser user, String siteName)
    {
        m_extractEncryptionApiService.decryptSiteExtracts(user, siteName);
    }

    @Override
    public JAXBElement<JobStatusViewModel> monitorJob(IAuthenticatedUser user, int jobId, String jobLuid,
                                                       String jobType)
    {
        // If the job is a background job, handle it this way.
        if ("background_job".equalsIgnoreCase(jobType)) {
            IBackgroundJob backgroundJob = m_backgroundJobService.findById(user, jobId);
            return m_viewObjectFactory.createJobStatusViewModel(backgroundJob);
        }

        // If LUID was passed, use that instead
        if (StringUtils.isNotBlank(jobLuid)) {
            return m_viewObjectFactory.createJobStatusViewModel(m_asyncJobService.findByLuid(user, jobLuid), true);
        }

        return m_viewObjectFactory.createJobStatusViewModel(m_asyncJobService.findById(user, jobId), false);
    }

    @Override
    public int syncActiveDirectoryGroup(IAuthenticatedUser user, String groupName, String siteRoleString,
            boolean overwriteSiteRole, Boolean systemAdmin, String grantLicenseModeName)
    {
        m_userManagementService.verifyCanSyncActiveDirectoryGroup(user, systemAdmin, "sync AD group");

        final ILdapGroup ldapGroup = m_ldapSearchService
                .findGroup(m_userManagementService.constructFQDNForKnownDomain(groupName));
        if (ldapGroup == null) {
            throw new NotFoundException(CommonErrorCode.AD_GROUP_NOT_FOUND,
                    String.format("Active Directory group '%s' is not found", groupName));
        }
        IGroup retrievedGroup = m_groupService.findGroupByNameAndDomain(user, ldapGroup.getName(),
                ldapGroup.getDomain());

        final boolean toImport = retrievedGroup == null;

        final UserRole userRole = ClientXmlAppUtils.getUserRoleFromParams(siteRoleString, systemAdmin);

        // In addition to site role we can also set the admin setting from the
        // params
        if (userRole.siteRole == null && userRole.systemAdmin == null) {
            if (toImport) {
                userRole.siteRole = SiteRole.UNLICENSED;
            }
            else {
                userRole.siteRole = retrievedGroup.getMinimumSiteRole();
            }
        }

        final GrantLicenseMode grantLicenseMode;

        // If the group is new, the license mode defaults to On Sync.
        // Otherwise it defaults to what it was set to previously.
        if (toImport && GrantLicenseMode.fromString(grantLicenseModeName) == null) {
            grantLicenseMode = GrantLicenseMode.ON_SYNC;
        }
        else {
            grantLicenseMode = (GrantLicenseMode.fromString(grantLicenseModeName) == null)
                    ? retrievedGroup.getGrantLicenseMode()
                    : GrantLicenseMode.fromString(grantLicenseModeName);
        }
        if (grantLicenseMode == GrantLicenseMode.ON_LOGIN && userRole.siteRole == SiteRole.UNLICENSED) {
            throw new InvalidParameterException(GroupErrorCode.INVALID_MINIMUM_SITE_ROLE,
                    "Minimum site role cannot be unlicensed for a license upon login ad sync group");
        }
        if (retrievedGroup != null) {
            // Only update an existing group when its license mode or minimum
            // site role differs from the requested one.
            if (retrievedGroup.getGrantLicenseMode() != grantLicenseMode
                    || retrievedGroup.getMinimumSiteRole() != userRole.siteRole) {
                m_userManagementService.updateGroupMinimumSiteRole(user,
                        retrievedGroup.getId(), userRole.siteRole, grantLicenseMode);
            }
        }

        return m_asyncJobService.start(user, new IAsyncWorker()
        {
            @Override
            public void execute(IJobProgressHandler jobProgress)
            {
                final ActiveDirectoryGroupSyncProgressReporter progress = new ActiveDirectoryGroupSyncProgressReporterXmlApi(
                        jobProgress, toImport);

                if (toImport) {
                    m_userManagementService.importActiveDirectoryGroup(user, ldapGroup.getName(),
                            ldapGroup.getDomain(), userRole.siteRole, userRole.systemAdmin, grantLicenseMode,
                            progress);
                }
                else {
                    m_userManagementService.syncActiveDirectoryGroup(user, ldapGroup.getName(),
                            ldapGroup.getDomain(), userRole.siteRole, overwriteSiteRole, userRole.systemAdmin,
                            grantLicenseMode, progress);
                }
            }

            @Override
            public IAsyncJob.Type getType()
            {
                return IAsyncJob.Type.SYNC_ACTIVE_DIRECTORY_GROUP;
            }
        });
    }

    @Override
    public void setFavorite(IAuthenticatedUser user, int id, String value, boolean isWorkbook)
    {
        if ("1".equals(value)) {
            if (isWorkbook) {
                IWorkbook workbook = m_workbookService.getWorkbook(user, id);
                m_favoritesService.addFavoriteByTypeAndId(user, ContentType.WORKBOOK, id,
                        workbook.getName(), workbook.getLuid());
            }
            else {
                IView view = m_workbookService.getView(user, id);
                m_favoritesService.addFavoriteByTypeAndId(user, ContentType.VIEW, id,
                        view.getName(), view.getLuid());
            }
        }
        else {
            m_favoritesService.removeFavoriteFromUser(user, user.getUserId(), user.getSiteId(),
                    isWorkbook ? ContentType.WORKBOOK : ContentType.VIEW, id);
        }
    }

    @Override
    public int importSystemUsersFromCsv(IAuthenticatedUser user, File usersTmpFile,
                                        String siteRoleString, Boolean systemAdmin, ILanguageCode languageCode)
    {
        final UserRole userRole = ClientXmlAppUtils.getUserRoleFromParams(siteRoleString, systemAdmin);

        if (m_siteService.isMultiSite()) {
            return m_userManagementService.importSystemUsersFromCsv(user, usersTmpFile, userRole.systemAdmin,
                    languageCode);
        }
        else {
            return m_userManagementService.importUsersFromCsv(user, usersTmpFile, null,
                    userRole.siteRole, userRole.systemAdmin, languageCode);
        }

    }

    @Override
    public int importUsersFromCsv(IAuthenticatedUser user, File usersTmpFile, String authSetting,
                                  String siteRoleString, Boolean systemAdmin, ILanguageCode languageCode)
    {
        final UserRole userRole = ClientXmlAppUtils.getUserRoleFromParams(siteRoleString, systemAdmin);

        if (userRole.systemAdmin != null && m_siteService.isMultiSite()) {
            throw new InvalidParameterException(CommonErrorCode.UNEXPECTED_PARAMETER_VALUE,
                    "Cannot promote users when importing to site.");
        }

        return m_userManagementService.importUsersFromCsv(user, usersTmpFile,
                SiteUserAuthSetting.getSiteUserAuthSetting(authSetting), userRole.siteRole, userRole.systemAdmin,
                languageCode);
    }

    @Override
    public JAXBElement<WorkbookValidationViewModel> validatePublicWorkbookUrl(IAuthenticatedUser user,
            String sessionIdForPrivateKey, String workbookRepoUrl, String checksumKey, String encryptedChecksum)
            throws Exception
    {
        // Always returns a valid response
        WorkbookValidationViewModel workbookValidationView = new WorkbookValidationViewModel();
        workbookValidationView.setIsValid(true);
        return m_viewObjectFactory.createWorkbookValidationResult(workbookValidationView);
    }

    @Override
    public JAXBElement<DesktopTrialViewModel> requestDesktopTrial(IAuthenticatedUser user)
    {
        final DesktopTrialViewModel result = new DesktopTrialViewModel();
        result.setSuccess(true);
        result.setFailureReason("");

        m_logger.info(String.format("Desktop trial request by user '%s', site id '%d'. Success: %b", user.getName(),
                user.getSiteId(), result.isSuccess()));
        return m_viewObjectFactory.createDesktopTrialRootElement(result);
    }

    @Override
    public boolean checkGroupMembership(IAuthenticatedUser user, String groupName, String userName)
    {
        int siteId = user.getSiteId();

        IUser userToCheck = null;
        if (userName != null && !userName.isEmpty()) {
            userToCheck = (IUser) CheckedExceptionHandler
                    .wrapUserVisibilityException(
                            () -> m_userService.getUserByName(user, userName, siteId, false));
        }
        else {
            userToCheck = user.getUser();
        }

        if (userToCheck != null) {
            try {
                IGroup groupToCheck = (IGroup) CheckedExceptionHandler
                        .wrapUserVisibilityException(
                                () -> m_groupService.lookupByName(user, groupName, siteId));

                return m_userService.isMemberOfGroup(siteId, userToCheck.getId(), groupToCheck.getId());
            }
            catch (NotFoundException ex) {
                return false;
            }
        }

        return false;
    }

    @Override
    public String getDatasourceOAuthPageUrl(IAuthenticatedUser user, LanguageCode languageCode, String datasourceUrl)
            throws IOException
    {
        IDatasource datasource = m_datasourceService.getDatasource(user, datasourceUrl);
        String datasourceName = datasource.getName();
        String dbClassTemp = datasource.getDBClass();
        String dbClass = ((dbClassTemp.compareToIgnoreCase("federated") == 0) ? "sqlproxy" : dbClassTemp);
        String exceptionType = "NoAssociatedCustomOAuthKey";
        String path = "";

        DatasourceOAuthAttribute attributesObject = new DatasourceOAuthAttribute(datasourceName, exceptionType,
                datasourceUrl,
                dbClass);

        String attributes = JSON_MAPPER.writeValueAsString(attributesObject);
        String encodedAttributes = URLEncoder.encode(attributes, "UTF-8");
        String language = languageCode.getLanguage();

        return LinkHelper.getDatasourceOAuthPageUrl(language, path, encodedAttributes);
    }

    @Override
    public boolean isRefreshTokenEnabled(String siteUrlNamespace)
    {
        m_podAwarenessService.validateOnCorrectPod(siteUrlNamespace, null,
                null);
        ISite site = m_siteService.getSiteByUrlNamespace(siteUrlNamespace);
        return site.isRefreshTokenEnabled();
    }

    @Override
    public JAXBElement<RefreshOptionViewModel> getPreferredRefreshOption(IAuthenticatedUser user, String datasourceUrl)
    {
        RefreshOptions preferredRefreshOption = m_datasourceService.getRefreshOptions(user, datasourceUrl);

        return m_viewObjectFactory.createRefreshOptionViewModel(preferredRefreshOption);
    }

    @Override
    public JAXBElement<ErrorViewModel> getPublishingError(Integer code, String message, String details,
            String requestId, List<String> connectionNames)
    {
        ConnectionViewModelList connectionViewModelList = new ConnectionViewModelList();
        for (String connectionName : connectionNames) {
            ConnectionViewModel connectionViewModel = new ConnectionViewModel();
            connectionViewModel.setName(connectionName);
            connectionViewModelList.getConnection().add(connectionViewModel);
        }

        PublishingErrorViewModel publishingErrorViewModel = new PublishingErrorViewModel();
        publishingErrorViewModel.setCode(code);
        publishingErrorViewModel.setMessage(message);
        publishingErrorViewModel.setDetails(details);
        publishingErrorViewModel.setRequestid(requestId);
        publishingErrorViewModel.setConnections(connectionViewModelList);

        return m_viewObjectFactory.createPublishingErrorViewModel(publishingErrorViewModel);
    }

    @Override
    public JAXBElement<TransformCapabilitiesViewModel> getCurrentTransformCapabilities()
    {
        VizqlWorkerDocumentCompatibility.TransformCapabilities currentCaps = m_vizqlWorker.getCurrentTransformCapabilities();
        List<String> transformNames = currentCaps.getTransformNameList();

        return m_viewObjectFactory.createTransformCapabilitiesViewModel(transformNames);
    }

    private void verifyUserCanViewPublishedDatasources(IAuthenticatedUser user, LanguageCode languageCode)
    {
        if (!m_authorizationService.userIsExplorerOrAbove(user)) {
            String message = m_localizedStrings.get("errors.permissions.view.datasources", languageCode);
            throw new PermissionDeniedException(CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS, message);
        }
    }
}
