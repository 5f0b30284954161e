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
    GUEST_PERMITTED_VIEW_NOT_FOUND(72); //The guest permitted view could not be found.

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
