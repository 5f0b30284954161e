package com.elverel.api.clientxml.impl;

import au.com.bytecode.opencsv.CSVReader;
import com.google.common.collect.Lists;
import com.google.common.collect.Sets;
import com.elverel.api.clientxml.IClientXmlAppService;
import com.elverel.api.clientxml.util.MessageWithDetails;
import com.elverel.api.clientxml.viewmodels.GroupViewModel;
import com.elverel.api.clientxml.viewmodels.ProjectViewModel;
import com.elverel.api.clientxml.viewmodels.ViewObjectFactory;
import com.elverel.api.util.ClientAppUtils;
import com.elverel.app.vizportal.exceptions.Return404Exception;
import com.elverel.app.vizportal.exceptions.errorcodes.VizportalErrorCode;
import com.elverel.core.configuration.GlobalSetting;
import com.elverel.core.configuration.IGlobalSettingService;
import com.elverel.core.localization.ILocalizedStrings;
import com.elverel.core.localization.LanguageCode;
import com.elverel.domain.asyncjobs.IAsyncJob;
import com.elverel.domain.asyncjobs.IAsyncJobService;
import com.elverel.domain.asyncjobs.IAsyncWorker;
import com.elverel.domain.asyncjobs.IJobProgressHandler;
import com.elverel.domain.backgroundjobs.BackgroundJobParams;
import com.elverel.domain.backgroundjobs.BackgroundJobType;
import com.elverel.domain.backgroundjobs.IBackgroundJob;
import com.elverel.domain.backgroundjobs.IBackgroundJobService;
import com.elverel.domain.backgroundjobs.ISchedulingService;
import com.elverel.domain.content.ISamplesService;
import com.elverel.domain.content.datasources.IDatasource;
import com.elverel.domain.content.datasources.IDatasourceService;
import com.elverel.domain.content.projects.IProject;
import com.elverel.domain.content.projects.IProjectService;
import com.elverel.domain.content.workbooks.IWorkbook;
import com.elverel.domain.content.workbooks.IWorkbookService;
import com.elverel.domain.exceptions.ForbiddenOperationException;
import com.elverel.domain.exceptions.PermissionDeniedException;
import com.elverel.domain.exceptions.errorcodes.CommonErrorCode;
import com.elverel.domain.extracts.ExtractEncryptionMode;
import com.elverel.domain.site.ISite;
import com.elverel.domain.site.ISiteManagementService;
import com.elverel.domain.site.ISiteService;
import com.elverel.domain.site.ISiteSettingsService;
import com.elverel.domain.site.SiteParams;
import com.elverel.domain.site.errorcodes.SiteErrorCode;
import com.elverel.domain.user.DeleteUsersFromCsvResult;
import com.elverel.domain.user.GrantLicenseMode;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.domain.user.IGroup;
import com.elverel.domain.user.IGroupService;
import com.elverel.domain.user.IUser;
import com.elverel.domain.user.IUserManagementService;
import com.elverel.domain.user.IUserService;
import com.elverel.domain.user.SiteRole;
import com.elverel.domain.user.exceptions.CheckedExceptionHandler;
import com.elverel.utils.file.FileUtil;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import javax.xml.bind.JAXBElement;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

/**
 * Handles the client XML API operations on sites, projects, groups, users and background jobs,
 * delegating the work to the domain services.
 */
@Component
@SuppressFBWarnings(
        value = "NP_NULL_ON_SOME_PATH_EXCEPTION",
        justification = "TFS 1198525")
public class ClientXmlAppService implements IClientXmlAppService
{
    public static final Integer REMOVE_USER_QUOTA;
    public static final Long REMOVE_STORAGE_QUOTA;

    private final Logger m_logger = LoggerFactory.getLogger(ClientXmlAppService.class);

    private final ViewObjectFactory m_viewObjectFactory;
    private final IProjectService m_projectService;
    private final IGroupService m_groupService;
    private final IUserService m_userService;
    private final IDatasourceService m_datasourceService;
    private final IWorkbookService m_workbookService;
    private final ILocalizedStrings m_localizedStrings;
    private final ISchedulingService m_schedulingService;
    private final IBackgroundJobService m_backgroundJobService;
    private final ISiteService m_siteService;
    private final ISiteManagementService m_siteManagementService;
    private final IUserManagementService m_userManagementService;
    private final IGlobalSettingService m_globalSettingService;
    private final IAsyncJobService m_asyncJobService;
    private final ISamplesService m_samplesService;
    private final ClientXmlProjectRetriever m_projectRetriever;
    private final ISiteSettingsService m_siteSettingsService;

    /**
     * Merges the requested site changes with the site's current settings. A null argument keeps
     * the current value, so callers only pass what they want to change. For example, passing only
     * a new siteName keeps the namespace, quotas and feature flags unchanged.
     */
    private SiteParams completeUpdateSiteParams(ISite site, String siteName, String urlNamespace,
            Integer userQuota, Boolean siteAdminCanAddUsers, Long storageQuota,
            Boolean metricsEnabled, Boolean webZoneContentEnabled,
            Boolean cacheWarmupEnabled, String customReplyToEmail,
            String customEmailFooter, Boolean enableWebAuthoring,
            Boolean versionHistoryEnabled,
            Boolean isGuestAccessEnabled, ExtractEncryptionMode extractEncryptionMode, Boolean webExtractionEnabled,
            Boolean isRunNowEnabled)
    {
        if (siteName == null) {
            siteName = site.getName();
        }
        if (urlNamespace == null) {
            urlNamespace = site.getUrlNamespace();
        }
        if (siteAdminCanAddUsers == null) {
            siteAdminCanAddUsers = site.getContentAdminMode() == ISite.ContentAdminMode.CONTENT_AND_USERS;
        }
        // Null means "keep the site's current value", while the REMOVE_ sentinels mean "clear it".
        // The user quota is carried over only when site admins can add users; otherwise a null
        // quota stays null. siteAdminCanAddUsers must therefore be resolved first.
        if (REMOVE_USER_QUOTA.equals(userQuota)) {
            userQuota = null;
        } else if (userQuota == null && siteAdminCanAddUsers) {
            userQuota = site.getUserQuota();
        }
        // Storage quota, unlike user quota, is always carried over from the site when not given.
        if (REMOVE_STORAGE_QUOTA.equals(storageQuota)) {
            storageQuota = null;
        } else if (storageQuota == null) {
            storageQuota = site.getStorageQuota();
        }
        if (metricsEnabled == null) {
            metricsEnabled = site.isMetricsEnabled();
        }
        if (cacheWarmupEnabled == null) {
            cacheWarmupEnabled = site.isCacheWarmupEnabled();
        }
        if (customReplyToEmail == null) {
            customReplyToEmail = site.getCustomReplyToEmail();
        }
        if (customEmailFooter == null) {
            customEmailFooter = site.getCustomEmailFooter();
        }
        if (enableWebAuthoring == null) {
            enableWebAuthoring = site.isAuthoringEnabled();
        }
        if (versionHistoryEnabled == null) {
            if (m_logger.isDebugEnabled()) {
                m_logger.debug("isVersionHistoryEnabled param was not sent, setting site param to " + site.isVersionHistoryEnabled() + " for site: " + siteName);
            }

            versionHistoryEnabled = site.isVersionHistoryEnabled();
        }
        if (isGuestAccessEnabled == null) {
            isGuestAccessEnabled = site.isGuestAccessEnabled();
        }
        if (webExtractionEnabled == null)
        {
            webExtractionEnabled = site.isWebExtractionEnabled();
        }
        if (isRunNowEnabled == null)
        {
            isRunNowEnabled = site.isRunNowEnabled();
        }
        // webZoneContentEnabled and extractEncryptionMode have no fallback and are passed through
        // as given, possibly null. The content version limit is always taken from the site and
        // cannot be changed here.
        return new SiteParams.SiteParametersBuilder()
                .withSiteName(siteName)
                .withUrlNamespace(urlNamespace)
                .withUserQuota(userQuota)
                .withSiteAdminsCanAddUsers(siteAdminCanAddUsers)
                .withStorageQuota(storageQuota)
                .withMetricsEnabled(metricsEnabled)
                .withWebZoneContentEnabled(webZoneContentEnabled)
                .withCacheWarmupEnabled(cacheWarmupEnabled)
                .withCustomReplyToEmail(customReplyToEmail)
                .withCustomEmailFooter(customEmailFooter)
                .withWebAuthoringEnabled(enableWebAuthoring)
                .withRevisionHistoryEnabled(versionHistoryEnabled)
                .withContentVersionLimit(site.getContentVersionLimit())
                .withGuestAccessEnabled(isGuestAccessEnabled)
                .withExtractEncryptionMode(extractEncryptionMode)
                .withWebExtractionEnabled(webExtractionEnabled)
                .withRunNowEnabled(isRunNowEnabled)
                .build();
    }

    @Override
    public int deleteSite(final IAuthenticatedUser user, final String siteName)
    {
        // The site is resolved and checked before the job starts, so deleting one's own site is
        // rejected synchronously instead of failing inside the job.
        final int siteId = m_siteService.getSiteByName(siteName).getId();
        if (siteId == user.getSiteId())
        {
            throw new ForbiddenOperationException(VizportalErrorCode.CANNOT_DELETE_SITE_LOGGED_INTO,
                    "Cannot delete the site that the user is logged into.");
        }

        // Deletion runs as an async job. The returned id identifies the job, not the site, and the
        // method returns before deletion finishes.
        final int jobId = m_asyncJobService.start(user, new IAsyncWorker()
        {
            @Override
            public void execute(final IJobProgressHandler jobProgress) throws Exception
            {
                try
                {
                    m_siteManagementService.deleteSite(user, siteId, jobProgress::setProgress);
                    jobProgress.addNote("Finished deleting site '" + siteName + "'.");
                }
                catch (final Exception e)
                {
                    // The error is recorded as a note and as the detailed status before
                    // rethrowing, so the failure still propagates out of the worker.
                    jobProgress.addNote("Error deleting site '" + siteName + "'. " + e.getMessage());
                    m_logger.error("Site deletion of site " + siteId + " failed.", e);
                    jobProgress.setDetailedStatus("Error deleting site '" + siteName + "'. " + e.getMessage());
                    throw e;
                }
            }

            @Override
            public IAsyncJob.Type getType()
            {
                return IAsyncJob.Type.DELETE_SITES;
            }
        });
        return jobId;
    }


    @Override
    public JAXBElement<ProjectViewModel> createProject(IAuthenticatedUser user, String name, String parentPath, String description, LanguageCode languageCode)
    {
        Integer parentID = null;
        // With no parentPath, parentID stays null and the project is created at the top level.
        if (parentPath != null)
        {
            parentID = m_projectRetriever.getProjectIdByPath(user, parentPath);
        }
        IProject createdProject = m_projectService.createProject(user, name, description, false, false, parentID);
        IProject parentProject = m_projectService.getParentProjectForContentItem(user, createdProject);
        // 0 stands for "no parent project" in the view model.
        Integer parentProjectId = parentProject != null ? parentProject.getId() : 0;
        return m_viewObjectFactory.createProjectRootElement(m_viewObjectFactory.createProjectViewModel(createdProject, languageCode, parentProjectId));
    }

    @Override
    public JAXBElement<GroupViewModel> createGroup(IAuthenticatedUser user, String name, LanguageCode languageCode, String siteRoleString)
    {
        // A group with no site role gets no grant license mode. With a role, the role is granted
        // when a member signs in.
        SiteRole siteRole = ((siteRoleString == null)
                ? null
                : ClientAppUtils.fromSiteRoleName(siteRoleString));
        GrantLicenseMode grantLicenseMode = (siteRole == null ? null : GrantLicenseMode.ON_LOGIN);
        IGroup createdGroup = m_userManagementService.createLocalGroup(user, name, siteRole, grantLicenseMode);
        return m_viewObjectFactory.createGroup(createdGroup, languageCode);
    }

    @Override
    public JAXBElement<ProjectViewModel> publishSamples(IAuthenticatedUser user, String name, String parentProjectPath, LanguageCode languageCode) throws Exception
    {
        int projectId = m_projectRetriever.getNestedProjectID(user, name, parentProjectPath);
        IProject samplesProject = m_samplesService.publishSamples(user, projectId);
        IProject parentProject = m_projectService.getParentProjectForContentItem(user, samplesProject);
        // 0 stands for "no parent project" in the view model.
        Integer parentProjectId = parentProject != null ? parentProject.getId() : 0;
        return m_viewObjectFactory.createProjectRootElement(m_viewObjectFactory.createProjectViewModel(samplesProject, languageCode, parentProjectId));
    }

    @Override
    public void deleteGroup(IAuthenticatedUser user, String name)
    {
        IGroup group = CheckedExceptionHandler.wrapUserVisibilityException(
                () -> m_groupService.lookupByName(user, name, user.getSiteId()));
        m_userManagementService.deleteGroup(user, group.getId());
    }

    @Deprecated
    @Override
    public void deleteTopLevelProject(IAuthenticatedUser user, String name)
    {
        IProject project = m_projectService.getTopLevelProjectByName(user, name);
        m_projectService.deleteProject(user, project.getId(), null);
    }

    @Override
    public void deleteProject(IAuthenticatedUser user, String name, String parentPath)
    {
        int projectId = m_projectRetriever.getNestedProjectID(user, name, parentPath);
        m_projectService.deleteProject(user, projectId, null);
    }

    @Override
    public void deleteDatasource(IAuthenticatedUser user, String name, String projectName, String parentPath)
    {
        int projectId = m_projectRetriever.getNestedProjectID(user, projectName, parentPath);
        IDatasource datasource = m_datasourceService.getDatasourceByProjectIdAndName(user, projectId, name);
        m_datasourceService.deleteDatasource(user, datasource.getId());
    }

    @Override
    public void deleteWorkbook(IAuthenticatedUser user, String name, String projectName, String parentPath)
    {
        int project = m_projectRetriever.getNestedProjectID(user, projectName, parentPath);
        IWorkbook workbook = m_workbookService.getWorkbook(user, Integer.valueOf(project), name);
        m_workbookService.deleteWorkbook(user, workbook.getId());
    }

    @Override
    public void updateBooleanServerSetting(IAuthenticatedUser user, String name, boolean value)
    {
        GlobalSetting.Setting globalSetting = GlobalSetting.Setting.fromString(name);
        // Only these three settings may be changed through this call. Any other name, including a
        // real setting, gets the same 404 as an unknown name.
        List<GlobalSetting.Setting> modifiableSettings = Lists.newArrayList(GlobalSetting.Setting.REMEMBER_PASSWORDS_FOREVER,
                GlobalSetting.Setting.ALLOW_SCHEDULING, GlobalSetting.Setting.EMBEDDED_CREDENTIALS);
        if ((globalSetting == null) || !modifiableSettings.contains(globalSetting))
        {
            throw new Return404Exception("Unknown setting: " + name);
        }

        m_globalSettingService.setBoolean(user, globalSetting, value);
    }

    @Override
    public MessageWithDetails addUsersToGroup(IAuthenticatedUser user, String groupName,
            boolean allUsersValid, File users) throws Exception
    {
        return updateUsersGroupMembership(user, groupName, allUsersValid, users, true);
    }

    @Override
    public MessageWithDetails removeUsersFromGroup(IAuthenticatedUser user, String groupName,
            boolean allUsersValid, File users) throws Exception
    {
        return updateUsersGroupMembership(user, groupName, allUsersValid, users, false);
    }

    @Override
    public MessageWithDetails deleteUsers(IAuthenticatedUser user, File usersCSVFile, LanguageCode languageCode)
            throws Exception
    {
        DeleteUsersFromCsvResult deleteResult = m_userManagementService.deleteUsersFromCsv(user, usersCSVFile);
        return getMessageWtihDetailsFromDeleteUsersFromCsvResult(deleteResult);
    }

    @Override
    public MessageWithDetails deleteSystemUsers(IAuthenticatedUser user, File usersCSVFile, LanguageCode languageCode)
            throws Exception
    {
        DeleteUsersFromCsvResult deleteResult =
                m_userManagementService.deleteSystemUsersFromCsv(user, usersCSVFile);
        return getMessageWtihDetailsFromDeleteUsersFromCsvResult(deleteResult);
    }

    private MessageWithDetails getMessageWtihDetailsFromDeleteUsersFromCsvResult(
            DeleteUsersFromCsvResult deleteResult)
    {
        // One detail line is added per user in each outcome category, so the message count covers
        // only users that were actually deleted.
        String message = String.format("Deleted %d user(s)", deleteResult.deletedUsers);
        List<String> details = new ArrayList<>();
        for (String username : deleteResult.unknownUsers)
        {
            details.add(String.format("'%s' does not exist", username));
        }
        for (String username : deleteResult.contentOwningUsers)
        {
            details.add(String.format("'%s' unlicensed rather than deleted because they own content", username));
        }
        for (String username : deleteResult.contentOwningUsersWithAllUsersSetToLUL)
        {
            details.add(String.format("Unable to remove user '%s'. To remove, disable Grant Site Role at Sign In in the group All Users and try again.", username));
        }
        for (String username : deleteResult.errorUsers)
        {
            details.add(String.format("'%s' could not be deleted because of an internal error", username));
        }

        return new MessageWithDetails(message, details);
    }

    /**
     * Shared by add and remove: the add flag chooses whether the group id goes into the
     * groups-to-add set or the groups-to-remove set.
     */
    private MessageWithDetails updateUsersGroupMembership(IAuthenticatedUser user, String groupName,
            boolean allUsersValid, File users, boolean add) throws Exception
    {
        CSVReader reader = new CSVReader(FileUtil.newUTF8FileReader(users), ',', '"', '\b');
        List<String> userList = Lists.newLinkedList();
        String[] nextLine = reader.readNext();
        while (nextLine != null)
        {
            userList.add(nextLine[0].toLowerCase());
            nextLine = reader.readNext();
        }
        reader.close();

        // Process the users in batches of USER_BATCH_SIZE.
        final int USER_BATCH_SIZE = 25000;
        // Each chunk is validated and applied on its own, so changes from earlier chunks are
        // already made if a later chunk throws. An empty file gives no chunks and returns a zero
        // count without any error.
        List<List<String>> chunkedUserList = Lists.partition(userList, USER_BATCH_SIZE);

        List<String> details = new ArrayList<>();
        int totalValidUsers = 0;
        for (List<String> chunk : chunkedUserList)
        {
            // Duplicates are collapsed only within a chunk; a name repeated in two chunks is
            // counted twice in totalValidUsers.
            Set<String> userSet = Sets.newHashSet(chunk);

            Set<Integer> validUsers = extractValidUsers(user, userSet, user.getSiteId());
            // The check is per chunk: one chunk with no resolvable names aborts the request even
            // when other chunks had valid users.
            if (validUsers.isEmpty())
            {
                throw new Return404Exception("File does not contain any valid usernames");
            }
            // Users that passed validation have already been removed from 'userSet' by
            // extractValidUsers, so whatever is left is unknown.
            if (allUsersValid && !userSet.isEmpty())
            {
                StringBuilder error = new StringBuilder(String.format("File contains %d unknown user(s)", userSet.size()));
                for (String username : userSet)
                {
                    error.append('\n').append(String.format("'%s' does not exist", username));
                }
                throw new Return404Exception(error.toString());
            }

            // The group is looked up after the chunk is validated, so an invalid chunk fails
            // before any group lookup.
            IGroup group = m_groupService.lookupByName(user, groupName, user.getSiteId());
            if (add)
            {
                m_userManagementService.updateUsersGroupMembership(user, validUsers,
                        Sets.newHashSet(group.getId()), new HashSet<Integer>());
            }
            else
            {
                m_userManagementService.updateUsersGroupMembership(user, validUsers, new HashSet<Integer>(),
                        Sets.newHashSet(group.getId()));
            }

            totalValidUsers += validUsers.size();

            // Unknown names are reported as details here only when allUsersValid is false;
            // otherwise the chunk already threw.
            for (String username : userSet)
            {
                details.add(String.format("'%s' does not exist", username));
            }
        }

        String message;
        if (add)
        {
            message = String.format("Added %d user(s) to group %s", totalValidUsers, groupName);
        }
        else
        {
            message = String.format("Removed %d user(s) from group %s", totalValidUsers, groupName);
        }
        return new MessageWithDetails(message, details);
    }

    // Checks for the existence of valid user ids given a list of usernames
    // Note: This function modifies the user list by removing the items that have been validated
    // such that at the end of this call, we have userList which owns users that were not validated.
    private Set<Integer> extractValidUsers(IAuthenticatedUser authUser, Set<String> userList,
            int siteId)
    {
        // Mutates userList: on return it holds only the names that did not resolve to a user. The
        // returned ids are a set, so a user listed under two spellings is counted once.
        Set<Integer> ids = Sets.newHashSet();
        List<IUser> users = CheckedExceptionHandler.wrapUserVisibilityException(
                () -> m_userService.resolveAndGetUserIdentities(authUser, userList, siteId));
        for (IUser user : users)
        {
            ids.add(user.getId());
            userList.remove(user.getSystemUser().getName().toLowerCase());
            // A resolved user is removed under all three spellings (name, domain\name,
            // name@domain) so whichever form the file used, it no longer counts as unknown.
            userList.remove(user.getSystemUser().getDomain().getName().toLowerCase() + "\\"
                    + user.getSystemUser().getName().toLowerCase());
            userList.remove(user.getSystemUser().getName().toLowerCase() + "@"
                    + user.getSystemUser().getDomain().getName().toLowerCase());
        }

        return ids;
    }

    @Override
    public int runSchedule(IAuthenticatedUser user, String scheduleName)
    {
        // Run Now can be disabled per site. The site setting is checked before the schedule is
        // looked up.
        if (!m_siteSettingsService.isRunNowEnabledOnSite(user))
        {
            throw new ForbiddenOperationException(SiteErrorCode.SITE_RUN_NOW_DISABLED,
                    "This site has been configured to disable Run Now jobs."
                            + "Please reach out to your Sever Administrator for more information.");
        }
        return m_schedulingService.runSchedule(user, scheduleName);
    }

    @Override
    public void runEnqueueThumbnailsUpgradeJob(IAuthenticatedUser user, LanguageCode languageCode)
    {
        // Only system admins may queue this server-wide job. The error text is localized to the
        // caller's language.
        if (!user.isSystemAdmin())
        {
            throw new PermissionDeniedException(
                    CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS,
                    m_localizedStrings.get("errors.xmlapi.forbidden",
                            languageCode));
        }
        BackgroundJobParams.Builder builder = BackgroundJobParams.builder(
                BackgroundJobType.EnqueueThumbnailsUpgrade);
        m_backgroundJobService.queueJob(builder.build());
    }

    @Override
    public int stopEnqueueThumbnailsUpgradeJob(IAuthenticatedUser user, LanguageCode languageCode)
            throws Exception
    {
        // Only system admins may cancel these jobs. The error text is localized to the caller's
        // language.
        if (!user.isSystemAdmin())
        {
            throw new PermissionDeniedException(
                    CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS,
                    m_localizedStrings.get("errors.xmlapi.forbidden",
                            languageCode));
        }

        int cancelledJobs = 0;

        // Both the enqueue jobs and the UpgradeThumbnails jobs they produce are cancelled. The
        // return value is the total across both kinds.
        List<IBackgroundJob> pendingEnqueueThumbnailsUpgradeJobs = m_backgroundJobService.findNotCompletedJobsByType(
                Collections.singletonList(BackgroundJobType.EnqueueThumbnailsUpgrade.getJobType()));
        for (IBackgroundJob job : pendingEnqueueThumbnailsUpgradeJobs)
        {
            m_backgroundJobService.cancelJobById(user, job.getId(), "Cancelled Thumbnails Upgrade process", false, null, false, false, false);
            cancelledJobs++;
        }

        List<IBackgroundJob> pendingUpgradeThumbnailsJobs = m_backgroundJobService.findNotCompletedJobsByType(
                Collections.singletonList(BackgroundJobType.UpgradeThumbnails.getJobType()));
        for (IBackgroundJob job : pendingUpgradeThumbnailsJobs)
        {
            m_backgroundJobService.cancelJobById(user, job.getId(), "Cancelled Thumbnails Upgrade process", false, null, false, false, false);
            cancelledJobs++;
        }

        return cancelledJobs;
    }
}
