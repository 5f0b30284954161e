/*
 * Manages data quality triggers on content items for the user's site: reading them, creating or
 * updating them in bulk, updating one, and removing one or all of them. Reads check view
 * permission and may blank the recorded user display name before wrapping entities in
 * DataQualityTrigger. Writes first check that cataloging is enabled, the message is valid and the
 * user has permission, and then go through IDataQualityTriggerDao. Deactivating or removing a
 * trigger also deletes its matching indicator through IDataQualityService, where the indicator
 * name comes from the trigger type. Each write is then audited by content type through
 * IAuditService. Single triggers can be addressed either by numeric id or by a luid string.
 */
package com.elverel.domain.dataquality.service;

import static com.elverel.domain.dataquality.exceptions.errorcodes.DataQualityErrorCode.INVALID_CONTENT_TYPE;
import static com.elverel.domain.dataquality.exceptions.errorcodes.DataQualityErrorCode.INVALID_DATA_QUALITY_TRIGGER_TYPE;
import static com.elverel.domain.dataquality.exceptions.errorcodes.DataQualityErrorCode.INVALID_ID;

import com.elverel.domain.content.ContentType;
import com.elverel.domain.dataquality.IDataQualityIndicator;
import com.elverel.domain.dataquality.IDataQualityIndicator.IndicatorCategory;
import com.elverel.domain.dataquality.IDataQualityIndicator.IndicatorName;
import com.elverel.domain.dataquality.IDataQualityService;
import com.elverel.domain.dataquality.IDataQualityTrigger;
import com.elverel.domain.dataquality.IDataQualityTrigger.DataQualityTriggerType;
import com.elverel.domain.dataquality.IDataQualityTriggerService;
import com.elverel.domain.dataquality.dao.IDataQualityTriggerDao;
import com.elverel.domain.dataquality.entity.DataQualityTriggerEntity;
import com.elverel.domain.exceptions.InvalidParameterException;
import com.elverel.domain.exceptions.NotFoundException;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.model.auditing.IAuditService;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.util.CollectionUtils;

/**
 * Stateless apart from its injected collaborators, so it can be shared across requests; every
 * operation reads the site id from the calling user.
 */
@Service
public class DataQualityTriggerService implements IDataQualityTriggerService
{
    private final IDataQualityTriggerDao m_dataQualityTriggerDao;
    /**
     * Does the permission and feature checks, message-length validation and luid parsing, and
     * decides whether user display names must be hidden from the caller.
     */
    private final DataQualityActionsPermissionsHelper m_dataQualityActionsPermissionsHelper;
    private final IDataQualityService m_dataQualityService;
    private final IAuditService m_auditService;

    @Autowired
    public DataQualityTriggerService(
            IDataQualityTriggerDao dataQualityTriggerDao,
            DataQualityActionsPermissionsHelper dataQualityActionsPermissionsHelper,
            IDataQualityService dataQualityService,
            IAuditService auditService)
    {
        m_dataQualityTriggerDao = dataQualityTriggerDao;
        m_dataQualityActionsPermissionsHelper = dataQualityActionsPermissionsHelper;
        m_dataQualityService = dataQualityService;
        m_auditService = auditService;
    }

    @Override
    public IDataQualityTrigger getDataQualityTrigger(IAuthenticatedUser user, long id)
    {
        // The lookup is scoped to the caller's site, and a missing id throws NotFoundException
        // before any permission check runs.
        DataQualityTriggerEntity entity = getEntityOrThrowException(user.getSiteId(), id);

        return getTriggerForEntity(user, entity);
    }

    @Override
    public IDataQualityTrigger getDataQualityTrigger(IAuthenticatedUser user, String luid)
    {
        DataQualityTriggerEntity entity = getEntityOrThrowException(user, luid);
        return getTriggerForEntity(user, entity);
    }

    private IDataQualityTrigger getTriggerForEntity(IAuthenticatedUser user, DataQualityTriggerEntity entity)
    {
        // The entity is changed in place before it is wrapped, so the wrapper sees the blanked
        // display name.
        clearHiddenData(user, entity);
        IDataQualityTrigger trigger = new DataQualityTrigger(entity);

        // The permission check has to come after the fetch, because the content type and id are
        // only known from the stored entity.
        m_dataQualityActionsPermissionsHelper.checkUserMayViewTriggers(user, trigger.getContentType(), trigger.getContentId());
        return trigger;
    }

    @Override
    public Collection<IDataQualityTrigger> getDataQualityTriggers(
            IAuthenticatedUser user, ContentType contentType, int contentId)
    {
        m_dataQualityActionsPermissionsHelper.checkUserMayViewTriggers(user, contentType, contentId);

        // The DAO stores the content type as its string form, so the enum is converted here and
        // parsed back wherever entities are read.
        List<DataQualityTriggerEntity> entities = m_dataQualityTriggerDao.getDataQualityTriggers(user.getSiteId(), contentId, contentType.toString());
        clearHiddenData(user, entities);
        return entities.stream()
                .map(DataQualityTrigger::new)
                .collect(Collectors.toSet());
    }

    @Override
    public Map<Integer, Collection<IDataQualityTrigger>> getDataQualityTriggers(
            IAuthenticatedUser user, ContentType contentType, Collection<Integer> contentIds)
    {
        // Spring's CollectionUtils.isEmpty is also true for null, so a null or empty list returns
        // an empty map without a permission check or a DAO call.
        if (CollectionUtils.isEmpty(contentIds))
        {
            return Collections.emptyMap();
        }

        m_dataQualityActionsPermissionsHelper.checkUserMayViewTriggers(user, contentType, contentIds);

        Map<Integer, List<DataQualityTriggerEntity>> entities = m_dataQualityTriggerDao.getDataQualityTriggers(
                user.getSiteId(), contentIds, contentType.toString());
        // All per-content lists are flattened into one collection so that display-name blanking is
        // applied to every returned entity in a single pass.
        clearHiddenData(user, entities.values().stream().flatMap(Collection::stream).collect(Collectors.toList()));

        Map<Integer, Collection<IDataQualityTrigger>> triggers = new HashMap<>();
        // Every requested id gets an entry, even one with no triggers. For ids [1, 2] where the
        // DAO returns only {1: [a]}, the result is {1: {a}, 2: {}}.
        for (Integer contentId : contentIds)
        {
            Collection<IDataQualityTrigger> triggersForId = Collections.emptySet();
            if (entities.containsKey(contentId))
            {
                triggersForId = entities.get(contentId).stream()
                        .map(DataQualityTrigger::new)
                        .collect(Collectors.toSet());
            }
            triggers.put(contentId, triggersForId);
        }
        return triggers;
    }

    @Override
    public Collection<IDataQualityTrigger> createOrUpdateDataQualityTriggers(
            IAuthenticatedUser user,
            ContentType contentType,
            Collection<Integer> contentIds,
            DataQualityTriggerType triggerType,
            String message,
            boolean isSevere,
            boolean isActive)
    {
        // The checks run in order: cataloging enabled, trigger type valid for the content type,
        // message length, then add/update permission on all ids. Nothing is written until all of
        // them pass.
        m_dataQualityActionsPermissionsHelper.verifyCatalogingEnabled(user);
        verifyContentTypeIsCompatibleWithTriggerType(contentType, triggerType);
        m_dataQualityActionsPermissionsHelper.validateMessageLength(message, false);
        m_dataQualityActionsPermissionsHelper.checkUserMayAddOrUpdateTriggers(user, contentType, contentIds);

        int siteId = user.getSiteId();
        Map<Integer, List<DataQualityTriggerEntity>> existingEntities =
                m_dataQualityTriggerDao.getDataQualityTriggers(siteId, contentIds, contentType.toString());
        // Only triggers of the requested type are updated, and triggers of other types on the same
        // content items are left alone.
        List<DataQualityTriggerEntity> entitiesToUpdate = existingEntities.values().stream()
                .flatMap(Collection::stream)
                .filter(e -> e.getTriggerType().equals(triggerType.toString()))
                .collect(Collectors.toList());
        Set<Integer> contentIdsWithExistingTriggers = entitiesToUpdate.stream()
                .map(DataQualityTriggerEntity::getContentId)
                .collect(Collectors.toSet());
        // Ids without a trigger of this type get a new one. For ids {1, 2, 3} with an existing
        // trigger of this type only on 2, trigger 2 is updated and new triggers are created for 1
        // and 3.
        Set<Integer> contentIdsWithoutExistingTriggers = contentIds.stream()
                .filter(id -> !contentIdsWithExistingTriggers.contains(id))
                .collect(Collectors.toSet());

        // Indicators are removed only for triggers that are active before this call, and this
        // reads the pre-update entity state. Triggers that are newly created as inactive have no
        // indicator to delete.
        if (!isActive)
        {
            entitiesToUpdate.stream()
                    .filter(DataQualityTriggerEntity::getIsActive)
                    .map(DataQualityTriggerEntity::getContentId)
                    .forEach(id ->
                            deleteDataQualityIndicators(user, contentType, id,
                                    Collections.singleton(getAssociatedIndicatorName(triggerType))));
        }

        // Only the newly created entities come back from this call. The updates are applied by id
        // to the rows behind entitiesToUpdate.
        Collection<DataQualityTriggerEntity> createdEntities =
                createOrUpdateDataQualityTriggersTransaction(
                        user, contentType, message, triggerType, isSevere, isActive,
                        contentIdsWithoutExistingTriggers, entitiesToUpdate);

        for (DataQualityTriggerEntity createdEntity : createdEntities)
        {
            auditCreateTrigger(user.getUserId(), createdEntity.getContentId(), createdEntity.getContentType());
        }

        // Updated rows are read again after the write, because the entities in entitiesToUpdate
        // still hold their old values. This way both the audit and the returned triggers reflect
        // the new state.
        Collection<DataQualityTriggerEntity> updatedEntites = entitiesToUpdate.stream()
                .map(e -> m_dataQualityTriggerDao.getDataQualityTrigger(siteId, e.getId()))
                .collect(Collectors.toList());

        for (DataQualityTriggerEntity updatedEntity : updatedEntites)
        {
            auditUpdateTrigger(user.getUserId(), updatedEntity.getContentId(), updatedEntity.getContentType());
        }

        // Created triggers come first in the returned list, then updated ones.
        return Stream.concat(createdEntities.stream(), updatedEntites.stream())
                .map(DataQualityTrigger::new)
                .collect(Collectors.toList());
    }

    /**
     * rollbackFor Exception.class also rolls back on checked exceptions, not only on runtime ones.
     * Existing triggers are updated first, then missing ones are created, and both use the same
     * friendly name and user id.
     */
    @Transactional(rollbackFor = {Exception.class}, propagation = Propagation.REQUIRED)
    Collection<DataQualityTriggerEntity> createOrUpdateDataQualityTriggersTransaction(
            IAuthenticatedUser user, ContentType contentType, String message, DataQualityTriggerType triggerType,
            boolean isSevere, boolean isActive, Collection<Integer> contentIdsWithoutExistingTriggers,
            Collection<DataQualityTriggerEntity> entitiesToUpdate)
    {
        String userFriendlyName = getUserFriendlyName(user);
        int siteId = user.getSiteId();

        entitiesToUpdate.forEach(e ->
                m_dataQualityTriggerDao.updateDataQualityTrigger(
                        siteId, e.getId(), user.getUserId(), userFriendlyName,
                        message, isActive, isSevere));

        return contentIdsWithoutExistingTriggers.stream()
                .map(id -> m_dataQualityTriggerDao.createDataQualityTrigger(
                        siteId, id, contentType.toString(), user.getUserId(), userFriendlyName, message,
                        triggerType.toString(), isActive, isSevere))
                .collect(Collectors.toList());
    }

    @Override
    public void updateDataQualityTrigger(
            IAuthenticatedUser user,
            long triggerId,
            String message,
            boolean isSevere,
            boolean isActive)
    {
        // Cataloging and message checks run before the lookup, so an invalid message is rejected
        // even when the id does not exist. The permission check is done in the private overload
        // once the content is known.
        m_dataQualityActionsPermissionsHelper.verifyCatalogingEnabled(user);
        m_dataQualityActionsPermissionsHelper.validateMessageLength(message, false);

        DataQualityTriggerEntity entityToUpdate = getEntityOrThrowException(user.getSiteId(), triggerId);
        updateDataQualityTrigger(user, entityToUpdate, message, isSevere, isActive);
    }

    @Override
    public void updateDataQualityTrigger(
            IAuthenticatedUser user,
            String luid,
            String message,
            boolean isSevere,
            boolean isActive)
    {
        // Same flow as the id-based overload, but the trigger is located through its luid.
        m_dataQualityActionsPermissionsHelper.verifyCatalogingEnabled(user);
        m_dataQualityActionsPermissionsHelper.validateMessageLength(message, false);

        DataQualityTriggerEntity entityToUpdate = getEntityOrThrowException(user, luid);
        updateDataQualityTrigger(user, entityToUpdate, message, isSevere, isActive);
    }

    private void updateDataQualityTrigger(
            IAuthenticatedUser user,
            DataQualityTriggerEntity triggerEntity,
            String message,
            boolean isSevere,
            boolean isActive)
    {
        // The permission check needs the content type and id, which are taken from the stored
        // trigger rather than from the caller.
        ContentType contentType = ContentType.fromString(triggerEntity.getContentType());
        int contentId = triggerEntity.getContentId();
        m_dataQualityActionsPermissionsHelper.checkUserMayAddOrUpdateTriggers(user, contentType, contentId);

        // The indicator is deleted only when the trigger goes from active to inactive.
        // Reactivating a trigger, or leaving it inactive, does not touch indicators.
        if (triggerEntity.getIsActive() && !isActive)
        {
            IndicatorName indicatorName = getAssociatedIndicatorName(triggerEntity.getTriggerType());
            deleteDataQualityIndicators(user, contentType, contentId, Collections.singleton(indicatorName));
        }

        // The audit entry is written before the DAO update is made.
        auditUpdateTrigger(user.getUserId(), contentId, triggerEntity.getContentType());
        updateDataQualityTriggerTransaction(triggerEntity.getId(), user, message, isSevere, isActive);
    }

    /**
     * Records the calling user's id and friendly name as the author of the change, along with the
     * new message and flags.
     */
    @Transactional(rollbackFor = {Exception.class}, propagation = Propagation.REQUIRED)
    void updateDataQualityTriggerTransaction(long triggerId, IAuthenticatedUser user, String message, boolean isSevere, boolean isActive)
    {
        m_dataQualityTriggerDao.updateDataQualityTrigger(
                user.getSiteId(), triggerId, user.getUserId(), getUserFriendlyName(user),
                message, isActive, isSevere);
    }

    @Override
    public void removeDataQualityTrigger(IAuthenticatedUser user, long id)
    {
        m_dataQualityActionsPermissionsHelper.verifyCatalogingEnabled(user);
        DataQualityTriggerEntity entityToRemove = getEntityOrThrowException(user.getSiteId(), id);
        removeDataQualityTrigger(user, entityToRemove);
    }

    @Override
    public void removeDataQualityTrigger(IAuthenticatedUser user, String luid)
    {
        m_dataQualityActionsPermissionsHelper.verifyCatalogingEnabled(user);
        DataQualityTriggerEntity entityToRemove = getEntityOrThrowException(user, luid);
        removeDataQualityTrigger(user, entityToRemove);
    }

    /**
     * Removal needs delete permission, not add/update permission. It deletes the associated
     * indicator whether the trigger is active or not.
     */
    private void removeDataQualityTrigger(IAuthenticatedUser user, DataQualityTriggerEntity triggerEntity)
    {
        ContentType contentType = ContentType.fromString(triggerEntity.getContentType());
        int contentId = triggerEntity.getContentId();
        m_dataQualityActionsPermissionsHelper.checkUserMayDeleteTriggers(user, contentType, contentId);

        DataQualityTriggerType triggerType = DataQualityTriggerType.fromString(triggerEntity.getTriggerType());
        IndicatorName indicatorType = getAssociatedIndicatorName(triggerType);
        deleteDataQualityIndicators(user, contentType, contentId, Collections.singleton(indicatorType));

        // Audit is recorded using the parsed enum, then the row is deleted.
        auditDeleteTrigger(user.getUserId(), contentId, contentType);
        removeDataQualityTriggerTransaction(user.getSiteId(), triggerEntity.getId());
    }

    /**
     * Parses the stored type string so that the enum mapping below can be reused.
     */
    private IndicatorName getAssociatedIndicatorName(String triggerTypeString)
    {
        DataQualityTriggerType triggerType = DataQualityTriggerType.fromString(triggerTypeString);
        return getAssociatedIndicatorName(triggerType);
    }

    /**
     * Maps EXTRACT_REFRESH to EXTRACT_REFRESH_FAILURE and FLOW_RUN to FLOW_RUN_FAILURE. Any other
     * value throws InvalidParameterException with INVALID_DATA_QUALITY_TRIGGER_TYPE.
     */
    private IndicatorName getAssociatedIndicatorName(DataQualityTriggerType triggerType)
    {
        switch (triggerType)
        {
            case EXTRACT_REFRESH:
                return IndicatorName.EXTRACT_REFRESH_FAILURE;
            case FLOW_RUN:
                return IndicatorName.FLOW_RUN_FAILURE;
            default:
                throw new InvalidParameterException(INVALID_DATA_QUALITY_TRIGGER_TYPE);
        }
    }

    /**
     * Maps every DataQualityTriggerType value through the switch above, so it throws if any enum
     * value has no case there. The Set removes duplicate names.
     */
    private Collection<IndicatorName> getIndicatorNamesAssociatedWithTriggers()
    {
        return Arrays.stream(DataQualityTriggerType.values())
                .map(this::getAssociatedIndicatorName)
                .collect(Collectors.toSet());
    }

    @Transactional(rollbackFor = {Exception.class}, propagation = Propagation.REQUIRED)
    void removeDataQualityTriggerTransaction(int siteId, long id)
    {
        m_dataQualityTriggerDao.deleteDataQualityTrigger(siteId, id);
    }

    @Override
    public int removeDataQualityTriggers(IAuthenticatedUser user, ContentType contentType, Collection<Integer> contentIds)
    {
        // For each content id, every indicator name tied to any trigger type is deleted, whether
        // or not that content actually has a trigger of that type.
        m_dataQualityActionsPermissionsHelper.checkUserMayDeleteTriggers(user, contentType, contentIds);

        contentIds.forEach(id ->
                deleteDataQualityIndicators(
                        user, contentType, id, getIndicatorNamesAssociatedWithTriggers()));

        for (Integer contentId : contentIds)
        {
            auditDeleteTrigger(user.getUserId(), contentId, contentType);
        }

        // Returns the total number of trigger rows the DAO reports as deleted.
        return removeDataQualityTriggersTransaction(user.getSiteId(), contentIds, contentType.toString());
    }

    @Transactional(rollbackFor = {Exception.class}, propagation = Propagation.REQUIRED)
    int removeDataQualityTriggersTransaction(int siteId, Collection<Integer> contentIds, String contentType)
    {
        // The count is summed per content id. For ids {4, 5} where the DAO deletes 2 and 0 rows,
        // the result is 2.
        return contentIds.stream()
                .mapToInt(cid -> m_dataQualityTriggerDao.deleteDataQualityTriggers(siteId, cid, contentType))
                .sum();
    }

    /**
     * Deletes indicators one by one through the data quality service.
     */
    private void deleteDataQualityIndicators(
            IAuthenticatedUser user,
            ContentType contentType,
            int contentId,
            Collection<IndicatorName> indicatorTypesToDelete)
    {
        // The service filters indicators by category, so the categories of the requested names are
        // collected first.
        Collection<IndicatorCategory> indicatorCategories = indicatorTypesToDelete.stream()
            .map(IndicatorName::getIndicatorCategory)
            .collect(Collectors.toSet());

        Collection<IDataQualityIndicator> indicators =
                m_dataQualityService.getDataQualityIndicators(user, contentType, contentId, indicatorCategories);

        // The category fetch can return indicators with other names, so only those whose exact
        // name was requested are deleted.
        indicators.stream()
                .filter(i -> indicatorTypesToDelete.contains(i.getIndicatorName()))
                .forEach(i -> m_dataQualityService.deleteDataQualityIndicator(user, i.getId()));
    }

    private void verifyContentTypeIsCompatibleWithTriggerType(
            ContentType contentType, DataQualityTriggerType triggerType)
    {
        // Each trigger type lists the content types it applies to. A mismatch throws
        // InvalidParameterException with INVALID_CONTENT_TYPE and a message naming both types.
        if (!triggerType.getApplicableContentTypes().contains(contentType))
        {
            throw new InvalidParameterException(INVALID_CONTENT_TYPE,
                    "Trigger of type " + triggerType.toString() +
                    " cannot be applied to content item of type " + contentType.toString());
        }
    }

    private DataQualityTriggerEntity getEntityOrThrowException(int siteId, long id)
    {
        // A null result from the DAO means no trigger exists with this id in this site, and is
        // turned into NotFoundException with INVALID_ID.
        DataQualityTriggerEntity entity = m_dataQualityTriggerDao.getDataQualityTrigger(siteId, id);
        if (entity == null)
        {
            throw new NotFoundException(INVALID_ID, "Data quality trigger with id " + id + " not found.");
        }
        return entity;
    }

    private DataQualityTriggerEntity getEntityOrThrowException(IAuthenticatedUser user, String luid)
    {
        // The helper turns the luid string into a UUID before the site-scoped lookup. A null
        // entity is then reported with the original luid string.
        UUID uuid = DataQualityActionsPermissionsHelper.parseAndValidateLuid(luid);
        DataQualityTriggerEntity entity = m_dataQualityTriggerDao.getDataQualityTrigger(user.getSiteId(), uuid);
        if (entity == null)
        {
            throw new NotFoundException(INVALID_ID, "Data quality trigger with luid " + luid + " not found.");
        }

        return entity;
    }

    private void clearHiddenData(IAuthenticatedUser user, DataQualityTriggerEntity entity)
    {
        clearHiddenData(user, Collections.singleton(entity));
    }

    /**
     * Only the in-memory entities passed in are changed, overwriting their display name when the
     * helper says user info must be hidden from this user.
     */
    private void clearHiddenData(IAuthenticatedUser user, Collection<DataQualityTriggerEntity> entities)
    {
        if (m_dataQualityActionsPermissionsHelper.shouldClearUserInfo(user))
        {
            entities.forEach(e -> e.setUserDisplayName(""));
        }
    }

    private String getUserFriendlyName(IAuthenticatedUser user)
    {
        // The friendly name of the caller's system user is stored with each created or updated
        // trigger.
        return user.getUser().getSystemUser().getFriendlyName();
    }

    /**
     * The stored content type string is parsed back to the enum. Content types other than
     * DATASOURCE and FLOW produce no audit entry.
     */
    private void auditCreateTrigger(Integer userId, Integer contentId, String contentType)
    {
        ContentType contentTypeEnum = ContentType.fromString(contentType);
        switch (contentTypeEnum)
        {
            case DATASOURCE:
                m_auditService.auditCreateDatasourceTrigger(userId, contentId);
                break;
            case FLOW:
                m_auditService.auditCreateFlowTrigger(userId, contentId);
                break;
        }
    }

    /**
     * Follows the same dispatch as the create audit, calling the matching update audit method.
     */
    private void auditUpdateTrigger(Integer userId, Integer contentId, String contentType)
    {
        ContentType contentTypeEnum = ContentType.fromString(contentType);
        switch (contentTypeEnum)
        {
            case DATASOURCE:
                m_auditService.auditUpdateDatasourceTrigger(userId, contentId);
                break;
            case FLOW:
                m_auditService.auditUpdateFlowTrigger(userId, contentId);
                break;
        }
    }

    /**
     * Takes the enum directly because removal callers already hold it. Content types other than
     * DATASOURCE and FLOW are not audited.
     */
    private void auditDeleteTrigger(Integer userId, Integer contentId, ContentType contentType)
    {
        switch (contentType)
        {
            case DATASOURCE:
                m_auditService.auditDeleteDatasourceTrigger(userId, contentId);
                break;
            case FLOW:
                m_auditService.auditDeleteFlowTrigger(userId, contentId);
                break;
        }
    }
}
