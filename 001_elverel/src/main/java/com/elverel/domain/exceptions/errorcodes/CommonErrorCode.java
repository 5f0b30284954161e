package com.elverel.domain.exceptions.errorcodes;

import com.elverel.domain.exceptions.IErrorCode;

/**
 * Error codes shared across the domain layer. getErrorCode returns the number passed to each
 * constant, not its ordinal, so constants may be reordered, but their numbers must not change or
 * repeat.
 */
public enum CommonErrorCode implements IErrorCode
{
    /**
     * Zero means no error. Numbering then starts at 1 and skips 2 and 3.
     */
    NONE(0),
    CALLING_USER_INSUFFICIENT_PERMISSIONS(1), //The calling user is not authorized to perform the requested operation.
    SITE_USER_NOT_FOUND(4), //The site user could not be found.
    SYSTEM_USER_NOT_FOUND(5), //The system user could not be found.
    GROUP_NOT_FOUND(6), //The group could not be found.
    WORKBOOK_NOT_FOUND(7), //The workbook could not be found.
    VIEW_NOT_FOUND(8), //The view could not be found.
    PROJECT_NOT_FOUND(9), //The project could not be found.
    DATA_CONNECTION_NOT_FOUND(10), //The data connection could not be found.
    DATASOURCE_NOT_FOUND(11), //The datasource could not be found.
    SITE_NOT_FOUND(12), //The site could not be found.
    ENCRYPTION_TOKEN_NOT_FOUND(13), //The encryption token could not be found.
    FILE_UPLOAD_NOT_FOUND(14), //The file upload could not be found.
    AD_GROUP_NOT_FOUND(15), //The AD group could not be found.
    LOGIN_FAILED(16), //Login failed.
    UNEXPECTED_ERROR_OCCURRED(17), //An unexpected error occurred while processing the request.
    INVALID_NUMBER_ORDER_CLAUSES(18), //A valid number of order clauses was not provided.
    INVALID_PAGE_SIZE(19), //A valid page size was not provided.
    INVALID_START_INDEX(20), //A valid start index was not provided.
    INVALID_NUMBER_FILTER_CLAUSES(21), //A valid number of filter clauses was not provided.
    INVALID_SORT_CLAUSE_FIELD_NAME(22), //A valid order clause field name was not provided.
    IN_PROGRESS(23), //Request is in-progress.
    UNEXPECTED_NULL_OR_EMPTY_PARAMETER(24), //A required parameter was unexpectedly null or empty.
    UNEXPECTED_PARAMETER_VALUE(25), //Unexpected parameter value.
    DOMAIN_NOT_FOUND(26), //Domain not found.
    COMMENT_NOT_FOUND(27), //Comment not found.
    ASYNC_JOB_NOT_FOUND(28), //Async job not found.
    SUBSCRIPTION_NOT_FOUND(29), //Subscription not found.
    AD_USER_NOT_FOUND(30), //The AD user could not be found.
    CUSTOMIZED_VIEW_NOT_FOUND(31), //The customized view could not be found.
    OPERATION_REQUIRES_LOCAL_AUTH_TYPE(32), //This operation requires the user to have a local auth type.
    OPERATION_REQUIRES_ACTIVE_DIRECTORY_AUTH_TYPE(33), //This operation requires the user to have an Active Directory auth type.
    OPERATION_REQURES_EXTERNAL_AUTH_TYPE(34), //This operation requires the user to have an external auth type.
    SAP_HANA_SSO_DISABLED(35), //SAP HANA Single Sign-On is currently disabled.

    /**
     * Numbering resumes at 40. No constant in this enum uses 36 to 39.
     */
    LANGUAGE_NOT_SUPPORTED(40), //Language not supported.
    LOCALE_NOT_SUPPORTED(41), //Locale not supported.
    SSPI_SSO_FAILURE(42), //SSPI Single Sign-On failed.
    KERBEROS_SSO_FAILURE(43), //Kerberos single sign on failed.
    BACKGROUND_JOB_NOT_FOUND(44), //The background job could not be found.
    INVALID_START_PAGE(45), //A valid start page was not provided.
    INVALID_SESSION(46), //Session not found.
    NOT_A_SITEROLE(47), //Not a siterole.
    MUTUALLY_EXCLUSIVE_PARAMETERS_SPECIFIED(48), //Mutually exclusive parameters specified.
    KEYCHAIN_ENTITY_NOT_FOUND(49), //Keychain entity not found.
    UNLICENSED_SERVER(50), //Server is unlicensed.
    INVALID_FILTER_OPERATOR(51), //Invalid filter operator.
    NOT_A_SUPPORTED_ALERT_TYPE(52), //Alert type not supported.
    INSECURE_SAML_ENDPOINT(53), //SAML endpoint is not secured.
    MALFORMED_JSON(54), //JSON parse error.
    /**
     * Listed among the 50s but numbered 10011, so code that looks up by value must not assume the
     * list is sorted.
     */
    USER_INVALID_EMAIL_ADDRESS(10011), //Invalid email address.
    REDIRECT_TO_OTHER_POD(55), //Request must be redirected to another pod.
    INVALID_REFRESH_TOKEN(56), //Invalid Refresh Token.
    CALLING_OAUTH_SESSION_INSUFFICIENT_PERMISSIONS(57), //The calling user is not authorized to perform the requested operation via OAuth2 session.
    GUEST_LICENSE_UNAVAILABLE(58), //Guest license is currently not available.
    CLIENT_CERTIFICATE_REQUIRED(59), //Client certificate required.
    CLIENT_CERTIFICATE_USERNAME_NOT_FOUND(60), //Username not found for Client certificate.
    CLIENT_CERTIFICATE_USER_NOT_FOUND(61), //User not found for Client certificate.
    UNEXPECTED_RESOURCE_TYPE(62), //Unexpected resource type.
    CLIENT_CERTIFICATE_LOGIN_NOT_ENABLED(63), //Client certificate login is not enabled.
    SITE_SAML_USER_CANNOT_ADD_TABLEAU_ID_USER(64), //A site SAML user cannot add a Tableau ID user.

    /**
     * No constant in this enum uses 65 or 66.
     */
    FEATURE_NOT_ENABLED(67), //Feature not enabled.
    FILE_SIZE_TOO_LARGE(68), //Maximum file size exceeded.
    OPEN_ID_FAILURE(69), //OpenID Connect Single Sign-On failure.

    TARGET_USER_NOT_ADMIN(70), //The target user is not an admin.
    FAVORITE_NOT_FOUND(71), //The favorite could not be found.
    /**
     * The semicolon ends the constant list. A new code goes before it, with a number no other
     * constant uses, such as 73.
     */
    GUEST_PERMITTED_VIEW_NOT_FOUND(72), //The guest permitted view could not be found.
    CANNOT_DELETE_HEAD_REVISION(73), //Cannot delete head revision.
    COLLECTION_NOT_FOUND(74), //The collection could not be found.
    COLUMN_NOT_FOUND(75), //The column could not be found.
    CONTAINER_NOT_FOUND(76), //The container could not be found.
    CONTENT_MIGRATION_MANIFEST_ENTRY_NOT_FOUND(77), //The content migration manifest entry could not be found.
    CONTENT_MIGRATION_NOT_FOUND(78), //The content migration could not be found.
    DATABASE_NOT_FOUND(79), //The database could not be found.
    DATA_ALERT_NOT_FOUND(80), //The data alert could not be found.
    DATA_ROLE_NOT_FOUND(81), //The data role could not be found.
    FLOW_DRAFT_NOT_FOUND(82), //The flow draft could not be found.
    FLOW_NOT_FOUND(83), //The flow could not be found.
    FLOW_OUTPUT_STEPS_NOT_FOUND(84), //The flow output steps could not be found.
    FLOW_RUN_NOT_FOUND(85), //The flow run could not be found.
    GUEST_USER_CANNOT_BE_SITE_SAML_USER(86), //Guest user cannot be site saml user.
    INSUFFICIENT_ROLE_PRIVILEGES(87), //Insufficient role privileges.
    INVALID_FLOW_ID(88), //Invalid flow id.
    INVALID_SAML_IDP_METADATA(89), //Invalid saml idp metadata.
    INVALID_SITE(90), //Invalid site.
    INVALID_SORT_OR_FILTER_FIELD_NAME(91), //Invalid sort or filter field name.
    INVALID_VIEW_ID(92), //Invalid view id.
    LENS_NOT_FOUND(93), //The lens could not be found.
    LINEAGE_FOR_CONTENT_NOT_FOUND(94), //The lineage for content could not be found.
    LINKED_TASK_JOB_NOT_FOUND(95), //The linked task job could not be found.
    LINKED_TASK_NOT_FOUND(96), //The linked task could not be found.
    LINKED_TASK_STEP_NOT_FOUND(97), //The linked task step could not be found.
    LOCKED_CHILD_PROJECT_CANNOT_BE_CHANGED(98), //Locked child project cannot be changed.
    METRIC_NOT_FOUND(99), //The metric could not be found.
    NOT_A_GRANTLICENSEMODE(100), //Not a grantlicensemode.
    NULL_OR_EMPTY_CONTENT_LUIDS(101), //Null or empty content luids.
    PERSONAL_SPACE_NOT_FOUND(102), //The personal space could not be found.
    PROJECT_EXTERNAL_CONTENT_NOT_ALLOWED(103), //Project external content not allowed.
    PUBLISHED_CONNECTION_NOT_FOUND(104), //The published connection could not be found.
    PUBLISHED_CONNECTION_TABLE_NOT_FOUND(105), //The published connection table could not be found.
    REQUIRED_PARAMETER_IS_MISSING(106), //Required parameter is missing.
    RESOURCE_NOT_FOUND(107), //The resource could not be found.
    REVISION_NOT_FOUND(108), //The revision could not be found.
    SCHEDULE_NOT_FOUND(109), //The schedule could not be found.
    SEARCH_SERVICE_ERROR(110), //Search service error.
    SELF_SERVICE_SCHEDULE_NOT_SUPPORTED_FOR_SCHEDULE_ACTION(111), //Self service schedule not supported for schedule action.
    SIMPLE_OBJECT_STORAGE_UNAVAILABLE(112), //Simple object storage unavailable.
    SITE_SAML_USER_EXISTS_ON_ANOTHER_SITE(113), //Site saml user exists on another site.
    SYSTEM_ADMIN_CANNOT_BE_SITE_SAML_USER(114), //System admin cannot be site saml user.
    TABLE_NOT_FOUND(115), //The table could not be found.
    TASK_NOT_FOUND(116), //The task could not be found.
    TOO_MANY_REQUESTS(117), //Too many requests.
    UNLICENSED_USER(118), //Unlicensed user.
    UNSUPPORTED_PARAMETERS(119), //Unsupported parameters.
    USERS_CANNOT_SEE_WORKBOOKS(120), //Users cannot see workbooks.
    Invalid_Time_Zone_Id(121); //The time zone id is not valid.

    /**
     * Set only by the constructor and not changed afterwards.
     */
    private int m_errorCode;
    private CommonErrorCode(int errorCode)
    {
        m_errorCode = errorCode;
    }

    /**
     * Returns the explicit number, e.g. 9 for PROJECT_NOT_FOUND, whatever the declaration
     * position.
     */
    @Override
    public int getErrorCode()
    {
        return m_errorCode;
    }
}
