/*
 * Supplies the OAuth credential types that the worker reports and answers questions about them.
 * The first time they are needed, getCredentialTypes asks the worker for its OAuth settings and
 * turns each proto entry into an OAuthCredentialTypeInfo through connectorTypeFromProto,
 * oauthConfigInfoListFromProto and createInfo. It then caches that list for the life of the bean.
 * Each set-returning query filters the cached list with a predicate and collects class names. The
 * custom-OAuth checks combine a per-type check with the global REMEMBER_ACCESS_TOKENS_FOREVER
 * setting; the per-type check goes through the WDC service for QuickBooks and through
 * OAuthSessionAction otherwise.
 */
package com.elverel.domain.content;

import com.google.common.annotations.VisibleForTesting;
import com.newrelic.api.agent.Trace;
import com.vallalor.vizqlworkerservice.proto.v1.VizqlWorkerOAuth;
import com.elverel.core.configuration.GlobalSetting;
import com.elverel.core.configuration.IGlobalSettingService;
import com.elverel.domain.oauthconnections.IOAuthClient;
import com.elverel.domain.oauthconnections.IOAuthClientService;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.nativeapi.connections.ConnectionInfo;
import com.elverel.nativeapi.dll.OAuthSessionAction;
import com.elverel.nativeapi.enums.ConnectorType;
import com.elverel.nativeapi.transport.IVizqlWorker;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class ConnectionTypesService implements IConnectionTypesService {
 
  /**
   * Null until the first getCredentialTypes call, then the list built from the worker. It is never
   * reset, so types the worker reports later are not seen by this instance.
   */
  private List<OAuthCredentialTypeInfo> m_credentialTypes = null;

  private final IVizqlWorker m_worker;
  private final IWebDataConnectorService m_wdcService;
  private final IGlobalSettingService m_globalSettingService;
  private final IOAuthClientService m_oauthClientService;

  protected Logger m_logger = LoggerFactory.getLogger(this.getClass());

  @Autowired
  public ConnectionTypesService(final IVizqlWorker worker,
          final IWebDataConnectorService wdcService,
          final IGlobalSettingService globalSettingService,
          final IOAuthClientService oauthClientService) {
    m_worker = worker;
    m_wdcService = wdcService;
    m_globalSettingService = globalSettingService;
    m_oauthClientService = oauthClientService;
  }

  /*
  * Return non-null ConnectorType enum value.
  */
  private static ConnectorType connectorTypeFromProto(VizqlWorkerOAuth.OAuthCredentialTypeInfo.ConnectorType type) {
    // Each of the four known proto connector kinds maps to the ConnectorType of the same meaning.
    // Any other value, such as one added to the proto later, becomes invalid.
    switch (type) {
      case WEB_DATA_CONNECTOR:
        return ConnectorType.webDataConnector;
      case CLOUD_FILE_CONNECTOR:
        return ConnectorType.cloudFileConnector;
      case LEGACY_CONNECTOR:
        return ConnectorType.legacyConnector;
      case ODBC_OAUTH_CONNECTOR:
        return ConnectorType.odbcOauthConnector;
      default:
        return ConnectorType.invalid;
    }
  }

  /**
   * Copies each proto entry's config id and custom-domain flag into a new OAuthConfigInfo, keeping
   * the proto order; an empty proto list gives an empty result.
   */
  static private List<OAuthConfigInfo> oauthConfigInfoListFromProto(List<VizqlWorkerOAuth.OAuthConfigInfo> oauthConfigInfoListProto) {

      List<OAuthConfigInfo> oAuthConfigInfoList = new ArrayList<OAuthConfigInfo>();

      // The items reach oAuthConfigInfoList as a side effect inside map, and collect is the
      // terminal step that makes the stream run; the list that collect builds is thrown away.
      oauthConfigInfoListProto.stream().map(it -> oAuthConfigInfoList.add(new OAuthConfigInfo(it.getOauthConfigId(), it.getSupportsCustomDomain()))).collect(Collectors.toList());

      return oAuthConfigInfoList;
  }

  /**
   * Defaults used by the hard-coded list: editable, no display names and no OAuth config entries.
   */
  private static OAuthCredentialTypeInfo createInfo(String className, ConnectorType connectorType, EnumSet<VizqlWorkerOAuth.OAuthCredentialTypeInfo.CredentialTypeProperties> flags) {
    return createInfo(className, connectorType, flags, true, new HashMap<>(), List.of());
  }

  private static OAuthCredentialTypeInfo createInfo(String className, ConnectorType connectorType, EnumSet<VizqlWorkerOAuth.OAuthCredentialTypeInfo.CredentialTypeProperties> flags, boolean isEditable, Map<String, String> displayNames, List<OAuthConfigInfo> oauthConfigInfoList) {
    // Test-token support depends only on connector kind and class name: a legacy class other than
    // slack, or any ODBC OAuth class, supports it. For example, bigquery (legacy) gives true,
    // slack (legacy) gives false and box (cloud file) gives false.
    boolean supportsTestToken = (connectorType == ConnectorType.legacyConnector && !className.equals("slack")) || connectorType == ConnectorType.odbcOauthConnector;
    // Each of the four booleans is true only when its property flag is in flags.
    return new OAuthCredentialTypeInfo(className, connectorType,
        flags.contains(VizqlWorkerOAuth.OAuthCredentialTypeInfo.CredentialTypeProperties.GENERIC_AUTH_CLASS),
        flags.contains(VizqlWorkerOAuth.OAuthCredentialTypeInfo.CredentialTypeProperties.PROVIDER_CLASS),
        flags.contains(VizqlWorkerOAuth.OAuthCredentialTypeInfo.CredentialTypeProperties.DATA_CONNECTION_CLASS),
        flags.contains(VizqlWorkerOAuth.OAuthCredentialTypeInfo.CredentialTypeProperties.CUSTOM_DOMAIN_CLASS),
        isEditable,
        displayNames,
        supportsTestToken,
        oauthConfigInfoList);
  }

  @VisibleForTesting
  public static List<OAuthCredentialTypeInfo> getCredentialTypesHardCoded() {
    // These flag sets decide which property flags each entry gets. cloudFileProviderProps lacks
    // DATA_CONNECTION_CLASS, so box would count as a cloud-file provider. box-textscan gets only
    // that flag, so it would count as a cloud-file data connection.
    EnumSet<VizqlWorkerOAuth.OAuthCredentialTypeInfo.CredentialTypeProperties> wdcProps = EnumSet.of(
        VizqlWorkerOAuth.OAuthCredentialTypeInfo.CredentialTypeProperties.GENERIC_AUTH_CLASS,
        VizqlWorkerOAuth.OAuthCredentialTypeInfo.CredentialTypeProperties.PROVIDER_CLASS,
        VizqlWorkerOAuth.OAuthCredentialTypeInfo.CredentialTypeProperties.DATA_CONNECTION_CLASS);
    EnumSet<VizqlWorkerOAuth.OAuthCredentialTypeInfo.CredentialTypeProperties> legacyProps = EnumSet.of(
        VizqlWorkerOAuth.OAuthCredentialTypeInfo.CredentialTypeProperties.PROVIDER_CLASS,
        VizqlWorkerOAuth.OAuthCredentialTypeInfo.CredentialTypeProperties.DATA_CONNECTION_CLASS);
    EnumSet<VizqlWorkerOAuth.OAuthCredentialTypeInfo.CredentialTypeProperties> dataConnectionClassProps = EnumSet.of(
        VizqlWorkerOAuth.OAuthCredentialTypeInfo.CredentialTypeProperties.DATA_CONNECTION_CLASS);
    EnumSet<VizqlWorkerOAuth.OAuthCredentialTypeInfo.CredentialTypeProperties> cloudFileProviderProps = EnumSet.of(
        VizqlWorkerOAuth.OAuthCredentialTypeInfo.CredentialTypeProperties.GENERIC_AUTH_CLASS,
        VizqlWorkerOAuth.OAuthCredentialTypeInfo.CredentialTypeProperties.PROVIDER_CLASS);
    EnumSet<VizqlWorkerOAuth.OAuthCredentialTypeInfo.CredentialTypeProperties> providerClassProps = EnumSet.of(
        VizqlWorkerOAuth.OAuthCredentialTypeInfo.CredentialTypeProperties.PROVIDER_CLASS);

    // getCredentialTypes does not read this list. Arrays.asList gives a fixed-size list, so add
    // and remove on the result throw UnsupportedOperationException.
    List<OAuthCredentialTypeInfo> result = Arrays.asList(
            createInfo("bigquery", ConnectorType.legacyConnector, legacyProps),
            createInfo("google-analytics", ConnectorType.legacyConnector, legacyProps),
            createInfo("google-sheets", ConnectorType.legacyConnector, legacyProps),
            createInfo("salesforce", ConnectorType.legacyConnector, legacyProps),
            createInfo("webdata-direct:intuit-quickbooks",
                ConnectorType.webDataConnector, legacyProps),
            createInfo("webdata-direct:marketo-marketo",
                ConnectorType.webDataConnector, dataConnectionClassProps),
            createInfo("webdata-direct:oracle-eloqua",
                ConnectorType.webDataConnector, wdcProps),
            createInfo("webdata-direct:anaplan-anaplan",
                ConnectorType.webDataConnector, wdcProps),
            createInfo("box", ConnectorType.cloudFileConnector, cloudFileProviderProps),
            createInfo("box-textscan", ConnectorType.cloudFileConnector, dataConnectionClassProps),
            createInfo("box-excel-direct", ConnectorType.cloudFileConnector, dataConnectionClassProps),
            createInfo("onedrive", ConnectorType.cloudFileConnector, cloudFileProviderProps),
            createInfo("onedrive-textscan", ConnectorType.cloudFileConnector, dataConnectionClassProps),
            createInfo("onedrive-excel-direct", ConnectorType.cloudFileConnector, dataConnectionClassProps),
            createInfo("dropbox", ConnectorType.cloudFileConnector, cloudFileProviderProps),
            createInfo("dropbox-textscan", ConnectorType.cloudFileConnector, dataConnectionClassProps),
            createInfo("dropbox-excel-direct", ConnectorType.cloudFileConnector, dataConnectionClassProps),
            createInfo("snowflake", ConnectorType.odbcOauthConnector, legacyProps),
            createInfo("azuredatalakestoragegen2", ConnectorType.cloudFileConnector, providerClassProps),
            createInfo("azuredatalakestoragegen2-textscan", ConnectorType.cloudFileConnector, providerClassProps),
            createInfo("azuredatalakestoragegen2-excel-direct", ConnectorType.cloudFileConnector,
                providerClassProps));
    return result;
  }

  private List<OAuthCredentialTypeInfo> getCredentialTypesFromCommand() {
    // Makes one worker round trip per call; getCredentialTypes limits that to a single successful
    // call per instance.
    List<OAuthCredentialTypeInfo> result = new ArrayList<>();

    // Get the credential type info from the VizQL worker
    VizqlWorkerOAuth.OAuthSettingsResult results = m_worker.getOAuthSettings();
    for (final VizqlWorkerOAuth.OAuthCredentialTypeInfo info : results.getCredentialTypesList()) {
      // Whether the type is editable is decided per class name through ConnectionInfo with the WDC
      // service.
      final boolean isEditable = ConnectionInfo.isEditable(info.getClassName(), m_wdcService);
      // Unlike the hard-coded list, the worker's display names and config entries are carried
      // over.
      result.add(createInfo(info.getClassName(),
          connectorTypeFromProto(info.getConnectorType()),
          EnumSet.copyOf(info.getCredentialPropertiesList()),
          isEditable,
          info.getDisplayNameMapsMap(),
          oauthConfigInfoListFromProto(info.getOauthConfigInfoList())));
    }
    return result;
  }

  /**
   * Synchronized so that concurrent first callers make a single worker call and all see the same
   * list. If the worker call throws, the field stays null and the next call tries again. Callers
   * get the cached list itself, not a copy, so a change made through it is seen by every later
   * call.
   */
  private synchronized List<OAuthCredentialTypeInfo> getCredentialTypes() {
    if (m_credentialTypes == null) {
      m_credentialTypes = getCredentialTypesFromCommand();
    }
    return m_credentialTypes;
  }

  /**
   * Builds a new set on each call from the cached list, so a class name that occurs more than once
   * appears once in the result.
   */
  private Set<String> getFilteredClassName(Predicate<OAuthCredentialTypeInfo> filter) {
    return getFilteredCredentialTypes(filter)
        .map(c -> c.className)
        .collect(Collectors.toSet());
  }

  private Stream<OAuthCredentialTypeInfo> getFilteredCredentialTypes(Predicate<OAuthCredentialTypeInfo> filter) {
    return getCredentialTypes().stream().filter(filter);
  }

  public List<OAuthCredentialTypeInfo> getOAuthConnectionSettings() {
    return getCredentialTypes();
  }

  /**
   * Returns null when no type has exactly this class name (the match is case-sensitive). If there
   * are duplicates, it logs a warning and returns the first one in worker order.
   */
  public OAuthCredentialTypeInfo getOAuthConnectionSettings(String connectionClassName) {
    List<OAuthCredentialTypeInfo> allMatchingTypes = getFilteredCredentialTypes(c -> c.className.equals(connectionClassName))
        .collect(Collectors.toList());
    if (allMatchingTypes.isEmpty()) {
      return null;
    }
    if (allMatchingTypes.size() > 1) {
      m_logger.warn("Found " + allMatchingTypes.size() + " OAuthCredentialTypeInfo with name " + connectionClassName + ". Returning first.");
    }
    return allMatchingTypes.get(0);
  }

  public Set<String> getOAuthConnectionClasses() {
    // Data connection classes are the entries with the DATA_CONNECTION_CLASS flag; provider types
    // use the PROVIDER_CLASS flag, and one entry may have both.
    return getFilteredClassName(c -> c.isDataConnectionClass);
  }

  public Set<String> getOAuthCredentialTypes() {
    return getFilteredClassName(c -> c.isProviderClass);
  }

  public Set<String> getAllOAuthClassesAndTypes() {
    return getFilteredClassName(c -> true);
  }

  @Override
  public Set<String> getGenericAuthConnectionTypes() {
    return getFilteredClassName(c -> c.supportsGenericAuth);
  }

  @Override
  public Set<String> getLegacyOAuthConnectionTypes() {
    return getFilteredClassName(c -> c.connectorType.equals(ConnectorType.legacyConnector));
  }

  public Set<String> getRelationalOAuthConnectionTypes() {
    return getFilteredClassName(c -> c.connectorType.equals(ConnectorType.odbcOauthConnector));
  }

  @Override
  public Set<String> getCloudFileProviderConnectionTypes() {
    // Cloud-file entries are split by the data connection flag. Those without it are returned
    // here, and those with it by getCloudFileDataConnectionTypes, so each cloud-file entry falls
    // in exactly one of the two.
    return getFilteredClassName(c -> c.connectorType.equals(ConnectorType.cloudFileConnector) && !c.isDataConnectionClass);
  }

  public Set<String> getCloudFileDataConnectionTypes() {
    return getFilteredClassName(c -> c.connectorType.equals(ConnectorType.cloudFileConnector) && c.isDataConnectionClass);
  }

  public Set<String> getSupportsTestTokenConnectionTypes() {
    return getFilteredClassName(c -> c.supportsTestToken);
  }

  @Override
  public boolean isCustomOAuthEnabled(final IAuthenticatedUser user, final String type) {
    // If the client service returns any clients for this user and type, only the global
    // remember-tokens setting decides. Otherwise the per-type check is used.
    final List<IOAuthClient> oauthClients = m_oauthClientService.getOAuthClientsByUserSiteAndDbClass(user, type);
    if (!oauthClients.isEmpty()) {
      return m_globalSettingService.getBoolean(GlobalSetting.Setting.REMEMBER_ACCESS_TOKENS_FOREVER);
    } else {
      return isCustomOAuthEnabled(type);
    }
  }

  public boolean isCustomOAuthEnabled(final String type) {
    // type must not be null, because compareToIgnoreCase is called on it.
    boolean enabled = false;
    // The match ignores case, so WebData-Direct:Intuit-QuickBooks also takes the WDC branch.
    if (type.compareToIgnoreCase("webdata-direct:intuit-quickbooks") == 0) {
      // QuickBooks custom OAuth is checked through the WDC service instead of TSM
      enabled = m_wdcService.isCustomOAuthQuickBooksEnabled();
    } else {
      enabled = OAuthSessionAction.IsCustomOAuthEnabledViaTsm(type);
    }
    m_logger.debug("Custom OAuth enabled was {} for type {}", enabled, type);

    boolean rememberAccessTokensForever = m_globalSettingService.getBoolean(GlobalSetting.Setting.REMEMBER_ACCESS_TOKENS_FOREVER);
    // Both must hold. For example, a type enabled through OAuthSessionAction still returns false
    // while the global setting is false.
    return enabled && rememberAccessTokensForever;
  }

  @Trace
  @Override
  public boolean isOAuthGoogleEnabled() {
    // Google custom OAuth is checked under the google-analytics class name.
    return isCustomOAuthEnabled("google-analytics");
  }


  @Trace
  @Override
  public boolean isOAuthSalesforceEnabled() {
    return isCustomOAuthEnabled("salesforce");
  }

  @Trace
  public boolean isOAuthSnowflakeEnabled() {
    return isCustomOAuthEnabled("snowflake");
  }

  @Trace
  public boolean isOAuthQuickBooksEnabled() {
    return isCustomOAuthEnabled("webdata-direct:intuit-quickbooks");
  }

  @Trace
  public boolean isGenericWDCAuthEnabled() {
    // Generic WDC auth depends only on the global setting; there is no per-type check.
    return m_globalSettingService.getBoolean(GlobalSetting.Setting.REMEMBER_ACCESS_TOKENS_FOREVER);
  }

  @Override
  public boolean isOAuthConnection(String dbClass, String authenticationType) {
      // A class the worker reports as ODBC OAuth counts as OAuth only when authenticationType is
      // exactly oauth (case-sensitive); null or any other value gives false. For example,
      // snowflake reported as ODBC OAuth gives false with password and goes on to the general
      // check with oauth.
      if (getRelationalOAuthConnectionTypes().contains(dbClass) && (authenticationType == null || !authenticationType.equals("oauth"))) {
        return false;
      }

      // Any other class counts as OAuth if some cached type has that class name, whatever its
      // flags.
      return getAllOAuthClassesAndTypes().contains(dbClass);
  }
}
