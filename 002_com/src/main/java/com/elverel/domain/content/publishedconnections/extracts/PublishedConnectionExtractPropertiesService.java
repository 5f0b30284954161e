/*
 * Reads and updates the extract metadata kept on a published-connection revision, and pages
 * through the extract identifiers of many revisions. The read and update calls both start with
 * getAuthorizedRevision, which checks the caller is a service process user and loads the revision
 * in the caller's site. Both return a snapshot built by revisionToExtractProperties. An update
 * applies the optional fields of the params, merges and flushes through the two DAOs, then
 * publishes change notifications for active revisions. Streaming fetches pages lazily by revision
 * id, so each DAO query runs only when the consumer pulls past the previous page.
 */
package com.elverel.domain.content.publishedconnections.extracts;

import com.elverel.core.basedao.IPersistenceContextDao;
import com.elverel.domain.PagingParams;
import com.elverel.domain.content.publishedconnections.IExtractIdentifiersWithRevisionDetails;
import com.elverel.domain.content.publishedconnections.IExtractProperties;
import com.elverel.domain.content.publishedconnections.IPublishedConnectionExtractPropertiesService;
import com.elverel.domain.content.publishedconnections.ITableExtractProperties;
import com.elverel.domain.content.publishedconnections.UpdateExtractPropertiesParams;
import com.elverel.domain.content.publishedconnections.dao.IPublishedConnectionRevisionDao;
import com.elverel.domain.content.publishedconnections.entity.ExtractVersion;
import com.elverel.domain.content.publishedconnections.entity.PublishedConnection;
import com.elverel.domain.content.publishedconnections.entity.Revision;
import com.elverel.domain.content.publishedconnections.entity.RevisionExtractResult;
import com.elverel.domain.content.publishedconnections.entity.RevisionTable;
import com.elverel.domain.content.publishedconnections.entity.RevisionType;
import com.elverel.domain.content.publishedconnections.exceptions.PublishedConnectionExtractEncryptionEnforcedException;
import com.elverel.domain.content.publishedconnections.interfaceadapters.ExtractIdentifiersImpl;
import com.elverel.domain.content.publishedconnections.interfaceadapters.ExtractIdentifiersWithRevisionDetailsImpl;
import com.elverel.domain.content.publishedconnections.interfaceadapters.ExtractPropertiesImpl;
import com.elverel.domain.content.publishedconnections.observers.PublishedConnectionEventParams;
import com.elverel.domain.content.publishedconnections.observers.PublishedConnectionTableEventParams;
import com.elverel.domain.content.publishedconnections.permissions.PermissionsEvaluator;
import com.elverel.domain.extractdata.IExtractDataService;
import com.elverel.domain.extractdata.model.ExtractableResourceType;
import com.elverel.domain.extracts.ExtractEncryptionMode;
import com.elverel.domain.observation.IVizportalNotificationService;
import com.elverel.domain.observation.Topic;
import com.elverel.domain.site.ISite;
import com.elverel.domain.site.ISiteService;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.instrumentation.Instrumented;

import java.time.Instant;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.annotation.Nonnull;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

/**
 * Implementation of {@link IPublishedConnectionExtractPropertiesService}.
 */
@Service
public class PublishedConnectionExtractPropertiesService implements IPublishedConnectionExtractPropertiesService {

  /**
   * Built with getClass(), so a subclass logs under its own class name rather than this one.
   */
  protected Logger m_logger = LoggerFactory.getLogger(getClass());

  private final IPublishedConnectionRevisionDao m_revisionDao;

  private final IPersistenceContextDao m_persistenceContextDao;

  private final PermissionsEvaluator m_permissions;

  private final IVizportalNotificationService m_vizportalNotificationService;

  private final ISiteService m_siteService;

  private final IExtractDataService m_extractDataService;

  /**
   * Used only to build the revision-level object id that the extract data service needs when
   * deleting an extract under enforced encryption.
   */
  private final ExtractObjectIdParser m_extractObjectIdParser;

  @Autowired
  public PublishedConnectionExtractPropertiesService(
      final IPublishedConnectionRevisionDao revisionDao,
      final IPersistenceContextDao persistenceContextDao,
      final PermissionsEvaluator permissions,
      final IVizportalNotificationService notificationService,
      final ISiteService siteService,
      final IExtractDataService extractService,
      final ExtractObjectIdParser extractObjectIdParser) {
    m_revisionDao = revisionDao;
    m_persistenceContextDao = persistenceContextDao;
    m_permissions = permissions;
    m_vizportalNotificationService = notificationService;
    m_siteService = siteService;
    m_extractDataService = extractService;
    m_extractObjectIdParser = extractObjectIdParser;
  }

  /**
   * rollbackFor covers every Exception, so checked exceptions also roll back; REQUIRED joins a
   * caller's transaction if one is open.
   */
  @Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRED)
  @Instrumented("service.publishedConnectionExtractProperties.getExtractProperties")
  @Override
  public IExtractProperties getExtractProperties(final IAuthenticatedUser actor, final UUID revLuid) {
    final Revision revision = getAuthorizedRevision(actor, revLuid);
    return revisionToExtractProperties(revision);
  }

  @Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRED)
  @Instrumented("service.publishedConnectionExtractProperties.updateExtractProperties")
  @Override
  public IExtractProperties updateExtractProperties(final IAuthenticatedUser actor,
      final UUID revLuid,
      final UpdateExtractPropertiesParams params) {
    final Revision revision = getAuthorizedRevision(actor, revLuid);

    // When the site's mode is ENFORCED, none of the params are written: the method only cleans up
    // and throws.
    final ExtractEncryptionMode extractEncryptionMode =
        m_siteService.getExtractEncryptionModeLocked(actor.getSiteId(), false);

    if (ExtractEncryptionMode.ENFORCED.equals(extractEncryptionMode)) {
      //  Clean up any existing extracts
      if (revision.getExtractId().isPresent() && params.getExtractId().isPresent()) {
        final String extractableResourceObjectId = m_extractObjectIdParser
            .toRevisionLevelObjectId(revision.getPublishedConnection().getLuid(),
                revision.getLuid());
        m_extractDataService.deleteExtractByExtractId(
            extractableResourceObjectId,
            ExtractableResourceType.PUBLISHED_CONNECTION,
            revision.getExtractId().get(),
            actor);
      }
      // Thrown after any cleanup, so enforced sites never reach the merge or the notifications;
      // the exception carries the mode's API name.
      throw new PublishedConnectionExtractEncryptionEnforcedException(revLuid,
          extractEncryptionMode.getApiName());
    }

    // Collects the LUIDs of tables whose refresh time was set, to send in the table-upserted
    // notification.
    final Set<UUID> tablesChangedLuids = new HashSet<>();
    // Table refresh times are applied only when the extract id or result version differs from the
    // stored one. For example, stored id "a" with params id "a" and no result version leaves all
    // tables untouched even if table updates were sent.
    if (paramsUpdateExtract(revision, params)) {
      for (final UpdateExtractPropertiesParams.TableUpdate tableUpdate : params.getTableUpdates()) {
        // A table update whose LUID is not on this revision is skipped without error.
        revision.getTableForLuid(tableUpdate.getTableLuid()).ifPresent(revisionTable -> {
          revisionTable.setExtractRefreshedAt(tableUpdate.getTableExtractRefreshedAt());

          // The revision's refresh time tracks the latest table time seen: starting from null, a
          // table at 10:00 sets it to 10:00 and a later table at 09:00 leaves it at 10:00.
          if (revision.getExtractRefreshedAt() == null
              || revision.getExtractRefreshedAt().isBefore(tableUpdate.getTableExtractRefreshedAt())) {
            revision.setExtractRefreshedAt(tableUpdate.getTableExtractRefreshedAt());
          }

          tablesChangedLuids.add(revisionTable.getPublishedConnectionTableLuid());
        });
      }
    }

    // These setters run after paramsUpdateExtract, so the change check compares params against the
    // values stored before this call; moving them earlier would make every id look unchanged.
    params.getExtractSize().ifPresent(revision::setExtractSize);
    params.getExtractId().ifPresent(revision::setExtractId);
    params.getExtractResultVersion().ifPresent(revision::setExtractResultVersion);

    params.getExtractPendingCommandId().ifPresent(revision::setExtractPendingCommandId);

    // Runs after the pending-command setter, so when a params object both sets and clears the id,
    // the clear wins.
    if (params.getClearExtractPendingCommandId()) {
      revision.setExtractPendingCommandId(null);
    }

    // Only sets tables valid; a false flag leaves existing validity as it is.
    if (params.getMarkExtractValid()) {
      for (final RevisionTable revisionTable : revision.getTables()) {
        revisionTable.setExtractValid(true);
      }
    }

    // Maps the param's version to the entity ExtractVersion through its value.
    if (params.getExtractVersion().isPresent()) {
      revision.setExtractVersion(
          ExtractVersion.valueOf(params.getExtractVersion().get().getValue()));
    }

    m_logger.info("Updating extract properties of revision {} from {}", revision, params);

    // Flushing here sends the SQL before notifications go out, so a database error surfaces and
    // stops the method before any listener hears of the change.
    m_revisionDao.merge(revision);
    m_persistenceContextDao.flush();

    // Only ACTIVE revisions produce notifications; other revision types are saved silently.
    if (revision.getRevisionType() == RevisionType.ACTIVE) {
      final PublishedConnection pconn = revision.getPublishedConnection();
      m_vizportalNotificationService.publish(
          Topic.PUBLISHED_CONNECTION_UPDATED,
          new PublishedConnectionEventParams.Builder()
              .setPublishedConnectionLuid(pconn.getLuid().toString())
              .setPublishedConnectionId(pconn.getId())
              .setSiteId(pconn.getSiteId())
              .build());

      // The table event is sent only when at least one table's refresh time was set in this call.
      if (!tablesChangedLuids.isEmpty()) {
        m_vizportalNotificationService.publish(
            Topic.PUBLISHED_CONNECTION_TABLE_UPSERTED,
            new PublishedConnectionTableEventParams.Builder()
                .setSiteId(pconn.getSiteId())
                .setTableLuids(tablesChangedLuids)
                .build());
      }
    }

    return revisionToExtractProperties(revision);
  }

  @Override
  public Stream<IExtractIdentifiersWithRevisionDetails> streamExtractIdentifiers(
      final IAuthenticatedUser actor,
      final Optional<Integer> siteId) {

    // Pages are chained by revision id. The null seed passes the predicate and yields the first
    // page from 0. Each next page starts one past the last row's revision id, e.g. a page ending
    // at id 742 asks for 743 onward. An empty page fails the predicate and ends the stream.
    final Stream<List<RevisionExtractResult>> resultPageStream = Stream.iterate(null,
        lastPage -> lastPage == null || !lastPage.isEmpty(),
        lastPage -> {
          final int startIndex;
          if (lastPage == null) {
            startIndex = 0;
          } else {
            final RevisionExtractResult lastResult = lastPage.get(lastPage.size() - 1);
            startIndex = lastResult.getRevisionId() + 1;
          }
          final PagingParams pagingParams = new PagingParams(startIndex, EXTRACT_RESULT_PAGE_SIZE);
          if (siteId.isPresent()) {
            return m_revisionDao.listSiteExtractResults(siteId.get(), pagingParams);
          }
          return m_revisionDao.listAllExtractResults(pagingParams);
        }
    );
    // The filter drops the null seed, which Stream.iterate emits as the first element.
    return resultPageStream
        .filter(Objects::nonNull)
        .flatMap(Collection::stream)
        .map(result -> {
          // One site lookup per result row, used to turn the row's site id into the site LUID.
          ISite site = m_siteService.getSite(result.getSiteId());
          return ExtractIdentifiersWithRevisionDetailsImpl.newBuilder()
              .withExtractIdentifiers(new ExtractIdentifiersImpl(
                  result.getExtractId(),
                  result.getExtractResultId()))
              .withSiteLuid(UUID.fromString(site.getLuid()))
              .withPublishedConnectionLuid(result.getPconnLuid())
              .withRevisionLuid(result.getRevisionLuid())
              .withRevisionType(result.getRevisionType().toDomainInterfaceType())
              .build();
        });
  }

  /**
   * True when the params carry an extract id or result version that differs from the revision's
   * current one.
   */
  private static boolean paramsUpdateExtract(final Revision revision,
      final UpdateExtractPropertiesParams params) {
    return isExtractIdChanged(revision, params) || isExtractResultVersionChanged(revision, params);
  }

  private static boolean isExtractResultVersionChanged(
      final Revision revision,
      final UpdateExtractPropertiesParams params) {
    // Compares the two Optionals directly, so an absent stored version counts as changed once the
    // params supply one.
    return params.getExtractResultVersion().isPresent()
        && !params.getExtractResultVersion().equals(revision.getExtractResultVersion());
  }

  private static boolean isExtractIdChanged(final Revision revision,
      final UpdateExtractPropertiesParams params) {
    return params.getExtractId().isPresent() && !params.getExtractId().equals(revision.getExtractId());
  }

  /**
   * Fetch the Published Connection Revision after checking that the actor is a service process user.
   *
   * @param actor   The user making the request
   * @param revLuid The internal LUID of the revision
   * @return the Revision for the given LUID
   */
  private Revision getAuthorizedRevision(final IAuthenticatedUser actor, final UUID revLuid) {
    // The permission check runs before the lookup, so a caller who is not a service process user
    // never causes a revision to be loaded.
    m_permissions.checkIsServiceProcessUser(actor);

    // The lookup is scoped to the actor's site, so a revision LUID from another site is not looked
    // up there.
    Revision revision = m_revisionDao.findByLuid(actor.getSiteId(), revLuid.toString());
    m_logger.info("Revision retrieved to get extract properties: " + revision);
    return revision;
  }

  /**
   * Prepare the {@link IExtractProperties} values from {@link Revision} and nested
   * {@link RevisionTable}s.
   *
   * @param revision the revision to be used as the source of values
   * @return the newly created IExtractProperties.
   */
  @Nonnull
  private IExtractProperties revisionToExtractProperties(final Revision revision) {
    //create mapping for IExtractProperties.
    final Map<UUID, ITableExtractProperties> tablePropertiesByLuid = revision.getTables().stream()
        .collect(Collectors.toMap(
            RevisionTable::getPublishedConnectionTableLuid,
            t -> new ITableExtractProperties() {

              // Both accessors delegate to the table entity; getExtractUpdatedAt reports the
              // table's refresh time.
              @Override
              public boolean isExtractValid() {
                return t.isExtractValid();
              }

              @Override
              public Instant getExtractUpdatedAt() {
                return t.getExtractRefreshedAt();
              }
            }
        ));
    // Absent Optionals on the revision become nulls in the built properties.
    return ExtractPropertiesImpl.newBuilder()
        .withExtractId(revision.getExtractId().orElse(null))
        .withExtractResultVersion(revision.getExtractResultVersion().orElse(null))
        .withExtractPendingCommandId(revision.getExtractPendingCommandId().orElse(null))
        .withExtractRefreshedAt(revision.getExtractRefreshedAt())
        .withExtractImmutable(revision.isExtractImmutable())
        .withExtractVersion(revision.getExtractVersion().orElse(null))
        .withTablePropertiesByLuid(tablePropertiesByLuid)
        .build();
  }

  /**
   * Number of rows requested per DAO call while streaming extract identifiers.
   */
  private static final int EXTRACT_RESULT_PAGE_SIZE = 500;
}
