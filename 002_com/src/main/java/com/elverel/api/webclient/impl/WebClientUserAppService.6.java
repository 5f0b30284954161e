package com.elverel.api.webclient.impl;
import com.vallalor.modules.apiregistry.ApiRegistry;
import com.elverel.api.webclient.FilterParams;
import com.elverel.api.webclient.PagingParams;
import com.elverel.api.webclient.SortOrderClause;
import com.elverel.api.webclient.remoting.WebClientSerializer;
import com.elverel.api.webclient.viewmodels.ActionIdViewModel;
import com.elverel.api.webclient.viewmodels.ActiveDirectoryGroupListViewModel;
import com.elverel.api.webclient.viewmodels.BatchedVoidActionResultViewModel;
import com.elverel.api.webclient.viewmodels.DetailedGroupViewModel;
import com.elverel.api.webclient.viewmodels.GroupListViewModel;
import com.elverel.api.webclient.viewmodels.GroupMembershipViewModel;
import com.elverel.api.webclient.viewmodels.SyncGroupResultViewModel;
import com.elverel.core.user.auth.RequiredOAuthScopes;
import com.elverel.domain.LocalizationInfo;
import com.elverel.domain.asyncjobs.IAsyncJob;
import com.elverel.domain.asyncjobs.IAsyncJobService;
import com.elverel.domain.asyncjobs.IAsyncWorker;
import com.elverel.domain.asyncjobs.IJobProgressHandler;
import com.elverel.domain.exceptions.DomainException;
import com.elverel.domain.exceptions.InvalidParameterException;
import com.elverel.domain.exceptions.NotFoundException;
import com.elverel.domain.exceptions.errorcodes.CommonErrorCode;
import com.elverel.domain.ldap.ILdapSearchService;
import com.elverel.domain.user.ActiveDirectoryGroupSyncProgressReporter;
import com.elverel.domain.user.ActiveDirectoryGroupSyncResults;
import com.elverel.domain.user.GrantLicenseMode;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.domain.user.IGroup;
import com.elverel.domain.user.IGroupService;
import com.elverel.domain.user.IUserManagementService;
import com.elverel.domain.user.SiteRole;
import com.elverel.domain.user.auth.OAuthScopes;
import com.elverel.instrumentation.Instrumented;
import com.elverel.webclient.PayloadParameter;
import com.elverel.webclient.RemotedMethod;
import com.elverel.webclient.WebClientApiMethodCollection;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@ApiRegistry(teamAlias = "slap")
@WebClientApiMethodCollection
public class WebClientUserAppService {

    Logger m_logger = LoggerFactory.getLogger(WebClientUserAppService.class);

    final IUserManagementService m_userManagementService;
    private final IGroupService m_groupService;
    final IAsyncJobService m_asyncJobService;
    private final ILdapSearchService m_ldapSearchService;
    private final WebClientSerializer m_webClientSerializer;

    @ApiRegistry(teamAlias = "usrgrplicensemgmt",
                 criticalityProfile = ApiRegistry.CriticalityProfile.DEFAULT,
                 latencyProfile = ApiRegistry.LatencyProfile.UNBOUNDED,
                 dependencies = "Active Directory",
                 supports = "Group Management")
    @RemotedMethod
    @Instrumented("api.webClient.syncActiveDirectoryGroup")
    public ActionIdViewModel syncActiveDirectoryGroup(IAuthenticatedUser authUser,
                                                      @PayloadParameter("name") String groupName,
                                                      @PayloadParameter("domainName") String domainName,
                                                      @PayloadParameter(value = "siteRole", required = false) String siteRoleName,
                                                      @PayloadParameter(value = "grantLicenseMode", required = false) String grantLicenseModeString)
    {
        // An omitted site role or license mode stays null rather than getting a default, so the
        // impl can fall back to the existing group's settings. A supplied value that fails
        // conversion raises the matching CommonErrorCode before any job starts.
        int jobId = syncActiveDirectoryGroupImpl(authUser,
                groupName,
                domainName,
                siteRoleName == null ? null : caseInsensitiveToEnum(SiteRole.class, siteRoleName, CommonErrorCode.NOT_A_SITEROLE),
                grantLicenseModeString == null ? null : caseInsensitiveToEnum(GrantLicenseMode.class, grantLicenseModeString, CommonErrorCode.NOT_A_GRANTLICENSEMODE));
        return new ActionIdViewModel(jobId);
    }

    /**
     * Returns the id of the started async job. Fails before starting a job if the AD group is
     * missing, or if it must be imported and no site role was given.
     */
    final int syncActiveDirectoryGroupImpl(IAuthenticatedUser authUser,
                                                      String groupName,
                                                      String domainName,
                                                      final SiteRole siteRole,
                                                      final GrantLicenseMode grantLicenseMode)
    {
        // Build the fully qualified group name used for the LDAP search.
        String ldapGroupSearchString = m_userManagementService.constructFQDNForKnownDomain(m_groupService.constructFullyQualifiedName(domainName, groupName));

        // Check if the group is found in ldap search.
        if (m_ldapSearchService.findGroup(ldapGroupSearchString) == null)
        {
            // Throw exception if the group is not found in active directory.
            throw new NotFoundException(CommonErrorCode.AD_GROUP_NOT_FOUND, String.format("Active directory group '%s' is not found", groupName));
        }

        // The AD lookup above runs first, so a group missing from Active Directory fails with
        // AD_GROUP_NOT_FOUND before any site group is looked up.
        IGroup retrievedGroup = m_groupService.findGroupByNameAndDomain(authUser, groupName, domainName);

        // No existing group means the AD group is imported rather than synced. An import has no
        // stored minimum site role to fall back on.
        final boolean toImport = retrievedGroup == null;
        final SiteRole siteRoleForSync;

        // Site role resolution order: the caller's value, then the group's stored minimum site
        // role, then UNLICENSED. The last two apply only to a group that already exists.
        if(null == siteRole)
        {
            if(toImport)
            {
                // An import must name a site role explicitly.
                throw new InvalidParameterException(CommonErrorCode.NOT_A_SITEROLE, "Unexpected value of site role: null");
            }
            else if(retrievedGroup.getMinimumSiteRole() != null)
            {
                siteRoleForSync = retrievedGroup.getMinimumSiteRole();
                m_logger.info(String.format("No siterole passed in, we will use the minimum siterole %s for group %s", retrievedGroup.getMinimumSiteRole(), retrievedGroup.getFullyQualifiedName()));
            }
            else
            {
                siteRoleForSync = SiteRole.UNLICENSED;
                m_logger.info(String.format("No siterole passed in, no minimum siterole found for group %s. We will use UNLICENSED as siterole for sync", retrievedGroup.getFullyQualifiedName()));
            }
        }
        else
        {
            siteRoleForSync = siteRole;
            m_logger.info(String.format("Using passed in siterole %s for group %s", siteRole, domainName + "\\" + groupName));
        }

        // The job is only started here. The caller gets the job id at once, and import or sync
        // errors surface through the job rather than from this method.
        int jobId = m_asyncJobService.start(authUser,
                                            new IAsyncWorker()
                                            {
                                                public @Override
                                                void execute(final IJobProgressHandler jobProgress) throws IOException
                                                {
                                                    // One result per job run. The reporter fills it
                                                    // during the sync and it is serialized once the
                                                    // import or sync call returns.
                                                    final SyncGroupResultViewModel result = new SyncGroupResultViewModel();

                                                    ActiveDirectoryGroupSyncProgressReporter progressReporter =
                                                        new ActiveDirectoryGroupSyncProgressReporter()
                                                        {
                                                            @Override
                                                            protected void reportProgressImpl(IAuthenticatedUser authenticatedUser, ActiveDirectoryGroupSyncResults syncResults)
                                                            {
                                                                int progress = 0;

                                                                if (syncResults.countOfUsersInActiveDirectoryGroup > 0)
                                                                {
                                                                    // Integer percentage, truncated toward zero: 37 of
                                                                    // 120 users processed gives 3700 / 120 = 30. The
                                                                    // guard above leaves progress at 0 when the group
                                                                    // reports no users, so an empty group never divides
                                                                    // by zero.
                                                                    progress = (100 * syncResults.countOfUsersProcessed) / syncResults.countOfUsersInActiveDirectoryGroup;
                                                                }

                                                                jobProgress.setProgress(progress);

                                                                // The reporter is called repeatedly during one sync.
                                                                // Exceptions are moved into the result and then
                                                                // cleared, so each one is recorded only once across
                                                                // reports.
                                                                Set<Map.Entry<String, DomainException>> entries = syncResults.exceptions.entrySet();
                                                                for (Map.Entry<String, DomainException> entry : entries)
                                                                {
                                                                    result.recordException(entry.getKey(), entry.getValue());
                                                                }
                                                                syncResults.exceptions.clear();

                                                                // The counts are overwritten on every report rather
                                                                // than added, so the result always holds the latest
                                                                // totals the sync supplies.
                                                                result.usersInActiveDirectoryGroup = syncResults.countOfUsersInActiveDirectoryGroup;
                                                                result.usersProcessed = syncResults.countOfUsersProcessed;
                                                                result.usersSkipped = syncResults.countOfUsersSkipped;
                                                                result.usersUpdated = syncResults.countOfUsersInformationUpdated;
                                                                result.usersAddedToSite = syncResults.countOfUsersAddedToSite;
                                                                result.usersAddedToGroup = syncResults.countOfUsersAddedToGroup;
                                                                result.usersRemovedFromGroup = syncResults.countOfUsersRemovedFromGroup;
                                                                result.usersUnlicensed = syncResults.countOfUsersUnlicensed;
                                                                result.usersSiteRoleUpdated = syncResults.countOfUsersSiteRoleUpdated;
                                                                result.usersWithInsufficientLicenses = syncResults.countOfUsersWithInsufficientLicenses;

                                                                // This runs after the counts are copied into the
                                                                // result, so the note describes the same report that
                                                                // was just stored.
                                                                setProgressNote(toImport, syncResults, jobProgress);
                                                            }
                                                        };

                                                    // The choice between import and sync uses toImport
                                                    // as captured when the job was started. It is not
                                                    // re-checked when the worker runs.
                                                    if(toImport)
                                                    {
                                                        m_userManagementService.importActiveDirectoryGroup(authUser, groupName, domainName, siteRoleForSync, null, grantLicenseMode, progressReporter);

                                                    }
                                                    else
                                                    {
                                                        m_userManagementService.syncActiveDirectoryGroup(authUser, groupName, domainName, siteRoleForSync, false, null, grantLicenseMode, progressReporter);
                                                    }

                                                    // The detailed status is set only after the import
                                                    // or sync returns normally. If that call throws, the
                                                    // job gets no serialized result from this worker.
                                                    String responseJson = m_webClientSerializer.createWebClientResponse(result);
                                                    jobProgress.setDetailedStatus(responseJson);
                                                }

                                                public @Override
                                                IAsyncJob.Type getType()
                                                {
                                                    return IAsyncJob.Type.SYNC_ACTIVE_DIRECTORY_GROUP;
                                                }
                                            });

        return jobId;
    }

    @ApiRegistry(teamAlias = "usrgrplicensemgmt",
                 criticalityProfile = ApiRegistry.CriticalityProfile.DEFAULT,
                 latencyProfile = ApiRegistry.LatencyProfile.FAST,
                 supports = "Group Management")
    @RemotedMethod
    @RequiredOAuthScopes({OAuthScopes.VIEWS_EMBED})
    @Instrumented("api.webClient.getGroups")
    public GroupListViewModel getGroups(IAuthenticatedUser user, LocalizationInfo localizationInfo,
                                        @PayloadParameter(value = "page", required = false) PagingParams pagingParams,
                                        @PayloadParameter(value = "filter", required = false) FilterParams filterParams,
                                        @PayloadParameter(value = "order", required = false) List<SortOrderClause> sortOrderClauses) {
        
        PagedList<IGroup> priPagedGroups = m_userManagementService.getGroups(user, pagingParams, filterParams, sortOrderClauses);
        List<ActiveDirectoryProperties> adGroupProperties = null;
        
        // Only set the group property for Active Directory groups.
        if (priPagedGroups != null && priPagedGroups.getTotalCount() >= 0) {
            List<IGroup> groupsList = priPagedGroups.getResults();
            adGroupProperties = new ArrayList<ActiveDirectoryProperties>();
            // Properties are collected only for groups in Active Directory domains. The list is
            // therefore shorter than the page whenever local groups are present, and its positions
            // do not line up with the page's results.
            for(IGroup group : groupsList){
                if (group.getDomain().getDomainType() == DomainType.ACTIVE_DIRECTORY) {
                    adGroupProperties.add(new ActiveDirectoryProperties(group));
                }
            }            
        } else {
            priPagedGroups = new PagedList<IGroup>(new ArrayList<IGroup>(), 0);
        }

        // hasAdmin is checked for the requesting user and passed to the view model together with
        // the page.
        return new GroupListViewModel(priPagedGroups, adGroupProperties, localizationInfo, m_userManagementService.hasAdmin(user));
    }
    
    @ApiRegistry(teamAlias = "usrgrplicensemgmt",
                 criticalityProfile = ApiRegistry.CriticalityProfile.DEFAULT,
                 latencyProfile = ApiRegistry.LatencyProfile.FAST,
                 supports = "Group Management")
    @RemotedMethod
    @Instrumented("api.webClient.getGroup")
    public DetailedGroupViewModel getGroup(IAuthenticatedUser user, LocalizationInfo localizationInfo, @PayloadParameter("id") String groupId)
    {
        IGroup group = m_userManagementService.getGroup(user, groupId);

        IUser queryingUser = m_webClientSerializer.getUser(user);
        // Roles can be changed only when the querying user's site role is at least the group's
        // minimum site role.
        boolean canChangeRoles = queryingUser.getSiteRole().gte(group.getMinimumSiteRole());

        DetailedGroupViewModel detailedGroupViewModel = new DetailedGroupViewModel(group, canChangeRoles, localizationInfo, m_userManagementService.hasAdmin(user));
        return detailedGroupViewModel;
    }

    @ApiRegistry(teamAlias = "usrgrplicensemgmt",
                 criticalityProfile = ApiRegistry.CriticalityProfile.DEFAULT,
                 latencyProfile = ApiRegistry.LatencyProfile.FAST,
                 dependencies = "Active Directory",
                 supports = "Group Management")
    @RemotedMethod
    @Instrumented("api.webClient.searchActiveDirectoryGroupName")
    public ActiveDirectoryGroupListViewModel searchActiveDirectoryGroupName(IAuthenticatedUser user,
                                                                            @PayloadParameter("name") String groupSearchString) {
        // The domain is resolved from the same search string that is passed as the name to search
        // for.
        PagedList<IFoldedObject> foldedResults = m_userManagementService.searchActiveDirectoryGroups(user,
                                                                                                     m_webClientSerializer.resolveDomain(groupSearchString),
                                                                                                     groupSearchString,
                                                                                                     user.getSiteId());
            
        // Every result is labeled NOT_IMPORTED.
        return new ActiveDirectoryGroupListViewModel(foldedResults,
                                                    ActiveDirectoryGroupListViewModel.Reason.NOT_IMPORTED);
    }

    @ApiRegistry(teamAlias = "usrgrplicensemgmt",
                 criticalityProfile = ApiRegistry.CriticalityProfile.DEFAULT,
                 latencyProfile = ApiRegistry.LatencyProfile.FAST,
                 supports = "Group Management")
    @RemotedMethod
    @Instrumented("api.webClient.updateGroupName")
    public void updateGroupName(IAuthenticatedUser user, @PayloadParameter("groupId") String groupId, @PayloadParameter("name") String name) {
        m_userManagementService.updateGroupName(user, groupId, name);
    }

    @ApiRegistry(teamAlias = "usrgrplicensemgmt",
                 criticalityProfile = ApiRegistry.CriticalityProfile.DEFAULT,
                 latencyProfile = ApiRegistry.LatencyProfile.SLOW,
                 supports = "Group Management")
    @RemotedMethod
    @Instrumented("api.webClient.deleteGroups")
    public BatchedVoidActionResultViewModel deleteGroups(IAuthenticatedUser user, @PayloadParameter(value = "ids", required = true) List<String> ids) {
        BatchedVoidResult results = new BatchedVoidResult();

        // Each id is deleted independently. A DomainException on one id is recorded against that
        // id and the loop moves on. Any other exception stops the loop, and no result is returned
        // for the ids already handled. An empty list produces a view model with no successes and
        // no errors.
        for (String id : ids)
        {
            try
            {
                m_userManagementService.deleteGroup(user, id);
                // Successes are only counted, not tied to an id. Only failures keep their id.
                results.recordSuccess();
            }
            catch (DomainException ex)
            {
                results.recordException(id, ex);
            }
        }

        return results.createViewModel();
    }

    @ApiRegistry(teamAlias = "usrgrplicensemgmt",
                 criticalityProfile = ApiRegistry.CriticalityProfile.DEFAULT,
                 latencyProfile = ApiRegistry.LatencyProfile.FAST,
                 supports = "Group Management")
    @RemotedMethod
    @Instrumented("api.webClient.getUsersGroupMembership")
    public GroupMembershipViewModel getUsersGroupMembership(IAuthenticatedUser user, LocalizationInfo localizationInfo,
                                                            @PayloadParameter(value = "userIds", required = true) List<String> userIds) {
        // One call fetches memberships for all requested users, keyed by user id.
        Map<String, List<IGroup>> userGroups = m_userManagementService.getUserGroups(user, userIds);
        return new GroupMembershipViewModel(userGroups, localizationInfo, m_userManagementService.hasAdmin(user));
    }
}
