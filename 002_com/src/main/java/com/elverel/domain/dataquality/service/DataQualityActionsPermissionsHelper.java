/*
 * Guards data quality operations by checking capabilities, project leadership, site settings,
 * feature flags and input values, and throws a domain exception when a check fails. Indicator
 * checks group the content items by type and look up the feature for each category and type pair.
 * Depending on that feature, they check project leadership over the items' parent projects or
 * check the feature's edit capability on the items. Trigger checks use Cap.read for viewing and
 * Cap.write for changes. Both permission paths skip the check for service process users, and
 * otherwise log and throw PermissionDeniedException through one shared helper.
 */
package com.elverel.domain.dataquality.service;

import static com.elverel.domain.dataquality.exceptions.errorcodes.DataQualityErrorCode.DATA_QUALITY_MESSAGE_LENGTH_OUT_OF_BOUNDS;
import static com.elverel.domain.dataquality.exceptions.errorcodes.DataQualityErrorCode.FEATURE_DISABLED;
import static com.elverel.domain.dataquality.exceptions.errorcodes.DataQualityErrorCode.INVALID_ID;
import static com.elverel.domain.dataquality.exceptions.errorcodes.DataQualityErrorCode.INVALID_INDICATOR_NAME;
import static com.elverel.domain.dataquality.exceptions.errorcodes.DataQualityErrorCode.INVALID_LUID;
import static com.elverel.domain.exceptions.errorcodes.CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS;
import static com.elverel.domain.exceptions.errorcodes.CommonErrorCode.FEATURE_NOT_ENABLED;

import com.vallalor.core.config.IAppConfig;
import com.elverel.domain.authorization.AuthorizableType;
import com.elverel.domain.authorization.Cap;
import com.elverel.domain.authorization.IAuthorizationService;
import com.elverel.domain.content.ContentType;
import com.elverel.domain.content.IContentItem;
import com.elverel.domain.dataquality.IDataQualityIndicator;
import com.elverel.domain.dataquality.IDataQualityIndicator.IndicatorCategory;
import com.elverel.domain.dataquality.IDataQualityIndicator.IndicatorName;
import com.elverel.domain.dataquality.IDataQualityService;
import com.elverel.domain.dataquality.exceptions.errorcodes.DataQualityErrorCode;
import com.elverel.domain.exceptions.FeatureDisabledException;
import com.elverel.domain.exceptions.ForbiddenOperationException;
import com.elverel.domain.exceptions.InvalidParameterException;
import com.elverel.domain.exceptions.PermissionDeniedException;
import com.elverel.domain.search.ISearchServiceItem;
import com.elverel.domain.site.ISiteSettingsService;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.utils.LUIDValidator;
import com.elverel.utils.UnicodeUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Provides methods to check user permissions and roles and other miscellaneous logic for data quality
 * actions.
 */
@Component
class DataQualityActionsPermissionsHelper {
    private static final Logger LOGGER = LoggerFactory.getLogger(DataQualityActionsPermissionsHelper.class);

    /**
     * Config key whose integer value caps message length in validateMessageLength; the value is
     * read from m_appConfig on every call, not cached here.
     */
    private static final String MAX_MESSAGE_LENGTH = "vizportal.max_description_length";

    /**
     * Answers capability and project-leader questions, and through canUserQueryOtherUsers decides
     * whether user info is cleared.
     */
    private final IAuthorizationService m_authorizationService;
    private final ISiteSettingsService m_siteSettingsService;
    private final IAppConfig m_appConfig;

    @Autowired
    public DataQualityActionsPermissionsHelper(IAuthorizationService authorizationService, ISiteSettingsService siteSettingsService, IAppConfig appConfig) {
        m_authorizationService = authorizationService;
        m_siteSettingsService = siteSettingsService;
        m_appConfig = appConfig;
    }

    /**
     * Wraps the single id in a one-element set and delegates, so single and bulk calls share one
     * Cap.read check.
     */
    void checkUserMayViewIndicators(IAuthenticatedUser user, ContentType contentType, int contentId) {
        checkUserMayViewIndicators(user, contentType, Set.of(contentId));
    }

    void checkUserMayViewIndicators(IAuthenticatedUser user, ContentType contentType, Collection<Integer> contentIds) {
        checkUserPermissionsOnContents(user, contentType, contentIds, Cap.read, "get");
    }

    /**
     * Set.of rejects a null element, so a null contentItem fails here with NullPointerException
     * before any permission check.
     */
    void checkUserMayAddOrUpdateIndicators(IAuthenticatedUser user, IContentItem contentItem, IndicatorCategory category) {
        checkUserMayAddOrUpdateIndicators(user, Set.of(contentItem), category);
    }

    void checkUserMayAddOrUpdateIndicators(IAuthenticatedUser user, Collection<IContentItem> contentItems, IndicatorCategory category) {
        checkUserMayAddUpdateOrDeleteIndicators(user, contentItems, category, "add or update");
    }

    void checkUserMayDeleteIndicators(IAuthenticatedUser user, IContentItem contentItem, IndicatorCategory category) {
        checkUserMayDeleteIndicators(user, Set.of(contentItem), category);
    }


    void checkUserMayDeleteIndicators(IAuthenticatedUser user, Collection<IContentItem> contentItems, IndicatorCategory category) {
        checkUserMayAddUpdateOrDeleteIndicators(user, contentItems, category, "delete");
    }

    /**
     * Groups the items by content type because each type can map to a different feature and
     * capability. Example: two datasources and one flow form two groups, and each group is checked
     * on its own. An exception thrown inside forEach stops the loop, so later groups are not
     * checked. A category and type pair with no feature is a programming error
     * (IllegalArgumentException), not a permission denial.
     */
    private void checkUserMayAddUpdateOrDeleteIndicators(IAuthenticatedUser user, Collection<IContentItem> contentItems, IndicatorCategory category, String operation) {
        Map<ContentType, Set<IContentItem>> itemsByType = contentItems.stream()
                .collect(Collectors.groupingBy(IContentItem::getType,
                        Collectors.mapping(Function.identity(), Collectors.toSet())));

        itemsByType.forEach((contentType, items) -> {
            Optional<IDataQualityService.DataQualityFeature> feature = IDataQualityService.getDataQualityFeature(category, contentType);
            if (feature.isEmpty()) {
                throw new IllegalArgumentException("Feature not found for category " + category + " and content type " + contentType);
            }
            Cap capabilityToCheck = feature.get().getCapabilityRequiredToEdit();
            // Project-leader features are checked on the parent projects, not on the items
            // themselves. Nulls are dropped and duplicates collapse in the set, so items with no
            // parent project contribute nothing. If no item has a parent project, the empty set is
            // denied further down.
            if (capabilityToCheck == Cap.project_leader) {
                Set<Integer> projectIds = items.stream()
                        .map(IContentItem::getParentProjectId)
                        .filter(Objects::nonNull)
                        .collect(Collectors.toSet());
                checkUserIsProjectLeaderOfProjects(user, projectIds, operation);
            } else {
                // Every other capability is checked directly on the ids of this group's items,
                // using the content type of the group.
                Set<Integer> contentIds = items.stream().map(ISearchServiceItem::getId).collect(Collectors.toSet());
                checkUserPermissionsOnContents(user, contentType, contentIds, capabilityToCheck, operation);
            }
        });

    }

    /**
     * Viewing triggers needs the same Cap.read check as viewing indicators; the single-id overload
     * delegates to the collection form.
     */
    public void checkUserMayViewTriggers(IAuthenticatedUser user, ContentType contentType, int contentId) {
        checkUserMayViewTriggers(user, contentType, Set.of(contentId));
    }

    public void checkUserMayViewTriggers(IAuthenticatedUser user, ContentType contentType, Collection<Integer> contentIds) {
        checkUserPermissionsOnContents(user, contentType, contentIds, Cap.read, "get");
    }

    public void checkUserMayAddOrUpdateTriggers(IAuthenticatedUser user, ContentType contentType, int contentId) {
        checkUserMayAddOrUpdateTriggers(user, contentType, Set.of(contentId));
    }

    /**
     * Add, update and delete of triggers all require Cap.write; the operation string only changes
     * the log line and the exception message.
     */
    public void checkUserMayAddOrUpdateTriggers(IAuthenticatedUser user, ContentType contentType, Collection<Integer> contentIds) {
        checkUserPermissionsOnContents(user, contentType, contentIds, Cap.write, "add or update");
    }

    public void checkUserMayDeleteTriggers(IAuthenticatedUser user, ContentType contentType, int contentId) {
        checkUserMayDeleteTriggers(user, contentType, Set.of(contentId));
    }

    public void checkUserMayDeleteTriggers(IAuthenticatedUser user, ContentType contentType, Collection<Integer> contentIds) {
        checkUserPermissionsOnContents(user, contentType, contentIds, Cap.write, "delete");
    }

    /**
     * Service process users bypass all capability checks. For other users, the ids are copied into
     * a list for the authorization service, and the content type is mapped to its authorizable
     * type before asking whether the user holds cap.
     */
    private void checkUserPermissionsOnContents(IAuthenticatedUser user, ContentType contentType, Collection<Integer> contentIds, Cap cap, String operation) {
        if (user.isServiceProcessUser()) {
            return;
        }
        List<Integer> contentIdsList = new ArrayList<>(contentIds);
        AuthorizableType authorizableType = IAuthorizationService.getAuthorizableTypeFromContentType(contentType);
        if (!m_authorizationService.userHasCapabilityForContents(user, authorizableType, contentIdsList, cap)) {
            throwPermissionDeniedException(user, operation);
        }
    }

    private void checkUserIsProjectLeaderOfProjects(IAuthenticatedUser user, Set<Integer> projectIds, String operation) {
        if (user.isServiceProcessUser()) {
            return;
        }
        // An empty project set is denied without calling the authorization service, so a
        // non-service user can never pass this check with no projects.
        if (projectIds.isEmpty() || !m_authorizationService.userIsProjectLeaderOfProjects(user, projectIds)) {
            throwPermissionDeniedException(user, operation);
        }
    }

    /**
     * Logs the operation and user id, then throws. For example, operation "delete" gives the
     * message "User does not have permission to delete data quality object.".
     */
    private void throwPermissionDeniedException(IAuthenticatedUser user, String operation) {
        LOGGER.error("Insufficient permission to perform {} action for userId {}", operation, user.getUserId());
        throw new PermissionDeniedException(
                CALLING_USER_INSUFFICIENT_PERMISSIONS,
                String.format("User does not have permission to %s data quality object.", operation));
    }

    /**
     * Mirror of the bypass in the permission checks: it rejects every caller that is not a service
     * process user. The event entry points call it before doing any work.
     */
    static void verifyServiceProcessUser(IAuthenticatedUser user) {
        if (!user.isServiceProcessUser()) {
            throw new PermissionDeniedException(
                    CALLING_USER_INSUFFICIENT_PERMISSIONS,
                    "Only a service process user can call this method.");
        }
    }

    // Utility method to check if a DataManagementAddOnFeature is part of the input list
    static boolean containsDataManagementFeature(IDataQualityIndicator.IndicatorCategory category, Collection<ContentType> contentTypes) {
        // Returns true at the first content type whose feature exists and is marked as an add-on
        // feature. Types with no feature are skipped, and an empty collection yields false.
        for (ContentType contentType :contentTypes) {
            Optional<IDataQualityService.DataQualityFeature> feature = IDataQualityService.getDataQualityFeature(category, contentType);
            if (feature.isPresent() && feature.get().isDataManagementAddOnFeature()) {
                return true;
            }
        }
        return false;
    }

    /**
     * The check uses the user's own site id, so it always applies to the caller's current site.
     * The failure is a ForbiddenOperationException, not a permission denial.
     */
    void verifyCatalogingEnabled(IAuthenticatedUser user) {
        int siteId = user.getSiteId();
        if (!m_siteSettingsService.isCatalogingEnabled(user, siteId)) {
            throw new ForbiddenOperationException(FEATURE_NOT_ENABLED, "Data Quality feature is not enabled for site " + siteId);
        }
    }

    /**
     * A null or empty message is rejected only when rejectEmptyMessage is true. When it is false,
     * null skips the length check entirely. Whitespace-only text is not empty under
     * StringUtils.isEmpty and passes the first check.
     */
    void validateMessageLength(String message, boolean rejectEmptyMessage) {
        if (rejectEmptyMessage && StringUtils.isEmpty(message)) {
            throw new InvalidParameterException(
                    DATA_QUALITY_MESSAGE_LENGTH_OUT_OF_BOUNDS,
                    "Message cannot be empty");
        }
        // The limit is compared strictly with the count from UnicodeUtils.getUnicodeCharacterCount
        // rather than String.length(). With a limit of 100, a 100-character message passes and a
        // 101-character message is rejected.
        int maxDescriptionLength = m_appConfig.getInt(MAX_MESSAGE_LENGTH);
        if (message != null && UnicodeUtils.getUnicodeCharacterCount(message) > maxDescriptionLength) {
            throw new InvalidParameterException(
                    DATA_QUALITY_MESSAGE_LENGTH_OUT_OF_BOUNDS,
                    "Message cannot have more than " + maxDescriptionLength + " characters");
        }
    }

    // Utility method to validate that the indicator name is public
    static void validatePublicIndicatorName(IndicatorName indicatorName) {
        // Public callers may not use internal-only names; validateInternalIndicatorName enforces
        // the opposite rule.
        if (indicatorName.isInternalOnly()) {
            LOGGER.error("Indicators with name - {} should only be altered by internal callers", indicatorName.name());
            throw new InvalidParameterException(
                INVALID_INDICATOR_NAME,
                indicatorName.name() + " type can only be used by internal processes.");
        }
    }

    // Utility method to ensure that indicator names are being updated to an indicator name in the same category
    public static void validateSameCategoryIndicatorNames(IndicatorName initialName, IndicatorName updatedName) {
        // A rename may change the name but never its category. On a mismatch, the error message
        // names the original name's category.
        if (initialName.getIndicatorCategory() != updatedName.getIndicatorCategory()) {
            LOGGER.error("Category mismatch: Improper attempt to update indicator name {} to {}", initialName.name(),
                updatedName.name());
            throw new InvalidParameterException(INVALID_INDICATOR_NAME,
                "Updated indicator name must belong to category " + initialName.getIndicatorCategory().name());
        }
    }

    /**
     * Utility method to check that the indicator name that is being added or updated is valid
     * for the input content type.
     */
    void validateDataQualityFeature(ContentType contentType, IndicatorName indicatorName) {
        // The feature is looked up from the indicator name's category and the content type. A
        // missing feature means the name is not allowed for this content type, and this is
        // reported before any flag is read.
        final Optional<IDataQualityService.DataQualityFeature> feature = IDataQualityService.getDataQualityFeature(indicatorName.getIndicatorCategory(), contentType);
        if (feature.isEmpty()) {
            LOGGER.error("Indicators with name - {} are not allowed for content type - {}", indicatorName.name(), contentType.name());
            throw new InvalidParameterException(DataQualityErrorCode.INVALID_CONTENT_TYPE,
                    "Content type " + contentType.name() + " is invalid for Indicator name " + indicatorName.name());
        }

        // Every flag of the feature must be true; the first false flag throws
        // FeatureDisabledException. A feature with no flags always passes.
        for (String featureFlag : feature.get().getFeatureFlags()) {
            if (!m_appConfig.getBool(featureFlag)) {
                throw new FeatureDisabledException(FEATURE_DISABLED, "Indicators of category " + indicatorName.getIndicatorCategory().name() + " are currently disabled for content type " + contentType.name());
            }
        }
    }

    // Utility method to validate that the indicator name is internal
    static void validateInternalIndicatorName(IndicatorName indicatorName) {
        // Requires an internal-only name; a public name is rejected with INVALID_INDICATOR_NAME.
        if (!indicatorName.isInternalOnly()) {
            LOGGER.error("Indicator name - {} should only be used by external callers", indicatorName.name());
            throw new InvalidParameterException(
                INVALID_INDICATOR_NAME,
                "'type' must be an internal type to use this method.");
        }
    }

    /**
     * The flag is read from config on each call, so a config change is seen without a restart of
     * this bean.
     */
    boolean isMarkupEditingEnabledFlagOn() {
        return m_appConfig.getBool("features.MarkupEditingEnabled");
    }

    /**
     * User info is kept for service process users and for users allowed to query other users; for
     * everyone else this returns true. A service process user skips the authorization call because
     * of short-circuit evaluation.
     */
    boolean shouldClearUserInfo(IAuthenticatedUser user) {
        return !(user.isServiceProcessUser() || m_authorizationService.canUserQueryOtherUsers(user));
    }

    /**
     * Zero and negative ids are rejected, so 1 is the smallest accepted id.
     */
    static void validateId(long id) {
        if (id <= 0) {
            LOGGER.error("Invalid parameter 'id' - {}", id);
            throw new InvalidParameterException(INVALID_ID, "'id' out of range.");
        }
    }

    /**
     * Parses and validates the input luid.
     */
    static UUID parseAndValidateLuid(String luid) {
        // A null result from LUIDValidator.parseLuid is treated as an unparseable luid and
        // rejected; any non-null UUID is returned as is.
        final UUID uuid = LUIDValidator.parseLuid(luid);
        if (uuid == null) {
            LOGGER.error("Invalid parameter 'luid' - {}", luid);
            throw new InvalidParameterException(INVALID_LUID, "'luid' is invalid UUID");
        }
        return uuid;
    }
}
