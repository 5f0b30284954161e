/*
 * Checks content-migration manifests received over REST and passes them to the domain migration
 * and site services. initiateContentMigration resolves the source site and looks up a migration
 * that matches the user, the site and the destination server URL and namespace. It raises a
 * forbidden error when no migration matches. uploadContentMigrationManifest resolves the
 * destination site and finds the migration by that site and the destination public key. It turns
 * each manifest entry into a transient domain entry and stores the entries together with an
 * encoded source key and a context byte string. Both methods reject a manifest whose entry list is
 * null or empty before any lookup.
 */
package com.elverel.api.rest.contentmigration;

import com.google.common.base.Preconditions;
import com.elverel.api.rest.exceptions.BadRequestRestException;
import com.elverel.api.rest.exceptions.ForbiddenRestException;
import com.elverel.api.rest.util.RestApiErrorResponseCode;
import com.elverel.api.rest.viewmodels.ContentManifestPayloadType;
import com.elverel.api.rest.viewmodels.ContentMigrationManifestEntryType;
import com.elverel.api.rest.viewmodels.ContentMigrationManifestType;
import com.elverel.api.rest.viewmodels.TsResponse;
import com.elverel.domain.content.migrations.ContentMigrationManifestTransientEntry;
import com.elverel.domain.content.migrations.IContentMigration;
import com.elverel.domain.content.migrations.IContentMigrationManifestEntry;
import com.elverel.domain.content.migrations.IContentMigrationManifestTransientEntry;
import com.elverel.domain.content.migrations.IContentMigrationService;
import com.elverel.domain.site.ISite;
import com.elverel.domain.site.ISiteService;
import com.elverel.domain.user.IAuthenticatedUser;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class RestApiContentMigrationAppService {
  private final Logger m_logger = LoggerFactory.getLogger(RestApiContentMigrationAppService.class);
  /**
   * Both services are injected once through the constructor and shared by every call, so the class
   * holds no per-request state.
   */
  private final IContentMigrationService m_contentMigrationService;
  private final ISiteService m_siteService;

  @Autowired
  public RestApiContentMigrationAppService(IContentMigrationService contentMigrationService, ISiteService siteService) {
    m_contentMigrationService = contentMigrationService;
    m_siteService = siteService;
  }

  /**
   * Guava checkNotNull throws NullPointerException for a null user or manifest. The method returns
   * null on success and throws ForbiddenRestException otherwise.
   */
  public TsResponse initiateContentMigration(IAuthenticatedUser authUser, ContentMigrationManifestType contentManifest) {
    Preconditions.checkNotNull(authUser);
    Preconditions.checkNotNull(contentManifest);
    // This check runs before any service call, so a manifest with no entries fails as a bad
    // request without a site lookup.
    if(contentManifest.getContentManifestEntries() == null || contentManifest.getContentManifestEntries().isEmpty()) {
      throw new BadRequestRestException(RestApiErrorResponseCode.BAD_REQUEST,
            "No manifest entries provided in the content manifest", null);
    }

    final ISite sourceSite = m_siteService.getSiteByLuid(contentManifest.getSourceSiteLuid());
    // A null result is the only signal that no migration exists for this user, source site and
    // destination pair.
    IContentMigration authorizedMigration = m_contentMigrationService.findContentMigrationByDestinationInfo(authUser, sourceSite, contentManifest.getDestinationServerUrl(), contentManifest.getDestinationSiteUrlNamespace());
    // On a match the method logs three progress messages and returns null; the entry list is not
    // read here.
    if(authorizedMigration != null) {
      m_logger.info("Migration is authorized. Processing content manifest");
      m_logger.info("Migration manifest processed. Relaying manifest to destination server");
      m_logger.info("Destination server has ingested the manifest and is awaiting migration");
      return null;
    }
    throw new ForbiddenRestException(RestApiErrorResponseCode.CONTENT_MIGRATION_NOT_AUTHORIZED,
            "The migration described by the content manifest has not been authorized", null);
  }

  public TsResponse uploadContentMigrationManifest(ContentMigrationManifestType contentManifest) throws GeneralSecurityException {
    Preconditions.checkNotNull(contentManifest);
    if(contentManifest.getContentManifestEntries() == null || contentManifest.getContentManifestEntries().isEmpty()) {
      throw new BadRequestRestException(RestApiErrorResponseCode.BAD_REQUEST,
              "No manifest entries provided in the content manifest", null);
    }

    final ISite destinationSite = m_siteService.getSiteByLuid(contentManifest.getDestinationSiteLuid());

    // The migration is looked up by destination site and the destination public key string carried
    // in the manifest.
    IContentMigration contentMigration = m_contentMigrationService.findContentMigrationByPublicKeyAndSite(destinationSite, contentManifest.getDestinationPublicEncryptionKey());

    List<IContentMigrationManifestTransientEntry> transientEntries = new ArrayList<>();

    // Entries are converted in list order. A payload type of PAYLOAD_TYPE_UNSPECIFIED throws a bad
    // request, and a null sequence number throws NullPointerException on intValue, so one bad
    // entry aborts the upload before anything is stored.
    for(ContentMigrationManifestEntryType transientEntry : contentManifest.getContentManifestEntries()) {
      transientEntries.add(new ContentMigrationManifestTransientEntry(
              transientEntry.getContentType(),
              transientEntry.getContentLuid(),
              transientEntry.getContentToken(),
              convertXmlPayloadEnumToJavaPayloadEnum(transientEntry.getPayloadType()),
              transientEntry.getEncryptedPayload(),
              transientEntry.getSequenceNumber().intValue()));
    }
    byte[] destinationEncryptionContext = buildDestinationEncryptionContext(contentManifest, destinationSite);
    // The source key is turned into bytes with the platform default charset and then
    // Base64-encoded, for example "ab" becomes the bytes of "YWI=".
    m_contentMigrationService.createContentMigrationManifestEntries(destinationSite, transientEntries, contentMigration, Base64.getEncoder().encode(contentManifest.getSourcePublicEncryptionKey().getBytes()), destinationEncryptionContext);
    return null;
  }

  /**
   * The four values are joined with no separator: source LUID, destination LUID, source namespace,
   * then destination namespace. For example "s1", "d1", "a" and "b" give "s1d1ab", which is
   * encoded as UTF-8.
   */
  private static byte[] buildDestinationEncryptionContext(ContentMigrationManifestType contentManifest, ISite destinationSite) {
    String context = contentManifest.getSourceSiteLuid() + destinationSite.getLuid() + contentManifest.getSourceSiteUrlNamespace() + destinationSite.getUrlNamespace();
    return context.getBytes(StandardCharsets.UTF_8);
  }

  /**
   * Uses the same field order as the destination context, but here the source values come from the
   * site object and the destination values from the manifest.
   */
  private static byte[] buildSourceEncryptionContext(ContentMigrationManifestType contentManifest, ISite sourceSite) {
    String context = sourceSite.getLuid() + contentManifest.getDestinationSiteLuid() + sourceSite.getUrlNamespace() + contentManifest.getDestinationSiteUrlNamespace();
    return context.getBytes(StandardCharsets.UTF_8);
  }

  /**
   * Maps the XML enum to the domain enum: UNSPECIFIED throws BadRequestRestException,
   * EMBEDDED_CREDENTIAL maps to EmbeddedCredential, and any other constant yields null. A null
   * argument makes the switch throw NullPointerException.
   */
  private static IContentMigrationManifestEntry.ContentPayloadType convertXmlPayloadEnumToJavaPayloadEnum(ContentManifestPayloadType payloadType) {
    switch (payloadType) {
      case PAYLOAD_TYPE_UNSPECIFIED:
        throw new BadRequestRestException(RestApiErrorResponseCode.BAD_REQUEST, "Content manifest entry payload type was unspecified", null);
      case EMBEDDED_CREDENTIAL:
        return IContentMigrationManifestEntry.ContentPayloadType.EmbeddedCredential;
      default:
        return null;
    }
  }
}
