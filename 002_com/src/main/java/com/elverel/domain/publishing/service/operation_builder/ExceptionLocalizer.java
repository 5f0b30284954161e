/*
 * Translates an error reported by the publishing client into one of this server's exception types,
 * with messages looked up for the caller's language. Construction fills two maps in a fixed order:
 * first enum constant to localized message key, then handlers keyed by that localized key or, in
 * one case, by the raw client key. apply resolves the client error key through the enum to a
 * localized key, picks a handler, and falls back to a generic PublishingException carrying the raw
 * key when nothing matches. The nested enum holds the known client error keys and a reverse lookup
 * from key string to constant.
 */
package com.elverel.domain.publishing.service.operation_builder;

import com.google.common.annotations.VisibleForTesting;
import com.vallalor.publishing.orchestration.api.exceptions.ClientPublishingException;
import com.elverel.core.localization.ILocalizedStrings;
import com.elverel.core.localization.LanguageCode;
import com.elverel.domain.content.ContentNotFoundException;
import com.elverel.domain.exception.PublishingException;
import com.elverel.domain.exception.PublishingPermissionDeniedException;
import com.elverel.domain.exception.ResourceDisabledException;
import com.elverel.domain.exceptions.InvalidParameterException;
import com.elverel.domain.exceptions.errorcodes.CommonErrorCode;
import com.elverel.server.status.reporting.ServerStatusInfo;
import com.elverel.server.status.reporting.TableauErrorCode;
import com.elverel.server.status.reporting.TableauErrorSource;
import com.elverel.server.status.reporting.TableauStatusCode;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.function.BiFunction;

/**
 * Converts a {@link ClientPublishingException} to a {@link RuntimeException} with local relevant
 * context.
 *
 */
final class ExceptionLocalizer
        implements BiFunction<ClientPublishingException, LanguageCode, RuntimeException> {

    /**
     * Source of all localized message text; handlers query it only when apply runs, using the
     * caller's language, never during construction.
     */
    private final ILocalizedStrings m_localizedStrings;
    /**
     * Handlers are keyed by localized error key, not by enum value. Two enum values mapped to the
     * same localized key share one slot, and the handler put last wins. A handler keyed by a client
     * error key instead, as the missing datasource one is, is picked first for that key.
     */
    private final Map<String, BiFunction<ClientPublishingException, LanguageCode, RuntimeException>>
            m_localizedErrorKeyToExceptionMap =
            new HashMap<>();
    /**
     * Maps enum constant to localized message key. Handlers read it again each time they run, so
     * it must stay populated for the life of the instance; two pairs of constants share a value
     * here.
     */
    private final Map<ClientPublishingExceptionString, String> m_clientPublishingErrorToLocalizedErrorKeyMap =
            new HashMap<>();
    /**
     * Used when neither the raw client key nor its localized key has a handler, and when the
     * lookup or a handler throws IllegalArgumentException.
     */
    private final BiFunction<ClientPublishingException, LanguageCode, RuntimeException>
            m_defaultExceptionHandler;

    public ExceptionLocalizer(ILocalizedStrings localizedStrings) {
        m_localizedStrings =
                Objects.requireNonNull(localizedStrings, "localizedStrings cannot be null.");

        // Must run before populateExceptionMap, which reads this map for its keys; with an empty
        // map every handler would be put under a null key, each replacing the previous one.
        populateClientPublishingErrorToLocalizedErrorKeyMap();
        populateExceptionMap();

        // Assigned after the maps are filled, which works because no handler is invoked during
        // construction; it passes the raw client error key and a fixed English explanation, with
        // no localized lookup.
        m_defaultExceptionHandler =
                (source, languageCode) -> new PublishingException(source.getErrorKey(),
                        "Error key given in ClientPublishingException is not mapped to "
                                + "localized error key.",
                        new ServerStatusInfo(
                                new TableauErrorCode(1930157247),
                                TableauErrorSource.NeedsClassification, TableauStatusCode.UNKNOWN));
    }

    /**
     * Returns the exception rather than throwing it, leaving the throw to the caller; both
     * arguments are required.
     */
    @Override
    public RuntimeException apply(ClientPublishingException source, LanguageCode languageCode) {
        Objects.requireNonNull(source, "source cannot be null.");
        Objects.requireNonNull(languageCode, "languageCode cannot be null.");

        try {

            // An unknown key yields null here rather than an exception, because the enum lookup is
            // a plain map get.
            final ClientPublishingExceptionString exceptionString =
                    ClientPublishingExceptionString.get(source.getErrorKey());
            // With a null constant the HashMap lookup simply misses, since HashMap accepts null
            // keys, and the raw client key is used as the localized key, so the second lookup
            // below repeats the first.
            final String localizedErrorKey = m_clientPublishingErrorToLocalizedErrorKeyMap
                    .getOrDefault(exceptionString, source.getErrorKey());

            // Lookup order is raw client key, then localized key, then the default. For example
            // "InternalGetDatasourceCommand.missingDatasource" hits its own handler directly;
            // "VerifyProjectPublishPermissions.notPermitted" misses, maps to the project 404 key
            // and gets the project handler; "ContentNotFound" hits on the first step because both
            // keys are equal; an unmapped key such as "x" misses both and gets the default.
            return m_localizedErrorKeyToExceptionMap.getOrDefault(source.getErrorKey(),
                    m_localizedErrorKeyToExceptionMap.getOrDefault(localizedErrorKey,
                    m_defaultExceptionHandler)).apply(source, languageCode);
        } catch (IllegalArgumentException ex) {
            // The try also covers the chosen handler's apply, so an IllegalArgumentException
            // raised while building a specific exception also ends in the generic one.
            return m_defaultExceptionHandler.apply(source, languageCode);
        }
    }

    /**
     * Each handler reads its message key from m_clientPublishingErrorToLocalizedErrorKeyMap when
     * it runs, so changing a value in that map changes both where a handler is stored and which
     * message text it shows.
     */
    private void populateExceptionMap() {
        // Built from the source's error context: the values under "Content" and "ContentName" are
        // cast to String and passed on; the language argument is not used.
        m_localizedErrorKeyToExceptionMap.put(
                m_clientPublishingErrorToLocalizedErrorKeyMap.get(ClientPublishingExceptionString.CONTENT_NOT_FOUND),
                (BiFunction<ClientPublishingException, LanguageCode,
                        RuntimeException>) (source, languageCode) ->
                        new ContentNotFoundException(
                        (String) source.getErrorContext().get("Content"),
                        (String) source.getErrorContext().get("ContentName"))
        );

        // Message text comes from this constant's localized key and the detail from a separate
        // project-not-writable key, with a client-source permission-denied status; the permission
        // handlers below follow the same shape with their own keys and codes.
        m_localizedErrorKeyToExceptionMap.put(
                m_clientPublishingErrorToLocalizedErrorKeyMap.get(ClientPublishingExceptionString.PROJECT_PUBLISH_NOT_PERMITTED),
                (BiFunction<ClientPublishingException, LanguageCode, RuntimeException>) (source, languageCode) ->
                        new PublishingPermissionDeniedException(
                                m_localizedStrings.get(m_clientPublishingErrorToLocalizedErrorKeyMap
                                        .get(ClientPublishingExceptionString.PROJECT_PUBLISH_NOT_PERMITTED), languageCode),
                                m_localizedStrings.get(
                                        "errors.permissions.publish.project.not_writable", languageCode),
                                new ServerStatusInfo(new TableauErrorCode(-1033196270),
                                        TableauErrorSource.Client, TableauStatusCode.PERMISSION_DENIED))
        );

        // Detail text uses the datasource overwrite key; the message uses the general datasource
        // key.
        m_localizedErrorKeyToExceptionMap.put(
                m_clientPublishingErrorToLocalizedErrorKeyMap.get(ClientPublishingExceptionString.DATASOURCE_PUBLISH_NOT_PERMITTED),
                (BiFunction<ClientPublishingException, LanguageCode, RuntimeException>) (source, languageCode) ->
                        new PublishingPermissionDeniedException(
                                m_localizedStrings.get(m_clientPublishingErrorToLocalizedErrorKeyMap
                                        .get(ClientPublishingExceptionString.DATASOURCE_PUBLISH_NOT_PERMITTED), languageCode),
                                m_localizedStrings.get(
                                        "errors.permissions.publish.datasource.overwrite", languageCode),
                                new ServerStatusInfo(new TableauErrorCode(-458542333),
                                        TableauErrorSource.Client, TableauStatusCode.PERMISSION_DENIED))
        );

        // Builds a ResourceDisabledException with a Content source and RESOURCE_EXHAUSTED status,
        // not a permission-denied one.
        m_localizedErrorKeyToExceptionMap.put(
                m_clientPublishingErrorToLocalizedErrorKeyMap.get(ClientPublishingExceptionString.DATASOURCE_IS_INACTIVE),
                (BiFunction<ClientPublishingException, LanguageCode, RuntimeException>) (source, languageCode) ->
                        new ResourceDisabledException(
                                m_localizedStrings.get(m_clientPublishingErrorToLocalizedErrorKeyMap.get(
                                        ClientPublishingExceptionString.DATASOURCE_IS_INACTIVE), languageCode),
                                m_localizedStrings.get(
                                        "errors.permissions.publish.workbook.disabled", languageCode),
                                new ServerStatusInfo(new TableauErrorCode(1456397837),
                                        TableauErrorSource.Content, TableauStatusCode.RESOURCE_EXHAUSTED))
        );

        // Stored under the project general key, which no other constant uses, so this slot is not
        // shared.
        m_localizedErrorKeyToExceptionMap.put(
                m_clientPublishingErrorToLocalizedErrorKeyMap.get(ClientPublishingExceptionString.USER_NOT_PERMITTED_TO_PUBLISH),
                (BiFunction<ClientPublishingException, LanguageCode, RuntimeException>) (source, languageCode) ->
                        new PublishingPermissionDeniedException(
                                m_localizedStrings.get(m_clientPublishingErrorToLocalizedErrorKeyMap
                                        .get(ClientPublishingExceptionString.USER_NOT_PERMITTED_TO_PUBLISH), languageCode),
                                m_localizedStrings.get(
                                        "errors.permissions.publish.datasource.licensing", languageCode),
                                new ServerStatusInfo(new TableauErrorCode(-582849993),
                                        TableauErrorSource.Client, TableauStatusCode.PERMISSION_DENIED))
        );

        // The only handler producing a PublishingException: one localized message, no detail text,
        // and an unclassified status.
        m_localizedErrorKeyToExceptionMap.put(
                m_clientPublishingErrorToLocalizedErrorKeyMap.get(ClientPublishingExceptionString.INVALID_UPDATE_MODE),
                (BiFunction<ClientPublishingException, LanguageCode, RuntimeException>) (source, languageCode) ->
                        new PublishingException(
                                m_localizedStrings.get(m_clientPublishingErrorToLocalizedErrorKeyMap
                                        .get(ClientPublishingExceptionString.INVALID_UPDATE_MODE), languageCode),
                                new ServerStatusInfo(new TableauErrorCode(-1516186474),
                                        TableauErrorSource.NeedsClassification, TableauStatusCode.UNKNOWN))
        );

        // Keyed by its client error key: its localized key is the project one's, whose handler it
        // would otherwise replace.
        m_localizedErrorKeyToExceptionMap.put(
                ClientPublishingExceptionString.MISSING_DATASOURCE.getValue(),
                (BiFunction<ClientPublishingException, LanguageCode, RuntimeException>) (source, languageCode) ->
                        new PublishingPermissionDeniedException(
                                m_localizedStrings.get(m_clientPublishingErrorToLocalizedErrorKeyMap
                                        .get(ClientPublishingExceptionString.MISSING_DATASOURCE), languageCode),
                                m_localizedStrings.get(
                                        "errors.permissions.publish.datasource.non_existent", languageCode),
                                new ServerStatusInfo(new TableauErrorCode(1096282244),
                                        TableauErrorSource.Content, TableauStatusCode.PERMISSION_DENIED))
        );

        // MISSING_DATASOURCE_URL and MISSING_DATASOURCE_NAME map to the same localized key, so the
        // next put replaces this handler; both build the same InvalidParameterException with a
        // fixed English message, so the outcome does not change.
        m_localizedErrorKeyToExceptionMap.put(
                m_clientPublishingErrorToLocalizedErrorKeyMap.get(ClientPublishingExceptionString.MISSING_DATASOURCE_URL),
                (BiFunction<ClientPublishingException, LanguageCode,
                        RuntimeException>) (source, languageCode) ->
                        new InvalidParameterException(
                                CommonErrorCode.UNEXPECTED_NULL_OR_EMPTY_PARAMETER,
                                "Either repository_url or name must be specified.")

        );

        // This is the handler kept for both the URL and the name key; neither the language nor the
        // error context is used.
        m_localizedErrorKeyToExceptionMap.put(
                m_clientPublishingErrorToLocalizedErrorKeyMap.get(ClientPublishingExceptionString.MISSING_DATASOURCE_NAME),
                (BiFunction<ClientPublishingException, LanguageCode,
                        RuntimeException>) (source, languageCode) ->
                        new InvalidParameterException(
                                CommonErrorCode.UNEXPECTED_NULL_OR_EMPTY_PARAMETER,
                                "Either repository_url or name must be specified.")
        );

        // These four encryption handlers use the constant's localized key as the message and look
        // up that same key again as the detail, so both texts come out identical.
        m_localizedErrorKeyToExceptionMap.put(
                m_clientPublishingErrorToLocalizedErrorKeyMap.get(ClientPublishingExceptionString.WORKBOOK_ENCRYPTION_DISABLED),
                (BiFunction<ClientPublishingException, LanguageCode, RuntimeException>) (source, languageCode) ->
                        new PublishingPermissionDeniedException(
                                m_localizedStrings.get(m_clientPublishingErrorToLocalizedErrorKeyMap
                                                .get(ClientPublishingExceptionString.WORKBOOK_ENCRYPTION_DISABLED),
                                        languageCode),
                                m_localizedStrings.get(
                                        "errors.publish.workbook.requested_extract_encryption_on_site_with_disabled_encryption",
                                        languageCode),
                                new ServerStatusInfo(new TableauErrorCode(-1392101963),
                                        TableauErrorSource.Client, TableauStatusCode.PERMISSION_DENIED))
        );

        m_localizedErrorKeyToExceptionMap.put(
                m_clientPublishingErrorToLocalizedErrorKeyMap.get(ClientPublishingExceptionString.DATASOURCE_ENCRYPTION_DISABLED),
                (BiFunction<ClientPublishingException, LanguageCode, RuntimeException>) (source, languageCode) ->
                        new PublishingPermissionDeniedException(
                                m_localizedStrings.get(m_clientPublishingErrorToLocalizedErrorKeyMap
                                                .get(ClientPublishingExceptionString.DATASOURCE_ENCRYPTION_DISABLED),
                                        languageCode),
                                m_localizedStrings.get(
                                        "errors.publish.datasource.requested_extract_encryption_on_site_with_disabled_encryption",
                                        languageCode),
                                new ServerStatusInfo(new TableauErrorCode(-1816471542),
                                        TableauErrorSource.Client, TableauStatusCode.PERMISSION_DENIED))
        );

        // The enforced-encryption handlers differ from the disabled-encryption ones only in their
        // keys and error codes.
        m_localizedErrorKeyToExceptionMap.put(
                m_clientPublishingErrorToLocalizedErrorKeyMap.get(ClientPublishingExceptionString
                        .WORKBOOK_EXTRACT_ENCRYPTION_REQUESTED_ON_ENFORCED_ENCRYPTION),
                (BiFunction<ClientPublishingException, LanguageCode, RuntimeException>) (source, languageCode) ->
                        new PublishingPermissionDeniedException(
                                m_localizedStrings.get(m_clientPublishingErrorToLocalizedErrorKeyMap
                                                .get(
                                                        ClientPublishingExceptionString.WORKBOOK_EXTRACT_ENCRYPTION_REQUESTED_ON_ENFORCED_ENCRYPTION),
                                        languageCode),
                                m_localizedStrings.get(
                                        "errors.publish.workbook.requested_no_extract_encryption_on_site_with_enforced_encryption",
                                        languageCode),
                                new ServerStatusInfo(new TableauErrorCode(-717534223),
                                        TableauErrorSource.Client, TableauStatusCode.PERMISSION_DENIED))
        );

        m_localizedErrorKeyToExceptionMap.put(
                m_clientPublishingErrorToLocalizedErrorKeyMap.get(ClientPublishingExceptionString
                        .DATASOURCE_EXTRACT_ENCRYPTION_REQUESTED_ON_ENFORCED_ENCRYPTION),
                (BiFunction<ClientPublishingException, LanguageCode, RuntimeException>) (source, languageCode) ->
                        new PublishingPermissionDeniedException(
                                m_localizedStrings.get(m_clientPublishingErrorToLocalizedErrorKeyMap
                                                .get(
                                                        ClientPublishingExceptionString.DATASOURCE_EXTRACT_ENCRYPTION_REQUESTED_ON_ENFORCED_ENCRYPTION),
                                        languageCode),
                                m_localizedStrings.get(
                                        "errors.publish.datasource.requested_no_extract_encryption_on_site_with_enforced_encryption",
                                        languageCode),
                                new ServerStatusInfo(new TableauErrorCode(-1301357045),
                                        TableauErrorSource.Client, TableauStatusCode.PERMISSION_DENIED))
        );
    }

    /**
     * Exposed for tests and returns the live map, so a caller can inspect or alter what the
     * handlers read; calling it again only re-puts the same values.
     */
    @VisibleForTesting
    protected Map<ClientPublishingExceptionString, String>
                populateClientPublishingErrorToLocalizedErrorKeyMap() {
        // "ContentNotFound" equals the client key itself, so apply finds this handler on its first
        // lookup.
        m_clientPublishingErrorToLocalizedErrorKeyMap.put(
                ClientPublishingExceptionString.CONTENT_NOT_FOUND,
                "ContentNotFound");

        m_clientPublishingErrorToLocalizedErrorKeyMap.put(
                ClientPublishingExceptionString.DATASOURCE_IS_INACTIVE,
                "errors.html_403.disabled_resource.workbook");

        m_clientPublishingErrorToLocalizedErrorKeyMap.put(
                ClientPublishingExceptionString.DATASOURCE_PUBLISH_NOT_PERMITTED,
                "errors.permissions.publish.datasource.general");

        m_clientPublishingErrorToLocalizedErrorKeyMap.put(
                ClientPublishingExceptionString.PROJECT_PUBLISH_NOT_PERMITTED,
                "errors.html_404.missing_or_unauthorized_resource.project");

        m_clientPublishingErrorToLocalizedErrorKeyMap.put(
                ClientPublishingExceptionString.USER_NOT_PERMITTED_TO_PUBLISH,
                "errors.permissions.publish.project.general");

        m_clientPublishingErrorToLocalizedErrorKeyMap.put(
                ClientPublishingExceptionString.INVALID_UPDATE_MODE,
                "errors.publish.datasource_update_mode");

        m_clientPublishingErrorToLocalizedErrorKeyMap.put(
                ClientPublishingExceptionString.MISSING_DATASOURCE,
                "errors.html_404.missing_or_unauthorized_resource.project");

        // Uses CommonErrorCode's toString() as the key, shared with MISSING_DATASOURCE_NAME; the
        // URL and name handlers never pass this key to the localized strings.
        m_clientPublishingErrorToLocalizedErrorKeyMap.put(
                ClientPublishingExceptionString.MISSING_DATASOURCE_URL,
                CommonErrorCode.UNEXPECTED_NULL_OR_EMPTY_PARAMETER.toString());

        m_clientPublishingErrorToLocalizedErrorKeyMap.put(
                ClientPublishingExceptionString.MISSING_DATASOURCE_NAME,
                CommonErrorCode.UNEXPECTED_NULL_OR_EMPTY_PARAMETER.toString());

        m_clientPublishingErrorToLocalizedErrorKeyMap.put(
                ClientPublishingExceptionString.WORKBOOK_ENCRYPTION_DISABLED,
                "errors.publish.workbook.requested_extract_encryption_on_site_with_disabled_encryption");

        m_clientPublishingErrorToLocalizedErrorKeyMap.put(
                ClientPublishingExceptionString.DATASOURCE_ENCRYPTION_DISABLED,
                "errors.publish.datasource.requested_extract_encryption_on_site_with_disabled_encryption");

        m_clientPublishingErrorToLocalizedErrorKeyMap.put(
                ClientPublishingExceptionString.WORKBOOK_EXTRACT_ENCRYPTION_REQUESTED_ON_ENFORCED_ENCRYPTION,
                "errors.publish.workbook.requested_no_extract_encryption_on_site_with_enforced_encryption");

        m_clientPublishingErrorToLocalizedErrorKeyMap.put(
                ClientPublishingExceptionString.DATASOURCE_EXTRACT_ENCRYPTION_REQUESTED_ON_ENFORCED_ENCRYPTION,
                "errors.publish.datasource.requested_no_extract_encryption_on_site_with_enforced_encryption");

        // Returns the field itself, not a copy.
        return m_clientPublishingErrorToLocalizedErrorKeyMap;
    }

    /**
     * Constants pair one-to-one with the error key strings the publishing client reports; apply
     * also accepts keys outside this set, sending them to the default unless a handler happens to
     * be keyed by that exact string.
     */
    public enum ClientPublishingExceptionString {
        CONTENT_NOT_FOUND("ContentNotFound"),
        USER_NOT_PERMITTED_TO_PUBLISH("verifyUserIsLicensedToPublish.notPermitted"),
        DATASOURCE_IS_INACTIVE("verifyDatasourcePublishPermissions.inactiveDatasource"),
        DATASOURCE_PUBLISH_NOT_PERMITTED("verifyDatasourcePublishPermissions.notPermitted"),
        PROJECT_PUBLISH_NOT_PERMITTED("VerifyProjectPublishPermissions.notPermitted"),
        INVALID_UPDATE_MODE("RefreshExtractRequestSanityCheckCommand.invalidUpdateMode"),
        MISSING_DATASOURCE("InternalGetDatasourceCommand.missingDatasource"),
        MISSING_DATASOURCE_URL("RefreshExtractRequestSanityCheckCommand.missingDatasourceUrl"),
        MISSING_DATASOURCE_NAME("RefreshExtractRequestSanityCheckCommand.missingDatasourceName"),
        WORKBOOK_ENCRYPTION_DISABLED("VerifyPublishingParamsForEncryptionCommand.workbookEncryptionDisabled"),
        DATASOURCE_ENCRYPTION_DISABLED("VerifyPublishingParamsForEncryptionCommand.datasourceEncryptionDisabled"),
        WORKBOOK_EXTRACT_ENCRYPTION_REQUESTED_ON_ENFORCED_ENCRYPTION("VerifyPublishingParamsForEncryptionCommand.enforcedEncryptionForWorkbook"),
        DATASOURCE_EXTRACT_ENCRYPTION_REQUESTED_ON_ENFORCED_ENCRYPTION("VerifyPublishingParamsForEncryptionCommand.enforcedEncryptionForDatasource");

        /**
         * Set once in the constructor and never reassigned.
         */
        private String m_value;
        /**
         * Filled by the static block below; Java runs that block after all constants exist, so
         * values() is complete. A repeated value string would let the later constant replace the
         * earlier one here.
         */
        private static Map<String, ClientPublishingExceptionString> s_lookup = new HashMap<>();

        static {
            for (ClientPublishingExceptionString exString : ClientPublishingExceptionString.values()) {
                s_lookup.put(exString.getValue(), exString);
            }
        }

        ClientPublishingExceptionString(String errorKey) {
            m_value = errorKey;
        }

        public String getValue() {
            return m_value;
        }

        /**
         * Returns null for any string not among the values, including null, instead of throwing as
         * valueOf would; apply relies on that null to fall back to the raw key.
         */
        public static ClientPublishingExceptionString get(String error) {
            return s_lookup.get(error);
        }
    }
}
