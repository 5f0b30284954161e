/*
 * Enumerates publishing failures, each with an internal code, a message id and an optional detail
 * id that PublishingExceptionFactory reads when it builds exceptions. The factory writes the
 * internal code into Metrics and localizes the message id. For the disabled, permission-denied and
 * concurrent-update exceptions it also localizes the detail id as a long message when one is set.
 * Constants are immutable, so each pairing of code and ids is fixed once the enum is loaded.
 */
package com.elverel.domain.content.publishing;

import java.util.Objects;

/**
 * Defines various publishing error codes.
 * <p>All internal error codes are unique to avoid loss of information.
 */
public enum PublishingErrorCode
{
    /**
     * INVALID_ARGUMENT and AMBIGUOUS_KEYCHAIN_SOURCE share the message id
     * errors.argument.internal, so only their internal codes 100 and 105 tell them apart in
     * metrics. A new constant must take an internal code not already used here.
     */
    INVALID_ARGUMENT("100", "errors.argument.internal"),
    DATA_SOURCE_RESTRICTED("101", "errors.publish.datasource.restricted"),
    DATA_SOURCE_NAME_EMPTY("102", "errors.argument.datasource_name.empty"),
    DATA_SOURCE_NAME_TOO_LONG("103", "errors.argument.datasource_name.too_long"),
    DATA_SOURCE_DESCRIPTION_TOO_LONG("104", "errors.argument.datasource_description.too_long"),
    AMBIGUOUS_KEYCHAIN_SOURCE("105", "errors.argument.internal"),
    MISSING_OAUTH_CREDENTIAL("106", "errors.publish.workbook.missing_oauth_credential"),
    /**
     * Entries given a third argument supply a detail id; the others go through the two-argument
     * constructor and have none.
     */
    WORKBOOK_NOT_ACTIVE("107", "errors.html_403.disabled_resource.workbook","errors.permissions.publish.workbook.disabled"),
    WORKBOOK_ALREADY_EXISTS_IN_PROJECT("108", "errors.permissions.publish.workbook.overwrite_short"),
    DATA_SOURCE_EXCEEDS_SIZE_QUOTA("109", "errors.publish.datasource.exceeds_quota"),
    DATA_SOURCE_FAILED_TO_CONNECT("110", "errors.publish.datasource.failed_to_connect"),
    DATA_SOURCE_ALREADY_EXISTS("111", "errors.permissions.publish.datasource.overwrite_short"),
    DATA_SOURCE_NOT_FOUND("112", "errors.publish.datasource.not.found"),
    DATA_ROLE_PERMISSION_NOT_NULL("113","errors.publish.data_role.permission_not_null"),
    PUBLIC_VALIDATION_REQUIRE_EXTRACT("114","errors.public.validation.hasextract"),
    WORKBOOK_ALREADY_EXISTS_IN_PERSONAL_SPACE("115", "errors.permissions.publish.workbook.overwrite_short_personal_space"),
    DATA_SOURCE_ALREADY_EXISTS_IN_PERSONAL_SPACE("116", "errors.permissions.publish.datasource.overwrite_short_personal_space"),
    INVALID_EXTRACT_UPDATE_TIME("117", "errors.publish.datasource.invalid_extract_update_time"),
    NO_WORKBOOK_OVERWRITE_PERMISSIONS_PROJECT("200","errors.permissions.publish.workbook.general","errors.permissions.publish.workbook.overwrite"),
    NO_WORKBOOK_OVERWRITE_PERMISSIONS_PERSONAL_SPACE("201", "errors.permissions.publish.workbook.general_personal_space", "errors.permissions.publish.workbook.overwrite_personal_space"),
    NO_DATASOURCE_OVERWRITE_PERMISSIONS_PROJECT("202", "errors.permissions.publish.datasource.general", "errors.permissions.publish.datasource.overwrite"),
    NO_DATASOURCE_OVERWRITE_PERMISSIONS_PERSONAL_SPACE("203", "errors.permissions.publish.datasource.general_personal_space", "errors.permissions.publish.datasource.overwrite_personal_space"),
    NO_DATASOURCE_SEE_PERMISSIONS_PROJECT("204","errors.permissions.publish.datasource.overwrite", "errors.permissions.publish.datasource.general"),
    CONCURRENT_UPDATE("300", "errors.publish.workbook.concurrent_update"),
    PUBLISH_DATA_SOURCE_TIME_OUT("400", "errors.publish.datasource.timeout"),
    DOWNLOAD_EXTRACTS_TIMEOUT("401", "errors.download.extracts.timeout"),
    PUBLISH_EXTRACT_BASED_DATA_SOURCE_DISABLED("402", "errors.publish.extracts.disabled"),
    CONCURRENT_EXTRACT_CREATION("403", "errors.publish.has_unfinished_extract_creation_job"),
    UNSUPPORTED_RESOURCE("404", "errors.html_404.missing_or_unauthorized_resource.personal_space"),
    SERIALIZATION_ERR("405", "errors.publish.async.serialization");

    private final String m_internalCode;
    private final String m_messageId;
    /**
     * Null for every constant built with two arguments; callers test it before they look up a long
     * message.
     */
    private final String m_detailId;

    /**
     * The internal code and message id must be non-null, or enum initialization fails with
     * NullPointerException. The detail id is not checked because null means there is no detail.
     */
    PublishingErrorCode(final String internalCode, final String messageId, final String detailId)
    {
        m_internalCode = Objects.requireNonNull(internalCode);
        m_messageId = Objects.requireNonNull(messageId);
        m_detailId = detailId;
    }

    PublishingErrorCode(final String internalCode, final String messageId)
    {
        this(internalCode, messageId, null);
    }

    /**
     * A code of what happened in the internal parlance. Recorded in metrics as the error code. These should remain unique to be useful.
     */
    public String getInternalCode()
    {
        return m_internalCode;
    }

    /**
     * The localized message id.
     */
    public String getMessageId()
    {
        return m_messageId;
    }

    /**
     * The localized detail id, or null if there is none.
     */
    public String getDetailId()
    {
        return m_detailId;
    }
}
