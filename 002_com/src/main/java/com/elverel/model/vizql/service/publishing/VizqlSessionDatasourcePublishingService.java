/*
 * Publishes a data source embedded in a web authoring session as a standalone published data
 * source. Both public entry points open a monitoring context and delegate to
 * publishEmbeddedDatasourceInternal. That method validates the request and session, checks
 * overwrite rights when the session authors a data source, and decides whether database passwords
 * stay in the keychain. It then serializes the data source to a temporary file, packaging any
 * extracts it references, and finally runs the publish call on DatasourcePublishingExecutor under
 * a configurable timeout. A single PublishDatasourceParams.Builder is threaded through these steps
 * and built only at the end.
 */
package com.elverel.model.vizql.service.publishing;

import com.vallalor.core.config.IAppConfig;
import com.vallalor.publishing.monitoring.api.PublishingInstrumented;
import com.elverel.core.localization.LanguageCode;
import com.elverel.domain.content.dataconnections.IDataConnectionService;
import com.elverel.domain.content.datasources.IDatasource;
import com.elverel.domain.content.datasources.IDatasourceService;
import com.elverel.domain.content.publishing.Metrics;
import com.elverel.domain.content.publishing.PublishingClientType;
import com.elverel.domain.content.publishing.PublishingErrorCode;
import com.elverel.domain.content.publishing.PublishingExceptionFactory;
import com.elverel.domain.exception.PublishingException;
import com.elverel.domain.exceptions.PermissionDeniedException;
import com.elverel.domain.extracts.storage.ExtractStorageItemSet;
import com.elverel.domain.extracts.storage.IExtractSession;
import com.elverel.domain.extracts.storage.IExtractSessionService;
import com.elverel.domain.publishing.datasource.PublishDatasourceParams;
import com.elverel.domain.publishing.reducedresource.IReducedResourcePublishingService;
import com.elverel.domain.publishing.service.IPublishingService;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.domain.user.IUser;
import com.elverel.domain.user.auth.ISession;
import com.elverel.frameworks.monitoringshim.Monitoring;
import com.elverel.keychain.Keychain;
import com.elverel.model.vizql.keychain.IVizqlSessionKeychainManager;
import com.elverel.model.vizql.service.publishing.monitoring.WebSaveMonitoringContextFactory;
import com.elverel.model.vizql.service.session.IVizqlSessionService;
import com.elverel.model.vizql.session.IVizqlSession;
import com.elverel.model.vizql.session.VizqlSessionType;
import com.elverel.model.vizql.util.Capabilities;
import com.elverel.model.vizql.util.Code;
import com.elverel.model.vizql.util.MessageHelper;
import com.elverel.model.vizql.util.State;
import com.elverel.model.vizql.util.WithCapabilities;
import com.elverel.model.vizql.util.WithSession;
import com.elverel.nativeapi.connections.DatasourceInfo;
import com.elverel.nativeapi.connections.DatasourceInfoUtils;
import com.elverel.nativeapi.dll.DataSourceFileInfoPair;
import com.elverel.nativeapi.dll.VQLSessionPtr;
import com.elverel.server.status.reporting.ServerStatusInfo;
import com.elverel.server.status.reporting.TableauErrorCode;
import com.elverel.server.status.reporting.TableauErrorSource;
import com.elverel.server.status.reporting.TableauStatusCode;

import java.io.File;
import java.net.URL;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Objects;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import javax.persistence.NonUniqueResultException;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Spring service holding only injected collaborators; per-request data comes from the request
 * parameters and from State, so one instance can serve all requests.
 */
@Service
public final class VizqlSessionDatasourcePublishingService {

  protected Logger m_logger = LoggerFactory.getLogger(VizqlSessionDatasourcePublishingService.class);

  private final IAppConfig m_app;
  private final IVizqlSessionService m_vizqlSessionService;
  private final MessageHelper m_messageHelper;

  private final IPublishingService m_publishingService;

  private final IExtractSessionService m_extractSessionService;
  private final IReducedResourcePublishingService m_reducedResourcePublishingService;

  /**
   * Runs the publish call and the extract download on another thread so each can be bounded by a
   * timeout.
   */
  private final DatasourcePublishingExecutor m_datasourcePublishingExecutor;
  private final IDatasourceService m_datasourceService;
  private final IDataConnectionService m_dataConnectionService;
  /**
   * Builds localized PublishingException instances from an error code, the request Metrics, the
   * request language and, for timeouts, the timeout value.
   */
  private final PublishingExceptionFactory m_publishingExceptionFactory;;
  private final WebSaveMonitoringContextFactory m_monitoringContextFactory;
  /**
   * Supplies the keychain string stored for a content item in a VizQL session; it may have its
   * passwords stripped before publishing.
   */
  private final IVizqlSessionKeychainManager m_vizqlSessionKeychainManager;

  /**
   * Every timeout read by getTimeoutFromProperty is in seconds, so the 900 default means 15
   * minutes when a key is not configured.
   */
  private final static TimeUnit PUBLISH_TIMEOUT_UNIT = TimeUnit.SECONDS;
  private final static long DEFAULT_TIME_OUT_SECONDS = 900;
  /**
   * Configuration keys for the extract download timeout and the publish timeout; each falls back
   * to DEFAULT_TIME_OUT_SECONDS independently.
   */
  private final static String DOWNLOAD_DATASOURCE_TIMEOUT_SECONDS = "publish.embedded.datasource.download.extract.timeout_seconds";
  private final static String PUBLISH_DATASOURCE_TIMEOUT_SECONDS = "publish.embedded.datasource.publish.timeout_seconds";

  /**
   * Forwards to the package-private constructor, which takes the publishing executor before the
   * data connection service, so callers of that constructor must use its order.
   */
  @Autowired
  public
  VizqlSessionDatasourcePublishingService(
          IAppConfig app,
          IVizqlSessionService vizqlSessionService,
          IPublishingService publishingService,
          IExtractSessionService extractSessionService,
          IReducedResourcePublishingService reducedResourcePublishingService,
          MessageHelper messageHelper,
          IDatasourceService datasourceService,
          IDataConnectionService dataConnectionService,
          PublishingExceptionFactory publishingExceptionFactory,
          DatasourcePublishingExecutor datasourcePublishingExecutor,
          WebSaveMonitoringContextFactory monitoringContextFactory,
          IVizqlSessionKeychainManager vizqlSessionKeychainManager) {
    this(app, vizqlSessionService, publishingService, extractSessionService, reducedResourcePublishingService, messageHelper, datasourceService, datasourcePublishingExecutor, dataConnectionService, publishingExceptionFactory, monitoringContextFactory, vizqlSessionKeychainManager);
  }

  /* Package for unit tests */
  VizqlSessionDatasourcePublishingService(
          IAppConfig app,
          IVizqlSessionService vizqlSessionService,
          IPublishingService publishingService,
          IExtractSessionService extractSessionService,
          IReducedResourcePublishingService reducedResourcePublishingService,
          MessageHelper messageHelper,
          IDatasourceService datasourceService,
          DatasourcePublishingExecutor datasourcePublishingExecutor,
          IDataConnectionService dataConnectionService,
          PublishingExceptionFactory publishingExceptionFactory,
          WebSaveMonitoringContextFactory monitoringContextFactory,
          IVizqlSessionKeychainManager vizqlSessionKeychainManager
  ) {
    m_app = app;
    m_vizqlSessionService = vizqlSessionService;
    m_publishingService = publishingService;
    m_extractSessionService = extractSessionService;
    m_reducedResourcePublishingService = reducedResourcePublishingService;
    m_messageHelper = messageHelper;
    m_datasourceService = datasourceService;
    m_datasourcePublishingExecutor = datasourcePublishingExecutor;
    m_dataConnectionService = dataConnectionService;
    m_publishingExceptionFactory = publishingExceptionFactory;
    m_monitoringContextFactory = monitoringContextFactory;
    m_vizqlSessionKeychainManager = vizqlSessionKeychainManager;
  }

  @WithCapabilities(Capabilities.WEB_AUTHORING)
  public PublishDatasourceResponse publishEmbeddedDataSourceFromCommand(PublishEmbeddedDatasourceParams requestParams) throws Exception {
    Objects.requireNonNull(requestParams, "requestParams cannot be null.");

    try (AutoCloseable context = m_monitoringContextFactory.create("WEB_PUBLISH_EMBEDDED_DATASOURCE")) {
      return publishEmbeddedDatasourceInternal(requestParams);
    }
  }

  @WithCapabilities({
          Capabilities.EXPORT_XML,
          Capabilities.WEB_AUTHORING})
  @WithSession
  public PublishDatasourceResponse publishEmbeddedDataSource(
          PublishEmbeddedDatasourceParams requestParams
  ) throws Exception {
    Objects.requireNonNull(requestParams, "requestParams cannot be null.");

    try (AutoCloseable context = m_monitoringContextFactory.create("WEB_PUBLISH_EMBEDDED_DATASOURCE")) {
      return publishEmbeddedDatasourceInternal(requestParams);
    }
  }

  /**
   * The order matters: argument and session checks run before any keychain, database or file work.
   * Credential handling must settle saveDbPasswords before the keychain is kept or stripped, and
   * serialization must finish before publishDatasource builds the parameters.
   */
  @PublishingInstrumented(monitorSubCalls = true)
  PublishDatasourceResponse publishEmbeddedDatasourceInternal(
          PublishEmbeddedDatasourceParams requestParams) throws Exception {
    m_logger.info(String.format("Starting publish of embedded datasource '%s'", requestParams.datasource));
    // resolveUserAndSession is called with the cookie before the session is read from State; the
    // user of that session is later passed to serializeDatasource.
    final String wgSessionCookie = State.getWgSessionCookie();
    m_vizqlSessionService.resolveUserAndSession(wgSessionCookie);
    final ISession wgSession = State.getWgSession();
    final IUser currentUser = wgSession.getUser();

    final LanguageCode language = State.getRequestLanguage();

    // A null project id, or a null or empty datasource, publishedName or requestUrl, is rejected
    // as a client INVALID_ARGUMENT error. For example, publishedName "" fails here before any
    // session or permission check.
    if (requestParams.projectId == null || StringUtils.isEmpty(requestParams.datasource) || StringUtils.isEmpty(requestParams.publishedName) || StringUtils.isEmpty(requestParams.requestUrl)) {
      String exceptionMessage = m_messageHelper.getString(Code.SESSION_S_INVALID_ARG);
      throw new PublishingException(exceptionMessage, new ServerStatusInfo(new TableauErrorCode(352491635), TableauErrorSource.Client, TableauStatusCode.INVALID_ARGUMENT));
    }

    // check if the source is a datasource session
    final IVizqlSession vizqlSession = requestParams.getVizqlSession();
    // Only session types whose isAuthoring() is true may publish; any other type is rejected with
    // an INVALID_ARGUMENT error.
    VizqlSessionType sessionType = vizqlSession.getSessionType();
    verifyIsAuthoringSession(sessionType);

    // The user agent and request id travel in Metrics into the builder and into every publishing
    // exception built later.
    final Metrics metrics = new Metrics(requestParams.userAgent, requestParams.requestId);

    // check if the user has permissions to overwrite the source datasource
    final IVizqlSession session = requestParams.getVizqlSession();
    final String sourceRepositoryUrl = requestParams.sourceRepositoryUrl;
    // Only acts for a DATASOURCE_AUTHORING session with a non-null source repository URL; other
    // sessions skip the check.
    verifyUserCapabilitiesIfEPDS(session, sourceRepositoryUrl, metrics);

    // Parsing requestUrl here means a malformed URL fails with MalformedURLException before the
    // keychain is read or any file is written.
    PublishDatasourceParams.Builder publishParamsBuilder = calculatePublishDatasourceParams(requestParams, language.getCode(), metrics);

    // The keychain is fetched unconditionally; whether it keeps its passwords is decided below.
    String keychain = m_vizqlSessionKeychainManager.getKeychainForContent(requestParams.getVizqlSession(),
        requestParams.datasource);

    // When the user chose explicitly, a true choice survives only if they may embed passwords, and
    // false stays false. Otherwise the existing data source decides: if it is found without
    // embedded credentials, passwords are not saved. If it has embedded credentials or none is
    // found, they are saved only if the user may embed.
    if (requestParams.embedCredentialsIsSetByTheUser) {
      if (requestParams.saveDbPasswords) {
        boolean noEmbedPermission = !doesUserHaveEmbedPasswordPermissions();
        if ( noEmbedPermission) {
          requestParams.saveDbPasswords = false;
        }
      }
    } else {
      final IDatasource datasourceForRequest = getDatasourceForRequest(requestParams);
      if (datasourceForRequest != null) {
        if (doesDatasourceHaveEmbeddedCredentials(datasourceForRequest)) {
          requestParams = setSaveDbPasswordsIfUserCanEmbedPasswords(requestParams);
        } else {
          requestParams.saveDbPasswords = false;
        }
      } else {
        requestParams = setSaveDbPasswordsIfUserCanEmbedPasswords(requestParams);
      }
    }

    // Saving passwords keeps the keychain intact; otherwise the keychain is discarded and its
    // passwords removed from the string as well.
    if (requestParams.saveDbPasswords) {
      publishParamsBuilder.setDiscardKeychain(false);
    } else {
      publishParamsBuilder.setDiscardKeychain(true);
      keychain = deleteKeychainPasswords(keychain);
    }

    // The keychain is handed over unencrypted in both branches; it may be null or empty if the
    // manager returned such.
    publishParamsBuilder.setNonEncryptedKeychain(keychain);

    // Sets the tds path and, depending on extracts, the temp file to delete, include-files and
    // encryption flags, so it must run before the builder is built.
    serializeDatasource(requestParams, currentUser, publishParamsBuilder, metrics);

    final IAuthenticatedUser authenticatedUser = State.getAuthUser();

    return publishDatasource(authenticatedUser, publishParamsBuilder);
  }

  /**
   * Builds the final parameters, publishes, and copies only the name and repository URL of the
   * published data source into the response.
   */
  PublishDatasourceResponse publishDatasource(IAuthenticatedUser authenticatedUser, PublishDatasourceParams.Builder publishParamsBuilder) throws Exception {
    final PublishDatasourceResponse response = new PublishDatasourceResponse();
    PublishDatasourceParams publishParams = publishParamsBuilder.build();
    response.datasource = new DatasourceViewObject();

    IDatasource publishedDatasource = callPublishService(authenticatedUser, publishParams);

    response.datasource.name = publishedDatasource.getName();
    response.datasource.repositoryUrl = publishedDatasource.getRepositoryUrl();
    return response;
  }

  /**
   * Uses the configured publish timeout, defaulting to 900 seconds. A TimeoutException is caught
   * first and replaced by a localized PUBLISH_DATA_SOURCE_TIME_OUT exception carrying the timeout.
   * Any other exception is logged, recorded and rethrown unchanged, and both paths mark the
   * monitoring status FAILURE.
   */
  private IDatasource callPublishService(IAuthenticatedUser authenticatedUser, PublishDatasourceParams publishParams) throws Exception {
    long timeout = getTimeoutFromProperty(PUBLISH_DATASOURCE_TIMEOUT_SECONDS);
    try {
      Monitoring.setAttribute("PublishServiceCalled","TRUE");
      IDatasource publishedDatasource = m_datasourcePublishingExecutor.callOnDifferentThread(() -> {
        return m_publishingService.publishDatasource(authenticatedUser, publishParams);
      }, timeout, PUBLISH_TIMEOUT_UNIT);
      Monitoring.setAttribute("PublishServiceStatus","SUCCESS");
      return publishedDatasource;
    } catch (TimeoutException te) {
      m_logger.error("Publish datasource {} timed out after {} mins",
              publishParams.getDatasourceName(), timeout, te);
      Monitoring.setAttribute("PublishServiceStatus","FAILURE");
      Monitoring.recordException(te);
      throw m_publishingExceptionFactory.buildPublishingException(PublishingErrorCode.PUBLISH_DATA_SOURCE_TIME_OUT,
              publishParams.getMetrics(), State.getRequestLanguage(), timeout);
    } catch (Exception e) {
      m_logger.error("Publish datasource {} failed",
              publishParams.getDatasourceName(), e);
      Monitoring.setAttribute("PublishServiceStatus","FAILURE");
      Monitoring.recordException(e);
      throw e;
    }
  }

  /**
   * Copies the request fields into a new builder tagged as a web authoring client; credentials,
   * keychain and file paths are added later by the caller.
   */
  private PublishDatasourceParams.Builder calculatePublishDatasourceParams
          (PublishEmbeddedDatasourceParams requestParams,
           String language,
           Metrics metrics
          ) throws Exception {
    URL requestUrl = new URL(requestParams.requestUrl);
    final String xmlbase = getXmlBase(requestUrl);
    return PublishDatasourceParams.Builder.create(metrics)
          .setNoOverwrite(requestParams.noOverwrite)
          .setProjectId(requestParams.projectId)
          .setDatasourceName(requestParams.publishedName)
          .setDescription(requestParams.description)
          .setWorkgroupSessionId(State.getWgSessionCookie())
          .setLanguageCode(language)
          .setXmlbase(xmlbase)
          .setPublishingClientType(PublishingClientType.WEB_AUTHORING);
  }

  private String getXmlBase(URL requestUrl) {
    String xmlbase = requestUrl.getProtocol() + "://" + requestUrl.getHost();

    if (requestUrl.getPort() != -1 && requestUrl.getPort() != requestUrl.getDefaultPort()) {
      xmlbase += ":" + requestUrl.getPort();
    }
    return xmlbase;
  }

  private void verifyIsAuthoringSession(VizqlSessionType sessionType) {
    if (!sessionType.isAuthoring()) {
      m_logger.error("Current session is not an authoring session.");
      String exceptionMessage = m_messageHelper.getString(Code.SESSION_S_INVALID_ARG);
      throw new PublishingException(exceptionMessage, new ServerStatusInfo(new TableauErrorCode(-977818962),
              TableauErrorSource.Client, TableauStatusCode.INVALID_ARGUMENT));
    }
  }

  /**
   * Looks the source data source up by repository URL within the user's site. A missing one gives
   * DATA_SOURCE_NOT_FOUND, and an empty edit permission set gives
   * NO_DATASOURCE_OVERWRITE_PERMISSIONS_PROJECT. Any non-empty set passes.
   */
  private void verifyUserCapabilitiesIfEPDS(IVizqlSession session, String repositoryUrl, Metrics metrics) {
    // check if the user has permissions to overwrite the source datasource
    if (session.getSessionType() == VizqlSessionType.DATASOURCE_AUTHORING && repositoryUrl != null) {
      final IAuthenticatedUser user = session.getAuthenticatedUser();

      final IDatasource datasource = m_datasourceService.findByRepositoryUrl(repositoryUrl, user.getSiteId());
      if (datasource == null) {
        m_logger.error("EPDS: Publishing cannot find the source datasource.");
        throw m_publishingExceptionFactory.buildPublishingException(PublishingErrorCode.DATA_SOURCE_NOT_FOUND, metrics,
                State.getRequestLanguage());
      }

      EnumSet<?> userPermissions = m_datasourceService.getDatasourceEditPermissionsForUser(user, datasource.getId());
      if (userPermissions.isEmpty()) {
        m_logger.error("EPDS: User does not have edit permissions to edit and publish the datasource.");
        throw m_publishingExceptionFactory.buildPublishingException(PublishingErrorCode.NO_DATASOURCE_OVERWRITE_PERMISSIONS_PROJECT, metrics,
                State.getRequestLanguage());
      }
    }
  }

  /**
   * Writes the data source through the native session into a new temp file. The first flag of the
   * returned pair selects whether the file is inspected for extracts. When extracts are listed, a
   * packaged file replaces the temp file, which is deleted. Otherwise the temp file itself is
   * published and its deletion is left to the builder via setTempFileToDelete.
   */
  private void serializeDatasource(PublishEmbeddedDatasourceParams requestParams, IUser user, PublishDatasourceParams.Builder publishParamsBuilder, Metrics metrics) throws Exception {

    final VQLSessionPtr vqlSession = requestParams.session;

    final File tdsFile = File.createTempFile("PublishDatasource", ".tmp");
    String tdsPath = tdsFile.getAbsolutePath();
    try {
      DataSourceFileInfoPair tdsFileInfo = vqlSession.SaveDataSourceFileForPublishing(tdsPath, requestParams.datasource);
      // When the flag is false the written file is published as is, without looking for extracts.
      if (tdsFileInfo.getFirst()) {
        final DatasourceInfo dcInfo = DatasourceInfoUtils.extractDatasourceInfoFromDatasourceFile(tdsFile);
        final List<String> extractFiles = DatasourceInfoUtils.getExtractFilesAssociatedWithDatasource(dcInfo);
        if (!extractFiles.isEmpty()) {
          final long timeout = getTimeoutFromProperty(DOWNLOAD_DATASOURCE_TIMEOUT_SECONDS);
          try {
            // Duplicate results from the lookup map to DATA_SOURCE_NOT_FOUND, and a download
            // exceeding the timeout maps to DOWNLOAD_EXTRACTS_TIMEOUT; other exceptions pass
            // through unchanged.
            downloadExtractsAndCreateTdsx(requestParams, tdsFile, user, publishParamsBuilder, extractFiles, metrics, timeout);
          } catch (NonUniqueResultException nure) {
            m_logger.error(String.format("Failed to serialize embedded extract %s since we found more than one existence",
                requestParams.datasource));
            throw m_publishingExceptionFactory.buildPublishingException(PublishingErrorCode.DATA_SOURCE_NOT_FOUND, metrics,
                State.getRequestLanguage());
          } catch (TimeoutException te) {
            m_logger.warn(String.format("downloadExtractsAndCreateTdsx timed out after %d mins", timeout));
            throw m_publishingExceptionFactory.buildPublishingException(PublishingErrorCode.DOWNLOAD_EXTRACTS_TIMEOUT, metrics,
                    State.getRequestLanguage(), timeout);
          } finally {
            // The temp tds is deleted whether packaging succeeded or failed, since on success the
            // packaged file is published instead.
            if (!FileUtils.deleteQuietly(tdsFile)) {
              m_logger.warn(String.format("Failed to delete temp file %s during publishing embedded extracts", tdsFile.getName()));
            }
          }
        } else {
          // Ownership of the temp file passes to the builder here, so it must not be deleted on
          // the success path.
          publishParamsBuilder.setTdsPath(tdsPath);
          publishParamsBuilder.setTempFileToDelete(tdsFile);
        }
      } else {
        publishParamsBuilder.setTdsPath(tdsPath);
        publishParamsBuilder.setTempFileToDelete(tdsFile);
      }
    } catch (Exception e) {
      // Cleans up on any failure, including exceptions rethrown from the extract branch;
      // deleteQuietly does not throw if the file is already gone.
      FileUtils.deleteQuietly(tdsFile);
      throw e;
    }

  }

  /**
   * Builds a packaged data source holding the tds and its extracts, then points the builder at it
   * with include-files set. The feature flag and the session's extracts are checked first.
   * Packaging runs on the executor with the given timeout, and a TimeoutException propagates to
   * serializeDatasource. No temp-file-to-delete is set for the packaged file here.
   */
  @PublishingInstrumented(monitorSubCalls = true)
  private void downloadExtractsAndCreateTdsx(PublishEmbeddedDatasourceParams requestParams, File tdsFile, IUser user, PublishDatasourceParams.Builder publishParamsBuilder, List<String> includedExtractFiles, Metrics metrics, long timeout) throws Exception {
    // A missing feature property reads as false, so publishing extract-based data sources is off
    // unless it is configured true.
    if (!(boolean) m_app.getProperty("features.PublishEmbeddedExtractsOnWeb", Boolean.class).orElse(false)) {
      throw m_publishingExceptionFactory.buildPublishingException(PublishingErrorCode.PUBLISH_EXTRACT_BASED_DATA_SOURCE_DISABLED, metrics,
              State.getRequestLanguage());
    }

    // Look up the extracts attached to the workbook session
    String sessionIdString = requestParams.getSessionIdString();
    // Extracts are looked up for the session as a Workbook-type extract session; when none are
    // found, DATA_SOURCE_NOT_FOUND is logged and thrown.
    ExtractStorageItemSet extracts = m_extractSessionService.getExtractsAssociatedWithSession(sessionIdString, IExtractSession.SessionType.Workbook)
                                                            .orElseThrow(() -> {
      m_logger.error("Failed to publish embedded extract for data source {} since no extracts are associated with the session", requestParams.datasource);
      throw m_publishingExceptionFactory.buildPublishingException(PublishingErrorCode.DATA_SOURCE_NOT_FOUND, metrics,
              State.getRequestLanguage());
    });

    // Encryption is only switched on here, never off, so without encrypted extracts the builder
    // keeps its existing setting.
    if (extracts.containsEncryptedExtracts()) {
      publishParamsBuilder.setEncryptExtracts(true);
    }

    m_logger.info(String.format("Starting to download extract datasource %s for publishing on web", requestParams.datasource));
    final long startTime = System.currentTimeMillis();

    // The cookie is read here on the calling thread and captured by the callable, which runs on
    // the executor's thread.
    final String wgSessionCookie = State.getWgSessionCookie();

    Callable<File> callable = () -> m_reducedResourcePublishingService.constructCompleteDatasourceFile(user, requestParams.getVizqlSession().getSite().getId(), requestParams.publishedName, tdsFile, wgSessionCookie, extracts, includedExtractFiles);
    File tdsxFile = m_datasourcePublishingExecutor.callOnDifferentThread(callable, timeout, PUBLISH_TIMEOUT_UNIT);

    // The measured time spans the whole executor call, including any wait before the task starts.
    final long downloadTime = System.currentTimeMillis() - startTime;
    m_logger.info(String.format("Download extract for datasource %s for publishing on web used %d ms", requestParams.datasource, downloadTime));

    // A failure while reporting the stats is only logged, so it never fails the publish.
    try {
      reportDownloadStatsToNewRelic(downloadTime, tdsxFile.length());
    } catch (Exception e) {
      m_logger.warn("Failed to report extract download related stats to New Relic", e);
    }

    publishParamsBuilder.setIncludeFiles(true);
    publishParamsBuilder.setTdsPath(tdsxFile.getAbsolutePath());
  }

  /**
   * Matches on project id, the session's workbook id and the datasource value as the hidden name;
   * the caller treats a null result as "no existing data source".
   */
  private IDatasource getDatasourceForRequest(PublishEmbeddedDatasourceParams requestParams) {
    return m_datasourceService.getByProjectIdParentWorkbookIdAndHiddenName(requestParams.projectId,
        requestParams.getVizqlSession().getWorkbookId(),
        requestParams.datasource);
  }

  private boolean doesDatasourceHaveEmbeddedCredentials(IDatasource datasource) {
    return m_dataConnectionService.verifyDatasourceHasEmbeddedCredentials(datasource.getId());
  }

  /**
   * The verification signals denial by throwing PermissionDeniedException, which yields false; a
   * normal return yields true, and any other exception propagates to the caller.
   */
  private boolean doesUserHaveEmbedPasswordPermissions() {
    boolean userHasPermissions = false;
    try {
      m_dataConnectionService.verifyUserCanEmbedCredentials(State.getAuthUser());
      userHasPermissions = true;
    } catch (PermissionDeniedException e) {
    }
    return userHasPermissions;
  }

  /**
   * Mutates and returns the same parameter object; the flag follows the user's embed permission
   * and a denial is logged.
   */
  private PublishEmbeddedDatasourceParams setSaveDbPasswordsIfUserCanEmbedPasswords(PublishEmbeddedDatasourceParams requestParams) {
    if (doesUserHaveEmbedPasswordPermissions()) {
      requestParams.saveDbPasswords = true;
    } else {
      requestParams.saveDbPasswords = false;

      // Falls back to a placeholder so the log line stays readable for a null or empty name.
      String datasourceName = requestParams.datasource != null &&
                              !requestParams.datasource.isEmpty() ?
                                  requestParams.datasource : "<unnamed>";
      m_logger.warn(String.format("Cannot save credentials for datasource '%s' since user doesn't have permission to embed",
                                  datasourceName));
    }
    return requestParams;
  }

  /**
   * Null or empty keychains are returned unchanged; otherwise the string is parsed, its passwords
   * deleted, and the reserialized string returned.
   */
  private String deleteKeychainPasswords(String keychain) {
    if (keychain != null && !keychain.isEmpty()) {
      Keychain kc = new Keychain(keychain);
      kc.deletePasswords();
      keychain = kc.getString();
    }
    return keychain;
  }

  /**
   * Sends one monitoring event whose two attributes are the download time in milliseconds and the
   * packaged file size in bytes.
   */
  private void reportDownloadStatsToNewRelic(long downloadTime, long fileLength) {
    Map<String, Object> attributes = new HashMap<>();
    attributes.put("Download Extract for Publish on Web - ms", downloadTime);
    attributes.put("Downloaded Complete Datasource Size - B", fileLength);
    Monitoring.addEvent("PublishingEmbeddedExtractOnWebStats", attributes);
  }

  /**
   * Reads the named long property; when it is not configured (NoSuchElementException) the
   * 900-second default is used, and callers apply it in seconds.
   */
  private long getTimeoutFromProperty(String timeoutName) {
    try {
      return m_app.getLong(timeoutName);
    } catch (NoSuchElementException nse) {
      // Property not configured, fall back to the default
      m_logger.debug(String.format("Timeout %s not in properties", timeoutName));
      return DEFAULT_TIME_OUT_SECONDS;
    }
  }

}
