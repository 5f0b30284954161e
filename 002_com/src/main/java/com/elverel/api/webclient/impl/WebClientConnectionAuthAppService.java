/*
 * Serves remoted web-client calls that manage a user's saved credentials and OAuth keychain
 * entries, and that build the sign-in prompt shown when a data connection fails. Most calls parse
 * string ids from the payload and, when the resource is a datasource, turn a unified data
 * connection id into a published datasource id. They then delegate to the keychain, credential,
 * OAuth and data connection services and wrap the results in view models. The prompt is built in
 * stages: getDataConnectionAuthInfo may first log in a guest, then runs
 * getDataConnectionAuthInfoInternal inside a single-site query, and for OAuth exception types that
 * step calls addOAuthInformationToAuthenticationModel and getOAuthCredentialTypeInfo. Connection
 * updates are not done inline but handed to an async job worker, which receives this service
 * instance.
 */
package com.elverel.api.webclient.impl;

import com.google.common.base.Strings;
import com.google.common.collect.Lists;
import com.vallalor.core.config.IAppConfig;
import com.vallalor.modules.apiregistry.ApiRegistry;
import com.vallalor.siteisolation.ISingleSiteQueryHandler;
import com.elverel.api.shared.utils.UtilMethods;
import com.elverel.api.webclient.FilterParams;
import com.elverel.api.webclient.PagingParams;
import com.elverel.api.webclient.impl.WebClientAppUtils.VizqlWorkbookRequestPathInformation;
import com.elverel.api.webclient.remoting.AllowGuest;
import com.elverel.api.webclient.remoting.AllowRestrictedTrustedUser;
import com.elverel.api.webclient.remoting.IResponseContext;
import com.elverel.api.webclient.remoting.WebClientSerializer;
import com.elverel.api.webclient.util.ForEachTargetById;
import com.elverel.api.webclient.viewmodels.ActionIdViewModel;
import com.elverel.api.webclient.viewmodels.AllowedAuthenticationModeViewModel;
import com.elverel.api.webclient.viewmodels.AuthenticationInformationViewModel;
import com.elverel.api.webclient.viewmodels.BatchedVoidActionResultViewModel;
import com.elverel.api.webclient.viewmodels.CommonUserOAuthCredentialViewModel;
import com.elverel.api.webclient.viewmodels.CredentialListViewModel;
import com.elverel.api.webclient.viewmodels.CredentialViewModel;
import com.elverel.api.webclient.viewmodels.OAuthCredentialTypeInfoViewModel;
import com.elverel.api.webclient.viewmodels.credentials.CredentialSummaryListViewModel;
import com.elverel.api.webclient.viewmodels.credentials.CredentialSummaryViewModel;
import com.elverel.app.vizportal.exceptions.errorcodes.VizportalErrorCode;
import com.elverel.app.vizportal.oauth.impl.OAuthErrorException;
import com.elverel.app.vizportal.oauth.impl.OAuthErrorType;
import com.elverel.core.configuration.GlobalSetting.Setting;
import com.elverel.core.configuration.IGlobalSettingService;
import com.elverel.core.localization.ILocalizedStrings;
import com.elverel.core.localization.LanguageCode;
import com.elverel.core.user.auth.RequiredOAuthScopes;
import com.elverel.domain.FilterClause;
import com.elverel.domain.FilterClause.Operator;
import com.elverel.domain.LocalizationInfo;
import com.elverel.domain.PageOfItems;
import com.elverel.domain.asyncjobs.IAsyncJob;
import com.elverel.domain.asyncjobs.IAsyncJobService;
import com.elverel.domain.collections.PagingHelper;
import com.elverel.domain.content.IConnectionTypesService;
import com.elverel.domain.content.IConnectionTypesService.OAuthCredentialTypeInfo;
import com.elverel.domain.content.auth.IOAuthCredentialsService;
import com.elverel.domain.content.dataconnections.IDataConnectionService;
import com.elverel.domain.content.datasources.IDatasource;
import com.elverel.domain.content.datasources.IDatasourceService;
import com.elverel.domain.content.datasources.IUnifiedDataConnection;
import com.elverel.domain.content.workbooks.IWorkbook;
import com.elverel.domain.content.workbooks.IWorkbookService;
import com.elverel.domain.credentials.ICredentialSummary;
import com.elverel.domain.credentials.ICredentialsService;
import com.elverel.domain.exceptions.InvalidParameterException;
import com.elverel.domain.keychain.IKeychainEntry;
import com.elverel.domain.keychain.IKeychainService;
import com.elverel.domain.keychain.IKeychainService.ResourceType;
import com.elverel.domain.keychain.IManagedKeychainService;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.domain.user.ISystemUserService;
import com.elverel.domain.user.auth.ICommonUserOAuthCredential;
import com.elverel.domain.user.auth.ILoginAppService;
import com.elverel.domain.user.auth.ISessionService;
import com.elverel.domain.user.auth.OAuthScopes;
import com.elverel.domain.user.auth.PublicKey;
import com.elverel.domain.user.auth.RemoteIPChain;
import com.elverel.instrumentation.Instrumented;
import com.elverel.webclient.PayloadParameter;
import com.elverel.webclient.RemotedMethod;
import com.elverel.webclient.WebClientApiMethodCollection;

import java.io.IOException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.commons.lang.BooleanUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * Each public remoted method here takes the authenticated user as its first argument, and its
 * other payload arguments are named by their PayloadParameter annotations.
 */
@ApiRegistry(teamAlias = "connectivity")
@WebClientApiMethodCollection
public class WebClientConnectionAuthAppService {

  /**
   * Records async job start failures and the exception message read from the auth-info payload.
   */
  private final Logger m_logger = LoggerFactory.getLogger(WebClientConnectionAuthAppService.class);

  /**
   * Compared case-insensitively against the "type" field of the decoded exception JSON; matching
   * either constant switches the prompt into OAuth mode.
   */
  private static final String BAD_OAUTH_CREDENTIALS_EXCEPTION = "BadOAuthCredentials";
  private static final String NO_ASSOCIATED_OAUTH_KEY_EXCEPTION = "NoAssociatedCustomOAuthKey";

  private final IAppConfig m_app;
  private final IAsyncJobService m_asyncJobService;
  private final IConnectionTypesService m_connectionTypesService;
  /**
   * Package-private rather than private, so other classes in this package can read it through the
   * service instance passed to them.
   */
  final IDataConnectionService m_dataConnectionService;
  private final IDatasourceService m_datasourceService;
  private final IGlobalSettingService m_globalSettingService;
  private final IKeychainService m_keychainService;
  private final ILocalizedStrings m_localizedStrings;
  private final ILoginAppService m_loginAppService;
  private final IManagedKeychainService m_managedKeychainService;
  private final IOAuthCredentialsService m_oauthCredentialsService;
  private final ISessionService m_sessionService;
  private final ISystemUserService m_systemUserService;
  private final IWorkbookService m_workbookService;
  /**
   * Package-private like m_dataConnectionService, reachable from classes in this package that hold
   * this instance.
   */
  final WebClientSerializer m_webClientSerializer;
  private final ICredentialsService m_credentialsService;
  private final ISingleSiteQueryHandler m_singleSiteQueryHandler;

  /**
   * Spring supplies all seventeen collaborators, and each one is stored unchanged in its matching
   * field.
   */
  @Autowired
  public WebClientConnectionAuthAppService(
    IDataConnectionService dataConnectionService,
    IDatasourceService datasourceService,
    IWorkbookService workbookService,
    ILoginAppService loginAppService,
    IAppConfig app,
    IGlobalSettingService globalSettingService,
    IManagedKeychainService manageKeychainService,
    IKeychainService keychainService,
    IOAuthCredentialsService oauthCredentialsService,
    ISystemUserService systemUserService,
    IAsyncJobService asyncJobService,
    ISessionService sessionService,
    ILocalizedStrings localizedStrings,
    IConnectionTypesService connectionTypesService,
    WebClientSerializer webClientSerializer,
    ICredentialsService credentialsService,
    ISingleSiteQueryHandler singleSiteQueryHandler) {
    this.m_dataConnectionService = dataConnectionService;
    this.m_datasourceService = datasourceService;
    this.m_workbookService = workbookService;
    this.m_loginAppService = loginAppService;
    this.m_app =  app;
    this.m_globalSettingService = globalSettingService;
    this.m_managedKeychainService = manageKeychainService;
    this.m_keychainService = keychainService;
    this.m_oauthCredentialsService = oauthCredentialsService;
    this.m_systemUserService = systemUserService;
    this.m_asyncJobService = asyncJobService;
    this.m_sessionService = sessionService;
    this.m_localizedStrings = localizedStrings;
    this.m_connectionTypesService = connectionTypesService;
    this.m_webClientSerializer = webClientSerializer;
    this.m_credentialsService = credentialsService;
    this.m_singleSiteQueryHandler = singleSiteQueryHandler;
  }

  @ApiRegistry(
    teamAlias = "connectivity",
    criticalityProfile = ApiRegistry.CriticalityProfile.DEFAULT,
    latencyProfile = ApiRegistry.LatencyProfile.FAST,
    dependencies = {"Postgres", "SessionService"},
    supports = "AccessRemoteDatabase"
  )
  @RemotedMethod
  @Instrumented("api.webClient.associateOAuthCredential")
  public void associateOAuthCredential(IAuthenticatedUser user,
                                       @PayloadParameter("credentialId") String credentialIdIn,
                                       @PayloadParameter("resourceId") String resourceIdIn,
                                       @PayloadParameter("resourceType") String resourceTypeIn) {
    // Both ids arrive as payload strings and are converted to ints before any lookup.
    int credentialId = UtilMethods.fromString(credentialIdIn);
    int resourceId = UtilMethods.fromString(resourceIdIn);
    // The payload's resource type name is mapped to the keychain ResourceType that drives the
    // switch below.
    ResourceType resourceType = WebClientAppUtils.fromKeychainResourceTypeName(resourceTypeIn);

    // look up the resource for the user before changing its keychain usage
    switch (resourceType) {
      case WORKBOOK:
        // The returned workbook is discarded; only the lookup for this user matters, and any
        // exception it throws stops the usage from being stored.
        m_workbookService.getWorkbook(user, resourceId);
        break;
      case DATASOURCE:
        // For datasources the client sends a unified data connection id, which is replaced by the
        // published datasource id; that id is used both for the access lookup and for the stored
        // usage. Example: if unified id 42 maps to published id 7, the usage is stored against 7.
        resourceId = m_dataConnectionService.getPublishedDatasourceIdFromUnifiedDataConnectionId(resourceId);
        m_datasourceService.getDatasource(user, resourceId);
    }

    // Resource types other than WORKBOOK and DATASOURCE skip the lookup and reach this call with
    // the id exactly as sent.
    m_keychainService.storeKeychainUsage(user, credentialId, resourceId, resourceType);
  }

  @ApiRegistry(
    teamAlias = "connectivity",
    criticalityProfile = ApiRegistry.CriticalityProfile.DEFAULT,
    latencyProfile = ApiRegistry.LatencyProfile.FAST,
    dependencies = {"Postgres", "SessionService"},
    supports = "AccessRemoteDatabase"
  )
  @RemotedMethod
  @Instrumented("api.webClient.addServiceAccountCredential")
  public CredentialViewModel addServiceAccountCredential(IAuthenticatedUser user,
                                                           @PayloadParameter("text") String fileContents)
    throws IOException {
    // A null or empty payload returns null without calling any service.
    boolean hasFile = fileContents != null && !fileContents.isEmpty();
    if (hasFile) {
      // The payload is URL-safe Base64; the decoded bytes become a String using the platform
      // default charset.
      String decodedContents = new String(Base64.getUrlDecoder().decode(fileContents));
      // The tokens are registered under a fixed connection class string, and the call returns the
      // id of the new keychain entry.
      Integer id = m_oauthCredentialsService.addOAuthTokensFromServiceAccount(user, "bigquery", decodedContents);
      // The new entry is read back for this user; if that lookup finds nothing, the client
      // receives null rather than an error.
      IKeychainEntry keychainEntry = m_keychainService.getKeychainEntryByIdAndUserId(user, id);
      return keychainEntry == null ? null : new CredentialViewModel(keychainEntry);
    } else {
      return null;
    }
  }

  @ApiRegistry(
    teamAlias = "connectivity",
    criticalityProfile = ApiRegistry.CriticalityProfile.DEFAULT,
    latencyProfile = ApiRegistry.LatencyProfile.FAST,
    dependencies = {"Postgres", "SessionService"},
    supports = "AccessRemoteDatabase"
  )
  @RemotedMethod
  @Instrumented("api.webClient.disassociateOAuthCredential")
  public void disassociateOAuthCredential(IAuthenticatedUser user,
                                   @PayloadParameter("resourceId") String resourceIdIn,
                                   @PayloadParameter("resourceType") String resourceTypeIn) {
    // Unlike associateOAuthCredential, no credential id is needed, because the usage is removed by
    // resource id and type alone.
    int resourceId = UtilMethods.fromString(resourceIdIn);
    ResourceType resourceType = WebClientAppUtils.fromKeychainResourceTypeName(resourceTypeIn);

    // look up the resource for the user before changing its keychain usage
    switch (resourceType) {
      case WORKBOOK:
        m_workbookService.getWorkbook(user, resourceId);
        break;
      case DATASOURCE:
        // The same unified-to-published id translation as in associateOAuthCredential, so removal
        // targets the id the usage was stored under.
        resourceId = m_dataConnectionService.getPublishedDatasourceIdFromUnifiedDataConnectionId(resourceId);
        m_datasourceService.getDatasource(user, resourceId);
    }

    m_keychainService.removeKeychainUsage(user, resourceId, resourceType);
  }

  // Convert the getPage output into a CredentialListViewModel
  private CredentialListViewModel getCredentialListViewModelFromPage(PageOfItems<IKeychainEntry> page) {
    // Items are copied in page order, and the total count and more-items flag pass through from
    // the page unchanged.
    List<CredentialViewModel> credentials = new ArrayList<>();

    for (IKeychainEntry keychainEntry : page.itemsInPage) {
      CredentialViewModel credential = new CredentialViewModel(keychainEntry);
      credentials.add(credential);
    }

    return new CredentialListViewModel(page.totalCount, page.moreItems, credentials);
  }

  @ApiRegistry(
    teamAlias = "connectivity",
    criticalityProfile = ApiRegistry.CriticalityProfile.HIGH_IMPACT,
    latencyProfile = ApiRegistry.LatencyProfile.INSTANT,
    dependencies = {"Postgres"},
    supports = "AccessRemoteDatabase"
  )
  @RemotedMethod
  @Instrumented("api.webClient.getOAuthCredentials")
  public CredentialListViewModel getOAuthCredentials(IAuthenticatedUser user,
                                                     @PayloadParameter(value = "page", required = false) PagingParams pagingParams,
                                                     @PayloadParameter(value = "filter", required = false) FilterParams filterParams) {
    // Both payload objects are optional; they are converted to the domain paging and filter types
    // before the query.
    com.elverel.domain.PagingParams mappedPagingParams = ObjectMapper.mapPagingParams(pagingParams);
    com.elverel.domain.FilterParams mappedFilterParams = ObjectMapper.mapFilterParams(filterParams);

    // Filtering and paging are done by the keychain service, so the returned page and its totals
    // come straight from it.
    PageOfItems<IKeychainEntry> page = m_keychainService.getOAuthKeychainEntries(user, mappedFilterParams, mappedPagingParams);

    return getCredentialListViewModelFromPage(page);
  }

  @ApiRegistry(
    teamAlias = "connectivity",
    criticalityProfile = ApiRegistry.CriticalityProfile.HIGH_IMPACT,
    latencyProfile = ApiRegistry.LatencyProfile.INSTANT,
    dependencies = {"Postgres"},
    supports = "AccessRemoteDatabase"
  )
  @RemotedMethod
  @Instrumented("api.webClient.getValidOAuthCredentials")
  public CredentialListViewModel getValidOAuthCredentials(IAuthenticatedUser user,
                                                          @PayloadParameter(value = "page", required = false) PagingParams pagingParams,
                                                          @PayloadParameter(value = "filter", required = false) FilterParams filterParams) {
    com.elverel.domain.PagingParams mappedPagingParams = ObjectMapper.mapPagingParams(pagingParams);
    com.elverel.domain.FilterParams mappedFilterParams = ObjectMapper.mapFilterParams(filterParams);

    // Unlike getOAuthCredentials, this fetches a list, filters it in memory, and pages it here;
    // the same paging params are given to the list query and to the in-memory paging.
    List<IKeychainEntry> keychainEntryList = m_keychainService.getOAuthKeychainEntryList(user,
                                                                                   mappedFilterParams,
                                                                                   mappedPagingParams)
      .stream()
      .filter((keychainEntry) -> {
        // An entry is kept when its db class is not among the types that support a token test, or
        // when its token test passes. Untestable types are therefore kept without a test call; an
        // entry whose class is testable and whose test returns false is dropped.
        return !m_connectionTypesService.getSupportsTestTokenConnectionTypes().contains(keychainEntry.getDbClass())
          || m_oauthCredentialsService.testOAuthKeychainEntry(user, keychainEntry.getId());
      })
      .collect(Collectors.toList());

    // Paging runs after filtering, so the total count and more-items flag describe only entries
    // that survived the token test.
    PageOfItems<IKeychainEntry> page = PagingHelper.getPage(keychainEntryList, mappedPagingParams);

    return getCredentialListViewModelFromPage(page);
  }

  @ApiRegistry(
    teamAlias = "connectivity",
    criticalityProfile = ApiRegistry.CriticalityProfile.HIGH_IMPACT,
    latencyProfile = ApiRegistry.LatencyProfile.INSTANT,
    dependencies = {"Postgres"},
    supports = "AccessRemoteDatabase"
  )
  @RemotedMethod
  @Instrumented("api.webClient.listCredentialSummaries")
  public CredentialSummaryListViewModel listCredentialSummaries(IAuthenticatedUser user,
                                                                @PayloadParameter("targetClass") String targetClass) {
    // Summaries are limited to the given target class and wrapped one by one, keeping the
    // service's order.
    List<ICredentialSummary> credentialSummaries = m_credentialsService.listCredentials(user, targetClass);

    List<CredentialSummaryViewModel> summaries = new ArrayList<>();

    for(ICredentialSummary summary : credentialSummaries) {
      CredentialSummaryViewModel viewModel = new CredentialSummaryViewModel(summary);
      summaries.add(viewModel);
    }

    return new CredentialSummaryListViewModel(summaries);
  }

  @ApiRegistry(
    teamAlias = "connectivity",
    criticalityProfile = ApiRegistry.CriticalityProfile.HIGH_IMPACT,
    latencyProfile = ApiRegistry.LatencyProfile.INSTANT,
    dependencies = {"Postgres"},
    supports = "AccessRemoteDatabase"
  )
  @RemotedMethod
  @Instrumented("api.webClient.getOAuthCredentialAssociatedWithResource")
  public CredentialViewModel getOAuthCredentialAssociatedWithResource(IAuthenticatedUser user,
                                                               @PayloadParameter("resourceId") String resourceIdIn,
                                                               @PayloadParameter("resourceType") String resourceTypeIn) {
    // Only a DATASOURCE type gets the unified-to-published id translation; any other type uses the
    // id as sent.
    int resourceId = UtilMethods.fromString(resourceIdIn);
    ResourceType resourceType = WebClientAppUtils.fromKeychainResourceTypeName(resourceTypeIn);

    if (resourceType == ResourceType.DATASOURCE) {
      resourceId = m_dataConnectionService.getPublishedDatasourceIdFromUnifiedDataConnectionId(resourceId);
    }

    IKeychainEntry keychainEntry = m_keychainService.getAssociatedKeychainEntryForResource(user, resourceId, resourceType);

    // A resource with no associated entry returns null to the client.
    return keychainEntry == null ? null : new CredentialViewModel(keychainEntry);
  }

  @ApiRegistry(
    teamAlias = "connectivity",
    criticalityProfile = ApiRegistry.CriticalityProfile.DEFAULT,
    latencyProfile = ApiRegistry.LatencyProfile.FAST,
    dependencies = {"Postgres", "SessionService"},
    supports = "AccessRemoteDatabase"
  )
  @RemotedMethod
  @Instrumented("api.webClient.deleteOAuthCredentials")
  public BatchedVoidActionResultViewModel deleteOAuthCredentials(IAuthenticatedUser user,
                                                                 @PayloadParameter(value = "ids", required = true) List<String> ids) {
    // The per-id delete lambda and the raw string id list go to ForEachTargetById, and its batched
    // result is returned as is.
    return ForEachTargetById.execute(
      (id) -> m_keychainService.deleteOAuthKeychainEntry(user, id),
      ids
    );
  }

  @ApiRegistry(
    teamAlias = "connectivity",
    criticalityProfile = ApiRegistry.CriticalityProfile.DEFAULT,
    latencyProfile = ApiRegistry.LatencyProfile.FAST,
    dependencies = {"Postgres", "SessionService"},
    supports = "AccessRemoteDatabase"
  )
  @RemotedMethod
  @Instrumented("api.webClient.deleteCredential")
  public void deleteCredential(IAuthenticatedUser user,
                               @PayloadParameter("luid") String luid,
                               @PayloadParameter(value = "targetClass", required = false) String targetClass) {
    // A null target class and an empty one are treated the same way.
    if(Strings.isNullOrEmpty(targetClass)) {
      //if target class isn't provided, we assume that it's Slack
      targetClass = "slack";
    }

    // The luid is passed as the raw string, with no integer parsing as in the id-based calls.
    m_credentialsService.deleteCredential(user, luid, targetClass);
  }

  @ApiRegistry(
    teamAlias = "connectivity",
    criticalityProfile = ApiRegistry.CriticalityProfile.DEFAULT,
    latencyProfile = ApiRegistry.LatencyProfile.FAST,
    dependencies = {"Postgres", "OAuth-Service", "GALOP", "SessionService"},
    supports = "AccessRemoteDatabase"
  )
  @RemotedMethod
  @Instrumented("api.webClient.testOAuthCredential")
  public boolean testOAuthCredential(IAuthenticatedUser user,
                                     @PayloadParameter(value = "id", required = true) String idAsStr) {
    // The test result is returned directly; nothing is changed on the keychain entry here.
    int id = UtilMethods.fromString(idAsStr);
    return m_oauthCredentialsService.testOAuthKeychainEntry(user, id);
  }

  @ApiRegistry(
    teamAlias = "connectivity",
    criticalityProfile = ApiRegistry.CriticalityProfile.DEFAULT,
    latencyProfile = ApiRegistry.LatencyProfile.FAST,
    dependencies = {"SessionService", "Postgres"},
    supports = "AccessRemoteDatabase"
  )
  @RemotedMethod
  @Instrumented("api.webClient.getCommonUserOAuthCredential")
  public CommonUserOAuthCredentialViewModel getCommonUserOAuthCredential(
      IAuthenticatedUser user,
      @PayloadParameter(value = "ids", required = true) List<String> ids) {

    // Two steps of id mapping: the payload's unified data connection ids become data connection
    // ids, and those are used to look up the credential common to the connections.
    List<Integer> unifiedDataConnectionIds = WebClientAppUtils.fromListOfStrings(ids);
    List<Integer> dataConnectionIds = m_dataConnectionService.getDataConnectionIdsFromUnifiedDataConnectionIds(
        unifiedDataConnectionIds);
    ICommonUserOAuthCredential commonOAuthCredential = m_dataConnectionService.getCommonUserOAuthCredential(
        user, dataConnectionIds);

    // The common credential is wrapped as returned, with no null check here.
    return new CommonUserOAuthCredentialViewModel(commonOAuthCredential);
  }

  @ApiRegistry(
    teamAlias = "connectivity",
    criticalityProfile = ApiRegistry.CriticalityProfile.HIGH_IMPACT,
    latencyProfile = ApiRegistry.LatencyProfile.FAST,
    dependencies = {"SOLR", "SessionService", "FileServer", "FlowService", "FlowDocumentService", "Postgres"},
    supports = "AccessRemoteDatabase"
  )
  @RemotedMethod
  @Instrumented("api.webClient.updateConnectionsOAuth")
  public ActionIdViewModel updateConnectionsOAuth(IAuthenticatedUser user,
                                                  @PayloadParameter(value = "ids", required = true) List<String> ids,
                                                  @PayloadParameter(value = "keychainEntryId", required = false) String keychainEntryIdString) {

    // Ids are converted up front, so a malformed id fails before any job is queued.
    List<Integer> unifiedDataConnectionIds = WebClientAppUtils.fromListOfStrings(ids);
    Integer keychainEntryId;
    // A missing or empty keychain entry id becomes null and is handed to the worker as null.
    if (!Strings.isNullOrEmpty(keychainEntryIdString)) {
      keychainEntryId = UtilMethods.fromString(keychainEntryIdString);
    } else {
      keychainEntryId = null;
    }

    Integer jobId = null;
    try {
      // The worker gets this service, the user, the converted ids and the optional entry id; the
      // request returns as soon as the job is queued, not when the connections are updated.
      jobId = m_asyncJobService.start(user,
          new UpdateConnectionsOAuthWorker(this, user, unifiedDataConnectionIds, keychainEntryId));
    } catch(IllegalStateException e) {
      // the job could not be started; log it and return without a job id
      m_logger.info(e.getMessage());
    }

    return new ActionIdViewModel(jobId);
  }

  @ApiRegistry(
    teamAlias = "connectivity",
    criticalityProfile = ApiRegistry.CriticalityProfile.DEFAULT,
    latencyProfile = ApiRegistry.LatencyProfile.FAST,
    dependencies = {"SessionService", "Postgres"},
    supports = "AccessRemoteDatabase"
  )
  @RemotedMethod
  @Instrumented("api.webClient.clearSavedPasswords")
  public void clearSavedPasswords(IAuthenticatedUser user) {
    // Three site-wide clears run in this order; if one throws, the later ones do not run.
    m_systemUserService.reinitializeAllUserKeychains(user);
    m_managedKeychainService.deleteAll(user);
    m_keychainService.deleteAllUserKeychainEntriesForSite(user);
  }

  @ApiRegistry(
    teamAlias = "connectivity",
    criticalityProfile = ApiRegistry.CriticalityProfile.DEFAULT,
    latencyProfile = ApiRegistry.LatencyProfile.FAST,
    dependencies = {"SessionService", "Postgres"},
    supports = "AccessRemoteDatabase"
  )
  @RemotedMethod
  @Instrumented("api.webClient.deleteMySavedPasswordsAndCredentials")
  public void deleteMySavedPasswordsAndCredentials(IAuthenticatedUser user) {
    // Only the caller's own keychain is reinitialized, found through their system user id, and
    // only entries stored under their user id are deleted.
    m_systemUserService.reinitializeUserKeychain(user, user.getUser().getSystemUser().getSystemUserId());
    m_keychainService.deleteByUser(user, user.getUserId());
  }

  //responseContext and remoteIpChain are not used here
  private AuthenticationInformationViewModel getDataConnectionAuthInfoInternal(IAuthenticatedUser user,
                                                                               String path,
                                                                               String vizqlSessionId,
                                                                               String attributes,
                                                                               IResponseContext responseContext,
                                                                               RemoteIPChain remoteIpChain,
                                                                               LocalizationInfo localizationInfo) throws Exception {
    // The remember-password defaults (enabled, not selected) are set first so that
    // published-datasource attributes below can override them.
    AuthenticationInformationViewModel model = new AuthenticationInformationViewModel();

    model.originalPath = path;
    model.enableRememberPassword = true;
    model.rememberPasswordSelectedForDs = false;

    // The parsed path supplies the workbook repo url, which only the OAuth branch uses.
    VizqlWorkbookRequestPathInformation pathInformation = WebClientAppUtils.getVizqlWorkbookRequestPathInformation(path);

    //get information about the users session
    PublicKey publicKey = m_sessionService.getPublicKey(user.getSession());
    // The session's public key modulus and exponent are copied to the model as given.
    model.modulus = publicKey.getPublicKeyMod();
    model.exponent = publicKey.getPublicKeyExp();
    // A null or empty session id becomes "0", so the action path always has a session segment.
    // Example: with url prefix P and an empty id the path is "/P/sessions/0/authview".
    if(vizqlSessionId == null || vizqlSessionId.isEmpty()) {
      vizqlSessionId = "0";
    }
    model.actionPath = String.format("/%s/sessions/%s/authview", m_app.getString("vizqlserver.urlprefix"), vizqlSessionId);

    // The attributes payload is URL-encoded JSON; once decoded as UTF-8, its top-level keys read
    // here are type, message, authoring and attributes.
    String decodedException = URLDecoder.decode(attributes, "UTF-8");
    Map<String, Object> exceptionInformation = WebClientAppUtils.readMapOfObjectsFromJsonString(decodedException);

    String exceptionType = (String) exceptionInformation.get("type");
    @SuppressWarnings("unchecked")
    Map<String, Object> exceptionAttributes = (Map<String, Object>) exceptionInformation.get("attributes");

    boolean isSqlProxy = false;
    // The message is optional and is logged at error level only when present.
    if(exceptionInformation.containsKey("message")) {
      model.message = (String) exceptionInformation.get("message");
      m_logger.error("Exception message: " + model.message);
    }

    // The published-datasource attributes are a JSON string nested inside the attributes map, so
    // they are parsed a second time.
    if(exceptionAttributes.containsKey(":published-ds-attributes")) {
      String publishedDsAttrsString = (String) exceptionAttributes.get(":published-ds-attributes");
      Map<String, String> dsAttributes = WebClientAppUtils.readMapFromJsonString(publishedDsAttrsString);
      if(dsAttributes != null && !dsAttributes.isEmpty()) {
        String rememberPwdKey = dsAttributes.get("dbname");
        // The dbname value is the key for the session's remembered choice; a stored non-null
        // choice is applied and the checkbox is disabled, so the user cannot change it here.
        Boolean rememberPwdSelected = m_sessionService.getRememberPasswordForDatasource(user, rememberPwdKey);
        if(rememberPwdSelected != null) {
          model.rememberPasswordSelectedForDs = rememberPwdSelected;
          model.enableRememberPassword = false;
        }
        // A non-empty published-datasource attribute map marks the connection as going through the
        // proxy, and its dbname takes priority over the connection's own dbname later.
        isSqlProxy = true;
        model.databaseName = dsAttributes.get("dbname");
      }
    }
    // BooleanUtils.toBoolean treats a missing authoring flag (null) as false.
    model.isAuthoringSession = BooleanUtils.toBoolean((Boolean) exceptionInformation.get("authoring"));

    //remove username from connection before sending to the client
    model.defaultUsername = (String) exceptionAttributes.get("username");
    exceptionAttributes.remove("username");
    model.connection = WebClientAppUtils.writeMapIntoJsonString(exceptionAttributes);

    String authMode = (String) exceptionAttributes.get("authentication");
    model.authenticationMode = authMode;
    String dbClass = (String) exceptionAttributes.get("class");

    // A class of "sqlproxy" in any letter case also sets the proxy flag; either this or the
    // published-datasource attributes is enough.
    if("sqlproxy".equalsIgnoreCase(dbClass)) {
      isSqlProxy = true;
    }

    // The service returns mode-to-friendly-name pairs, which become view models in the map's
    // iteration order.
    Map<String, String> allowedAuthenticationModes = m_dataConnectionService.getAllowedAuthenticationModes(dbClass, authMode);
    model.allowedAuthenticationModes =
      allowedAuthenticationModes.entrySet().stream().map(
        entry -> {
          AllowedAuthenticationModeViewModel allowedMode = new AllowedAuthenticationModeViewModel();
          allowedMode.mode = entry.getKey();
          allowedMode.modeFriendlyName = entry.getValue();
          return allowedMode;
        }
      ).collect(Collectors.toList());

    model.connectionType = dbClass;
    model.databaseServer = (String) exceptionAttributes.get("server");

    // The connection's dbname is used only when no published-datasource dbname was found.
    if(Strings.isNullOrEmpty(model.databaseName)) {
      model.databaseName = (String) exceptionAttributes.get("dbname");
    }

    model.databaseSchema = (String) exceptionAttributes.get("schema");
    model.databaseFilename = (String) exceptionAttributes.get("filename");
    model.samlIdP = (String) exceptionAttributes.get("saml-idp");
    model.instanceURL = (String) exceptionAttributes.get("instanceurl");
    model.role = (String) exceptionAttributes.get("role");

    // The OAuth branch passes model.databaseName as the repoUrl argument, so a datasource is
    // looked up by that name. The remember-forever flag comes from the access-token setting in
    // this branch and from the password setting otherwise.
    if(isOAuthException(exceptionType)) {
      model.isOAuth = true;
      addOAuthInformationToAuthenticationModel(user, model, pathInformation.m_workbookRepoUrl,
                                               exceptionType, dbClass, model.instanceURL, model.databaseName,
                                               isSqlProxy, localizationInfo, model.role);
      model.rememberPasswordsForever = m_globalSettingService.getBoolean(Setting.REMEMBER_ACCESS_TOKENS_FOREVER);
    } else {
      model.isOAuth = false;
      model.rememberPasswordsForever = m_globalSettingService.getBoolean(Setting.REMEMBER_PASSWORDS_FOREVER);
    }

    // The display name is localized using the request's language code.
    model.connectionTypeDisplayName = m_dataConnectionService.getFriendlyConnectionTypeName(
        model.connectionType, localizationInfo.getLanguageCode());

    return model;
  }

  @ApiRegistry(
    teamAlias = "connectivity",
    criticalityProfile = ApiRegistry.CriticalityProfile.HIGH_IMPACT,
    latencyProfile = ApiRegistry.LatencyProfile.FAST,
    dependencies = {"VizQL", "SessionService", "SOLR", "LoginAppService", "Postgres"},
    supports = "AccessRemoteDatabase"
  )
  @RemotedMethod
  @AllowRestrictedTrustedUser
  @AllowGuest
  @Instrumented("api.webClient.getDataConnectionAuthInfo")
  @RequiredOAuthScopes(OAuthScopes.VIEWS_EMBED_BASE)
  public AuthenticationInformationViewModel getDataConnectionAuthInfo(IAuthenticatedUser user,
      @PayloadParameter("path") String path,
      @PayloadParameter("vizqlSessionId") String vizqlSessionId,
      @PayloadParameter("attributes") String attributes,
      IResponseContext responseContext,
      RemoteIPChain remoteIpChain,
      LocalizationInfo localizationInfo) throws Exception {
    // The path is parsed before any login, because a guest login needs the site namespace taken
    // from it.
    VizqlWorkbookRequestPathInformation pathInformation = WebClientAppUtils.getVizqlWorkbookRequestPathInformation(path);

    //there is no user (for example for a guest user) so we need to login
    if (user == null) {
      // With no user and no site in the path there is no site to log into, so the request is
      // rejected.
      if (pathInformation.m_siteUrlNamespace == null) {
        //a guest login needs the site url namespace from the path
        throw new InvalidParameterException(VizportalErrorCode.INVALID_REQUEST_URI, "site is undefined for guest user");
      }

      // The guest login uses the site namespace, the caller's IP chain and the request
      // localization.
      user = m_loginAppService.guestlogin(pathInformation.m_siteUrlNamespace, remoteIpChain, localizationInfo);

      // set the logged in user on the response context
      responseContext.setUser(user);
    }

    // create final version of user for the lambda below
    final IAuthenticatedUser finalUser = user;

    //run the lookup in the context of the user's site
    return m_singleSiteQueryHandler.makeSingleSiteQueryThrowsException(finalUser.getSiteId(), finalUser.getSiteLuid(), () ->
      getDataConnectionAuthInfoInternal(finalUser, path, vizqlSessionId, attributes,
                                        responseContext, remoteIpChain, localizationInfo)
    );
  }

  /**
   * A null type returns false, because equalsIgnoreCase on a constant returns false for null.
   */
  private boolean isOAuthException(String exceptionType) {
    return BAD_OAUTH_CREDENTIALS_EXCEPTION.equalsIgnoreCase(exceptionType) ||
    NO_ASSOCIATED_OAUTH_KEY_EXCEPTION.equalsIgnoreCase(exceptionType);
  }

  /**
   * Resolves the workbook or datasource that holds the OAuth credential, rewrites the connection
   * fields on the model for datasources, and fills in the resource id, the credential count and
   * the currently associated credential.
   */
  private void addOAuthInformationToAuthenticationModel(IAuthenticatedUser user,
                                                        AuthenticationInformationViewModel model,
                                                        String workbookRepoUrl,
                                                        String exceptionType,
                                                        String dbClass,
                                                        String instanceUrl,
                                                        String repoUrl,
                                                        boolean isSqlProxy,
                                                        LocalizationInfo localizationInfo,
                                                        String role)
    throws Exception {

    // Stays false on the datasource path; only the workbook path can set it.
    boolean automaticallyAssociated = false;
    int resourceId;
    ResourceType resourceType;

    // The workbook path is taken only for the bad-credentials type without the proxy flag.
    // NoAssociatedCustomOAuthKey, and any type when the proxy flag is set, use the datasource
    // path. Example: BadOAuthCredentials with the proxy flag set goes to the datasource branch.
    if (BAD_OAUTH_CREDENTIALS_EXCEPTION.equalsIgnoreCase(exceptionType) && !isSqlProxy) {
      // Without a repo url parsed from the path, the workbook cannot be found, so the request
      // fails here.
      if (workbookRepoUrl == null) {
        throw new InvalidParameterException(VizportalErrorCode.INVALID_REQUEST_URI, "URI is not valid. Workbook name could not be retrieved");
      }

      // the credential is bound to the workbook
      IWorkbook workbook = m_workbookService.getWorkbook(user, workbookRepoUrl);
      resourceType = ResourceType.WORKBOOK;
      resourceId = workbook.getId();

      // try automatically associating an existing keychain entry with the workbook
      automaticallyAssociated = m_keychainService.automaticallyAssociateKeychainWithResource(user, resourceId, resourceType, Lists.newArrayList(dbClass), Lists.newArrayList(instanceUrl), Lists.newArrayList(role));
    } else {
      // the credential is bound to the published datasource
      IDatasource datasource = m_datasourceService.getDatasource(user, repoUrl);
      resourceType = ResourceType.DATASOURCE;
      // The datasource resource id is the unified data connection id, which the client later sends
      // back to calls that translate it again.
      resourceId = m_dataConnectionService.getUnifiedDataConnectionIdFromPublishedDatasourceId(datasource.getId());
      // For a federated datasource (or one without a class) the connection information
      // comes from the failed connection instead of the published datasource.
      String tempInstanceUrl;
      String tempRole;
      // A class that is non-null and not "federated" takes class, instance url and role from the
      // published datasource's connection; otherwise they come from the failed connection's
      // attributes.
      if (datasource.getDBClass() != null && !datasource.getDBClass().equals("federated")) {
        dbClass = datasource.getDBClass();
        IUnifiedDataConnection publishedDatasource =
            m_dataConnectionService.getPublishedDatasourceFromUnifiedDataConnectionId(user, resourceId);
        tempInstanceUrl = publishedDatasource.getInstanceUrl();
        tempRole = publishedDatasource.getRole();
      } else {
        Map<String, String> failedConnectionAttrs =
            m_keychainService.getFailedConnectionInPublishedDatasource(user, datasource.getId());
        dbClass = failedConnectionAttrs.get("class");
        tempInstanceUrl = failedConnectionAttrs.get("instanceurl");
        tempRole = failedConnectionAttrs.get("role");
        // A failed connection with no class cannot be matched to an OAuth type, so a localized
        // error is raised instead.
        if (dbClass == null) {
          throw new OAuthErrorException(OAuthErrorType.INVALID_REFRESH_TOKEN,
              m_localizedStrings.get("errors.publish.datasource.federated_oauth_datasource_failed",
                  new LanguageCode(localizationInfo.getLanguageCode())));
        }
      }
      // Only non-empty resolved values replace the ones from the exception attributes. Example: an
      // empty resolved instance url keeps the value read from the attributes.
      if (tempInstanceUrl != null && tempInstanceUrl.length() != 0) {
        instanceUrl = tempInstanceUrl;
      }
      if (tempRole != null && tempRole.length() != 0) {
        role = tempRole;
      }

      // The resolved values overwrite the connection type, instance url and role set earlier from
      // the exception attributes.
      model.connectionType = dbClass;
      model.instanceURL = instanceUrl;
      model.role = role;

      // automatic keychain association is not supported on datasource auth dialog
      automaticallyAssociated = false;
    }

    // This can be null when no provider class matches the db class.
    model.oauthCredentialsTypeInfo = getOAuthCredentialTypeInfo(dbClass);
    model.resourceType = WebClientAppUtils.toKeychainResourceTypeName(resourceType);
    // For datasources this is the unified id, not the published id used for the usage lookup
    // below.
    model.resourceId = Integer.toString(resourceId);

    // Keychain entries are counted by type and instance url; a page of size one starting at zero
    // is fetched, and only its total count is used.
    List<FilterClause> filterClauses = Lists.newArrayList(new FilterClause("type", Operator.EQUALS, dbClass),
                                                          new FilterClause("instanceUrl", Operator.EQUALS, instanceUrl));
    PageOfItems<IKeychainEntry> pageOfKeychains = m_keychainService.getOAuthKeychainEntries(user,
        new com.elverel.domain.FilterParams(true, filterClauses), new com.elverel.domain.PagingParams(0, 1));
    model.oauthCredentialCount = pageOfKeychains.totalCount;

    model.automaticallyAssociated = automaticallyAssociated;

    // Keychain usage of a datasource is stored under the published datasource id.
    int usageResourceId = resourceType == ResourceType.DATASOURCE
        ? m_dataConnectionService.getPublishedDatasourceIdFromUnifiedDataConnectionId(resourceId)
        : resourceId;
    IKeychainEntry entry = m_keychainService.getAssociatedKeychainEntryForResource(user, usageResourceId, resourceType);
    // With no associated entry the id is null, and it is sent as a string otherwise.
    model.associatedCredentialId = entry == null ? null : Integer.toString(entry.getId());
  }

  private OAuthCredentialTypeInfoViewModel getOAuthCredentialTypeInfo(String dbClass) {
    // The settings are scanned in list order and the first match is returned.
    List<OAuthCredentialTypeInfo> oauthSettings = m_connectionTypesService.getOAuthConnectionSettings();

    for (IConnectionTypesService.OAuthCredentialTypeInfo connectionInfo : oauthSettings) {
      // A match needs a case-insensitive class name match and the provider-class flag; a matching
      // name without the flag is skipped.
      if (dbClass.equalsIgnoreCase(connectionInfo.className) && connectionInfo.isProviderClass) {
        return new OAuthCredentialTypeInfoViewModel(connectionInfo);
      }
    }

    // Reached when no setting matches, so the model's type info is null.
    return null;
  }
}
