/*
 * Connects vizql sessions to keychain handling: it reads and writes keychain strings on each
 * session's native handle, while IKeychainService updates, sanitizes and builds keychains and
 * IEncryptedAttributesService decrypts the workbook's embedded keychain. The workbook whose
 * credentials are used is looked up through WorkbookCredentialRepresentationFromVQLSession. Setup
 * for lazy connections repairs a keychain whose version differs from the bootstrap version,
 * consulting a cached session through the session service, and then derives a sanitized keychain
 * for matching. Other methods overlay client-supplied passwords, merge workbook credentials into
 * the current keychain, or export keychains for content and subscriptions.
 */
package com.elverel.model.vizql.keychain;

import com.google.common.base.Preconditions;
import com.vallalor.core.config.IAppConfig;
import com.elverel.core.encryption.IEncryptedAttributesService;
import com.elverel.domain.keychain.IKeychainService;
import com.elverel.domain.publishing.IPublishedResource;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.keychain.Keychain;
import com.elverel.model.vizql.SessionInfo;
import com.elverel.model.vizql.service.session.IVizqlSessionService;
import com.elverel.model.vizql.service.session.WorkbookCredentialRepresentationFromVQLSession;
import com.elverel.model.vizql.service.viewer.AuthorizeViewParams;
import com.elverel.model.vizql.session.IVizqlSession;
import com.elverel.model.vizql.session.IVizqlSessionAttributes;
import com.elverel.model.vizql.session.IVizqlSessionObserver;
import com.elverel.nativeapi.dll.TStringVector;
import com.elverel.nativeapi.dll.VQLSessionPtr;
import com.elverel.nativeapi.session.VqlSessionId;

import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang3.NotImplementedException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Component;

/**
 * This class provides methods for integrating keychain handling with sessions and provides the model API.
 * Underlying work is delegated to {@link IKeychainService}.
 *
 * This class implements {@link IVizqlSessionObserver}.
 */
@Component
public class VizqlSessionKeychainManager
    implements IVizqlSessionKeychainManager, IVizqlSessionObserver {

  @Autowired
  @Lazy
  IVizqlSessionService m_vizqlSessionService;

  private final IAppConfig m_app;
  private final IKeychainService m_keychainService;
  private final IEncryptedAttributesService m_encryptedAttributesService;

  private final Logger m_logger = LoggerFactory.getLogger(VizqlSessionKeychainManager.class);

  /**
   * Config key checked before the subscription settings; when true, subscriptions get an empty
   * keychain.
   */
  private static final String SKIP_SUBSCRIPTION_KEYCHAIN = "public.skip_subscription_keychain";

  /**
   * Every native string vector in this class comes from this factory, a new empty vector per call.
   */
  private TStringVector createTStringVector() {
    return new TStringVector();
  }

  @Autowired
  public VizqlSessionKeychainManager(
      IAppConfig app,
      IKeychainService keychainService,
      IEncryptedAttributesService encryptedAttributesService) {
    m_app = app;
    m_keychainService = keychainService;
    m_encryptedAttributesService = encryptedAttributesService;
  }

  /**
   * Initialize keychain (including those only needed for lazy connections)
   * and keychain for matching (used to identify the content namespace).
   */
  @Override
  public void setupKeychainForLazyConnections(
      IVizqlSession session,
      long bootstrapKeychainVersion,
      String sessionCachingKey) {

    VQLSessionPtr sessionPtr = session.getNativeSession();

    // Sessions without lazy connections are left untouched, including the matching step below.
    if (!sessionPtr.IsLazyConnectionEnabled()) {
      return;
    }

    // The repair runs only when the session's version differs from the bootstrap version; equal
    // versions go straight to the matching step.
    long keychainVersionFromVqlSession = sessionPtr.GetKeychainVersion();
    if (keychainVersionFromVqlSession != bootstrapKeychainVersion) {
      m_logger.info(String.format("Keychain version mismatch. Expected %d, actual %d",
          keychainVersionFromVqlSession, bootstrapKeychainVersion));

      IVizqlSessionAttributes attrs = session.getAttributes();
      // The complete keychain is decrypted from the workbook's stored credentials and the user's
      // identity, not read from the session.
      String latestCompleteKeychain = getLatestCompleteKeychain(
          session.getAuthenticatedUser(),
          session.getWorkbookId(),
          attrs.getWorkbookEmbeddedAssetId(),
          attrs.getWorkbookEmbeddedKeychain());

      // bootstrapKeychainVersion could be out-of-date; prefer the version held by a cached session, if any.
      SessionInfo sessionInfo = m_vizqlSessionService.findViewSetupOnlyIfCached(
          sessionCachingKey);
      // Example: bootstrap version 5 with a cached session holding 7 passes 7 to FixUpKeychain;
      // with no cached session, 5 is used.
      long keychainVersion = bootstrapKeychainVersion;
      if (sessionInfo != null) {
        keychainVersion = sessionInfo.getKeychainVersion();
      } else {
        m_logger.warn("Unable to get keychain version from sessionInfo. Using bootstrap params.");
      }

      // The session receives both the full keychain and a sanitized copy.
      String strippedKeychain = m_keychainService.sanitizeKeychainForCaching(latestCompleteKeychain);

      sessionPtr.FixUpKeychain(latestCompleteKeychain, strippedKeychain, keychainVersion);
    }

    // Runs whether or not a repair happened, so it reads the keychain as left by any repair above.
    if (sessionPtr.IsUsingPrivateSessionData()) {
      String currentKeyChain = sessionPtr.GetCurrentKeychainLazy();
      String keychainForMatching = m_keychainService.sanitizeKeychainForCaching(currentKeyChain);
      sessionPtr.SetKeychainForMatching(keychainForMatching);
    }
  }

  /**
   * Returns the decrypted keychain for the workbook, failing with NullPointerException when the
   * keychain service yields null.
   */
  private String getLatestCompleteKeychain(
      IAuthenticatedUser authUser,
      Integer workbookId,
      Integer assetId,
      String embeddedKeychain) {
    IPublishedResource workbook =
        WorkbookCredentialRepresentationFromVQLSession.get(workbookId, assetId, embeddedKeychain);

    // With no workbook representation, the passed workbookId is kept and an empty embedded
    // keychain is sent.
    String embedded = "";
    if (workbook != null) {
      // The resource's id replaces the session's workbook id for the decryption call.
      workbookId = workbook.getId();
      embedded = m_encryptedAttributesService.decryptAttribute(
          workbook.getEmbeddedAndAssetKey()).getPlainText();
    }

    String keychain = m_keychainService.decryptKeychainForWorkbookService(
        workbookId,
        embedded,
        authUser.getUserId(),
        authUser.getSiteId(),
        authUser.getSessionToken());
    Preconditions.checkNotNull(keychain, "Keychain is null");
    return keychain;
  }

  @Override
  public String getKeychainForSubscriptions(IVizqlSession session) {
     // Checks run in order: skip flag, server setting, site setting, then workbook lookup; the
     // first that fails returns an empty string.
     if (m_app.getBool(SKIP_SUBSCRIPTION_KEYCHAIN)) {
      m_logger.info("Skip populating keychains for subscriptions.");
      return "";
    }

    if (!m_app.getBool("subscriptions.enabled") ||
        !session.getSite().isSubscriptionsEnabled()) {
      m_logger.debug("Subscriptions are disabled on the site or the server.");
      return "";
    }

    IVizqlSessionAttributes attrs = session.getAttributes();
    IPublishedResource workbook =
        WorkbookCredentialRepresentationFromVQLSession.get(
            session.getWorkbookId(),
            attrs.getWorkbookEmbeddedAssetId(),
            attrs.getWorkbookEmbeddedKeychain());
    if (workbook == null) {
      return "";
    }

    // Passes null in place of a session keychain, unlike enrichKeychain, which passes the keychain
    // it is given.
    String keychain = getKeychainForVqlSessionService(
        session.getAuthenticatedUser().getUserId(),
        session.getAuthenticatedUser().getSiteId(),
        /* workbookKeychain */ null,
        workbook);
    // Viewer ids on data server connections are removed before the keychain is returned.
    return m_keychainService.stripViewerIdsFromDataServerConnections(keychain);
  }

  @Override
  public void applyPasswordsForNonOAuthConnections(
      IVizqlSession session,
      Map<String, String> connectionPasswordMap,
      Map<String, String> connectionUsernames) throws Exception {
    // Consume store updates from the client and reconcile credentials,
    // overlaying on top of any bootstrap credentials
    Keychain kc = new Keychain(
        m_keychainService.updateConnection(
            session.getNativeSession().GetCurrentKeychainLazy(),
            connectionPasswordMap,
            connectionUsernames));

    // Ids and passwords are added in one pass over the same entries, so index i of each vector
    // belongs to the same connection; usernames go only into the keychain update above.
    TStringVector connectionIds = createTStringVector();
    TStringVector passwords = createTStringVector();
    for (Map.Entry<String, String> entry : connectionPasswordMap.entrySet()) {
      String connectionId = entry.getKey();
      String password = entry.getValue();
      connectionIds.add(connectionId);
      passwords.add(password);
    }
    // If the session has no workbook id, enrichKeychain returns the updated keychain unchanged.
    String completeKeychain = enrichKeychain(kc.getString(), session);
    // A null or empty result leaves the native session unchanged and fails the call with a checked
    // Exception.
    if (completeKeychain != null && !completeKeychain.isEmpty()) {
      session.getNativeSession().SetCurrentKeychainAndRecreateData(
          completeKeychain,
          connectionIds,
          passwords);
    } else {
      throw new Exception("Unable to retreive complete keychain");
    }
  }

  /*
   * Overlays credentials associated with the session's workbook to the given keychain.
   */
  private String enrichKeychain(String originalKeychain, IVizqlSession session) {
    // Without a workbook id there are no workbook credentials to overlay, so the input, possibly
    // null, is returned as is.
    Integer workbookId = session.getWorkbookId();
    if (workbookId == null) {
      return originalKeychain;
    }
    IAuthenticatedUser authUser = session.getAuthenticatedUser();
    // Built from the workbook id alone with null as the first argument, unlike the lookup used by
    // the other methods.
    IPublishedResource workbook = new WorkbookCredentialRepresentationFromVQLSession(null, workbookId);
    return getKeychainForVqlSessionService(authUser.getUserId(), authUser.getSiteId(),
        originalKeychain, workbook);
  }

  @Override
  public void applyPasswordsForOAuthConnections(
      IVizqlSession session,
      AuthorizeViewParams authorizeViewParams) {
    throw new NotImplementedException("Not implemented");
  }

  @Override
  public String getKeychainForContent(IVizqlSession session, String datasourceName) {
    TStringVector tStringVector = createTStringVector();
    // An empty name leaves the vector empty, which the interface describes as no datasource
    // filter; a null name throws NullPointerException here.
    if (!datasourceName.isEmpty()) {
      tStringVector.add(datasourceName);
    }

    return session.getNativeSession().GetPersistableKeychain(
        true,
        session.getAuthenticatedUser().getUserId(), tStringVector);
  }

  @Override
  public void updateSessionKeychain(IVizqlSession session) {
    // A null or empty current keychain counts as absent.
    String sessionKeychainStr = session.getNativeSession().GetCurrentKeychainLazy();
    Keychain finalKeychain = null;
    if (StringUtils.isNotEmpty(sessionKeychainStr)) {
      finalKeychain = new Keychain(sessionKeychainStr);
    }

    // Retrieve the bootstrap keychain, then merge it with the session's current keychain
    String completeKeychain = enrichKeychain(null, session);

    Keychain bootstrapKeychain = null;
    // enrichKeychain with a null keychain yields the keychain built from the workbook's
    // credentials, or null when the session has no workbook id.
    if (StringUtils.isNotEmpty(completeKeychain)) {
      bootstrapKeychain = new Keychain(completeKeychain);
    }

    // Cases: neither present writes nothing, only one present writes that one, and both present
    // merges.
    if (finalKeychain == null) {
      finalKeychain = bootstrapKeychain;
    } else {
      // The bootstrap object is the receiver of mergeWith and becomes the result.
      if (bootstrapKeychain != null) {
        // Overlay our current keychain over the bootstrap keychain so we do not lose any fields
        bootstrapKeychain.mergeWith(finalKeychain);
        finalKeychain = bootstrapKeychain;
      }
    }

    // Written with two empty vectors, so no per-connection passwords accompany the keychain.
    if (finalKeychain != null) {
      session.getNativeSession().SetCurrentKeychainLazy(
          finalKeychain.getString(),
          createTStringVector(),
          createTStringVector());
    }
  }

  /**
   * Decrypts the workbook's embedded keychain and passes it, the workbook id, the user, the site
   * and the given keychain, possibly null, to the keychain service as a workbook resource.
   */
  private String getKeychainForVqlSessionService(
      int userId,
      int siteId,
      String keychain,
      IPublishedResource workbook) {
    String embeddedKeychain = m_encryptedAttributesService.decryptAttribute(
        workbook.getEmbeddedAndAssetKey()).getPlainText();
    return m_keychainService.getKeychainForVqlSessionService(
        IKeychainService.ResourceType.WORKBOOK,
        workbook.getId(),
        embeddedKeychain,
        userId,
        siteId,
        keychain);
  }

  /**
   * The manager keeps no per-session fields, so the three observer callbacks have nothing to do.
   */
  @Override
  public void onSessionCreated(IVizqlSession session) {

  }

  @Override
  public void onSessionCloned(IVizqlSession sourceSession, IVizqlSession clonedSession) {

  }

  @Override
  public void onSessionDestroyed(IAuthenticatedUser user, VqlSessionId id) {

  }
}
