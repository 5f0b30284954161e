/*
 * Serves the REST endpoints for groups: adding and removing a user's membership, creating local or
 * Active Directory groups, deleting, listing groups, listing a group's users, and updating or
 * re-syncing a group. Each public method checks that the caller is a system or site admin before
 * it reads or changes any group, looks up the target group and user through the helper beans, and
 * then hands the work to the user management or group service. Domain exceptions from those
 * services are turned into REST exceptions that carry an error code and a localization key. Active
 * Directory import and sync run either inline or as a worker handed to the async job service, in
 * which case a job view is returned instead of the group. The class holds only its injected
 * collaborators and keeps no per-request state between calls.
 */
package com.elverel.api.rest.groups;

import com.google.common.base.Strings;
import com.google.common.collect.Sets;
import com.vallalor.core.config.IAppConfig;
import com.elverel.api.rest.exceptions.BadRequestRestException;
import com.elverel.api.rest.exceptions.ForbiddenRestException;
import com.elverel.api.rest.exceptions.ResourceConflictRestException;
import com.elverel.api.rest.exceptions.ResourceNotFoundRestException;
import com.elverel.api.rest.exceptions.RestException;
import com.elverel.api.rest.impl.ViewModelObjectFactory;
import com.elverel.api.rest.users.RestApiUserHelpers;
import com.elverel.api.rest.util.RestApiErrorResponseCode;
import com.elverel.api.rest.util.RestApiFieldsList;
import com.elverel.api.rest.util.RestApiFilterQuery;
import com.elverel.api.rest.util.RestApiGrantLicenseMode;
import com.elverel.api.rest.util.RestApiJobType;
import com.elverel.api.rest.util.RestApiSiteRole;
import com.elverel.api.rest.util.RestApiUtils;
import com.elverel.api.rest.util.RestApiVersion;
import com.elverel.api.rest.viewmodels.GroupType;
import com.elverel.api.rest.viewmodels.ImportSourceType;
import com.elverel.api.rest.viewmodels.TsResponse;
import com.elverel.api.rest.viewmodels.UserType;
import com.elverel.core.localization.IInternationalizationService;
import com.elverel.core.localization.LanguageCode;
import com.elverel.domain.FilterParams;
import com.elverel.domain.PageOfItems;
import com.elverel.domain.PagingParams;
import com.elverel.domain.SortOrderClause;
import com.elverel.domain.asyncjobs.IAsyncJob;
import com.elverel.domain.asyncjobs.IAsyncJobService;
import com.elverel.domain.asyncjobs.IAsyncWorker;
import com.elverel.domain.asyncjobs.IJobProgressHandler;
import com.elverel.domain.exceptions.AlreadyExistsException;
import com.elverel.domain.exceptions.ForbiddenOperationException;
import com.elverel.domain.exceptions.GroupNameInvalidCharacterException;
import com.elverel.domain.exceptions.GroupNameLengthExceededException;
import com.elverel.domain.exceptions.InvalidGroupNameException;
import com.elverel.domain.exceptions.InvalidParameterException;
import com.elverel.domain.exceptions.NotFoundException;
import com.elverel.domain.exceptions.PermissionDeniedException;
import com.elverel.domain.features.activation.IFeatureActivationService;
import com.elverel.domain.ldap.LdapConnectException;
import com.elverel.domain.site.ISiteService;
import com.elverel.domain.user.GrantLicenseMode;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.domain.user.IGroup;
import com.elverel.domain.user.IGroupSearchResult;
import com.elverel.domain.user.IGroupService;
import com.elverel.domain.user.IUser;
import com.elverel.domain.user.IUserManagementService;
import com.elverel.domain.user.IUserPref;
import com.elverel.domain.user.IUserService;
import com.elverel.domain.user.SiteRole;
import com.elverel.domain.user.SystemUserId;
import com.elverel.domain.user.auth.SiteUserAuthSetting;
import com.elverel.domain.user.exceptions.CheckedExceptionHandler;
import com.elverel.domain.user.exceptions.QueryUserDeniedBecauseOfLimitedUserVisibilityException;
import com.elverel.server.status.reporting.TableauErrorSource;
import com.elverel.server.status.reporting.TableauStatusCode;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Spring builds one instance and wires every collaborator through the constructor, so all fields
 * are final and set once.
 */
@Component
public class RestApiGroupAppService implements IRestApiGroupAppService {

  private final Logger m_logger = LoggerFactory.getLogger(RestApiGroupAppService.class);
  /**
   * Read only to put the configured maximum page size into the page-size error message.
   */
  private final IAppConfig m_app;
  private final IGroupService m_groupService;
  private final IUserManagementService m_userManagementService;
  private final IUserService m_userService;
  private final IAsyncJobService m_asyncJobService;
  /**
   * Used only to put the caller's site LUID into forbidden and error messages.
   */
  private final ISiteService m_siteService;
  /**
   * Gates whether an Active Directory group's minimum site role may be changed during an update.
   */
  private final IFeatureActivationService m_featureActivationService;
  /**
   * Supplies the default language passed into the user list response.
   */
  private final IInternationalizationService m_i18nService;
  private final RestApiGroupHelpers m_groupHelpers;
  private final RestApiUserHelpers m_userHelpers;

  /**
   * Stores the collaborators as given, without checks; the order of parameters differs from the
   * order of fields.
   */
  @Autowired
  public RestApiGroupAppService(IAppConfig app,
                                IGroupService groupService,
                                IUserManagementService userManagementService,
                                IUserService userService,
                                IAsyncJobService asyncJobService,
                                RestApiGroupHelpers groupHelpers,
                                RestApiUserHelpers userHelpers,
                                ISiteService siteService,
                                IFeatureActivationService featureActivationService,
                                IInternationalizationService i18nService) {
    m_app = app;
    m_groupService = groupService;
    m_userManagementService = userManagementService;
    m_userService = userService;
    m_asyncJobService = asyncJobService;
    m_groupHelpers = groupHelpers;
    m_userHelpers = userHelpers;
    m_siteService = siteService;
    m_featureActivationService = featureActivationService;
    m_i18nService = i18nService;
  }

  /**
   * Checks run in a fixed order: payload, admin rights, group lookup, user lookup, existing
   * membership, and only then the membership change, so each failure produces its own status
   * before anything is written.
   */
  @Override
  public TsResponse addUserToGroup(final RestApiVersion apiVersion, IAuthenticatedUser authUser, String groupLuid, UserType requestPayload) {
    // Validate user id in request payload
    if (requestPayload == null || requestPayload.getId() == null) {
      // This payload check comes before the admin check, so a non-admin sending an empty body gets
      // 400 rather than 403.
      throw new BadRequestRestException("Missing user information in the request.");
    }
    // Validate whether the authenticated user is a system or content admin
    if (!authUser.isSystemAdmin() && !authUser.isSiteAdmin()) {
      // The user id in the message can be read safely here because the payload was checked above.
      throw new ForbiddenRestException("The user must be a system or content admin to add user to group.", RestApiErrorResponseCode.MUST_BE_ADMIN_USER, "errors.forbidden.detail.user.add_user_to_group",
          authUser.getName(), requestPayload.getId(), groupLuid);
    }

    // Validate group
    IGroup group = m_groupHelpers.getGroup(authUser, groupLuid);

    // Validate user
    IUser user = m_userHelpers.getUser(authUser, requestPayload.getId());
    // Checking membership first turns a repeated add into a 409 conflict instead of sending a
    // no-op change to the management service.
    if (m_userService.isMemberOfGroup(user.getSiteId(), user.getId(), group.getId())) {
      throw new ResourceConflictRestException(TableauStatusCode.INVALID_ARGUMENT, TableauErrorSource.Client, RestApiErrorResponseCode.USER_ALREADY_IN_GROUP, "errors.resource_conflict.detail.user_already_in_group", null, user.getLuid(), groupLuid);
    }

    try {
      // The sets are the users, the groups to join and the groups to leave; adding passes the
      // group in the third set and an empty fourth set, the reverse of the removal call below.
      m_userManagementService.updateUsersGroupMembership(authUser, Sets.<Integer>newHashSet(user.getId()), Sets.<Integer>newHashSet(group.getId()), Sets.<Integer>newHashSet());
    }
    catch (PermissionDeniedException ex) {
      // A permission denial from the service becomes 403 even though the caller already passed the
      // admin check.
      throw new ForbiddenRestException(RestApiErrorResponseCode.ADD_USER_TO_GROUP_FORBIDDEN, "errors.forbidden.detail.user.add_user_to_group", ex, authUser.getName(), user.getLuid(), groupLuid);
    }
    catch (ForbiddenOperationException ex) {
      // A forbidden membership operation is reported as a bad request, not as 403.
      throw new BadRequestRestException(RestApiErrorResponseCode.GROUP_MEMBERSHIP_UPDATE_FORBIDDEN, "errors.bad_request.detail.invalid_group_membership_update", ex);
    }
    catch (Exception ex) {
      // Any other failure, checked or runtime, is reported as a generic 400 naming the user and
      // group.
      throw new BadRequestRestException(RestApiErrorResponseCode.GENERIC_ADD_USER_TO_GROUP_ERROR, "errors.bad_request.detail.generic_add_user_to_group_error", ex, user.getLuid(), groupLuid);
    }
    // Create response object
    return ViewModelObjectFactory.createAddUserResponse(apiVersion, user, null, null);
  }

  /**
   * Validates the asJob flag, admin rights and the name, then creates a local group when no import
   * element is present or imports one from Active Directory otherwise, mapping each domain
   * exception to a REST error.
   */
  @Override
  public TsResponse createGroup(final RestApiVersion apiVersion, IAuthenticatedUser authUser, GroupType requestPayload, String asJob) {
    // A null result means the value could not be parsed; asJob is checked even for local groups,
    // which never use it.
    Boolean asJobBool = RestApiUtils.parseBooleanParameter(asJob);
    if (asJobBool == null) {
      throw new BadRequestRestException(String.format("Invalid value %s for boolean type request parameter 'asJob'.", asJob), RestApiErrorResponseCode.INVALID_SYNC_MODE, "errors.bad_request.detail.invalid_sync_mode", asJob);
    }

    // This runs after the asJob check, so a non-admin with a bad asJob value gets 400 rather than
    // 403.
    if (!authUser.isSystemAdmin() && !authUser.isSiteAdmin()) {
      throw new ForbiddenRestException("The user must be system or site admin to be able to create a group", RestApiErrorResponseCode.MUST_BE_ADMIN_USER, "errors.forbidden.detail.admin_only_create_group_operation");
    }

    // Null or whitespace-only names are rejected here, so the trim below always leaves at least
    // one character.
    if (requestPayload == null || StringUtils.isBlank(requestPayload.getName())) {
      throw new BadRequestRestException("Missing group name or group name is blank in the request.");
    }

    // Trimming mutates the payload, so the create call and all error messages below see the
    // trimmed name; for example, "  Sales " becomes "Sales".
    requestPayload.setName(requestPayload.getName().trim());

    try {
      // A missing import element is what selects a local group; any import element sends the
      // request down the Active Directory path.
      if (requestPayload.getImport() == null) {
        m_logger.info(String.format("Creating local group %s.", requestPayload.getName()));
        m_groupHelpers.localGroupPrechecks(apiVersion, requestPayload);
        // If the role string does not resolve, both the role and the license mode stay null; when
        // it does resolve, licenses are always granted on login.
        RestApiSiteRole restApiSiteRole = RestApiSiteRole.fromString(apiVersion, requestPayload.getMinimumSiteRole());
        SiteRole minimumSiteRole = restApiSiteRole != null ? restApiSiteRole.getSiteRole() : null;
        GrantLicenseMode grantLicenseMode = restApiSiteRole != null ? GrantLicenseMode.ON_LOGIN : null;
        IGroup resultGroup = m_userManagementService.createLocalGroup(authUser, requestPayload.getName(), minimumSiteRole, grantLicenseMode);
        // The group is read again by id so the response reflects its stored state rather than the
        // object returned by the create call.
        return ViewModelObjectFactory.createGroupResponse(apiVersion, m_groupService.findGroupById(authUser, resultGroup.getId()));
      }
      else {
        // Active directory group import
        m_logger.info(String.format("Creating AD based group %s.", requestPayload.getName()));
        // Exceptions from an async import happen later inside the job, so only the prechecks and
        // job start are covered by the catches below.
        return createADBasedGroup(apiVersion, authUser, requestPayload, asJobBool);
      }
    }
    catch (ForbiddenOperationException ex) {
      // A forbidden operation here is reported as Active Directory not being configured.
      throw new ForbiddenRestException(RestApiErrorResponseCode.AD_NOT_CONFIGURED, "errors.forbidden.detail.ad_not_configured", ex);
    }
    catch (PermissionDeniedException | QueryUserDeniedBecauseOfLimitedUserVisibilityException ex) {
      // Both a plain permission denial and a user-visibility denial become the same admin-only
      // 403.
      throw new ForbiddenRestException(RestApiErrorResponseCode.MUST_BE_ADMIN_USER, "errors.forbidden.detail.admin_only_create_group_operation", ex);
    }
    catch (LdapConnectException ex) {
      // A failed directory connection is reported as 404 for the domain named in the import
      // element.
      throw new ResourceNotFoundRestException(RestApiErrorResponseCode.AD_DOMAIN_NOT_FOUND, "errors.resource_not_found.detail.ad_domain_invalid", ex, requestPayload.getImport().getDomainName());
    }
    catch (NotFoundException ex) {
      // A group missing from the directory is reported as 404 naming both group and domain.
      throw new ResourceNotFoundRestException(RestApiErrorResponseCode.AD_GROUP_NOT_FOUND, "errors.resource_not_found.detail.ad_group_invalid", ex, requestPayload.getName(), requestPayload.getImport().getDomainName());
    }
    catch (GroupNameLengthExceededException ex) {
      // The message reports the field "name" and the server's length limit taken from the
      // exception.
      throw new BadRequestRestException(RestApiErrorResponseCode.GENERIC_CREATE_GROUP_ERROR, "errors.bad_request.detail.attribute_value_exceeds_limit", ex, "name", ex.getServerLimit());
    }
    catch (GroupNameInvalidCharacterException ex) {
      // The message lists "@" and "\" as the characters not allowed in a group name.
      throw new BadRequestRestException(RestApiErrorResponseCode.GENERIC_CREATE_GROUP_ERROR, "errors.bad_request.detail.group_name_invalid_characters", ex, requestPayload.getName(), "@", "\\");
    }
    catch (InvalidGroupNameException ex) {
      // Invalid group names not covered by the two cases above get the generic create error.
      throw new BadRequestRestException(RestApiErrorResponseCode.GENERIC_CREATE_GROUP_ERROR, "errors.bad_request.detail.generic_create_group_error", ex, requestPayload.getName());
    }
    catch (AlreadyExistsException ex) {
      // A name clash with an existing group becomes 409.
      throw new ResourceConflictRestException(RestApiErrorResponseCode.GROUP_NAME_EXISTS, "errors.resource_conflict.detail.group_name_exists", ex, requestPayload.getName());
    }
  }

  /**
   * Checks the import element's shape first, then the shared payload rules, then that the group
   * exists in the directory, and last that it is not already present locally, so a cheap
   * structural error is reported before any directory lookup.
   */
  private void createADBasedGroupPreChecks(final RestApiVersion apiVersion, IAuthenticatedUser authUser, GroupType requestPayload) {
    // Create needs a domain name as well as a site role; the sync path below needs only the role
    // because it uses the stored domain.
    if (requestPayload.getImport().getSource() != ImportSourceType.ACTIVE_DIRECTORY ||
        Strings.isNullOrEmpty(requestPayload.getImport().getDomainName()) ||
        Strings.isNullOrEmpty(requestPayload.getImport().getSiteRole())) {
      throw new BadRequestRestException("The import element must have a source of 'ActiveDirectory' and a domain name and site role.", RestApiErrorResponseCode.MALFORMED_IMPORT_ELEMENT, "errors.bad_request.detail.malformed_import_element");
    }

    m_groupHelpers.groupPayloadPreChecks(apiVersion, requestPayload);
    m_groupHelpers.verifyADGroupExists(requestPayload.getImport().getDomainName(), requestPayload.getName());
    // The local duplicate check uses both name and domain, so the same name from another domain is
    // not rejected here.
    m_groupHelpers.verifyGroupDoesNotExist(authUser, requestPayload.getName(), requestPayload.getImport().getDomainName());
  }

  /**
   * Runs the prechecks, resolves the site role from the import element rather than
   * minimumSiteRole, resolves the license mode through the helper, and then imports either inline
   * or as an async job.
   */
  private TsResponse createADBasedGroup(final RestApiVersion apiVersion, IAuthenticatedUser authUser, GroupType requestPayload, boolean asJob) {
    createADBasedGroupPreChecks(apiVersion, authUser, requestPayload);
    RestApiSiteRole restApiSiteRole = RestApiSiteRole.fromString(apiVersion, requestPayload.getImport().getSiteRole());
    RestApiGrantLicenseMode restApiGrantLicenseMode = m_groupHelpers.getGrantLicenseMode(apiVersion, requestPayload);
    if (asJob) {
      m_logger.debug(String.format("Launching job to import group %s from AD.", requestPayload.getName()));
      // The anonymous worker captures the caller, payload and resolved role and mode; it runs
      // later on the job service's schedule, so the payload fields are read at execution time.
      Integer jobId = m_asyncJobService.start(authUser, new IAsyncWorker() {
        @Override
        public void execute(IJobProgressHandler jobProgress) throws Exception {
          m_userManagementService.importActiveDirectoryGroup(
              authUser,
              requestPayload.getName(),
              requestPayload.getImport().getDomainName(),
              restApiSiteRole.getSiteRole(),
              null,
              restApiGrantLicenseMode.getGrantLicenseMode(),
              new ActiveDirectoryGroupSyncProgressReporterRestAPI(true, jobProgress));
        }

        @Override
        public IAsyncJob.Type getType() {
          // The job service records this type on the job it creates.
          return IAsyncJob.Type.IMPORT_ACTIVE_DIRECTORY_GROUP;
        }
      });
      // The job is looked up again by its id so the response carries the stored job state,
      // labelled with the group-import job type name.
      return ViewModelObjectFactory.createAsynchronousJobResponse(m_asyncJobService.findById(authUser, jobId), RestApiJobType.GROUP_IMPORT.getName());
    }
    else {
      // run synchronously
      m_logger.debug(String.format("Importing group %s from AD.", requestPayload.getName()));
      // The inline path passes no progress reporter, unlike the job path.
      IGroup resultGroup = m_userManagementService.importActiveDirectoryGroup(
          authUser,
          requestPayload.getName(),
          requestPayload.getImport().getDomainName(),
          restApiSiteRole.getSiteRole(),
          null,
          restApiGrantLicenseMode.getGrantLicenseMode(),
          /* progress reporter */ null);
      // The new group is read back under the visibility wrapper before the response is built.
      return ViewModelObjectFactory.createGroupResponse(apiVersion, CheckedExceptionHandler.wrapUserVisibilityException(() -> m_groupService.findGroupById(authUser, resultGroup.getId())));
    }
  }

  /**
   * Requires admin rights, resolves the group through the helper, deletes it by internal id and
   * maps each failure to a REST error.
   */
  @Override
  public void deleteGroup(IAuthenticatedUser authUser, String groupLuid) {
    if (!authUser.isSystemAdmin() && !authUser.isSiteAdmin()) {
      // The site LUID is fetched only on failure paths, where it goes into the message.
      String siteLuid = m_siteService.getSiteLuidOrEmptyStringForUser(authUser);
      String errorMessage = String.format("User '%s' is not a content or system admin and is unauthorized to delete a group '%s' on site '%s'.", authUser.getName(), groupLuid, siteLuid);
      throw new ForbiddenRestException(errorMessage, RestApiErrorResponseCode.MUST_BE_ADMIN_USER, "errors.forbidden.detail.group.delete", authUser.getName(), groupLuid, siteLuid);
    }

    // The group is resolved before the try, so lookup failures propagate as the helper raises them
    // rather than being turned into the generic 400 below.
    IGroup group = m_groupHelpers.getGroup(authUser, groupLuid);

    try {
      m_userManagementService.deleteGroup(authUser, group.getId());
    }
    catch (PermissionDeniedException ex) {
      String siteLuid = m_siteService.getSiteLuidOrEmptyStringForUser(authUser);
      throw new ForbiddenRestException(RestApiErrorResponseCode.MUST_BE_ADMIN_USER, "errors.forbidden.detail.group.delete", ex, authUser.getName(), groupLuid, siteLuid);
    }
    catch (ForbiddenOperationException ex) {
      // throw 403 if trying to delete ALL_USERS group
      throw new ForbiddenRestException(RestApiErrorResponseCode.DELETE_ALL_USERS_GROUP_FORBIDDEN, "errors.forbidden.detail.group.delete_all_users", ex);
    }
    catch (Exception ex) {
      // Any other failure is logged with group and site, then returned as 400 with the cause
      // attached.
      String siteLuid = m_siteService.getSiteLuidOrEmptyStringForUser(authUser);
      m_logger.error(String.format("There was a problem deleting group '%s' on site '%s'.", groupLuid, siteLuid));
      throw new BadRequestRestException(RestApiErrorResponseCode.GENERIC_DELETE_GROUP_ERROR, "errors.bad_request.detail.generic_delete_groups_error", ex, groupLuid, siteLuid);
    }
  }

  /**
   * Requires admin rights, fills in default filter and sort values, searches one page of groups,
   * checks the page lies within the result, and builds the response limited to the requested
   * fields.
   */
  @Override
  public TsResponse queryGroups(final RestApiVersion apiVersion, IAuthenticatedUser authUser, RestApiFilterQuery filterQuery, List<SortOrderClause> sortOrderClauses, PagingParams pagingParams,
                                RestApiFieldsList fieldsList) {
    if (!authUser.isSystemAdmin() && !authUser.isSiteAdmin()) {
      String siteLuid = m_siteService.getSiteLuidOrEmptyStringForUser(authUser);
      throw new ForbiddenRestException(String.format("User '%s' is not a content or system admin and is unauthorized to query groups on site '%s'.", authUser.getName(), siteLuid),
          RestApiErrorResponseCode.MUST_BE_ADMIN_USER, "errors.forbidden.detail.group.list", authUser.getName(), siteLuid);
    }

    // without a filter query, use default filter params
    FilterParams filterParams = filterQuery == null ? new FilterParams(true, new ArrayList<>()) : filterQuery.getFilterParams();

    // A missing sort list becomes empty so the search service never receives null.
    if (sortOrderClauses == null) {
      sortOrderClauses = new ArrayList<SortOrderClause>();
    }

    PageOfItems<IGroupSearchResult> pageOfItems;
    try {
      // The search and the bounds check share one try, so a failed bounds check is handled by the
      // catches below.
      pageOfItems = m_groupService.searchGroups(authUser, filterParams, sortOrderClauses, pagingParams);
      RestApiUtils.verifyPagingParamsIsInBound(pagingParams, pageOfItems.totalCount);
    }
    catch (InvalidParameterException ex) {
      // The page number shown in the message is worked out from maxItems and startIndex.
      int pageNumber = RestApiUtils.getPageNumber(pagingParams.maxItems, pagingParams.startIndex);
      throw new BadRequestRestException(RestApiErrorResponseCode.INVALID_PAGE_NUMBER, "errors.bad_request.detail.pagination.bad_page_number", ex, String.valueOf(pageNumber));
    }
    catch (PermissionDeniedException | QueryUserDeniedBecauseOfLimitedUserVisibilityException ex) {
      // The message names the caller and the caller's user LUID.
      throw new ForbiddenRestException(RestApiErrorResponseCode.QUERY_GROUPS_FORBIDDEN, "errors.forbidden.detail.groups.query_user_groups", ex, authUser.getName(), authUser.getUser().getLuid());
    }
    catch (RestException ex) {
      // REST exceptions already raised, for example by the bounds check, pass through unchanged
      // instead of being turned into the generic 400 by the next catch.
      throw ex;
    }
    catch (Exception ex) {
      throw new BadRequestRestException(RestApiErrorResponseCode.GENERIC_QUERY_GROUPS_ERROR, "errors.bad_request.detail.generic_query_groups_error", ex, authUser.getUser().getLuid());
    }
    return ViewModelObjectFactory.createGroupsResponseFromSearchResult(apiVersion, pageOfItems, pagingParams, fieldsList);
  }

  /**
   * Requires admin rights, resolves the group, loads one page of users visible to the caller
   * together with their auth settings and, from API version 3.9 on, their preferences, then builds
   * the user list response.
   */
  @Override
  public TsResponse getGroupUsers(final RestApiVersion apiVersion, IAuthenticatedUser authUser, String groupLuid, PagingParams pagingParams) {
    // Validate whether the authenticated user is a system or content admin
    if (!authUser.isSystemAdmin() && !authUser.isSiteAdmin()) {
      throw new ForbiddenRestException("The user must be a system or content admin to get users in group.", RestApiErrorResponseCode.MUST_BE_ADMIN_USER, "errors.forbidden.detail.user.query_users_in_group", authUser.getName(), groupLuid);
    }

    // Validate group
    IGroup group = m_groupHelpers.getGroup(authUser, groupLuid);

    // Stays null for API versions before 3.9, and the response is then built without preferences.
    Map<SystemUserId, IUserPref> userPrefsMap = null;
    PageOfItems<IUser> users;
    Map<String, SiteUserAuthSetting> authSettings;

    try {
      // Query users in group
      users = m_userService.getVisibleUsersByGroupId(authUser, group.getId(), pagingParams);
      // Extract auth settings
      authSettings = m_userHelpers.getAuthSettings(authUser, users);
      // 3.9 itself is included, since the check is equal-to-or-after.
      if (apiVersion.isEqualToOrAfter(RestApiVersion.V3_9)) {
        userPrefsMap = getUserPrefsMap(authUser, users.itemsInPage);
      }
    }
    catch (PermissionDeniedException ex) {
      // Unlike the other failures here, a permission denial becomes 403 naming the caller and the
      // group.
      throw new ForbiddenRestException(RestApiErrorResponseCode.QUERY_GROUP_USERS_FORBIDDEN, "errors.forbidden.detail.user.query_users_in_group", ex, authUser.getName(), groupLuid);
    }
    catch (InvalidParameterException ex) {
      // An invalid parameter is taken to mean the page size is too large and is reported as 403
      // with the requested size and the configured maximum.
      throw new ForbiddenRestException(RestApiErrorResponseCode.PAGE_SIZE_LIMIT_EXCEEDED, "errors.forbidden.detail.page_size_limit_exceeded", ex, pagingParams.maxItems.toString(), m_app.getInt("vizportal.max_page_size").toString());
    }
    catch (Exception ex) {
      // Reuses the generic query-groups error code, but with the group-users message key.
      throw new BadRequestRestException(RestApiErrorResponseCode.GENERIC_QUERY_GROUPS_ERROR, "errors.bad_request.detail.generic_query_group_users_error", ex, groupLuid);
    }

    // This bounds check is outside the try, so what it throws reaches the caller unmapped.
    RestApiUtils.verifyPagingParamsIsInBound(pagingParams, users.totalCount);

    LanguageCode defaultLanguage = m_i18nService.getDefaultLanguage();
    return ViewModelObjectFactory.createUsersResponse(apiVersion, users, pagingParams, authSettings, userPrefsMap, defaultLanguage);
  }

  /**
   * Given a user and collection of other users, returns a map of {@link SystemUserId} to {@link IUserPref}
   * for those provided users.
   *
   * @param user  the authenticated user who is making the request
   * @param users the collection of users for which to fetch user prefs
   * @return a map of {@link SystemUserId} to {@link IUserPref} for those provided users.
   */
  private Map<SystemUserId, IUserPref> getUserPrefsMap(IAuthenticatedUser user, Collection<IUser> users) {
    // Each user is mapped to its system user id, so the lookup is made once for the whole page
    // rather than per user.
    List<SystemUserId> systemUserIds = users.stream().map(u -> u.getSystemUser().getSystemUserId()).collect(Collectors.toList());
    // Preferences are fetched in one call for all ids on the page.
    List<IUserPref> userPrefs = m_userService.getUserPrefs(user, systemUserIds);
    // Keys the result by system user id; users without a preference are simply absent, and two
    // preferences for one id would make Collectors.toMap throw IllegalStateException.
    return userPrefs.stream().collect(Collectors.toMap(up -> up.getSystemUser().getSystemUserId(), Function.identity()));
  }

  /**
   * Mirrors addUserToGroup in the same order of checks, but requires existing membership and
   * removes the group instead of adding it.
   */
  @Override
  public void removeUserFromGroup(IAuthenticatedUser authUser, String groupLuid, String userLuid) {
    // Validate whether the authenticated user is a system or content admin
    if (!authUser.isSystemAdmin() && !authUser.isSiteAdmin()) {
      throw new ForbiddenRestException("The user must be a system or content admin to remove user from group.", RestApiErrorResponseCode.MUST_BE_ADMIN_USER, "errors.forbidden.detail.user.remove_user_from_group",
          authUser.getName(), userLuid, groupLuid);
    }

    // Validate group
    IGroup group = m_groupHelpers.getGroup(authUser, groupLuid);

    // Validate user
    IUser user = m_userHelpers.getUser(authUser, userLuid);
    // A user who is not in the group gets 404 before any change is attempted.
    if (!m_userService.isMemberOfGroup(user.getSiteId(), user.getId(), group.getId())) {
      throw new ResourceNotFoundRestException("The user is not a member of the group", RestApiErrorResponseCode.USER_NOT_FOUND_IN_GROUP, "errors.resource_not_found.detail.user_not_found_in_group", userLuid, groupLuid);
    }

    try {
      // The group goes in the fourth set, the groups to leave, with an empty set of groups to
      // join.
      m_userManagementService.updateUsersGroupMembership(authUser, Sets.<Integer>newHashSet(user.getId()), Sets.<Integer>newHashSet(), Sets.<Integer>newHashSet(group.getId()));
    }
    catch (PermissionDeniedException ex) {
      throw new ForbiddenRestException(RestApiErrorResponseCode.MUST_BE_ADMIN_USER, "errors.forbidden.detail.user.remove_user_from_group", ex, authUser.getName(), userLuid, groupLuid);
    }
    catch (ForbiddenOperationException ex) {
      throw new BadRequestRestException(RestApiErrorResponseCode.GROUP_MEMBERSHIP_UPDATE_FORBIDDEN, "errors.bad_request.detail.invalid_group_membership_update", ex);
    }
    catch (Exception ex) {
      // Any other failure becomes 400 using the generic update-group error code.
      throw new BadRequestRestException(RestApiErrorResponseCode.GENERIC_UPDATE_GROUP_ERROR, "errors.bad_request.detail.generic_remove_user_from_group_error", ex, userLuid, groupLuid);
    }
  }

  /**
   * Unlike createGroup, the admin check comes before asJob parsing, so a non-admin always gets 403
   * first.
   */
  @Override
  public TsResponse updateGroup(final RestApiVersion apiVersion, IAuthenticatedUser authUser, GroupType requestPayload, String groupLuid, String asJob) {
    if (!authUser.isSystemAdmin() && !authUser.isSiteAdmin()) {
      throw new ForbiddenRestException("The user must be system or site admin to be able to update a group", RestApiErrorResponseCode.MUST_BE_ADMIN_USER, "errors.forbidden.detail.group.update", authUser.getName(), groupLuid);
    }

    Boolean asJobBool = RestApiUtils.parseBooleanParameter(asJob);
    if (asJobBool == null) {
      throw new BadRequestRestException(String.format("Invalid value %s for boolean type request parameter 'asJob'.", asJob), RestApiErrorResponseCode.INVALID_SYNC_MODE, "errors.bad_request.detail.invalid_sync_mode", asJob);
    }

    if (requestPayload == null) {
      throw new BadRequestRestException("Missing group information in the request.");
    }

    // The private lookup below returns null for an unknown LUID, which is turned into 404 here.
    IGroup group = getGroup(authUser, groupLuid);
    if (group == null) {
      throw new ResourceNotFoundRestException("The group does not exist", RestApiErrorResponseCode.GROUP_NOT_FOUND, "errors.resource_not_found.detail.group", groupLuid);
    }

    // group names should be trimmed
    if (requestPayload.getName() != null) {
      // A null name is left alone and means the name is not changed.
      requestPayload.setName(requestPayload.getName().trim());
    }

    try {
      // All domain exceptions from the local or Active Directory update are mapped by the catches
      // below.
      return updateValidatedGroup(apiVersion, authUser, requestPayload, asJobBool, group);
    }
    catch (PermissionDeniedException ex) {
      throw new ForbiddenRestException(RestApiErrorResponseCode.MUST_BE_ADMIN_USER, "errors.forbidden.detail.group.update", ex, authUser.getName(), groupLuid);
    }
    catch (ForbiddenOperationException ex) {
      throw new BadRequestRestException(RestApiErrorResponseCode.GENERIC_UPDATE_GROUP_ERROR, "errors.bad_request.detail.generic_update_group_error", ex, groupLuid);
    }
    catch (AlreadyExistsException ex) {
      throw new ResourceConflictRestException(RestApiErrorResponseCode.GROUP_NAME_EXISTS, "errors.resource_conflict.detail.group_name_exists", ex, requestPayload.getName());
    }
    catch (LdapConnectException ex) {
      // Directory errors name the stored group's domain and name, since sync always uses those and
      // not the payload's.
      throw new ResourceNotFoundRestException(RestApiErrorResponseCode.AD_DOMAIN_NOT_FOUND, "errors.resource_not_found.detail.ad_domain_invalid", ex, group.getDomain().getName());
    }
    catch (NotFoundException ex) {
      throw new ResourceNotFoundRestException(RestApiErrorResponseCode.AD_GROUP_NOT_FOUND, "errors.resource_not_found.detail.ad_group_invalid", ex, group.getName(), group.getDomain().getName());
    }
    catch (GroupNameLengthExceededException ex) {
      throw new BadRequestRestException(RestApiErrorResponseCode.GENERIC_UPDATE_GROUP_ERROR, "errors.bad_request.detail.attribute_value_exceeds_limit", ex, "name", ex.getServerLimit());
    }
    catch (GroupNameInvalidCharacterException ex) {
      throw new BadRequestRestException(RestApiErrorResponseCode.GENERIC_UPDATE_GROUP_ERROR, "errors.bad_request.detail.group_name_invalid_characters", ex, requestPayload.getName(), "@", "\\");
    }
    catch (InvalidGroupNameException ex) {
      // The generic invalid-name message names the group's current name, not the requested one.
      throw new BadRequestRestException(RestApiErrorResponseCode.GENERIC_UPDATE_GROUP_ERROR, "errors.bad_request.detail.generic_update_group_error", ex, group.getName());
    }
  }

  /**
   * Looks the group up in the caller's own site, with the user-visibility exception wrapped by the
   * handler.
   */
  private IGroup getGroup(IAuthenticatedUser authUser, String groupLuid) {
    IGroup group = CheckedExceptionHandler.wrapUserVisibilityException(
        () -> m_groupService.getGroupForLuid(authUser, groupLuid, authUser.getSiteId())
    );
    return group;
  }

  /**
   * Local groups take a new name and minimum site role directly from the payload; Active Directory
   * groups are checked for unchanged name and domain, may have their minimum site role updated,
   * and are then re-synced.
   */
  private TsResponse updateValidatedGroup(final RestApiVersion apiVersion, IAuthenticatedUser authUser, GroupType requestPayload, Boolean asJobBool, IGroup group) {
    if (group.isLocalGroup()) {
      // Local prechecks run before either write, so an invalid payload changes nothing.
      m_groupHelpers.localGroupPrechecks(apiVersion, requestPayload);
      if (requestPayload.getName() != null) {
        // The rename happens before the role update, so if the role update fails the new name is
        // already stored.
        m_userManagementService.updateGroupName(authUser, group.getId(), requestPayload.getName());
      }
      if (requestPayload.getMinimumSiteRole() != null) {
        RestApiSiteRole restApiSiteRole = RestApiSiteRole.fromString(apiVersion, requestPayload.getMinimumSiteRole());
        // Licenses are granted on login for any resolved role except UNLICENSED; for example, an
        // Unlicensed role gets a null grant mode.
        RestApiGrantLicenseMode restApiGrantLicenseMode = (restApiSiteRole != null && restApiSiteRole != RestApiSiteRole.UNLICENSED) ? RestApiGrantLicenseMode.ON_LOGIN : null;
        GrantLicenseMode grantLicenseMode = restApiGrantLicenseMode != null ? restApiGrantLicenseMode.getGrantLicenseMode() : null;
        // A role string that does not resolve is skipped silently rather than reported as an
        // error.
        if (restApiSiteRole != null) {
          m_userManagementService.updateGroupMinimumSiteRole(authUser, group.getId(), restApiSiteRole.getSiteRole(), grantLicenseMode);
        }
      }
      // The group is read back after both updates so the response shows the stored result.
      return ViewModelObjectFactory.createGroupResponse(apiVersion, CheckedExceptionHandler.wrapUserVisibilityException(() -> m_groupService.findGroupById(authUser, group.getId())));
    }
    else {
      // The Active Directory path reads its domain and role from the payload's import element.
      validateGroupNameAndDomainNameUnchangedForADGroupSync(requestPayload.getName(), requestPayload.getImport().getDomainName(), group);

      RestApiSiteRole restApiSiteRole = RestApiSiteRole.fromString(apiVersion, requestPayload.getImport().getSiteRole());
      RestApiGrantLicenseMode restApiGrantLicenseMode = m_groupHelpers.getGrantLicenseMode(apiVersion, requestPayload);
      // The role is updated only when both role and license mode resolve, and the helper below
      // also requires the feature to be active.
      if (restApiSiteRole != null && restApiGrantLicenseMode != null) {
        updateADGroupMinimumSiteRole(authUser, group, restApiSiteRole.getSiteRole(), restApiGrantLicenseMode.getGrantLicenseMode());
      }
      // The sync runs even when the role update above was skipped.
      return syncADBasedGroup(apiVersion, authUser, group, requestPayload, asJobBool);
    }
  }

  /**
   * Checks the import element, verifies the stored group still exists in the directory, and then
   * syncs it inline or as an async job, always using the stored name and domain.
   */
  private TsResponse syncADBasedGroup(final RestApiVersion apiVersion, IAuthenticatedUser authUser, IGroup group, GroupType requestPayload, boolean asJob) {
    // No domain name is required here, because the stored group's domain is used.
    if (requestPayload.getImport().getSource() != ImportSourceType.ACTIVE_DIRECTORY || Strings.isNullOrEmpty(requestPayload.getImport().getSiteRole())) {
      throw new BadRequestRestException("The import element must have a source of 'ActiveDirectory' and a site role.", RestApiErrorResponseCode.MALFORMED_IMPORT_ELEMENT, "errors.bad_request.detail.malformed_import_element");
    }

    m_groupHelpers.groupPayloadPreChecks(apiVersion, requestPayload);
    // Existence is checked against the stored name and domain, not the payload's values.
    m_groupHelpers.verifyADGroupExists(group.getDomain().getName(), group.getName());
    RestApiSiteRole restApiSiteRole = RestApiSiteRole.fromString(apiVersion, requestPayload.getImport().getSiteRole());
    RestApiGrantLicenseMode restApiGrantLicenseMode = m_groupHelpers.getGrantLicenseMode(apiVersion, requestPayload);
    if (asJob) {
      m_logger.debug(String.format("Launching job to sync group %s from AD.", requestPayload.getName()));
      // As with import, the worker runs later through the job service, so failures inside it are
      // not mapped by updateGroup's catches.
      Integer jobId = m_asyncJobService.start(authUser, new IAsyncWorker() {
        @Override
        public void execute(IJobProgressHandler jobProgress) throws Exception {
          m_userManagementService.syncActiveDirectoryGroup(
              authUser,
              group.getName(),
              group.getDomain().getName(),
              restApiSiteRole.getSiteRole(),
              false,
              null,
              restApiGrantLicenseMode.getGrantLicenseMode(),
              new ActiveDirectoryGroupSyncProgressReporterRestAPI(true, jobProgress));
        }

        @Override
        public IAsyncJob.Type getType() {
          // Lets the job service record this as a group sync job.
          return IAsyncJob.Type.SYNC_ACTIVE_DIRECTORY_GROUP;
        }
      });
      // The stored job is returned under the group-sync job type name.
      return ViewModelObjectFactory.createAsynchronousJobResponse(m_asyncJobService.findById(authUser, jobId), RestApiJobType.GROUP_SYNC.getName());
    }
    else {
      // run synchronously
      m_logger.debug(String.format("Syncing group %s from AD.", requestPayload.getName()));
      // The inline path passes no progress reporter.
      IGroup resultGroup = m_userManagementService.syncActiveDirectoryGroup(
          authUser,
          group.getName(),
          group.getDomain().getName(),
          restApiSiteRole.getSiteRole(),
          false,
          null,
          restApiGrantLicenseMode.getGrantLicenseMode(),
          /* progress reporter */ null);
      // The synced group is read back under the visibility wrapper before the response is built.
      return ViewModelObjectFactory.createGroupResponse(apiVersion, CheckedExceptionHandler.wrapUserVisibilityException(() -> m_groupService.findGroupById(authUser, resultGroup.getId())));
    }
  }

  /**
   * Null values count as not supplied and pass; given values are compared ignoring case, so stored
   * "Sales" accepts "sales" but rejects "Marketing".
   */
  private void validateGroupNameAndDomainNameUnchangedForADGroupSync(String groupName, String domainName, IGroup group) {
    if (groupName != null && !group.getName().equalsIgnoreCase(groupName)) {
      // A changed name is reported as 403.
      throw new ForbiddenRestException("The group name cannot be altered when performing a group sync", RestApiErrorResponseCode.CANNOT_MODIFY_AD_GROUP_NAME, "errors.forbidden.detail.group.cannot_modify_ad_group_name", group.getName(), groupName);
    }

    if (domainName != null && !group.getDomain().getName().equalsIgnoreCase(domainName)) {
      // A changed domain is reported as 404, not 403, and names both domains and the group LUID.
      throw new ResourceNotFoundRestException("The domain name cannot be altered when performing a group sync", RestApiErrorResponseCode.MISMATCH_AD_GROUP_DOMAIN_NAME_ON_SYNC, "errors.resource_not_found.detail.mismatch_ad_group_domain_name_on_sync", domainName, group.getDomain().getName(), group.getLuid());
    }

  }

  /**
   * Does nothing unless the LicenseUponLogin feature is active, so with the feature off a
   * requested role change is skipped without an error.
   */
  private void updateADGroupMinimumSiteRole(IAuthenticatedUser authUser, IGroup group, SiteRole siteRole, GrantLicenseMode grantLicenseMode) {
    if (m_featureActivationService.isFeatureActive("LicenseUponLogin")) {
      m_userManagementService.updateGroupMinimumSiteRole(authUser, group.getId(), siteRole, grantLicenseMode);
    }
  }
}
