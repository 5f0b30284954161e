/*
 * Applies the outcome of an extract-refresh or flow-run job on one piece of content to that
 * content's data quality indicators. executeTrigger sends the call to a success path or a failure
 * path. Each path first checks the service process user, then looks for an active trigger of the
 * given type on the content; if there is none, nothing changes. On success, indicators carrying
 * the trigger's associated failure name are deleted. On failure, that indicator is added or
 * updated from the trigger's settings plus freshly fetched metadata.
 */
package com.elverel.domain.dataquality.service;

import com.elverel.domain.content.ContentType;
import com.elverel.domain.dataquality.IDataQualityIndicator;
import com.elverel.domain.dataquality.IDataQualityTrigger;
import com.elverel.domain.dataquality.exceptions.errorcodes.DataQualityErrorCode;
import com.elverel.domain.dataquality.metadata.DataQualityMetadataFetcher;
import com.elverel.domain.exceptions.InvalidParameterException;
import com.elverel.domain.user.IAuthenticatedUser;

import java.util.Collection;
import java.util.Optional;
import java.util.Set;

import javax.validation.constraints.NotNull;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class DataQualityTriggerExecutor {

    private static final Logger LOGGER = LoggerFactory.getLogger(DataQualityTriggerExecutor.class);
    private final DataQualityService m_dataQualityService;
    private final DataQualityTriggerService m_dataQualityTriggerService;
    private final DataQualityMetadataFetcher m_dataQualityMetadataFetcher;

    @Autowired
    public DataQualityTriggerExecutor(DataQualityService dataQualityService,
                                      DataQualityTriggerService dataQualityTriggerService,
                                      DataQualityMetadataFetcher dataQualityMetadataFetcher) {
        m_dataQualityService = dataQualityService;
        m_dataQualityTriggerService = dataQualityTriggerService;
        m_dataQualityMetadataFetcher = dataQualityMetadataFetcher;
    }

    /**
     * Returns true whenever it returns normally. Problems surface as exceptions from the
     * permission check, the lookups or the type mapping, never as false.
     */
    boolean executeTrigger(IAuthenticatedUser serviceProcessUser,
                                  IDataQualityTrigger.DataQualityTriggerType triggerType,
                                  ContentType contentType,
                                  int contentId,
                                  boolean successEvent) {

        if (successEvent) {
            return executeSuccessTrigger(serviceProcessUser, triggerType, contentType, contentId);
        } else {
            return executeFailureTrigger(serviceProcessUser, triggerType, contentType, contentId);
        }
    }

    private boolean executeSuccessTrigger(IAuthenticatedUser serviceProcessUser,
                                          IDataQualityTrigger.DataQualityTriggerType triggerType,
                                          ContentType contentType,
                                          int contentId) {
        // The check runs before any trigger lookup, so it applies even when the content has no
        // trigger at all.
        DataQualityActionsPermissionsHelper.verifyServiceProcessUser(serviceProcessUser);
        Optional<IDataQualityTrigger> optionalTrigger = getActiveTrigger(serviceProcessUser, contentType, contentId,
                triggerType);

        // Without an active trigger of this type, existing indicators are left as they are,
        // including a failure indicator raised by an earlier run.
        if (optionalTrigger.isPresent()) {
            deleteDataQualityIndicators(serviceProcessUser, contentType, contentId,
                    getAssociatedIndicatorType(triggerType));
            // This line is logged only when a trigger was found, so a missing log line means no
            // indicator was touched.
            LOGGER.info("Executed {} trigger on success for {} with id {}", triggerType.name(), contentType.name(), contentId);
        }
        return true;
    }

    private boolean executeFailureTrigger(IAuthenticatedUser serviceProcessUser,
                                          IDataQualityTrigger.DataQualityTriggerType triggerType,
                                          ContentType contentType,
                                          int contentId) {
        DataQualityActionsPermissionsHelper.verifyServiceProcessUser(serviceProcessUser);
        Optional<IDataQualityTrigger> optionalTrigger = getActiveTrigger(serviceProcessUser, contentType, contentId,
                triggerType);

        if (optionalTrigger.isPresent()) {
            IDataQualityTrigger trigger = optionalTrigger.get();
            // Metadata is fetched only once an active trigger exists, so content without triggers
            // costs no fetch.
            String metadata = m_dataQualityMetadataFetcher.getMetadata(serviceProcessUser,
                    triggerType, contentType, contentId);
            // Message, severity and the user id and display name come from the trigger itself, not
            // from the service process user running the job.
            m_dataQualityService.addOrUpdateDataQualityIndicatorInternal(serviceProcessUser, contentType, contentId,
                    getAssociatedIndicatorType(triggerType), true, trigger.getMessage(), trigger.getIsSevere(),
                    metadata, trigger.getUserId(), trigger.getUserDisplayName());
            LOGGER.info("Executed {} trigger on failure for {} with id {}", triggerType.name(), contentType.name(), contentId);
        }
        return true;
    }

    /**
     * Returns the first trigger that matches the type and is active, in the order the trigger
     * service returns them. Inactive triggers of the same type are skipped, so an inactive trigger
     * behaves like no trigger.
     */
    private Optional<IDataQualityTrigger> getActiveTrigger(IAuthenticatedUser user,
                                                           @NotNull ContentType contentType,
                                                           int contentId,
                                                           @NotNull IDataQualityTrigger.DataQualityTriggerType triggerType) {

        Collection<IDataQualityTrigger> triggers = m_dataQualityTriggerService.getDataQualityTriggers(user,contentType, contentId);
        return triggers.stream()
                .filter(t -> triggerType == t.getTriggerType())
                .filter(IDataQualityTrigger::getIsActive)
                .findFirst();
    }

    /**
     * Fetches only the indicator's category, then keeps indicators with exactly this name, since a
     * category can hold other names. Each match is deleted by its own call, so duplicates are
     * removed as well.
     */
    private void deleteDataQualityIndicators(IAuthenticatedUser user,
                                                            ContentType contentType,
                                                            int contentId,
                                                            IDataQualityIndicator.IndicatorName indicatorTypeToDelete) {
        Collection<IDataQualityIndicator> indicators = m_dataQualityService.getDataQualityIndicators(user,
                contentType, contentId, Set.of(indicatorTypeToDelete.getIndicatorCategory()));

        indicators.stream()
                .filter(i -> indicatorTypeToDelete == i.getIndicatorName())
                .forEach(i -> m_dataQualityService.deleteDataQualityIndicator(user,  i.getId()));
    }

    /**
     * Maps a trigger type to the failure indicator it raises and clears, for example FLOW_RUN to
     * FLOW_RUN_FAILURE. Any other type throws, and this happens only after an active trigger was
     * found.
     */
    private IDataQualityIndicator.IndicatorName getAssociatedIndicatorType(IDataQualityTrigger.DataQualityTriggerType triggerType) {
        switch (triggerType) {
            case EXTRACT_REFRESH:
                return IDataQualityIndicator.IndicatorName.EXTRACT_REFRESH_FAILURE;
            case FLOW_RUN:
                return IDataQualityIndicator.IndicatorName.FLOW_RUN_FAILURE;
            default:
                throw new InvalidParameterException(DataQualityErrorCode.INVALID_DATA_QUALITY_TRIGGER_TYPE);
        }
    }
}
