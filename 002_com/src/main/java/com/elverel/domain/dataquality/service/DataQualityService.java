/*
 * Manages data quality indicators attached to server content items: it reads, creates, updates and
 * deletes them on behalf of an authenticated user and scopes every lookup to that user's site.
 * Public entry points validate the indicator name, the message length, feature flags and
 * permissions, then delegate to the indicator DAO. Writes go through package-private methods
 * marked transactional. After each write, the service audits the batch once and, for each affected
 * content item, publishes a notification and registers an observer callback that runs after the
 * transaction commits. Entities are turned into indicators with the viewing user's locale and time
 * zone, and the owner's display name is blanked when the permissions helper says so. One
 * service-process-only path writes internal indicators with caller-supplied metadata and owner,
 * and another removes indicators for deleted content.
 */
package com.elverel.domain.dataquality.service;

import static com.elverel.domain.dataquality.metadata.DataQualityMetadataSerializer.generateFormattedMessage;
import static com.elverel.domain.dataquality.service.DataQualityActionsPermissionsHelper.containsDataManagementFeature;
import static com.elverel.domain.dataquality.service.DataQualityActionsPermissionsHelper.validateId;
import static com.elverel.domain.dataquality.service.DataQualityActionsPermissionsHelper.validateInternalIndicatorName;
import static com.elverel.domain.dataquality.service.DataQualityActionsPermissionsHelper.validatePublicIndicatorName;
import static com.elverel.domain.dataquality.service.DataQualityActionsPermissionsHelper.validateSameCategoryIndicatorNames;

import com.google.common.collect.HashBasedTable;
import com.google.common.collect.Table;
import com.elverel.core.localization.ILocalizedStrings;
import com.elverel.domain.content.ContentType;
import com.elverel.domain.content.IContentItem;
import com.elverel.domain.content.IServerContentService;
import com.elverel.domain.content.dataquality.metadata.DataQualityIndicatorLifeCycleEventType;
import com.elverel.domain.content.dataquality.metadata.IDataQualityIndicatorChangeMetadata;
import com.elverel.domain.dataquality.DataQualityEventParams;
import com.elverel.domain.dataquality.IDataQualityIndicator;
import com.elverel.domain.dataquality.IDataQualityIndicator.IndicatorCategory;
import com.elverel.domain.dataquality.IDataQualityIndicator.IndicatorName;
import com.elverel.domain.dataquality.IDataQualityService;
import com.elverel.domain.dataquality.dao.IDataQualityIndicatorDao;
import com.elverel.domain.dataquality.entity.DataQualityIndicatorEntity;
import com.elverel.domain.dataquality.exceptions.errorcodes.DataQualityErrorCode;
import com.elverel.domain.dataquality.observers.DataQualityChangesObservationSupport;
import com.elverel.domain.dataquality.observers.DataQualityIndicatorChangeMetadata;
import com.elverel.domain.exceptions.NotFoundException;
import com.elverel.domain.observation.IVizportalNotificationService;
import com.elverel.domain.observation.Topic;
import com.elverel.domain.search.ISearchServiceItem;
import com.elverel.domain.site.ISiteService;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.domain.user.IUserService;
import com.elverel.domain.user.SystemUserId;
import com.elverel.model.auditing.IAuditService;
import com.elverel.utils.time.SystemTimeZone;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.TimeZone;
import java.util.UUID;
import java.util.function.Function;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.apache.commons.lang3.LocaleUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.transaction.support.TransactionSynchronization;
import org.springframework.transaction.support.TransactionSynchronizationManager;

@Service
public class DataQualityService implements IDataQualityService {
    private static final Logger LOGGER = LoggerFactory.getLogger(DataQualityService.class);
    /**
     * Metadata stored for every user-driven create and update; only
     * addOrUpdateDataQualityIndicatorInternal passes in its own metadata string.
     */
    private static final String EMPTY_METADATA = "{}";

    private final IDataQualityIndicatorDao m_dataQualityIndicatorDao;
    private final IVizportalNotificationService m_vizportalNotificationService;
    private final IUserService m_userService;
    private final ILocalizedStrings m_localizedStrings;
    private final DataQualityActionsPermissionsHelper m_dataQualityActionsPermissionsHelper;
    private final IAuditService m_auditService;
    /**
     * Used only inside the after-commit callback that notifyObservers registers, so observers are
     * never called for work that is rolled back.
     */
    private final DataQualityChangesObservationSupport m_observationSupport;
    private final IServerContentService m_serverContentService;
    private final ISiteService m_siteService;

    @Autowired
    public DataQualityService(
            final IDataQualityIndicatorDao dataQualityIndicatorDao,
            final IVizportalNotificationService vizportalNotificationService,
            final IUserService userService, final ILocalizedStrings localizedStrings,
            final DataQualityActionsPermissionsHelper dataQualityActionsPermissionsHelper,
            final IAuditService auditService, @Lazy final DataQualityChangesObservationSupport observationSupport, final IServerContentService serverContentService, final ISiteService siteService) {
        m_dataQualityIndicatorDao = dataQualityIndicatorDao;
        m_vizportalNotificationService = vizportalNotificationService;
        m_userService = userService;
        m_localizedStrings = localizedStrings;
        m_dataQualityActionsPermissionsHelper = dataQualityActionsPermissionsHelper;
        m_auditService = auditService;
        m_observationSupport = observationSupport;
        m_serverContentService = serverContentService;
        m_siteService = siteService;
    }

    /**
     * Looks up the indicator by numeric id within the user's site and throws NotFoundException
     * when nothing matches. It then checks view permission against the content the indicator
     * belongs to, not against the indicator itself, so a user who may view that content may see
     * the indicator. Only after both steps is the entity converted for display.
     */
    public IDataQualityIndicator getDataQualityIndicator(final IAuthenticatedUser user, final long id) {
        final DataQualityIndicatorEntity dataQualityIndicatorEntity =
                m_dataQualityIndicatorDao.getDataQualityIndicator(user.getSiteId(), id);
        if(dataQualityIndicatorEntity == null) {
            throw new NotFoundException(DataQualityErrorCode.INVALID_ID,
                    "Data quality indicator with id " + id + " not found.");
        }

        // The entity keeps the content type as a string, so it is converted back to the enum
        // before it goes to the permission helper.
        ContentType contentType = ContentType.fromString(dataQualityIndicatorEntity.getContentType());
        m_dataQualityActionsPermissionsHelper.checkUserMayViewIndicators(user, contentType,
                dataQualityIndicatorEntity.getContentId());
        return toIndicator(dataQualityIndicatorEntity, user);
    }

    /**
     * Same flow as the numeric-id lookup, but the LUID is parsed and validated before any DAO
     * call, so a malformed string fails before the database is queried.
     */
    public IDataQualityIndicator getDataQualityIndicator(final IAuthenticatedUser user, final String luid) {
        final UUID uuid = DataQualityActionsPermissionsHelper.parseAndValidateLuid(luid);
        final DataQualityIndicatorEntity dataQualityIndicatorEntity =
                m_dataQualityIndicatorDao.getDataQualityIndicator(user.getSiteId(), uuid);
        if(dataQualityIndicatorEntity == null) {
            throw new NotFoundException(DataQualityErrorCode.INVALID_LUID,
                    "Data quality indicator with luid " + uuid + " not found.");
        }

        ContentType contentType = ContentType.fromString(dataQualityIndicatorEntity.getContentType());
        m_dataQualityActionsPermissionsHelper.checkUserMayViewIndicators(user, contentType,
                dataQualityIndicatorEntity.getContentId());
        return toIndicator(dataQualityIndicatorEntity, user);
    }

    /**
     * The view permission is checked before the DAO query runs. Categories are expanded through
     * getNames, which keeps internal-only names, so internal indicators in the requested
     * categories are returned as well.
     */
    @Override
    public Collection<IDataQualityIndicator> getDataQualityIndicators(final IAuthenticatedUser user,
                                                               final ContentType contentType,
                                                               final int contentId,
                                                               final Collection<IndicatorCategory> categories) {
        m_dataQualityActionsPermissionsHelper.checkUserMayViewIndicators(user, contentType, contentId);
        final Collection<DataQualityIndicatorEntity> indicators = m_dataQualityIndicatorDao
                .getDataQualityIndicators(user.getSiteId(), contentId, contentType.name(), getNames(categories));
        return toIndicators(indicators, user);
    }

    /**
     * Batch form of the lookup, returning indicators grouped by content id. The view check covers
     * the whole id collection in one call, and duplicate ids are removed before the query.
     */
    public Map<Integer, Collection<IDataQualityIndicator>> getDataQualityIndicators(
                                                               final IAuthenticatedUser user,
                                                               final ContentType contentType,
                                                               final Collection<Integer> contentIds,
                                                               final Collection<IndicatorCategory> categories) {
        // An empty id collection returns at once, so neither the permission check nor the DAO
        // query runs.
        if (contentIds.isEmpty()) return Collections.emptyMap();

        m_dataQualityActionsPermissionsHelper.checkUserMayViewIndicators(user, contentType, contentIds);
        Collection<DataQualityIndicatorEntity> indicators = m_dataQualityIndicatorDao
                .getDataQualityIndicators(user.getSiteId(), new HashSet<>(contentIds), contentType.name(),
                                          getNames(categories));

        if(indicators.isEmpty()) {
            return Collections.emptyMap();
        }
        // Content ids that have no matching indicator do not appear as keys. For example, ids {5,
        // 7} where only content 5 has two indicators give {5: [a, b]}, with no entry for 7.
        return toIndicators(indicators, user)
                .stream()
                .collect(Collectors.groupingBy(IDataQualityIndicator::getContentId))
                .entrySet()
                .stream()
                .collect(Collectors.toMap(entry -> entry.getKey(), entry -> entry.getValue()));
    }

    /**
     * Works as an upsert per category. If the content already has any public indicator in the same
     * category as the requested name, that row is updated, and it may be renamed to the requested
     * name. Otherwise a new row is created. For example, adding name B to content that already
     * holds public name A of the same category updates the A row to B instead of adding a second
     * row. Internal-only indicators are not looked up here, so they are never overwritten.
     */
    public IDataQualityIndicator addDataQualityIndicator(final IAuthenticatedUser user, final ContentType contentType,
            final int contentId, final IndicatorName indicatorName, final boolean isActive, final String message, final boolean isSevere) {
        final IndicatorCategory category = indicatorName.getIndicatorCategory();
        m_dataQualityActionsPermissionsHelper.validateDataQualityFeature(contentType, indicatorName);
        // Cataloging is only required when the category and content type combination needs the
        // data management feature. Other combinations skip this check.
        if (containsDataManagementFeature(category, Set.of(contentType))) {
            m_dataQualityActionsPermissionsHelper.verifyCatalogingEnabled(user);
        }
        validatePublicIndicatorName(indicatorName);
        m_dataQualityActionsPermissionsHelper.validateMessageLength(message, true);

        // The content item is loaded before the permission check because the check needs the item
        // itself. The same item is later passed on so events can be raised for it.
        final IContentItem contentItem = m_serverContentService.getItemById(user, contentType, contentId);
        m_dataQualityActionsPermissionsHelper.checkUserMayAddOrUpdateIndicators(user, contentItem, category);

        // findAny takes whichever row the DAO returns first. If more than one public indicator of
        // the category exists, only that one row is updated.
        final Optional<DataQualityIndicatorEntity> existingPublicIndicatorEntity = m_dataQualityIndicatorDao
                .getDataQualityIndicators(user.getSiteId(), contentId, contentType.toString(), getPublicNames(Set.of(category))).stream().findAny();
        final int userId = user.getUserId();
        final String userFriendlyName = getUserFriendlyName(user);

        return existingPublicIndicatorEntity.isPresent() ?
                updateDataQualityIndicator(user, userId, userFriendlyName, existingPublicIndicatorEntity.get(), isActive, message, indicatorName, isSevere, contentItem)
                : createDataQualityIndicator(user, userId, userFriendlyName, contentType, contentId, indicatorName, isActive, message, isSevere);
    }

    /**
     * Bulk upsert over many content items, possibly of several types. Each item's existing public
     * indicator in the category is updated, and a new one is created for each item that has none.
     * The whole set is validated and permission-checked before any write, and update events and
     * create events are raised separately for the two groups.
     */
    public Collection<IDataQualityIndicator> addOrUpdateDataQualityIndicators(final IAuthenticatedUser user,
                                                                              final Collection<IContentItem> items,
                                                                              final IndicatorName indicatorName, final boolean isActive, final String message, final boolean isSevere) {
        final IndicatorCategory category = indicatorName.getIndicatorCategory();

        // Items are grouped by content type so that feature validation runs once per type and
        // existing indicators are fetched with one DAO query per type.
        final Map<ContentType, List<IContentItem>> contentItemsByType = items.stream().collect(Collectors.groupingBy(IContentItem::getType));

        contentItemsByType.keySet().forEach(contentType -> m_dataQualityActionsPermissionsHelper.validateDataQualityFeature(contentType, indicatorName));
        if (containsDataManagementFeature(category, contentItemsByType.keySet())) {
            m_dataQualityActionsPermissionsHelper.verifyCatalogingEnabled(user);
        }
        validatePublicIndicatorName(indicatorName);
        m_dataQualityActionsPermissionsHelper.validateMessageLength(message, true);

        final int siteId = user.getSiteId();
        m_dataQualityActionsPermissionsHelper.checkUserMayAddOrUpdateIndicators(user, items, category);

        // Indexes the existing entities by their stored content type string and content id, so
        // that whether an item already has an indicator is a constant-time lookup.
        final Table<String, Integer, DataQualityIndicatorEntity> entitiesTable = HashBasedTable.create();
        final Set<String> indicatorNames = getPublicNames(Set.of(category));

        final Set<DataQualityIndicatorEntity> entitiesToUpdate = contentItemsByType.entrySet().stream()
                .map(entry -> m_dataQualityIndicatorDao
                        .getDataQualityIndicators(siteId, toContentIds(entry.getValue()), entry.getKey().name(), indicatorNames))
                .flatMap(Collection::stream)
                .collect(Collectors.toSet());

        entitiesToUpdate.forEach(entity -> entitiesTable.put(entity.getContentType(), entity.getContentId(), entity));

        // Splits the input into two disjoint sets: items with an existing public indicator in the
        // category, and items without one. Together they cover every input item.
        final Set<IContentItem> contentsWithExistingIndicators = items.stream()
                .filter(entry -> entitiesTable.contains(entry.getType().name(), entry.getId()))
                .collect(Collectors.toSet());
        final Set<IContentItem> contentsWithoutExistingIndicators = items.stream()
                .filter(item -> ! contentsWithExistingIndicators.contains(item))
                .collect(Collectors.toSet());

        final int userId = user.getUserId();
        final String userFriendlyName = getUserFriendlyName(user);
        // Updates run before creates. The updated entities are read back from the DAO after the
        // write, so they carry the stored values.
        Collection<DataQualityIndicatorEntity> updatedEntities = updateDataQualityIndicators(user, userId, userFriendlyName,
                                                               entitiesToUpdate, isActive, message, indicatorName,
                                                               isSevere, EMPTY_METADATA);
        Collection<DataQualityIndicatorEntity> createdEntities = createDataQualityIndicators(
                user, userId, userFriendlyName, message, indicatorName, isActive, isSevere,
                contentsWithoutExistingIndicators);
        Collection<DataQualityIndicatorEntity> createdAndUpdateEntities = Stream.of(updatedEntities, createdEntities)
                .flatMap(Collection::stream)
                .collect(Collectors.toList());
        Collection<IDataQualityIndicator> createdAndUpdatedIndicators = toIndicators(createdAndUpdateEntities, user);
        // toIndicators returns created and updated indicators in one set, so the ids of the
        // updated entities are used to split them again. Any indicator whose id is not among the
        // updated ids counts as created.
        Collection<Long> updatedIndicatorsIds = updatedEntities.stream()
                .map(DataQualityIndicatorEntity::getId)
                .collect(Collectors.toSet());
        Collection<IDataQualityIndicator> updatedIndicators = createdAndUpdatedIndicators.stream()
                .filter(indicator -> updatedIndicatorsIds.contains(indicator.getId()))
                .collect(Collectors.toSet());
        Collection<IDataQualityIndicator> createdIndicators = createdAndUpdatedIndicators.stream()
                .filter(indicator -> ! updatedIndicatorsIds.contains(indicator.getId()))
                .collect(Collectors.toSet());
        // Each event type is raised only for its own group of items, so an item whose indicator
        // was updated never gets a created event.
        raiseDataQualityEvents(user, contentsWithExistingIndicators, updatedIndicators,
                DataQualityIndicatorLifeCycleEventType.IndicatorUpdated);
        raiseDataQualityEvents(user, contentsWithoutExistingIndicators, createdIndicators,
                DataQualityIndicatorLifeCycleEventType.IndicatorCreated);
        return createdAndUpdatedIndicators;
    }

    /**
     * This method should only be invoked by a service process user.
     */
    IDataQualityIndicator addOrUpdateDataQualityIndicatorInternal(
                                                    final IAuthenticatedUser serviceProcessUser,
                            final ContentType contentType, final int contentId, final IndicatorName indicatorName,
                            final boolean isActive, final String message, final boolean isSevere,
                            final String metadata, final Optional<Integer> optionalUserId,
                            final String userFriendlyName) {
        // The service-process check comes first, so no other user type can reach the DAO through
        // this path. The name must be one accepted by validateInternalIndicatorName.
        DataQualityActionsPermissionsHelper.verifyServiceProcessUser(serviceProcessUser);
        validateInternalIndicatorName(indicatorName);
        final int siteId = serviceProcessUser.getSiteId();
        // Unlike the public upsert, this matches on the exact indicator name, not on any name in
        // the category. Two different internal names in one category can therefore coexist on the
        // same content.
        final Optional<DataQualityIndicatorEntity> existingIndicatorOfSameType = m_dataQualityIndicatorDao
                .getDataQualityIndicators(siteId, contentId, contentType.toString(), Set.of(indicatorName.name()))
                .stream()
                .findAny();
        // An empty optional becomes a null owner id, which is passed to the DAO as is.
        Integer userId = optionalUserId.orElse(null);
        final IContentItem contentItem = m_serverContentService.getItemById(serviceProcessUser, contentType, contentId);
        if (existingIndicatorOfSameType.isPresent()) {
            return updateDataQualityIndicator(serviceProcessUser, userId, userFriendlyName, existingIndicatorOfSameType.get(),
                    isActive, message, indicatorName, isSevere, metadata, contentItem);
        } else {
            return createDataQualityIndicator(serviceProcessUser, userId, userFriendlyName, contentType,
                                              contentId, indicatorName, isActive, message, isSevere, metadata);
        }
    }

    /**
     * Convenience overload for user-driven creates. It stores EMPTY_METADATA and widens the int
     * owner id to the Integer form.
     */
    private IDataQualityIndicator createDataQualityIndicator(IAuthenticatedUser user, int ownerId, String ownerName, ContentType contentType, final int contentId, final IndicatorName indicatorName, final boolean isActive, final String message, final boolean isSevere) {
        return createDataQualityIndicator(user, ownerId, ownerName, contentType, contentId, indicatorName, isActive,
                                          message, isSevere, EMPTY_METADATA);
    }

    private IDataQualityIndicator createDataQualityIndicator(IAuthenticatedUser user, Integer ownerId,
                                                             String ownerName, ContentType contentType,
                                                             final int contentId, final IndicatorName indicatorName,
                                                             final boolean isActive, final String message,
                                                             final boolean isSevere, final String metadata) {
        // The content item is fetched here so the created event can name it. The single-element
        // set means the transactional create returns at most one entity.
        final IContentItem contentItem = m_serverContentService.getItemById(user, contentType, contentId);
        final DataQualityIndicatorEntity entity = createDataQualityIndicatorsTransaction(user, ownerId, ownerName,
                message, indicatorName, isActive, isSevere, metadata, Set.of(contentItem)).stream().findAny().orElse(null);
        IDataQualityIndicator indicator = toIndicator(entity, user);
        raiseDataQualityEvents(user, Set.of(contentItem), Set.of(indicator), DataQualityIndicatorLifeCycleEventType.IndicatorCreated);
        return indicator;
    }

    Collection<DataQualityIndicatorEntity> createDataQualityIndicators(IAuthenticatedUser user, int ownerId, String ownerName, final String message, final IndicatorName indicatorName, final boolean isActive, final boolean isSevere, Collection<IContentItem> contentItems) {
        return createDataQualityIndicatorsTransaction(user, ownerId, ownerName, message, indicatorName, isActive, isSevere, EMPTY_METADATA, contentItems);
    }

    /**
     * Creates one row per content item, all with the same owner, message, name, flags and
     * metadata. The results are collected into a set, so their order does not match the order of
     * the input.
     */
    @Transactional(propagation = Propagation.REQUIRED, rollbackFor = Exception.class)
    Collection<DataQualityIndicatorEntity> createDataQualityIndicatorsTransaction(IAuthenticatedUser user, Integer ownerId, String ownerName, final String message, final IndicatorName indicatorName, final boolean isActive, final boolean isSevere, final String metadata, Collection<IContentItem> contentItems) {
        return contentItems.stream()
                .map(item -> m_dataQualityIndicatorDao.createDataQualityIndicator(user.getSiteId(), item.getId(),
                        item.getType().toString(), ownerId, ownerName, message, indicatorName.name(), isActive, isSevere,
                        metadata))
                .collect(Collectors.toSet());
    }

    /**
     * Update by numeric id. A missing row throws NotFoundException before any feature or
     * permission check runs. Cataloging is checked using the category of the requested new name
     * together with the type of the content the indicator is attached to.
     */
    public void updateDataQualityIndicator(final IAuthenticatedUser user, final long id, final boolean isActive, final String message,
            final IndicatorName indicatorName, final boolean isSevere) {
        DataQualityIndicatorEntity existingIndicatorEntity =
                m_dataQualityIndicatorDao.getDataQualityIndicator(user.getSiteId(), id);
        if (existingIndicatorEntity == null) {
            throw new NotFoundException(DataQualityErrorCode.INVALID_ID,
                    "Data quality indicator with id " + id + " not found.");
        }
        if (containsDataManagementFeature(indicatorName.getIndicatorCategory(),
                                          Set.of(ContentType.fromString(existingIndicatorEntity.getContentType())))) {
            m_dataQualityActionsPermissionsHelper.verifyCatalogingEnabled(user);
        }
        updateDataQualityIndicator(user, isActive, message, indicatorName, existingIndicatorEntity, isSevere);
    }

    /**
     * Same as the numeric-id update, but the LUID is parsed and validated first, and a missing row
     * reports INVALID_LUID.
     */
    public void updateDataQualityIndicator(final IAuthenticatedUser user, final String luid, final boolean isActive, final String message,
            final IndicatorName indicatorName, final boolean isSevere) {
        final UUID uuid = DataQualityActionsPermissionsHelper.parseAndValidateLuid(luid);
        DataQualityIndicatorEntity existingIndicatorEntity =
                m_dataQualityIndicatorDao.getDataQualityIndicator(user.getSiteId(), uuid);
        if (existingIndicatorEntity == null) {
            throw new NotFoundException(DataQualityErrorCode.INVALID_LUID,
                                        "Data quality indicator with luid " + luid + " not found.");
        }
        if (containsDataManagementFeature(indicatorName.getIndicatorCategory(),
                                          Set.of(ContentType.fromString(existingIndicatorEntity.getContentType())))) {
            m_dataQualityActionsPermissionsHelper.verifyCatalogingEnabled(user);
        }
        updateDataQualityIndicator(user, isActive, message, indicatorName, existingIndicatorEntity, isSevere);
    }

    /**
     * Shared validation for user-driven updates. The new name must be valid for the content type
     * and be public, the existing name must also be public, and both must be in the same category.
     * An update can therefore neither touch an internal indicator nor move an indicator to another
     * category.
     */
    private void updateDataQualityIndicator(final IAuthenticatedUser user, final boolean isActive, final String message,
            final IndicatorName indicatorName, final DataQualityIndicatorEntity indicatorEntity, final boolean isSevere) {
        // Built with a null message only to read the content type, content id and name through the
        // indicator interface; it is not returned.
        DataQualityIndicator existingIndicator = new DataQualityIndicator(indicatorEntity, null);
        m_dataQualityActionsPermissionsHelper.validateDataQualityFeature(existingIndicator.getContentType(), indicatorName);
        validatePublicIndicatorName(indicatorName);
        validatePublicIndicatorName(existingIndicator.getIndicatorName());
        validateSameCategoryIndicatorNames(existingIndicator.getIndicatorName(), indicatorName);
        m_dataQualityActionsPermissionsHelper.validateMessageLength(message, true);

        final IContentItem contentItem = m_serverContentService.getItemById(user, existingIndicator.getContentType(),
                                                                      existingIndicator.getContentId());
        m_dataQualityActionsPermissionsHelper.checkUserMayAddOrUpdateIndicators(user, contentItem, indicatorName.getIndicatorCategory());
        // The owner id and display name are replaced with those of the user making the update, so
        // ownership follows the last editor.
        updateDataQualityIndicator(user, user.getUserId(), getUserFriendlyName(user), indicatorEntity, isActive, message, indicatorName, isSevere, contentItem);
    }

    private IDataQualityIndicator updateDataQualityIndicator(final IAuthenticatedUser user, final Integer ownerId, final String ownerName,
                                                             final DataQualityIndicatorEntity existingIndicator,
                                                             final boolean isActive, final String message, final IndicatorName indicatorName,
                                                             final boolean isSevere, final IContentItem contentItem) {
        return updateDataQualityIndicator(user, ownerId, ownerName, existingIndicator, isActive,
                                          message, indicatorName, isSevere, EMPTY_METADATA, contentItem);
    }

    /**
     * Updates one entity, re-reads it, and raises an updated event for the given content item. The
     * metadata argument replaces whatever metadata was stored before.
     */
    private IDataQualityIndicator updateDataQualityIndicator(final IAuthenticatedUser user, final Integer ownerId, final String ownerName,
                                                             final DataQualityIndicatorEntity existingIndicator,
                                                             final boolean isActive, final String message, final IndicatorName indicatorName,
                                                             final boolean isSevere, final String metadata, final IContentItem contentItem) {
        final Optional<DataQualityIndicatorEntity> updatedEntity = updateDataQualityIndicators(
                user, ownerId, ownerName, Set.of(existingIndicator), isActive, message, indicatorName, isSevere, metadata
        ).stream().findAny();
        IDataQualityIndicator updatedIndicator = updatedEntity
                .map(entity -> toIndicator(entity, user))
                .orElse(null);
        raiseDataQualityEvents(user, Set.of(contentItem), Set.of(updatedIndicator), DataQualityIndicatorLifeCycleEventType.IndicatorUpdated);
        return updatedIndicator;
    }


    /**
     * Writes first, then re-reads each indicator by id within the site, which costs one DAO read
     * per indicator. The returned set reflects what was stored, not the input entities.
     */
    private Collection<DataQualityIndicatorEntity> updateDataQualityIndicators(IAuthenticatedUser user, Integer ownerId,
            String ownerName, Collection<DataQualityIndicatorEntity> existingIndicators, boolean isActive,
            final String message, final IndicatorName indicatorName, final boolean isSevere, final String metadata) {
        updateDataQualityIndicatorsTransaction(user, ownerId, ownerName, existingIndicators, isActive, message,
                                               indicatorName, isSevere, metadata);
        return existingIndicators.stream()
                .map(indicatorEntity -> m_dataQualityIndicatorDao.getDataQualityIndicator(
                                            user.getSiteId(),
                                            indicatorEntity.getId()))
                .collect(Collectors.toSet());
    }

    /**
     * All rows get the same owner, message, name, flags and metadata, applied one DAO update per
     * existing indicator.
     */
    @Transactional(propagation = Propagation.REQUIRED, rollbackFor = Exception.class)
    void updateDataQualityIndicatorsTransaction(IAuthenticatedUser user,
            Integer ownerId, String ownerName,
            Collection<DataQualityIndicatorEntity> existingIndicators, boolean isActive,
            final String message, final IndicatorName indicatorName, final boolean isSevere, final String metadata) {
        for (DataQualityIndicatorEntity existingIndicator : existingIndicators) {
            m_dataQualityIndicatorDao.updateDataQualityIndicator(user.getSiteId(),
                    existingIndicator.getId(), ownerId, ownerName, message, indicatorName.name(),
                    isActive, isSevere, metadata);
        }
    }

    /**
     * The id is validated before the lookup, so an invalid id fails before any database access.
     */
    @Override
    public void deleteDataQualityIndicator(final IAuthenticatedUser user, final long id) {
        validateId(id);
        DataQualityIndicatorEntity existingIndicatorEntity = m_dataQualityIndicatorDao.getDataQualityIndicator(user.getSiteId(), id);
        if (existingIndicatorEntity == null) {
            throw new NotFoundException(DataQualityErrorCode.INVALID_ID,
                    "Data quality indicator with id " + id + " not found.");
        }
        deleteDataQualityIndicator(user, existingIndicatorEntity);
    }

    /**
     * LUID variant of delete. The LUID is parsed and validated before the lookup, and a missing
     * row reports INVALID_LUID.
     */
    public void deleteDataQualityIndicator(final IAuthenticatedUser user, final String luid) {
        final UUID uuid = DataQualityActionsPermissionsHelper.parseAndValidateLuid(luid);
        DataQualityIndicatorEntity existingIndicatorEntity = m_dataQualityIndicatorDao.getDataQualityIndicator(user.getSiteId(), uuid);
        if (existingIndicatorEntity == null) {
            throw new NotFoundException(DataQualityErrorCode.INVALID_LUID,
                                        "Data quality indicator with luid " + luid + " not found.");
        }
        deleteDataQualityIndicator(user, existingIndicatorEntity);
    }

    /**
     * Delete permission is decided by the category of the stored indicator's name and by the
     * content item it is attached to.
     */
    private void deleteDataQualityIndicator(final IAuthenticatedUser user, DataQualityIndicatorEntity existingIndicatorEntity) {
        IDataQualityIndicator existingIndicator = new DataQualityIndicator(existingIndicatorEntity, null);
        final IContentItem contentItem = m_serverContentService.getItemById(user, existingIndicator.getContentType(),
                                                                            existingIndicator.getContentId());
        m_dataQualityActionsPermissionsHelper.checkUserMayDeleteIndicators(user, contentItem, existingIndicator.getIndicatorName().getIndicatorCategory());
        // The cast holds because existingIndicator was built as a DataQualityIndicator a few lines
        // above.
        deleteDataQualityIndicatorAndRaiseEvents(user, (DataQualityIndicator) existingIndicator, contentItem);
    }

    private void deleteDataQualityIndicatorAndRaiseEvents(IAuthenticatedUser user,
                                                          DataQualityIndicator existingIndicator,
                                                          final IContentItem contentItem) {
        deleteDataQualityIndicatorsTransaction(user, Set.of(existingIndicator));
        raiseDataQualityEvents(user, Set.of(contentItem), Set.of(existingIndicator),
                DataQualityIndicatorLifeCycleEventType.IndicatorDeleted);
    }

    /**
     * The content items passed in receive deleted events whether or not any of their indicators
     * were in the set removed.
     */
    private void deleteDataQualityIndicatorsAndRaiseEvents(IAuthenticatedUser user,
                                                          Collection<IDataQualityIndicator> existingIndicators,
                                                          final Collection<IContentItem> contentItems) {
        deleteDataQualityIndicatorsTransaction(user, existingIndicators);
        raiseDataQualityEvents(user, contentItems, existingIndicators,
                DataQualityIndicatorLifeCycleEventType.IndicatorDeleted);
    }

    /**
     * Deletes by indicator id within the user's site, one DAO call per indicator. An empty
     * collection makes no DAO call.
     */
    @Transactional(propagation = Propagation.REQUIRED, rollbackFor = Exception.class)
    void deleteDataQualityIndicatorsTransaction(IAuthenticatedUser user,
                                                Collection<IDataQualityIndicator> indicators) {
        indicators.stream()
                .map(IDataQualityIndicator::getId)
                .forEach(id -> m_dataQualityIndicatorDao.deleteDataQualityIndicator(user.getSiteId(), id));
    }

    /**
     * Deletes the public indicators in the given categories from every given content item. Lookups
     * and permission checks are done per content type. All deletions happen in one final batch
     * once every type has passed its checks, so a failed check for a later type aborts before
     * anything is deleted.
     */
    public void deleteDataQualityIndicators(final IAuthenticatedUser user, final Collection<IContentItem> contentItems,
                                            final Collection<IndicatorCategory> categories) {
        final Map<ContentType, Set<IContentItem>> contentItemsByType = contentItems.stream()
                .collect(Collectors.groupingBy(IContentItem::getType, Collectors.mapping(Function.identity(), Collectors.toSet())));

        final Set<IDataQualityIndicator> indicatorsToDelete = new HashSet<>();
        contentItemsByType.forEach(((contentType, contentItemsForType) -> {
            // Collectors.toMap throws IllegalStateException if two distinct items of the same type
            // share an id.
            final Map<Integer, IContentItem> contentItemsById = contentItemsForType.stream()
                    .collect(Collectors.toMap(ISearchServiceItem::getId, Function.identity()));
            // Goes through the public batch lookup, so view permission on these items is enforced
            // before delete permission.
            final Map<Integer, Collection<IDataQualityIndicator>> indicators = getDataQualityIndicators(
                    user, contentType, contentItemsById.keySet(), categories);

            // Each indicator is mapped back to its content item, grouping the items by category.
            // Delete permission is then checked once per category, only for the items that
            // actually hold an indicator of that category.
            final Map<IndicatorCategory, Set<IContentItem>> contentItemsByCategory = indicators.values().stream()
                    .flatMap(Collection::stream)
                    .collect(Collectors.groupingBy(this::getCategory,
                            Collectors.mapping(indicator -> contentItemsById.get(indicator.getContentId()),
                            Collectors.toSet())));

            contentItemsByCategory.forEach((category, contentItemsForCategory) ->
                    m_dataQualityActionsPermissionsHelper.checkUserMayDeleteIndicators(user, contentItemsForCategory, category));

            // Internal-only indicators are left out of the delete set, so they survive even though
            // the permission checks above took them into account.
            indicatorsToDelete.addAll(indicators.values().stream()
                    .flatMap(Collection::stream)
                    .filter(indicator -> ! indicator.getIndicatorName().isInternalOnly())
                    .collect(Collectors.toSet()));
        }));

        // Deleted events go to every item passed in, including items that had no matching
        // indicators.
        deleteDataQualityIndicatorsAndRaiseEvents(user, indicatorsToDelete, new HashSet<>(contentItems));
    }

    /**
     * Reserved for the service process user. The ids are de-duplicated, and the method returns the
     * row count reported by the DAO. No audit or notification is raised on this path.
     */
    @Override
    public int deleteDataQualityIndicatorsForDeletedContents(final IAuthenticatedUser serviceProcessUser,
                                                  final ContentType contentType,
                                                  final Collection<Integer> contentIds) {
        DataQualityActionsPermissionsHelper.verifyServiceProcessUser(serviceProcessUser);
        int siteId = serviceProcessUser.getSiteId();
        final Set<Integer> contentIdsSet = new HashSet<>(contentIds);
        return deleteDataQualityIndicatorsForDeletedContentsTransaction(siteId, contentType, contentIdsSet);
    }

    @Transactional(propagation = Propagation.REQUIRED, rollbackFor = Exception.class)
    int deleteDataQualityIndicatorsForDeletedContentsTransaction(int siteId,
                                                              ContentType contentType,
                                                              Set<Integer> contentIds) {
        return m_dataQualityIndicatorDao.deleteDataQualityIndicators(siteId, contentIds, contentType.name());
    }

    /**
     * Audits the whole batch with a single call chosen by event type, then notifies once for each
     * content item. An event type outside the three handled cases throws before any notification
     * goes out.
     */
    private void raiseDataQualityEvents(IAuthenticatedUser user, Collection<IContentItem> contentItems,
                                        Collection<IDataQualityIndicator> indicators,
                                        DataQualityIndicatorLifeCycleEventType eventType) {
        int userId = user.getUserId();
        // The site LUID is resolved once and reused for every content item in the batch.
        String siteLuid = m_siteService.getSiteLuidOrEmptyStringForUser(user);
        switch (eventType) {
            case IndicatorCreated:
                m_auditService.auditCreateDataQualityIndicators(userId, indicators);
                break;
            case IndicatorUpdated:
                m_auditService.auditUpdateDataQualityIndicators(userId, indicators);
                break;
            case IndicatorDeleted:
                m_auditService.auditDeleteDataQualityIndicators(userId, indicators);
                break;
            default:
                throw new IllegalArgumentException("Unexpected event type: " + eventType.name());
        }

        contentItems.forEach(contentItem ->
                raiseContentItemEvents(user.getSiteId(), siteLuid, contentItem, eventType));
    }

    /**
     * The notification publish and the observer registration are each wrapped in their own
     * try/catch, so a failure in one neither blocks the other nor fails the caller's operation.
     * Publish failures are logged at error level, observer failures at info level.
     */
    private void raiseContentItemEvents(int siteId, String siteLuid, IContentItem contentItem, DataQualityIndicatorLifeCycleEventType eventType) {
        ContentType contentType = contentItem.getType();
        try {
            m_vizportalNotificationService.publish(Topic.DATA_QUALITY_INDICATOR_CHANGED,
                    new DataQualityEventParams(contentItem.getId(), contentType, siteId));
        } catch (Exception ex) {
            LOGGER.error("Error while publishing vizportal notification for " + contentType.toString(), ex);
        }

        try {
            DataQualityIndicatorChangeMetadata changeMetadata = new DataQualityIndicatorChangeMetadata(eventType, contentType,
                    contentItem, siteLuid);
            notifyObservers(changeMetadata);
        } catch (Exception ex) {
            LOGGER.info("Unable to notify messagebus observers for " + contentType.name(), ex);
        }
    }

    /**
     * Single-entity wrapper around the batch conversion, so one indicator is formatted with the
     * same locale, time zone and flags as a batch would be.
     */
    private IDataQualityIndicator toIndicator(DataQualityIndicatorEntity entity, IAuthenticatedUser user) {
        return toIndicators(Set.of(entity), user).stream().findFirst().orElse(null);
    }

    /**
     * Locale, time zone, markup flag and the clear-user-info decision are resolved once per batch
     * and shared by every entity. When the user has no stored time zone, the system time zone is
     * used.
     */
    private Collection<IDataQualityIndicator> toIndicators(Collection<DataQualityIndicatorEntity> entities, IAuthenticatedUser user) {
        final SystemUserId systemUserId = user.getUser().getSystemUser().getSystemUserId();
        final String localeCode = m_userService.getLocaleForSystemUser(systemUserId);
        final Locale locale = LocaleUtils.toLocale(localeCode);
        final Optional<String> timeZoneName = m_userService.getLocalTimeZoneNameForSystemUser(systemUserId);
        final TimeZone timeZone = timeZoneName.isPresent() ?
                TimeZone.getTimeZone(timeZoneName.get()) : SystemTimeZone.getSystemTimeZone();
        final boolean markupEnabled = m_dataQualityActionsPermissionsHelper.isMarkupEditingEnabledFlagOn();
        final boolean shouldClearUserInfo = m_dataQualityActionsPermissionsHelper.shouldClearUserInfo(user);
        return entities.stream()
                .map(entity -> toIndicator(entity, locale, timeZone, markupEnabled, shouldClearUserInfo))
                .collect(Collectors.toSet());
    }

    /**
     * The formatted message is generated from the entity before the display name is blanked, so
     * the formatter receives the entity as it was stored.
     */
    private IDataQualityIndicator toIndicator(DataQualityIndicatorEntity entity, Locale locale, TimeZone timeZone, boolean markupEnabled, boolean shouldClearUserInfo)
    {
        final String overridingMessage = generateFormattedMessage(entity, locale, timeZone, m_localizedStrings, markupEnabled);
        if (shouldClearUserInfo) {
            stripUserInfoFromEntity(entity);
        }
        return new DataQualityIndicator(entity, overridingMessage);
    }

    /**
     * Mutates the entity in place. Any caller still holding this entity afterward sees an empty
     * display name.
     */
    private void stripUserInfoFromEntity(DataQualityIndicatorEntity entity) {
        entity.setUserDisplayName("");
    }

    private IndicatorCategory getCategory(IDataQualityIndicator dataQualityIndicator) {
        return dataQualityIndicator.getIndicatorName().getIndicatorCategory();
    }

    /**
     * Keeps internal-only names, unlike getPublicNames. An empty category collection yields an
     * empty set.
     */
    private Set<String> getNames(Collection<IndicatorCategory> categories)
    {
        return getNamesStream(categories).map(Enum::name).collect(Collectors.toSet());
    }

    /**
     * @param categories a Collection of IndicatorCategories to return names for
     * @return a Set of publicly-exposed IndicatorNames for the supplied categories
     */
    private Set<String> getPublicNames(Collection<IndicatorCategory> categories)
    {
        return getNamesStream(categories).filter(indicator -> !indicator.isInternalOnly()).map(Enum::name).collect(Collectors.toSet());
    }

    /**
     * Scans every IndicatorName constant and keeps those whose category is in the given
     * collection. For example, passing a single category returns every name of that category,
     * public and internal alike.
     */
    private Stream<IndicatorName> getNamesStream(Collection<IndicatorCategory> categories)
    {
        return Arrays.stream(IndicatorName.values()).filter(name -> categories.contains(name.getIndicatorCategory()));
    }

    /**
     * The friendly name of the system user is what gets stored as the owner name on creates and
     * updates.
     */
    private String getUserFriendlyName(IAuthenticatedUser user) {
        return user.getUser().getSystemUser().getFriendlyName();
    }

    private Set<Integer> toContentIds(Collection<IContentItem> contentItems) {
        return contentItems.stream().map(ISearchServiceItem::getId).collect(Collectors.toSet());
    }

    /**
     * The observer call is deferred to afterCommit, so observers only hear about committed changes
     * and nothing is sent if the transaction rolls back. registerSynchronization throws
     * IllegalStateException when transaction synchronization is not active, and
     * raiseContentItemEvents catches that and logs it.
     */
    private void notifyObservers(final IDataQualityIndicatorChangeMetadata changeMetadata)
    {
        TransactionSynchronizationManager.registerSynchronization(new TransactionSynchronization()
        {
            @Override
            public void afterCommit()
            {
                m_observationSupport.notifyObservers(changeMetadata);
            }
        });
    }
}
