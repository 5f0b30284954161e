/*
 * Backs the REST API's user operations on the caller's site: adding a user, listing and fetching
 * users, removing, updating and activating a user, listing a user's groups, and bulk import or
 * delete from a CSV file. Each public method first checks the caller's admin rights or the
 * payload. It then resolves the target user through the user service and calls the user management
 * service. Domain exceptions are turned into REST exceptions that carry an error code, a
 * localization key and message arguments. Responses are built by ViewModelObjectFactory from the
 * domain objects plus per-user auth settings, preferences and the default language. The CSV
 * methods first stage the input into a temp file, then start an async job and return that job.
 */
package com.elverel.api.rest.users;

import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.MoreObjects;
import com.google.common.collect.ImmutableList;
import com.google.common.io.Files;
import com.vallalor.core.config.IAppConfig;
import com.elverel.api.rest.exceptions.BadRequestRestException;
import com.elverel.api.rest.exceptions.ForbiddenRestException;
import com.elverel.api.rest.exceptions.ResourceConflictRestException;
import com.elverel.api.rest.exceptions.ResourceNotFoundRestException;
import com.elverel.api.rest.impl.ViewModelObjectFactory;
import com.elverel.api.rest.util.RestApiErrorResponseCode;
import com.elverel.api.rest.util.RestApiFieldsList;
import com.elverel.api.rest.util.RestApiFilterQuery;
import com.elverel.api.rest.util.RestApiJobType;
import com.elverel.api.rest.util.RestApiSiteRole;
import com.elverel.api.rest.util.RestApiUtils;
import com.elverel.api.rest.util.RestApiVersion;
import com.elverel.api.rest.viewmodels.TsResponse;
import com.elverel.api.rest.viewmodels.UserActivationType;
import com.elverel.api.rest.viewmodels.UserType;
import com.elverel.core.localization.IInternationalizationService;
import com.elverel.core.localization.LanguageCode;
import com.elverel.domain.PageOfItems;
import com.elverel.domain.PagingParams;
import com.elverel.domain.SortOrderClause;
import com.elverel.domain.asyncjobs.IAsyncJobService;
import com.elverel.domain.content.IContentManagementService;
import com.elverel.domain.content.datasources.IDatasourceService;
import com.elverel.domain.content.flows.IFlowService;
import com.elverel.domain.content.projects.IProjectService;
import com.elverel.domain.content.workbooks.IWorkbookService;
import com.elverel.domain.exceptions.AlreadyExistsException;
import com.elverel.domain.exceptions.ForbiddenOperationException;
import com.elverel.domain.exceptions.InvalidParameterException;
import com.elverel.domain.exceptions.NotFoundException;
import com.elverel.domain.exceptions.PermissionDeniedException;
import com.elverel.domain.fileupload.IFileUpload;
import com.elverel.domain.fileupload.IFileUploadService;
import com.elverel.domain.site.ISite;
import com.elverel.domain.site.ISiteSAMLConfigurationService;
import com.elverel.domain.site.ISiteService;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.domain.user.IGroup;
import com.elverel.domain.user.IGroupService;
import com.elverel.domain.user.ISystemUser;
import com.elverel.domain.user.ISystemUserService;
import com.elverel.domain.user.IUser;
import com.elverel.domain.user.IUserManagementService;
import com.elverel.domain.user.IUserOperationResult;
import com.elverel.domain.user.IUserPref;
import com.elverel.domain.user.IUserSearchResult;
import com.elverel.domain.user.IUserService;
import com.elverel.domain.user.SiteRole;
import com.elverel.domain.user.SystemUserId;
import com.elverel.domain.user.UserActionResultCode;
import com.elverel.domain.user.UsersFilter;
import com.elverel.domain.user.auth.IAuthenticationConfigurationService;
import com.elverel.domain.user.auth.SiteUserAuthSetting;
import com.elverel.domain.user.exceptions.CheckedExceptionHandler;
import com.elverel.domain.user.exceptions.EmailAlreadyExistsException;
import com.elverel.domain.user.exceptions.GuestModificationException;
import com.elverel.domain.user.exceptions.InsufficientLicenseException;
import com.elverel.domain.user.exceptions.InsufficientSiteQuotaException;
import com.elverel.domain.user.exceptions.InvalidEmailException;
import com.elverel.domain.user.exceptions.InvalidUserFriendlyNameException;
import com.elverel.domain.user.exceptions.LocalAuthRequiredException;
import com.elverel.domain.user.exceptions.QueryUserDeniedBecauseOfLimitedUserVisibilityException;
import com.elverel.domain.user.exceptions.SelfModificationException;
import com.elverel.domain.user.exceptions.SystemAdminModificationException;
import com.elverel.server.status.reporting.TableauErrorSource;
import com.elverel.server.status.reporting.TableauStatusCode;

import java.io.File;
import java.io.IOException;
import java.util.Collection;
import java.util.EnumSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

import javax.persistence.PersistenceException;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.web.multipart.MultipartFile;

/**
 * Spring component whose collaborators all come in through the constructor and sit in final
 * fields; the class keeps no other state between calls.
 */
@Component
public class RestApiUserAppService
{
  /**
   * Used only for debug messages on the add-user and CSV paths.
   */
  private final Logger m_logger = LoggerFactory.getLogger(RestApiUserAppService.class);

  /**
   * Application config, read here only for the "vizportal.max_page_size" value quoted in the
   * page-size error.
   */
  private final IAppConfig m_app;
  private final IAuthenticationConfigurationService m_authenticationConfigService;
  private final IContentManagementService m_contentManagementService;
  private final IDatasourceService m_datasourceService;
  private final IFlowService m_flowService;
  private final IProjectService m_projectService;
  private final ISiteSAMLConfigurationService m_siteSAMLConfigurationService;
  private final ISystemUserService m_systemUserService;
  private final IUserManagementService m_userManagementService;
  private final IUserService m_userService;
  private final IWorkbookService m_workbookService;
  /**
   * Shared helpers that translate payload site roles, load auth settings for a page of users and
   * resolve a user by luid for the remove path.
   */
  private final RestApiUserHelpers m_userHelpers;
  private final ISiteService m_siteService;
  private final IGroupService m_groupService;
  private final IInternationalizationService m_i18nService;
  private final IAsyncJobService m_asyncJobService;
  private final IFileUploadService m_fileUploadService;

  /**
   * Constructor injection; every argument is stored as given and nothing else happens here.
   */
  @Autowired
  public RestApiUserAppService(IAppConfig app, IAuthenticationConfigurationService authenticationConfigService, IContentManagementService contentManagementService, IDatasourceService datasourceService, IFlowService flowService, IProjectService projectService, ISiteSAMLConfigurationService siteSAMLConfigurationService, ISystemUserService systemUserService, IUserManagementService userManagementService, IUserService userService, IWorkbookService workbookService, RestApiUserHelpers userHelpers, ISiteService siteService, IGroupService groupService, IInternationalizationService i18nService, IAsyncJobService asyncJobService, IFileUploadService fileUploadService)
  {
    m_app = app;

    m_authenticationConfigService = authenticationConfigService;
    m_contentManagementService = contentManagementService;
    m_datasourceService = datasourceService;
    m_flowService = flowService;
    m_projectService = projectService;
    m_siteSAMLConfigurationService = siteSAMLConfigurationService;
    m_systemUserService = systemUserService;
    m_userManagementService = userManagementService;
    m_userService = userService;
    m_workbookService = workbookService;
    m_userHelpers = userHelpers;
    m_siteService = siteService;
    m_groupService = groupService;
    m_i18nService = i18nService;

    m_asyncJobService = asyncJobService;
    m_fileUploadService = fileUploadService;
  }

  /**
   * Entry point for adding a user; it validates the payload against the API version and then hands
   * off to addUserToSiteV2And3. A null payload or a null user name yields a 400 before any service
   * is touched.
   */
  public TsResponse addUserToSite(RestApiVersion apiVersion, IAuthenticatedUser authUser, UserType userPayload, String suppressGettingStarted) throws QueryUserDeniedBecauseOfLimitedUserVisibilityException
  {
    if (userPayload == null || userPayload.getName() == null)
    {
      throw new BadRequestRestException("Missing user information in the request.");
    }
    // Under v2.1 or later with non-local authentication, a password in the payload is refused with
    // 403 before any lookup or creation happens.
    if (apiVersion.isEqualToOrAfter(RestApiVersion.V2_1) && !m_authenticationConfigService.isLocalAuth() &&
      userPayload.getPassword() != null)
    {
      throw new ForbiddenRestException("Cannot change non-local password or local password in API prior to v2.1",
        RestApiErrorResponseCode.CANNOT_CHANGE_NON_LOCAL_USER_PASSWORD,
        "errors.forbidden.detail.user.cannot_change_non_local_password");
    }
    // For versions before v2.1 a v2.1 rule does not apply, so a supplied password is not rejected;
    // it is cleared here instead, and the local-auth path later receives null as the password.
    if (apiVersion.isBefore(RestApiVersion.V2_1))
    {
      // Ensure that the password is not received for versions < 2.1
      userPayload.setPassword(null);
    }
    return addUserToSiteV2And3(apiVersion, authUser, userPayload, suppressGettingStarted);
  }

  /**
   * Parses the optional suppressGettingStarted flag, resolves the site role, refuses a visible
   * user already on the site, creates the user through addUserToSiteHelper and builds the response
   * with the user's auth setting and any warnings.
   */
  private TsResponse addUserToSiteV2And3(RestApiVersion apiVersion, IAuthenticatedUser authUser, UserType userPayload, String suppressGettingStarted) throws QueryUserDeniedBecauseOfLimitedUserVisibilityException
  {
    ISite site = m_siteService.getSite(authUser);
    // Kept as a nullable Boolean so that "not given" (null) stays distinct from an explicit false;
    // updateSuppressGettingStarted treats the two differently.
    Boolean suppressGettingStartedNotifications = null;
    if (suppressGettingStarted != null)
    {
      // parseBooleanParameter returns null for text it cannot read as a boolean, so a value such
      // as "maybe" ends in a 400 that names both the value and the parameter.
      suppressGettingStartedNotifications = RestApiUtils.parseBooleanParameter(suppressGettingStarted);
      if (suppressGettingStartedNotifications == null)
      {
        throw new BadRequestRestException(String.format("Invalid value %s for boolean type request parameter 'suppressGettingStarted'.", suppressGettingStarted),
          RestApiErrorResponseCode.INVALID_PARAMETER_VALUE, "errors.bad_request.detail.invalid_boolean_parameter", suppressGettingStarted, "suppressGettingStarted");
      }
    }
    // Collects warnings returned in the response; it is filled only when a no-longer-supported
    // site role gets remapped, otherwise the built list is empty.
    ImmutableList.Builder<String> warnings = ImmutableList.builder();
    SiteRole siteRole;
    // A removed site role does not fail the request: the user is added as UNLICENSED and the
    // response carries a warning explaining the mapping.
    if (m_userHelpers.isDeletedSiteRole(apiVersion, userPayload))
    {
      // Map the request's site role, which is no longer supported in this API version, to Unlicensed site role
      siteRole = SiteRole.UNLICENSED;
      warnings.add(getNoLongerSupportedSiteRoleMessage(apiVersion, userPayload, siteRole));
    }
    else
    {
      // Translate the requested site role into the site role used by the server.
      siteRole = m_userHelpers.getSiteRole(apiVersion, userPayload);
    }

    // The lookup by name is scoped to this site and runs through
    // CheckedExceptionHandler.wrapUserVisibilityException, whose type arguments name the result
    // type and the visibility exception this method declares; the false argument is passed to
    // getUserByName unchanged.
    IUser siteUser = CheckedExceptionHandler.<IUser, QueryUserDeniedBecauseOfLimitedUserVisibilityException>wrapUserVisibilityException(() -> m_userService.getUserByName(authUser, userPayload.getName(), site.getId(), false));
    // A hidden user with the same name does not count as a conflict; only a visible one produces
    // the 409, which carries the requested name and the site luid.
    if (siteUser != null && !siteUser.isHidden())
    {
      // Throw an error if the user already exists on this site
      throw new ResourceConflictRestException(TableauStatusCode.INVALID_ARGUMENT, TableauErrorSource.Client,
        RestApiErrorResponseCode.USER_ALREADY_MEMBER_OF_SITE, "errors.resource_conflict.detail.user_already_on_site", null,
        userPayload.getName(), site.getLuid());
    }

    // Creation runs only after the conflict check, so the helper's own AlreadyExistsException
    // handling covers the cases the name lookup did not catch.
    IUser user = addUserToSiteHelper(authUser, siteRole, userPayload, suppressGettingStartedNotifications);

    // Load and return the site user auth setting
    SiteUserAuthSetting authSetting = m_siteSAMLConfigurationService.getUserAuthSetting(user.getLuid());
    // warnings.build() yields an immutable list, empty unless the site role was remapped above.
    return ViewModelObjectFactory.createAddUserResponse(apiVersion, user, authSetting, warnings.build());
  }

  /**
   * Builds the warning text. For a payload role R, an API version named V and the UNLICENSED role
   * shown in that version as U, the result reads: 'R' is no longer a supported site role in V.
   * Mapping to 'U' instead.
   */
  private String getNoLongerSupportedSiteRoleMessage(RestApiVersion apiVersion, UserType userPayload, SiteRole siteRole)
  {
    return '\'' + userPayload.getSiteRole() + "' is no longer a supported site role in " + apiVersion.getName() + ". Mapping to '" +
      RestApiSiteRole.fromSiteRole(apiVersion, siteRole) + "' instead.";
  }

  /**
   * Creates or imports the user according to the server's auth mode, turns domain failures into
   * REST exceptions and then applies the getting-started flag. The auth modes are tested in a
   * fixed order (Active Directory, then external, then local), so if more than one reports true
   * the earlier one wins.
   */
  @VisibleForTesting
  public IUser addUserToSiteHelper(IAuthenticatedUser authUser, SiteRole siteRole, UserType userPayload, Boolean suppressGettingStartedNotifications)
  {

    IUserOperationResult result;
    try
    {
      if (m_authenticationConfigService.isActiveDirectoryAuth())
      {
        m_logger.debug(String.format("Adding user with name %s to site %s with AD based authentication.", userPayload.getName(), authUser.getSiteId()));
        // The Active Directory path sends only the name and site role; the payload's password and
        // auth setting are not used, and the last argument is null.
        result = m_userManagementService.importUserFromActiveDirectory(authUser, userPayload.getName(), siteRole, null);
      }
      else if (m_authenticationConfigService.isExternalAuth())
      {
        // When the payload has no auth setting, SiteUserAuthSetting.DEFAULT is used; the debug
        // line below logs the payload's raw value, so it can show null while DEFAULT is what gets
        // sent.
        SiteUserAuthSetting authSetting = MoreObjects.firstNonNull(userPayload.getAuthSetting(), SiteUserAuthSetting.DEFAULT);
        m_logger.debug(String.format("Adding user with name %s to site %s with external authentication and site user auth setting %s.",
                                     userPayload.getName(), authUser.getSiteId(), userPayload.getAuthSetting()));
        result = m_userManagementService.importExternalUser(authUser, userPayload.getName(), siteRole, authSetting);
      }
      else
      {
        m_logger.debug(String.format("Adding user with name %s to site %s with local  authentication.", userPayload.getName(), authUser.getSiteId()));
        // Local path; the password may be null here, for example on pre-v2.1 requests where
        // addUserToSite cleared it.
        result = m_userManagementService.createOrAddLocalUser(authUser, userPayload.getName(), userPayload.getPassword(), siteRole);
        // With site SAML on, the payload's auth setting is stored for the new user right after
        // creation; it is passed as given, with no DEFAULT fallback as on the external path.
        if (m_authenticationConfigService.isSiteSAMLEnabled())
        {
          m_siteSAMLConfigurationService.setUserAuthSetting(authUser, result.getUser().getId(), userPayload.getAuthSetting());
        }
      }
    }
    catch (NotFoundException ex)
    {
      // Service-level not-found becomes a 404 naming the requested user.
      throw new ResourceNotFoundRestException(RestApiErrorResponseCode.USER_NOT_FOUND, "errors.resource_not_found.detail.user",
                                                             ex, userPayload.getName());
    }
    catch (PermissionDeniedException ex)
    {
      // Permission failures become a 403 with the admin-only message.
      throw new ForbiddenRestException(RestApiErrorResponseCode.ADD_USER_TO_SITE_FORBIDDEN, "errors.forbidden.detail.admin_only_user_operation", ex);
    }
    catch (ForbiddenOperationException ex)
    {
      // A forbidden operation during add is reported with the guest-role code and message.
      throw new ForbiddenRestException(RestApiErrorResponseCode.CANNOT_ADD_USER_WITH_GUEST_ROLE, "errors.add_guest_user.detail", ex);
    }
    catch (AlreadyExistsException e)
    {
      // The site luid is looked up only on this error path, to fill the conflict message.
      String siteLuid = m_siteService.getSiteLuidOrEmptyStringForUser(authUser);
      throw new ResourceConflictRestException(RestApiErrorResponseCode.USER_ALREADY_MEMBER_OF_SITE,
        "errors.resource_conflict.detail.user_already_on_site", e, userPayload.getName(), siteLuid);
    }
    catch (PersistenceException ex)
    {
      // Persistence failures are reported as a 409 "cannot be created" rather than as a server
      // error.
      String siteLuid = m_siteService.getSiteLuidOrEmptyStringForUser(authUser);
      throw new ResourceConflictRestException(RestApiErrorResponseCode.USER_CANNOT_BE_CREATED,
        "errors.resource_conflict.detail.user_cannot_be_created", ex, userPayload.getName(), siteLuid);
    }
    catch (Exception ex)
    {
      // Any other exception, including unchecked ones from the services, becomes a generic 400;
      // this catch must stay last, because Java does not allow a superclass catch before its
      // subclasses.
      throw new BadRequestRestException(RestApiErrorResponseCode.USER_VALIDATION_ERROR, "errors.bad_request.detail.general", ex);
    }
    // Reached only when creation succeeded, so the flag is never written for a user that failed to
    // add.
    updateSuppressGettingStarted(result.getUser(), suppressGettingStartedNotifications);
    return result.getUser();
  }

  /**
   * Decides whether to store the getting-started flag. Null for a non-admin writes nothing; null
   * for a site admin writes false; an explicit true or false is always written as given.
   */
  private void updateSuppressGettingStarted(IUser user, Boolean suppressGettingStartedNotifications)
  {
    if (suppressGettingStartedNotifications == null && user.isSiteAdmin())
    {
      suppressGettingStartedNotifications = false;
    }

    if (suppressGettingStartedNotifications != null)
    {
      m_userService.setSuppressGettingStartedNotifications(user.getSystemUser().getSystemUserId(), suppressGettingStartedNotifications);
    }
  }

  /**
   * Lists users on the caller's site for system or site admins only. It picks one of two query
   * paths, adds user preferences from v3.9 on, checks the paging bounds against the total count
   * and builds a response that matches the path taken.
   */
  public TsResponse getSiteUsers(RestApiVersion apiVersion, IAuthenticatedUser authUser, RestApiFilterQuery filterQuery, List<SortOrderClause> sortClauses, PagingParams pagingParams, RestApiFieldsList fieldsList)
  {
    if (!authUser.isSystemAdmin() && !authUser.isSiteAdmin())
    {
      String siteLuid = m_siteService.getSiteLuidOrEmptyStringForUser(authUser);
      throw new ForbiddenRestException(TableauStatusCode.PERMISSION_DENIED, TableauErrorSource.Client,
        RestApiErrorResponseCode.MUST_BE_ADMIN_USER, "errors.forbidden.detail.user.list", null, authUser.getName(), siteLuid);
    }
    PageOfItems<IUser> users = null;
    PageOfItems<IUserSearchResult> searchResults = null;
    Map<String, SiteUserAuthSetting> authSettings;
    Map<SystemUserId,ISystemUser> systemUserMap;
    try
    {
      // Only when filter, sort and fields are all null does the plain paged query run, and that
      // query includes guest users; any one of them being present, even an empty sort list, sends
      // the request down the search path.
      if (null == filterQuery && null == sortClauses && null == fieldsList)
      {
        users = CheckedExceptionHandler.<PageOfItems<IUser>, QueryUserDeniedBecauseOfLimitedUserVisibilityException>wrapUserVisibilityException(
          () -> m_userService.getSiteUsers(authUser, authUser.getSiteId(), EnumSet.of(UsersFilter.INCLUDE_GUEST), pagingParams));
        authSettings = m_userHelpers.getAuthSettings(authUser, users);
        systemUserMap = getSystemUsers(authUser, users);
      }
      else
      {
        // Filter parameters are extracted only when a filter query exists; the final true is
        // passed to getUsers unchanged.
        searchResults = m_userService.getUsers(authUser, filterQuery == null ? null : filterQuery.getFilterParams(), sortClauses, pagingParams, true);
        authSettings = m_userHelpers.getAuthSettingsFromSearch(authUser, searchResults);
        systemUserMap = getSystemUsersFromSearch(authUser, searchResults);
      }
    }
    catch (InvalidParameterException e)
    {
      // The service reports an oversized page as InvalidParameterException; the 403 quotes the
      // requested maxItems and the configured maximum page size.
      throw new ForbiddenRestException(RestApiErrorResponseCode.PAGE_SIZE_LIMIT_EXCEEDED,
        "errors.forbidden.detail.page_size_limit_exceeded", e, pagingParams.maxItems.toString(),
        m_app.getInt("vizportal.max_page_size").toString());
    }
    catch (Exception e)
    {
      // Everything else thrown while loading users, auth settings or system users, including
      // duplicate-key failures from the map builders, becomes a 400 naming the site.
      String siteLuid = m_siteService.getSiteLuidOrEmptyStringForUser(authUser);
      throw new BadRequestRestException(RestApiErrorResponseCode.GENERIC_QUERY_SITE_USERS_ERROR, "errors.bad_request.detail.generic_query_site_users_error", e, siteLuid);
    }
    // Stays null for versions before v3.9, and the response factories receive that null.
    Map<SystemUserId, IUserPref> userPrefsMap = null;
    if (apiVersion.isEqualToOrAfter(RestApiVersion.V3_9))
    {
      // Preferences are fetched for exactly the system users collected above, that is the users on
      // the current page.
      userPrefsMap = getUserPrefsMap(authUser, systemUserMap.keySet());
    }
    LanguageCode defaultLanguage = m_i18nService.getDefaultLanguage();
    // searchResults is non-null only on the search path, so it selects the matching response
    // builder.
    if (null != searchResults)
    {
      RestApiUtils.verifyPagingParamsIsInBound(pagingParams, searchResults.totalCount);
      return ViewModelObjectFactory.createUsersResponseFromSearch(apiVersion, searchResults, pagingParams, authSettings, systemUserMap, fieldsList, userPrefsMap, defaultLanguage);
    }
    else
    {
      RestApiUtils.verifyPagingParamsIsInBound(pagingParams, users.totalCount);
      // The plain path's response builder takes neither the system-user map nor a fields list;
      // both matter only to the search path.
      return ViewModelObjectFactory.createUsersResponse(apiVersion, users, pagingParams, authSettings, userPrefsMap, defaultLanguage);
    }
  }

  /**
   * Maps each user on the page to its system user by id. Collectors.toMap throws
   * IllegalStateException on a duplicate id, which getSiteUsers then turns into a 400.
   */
  private Map<SystemUserId, ISystemUser> getSystemUsers(IAuthenticatedUser authUser, PageOfItems<IUser> users)
  {
    return users.itemsInPage.stream().collect(Collectors.toMap(b -> b.getSystemUser().getSystemUserId(), s -> s.getSystemUser()));
  }

  /**
   * Search results carry only system user ids, so the system users are loaded with one batch call
   * and keyed by id; as in getSystemUsers, duplicate ids make toMap throw.
   */
  private Map<SystemUserId, ISystemUser> getSystemUsersFromSearch(IAuthenticatedUser authUser, PageOfItems<IUserSearchResult> users) throws QueryUserDeniedBecauseOfLimitedUserVisibilityException
  {
    List<SystemUserId> systemIds = users.itemsInPage.stream().map(b -> b.getSystemUserId()).collect(Collectors.toList());
    List<ISystemUser> systemUsers = m_systemUserService.findSystemUsersById(authUser, systemIds);
    return systemUsers.stream().collect(Collectors.toMap(b -> b.getSystemUserId(), Function.identity()));
  }

  /**
   * Keys each preference by its system user id. This call sits outside the try in getSiteUsers, so
   * anything it throws reaches the caller without being mapped to a REST error there.
   */
  private Map<SystemUserId, IUserPref> getUserPrefsMap(IAuthenticatedUser user, Collection<SystemUserId> systemUserIds)
  {
    List<IUserPref> userPrefs = m_userService.getUserPrefs(user, systemUserIds);
    return userPrefs.stream().collect(Collectors.toMap(up -> up.getSystemUser().getSystemUserId(), Function.identity()));
  }

  /**
   * Admins may query any user on the site; a non-admin may query only themselves, and the luid
   * match ignores case, so "ABC" and "abc" refer to the same caller. A user that is not found
   * produces a 404; otherwise the response combines the user, their auth setting, their
   * preferences and the default language.
   */
  public TsResponse queryUserOnSite(RestApiVersion apiVersion, IAuthenticatedUser authUser, String userLuid)
  {
    if (!authUser.isSystemAdmin() && !authUser.isSiteAdmin() &&
        !authUser.getUser().getLuid().equalsIgnoreCase(userLuid))
    {
      throw new ForbiddenRestException("Non-admin users cannot query users on site, other than themselves",
        RestApiErrorResponseCode.QUERY_USER_PERMISSIONS_FORBIDDEN, "errors.forbidden.detail.user.query", authUser.getName(), userLuid);
    }

    IUser user = CheckedExceptionHandler.<IUser, QueryUserDeniedBecauseOfLimitedUserVisibilityException>wrapUserVisibilityException(() -> m_userService.getUserForLuid(authUser, userLuid, authUser.getSiteId()));
    if (user == null)
    {
      throw new ResourceNotFoundRestException("User not found", RestApiErrorResponseCode.USER_NOT_FOUND, "errors.resource_not_found.detail.user", userLuid);
    }
    SiteUserAuthSetting authSetting = m_siteSAMLConfigurationService.getUserAuthSetting(user.getLuid());
    IUserPref userPref = m_userService.getUserPref(user.getSystemUser().getSystemUserId());
    LanguageCode defaultLanguage = m_i18nService.getDefaultLanguage();
    return ViewModelObjectFactory.createQueryUserOnSiteResponse(apiVersion, user, authSetting, userPref, defaultLanguage);
  }

  /**
   * Removes a user from the caller's site for system or site admins only. Content ownership is
   * transferred first when a new owner luid is given, then the user is deleted, and the result
   * codes are checked in a fixed order where the first match raises a 409. A result set with none
   * of the three codes returns normally.
   */
  public void removeUserFromSite(IAuthenticatedUser authUser, String targetUserLuid, String newAssetOwnerLuid)
  {
    // The site luid is fetched up front because several error messages below need it.
    String siteLuid = m_siteService.getSiteLuidOrEmptyStringForUser(authUser);
    if (!authUser.isSystemAdmin() && !authUser.isSiteAdmin())
    {
      throw new ForbiddenRestException("The user must be system or site admin to remove user from site",
        RestApiErrorResponseCode.REMOVE_USER_FROM_SITE_FORBIDDEN, "errors.forbidden.detail.user.remove_user_from_site",
        authUser.getUser().getLuid(), targetUserLuid, siteLuid);
    }

    IUser userToRemove = m_userHelpers.getUser(authUser, targetUserLuid);
    if (newAssetOwnerLuid != null)
    {
      // The transfer runs before the delete and is not undone if the delete then fails; if the
      // transfer throws, the delete is never attempted.
      transferContents(authUser, userToRemove, newAssetOwnerLuid);
    }

    Set<UserActionResultCode> actionResults;
    try
    {
      // Some refusals come back as result codes in the returned set rather than as exceptions, and
      // they are examined after the try.
      actionResults = m_userManagementService.deleteUser(authUser, userToRemove.getId());
    }
    catch (PermissionDeniedException e)
    {
      throw new ForbiddenRestException(RestApiErrorResponseCode.REMOVE_USER_FROM_SITE_FORBIDDEN, "errors.forbidden.detail.user.remove_user_from_site",
        e, authUser.getUser().getLuid(), targetUserLuid, siteLuid);
    }
    catch (SelfModificationException e)
    {
      throw new ForbiddenRestException(RestApiErrorResponseCode.REMOVE_USER_FROM_SITE_FORBIDDEN, "errors.forbidden.detail.user.remove_self", e);
    }
    catch (GuestModificationException e)
    {
      throw new ForbiddenRestException(RestApiErrorResponseCode.REMOVE_USER_FROM_SITE_FORBIDDEN, "errors.forbidden.detail.user.remove_guest", e, targetUserLuid);
    }
    catch (Exception e)
    {
      // Failures other than the three mapped above become a 400 naming the target user and site.
      throw new BadRequestRestException(RestApiErrorResponseCode.GENERIC_REMOVE_USER_FROM_SITE_ERROR, "errors.bad_request.detail.generic_remove_user_from_site_error", e, targetUserLuid, siteLuid);
    }

    // A server administrator or support user who owns content is reported as a content conflict.
    if (actionResults.contains(UserActionResultCode.SITE_USER_NOT_DELETED))
    {
      throw new ResourceConflictRestException("Cannot delete a server administrator or support user that owns content",
        RestApiErrorResponseCode.USER_ASSET_CONFLICT,
        "errors.resource_conflict.detail.server_admin_or_support_owns_content", targetUserLuid);
    }

    // This result code is reported with the user-owns-content conflict key.
    if (actionResults.contains(UserActionResultCode.SITE_USER_UNLICENSED))
    {
      throw new ResourceConflictRestException(TableauStatusCode.INVALID_ARGUMENT, TableauErrorSource.Client,
        RestApiErrorResponseCode.USER_ASSET_CONFLICT, "errors.resource_conflict.detail.user_owns_content", null, targetUserLuid);
    }

    // Reported with the variant key that mentions the All Users group.
    if (actionResults.contains(UserActionResultCode.USER_NOT_DELETED_AS_ALL_USERS_GROUP_IS_LUL))
    {
      throw new ResourceConflictRestException(TableauStatusCode.INVALID_ARGUMENT, TableauErrorSource.Client,
        RestApiErrorResponseCode.USER_ASSET_CONFLICT, "errors.resource_conflict.detail.user_owns_content_and_all_users_is_lul", null, targetUserLuid);
    }
  }

  /**
   * Resolves the new owner, who must be an admin, and moves all of the target user's content to
   * them. Only PermissionDeniedException is mapped to a REST error here; any other exception
   * propagates to removeUserFromSite unchanged.
   */
  private void transferContents(IAuthenticatedUser authUser, IUser userToRemove, String newAssetOwnerLuid)
  {
    IUser newAssetOwner = m_userHelpers.getUser(authUser, newAssetOwnerLuid);
    if (!newAssetOwner.isAdmin())
    {
      throw new ForbiddenRestException("The new content owner must be a system or site admin.",
        RestApiErrorResponseCode.NEW_CONTENT_OWNER_MUST_BE_ADMIN,
        "errors.bad_request.detail.admin_only_content_owner");
    }

    try
    {
      m_contentManagementService.transferUserOwnedContents(authUser, userToRemove.getId(), newAssetOwner.getId());
    }
    catch (PermissionDeniedException e)
    {
      String siteLuid = m_siteService.getSiteLuidOrEmptyStringForUser(authUser);
      throw new ForbiddenRestException(RestApiErrorResponseCode.REMOVE_USER_FROM_SITE_FORBIDDEN, "errors.forbidden.detail.user.remove_user_from_site",
        e, authUser.getUser().getLuid(), userToRemove.getLuid(), siteLuid);
    }
  }

  /**
   * Updates a user's email, full name, site role, password and auth setting, and for system-admin
   * callers also the server administrator flag. These go through one or two management calls, and
   * each domain exception is mapped to its own status and message key.
   */
  public TsResponse updateUser(RestApiVersion restApiVersion, IAuthenticatedUser authUser, String userLuid, UserType userPayload)
  {
    if (userPayload == null)
    {
      throw new BadRequestRestException("Missing user information in the request.");
    }
    IUser user = CheckedExceptionHandler.<IUser, QueryUserDeniedBecauseOfLimitedUserVisibilityException>wrapUserVisibilityException(() -> m_userService.getUserForLuid(authUser, userLuid, authUser.getSiteId()));
    if (user == null)
    {
      throw new ResourceNotFoundRestException("User not found", RestApiErrorResponseCode.USER_NOT_FOUND,
        "errors.resource_not_found.detail.user", userLuid);
    }
    SiteRole siteRole = null;
    Boolean serverAdministrator = null;
    // The role string decides both the site role to send and whether a second call sets the server
    // administrator flag.
    String siteRoleString = userPayload.getSiteRole();
    if (siteRoleString != null)
    {
      // The exact, case-sensitive text "ServerAdministrator" is special only for a system-admin
      // caller; from anyone else it goes through getSiteRole like any other role string.
      if (siteRoleString.equals("ServerAdministrator") && authUser.isSystemAdmin())
      {
        // siteRole stays null, so the first call sends no site role and only the second call
        // carries the change, as the flag set to true.
        serverAdministrator = true;
      }
      else
      {
        siteRole = m_userHelpers.getSiteRole(restApiVersion, userPayload);
        if (authUser.isSystemAdmin())
        {
          // A system admin assigning any other role also clears the server administrator flag with
          // a second call; for site-admin callers the flag stays null and no second call is made.
          serverAdministrator = false;
        }
      }
    }
    ISite site = m_siteService.getSite(authUser);

    try
    {
      // The first call carries every payload field, with the server administrator slot null.
      IUser updatedUser = m_userManagementService.updateUser(authUser, site.getUrlNamespace(), user.getSystemUser().getSystemUserId(), userPayload.getEmail(), userPayload.getFullName(), null, siteRole, userPayload.getPassword(), userPayload.getAuthSetting());
      if (serverAdministrator != null)
      {
        // The second call carries only the flag. It runs after the first call has already been
        // applied, and its result replaces updatedUser for the response.
        updatedUser = m_userManagementService.updateUser(authUser, site.getUrlNamespace(), user.getSystemUser().getSystemUserId(), null, null, serverAdministrator, null, null, null);
      }
      // The response uses the auth setting from the payload rather than reading it back from the
      // server.
      return ViewModelObjectFactory.createUpdateUserResponse(restApiVersion, updatedUser, userPayload.getAuthSetting(), m_authenticationConfigService);
    }
    catch (GuestModificationException e)
    {
      throw new ForbiddenRestException(RestApiErrorResponseCode.UPDATE_USER_FORBIDDEN, "errors.forbidden.detail.user.update_guest_user", e, userLuid);
    }
    catch (SelfModificationException e)
    {
      throw new ForbiddenRestException(RestApiErrorResponseCode.UPDATE_USER_FORBIDDEN, "errors.forbidden.detail.user.update_self_site_role", e, userLuid);
    }
    catch (SystemAdminModificationException e)
    {
      throw new ForbiddenRestException(RestApiErrorResponseCode.UPDATE_USER_FORBIDDEN, "errors.forbidden.detail.user.update_system_admin_as_non_admin", e, userLuid);
    }
    catch (LocalAuthRequiredException e)
    {
      throw new ForbiddenRestException(RestApiErrorResponseCode.CANNOT_CHANGE_NON_LOCAL_USER_PASSWORD, "errors.forbidden.detail.user.cannot_change_non_local_password", e, userLuid);
    }
    catch (ForbiddenOperationException e)
    {
      throw new ForbiddenRestException(RestApiErrorResponseCode.UPDATE_USER_FORBIDDEN, "errors.forbidden.detail.user.update", e, authUser.getName(), userLuid);
    }
    catch (EmailAlreadyExistsException e)
    {
      throw new ResourceConflictRestException(RestApiErrorResponseCode.EMAIL_EXISTS, "errors.resource_conflict.detail.user_email_already_exists", e, userPayload.getEmail());
    }
    catch (InvalidEmailException e)
    {
      throw new BadRequestRestException(RestApiErrorResponseCode.INVALID_USER_EMAIL, "errors.bad_request.detail.invalid_email", e, userPayload.getEmail());
    }
    catch (InvalidUserFriendlyNameException e)
    {
      throw new BadRequestRestException(RestApiErrorResponseCode.INVALID_USER_FULL_NAME, "errors.bad_request.detail.invalid_user_full_name", e, userPayload.getFullName());
    }
    catch (InsufficientLicenseException e)
    {
      // License and quota failures quote the requested role string as sent, not the resolved
      // SiteRole.
      throw new ResourceConflictRestException(RestApiErrorResponseCode.INSUFFICIENT_USER_LICENSES, "errors.resource_conflict.detail.insufficient_user_licenses", e, userLuid, userPayload.getSiteRole());
    }
    catch (InsufficientSiteQuotaException e)
    {
      throw new ResourceConflictRestException(RestApiErrorResponseCode.UPDATE_USER_SITE_USER_QUOTA_REACHED, "errors.resource_conflict.detail.update_user_site_user_quota_reached", e, userLuid, userPayload.getSiteRole(), site.getLuid());
    }
    catch (PermissionDeniedException e)
    {
      throw new ForbiddenRestException(RestApiErrorResponseCode.UPDATE_USER_FORBIDDEN, "errors.forbidden.detail.user.update", e, authUser.getName(), userLuid);
    }
    catch(Exception e)
    {
      // Any exception not matched above becomes a generic 400 naming the target user.
      throw new BadRequestRestException(RestApiErrorResponseCode.GENERIC_UPDATE_USER_ERROR, "errors.bad_request.detail.generic_update_user_error", e, userLuid);
    }

  }

  /**
   * Sets a user's state for system or site admins. A user that is not found gets a 404 and the
   * guest user gets a 403. The response reflects the user as re-read after the state change.
   */
  public TsResponse activateUser(RestApiVersion apiVersion, IAuthenticatedUser authUser, String userLuid, UserActivationType payload)
  {
    if (!authUser.isSystemAdmin() && !authUser.isSiteAdmin())
    {
      throw new ForbiddenRestException("The user must be a system or site admin to update a user's state.",
        RestApiErrorResponseCode.MUST_BE_ADMIN_USER, "errors.forbidden.detail.user.update", authUser.getName(), userLuid);
    }
    IUser user = CheckedExceptionHandler.<IUser, QueryUserDeniedBecauseOfLimitedUserVisibilityException>wrapUserVisibilityException(() -> m_userService.getUserForLuid(authUser, userLuid, authUser.getSiteId()));
    if (user == null)
    {
      throw new ResourceNotFoundRestException("User not found", RestApiErrorResponseCode.USER_NOT_FOUND,
        "errors.resource_not_found.detail.user", userLuid);
    }
    if (user.isGuest())
    {
      throw new ForbiddenRestException("activation is not supported on the Guest User",
        RestApiErrorResponseCode.UPDATE_USER_FORBIDDEN, "errors.forbidden.detail.user.update_guest_user", userLuid);
    }
    try
    {
      // Active is the default: a null payload, a null isUserActive or true all give active, and
      // only an explicit false gives unverified.
      ISystemUser.State newState = ISystemUser.State.active;
      if(payload != null && payload.isUserActive() != null && !payload.isUserActive())
      {
        newState = ISystemUser.State.unverified;
      }
      m_userManagementService.updateUserState(authUser, user.getSystemUser().getSystemUserId(), newState);
      // This second lookup is not wrapped, so a visibility exception from it falls into the
      // generic catch below and becomes a 400.
      return ViewModelObjectFactory.createActivateUserResponse(apiVersion, m_userService.getUserForLuid(authUser, userLuid, authUser.getSiteId()));
    }
    catch (ForbiddenOperationException | PermissionDeniedException e)
    {
      throw new ForbiddenRestException(RestApiErrorResponseCode.UPDATE_USER_FORBIDDEN, "errors.forbidden.detail.user.update", e, authUser.getName(), userLuid);
    }
    catch(Exception e)
    {
      throw new BadRequestRestException(RestApiErrorResponseCode.GENERIC_UPDATE_USER_ERROR, "errors.bad_request.detail.generic_update_user_error", e, userLuid);
    }
  }

  /**
   * Returns a page of the groups containing a user, for system or site admins only. The user
   * lookup can yield a 404, and a visibility refusal while loading the groups yields the same 403
   * as the admin check.
   */
  public TsResponse getUserGroups(RestApiVersion apiVersion, IAuthenticatedUser authUser, String userLuid, PagingParams pagingParams)
  {
    if (!authUser.isSystemAdmin() && !authUser.isSiteAdmin())
    {
      throw new ForbiddenRestException("The user must be a system or content admin to get groups for user.",
        RestApiErrorResponseCode.MUST_BE_ADMIN_USER, "errors.forbidden.detail.user.query_groups_containing_user", authUser.getName(), userLuid);
    }

    authUser.getSiteId();
    IUser user = CheckedExceptionHandler.<IUser, QueryUserDeniedBecauseOfLimitedUserVisibilityException>wrapUserVisibilityException(() -> m_userService.getUserForLuid(authUser, userLuid, authUser.getSiteId()));

    if (user == null)
    {
      throw new ResourceNotFoundRestException("User not found", RestApiErrorResponseCode.USER_NOT_FOUND, "errors.resource_not_found.detail.user", userLuid);
    }

    try
    {
      PageOfItems<IGroup> groups = m_groupService.getGroupsForUser(authUser, user.getId(), pagingParams);
      // The paging bounds are checked against the total group count before the response is built.
      RestApiUtils.verifyPagingParamsIsInBound(pagingParams, groups.totalCount);
      return ViewModelObjectFactory.createGroupsResponse(apiVersion, groups, pagingParams);
    }
    catch (QueryUserDeniedBecauseOfLimitedUserVisibilityException ex)
    {
      throw new ForbiddenRestException("The user must be a system or content admin to get groups for user.",
        RestApiErrorResponseCode.MUST_BE_ADMIN_USER, "errors.forbidden.detail.user.query_groups_containing_user", authUser.getName(), userLuid);
    }
  }

  /**
   * Starts an asynchronous user import from a CSV file taken from either an earlier upload session
   * or the multipart file, and returns the job. userPayload must be non-null, because its auth
   * setting is read without a check.
   */
  public TsResponse importUsersFromCsv(RestApiVersion apiVersion, IAuthenticatedUser authUser, UserType userPayload, MultipartFile multipartFile, String uploadSessionId, LanguageCode languageCode) throws Exception
  {
    File file = createTempFileIfNecessary(authUser, multipartFile, uploadSessionId);
    int jobId = m_userManagementService.importUsersFromCsv(authUser, file, userPayload.getAuthSetting(), null, null, languageCode);
    // The upload session is removed only after the job has been started. The staged temp copy is
    // passed to the job and is not deleted by this method.
    if (uploadSessionId != null)
    {
      m_logger.debug(String.format("Deleting the existing file upload '%s' after user import", uploadSessionId));
      m_fileUploadService.deleteByOwnerAndUploadId(authUser, uploadSessionId);
    }
    // The job is looked up again by id so the response reflects its stored record, labelled with
    // the user-import job type.
    return ViewModelObjectFactory.createAsynchronousJobResponse( m_asyncJobService.findById(authUser, jobId), RestApiJobType.USER_IMPORT.getName());
  }

  /**
   * Same flow as importUsersFromCsv, but it starts the asynchronous delete and needs no payload;
   * the response is labelled with the user-delete job type.
   */
  public TsResponse deleteUsersFromCsv(RestApiVersion apiVersion, IAuthenticatedUser authUser, MultipartFile multipartFile, String uploadSessionId, LanguageCode languageCode) throws Exception
  {
    File file = createTempFileIfNecessary(authUser, multipartFile, uploadSessionId);
    int jobId = m_userManagementService.deleteUsersFromCsvAsync(authUser, file, languageCode);
    if (uploadSessionId != null)
    {
      m_logger.debug(String.format("Deleting the existing file upload '%s' after users delete", uploadSessionId));
      m_fileUploadService.deleteByOwnerAndUploadId(authUser, uploadSessionId);
    }
    return ViewModelObjectFactory.createAsynchronousJobResponse( m_asyncJobService.findById(authUser, jobId), RestApiJobType.USER_DELETE.getName());
  }

  /**
   * Stages the CSV into a new temp file. A non-blank upload session id takes precedence over the
   * multipart file, and when neither is given the result is a 400. Either way the caller gets a
   * fresh copy that it owns.
   */
  private File createTempFileIfNecessary(IAuthenticatedUser authUser, MultipartFile file, String uploadSessionId) throws IOException
  {
    if (!StringUtils.isBlank(uploadSessionId))
    {
      m_logger.debug(String.format("Publishing with file upload '%s'", uploadSessionId));
      // When an upload session id is given, copy that file upload
      try
      {
        // On this branch any failure, whether a missing upload or a failed copy, is turned by the
        // catch below into a 404 naming the upload id and the caller.
        IFileUpload fileUpload = m_fileUploadService.findByOwnerAndUploadId(authUser, uploadSessionId);
        File fileUploadFile = new File(fileUpload.getAbsolutePath().toString());
        // Created in the JVM's default temp directory with prefix "importCsv" and suffix ".csv",
        // the same naming as the multipart path.
        File tempFile = File.createTempFile("importCsv", ".csv");
        try
        {
          Files.copy(fileUploadFile, tempFile);
        }
        catch (IOException copyError)
        {
          // A partly written copy is removed before the error is rethrown, so a failed copy leaves
          // no temp file behind.
          tempFile.delete();
          throw copyError;
        }
        return tempFile;
      }
      catch (Exception e)
      {
        throw new ResourceNotFoundRestException(RestApiErrorResponseCode.FILE_UPLOAD_NOT_FOUND, "errors.resource_not_found.detail.file_upload", e, uploadSessionId, authUser.getUser().getLuid());
      }
    }
    else if (file == null)
    {
      // Neither file_upload_id nor file were provided
      throw new BadRequestRestException("CSV file and file_upload not found",
                                        RestApiErrorResponseCode.MISSING_CSV_FILE,"errors.bad_request.detail.user.import.missing_csv_file");
    }

    // Multipart path; unlike the upload branch, an IOException here propagates unchanged through
    // the declared throws clause.
    File tempFile = File.createTempFile("importCsv", ".csv");
    try
    {
      file.transferTo(tempFile);
    }
    catch (IOException transferError)
    {
      // As on the upload branch, the temp file is deleted before the transfer error is rethrown.
      tempFile.delete();
      throw transferError;
    }
    return tempFile;
  }
}
