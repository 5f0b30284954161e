package com.elverel.domain.content.workbooks;
import com.elverel.domain.FilterParams;
import com.elverel.domain.PageOfItems;
import com.elverel.domain.PagingParams;
import com.elverel.domain.SortOrderClause;
import com.elverel.domain.authorization.AuthorizableType;
import com.elverel.domain.authorization.Cap;
import com.elverel.domain.authorization.IAuthorizationService;
import com.elverel.domain.backgroundjobs.ITask;
import com.elverel.domain.content.IContentProvider;
import com.elverel.domain.content.KeychainAttributes;
import com.elverel.domain.content.dataconnections.IDataConnectionService;
import com.elverel.domain.content.extracts.ExtractEncryptionState;
import com.elverel.domain.content.extracts.ExtractEncryptionUtils;
import com.elverel.domain.content.permissions.IContentPermissionProvider;
import com.elverel.domain.content.publishing.WorkbookFileStoringHandler;
import com.elverel.domain.content.views.dao.IViewDao;
import com.elverel.domain.content.workbooks.exceptions.errorcodes.WorkbookErrorCode;
import com.elverel.domain.content.workbooks.exceptions.errorcodes.WorkbooksCommonErrorCode;
import com.elverel.domain.exceptions.ConnectionException;
import com.elverel.domain.exceptions.ForbiddenOperationException;
import com.elverel.domain.exceptions.InvalidParameterException;
import com.elverel.domain.exceptions.PermissionDeniedException;
import com.elverel.domain.exceptions.ResourceNotFoundException;
import com.elverel.domain.exceptions.ServiceException;
import com.elverel.domain.exceptions.errorcodes.CommonErrorCode;
import com.elverel.domain.export.ISiteImportProcessor;
import com.elverel.domain.features.activation.IFeatureActivationService;
import com.elverel.domain.keychain.IKeychainService;
import com.elverel.domain.publishing.IPublishedResource;
import com.elverel.domain.site.ISite;
import com.elverel.domain.site.ISiteService;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.model.workgroup.Task;
import com.elverel.model.workgroup.Workbook;
import com.elverel.web.utils.UserAgentUtil;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;
import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.util.CollectionUtils;

/**
 * A collection of methods that operate on {@link com.elverel.domain.content.workbooks.entity.Workbook} entities.
 */
@Component( "VizPortalWorkbookService" )
@SuppressFBWarnings( value = "NP_NULL_ON_SOME_PATH", justification = "TFS 1198521" )
public class WorkbookService implements IWorkbookService,
                                        IContentPermissionProvider,
                                        IContentProvider,
                                        ISiteImportProcessor {

  private final IAuthorizationService m_authorizationService;
  private final IViewDao m_viewDao;
  private final IFeatureActivationService m_featureActivationService;
  private final ISiteService m_siteService;
  @Autowired
  private IDataConnectionService m_dataConnectionService;
  @Autowired
  private WorkbookFileStoringHandler m_workbookFileStoringHandler;
  @Autowired
  private IKeychainService m_keychainService;
  private static final Logger LOGGER = LoggerFactory.getLogger(WorkbookService.class);

  public List <ConnectionException> checkWorkbookVersionConnections(
    IAuthenticatedUser authenticatedUser,
    int workbookId,
    int revisionNumber,
    List <KeychainAttributes> keychainAttributesList
  ) throws Exception {
    // Verification 1: Check site setting to ensure that version history is enabled
    ISite site = m_siteService.getSite(authenticatedUser, authenticatedUser.getSiteId());
    // The site setting is checked before the input, so a site without version history gets
    // Forbidden even when the list is empty.
    if (!site.isVersionHistoryEnabled()) {
      throw new ForbiddenOperationException(
        WorkbookErrorCode.WORKBOOK_VERSION_HISTORY_NOT_ENABLED,
        "Failed to check credentials for workbook revision connections"
      );
    }

    // Null and empty both fail here, before the workbook is loaded or any keychain is created.
    if (CollectionUtils.isEmpty(keychainAttributesList)) {
      throw new InvalidParameterException(
        CommonErrorCode.UNEXPECTED_NULL_OR_EMPTY_PARAMETER,
        "Connections to check list is null or empty"
      );
    }

    LOGGER.info(
      String.format(
        "User [%d] checking connections for workbook [%d] version [%d].",
        authenticatedUser.getUserId(), workbookId, revisionNumber
      )
    );

    // The lookup is bound to the caller's site id, not to a site taken from the request.
    com.elverel.domain.content.workbooks.entity.Workbook contentEntity =
      getValidWorkbookEntityByIdAndSiteId(workbookId, authenticatedUser.getSiteId());

    // Verification 2: Check that the user can manage versions
    verifyUserCanManageVersions(authenticatedUser, contentEntity);

    //Create a user keychain with the given keychain attributes
    String userKeychain = m_keychainService.createUserKeychain(
      authenticatedUser, keychainAttributesList
    );

    // Collecting to a set drops connection attributes that are equal, so two keychain entries for
    // the same connection are checked once.
    Set connectionsFromKeychainAttrs =
      keychainAttributesList.stream()
                            .map(KeychainAttributes::getConnectionAttributes)
                            .collect(Collectors.toSet());

    // The file of the requested revision is restored, not the current one; the check runs against
    // that older file.
    File workbookFile = m_workbookFileStoringHandler.restoreResourceRevisionFile(
      contentEntity,
      revisionNumber
    );

    // Connection failures come back as a list of exceptions instead of being thrown, so one bad
    // connection does not stop checks on the rest.
    return m_dataConnectionService.checkWorkbookFileConnections(
      authenticatedUser,
      workbookFile,
      connectionsFromKeychainAttrs,
      userKeychain
    );

  }

  @Transactional( rollbackFor = Exception.class, propagation = Propagation.REQUIRED )
  private boolean isEditWorkbookForDataserverOrWdcConnections(com.elverel.domain.content.workbooks.entity.Workbook workbookEntity) {
    // True when the workbook connects through a published data source or a web data connector
    return m_dataConnectionService.hasDataserverOrWdcConnections(workbookEntity);
  }

  /**
   * Return true if a user is able to open a published view in connected mode, judged on the workbook that the view
   * is part of.
   *
   * @param authUser      The user.
   * @param viewId        The view Id.
   * @param userAgent     The user's user agent
   * @param isMobile      Is the user on a mobile client?
   * @return Whether or not the user can open the view/workbook in connected mode.
   */
  public boolean isConnectedExperienceAllowedForView(IAuthenticatedUser authUser,
                                                     int viewId,
                                                     String userAgent,
                                                     boolean isMobile) {
    // The feature flag is checked before the view lookup, so a site without the feature never
    // touches the view table.
    boolean connectedExperienceActive = m_featureActivationService.isFeatureActive("ConnectedExperience", authUser.getSiteId());
    if(!connectedExperienceActive) {
      return false;
    }

    int workbookId = m_viewDao.findById(viewId)
      .getWorkbookId();
    // A view always belongs to a saved workbook, hence false for isNewWorkbook. The feature flag
    // is checked again inside the callee.
    return isConnectedExperienceAllowedForWorkbook(authUser, workbookId, false, userAgent, isMobile);
  }

  /**
   * Return true if a user is able to open a published workbook in connected mode. The feature must be active on the
   * site and the client, the user and the workbook must all allow it.
   *
   * @param authUser       The user.
   * @param workbookId     The workbook Id.
   * @param isNewWorkbook  Is the workbook not yet saved?
   * @param userAgent      The user's user agent
   * @param isMobile       Is the user on a mobile client?
   * @return Whether or not the user can open the workbook in connected mode.
   */
  public boolean isConnectedExperienceAllowedForWorkbook(IAuthenticatedUser authUser,
                                                         int workbookId,
                                                         boolean isNewWorkbook,
                                                         String userAgent,
                                                         boolean isMobile) {
    boolean connectedFeatureEnabled = m_featureActivationService.isFeatureActive("ConnectedExperience", authUser.getSiteId());
    if(!connectedFeatureEnabled) {
      return false;
    }

    // Short-circuit order puts the local client checks first, so a rejected client makes no
    // authorization calls; the per-workbook permission comes last.
    return isConnectedExperienceAllowedForClient(userAgent, isMobile) &&
           isConnectedExperienceAllowedForUser(authUser) &&
           isConnectedExperienceAllowedForContent(authUser, workbookId, isNewWorkbook);
  }

  private boolean isConnectedExperienceAllowedForClient(String userAgent, boolean isMobile) {
    // Mobile clients are refused before the user agent is inspected at all.
    return !isMobile &&
           !isPublic() &&
           isConnectedExperienceAllowedForBrowser(userAgent) &&
           isConnectedExperienceAllowedForOs(userAgent);
  }

  private boolean isConnectedExperienceAllowedForBrowser(String userAgent) {
    UserAgentUtil.Browser browser = UserAgentUtil.determineBrowser(userAgent);
    // Unrecognised browsers are refused along with both IE values; any other Browser value,
    // including one added later, is allowed by the default branch.
    switch(browser) {
      case LEGACY_IE:
      case IE:
      case UNKNOWN:
        return false;

      default:
        return true;
    }
  }

  private boolean isConnectedExperienceAllowedForOs(String userAgent) {
    // Only Windows and Mac user agents pass; every other OS is refused.
    return UserAgentUtil.isWindowsUserAgent(userAgent) || UserAgentUtil.isMacUserAgent(userAgent);
  }

  private boolean isConnectedExperienceAllowedForUser(IAuthenticatedUser authUser) {
    int userId = authUser.getUserId();
    // Either an admin or creator role or the publish capability is enough; the capability is
    // checked against the user's own id, not against the workbook.
    return m_authorizationService.userIsCreatorOrAdmin(authUser) ||
           m_authorizationService.userHasCapability(authUser, userId, Cap.publish);
  }

  private boolean isConnectedExperienceAllowedForContent(IAuthenticatedUser authUser,
                                                         int workbookId,
                                                         boolean isNewWorkbook) {
    // A workbook that is not yet saved has no id to authorize against, so only saved workbooks
    // need export_xml on that workbook.
    return isNewWorkbook ||
           m_authorizationService.userHasCapabilityForContent(authUser, AuthorizableType.WORKBOOK, workbookId, Cap.export_xml);
  }

  /**
   * Determines whether a user may run an extract task of the given type on the given workbook. The user must be the
   * owner of the content, a site admin, a system admin, or a project leader of the workbook's project.
   * @param authUser         Authenticated user
   * @param workbookId       The workbook
   * @param taskType         The task type
   * @return True if the user can run the extract task on the workbook, False otherwise
   */
  @Transactional( readOnly = true, noRollbackFor = Exception.class, propagation = Propagation.REQUIRED )
  public boolean isExtractOperationAllowed(IAuthenticatedUser authUser,
                                           final int workbookId,
                                           ITask.TaskType taskType) {

    com.elverel.domain.content.workbooks.entity.Workbook workbook = getValidWorkbookEntityByIdAndSiteId(workbookId, authUser.getSiteId());

    // Gates run cheapest-to-reject first: task type support, then array and geometry column types,
    // then user permission. A workbook failing any data gate returns false even for a system
    // admin.
    boolean disallowRefresh = !m_extractManagementService.checkExtractTaskAllowedForWorkbook(taskType, workbook);
    if (disallowRefresh) {
      LOGGER.debug("Email task is not allowed for workbook id " + workbook.getId());
      return false;
    } else if (!validateExtractOperationAllowsArrayDataTypes(workbook, taskType)) {
      LOGGER.debug("Extract refresh task is not allowed for workbook id " + workbook.getId() + " because the content has columns" +
                   " with array datatype which is not supported by extract refresh job.");
      return false;
    } else if (!validateExtractOperationAllowsGeometryDataTypes(workbook, taskType)) {
      LOGGER.debug("Extract refresh task is not allowed for workbook id " + workbook.getId() + " because the content has columns" +
                   " with geometry datatype which is not supported by extract refresh job.");
      return false;
    }

    // This flag only matters on the owner and project-leader paths; admins pass regardless of its
    // value.
    boolean serverRefreshSchedulingAllowed = m_featureActivationService.isFeatureActive(CONTENT_SCHEDULE, authUser.getSiteId());

    try {
      // Passing true makes the scheduling flag binding for owners and project leaders.
      assertExtractOperationAllowedForUser(authUser, workbook, serverRefreshSchedulingAllowed, true);
    } catch (PermissionDeniedException e) {
      LOGGER.info("Workbook {} cannot be added in extract extract task as the logged on user does not have enough permissions. ", workbookId);
      return false;
    }
    return true;
  }

  /**
   * Checks run in precedence order: system admin, then site admin, then owner, then project leader
   * of the workbook's project; the first match decides. Only a system admin skips the site match
   * at the end. The scheduling flag is enforced only for owners and project leaders, and only when
   * isCheckingRefreshAuth is true, so admins are never blocked by it.
   */
  private void assertExtractOperationAllowedForUser(IAuthenticatedUser serviceUser,
                                                    com.elverel.domain.content.workbooks.entity.Workbook resource,
                                                    boolean allowSchedulerForiTWO,
                                                    boolean isCheckingRefreshAuth) {

    boolean checkSite = true;
    IPublishedResource.Type resourcetype = resource.getResourceType();
    if (serviceUser.isSystemAdmin()) {
      checkSite = false;
      LOGGER.debug("System admin is attempting to refresh extract for " + resourcetype.name() + " id " + resource.getId());
    } else if (serviceUser.isSiteAdmin()) {
      LOGGER.debug("Content admin is attempting to refresh extract for " + resourcetype.name() + " id " + resource.getId());
    } else if (resource.getOwnerId().equals(serviceUser.getUserId())) {
      // check for server-side scheduling
      if (isCheckingRefreshAuth) {
        assertRefreshSchedulingAllowed(allowSchedulerForiTWO);
      }
      LOGGER.debug("Workbook owner is attempting to refresh extract for " + resourcetype.name() + " id " + resource.getId());
    } else {
      // Check if user is project leader of workbook.
      boolean isProjectLeader = m_authorizationService.userIsProjectLeaderOfProjects(serviceUser, List.of(getProjectIdForPublishedResource(serviceUser, resource)));
      if (!isProjectLeader) {
        throw new PermissionDeniedException(CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS,
                                            "Calling user does not have permissions for this method.");
      }
      // check for server-side scheduling
      if (isCheckingRefreshAuth) {
        assertRefreshSchedulingAllowed(allowSchedulerForiTWO);
      }
      LOGGER.debug("Workbook project leader is attempting to refresh extract for " + resourcetype.name() + " id " + resource.getId());
    }

    // Every caller except a system admin must belong to the workbook's site, so a site admin of
    // another site is rejected here.
    if (checkSite && resource.getSiteId() != serviceUser.getSiteId()) {
      throw new PermissionDeniedException(CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS);
    }
  }

  private void assertRefreshSchedulingAllowed(boolean allowSchedulerForiTWO) {
    // check for server-side scheduling
    if (!allowSchedulerForiTWO) {
      throw new PermissionDeniedException(CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS,
                                          "Calling user does not have permissions for this method.");
    }
  }

  @Transactional( readOnly = true, noRollbackFor = Exception.class, propagation = Propagation.REQUIRED )
  public boolean canServerRefreshExtract(IAuthenticatedUser serviceUser, final int workbookId) {

    com.elverel.domain.content.workbooks.entity.Workbook resource = getValidWorkbookEntityByIdAndSiteId(workbookId, serviceUser.getSiteId());

    boolean isAllowed = true;
    if (!validateExtractOperationAllowsArrayDataTypes(resource,
                                                     ITask.TaskType.EXTRACT_REFRESH)) {
      isAllowed = false;
    } else if (!validateExtractOperationAllowsGeometryDataTypes(resource,
      ITask.TaskType.EXTRACT_REFRESH)) {
      isAllowed = false;
    } else {
      try {
        // Scheduling is passed as allowed and the refresh-auth check is off, so unlike
        // isExtractOperationAllowed this never consults the scheduling feature; only role and site
        // decide.
        assertExtractOperationAllowedForUser(serviceUser, resource, true, false);
        isAllowed = true;
      } catch(ServiceException e) {
        // The failure is logged and reported as false; the exception is not rethrown.
        String invalidEmail = getExtractManagementValidationErrorMessage(List.of(e));
        LOGGER.info("Extract refresh task is not allowed " +
                    resource.getResourceType() + " " +
                    workbookId + ". Invalid defaultFrom email = " +
                    invalidEmail);
        isAllowed = false;
      }
    }
    return isAllowed;
  }

  @Transactional( readOnly = true, noRollbackFor = Exception.class, propagation = Propagation.REQUIRED )
  public int getAutoRefreshExtractTasksCountForWorkbook(IAuthenticatedUser serviceUser, final int workbookId) {
    IWorkbook workbook = findByIdInCurrentSite(serviceUser, workbookId);

    int autoRefreshTaskCount = 0;
    try {
      // The cast happens inside the try, so a workbook object of another type throws a
      // ClassCastException that is caught and yields 0. A permission failure and a workbook with
      // no auto-refresh tasks both return 0.
      assertExtractOperationAllowedForUser(serviceUser, (com.elverel.domain.content.workbooks.entity.Workbook)workbook, true, false);
      autoRefreshTaskCount = m_extractManagementService.getAutoRefreshExtractTaskCountForWorkbook(workbook);
    } catch (Exception exception) {
      LOGGER.debug("Workbook " + workbookId + " cannot be added in extract refresh task as the logged on user does not have enough permissions. ");
    }
    return autoRefreshTaskCount;
  }

  @Transactional( readOnly = true, noRollbackFor = Exception.class, propagation = Propagation.REQUIRED )
  public PageOfItems <ITask> getExtractTasksForWorkbook(IAuthenticatedUser serviceUser,
    Integer workbookId,
    FilterParams filterParams,
    List <SortOrderClause> sortOrderClauses,
    PagingParams pagingParams) {

    // A missing workbook throws not-found instead of returning an empty page.
    if(!doesWorkbookExist(workbookId)) {
      throw new ResourceNotFoundException(
        WorkbooksCommonErrorCode.RESOURCE_WITH_IDENTIFIER_NOT_FOUND_IN_SITE,
        "Failed to get tasks for workbook " + workbookId + " on site " + serviceUser.getSiteId());
    }

    return m_extractManagementService.getAllTasksForWorkbook(
        workbookId,
        filterParams,
        sortOrderClauses,
        pagingParams);
  }

  /**
   * Get extract encryption stats by state.
   *
   * @param siteId Site ID
   * @return {@link Map<String, Integer>} - map with state as key and number of workbooks with that encryption state as value
   */
  @Transactional( readOnly = true, noRollbackFor = Exception.class, propagation = Propagation.REQUIRED )
  public Map<String, Integer> getExtractEncryptionStats(int siteId) {
    List<Object[]> workbookRowsWithStats = m_dao.getWorkbooksExtractEncryptionStats(siteId);
    return ExtractEncryptionUtils.mapToResourceEncryptionStats(workbookRowsWithStats);
  }

  /**
   * Returns extract encryption state for a given workbook
   *
   * @param workbookId workbook id
   * @return {@link ExtractEncryptionState}
   */
  @Transactional( readOnly = true, noRollbackFor = Exception.class, propagation = Propagation.REQUIRED )
  public ExtractEncryptionState getExtractEncryptionState(IAuthenticatedUser serviceUser, int workbookId) {
    final IWorkbook workbook = findByIdInCurrentSite(serviceUser, workbookId);
    return workbook.getExtractEncryptionState();
  }

  /**
   * Marks the workbook extracts of a site with pending extract encryption state for enforced encryption
   *
   * @param siteId site id
   * @return number of extracts whose extract encryption state was set to pending
   */
  @Transactional( propagation = Propagation.MANDATORY )
  @Override
  public int setPendingExtractEncryptionStateForEnforcedEncryption(int siteId) {
    // MANDATORY means a caller must already hold a transaction; Spring throws if none is active,
    // so the pending marking commits or rolls back with the caller's work.
    int updatedExtracts = m_dao.setPendingExtractEncryptionStatusForEnforcedEncryptionForWorkbooks(siteId);
    return updatedExtracts;
  }

  /**
   * Update the repository (SOS) Id, revision and space usage of a workbook and of its current thumbnail and email tasks
   * @param workbookId Workbook id
   * @param repoExtractId Workbook repository extract Id
   * @param revision  Workbook extract revision
   * @param firstPublishedAt Workbook extract first published date
   * @param spaceUsed Space Used
   */
  @Transactional( rollbackFor = Exception.class, noRollbackFor = IllegalStateException.class, propagation = Propagation.REQUIRED )
  public void saveRepoExtractId(final Integer workbookId,
                                final String repoExtractId,
                                final String revision,
                                final Date firstPublishedAt,
                                final Long spaceUsed) {

    final IWorkbook workbook = this.findById(workbookId);
    if (workbook == null) {
      throw new IllegalStateException("Workbook with id "+workbookId+" could not be found.");
    }
    // Loads extract properties to avoid re-saving them
    ((Workbook)workbook).loadExtractProperties();
    // Extract properties are loaded first so this save writes the new values over loaded ones
    // instead of re-saving the old ones.
    workbook.saveRepoExtractId(repoExtractId, revision, firstPublishedAt, spaceUsed);

    // Only thumbnail and email tasks are updated; tasks of other types keep their previous
    // repository extract id.
    final List<ITask.TaskType> filteredTaskTypes = new ArrayList <ITask.TaskType>(2);
    filteredTaskTypes.add(ITask.TaskType.THUMBNAIL);
    filteredTaskTypes.add(ITask.TaskType.EMAIL);
    List<Task> currentTasks = m_taskService.getCurrentTasksForWorkbookAndAssociatedViews(workbookId, filteredTaskTypes);
    // No matching tasks, whether null or empty, leaves only the workbook updated.
    if (currentTasks != null && currentTasks.size() > 0) {
      // If there are thumbnail and email tasks, update them with the new extract information
      for (final Task nextTask : currentTasks) {
        // Each task gets exactly the same id, revision, date and size as the workbook, keeping
        // them in step.
        nextTask.saveRepoExtractId(repoExtractId, revision, firstPublishedAt, spaceUsed);
      }
    }
  }

  /**
   * Returns a list of all workbooks with at least one unencrypted extract for given site id
   *
   * @param siteId site id
   * @return list of {@link IWorkbook}
   */
  @Transactional( readOnly = true, noRollbackFor = Exception.class, propagation = Propagation.REQUIRED )
  public List<IWorkbook> findWorkbooksWithUnencryptedExtracts(int siteId) {
    // The query returns id-and-name rows, so the returned workbooks carry only those fields.
    List<Object[]> workbooksWithExtracts = m_dao.findWorkbooksWithUnencryptedExtracts(siteId);
    return getWorkbooksListFromIdAndNameRows(workbooksWithExtracts);
  }

  /**
   * Returns a list of all workbooks - name and id - whose extract encryption state matches the state requested
   *
   * @param siteId                   site id
   * @param extractEncryptionState   extract encryption state
   * @return list of {@link IWorkbook}
   */
  @Transactional( readOnly = true, noRollbackFor = Exception.class, propagation = Propagation.REQUIRED )
  @Override
  public List<IWorkbook> findWorkbooksByExtractEncryptionState(int siteId, ExtractEncryptionState extractEncryptionState) {
    List<Object[]> workbooksWithExtracts = m_dao.getWorkbookRowsByExtractEncryptionState(siteId, extractEncryptionState);
    // As above, the workbooks built from these rows hold only id and name.
    return getWorkbooksListFromIdAndNameRows(workbooksWithExtracts);
  }

  /**
   * Marks the workbook extracts of a site with pending extract encryption state for disabled encryption
   *
   * @param siteId site id
   * @return number of extracts whose extract encryption state was set to pending
   */
  @Transactional( propagation = Propagation.MANDATORY )
  @Override
  public int setPendingExtractEncryptionStateForDisabledEncryption(int siteId) {
    // Same rule as the enforced case: this must run inside the caller's existing transaction.
    int updatedExtracts = m_dao.setPendingExtractEncryptionStateForDisabledEncryptionForWorkbooks(siteId);
    return updatedExtracts;
  }

  /**
   * Marks the extracts of encrypted workbooks of a site with pending extract encryption state for rekeying
   *
   * @param siteId site id
   * @return list of updated extracts' ids
   */
  @Transactional( propagation = Propagation.MANDATORY )
  @Override
  public List<Integer> setPendingRekeyEncryptionStateForEncryptedWbExtracts(int siteId) {
    // Returns the ids of updated extracts rather than a count, and must run inside an existing
    // transaction.
    List<Integer> updatedExtracts = m_dao.setPendingRekeyExtractEncryptionStateForEncryptedWorkbooks(siteId);
    return updatedExtracts;
  }
}
