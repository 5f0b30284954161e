/*
 * Turns an integer failure status code from an extract job into user-facing text. The code is
 * resolved to a FailureStatusCode and looked up in one of two fixed maps to get a string id. The
 * getLocalized...Message and ...ResolutionDetails methods then translate that id through the
 * injected localized strings in the configured language, while the two ...Key methods return the
 * id untranslated. Each lookup falls back to an unknown-failure id when the code has no entry, and
 * the immutable maps hold no null values, so a key is always produced.
 */
package com.elverel.domain.extracts;

import com.google.common.collect.ImmutableMap;
import com.elverel.core.localization.ILocalizedStrings;
import com.elverel.core.localization.LanguageCode;
import com.elverel.model.auditing.HistoricalEventFailureStatus.FailureStatusCode;

import java.util.Map;

/**
 * The message map has sixteen entries and the resolution details map nine, each of which also has
 * a message. A code such as TABLE_NOT_FOUND therefore yields its own message but the generic
 * unknown-failure resolution details. Four codes, from EXPIRED_PASSWORD through
 * CONNECTION_FAILURE, share one data connection details id. Putting a code twice into either
 * builder makes build() throw when the class loads.
 */
public class ExtractErrorMessages {

    // Map<statusCode, resolutionDetailsStringId>
    private static final Map<FailureStatusCode, String> STATUS_CODE_TO_RESOLUTION_DETAILS_STRING_ID = new ImmutableMap.Builder<FailureStatusCode, String>()
            .put(FailureStatusCode.INCORRECT_PASSWORD,
                    "backgrounder.notification.sign.in.failed.unknown.reason.resolution.details")
            .put(FailureStatusCode.EXPIRED_PASSWORD,
                    "backgrounder.notification.data.connection.resolution.details")
            .put(FailureStatusCode.ACCESS_TOKEN_FAILURE,
                    "backgrounder.notification.data.connection.resolution.details")
            .put(FailureStatusCode.OAUTH_CONFIGURATION_ERROR,
                    "backgrounder.notification.data.connection.resolution.details")
            .put(FailureStatusCode.CONNECTION_FAILURE,
                    "backgrounder.notification.data.connection.resolution.details")
            .put(FailureStatusCode.OVERLAPPING_SCHEDULES,
                    "backgrounder.notification.overlapping.schedules.resolution.details")
            .put(FailureStatusCode.INVALID_REPLICATION_DATE,
                    "backgrounder.notification.full.refresh.required.resolution.details")
            .put(FailureStatusCode.CONNECTIONLESS_WORKBOOK_ERROR,
                    "backgrounder.notification.connectionless.failure.resolution.details")
        .put(FailureStatusCode.INVALID_FILE_PATH,
                     "backgrounder.notification.invalid.file.path.failure.resolution.details")
            .build();

    // Map<statusCode, messageStringId>
    private static final Map<FailureStatusCode, String> STATUS_CODE_TO_MESSAGE_STRING_ID = new ImmutableMap.Builder<FailureStatusCode, String>()
            .put(FailureStatusCode.INCORRECT_PASSWORD,
                    "backgrounder.notification.sign.in.failed.unknown.reason")
            .put(FailureStatusCode.UNKNOWN_COLUMN,
                    "backgrounder.notification.unknown.column")
            .put(FailureStatusCode.QUERY_COMPILATION,
                    "backgrounder.notification.query.compilation")
            .put(FailureStatusCode.TABLE_NOT_FOUND,
                    "backgrounder.notification.table.not.found")
            .put(FailureStatusCode.EXPIRED_PASSWORD,
                    "backgrounder.notification.expired.password")
            .put(FailureStatusCode.ACCESS_TOKEN_FAILURE,
                    "backgrounder.notification.access.token.validation")
            .put(FailureStatusCode.OAUTH_CONFIGURATION_ERROR,
                    "backgrounder.notification.auth.configuration")
            .put(FailureStatusCode.CONNECTION_FAILURE,
                    "backgrounder.notification.connection.failure")
            .put(FailureStatusCode.UNSUPPORTED_PLATFORM,
                    "backgrounder.notification.connection.unsupported.failure")
            .put(FailureStatusCode.FEDERATED_ERROR,
                    "backgrounder.notification.federated.error")
            .put(FailureStatusCode.INVALID_SEMI_STRUCT_DATA_SCHEMA,
                    "backgrounder.notification.invalid.semi.structured.data.schema")
            .put(FailureStatusCode.UNABLE_TO_CONNECT_TO_FILE,
                    "backgrounder.notification.unable.to.connect.to.file")
            .put(FailureStatusCode.OVERLAPPING_SCHEDULES,
                    "backgrounder.notification.overlapping.schedules")
            .put(FailureStatusCode.INVALID_REPLICATION_DATE,
                    "backgrounder.notification.full.refresh.required")
            .put(FailureStatusCode.CONNECTIONLESS_WORKBOOK_ERROR,
                    "backgrounder.notification.connectionless.failure")
            .put(FailureStatusCode.INVALID_FILE_PATH,
                    "backgrounder.notification.invalid.file.path.failure")
            .build();

    /**
     * Source of translated text; each getLocalized... call hands it a string id together with
     * m_languageCode.
     */
    private final ILocalizedStrings m_localizedStrings;
    private final LanguageCode m_languageCode;

    /**
     * Stores both collaborators as given, so every message from this instance uses the one
     * language fixed here.
     */
    public ExtractErrorMessages(ILocalizedStrings localizedStrings, LanguageCode languageCode) {
        this.m_localizedStrings = localizedStrings;
        this.m_languageCode = languageCode;
    }

    /**
     * For example, INCORRECT_PASSWORD maps to the sign-in-failed id, while a code absent from the
     * message map resolves to the unknown-failure id before translation.
     */
    public String getLocalizedMessage(int statusCode) {
        String stringId = STATUS_CODE_TO_MESSAGE_STRING_ID.getOrDefault(
                FailureStatusCode.getById(statusCode), "backgrounder.notification.unknown.failure");
        return m_localizedStrings.get(stringId, m_languageCode);
    }

    /**
     * Reads the resolution details map, so codes with only a message entry, such as
     * UNKNOWN_COLUMN, get the unknown-failure resolution details text.
     */
    public String getLocalizedResolutionDetails(int statusCode) {
        String stringId = STATUS_CODE_TO_RESOLUTION_DETAILS_STRING_ID.getOrDefault(
                FailureStatusCode.getById(statusCode), "backgrounder.notification.unknown.failure.resolution.details");
        return m_localizedStrings.get(stringId, m_languageCode);
    }

    /**
     * Returns the untranslated id that getLocalizedMessage would pass to the localized strings,
     * with the same fallback.
     */
    public String getLocalizedStatusMessageKey(int statusCode) {
        return STATUS_CODE_TO_MESSAGE_STRING_ID
                .getOrDefault(FailureStatusCode.getById(statusCode), "backgrounder.notification.unknown.failure");
    }

    /**
     * Untranslated counterpart of getLocalizedResolutionDetails, using the same map and fallback
     * id.
     */
    public String getLocalizedResolutionDetailsKey(int statusCode) {
        return STATUS_CODE_TO_RESOLUTION_DETAILS_STRING_ID
                .getOrDefault(FailureStatusCode.getById(statusCode),
                        "backgrounder.notification.unknown.failure.resolution.details");
    }
}
