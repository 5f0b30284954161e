package com.elverel.domain.dataquality;

import com.elverel.domain.content.ContentType;
import com.elverel.domain.user.IAuthenticatedUser;

import java.util.Collection;
import java.util.Map;

import javax.validation.constraints.NotNull;

/**
 * A trigger is kept per content type and trigger type, and it produces indicators on the content
 * items it is applied to. Read methods return null or empty results when a trigger is missing or
 * not visible, instead of throwing. The bulk read has one entry per requested ID, possibly an
 * empty collection. Write methods throw LackingCapabilityException when the user lacks rights.
 * Update and remove leave things unchanged for an unknown ID or LUID. Creating a trigger activates
 * it but cascades only to the content IDs passed in. Items left out need a separate check by the
 * caller. removeDataQualityTriggers takes deleted content IDs and returns a count.
 */
public interface IDataQualityTriggerService {
    //===========  Reading from the Data Quality Trigger Table =============

    /**
     * Retrieve a data quality indicator trigger based on its ID. Returns null if the indicator is not found or the user doesn't have the rights to see it.
     */
    IDataQualityTrigger getDataQualityTrigger(IAuthenticatedUser user, long dataQualityTriggerID);

    /**
     * Retrieve a data quality indicator trigger based on its LUID. Returns null if the indicator is not found or the user doesn't have the rights to see it.
     */
    IDataQualityTrigger getDataQualityTrigger(IAuthenticatedUser user, String dataQualityTriggerLUID);

    /**
     * Retrieve a list of data quality indicators for a particular content item. Returns an empty list if there are no indicators
     * or if the user doesn't have the rights to see any of the indicators.
     */
    Collection<IDataQualityTrigger> getDataQualityTriggers(IAuthenticatedUser user, @NotNull ContentType contentType, int contentItemID);

    /**
     * Retrieve a list of data quality indicator triggers for a given content type, the result will be
     * keyed by ID allowing you to find a list of indicator triggers if you know one of the content ID's that might have
     * indicators. You will get an empty entry in the container for each ID that had no relevant data quality triggers.
     * The map configured here will contain one entry for every content item ID we ask about. For each List
     * associated with each content ID, it will be non-null but might be empty.
     */
    Map<Integer, Collection<IDataQualityTrigger>> getDataQualityTriggers(IAuthenticatedUser user, @NotNull ContentType contentType, @NotNull Collection<Integer> contentItemIDs);

    //===========  Add to the Data Quality Trigger Indicator Table =============

    /**
     * Creates or updates a quality indicator trigger for a set of contents of the same type. If a trigger needs to be created, it's also set to active and
     * cascaded to quality indicators on the selected contentIds. If some contentIds are not provided, no warnings associated with it will be
     * originated and the caller has to initiate the check for the trigger on those items after this call.
     *
     * Throws LackingCapabilityException if the user doesn't have the rights to create a trigger for those contents.
     *
     * @return List of DataQualityTrigger objects that potentially could have been previously deleted or deactivated
     */
    Collection<IDataQualityTrigger> createOrUpdateDataQualityTriggers(final IAuthenticatedUser user, @NotNull final ContentType contentType, final Collection<Integer> contentIds, @NotNull final IDataQualityTrigger.DataQualityTriggerType triggerType, final String message, final boolean isActive, final boolean isSevere);

    /**
     * Update a data quality indicator trigger. Checks user permissions and throws LackingCapabilityException if the user doesn't have the rights to update this indicator.
     * The trigger identified by dataQualityTriggerID will be kept untouched if it doesn't exist.
     */
    void updateDataQualityTrigger(IAuthenticatedUser user, long dataQualityTriggerID, String message, boolean isActive, boolean isSevere);

    /**
     * Update a data quality indicator trigger. Checks user permissions and throws LackingCapabilityException if the user doesn't have the rights to update this indicator.
     * The trigger identified by dataQualityTriggerLUID will be kept untouched if it doesn't exist.
     */
    void updateDataQualityTrigger(IAuthenticatedUser user, String dataQualityTriggerLUID, String message, boolean isActive, boolean isSevere);

    /**
     * Delete a data quality indicator trigger. Checks user permissions and throws LackingCapabilityException if the user doesn't have the rights to delete this indicator.
     * The trigger identified by dataQualityTriggerID will be kept untouched if it doesn't exist.
     */
    void removeDataQualityTrigger(IAuthenticatedUser user, long dataQualityTriggerID);

    /**
     * Delete a data quality indicator. Checks user permissions and throws LackingCapabilityException if the user doesn't have the rights to delete this indicator.
     * The trigger identified by dataQualityTriggerLUID will be kept untouched if it doesn't exist.
     */
    void removeDataQualityTrigger(IAuthenticatedUser user, String dataQualityTriggerLUID);

    /**
     * Cascades deletions to quality trigger table for removed content items with given IDs.
     */
    int removeDataQualityTriggers(IAuthenticatedUser user, ContentType contentType, Collection<Integer> contentItemIDs);
}
