package com.elverel.api.webclient.impl;
import com.newrelic.api.agent.Trace;
import com.vallalor.modules.apiregistry.ApiRegistry;
import com.elverel.api.throttling.ConcurrencyThrottled;
import com.elverel.api.webclient.FilterParams;
import com.elverel.api.webclient.PagingParams;
import com.elverel.api.webclient.PagingParamsWithToken;
import com.elverel.api.webclient.SortOrderClause;
import com.elverel.api.webclient.viewmodels.AuthenticatedUserViewModel;
import com.elverel.api.webclient.viewmodels.BatchedUserIdActionResultViewModel;
import com.elverel.api.webclient.viewmodels.BatchedVoidActionResultViewModel;
import com.elverel.api.webclient.viewmodels.CreateResultViewModel;
import com.elverel.api.webclient.viewmodels.PrincipalListViewModel;
import com.elverel.api.webclient.viewmodels.SiteUserViewModel;
import com.elverel.api.webclient.viewmodels.UserCapabilitiesViewModel;
import com.elverel.api.webclient.viewmodels.UserListViewModel;
import com.elverel.api.webclient.viewmodels.UserListViewModelWithPagingToken;
import com.elverel.core.user.auth.RequiredOAuthScopes;
import com.elverel.domain.LocalizationInfo;
import com.elverel.domain.PageOfItems;
import com.elverel.domain.PageOfItemsWithPagingParamsFields;
import com.elverel.domain.site.ISiteSAMLConfigurationService;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.domain.user.IUserSearchResult;
import com.elverel.domain.user.IUserService;
import com.elverel.domain.user.auth.OAuthScopes;
import com.elverel.domain.user.auth.SiteUserAuthSetting;
import com.elverel.instrumentation.Instrumented;
import com.elverel.utils.json.JsonUtil;
import com.elverel.webclient.PayloadParameter;
import com.elverel.webclient.RemotedMethod;
import com.elverel.webclient.WebClientApiMethodCollection;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

/**
 * This class contains the webclient controller methods used by the website
 * to manage users.
 */
@ApiRegistry(teamAlias = "slap")
@WebClientApiMethodCollection
public class WebClientUserAppService
{
  private final IUserService m_userService;
  final ISiteSAMLConfigurationService m_siteSAMLConfigurationService;

  /**
   * Builds the list view model for one page of users. A totalItems of 0 means "use the page's own
   * total count", and moreItems is ORed with the page's flag, so a caller can force it to true but
   * never to false.
   */
  private UserListViewModel<SiteUserViewModel> createUserViewModel(final PageOfItems<IUserSearchResult> users,
                                                                  final IAuthenticatedUser user,
                                                                  int totalItems,
                                                                  boolean moreItems)
  {
    // The LUIDs are gathered up front so that the auth settings for the whole page come from one
    // batched call rather than one call per user.
    final List<String> userLuids = new ArrayList<>();
    for (IUserSearchResult userSearch : users.itemsInPage)
    {
      userLuids.add(userSearch.getLuid());
    }
    Map<String, SiteUserAuthSetting> userAuthSettings = m_siteSAMLConfigurationService.getUserAuthSettings(user, userLuids);

    final List<SiteUserViewModel> userViewModels = new ArrayList<>();

    // if there is only one viewable user
    final boolean singleResult = users.totalCount == 1;

    // Get user image Ids for each user
    final var userIdToUserImageIdMap = getUserImageIdsFromUserSearchResults(user, users);

    for (final IUserSearchResult userResult : users.itemsInPage)
    {
      final String userImageUrl = getUserImageUrlFromUserIdToUserImageIdMap(userIdToUserImageIdMap, userResult.getSystemUserId());
      // The map lookup gives null for any LUID the SAML service returned no entry for, and that
      // null goes to the view model as is.
      SiteUserViewModel model = new SiteUserViewModel(userResult, userAuthSettings.get(userResult.getLuid()), userImageUrl);
      // This checks the total match count, so the extra notification lookup runs only when exactly
      // one user matches overall, not merely one on this page.
      if (singleResult)
      {
        model.setNotificationEnabled(m_userService.getNotificationEnabledForSiteUser(user, userResult.getId()));
      }
      userViewModels.add(model);
    }

    // Example: with 0 passed and users.totalCount of 42 the result reports 42; with 100 passed it
    // reports 100 whatever the page says.
    totalItems = totalItems != 0 ? totalItems : users.totalCount;
    moreItems = moreItems || users.moreItems;

    return new UserListViewModel<>(totalItems, moreItems, userViewModels);
  }

  @RemotedMethod
  @ApiRegistry(teamAlias = "usrgrplicensemgmt", criticalityProfile = ApiRegistry.CriticalityProfile.DEFAULT, latencyProfile = ApiRegistry.LatencyProfile.FAST, supports = "User Management")
  @Instrumented("api.webClient.getSiteUsersWithToken")
  public UserListViewModelWithPagingToken<SiteUserViewModel> getSiteUsersWithToken(
    final IAuthenticatedUser user,
    final LocalizationInfo localizationInfo,
    @PayloadParameter(value = "pageWithToken", required = false) final PagingParamsWithToken pagingParams,
    @PayloadParameter(value = "filter", required = false) final FilterParams filterParams,
    @PayloadParameter(value = "order", required = false) List<SortOrderClause> sortOrderClauses)
  {
    // All three payload parameters are optional and reach the service as null when the client
    // omits them.
    final PageOfItemsWithPagingParamsFields<IUserSearchResult> users = m_userService.getPageOfUsersWithFieldThatCanBeSorted(user, pagingParams, filterParams, sortOrderClauses);
    // A non-null pagingParams makes the result report more items whatever the service returned,
    // because that flag is ORed in below.
    return createUserViewModelWithPagingParamsFields(users, user, pagingParams != null);
  }

  /**
   * Token-paged variant of createUserViewModel. The next page token is the page's paging fields as
   * JSON, Base64 encoded. It stays null when the service returned no paging fields.
   */
  private UserListViewModelWithPagingToken<SiteUserViewModel> createUserViewModelWithPagingParamsFields(
    final PageOfItemsWithPagingParamsFields<IUserSearchResult> users,
    final IAuthenticatedUser user,
    boolean moreItems)
  {
    String newPageToken = null;
    final Base64.Encoder encoder = Base64.getEncoder();

    // The paging fields of this page are handed back to the client as a Base64 encoded JSON token
    if (users.pagingParamsWithFields != null)
    {
      String s = JsonUtil.objectToJsonString(users.pagingParamsWithFields);
      newPageToken = new String(encoder.encode(s.getBytes()));
    }

    // The image lookup takes a PageOfItems, so the page is rewrapped. The total count here is only
    // the page size, and the real total is passed on separately below.
    PageOfItems<IUserSearchResult> usersWithNoPagingFields = new PageOfItems<>(users.itemsInPage, users.itemsInPage.size(), moreItems);

    final List<String> userLuids = new ArrayList<>();

    for (IUserSearchResult userSearch : users.itemsInPage)
    {
      userLuids.add(userSearch.getLuid());
    }

    Map<String, SiteUserAuthSetting> userAuthSettings = m_siteSAMLConfigurationService.getUserAuthSettings(user, userLuids);

    final List<SiteUserViewModel> userViewModels = new ArrayList<>();

    // if there is only one viewable user
    final boolean singleResult = users.itemsInPage.size() == 1;

    // Get user image Ids for each user
    final var userIdToUserImageIdMap = getUserImageIdsFromUserSearchResults(user, usersWithNoPagingFields);

    for (final IUserSearchResult userResult : users.itemsInPage)
    {
      final String userImageUrl = getUserImageUrlFromUserIdToUserImageIdMap(userIdToUserImageIdMap, userResult.getSystemUserId());
      SiteUserViewModel model = new SiteUserViewModel(userResult, userAuthSettings.get(userResult.getLuid()), userImageUrl);

      // Unlike createUserViewModel, this checks the page size, not the total count, so a last page
      // holding a single user also gets the notification lookup.
      if (singleResult)
      {
        model.setNotificationEnabled(m_userService.getNotificationEnabledForSiteUser(user, userResult.getId()));
      }

      userViewModels.add(model);
    }

    // This is true whenever the caller passed true, and false only when both the caller and the
    // service say there are no more items.
    moreItems = moreItems || users.moreItems;

    // The total count comes from the service result, not from the rewrapped page.
    return new UserListViewModelWithPagingToken<>(newPageToken, moreItems, userViewModels, users.totalCount);
  }


  /**
   * Retrieves the names of the users in the site.
   *
   * @param user the user on which to perform this operation
   * @return the list of names
   */
  @RemotedMethod
  @ApiRegistry(teamAlias = "usrgrplicensemgmt", criticalityProfile = ApiRegistry.CriticalityProfile.DEFAULT, latencyProfile = ApiRegistry.LatencyProfile.FAST, supports = "User Management")
  @Instrumented("api.webClient.getUserNames")
  public PrincipalListViewModel getUserNames(
    final IAuthenticatedUser user,
    final LocalizationInfo localizationInfo,
    @PayloadParameter(value = "page", required = false) PagingParams pagingParams,
    @PayloadParameter(value = "filter", required = false) FilterParams filterParams,
    @PayloadParameter(value = "order", required = false) List<SortOrderClause> sortOrderClauses
  )
  {

    // Only the page items and total count are passed on, and the service's moreItems flag is
    // dropped.
    final PageOfItems<IUserSearchResult> users = m_userService.getPageOfUsers(user, pagingParams, filterParams, sortOrderClauses);
    return new PrincipalListViewModel(users.itemsInPage, users.totalCount);
  }

  /* Delete all of the users in the id list.
   */
  @RemotedMethod
  @ApiRegistry(teamAlias = "usrgrplicensemgmt", criticalityProfile = ApiRegistry.CriticalityProfile.DEFAULT, latencyProfile = ApiRegistry.LatencyProfile.UNBOUNDED, supports = "User Management")
  @Instrumented("api.webClient.deleteUsers")
  @ConcurrencyThrottled("api.user.policy")
  public BatchedUserIdActionResultViewModel deleteUsers(
    final IAuthenticatedUser user,
    @PayloadParameter("ids") List<String> ids)
  {
    // Deletion is batched, and the result carries a per-id outcome rather than failing the whole
    // request.
    final var result = m_userService.removeSiteUsers(user, ids);
    return new BatchedUserIdActionResultViewModel(result);
  }

  @SuppressWarnings("unused")
  @RemotedMethod
  @ApiRegistry(teamAlias = "coresvcsauth", criticalityProfile = ApiRegistry.CriticalityProfile.DEFAULT, latencyProfile = ApiRegistry.LatencyProfile.SLOW)
  @Instrumented("api.webClient.updateUserAuthSettings")
  public BatchedVoidActionResultViewModel updateUserAuthSettings(IAuthenticatedUser user,
                                                                 @PayloadParameter("userIds") final List<String> userIdStrings,
                                                                 @PayloadParameter("authSetting") final String authSettingString)
  {
    Collection<String> userIds = new ArrayList<>();
    // The ids are copied into a new list before streaming. A missing "userIds" payload (null)
    // fails here with a NullPointerException.
    userIds.addAll(userIdStrings);

    // valueOf runs once per id inside the stream, so an unknown setting name throws
    // IllegalArgumentException before any update is sent. An empty id list never parses the
    // setting at all.
    final List<ISiteSAMLConfigurationService.UserIdAuthSetting> userIdAuthSettings = userIds.stream()
                                                                      .map(userId ->
                                                                             new ISiteSAMLConfigurationService.UserIdAuthSetting(userId,
                                                                                                                                 SiteUserAuthSetting.Value.valueOf(authSettingString)
                                                                             ))
                                                                      .collect(Collectors.toList());
    // All users get the same setting in one batched call, and the per-user outcomes are returned
    // in the result view model.
    final var result = m_siteSAMLConfigurationService.batchUpdateUserAuthSettings(user, userIdAuthSettings);

    return new BatchedVoidActionResultViewModel(result);
  }

  @RemotedMethod
  @ApiRegistry(teamAlias = "Cloud-Identity-Services", criticalityProfile = ApiRegistry.CriticalityProfile.DEFAULT, latencyProfile = ApiRegistry.LatencyProfile.SLOW)
  @Instrumented("api.webClient.resetMFAVerifiers")
  public void resetMFAVerifiers(IAuthenticatedUser user, @PayloadParameter("username") final String username)
  {
    // The target user is identified by username here, not by id or LUID.
    m_userService.resetMFAVerifiersForSiteUser(user, username);
  }

  @SuppressWarnings("unused")
  @RemotedMethod
  @ApiRegistry(teamAlias = "coresvcsauth", criticalityProfile = ApiRegistry.CriticalityProfile.DEFAULT, latencyProfile = ApiRegistry.LatencyProfile.INSTANT)
  @RequiredOAuthScopes(OAuthScopes.UNRESTRICTED_ACCESS)
  @Instrumented("api.webClient.getAuthenticatedUserInfo")
  @Trace(dispatcher = true)
  public AuthenticatedUserViewModel getAuthenticatedUserInfo(IAuthenticatedUser user)
  {
    final var userDetails = m_userService.getUserDetails(user);
    return new AuthenticatedUserViewModel(user, userDetails);
  }

  @SuppressWarnings("unused")
  @ApiRegistry(teamAlias = "usrgrplicensemgmt", criticalityProfile = ApiRegistry.CriticalityProfile.DEFAULT, latencyProfile = ApiRegistry.LatencyProfile.FAST, supports = "Permissions")
  @RemotedMethod
  @RequiredOAuthScopes(OAuthScopes.UNRESTRICTED_ACCESS)
  @Instrumented("api.webClient.getUserCapabilities")
  public UserCapabilitiesViewModel getUserCapabilities(IAuthenticatedUser user)
  {
    final List<String> capabilities = m_userService.getUserCapabilities(user);
    return new UserCapabilitiesViewModel(capabilities);
  }

  @SuppressWarnings("unused")
  @RemotedMethod
  @ApiRegistry(teamAlias = "usrgrplicensemgmt", criticalityProfile = ApiRegistry.CriticalityProfile.DEFAULT, latencyProfile = ApiRegistry.LatencyProfile.FAST, supports = "Group Management")
  @Instrumented("api.webClient.createGroup")
  public CreateResultViewModel createGroup(IAuthenticatedUser user,
                                           @PayloadParameter("name") final String name,
                                           @PayloadParameter(value = "siteRole", required = false) final String siteRoleName,
                                           @PayloadParameter(value = "grantLicenseMode", required = false) final String grantLicenseModeString)
  {
    final var result = m_userService.createGroup(user, name, siteRoleName, grantLicenseModeString);
    return new CreateResultViewModel(result);
  }

}
