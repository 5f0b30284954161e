/*
 * Resolves users for REST API handlers and turns user payload fields into domain values. Lookups
 * by luid go through IUserService inside CheckedExceptionHandler.wrapUserVisibilityException.
 * Lookups that come back empty or short become a ResourceNotFoundRestException with the
 * USER_NOT_FOUND code. Site role strings from a UserType payload are parsed per API version
 * through RestApiSiteRole. Auth settings for a page of users come from the SAML configuration
 * service in a single call. The two injected services are the only state, and no method depends on
 * another being called first.
 */
package com.elverel.api.rest.users;

import com.google.common.base.Strings;
import com.elverel.api.rest.exceptions.BadRequestRestException;
import com.elverel.api.rest.exceptions.ResourceNotFoundRestException;
import com.elverel.api.rest.util.RestApiErrorResponseCode;
import com.elverel.api.rest.util.RestApiSiteRole;
import com.elverel.api.rest.util.RestApiVersion;
import com.elverel.api.rest.viewmodels.UserType;
import com.elverel.domain.PageOfItems;
import com.elverel.domain.site.ISiteSAMLConfigurationService;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.domain.user.IUser;
import com.elverel.domain.user.IUserSearchResult;
import com.elverel.domain.user.IUserService;
import com.elverel.domain.user.SiteRole;
import com.elverel.domain.user.auth.SiteUserAuthSetting;
import com.elverel.domain.user.exceptions.CheckedExceptionHandler;
import com.elverel.server.status.reporting.TableauErrorSource;
import com.elverel.server.status.reporting.TableauStatusCode;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.springframework.stereotype.Component;

@Component
public class RestApiUserHelpers {
  private final ISiteSAMLConfigurationService m_siteSAMLConfigurationService;
  private final IUserService m_userService;

  public RestApiUserHelpers(
      ISiteSAMLConfigurationService siteSAMLConfigurationService,
      IUserService userService) {
    m_siteSAMLConfigurationService = siteSAMLConfigurationService;
    m_userService = userService;
  }

  /**
   * Indexes users by numeric id. An empty collection gives an empty map, and if two users share an
   * id, the later one in iteration order wins.
   */
  public Map<Integer, IUser> getUserIdToUser(Collection<IUser> users) {
    Map<Integer, IUser> userIdToUser = new HashMap<>();
    for (IUser user : users) {
      userIdToUser.put(user.getId(), user);
    }
    return userIdToUser;
  }

  /**
   * Looks the luid up on authUser's own site, as seen by authUser, and turns a null result into a
   * not-found error carrying that luid, so callers never receive null.
   */
  public IUser getUser(IAuthenticatedUser authUser, String userLuid) {
    // Get the requested user
    IUser user = CheckedExceptionHandler.wrapUserVisibilityException(
        () -> m_userService.getUserForLuid(
            authUser,
            userLuid,
            authUser.getSiteId()));
    if (user == null) {
      throw new ResourceNotFoundRestException(
          "User not found",
          RestApiErrorResponseCode.USER_NOT_FOUND,
          "errors.resource_not_found.detail.user",
          userLuid);
    }
    return user;
  }

  /**
   * Resolves many luids in one service call and returns a map from luid to numeric id. It fails as
   * a whole when a requested luid is detected as missing, rather than returning a partial map.
   */
  public Map<String, Integer> convertUserLuidsToIds(
      IAuthenticatedUser serviceProcessUser,
      List<String> userLuids) {
    Map<String, Integer> userLuidToId = new HashMap<>();

    List<IUser> users = CheckedExceptionHandler.wrapUserVisibilityException(
        () -> m_userService.getUsersForLuids(serviceProcessUser, userLuids));

    // Fewer users than luids means some luids were not found; report them as missing.
    if (users.size() < userLuids.size()) {
      Set<String> foundLuids = users.stream().map(u -> u.getLuid()).collect(Collectors.toSet());
      // The first requested luid absent from the found set triggers the error, and its detail
      // carries the full requested list, not just that luid.
      for (String requestedLuid : userLuids) {
        if (!foundLuids.contains(requestedLuid)) {
          throw new ResourceNotFoundRestException(
              "User not found",
              RestApiErrorResponseCode.USER_NOT_FOUND,
              "errors.resource_not_found.detail.user",
              userLuids);
        }
      }
    }

    // Duplicate luids in the request collapse into one map entry.
    for (IUser user : users) {
      userLuidToId.put(user.getLuid(), user.getId());
    }
    return userLuidToId;
  }

  /**
   * A missing role and a role string that RestApiSiteRole does not recognise for this API version
   * both end in the same INVALID_SITE_ROLE bad request.
   */
  public SiteRole getSiteRole(RestApiVersion apiVersion, UserType userPayload) {
    if (userPayload.getSiteRole() == null) {
      throw new BadRequestRestException(
          TableauStatusCode.INVALID_ARGUMENT,
          TableauErrorSource.Client,
          RestApiErrorResponseCode.INVALID_SITE_ROLE,
          "errors.bad_request.detail.invalid_site_role",
          null,
          Strings.nullToEmpty(userPayload.getSiteRole()));
    }

    RestApiSiteRole apiSiteRole = RestApiSiteRole.fromString(apiVersion, userPayload.getSiteRole());
    if (apiSiteRole == null) {
      throw new BadRequestRestException(
          TableauStatusCode.INVALID_ARGUMENT,
          TableauErrorSource.Client,
          RestApiErrorResponseCode.INVALID_SITE_ROLE,
          "errors.bad_request.detail.invalid_site_role",
          null,
          Strings.nullToEmpty(userPayload.getSiteRole()));
    }
    return apiSiteRole.getSiteRole();
  }

  /**
   * Unlike getSiteRole, a missing role is not an error here; it simply yields false.
   */
  public boolean isDeletedSiteRole(RestApiVersion apiVersion, UserType userPayload) {
    String siteRole = userPayload.getSiteRole();
    if (siteRole == null) {
      return false;
    }
    return RestApiSiteRole.Deleted.isDeleted(apiVersion, siteRole);
  }

  public Map<String, SiteUserAuthSetting> getAuthSettings(
      IAuthenticatedUser authUser,
      PageOfItems<IUser> users) {
    // Luids are gathered in page order so the service resolves the whole page in one call.
    List<String> userLuids = new ArrayList<>(users.itemsInPage.size());
    for (IUser user : users.itemsInPage) {
      userLuids.add(user.getLuid());
    }

    return m_siteSAMLConfigurationService.getUserAuthSettings(authUser, userLuids);
  }

  public Map<String, SiteUserAuthSetting> getAuthSettingsFromSearch(
      IAuthenticatedUser authUser,
      PageOfItems<IUserSearchResult> users) {
    // Same as getAuthSettings, but reads the luids from search results instead of IUser objects.
    List<String> userLuids = new ArrayList<>(users.itemsInPage.size());
    for (IUserSearchResult user : users.itemsInPage) {
      userLuids.add(user.getLuid());
    }

    return m_siteSAMLConfigurationService.getUserAuthSettings(authUser, userLuids);
  }
}
