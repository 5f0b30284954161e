package com.elverel.domain.dataquality;

import com.elverel.domain.authorization.Cap;
import com.elverel.domain.content.ContentType;
import com.elverel.domain.content.IContentItem;
import com.elverel.domain.dataquality.IDataQualityIndicator.IndicatorCategory;
import com.elverel.domain.dataquality.IDataQualityIndicator.IndicatorName;
import com.elverel.domain.user.IAuthenticatedUser;

import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import javax.validation.constraints.NotNull;

/**
 * DATA_QUALITY_FEATURES is the fixed table of supported (category, content type) pairs, and each
 * pair appears once. Set.of makes it immutable, and it throws on a null element. Certification on
 * DATASOURCE is the only entry not tied to the data management add-on. Only the virtual connection
 * entries carry a feature flag name. FLOW supports warnings but not certification.
 */
public interface IDataQualityService {

    //===========  Data Quality Feature Information =============

    /**
     * List the default content types, category, and capabilities that can be applied to that (content type, indicator) pair.
     */
    Set<DataQualityFeature> DATA_QUALITY_FEATURES = Set.of(
        new DataQualityFeature(IndicatorCategory.QUALITY_CERTIFICATION, ContentType.DATABASE,            true,  Cap.change_permissions                                                    ),
        new DataQualityFeature(IndicatorCategory.QUALITY_CERTIFICATION, ContentType.DATASOURCE,          false, Cap.project_leader                                                        ),
        new DataQualityFeature(IndicatorCategory.QUALITY_CERTIFICATION, ContentType.VIRTUALCONNECTION,   true,  Cap.project_leader,        "features.PublishedConnectionContentManagementEnabled"),
        new DataQualityFeature(IndicatorCategory.QUALITY_CERTIFICATION, ContentType.VIRTUALCONNECTIONTABLE, true, Cap.project_leader,      "features.PublishedConnectionContentManagementEnabled"),
        new DataQualityFeature(IndicatorCategory.QUALITY_CERTIFICATION, ContentType.TABLE,               true,  Cap.change_permissions                                                    ),
        new DataQualityFeature(IndicatorCategory.QUALITY_WARNING,       ContentType.DATABASE,            true,  Cap.write                                                                 ),
        new DataQualityFeature(IndicatorCategory.QUALITY_WARNING,       ContentType.DATASOURCE,          true,  Cap.write                                                                 ),
        new DataQualityFeature(IndicatorCategory.QUALITY_WARNING,       ContentType.FLOW,                true,  Cap.write                                                                 ),
        new DataQualityFeature(IndicatorCategory.QUALITY_WARNING,       ContentType.VIRTUALCONNECTION  , true,  Cap.edit_published_connection,  "features.PublishedConnectionContentManagementEnabled"),
        new DataQualityFeature(IndicatorCategory.QUALITY_WARNING,       ContentType.VIRTUALCONNECTIONTABLE, true,Cap.edit_published_connection, "features.PublishedConnectionContentManagementEnabled"),
        new DataQualityFeature(IndicatorCategory.QUALITY_WARNING,       ContentType.TABLE,               true,  Cap.write                                                                 )
    );

    /**
     * Data Quality Feature Information consists of a content type / indicator category key that permutes all possible
     * combinations, and the minimum permission required to make edits to the indicator.
     * An indicator is only relevant for the default content types, even default capabilities it may have vary according to content
     * type so this represents permutations that are distinct from a capabilities point of view.
     */
    class DataQualityFeature {
        /**
         * Only this package can build features, because the constructor is package-private.
         * featureFlags is varargs, so leaving it out gives an empty list, not null. Flag names are
         * stored exactly as given.
         */
        DataQualityFeature(final IndicatorCategory category, final ContentType contentType, final boolean isDataManagementAddOnFeature, final Cap capabilityRequiredToEdit, final String... featureFlags) {
            m_category = category;
            m_contentType = contentType;
            m_isDataManagementAddOnFeature = isDataManagementAddOnFeature;
            m_capabilityRequiredToEdit = capabilityRequiredToEdit;
            // Arrays.asList wraps the varargs array as a fixed-size list, so callers of
            // getFeatureFlags cannot add or remove flags.
            m_featureFlags = Arrays.asList(featureFlags);
        }

        public IndicatorCategory getIndicatorCategory() { return m_category; }
        public ContentType getContentType() { return m_contentType; }
        public boolean isDataManagementAddOnFeature() { return m_isDataManagementAddOnFeature; }
        /**
         * This is the minimum capability needed to edit, and it varies by content type within one
         * category. For example, certification needs change_permissions on DATABASE and TABLE but
         * project_leader on DATASOURCE. Warnings on virtual connections need
         * edit_published_connection rather than write.
         */
        public Cap getCapabilityRequiredToEdit() { return m_capabilityRequiredToEdit; }

        public List<String> getFeatureFlags() { return m_featureFlags; }

        private final IndicatorCategory m_category;
        private final ContentType m_contentType;
        private final boolean m_isDataManagementAddOnFeature;
        private final Cap m_capabilityRequiredToEdit;
        private final List<String> m_featureFlags;
    }

    /**
     * Return the default data quality feature information tied to the given category and content type's pair
     */
    static Optional<DataQualityFeature> getDataQualityFeature(final IndicatorCategory category, final ContentType contentType) {
        // Enum constants are compared by identity, so a null category or type matches nothing and
        // the result is empty. An empty result also means the pair is unsupported, e.g.
        // (QUALITY_CERTIFICATION, FLOW). findAny relies on each pair appearing at most once. A
        // second entry for the same pair would make the result depend on set iteration order.
        return DATA_QUALITY_FEATURES.stream()
            .filter( feature -> category == feature.getIndicatorCategory())
            .filter( feature -> contentType == feature.getContentType())
            .findAny();
    }

    //===========  Reading from the Data Quality Indicators Table =============

    /**
     * Retrieve a data quality indicator based on its ID. Returns null if the indicator is not found or the user doesn't have the rights to see it.
     */
    IDataQualityIndicator getDataQualityIndicator(IAuthenticatedUser user, long dataQualityIndicatorID);

    /**
     * Retrieve a data quality indicator based on its LUID. Returns null if the indicator is not found or the user doesn't have the rights to see it.
     */
    IDataQualityIndicator getDataQualityIndicator(IAuthenticatedUser user, String dataQualityIndicatorLUID);

    /**
     * Retrieve a list of data quality indicators for a particular content item. An empty list is returned if there
     * are no indicators or if the user doesn't have the rights to see any of the indicators.
     */
    Collection<IDataQualityIndicator> getDataQualityIndicators(IAuthenticatedUser user, @NotNull ContentType contentType, int contentItemID, @NotNull Collection<IndicatorCategory> indicatorCategories);

    /**
     * Retrieve a list of data quality indicators for a given content type,
     * the result will be keyed by ID allowing you to find a list of
     * indicators if you know one of the content ID's that might have
     * indicators.  You will get an empty entry in the container for each ID
     * that had no relevant data quality indicators.
     *
     * You should expect the map configured here to
     * contain one entry for every content item ID we ask about. For each List
     * associated with each content ID, it will be non-null but might
     * be empty.
     */
    Map<Integer, Collection<IDataQualityIndicator>> getDataQualityIndicators(IAuthenticatedUser user, @NotNull ContentType contentType, @NotNull Collection<Integer> contentItemIDs, @NotNull Collection<IndicatorCategory> indicatorCategories);

    //===========  Add to the Data Quality Indicators Table =============

    /**
     * Add a data quality indicator for a particular content item.
     *
     * Returns the indicator identified by contentItemID if the indicator already exists. Checks user permissions, throwing LackingCapabilityException
     * if the user doesn't have the rights to create an indicator for this content item. Throws ResourceAlreadyExistsException if indicator already exists 
     * and it would be created by a different user (different from the user that created the exisitng indicator).
     */
    IDataQualityIndicator  addDataQualityIndicator(IAuthenticatedUser user,  @NotNull final ContentType contentType, int contentItemID, @NotNull IndicatorName indicatorName, boolean isActive, String message, boolean isSevere);

    /**
     * Add data quality indicators for a particular content item.
     * Checks user permissions but ignores the indicator if the user doesn't have the rights to create an indicator for this content item.
     */
    Collection<IDataQualityIndicator> addOrUpdateDataQualityIndicators(final IAuthenticatedUser user, @NotNull final Collection<IContentItem> contentItemList, @NotNull final IndicatorName indicatorName, final boolean isActive, final String message, final boolean isSevere);

    /**
     * Update a data quality indicator.
     * Checks user permissions, throwing LackingCapabilityException if the user doesn't have the rights to update this indicator.
     */
    void updateDataQualityIndicator(IAuthenticatedUser user, long dataQualityIndicatorID, boolean isActive, String message, @NotNull IndicatorName indicatorName, boolean isSevere);

    /**
     * Update a data quality indicator.
     * Checks user permissions, throwing LackingCapabilityException if the user doesn't have the rights to update this indicator.
     */
    void updateDataQualityIndicator(IAuthenticatedUser user, String dataQualityIndicatorLUID, boolean isActive, String message, @NotNull IndicatorName indicatorName, boolean isSevere);

    /**
     * Delete a data quality indicator.
     * Checks user permissions, throwing LackingCapabilityException if the user doesn't have the rights to delete this indicator.
     * No error or change if the indicator does not exist.
    */
    void deleteDataQualityIndicator(IAuthenticatedUser user, long dataQualityIndicatorID);

    /**
     * Delete a data quality indicator.
     * Checks user permissions, throwing LackingCapabilityException if the user doesn't have the rights to delete this indicator.
     * No error or change if the indicator does not exist.
    */
    void deleteDataQualityIndicator(IAuthenticatedUser user, String dataQualityIndicatorLUID);

    /**
     * Remove multiple quality indicator from contents which are all from the same site.
     * You can specify which content content types and categories of indicators to remove. For example, if you specify
     * IndicatorCategory[IndicatorCategory.QUALITY_WARNING] for categories, all quality warnings above will be deleted.
     */
    void deleteDataQualityIndicators(IAuthenticatedUser user, Collection<IContentItem> contentItemsList,
            @NotNull Collection<IndicatorCategory> categoriesToRemove);

    /**
     * Remove all orphan quality indicators from contents which are all from the same site and of the same type.
     */
    int deleteDataQualityIndicatorsForDeletedContents(IAuthenticatedUser user, @NotNull ContentType contentType, @NotNull Collection<Integer> contentItemIDs);
}
