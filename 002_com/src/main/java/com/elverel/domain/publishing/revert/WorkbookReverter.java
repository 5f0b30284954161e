/*
 * Reverts a workbook to an earlier stored version by republishing that version's file.
 * revertWorkbook checks the site setting and the caller's rights, then switches to the site's
 * service process user to load the workbook and restore the version file. It compares that file's
 * datasources with the head file's, rewrites the extract references to the head's, and attaches
 * external files when needed. It then hands a PublishWorkbookParams builder to
 * prepareViewsAndKeychains, which adds view params and keychains and retries after a managed OAuth
 * failure. View thumbnails are deleted once publishing ends, whatever the outcome.
 */
package com.elverel.domain.publishing.revert;

import com.elverel.domain.authorization.IAuthorizationService;
import com.elverel.domain.containerservice.IContainer;
import com.elverel.domain.content.ContentParams;
import com.elverel.domain.content.ContentType;
import com.elverel.domain.content.IRevertResourceParams;
import com.elverel.domain.content.KeychainAttributes;
import com.elverel.domain.content.editor.IFileEdit;
import com.elverel.domain.content.editor.ResourceFileProperties;
import com.elverel.domain.content.editor.ResourceFilePropertiesFactory;
import com.elverel.domain.content.editor.WorkbookFileEditor;
import com.elverel.domain.content.projects.ContainerParams;
import com.elverel.domain.content.projects.IContainerParams;
import com.elverel.domain.content.projects.ILocationService;
import com.elverel.domain.content.publishing.Metrics;
import com.elverel.domain.content.publishing.PublishViewParams;
import com.elverel.domain.content.publishing.PublishingClientType;
import com.elverel.domain.content.publishing.WorkbookFileStoringHandler;
import com.elverel.domain.content.reducedresource.ExternalFilesLocator;
import com.elverel.domain.content.reducedresource.IReducedWorkbookService;
import com.elverel.domain.content.workbooks.IWorkbook;
import com.elverel.domain.content.workbooks.IWorkbookService;
import com.elverel.domain.content.workbooks.IWorkbookVersion;
import com.elverel.domain.content.workbooks.IWorkbookVersionService;
import com.elverel.domain.content.workbooks.entity.Workbook;
import com.elverel.domain.content.workbooks.exceptions.errorcodes.WorkbookErrorCode;
import com.elverel.domain.exceptions.ConnectionAuthenticationException;
import com.elverel.domain.exceptions.ConnectionOAuthException;
import com.elverel.domain.exceptions.ForbiddenOperationException;
import com.elverel.domain.keychain.IKeychainService;
import com.elverel.domain.publishing.service.IPublishingService;
import com.elverel.domain.publishing.workbook.IViewParamsComputer;
import com.elverel.domain.publishing.workbook.PublishWorkbookParams;
import com.elverel.domain.site.ISite;
import com.elverel.domain.site.ISiteService;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.keychain.Keychain;

import java.io.File;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Collectors;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang.BooleanUtils;
import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class WorkbookReverter implements IWorkbookReverter {

  static final Logger LOGGER = LoggerFactory.getLogger(WorkbookReverter.class);
  private final IWorkbookService m_workbookService;
  private final IAuthorizationService m_authorizationService;
  private final IPublishingService m_publishingService;
  private final IKeychainService m_keychainService;
  private final IViewParamsComputer m_viewParamsComputer;
  private final ISiteService m_siteService;
  private final WorkbookFileStoringHandler m_workbookFileStoringHandler;
  private final IWorkbookVersionService m_workbookVersionService;
  private final WorkbookFileEditor m_workbookFileEditor;
  private final ResourceFilePropertiesFactory m_resourceFilePropertiesFactory;
  private final IReducedWorkbookService m_reducedWorkbookService;
  private final ILocationService m_locationService;

  @Autowired
  public WorkbookReverter(
      IWorkbookService workbookService, IAuthorizationService authorizationService,
      IPublishingService publishingService, IKeychainService keychainService,
      IViewParamsComputer viewParamsComputer, ISiteService siteService,
      WorkbookFileStoringHandler workbookFileStoringHandler, IWorkbookVersionService workbookVersionService,
      WorkbookFileEditor workbookFileEditor, ResourceFilePropertiesFactory resourceFilePropertiesFactory,
      IReducedWorkbookService reducedWorkbookService, ILocationService locationService) {

    m_workbookService = workbookService;
    m_authorizationService = authorizationService;
    m_publishingService = publishingService;
    m_keychainService = keychainService;
    m_viewParamsComputer = viewParamsComputer;
    m_siteService = siteService;
    m_workbookFileStoringHandler = workbookFileStoringHandler;
    m_workbookVersionService = workbookVersionService;
    m_workbookFileEditor = workbookFileEditor;
    m_resourceFilePropertiesFactory = resourceFilePropertiesFactory;
    m_reducedWorkbookService = reducedWorkbookService;
    m_locationService = locationService;
  }

  /**
   * Returns null when the publish succeeds. A ConnectionAuthenticationException is returned when
   * the failing connection matches none of the supplied credentials, and thrown when it matches
   * one; any other failure propagates.
   */
  @Override
  public ConnectionAuthenticationException revertWorkbook(
      IAuthenticatedUser user, int workbookId, int version, IRevertResourceParams revertResourceParams,
      List<KeychainAttributes> credentials) throws Exception {

    Objects.requireNonNull(user);
    Objects.requireNonNull(revertResourceParams);

    // validate
    int siteId = user.getSiteId();
    ISite site = m_siteService.getSite(user, siteId);
    // Reverting needs version history on the caller's site; without it nothing is read or
    // published.
    if (!site.isVersionHistoryEnabled()) {
      throw new ForbiddenOperationException(WorkbookErrorCode.WORKBOOK_VERSION_HISTORY_NOT_ENABLED, "Cannot revert workbook, version history is not currently enabled.");
    }

    LOGGER.info(String.format("User %d reverting workbook %d to version %d.", user.getUserId(),
        workbookId, version));
    // This check must stay before the switch to the service process user, because the lookups
    // after that point no longer act with the caller's rights.
    m_workbookService.verifyUserCanManageVersions(user, workbookId);

    // Use the service process user from this point forward for all workbook interactions
    // All code above this depends on the callers permissions
    IAuthenticatedUser serviceProcessUser = m_authorizationService.getAuthenticatedServiceProcessUser(siteId);
    IWorkbook workbook = m_workbookService.findById(serviceProcessUser, workbookId);
    // The cast expects the structural object to be a Workbook entity; its name, description and
    // site id feed the publish.
    Workbook workbookEntity = (Workbook) workbook.getStructuralObject();

    // get the file of the version that we want to revert to
    ContentParams contentParams = new ContentParams(workbookId, ContentType.WORKBOOK);
    IContainer container = m_locationService.getContainerForContent(serviceProcessUser, contentParams);

    // revertToFile starts as the restored file of the requested version and is later replaced by
    // the file the reference edits produce.
    File revertToFile = m_workbookFileStoringHandler.restoreResourceRevisionFile(workbookEntity, version);
    IContainerParams containerParams = ContainerParams.fromContainer(container);
    // Metadata comes from the current workbook, not from the version: name, description and
    // container are the head's, and tags are left empty.
    PublishWorkbookParams.Builder builder = PublishWorkbookParams.Builder.create(
        new Metrics(revertResourceParams.getUserAgent(), revertResourceParams.getRequestId()), PublishingClientType.REVERT)
        .withContainerParams(containerParams)
        .withWorkbookName(workbookEntity.getName())
        .withDescription(workbookEntity.getDescription())
        .withHost(revertResourceParams.getHost())
        .withXmlbase(revertResourceParams.getXmlBase())
        .withTags(Collections.emptySet());

    IWorkbookVersion workbookVersion =
        m_workbookVersionService.findVersionByResourceIdAndVersionNumber(workbookEntity.getSiteId(), workbookId, version);

    // The head file is the currently published workbook, and its datasources are the targets that
    // the version's references are rewritten to.
    File headFile = m_workbookFileStoringHandler.getPublishedResourceFile(user, workbookEntity, false);
    ResourceFileProperties versionProperties = m_resourceFilePropertiesFactory.workbookProperties(revertToFile);
    ResourceFileProperties headProperties = m_resourceFilePropertiesFactory.workbookProperties(headFile);
    // Every extracted datasource in the version must also exist in the head, since the version's
    // extract references are pointed at the head's datasources; otherwise the revert is refused.
    if (!headProperties.containsAllExtractedDatasources(versionProperties)) {
      throw new ForbiddenOperationException(WorkbookErrorCode.WORKBOOK_REVERT_MISSING_EXTRACTS);
    }
    IFileEdit fileUpdate =
        m_workbookFileEditor.updateExtractReferences(versionProperties.getAllDatasources(), headProperties.getAllDatasources());

    // A non-null SOS type marks a version in the newer storage, whose root extract connections
    // must also be present in the head and rewritten; both edits are merged and applied as one.
    boolean newVersionStorage = workbookVersion.getSosType() != null;
    if (newVersionStorage) {
      if (!headProperties.containsAllRootExtractConnections(versionProperties)) {
        throw new ForbiddenOperationException(WorkbookErrorCode.WORKBOOK_REVERT_MISSING_EXTRACTS);
      }
      IFileEdit tdeConnectionUpdate = m_workbookFileEditor.updateRootExtractConnectionReferences(
          versionProperties.getAllDatasources(), headProperties.getAllDatasources());
      fileUpdate = fileUpdate.merge(tdeConnectionUpdate);
    }

    // From here revertToFile is the edited file, and both the view computation and the publish
    // read it.
    revertToFile = fileUpdate.apply(revertToFile);

    // If the version contains extracts or was stored reduced, the publish needs the external files
    // associated with the currently published workbook; without them it fails.
    boolean isReducedSosType = BooleanUtils.isTrue(workbookVersion.isContentReduced());
    if (versionProperties.hasExtracts() || isReducedSosType) {
      Optional<ExternalFilesLocator> externalFilesLocator =
          m_reducedWorkbookService.getExternalFilesAssociatedWithContent(ContentType.WORKBOOK, workbookId);
      if (!externalFilesLocator.isPresent()) {
        throw new ForbiddenOperationException(WorkbookErrorCode.WORKBOOK_REVERT_MISSING_EXTRACTS);
      }

      // Both flags are set together, so a version with extracts is published as reduced even if it
      // was not stored reduced.
      builder.withIsReducedTwbx(true).withExternalFilesLocator(externalFilesLocator.get());
    }

    builder.withTwbPath(revertToFile.getAbsolutePath())
        .withLanguageCode(revertResourceParams.getLocalizationInfo().getLanguageCode())
        .withLocaleCode(revertResourceParams.getLocalizationInfo().getLocaleCode());

    // This stays null if prepareViewsAndKeychains throws, and the finally block then has no
    // thumbnails to delete.
    List<PublishViewParams> viewParamsList = null;
    try {
      viewParamsList = prepareViewsAndKeychains(user, revertToFile, workbook, workbookVersion,
          builder, user.getSessionToken(), credentials);

      PublishWorkbookParams params = builder.build();
      m_publishingService.publishWorkbook(user, params);
    } catch (ConnectionAuthenticationException ex) {
      // rethrow if the failing connection was one the caller supplied credentials for
      Map<String, String> failedConnectionAttributes = ex.getConnectionAttributes();
      Optional<?> attributes = Optional.empty();

      if (credentials != null) {
        // A supplied credential matches when each of its connection attributes appears with the
        // same value among the failed connection's attributes; for example, supplied {server=a,
        // port=1} matches failed {server=a, port=1, class=x}. Credentials with null attributes are
        // skipped.
        attributes = credentials.stream()
                                .map(KeychainAttributes::getConnectionAttributes)
                                .filter(a -> a != null && failedConnectionAttributes.entrySet().containsAll(a.entrySet()))
                                .findAny();
      }

      if (attributes.isPresent()) {
        throw ex;
      }
      // The failure is handed back as a value for a connection the caller gave no credentials for,
      // and the publish did not complete.
      return ex;
    } finally {
      // delete thumbnails after publish is complete
      Optional.ofNullable(viewParamsList)
              .ifPresent(viewParam -> viewParam.forEach(view -> deleteFileQuietly(view.getThumbnailPath())));
    }
    return null;
  }

  /**
   * Builds the keychains, computes view params from the edited file, marks the views that were
   * unpublished in the version and stores both in the builder. It returns the views so the caller
   * can delete their thumbnails.
   */
  private List<PublishViewParams> prepareViewsAndKeychains(
      IAuthenticatedUser user, File revertToFile, IWorkbook workbook, IWorkbookVersion workbookVersion,
      PublishWorkbookParams.Builder builder, String workgroupSessionId,
      List<KeychainAttributes> credentials) throws Exception {

    // The user keychain is built from all supplied credentials and is used to compute views; only
    // credentials flagged for embedding go into the non-encrypted keychain passed to the publish.
    String userKeychain = m_keychainService.createUserKeychain(user, credentials);
    String nonEncryptedKeychain = null;

    if (credentials != null) {
      List<KeychainAttributes> saveKeychains = credentials.stream()
                                                          .filter(KeychainAttributes::getEmbedCredentials)
                                                          .collect(Collectors.toList());
      if (!saveKeychains.isEmpty()) {
        LOGGER.debug("Persisting credentials passed in with workbook");

        // saveKeychains is a filtered subset of credentials, so equal sizes mean every credential
        // is embedded, and the user keychain is reused instead of being built again.
        String embeddedKeychain = saveKeychains.size() == credentials.size() ? userKeychain
            : m_keychainService.createUserKeychain(user, saveKeychains);

        nonEncryptedKeychain = embeddedKeychain;
        builder.withNonEncryptedKeychain(nonEncryptedKeychain);
      }
    }

    // Holds the connection of the last OAuth retry; the loop ends only by returning the views or
    // by throwing.
    Map<String, String> retryConnection = null;
    while (true) {
      try {
        List<PublishViewParams> viewParamsList = m_viewParamsComputer.computeViewParams(user, revertToFile, workbook,
            userKeychain, workgroupSessionId, true);

        for (PublishViewParams viewParams : viewParamsList) {
          // The unpublished state of each view is taken by name from the version being restored.
          viewParams.setUnpublished(workbookVersion.isUnpublished(viewParams.getName()));
        }
        builder.withViewParamsList(viewParamsList);
        return viewParamsList;
      } catch (ConnectionOAuthException ex) {
        // retry once per connection with a managed OAuth keychain, only for server-managed OAuth clients
        Map<String, String> connection = ex.getConnectionAttributes();
        String oAuthClient = connection.get("oauth-client");
        // A second failure on the connection just retried means the managed keychain did not help,
        // so the exception is rethrown.
        if (connection.equals(retryConnection)) {
          throw ex;
        }

        // Only a missing oauth-client or the value server gets a retry; any other client value
        // fails at once.
        if (oAuthClient != null && !oAuthClient.equals("server")) {
          throw ex;
        }

        retryConnection = connection;
        // The managed OAuth keychain is merged into both the keychain used for the next view
        // computation and the one sent with the publish, and the publish is told to skip the OAuth
        // username lookup.
        Keychain embeddedOAuthKeychain = Keychain.createManagedOAuthKeychain(connection, ex.getDefaultUsername());
        Keychain userKeychainWithOAuth = new Keychain(userKeychain);
        userKeychainWithOAuth.mergeWith(embeddedOAuthKeychain);
        userKeychain = userKeychainWithOAuth.getString();

        Keychain nonEncryptedKeychainWithOAuth = new Keychain(nonEncryptedKeychain);
        nonEncryptedKeychainWithOAuth.mergeWith(embeddedOAuthKeychain);
        nonEncryptedKeychain = nonEncryptedKeychainWithOAuth.getString();
        builder.withNonEncryptedKeychain(nonEncryptedKeychain)
               .withSkipOAuthUsernameLookup(true);
      }
    }
  }

  private void deleteFileQuietly(String fileName) {
    // Blank names are skipped. FileUtils.deleteQuietly returns false both for a missing file and
    // for a failed delete, and either case is only logged.
    if (StringUtils.isNotBlank(fileName)) {
      File file = new File(fileName);

      boolean result = FileUtils.deleteQuietly(file);
      if (!result) {
        LOGGER.warn("Failed to delete file " + fileName + ". Ignoring the exception.");
      }
    }
  }

}
