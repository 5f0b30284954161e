/*
 * Maps directory failures onto numbered error codes. LDAP result codes are stored shifted by
 * 100000, so a server's code 49 becomes 100049. Codes from 101000 have no LDAP result code behind
 * them. A static map keyed by the full code backs getFromNative. getFromJavaxException first reads
 * an LDAP result code out of a JNDI exception's message and only then falls back to the
 * exception's class.
 */
package com.elverel.domain.ldap;

import com.google.common.collect.Maps;
import com.elverel.domain.exceptions.IErrorCode;

import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.naming.AuthenticationException;
import javax.naming.AuthenticationNotSupportedException;
import javax.naming.CommunicationException;
import javax.naming.ContextNotEmptyException;
import javax.naming.InvalidNameException;
import javax.naming.LimitExceededException;
import javax.naming.NameAlreadyBoundException;
import javax.naming.NameNotFoundException;
import javax.naming.NamingException;
import javax.naming.NoPermissionException;
import javax.naming.OperationNotSupportedException;
import javax.naming.PartialResultException;
import javax.naming.ReferralException;
import javax.naming.ServiceUnavailableException;
import javax.naming.SizeLimitExceededException;
import javax.naming.TimeLimitExceededException;
import javax.naming.directory.InvalidAttributeValueException;
import javax.naming.directory.InvalidSearchFilterException;
import javax.naming.directory.NoSuchAttributeException;
import javax.naming.directory.SchemaViolationException;
import javax.net.ssl.SSLHandshakeException;

/**
 * Error codes returned when the service encounters an exception
 */
public enum LdapErrorCode implements IErrorCode
{
    /**
     * Each value here is a native LDAP result code plus NATIVE_CODE_OFFSET. For example,
     * LDAP_NO_SUCH_OBJECT is 32 + 100000 = 100032. Gaps such as 100022 to 100031 have no constant,
     * so those native codes look up to null.
     */
    LDAP_SUCCESS(100000),LDAP_OPERATIONS_ERROR(100001),LDAP_PROTOCOL_ERROR(100002),LDAP_TIMELIMIT_EXCEEDED(100003),
    LDAP_SIZELIMIT_EXCEEDED(100004),LDAP_COMPARE_FALSE(100005),LDAP_COMPARE_TRUE(100006),LDAP_AUTH_METHOD_NOT_SUPPORTED(100007),
    LDAP_STRONG_AUTH_REQUIRED(100008),LDAP_PARTIAL_RESULTS(100009),LDAP_REFERRAL(100010),LDAP_ADMIN_LIMIT_EXCEEDED(100011),LDAP_UNAVAILABLE_CRIT_EXTENSION(100012),
    LDAP_CONFIDENTIALITY_REQUIRED(100013),LDAP_SASL_BIND_IN_PROGRESS(100014),LDAP_REFERRAL_V2(100015),LDAP_NO_SUCH_ATTRIBUTE(100016),LDAP_UNDEFINED_TYPE(100017),
    LDAP_INAPPROPRIATE_MATCHING(100018),LDAP_CONSTRAINT_VIOLATION(100019),LDAP_ATTRIBUTE_OR_VALUE_EXISTS(100020),LDAP_INVALID_SYNTAX(100021),LDAP_NO_SUCH_OBJECT(100032),
    LDAP_ALIAS_PROBLEM(100033),LDAP_INVALID_DN_SYNTAX(100034),LDAP_IS_LEAF(100035),LDAP_ALIAS_DEREF_PROBLEM(100036),LDAP_INAPPROPRIATE_AUTH(100048),LDAP_INVALID_CREDENTIALS(100049),
    LDAP_INSUFFICIENT_RIGHTS(100050),LDAP_BUSY(100051),LDAP_UNAVAILABLE(100052),LDAP_UNWILLING_TO_PERFORM(100053),LDAP_LOOP_DETECT(100054),
    LDAP_SORT_CONTROL_MISSING(100060),LDAP_OFFSET_RANGE_ERROR(100061),LDAP_NAMING_VIOLATION(100064),LDAP_OBJECT_CLASS_VIOLATION(100065),LDAP_NOT_ALLOWED_ON_NONLEAF(100066),
    LDAP_NOT_ALLOWED_ON_RDN(100067),LDAP_ALREADY_EXISTS(100068),LDAP_NO_OBJECT_CLASS_MODS(100069),LDAP_RESULTS_TOO_LARGE(100070),LDAP_AFFECTS_MULTIPLE_DSAS(100071),
    LDAP_VIRTUAL_LIST_VIEW_ERROR(100076),LDAP_OTHER(100080),LDAP_SERVER_DOWN(100081),LDAP_LOCAL_ERROR(100082),LDAP_ENCODING_ERROR(100083),
    LDAP_DECODING_ERROR(100084),LDAP_TIMEOUT(100085),LDAP_AUTH_UNKNOWN(100086),LDAP_FILTER_ERROR(100087),LDAP_USER_CANCELLED(100088),LDAP_PARAM_ERROR(100089),
    /**
     * Declaration order does not matter for lookups, because ENUM_MAP is keyed by the code value,
     * not by position in values().
     */
    LDAP_NO_MEMORY(100090),LDAP_CONNECT_ERROR(100091),LDAP_NOT_SUPPORTED(100092),LDAP_NO_RESULTS_RETURNED(100094),LDAP_CONTROL_NOT_FOUND(100093),
    LDAP_MORE_RESULTS_TO_RETURN(100095),LDAP_CLIENT_LOOP(100096),LDAP_REFERRAL_LIMIT_EXCEEDED(100097),

    // Non-LDAP specific errors
    NOT_UNIQUE_USER_SEARCH(101000),NOT_UNIQUE_GROUP_SEARCH(101001),
    USER_NOT_FOUND(101002),GROUP_NOT_FOUND(101003),NULL_OR_EMPTY_SEARCH(101004),
    UNKNOWN_OBJECT(101005),UNKNOWN_SID_TYPE(101006),UNKNOWN_NATIVE_ERROR(101007),SSL_HANDSHAKE_EXCEPTION(101008),DYNAMIC_BIND_FAILED(101009);




    private int m_errorCode;

    // Offset added to native LDAP error codes to get the codes of this enum
    private static final int NATIVE_CODE_OFFSET = 100000;
    /**
     * Keyed by the full code, offset included. If two constants shared a code, the later one in
     * values() would replace the earlier.
     */
    private static final Map<Integer, LdapErrorCode> ENUM_MAP = Maps.newHashMap();
    /**
     * This block runs after every constant has been constructed, because enum constants are
     * initialized first in static order, so values() is complete here.
     */
    static
    {
         for (LdapErrorCode code : LdapErrorCode.values())
         {
             ENUM_MAP.put(code.getErrorCode(), code);
         }
     }

    /**
     * Returns null for any native code without a constant. A code near Integer.MAX_VALUE wraps
     * negative when the offset is added, and also finds nothing.
     */
    // JNDI's LDAP provider writes the server's result code into the message: "[LDAP: error code 49 - ...]"
    private static final Pattern JNDI_RESULT_CODE = Pattern.compile("LDAP: error code (\\d+)");

    /**
     * The code of a JNDI naming failure: the LDAP result code named in its message when there is
     * one, otherwise the code its exception type stands for, otherwise UNKNOWN_NATIVE_ERROR.
     */
    public static LdapErrorCode getFromJavaxException(NamingException exception)
    {
        // A null exception gets the generic code instead of throwing.
        if (exception == null)
        {
            return UNKNOWN_NATIVE_ERROR;
        }
        // Without this guard the matcher would throw on a null message.
        if (exception.getMessage() != null)
        {
            Matcher matcher = JNDI_RESULT_CODE.matcher(exception.getMessage());
            // find() takes the first match anywhere in the text. For "[LDAP: error code 49 - ...]"
            // it yields 49, then 100049, which is LDAP_INVALID_CREDENTIALS.
            if (matcher.find())
            {
                // If the digit run does not fit in an int, parseInt throws NumberFormatException
                // out of this method.
                LdapErrorCode code = getFromNative(Integer.parseInt(matcher.group(1)));
                // A code with no constant, such as 22, falls through to the checks on the
                // exception's class.
                if (code != null)
                {
                    return code;
                }
            }
        }
        if (exception instanceof CommunicationException)
        {
            // Walks from the root cause down the getCause chain, so an SSLHandshakeException at
            // any depth is reported as a handshake failure.
            for (Throwable cause = exception.getRootCause(); cause != null; cause = cause.getCause())
            {
                if (cause instanceof SSLHandshakeException)
                {
                    return SSL_HANDSHAKE_EXCEPTION;
                }
            }
            // Any other communication failure, including one with no root cause, is treated as the
            // server being down.
            return LDAP_SERVER_DOWN;
        }
        if (exception instanceof AuthenticationNotSupportedException) return LDAP_AUTH_METHOD_NOT_SUPPORTED;
        if (exception instanceof AuthenticationException) return LDAP_INVALID_CREDENTIALS;
        if (exception instanceof NoPermissionException) return LDAP_INSUFFICIENT_RIGHTS;
        if (exception instanceof NameNotFoundException) return LDAP_NO_SUCH_OBJECT;
        if (exception instanceof NameAlreadyBoundException) return LDAP_ALREADY_EXISTS;
        if (exception instanceof InvalidNameException) return LDAP_INVALID_DN_SYNTAX;
        if (exception instanceof InvalidSearchFilterException) return LDAP_FILTER_ERROR;
        if (exception instanceof InvalidAttributeValueException) return LDAP_INVALID_SYNTAX;
        if (exception instanceof NoSuchAttributeException) return LDAP_NO_SUCH_ATTRIBUTE;
        if (exception instanceof SchemaViolationException) return LDAP_OBJECT_CLASS_VIOLATION;
        if (exception instanceof ContextNotEmptyException) return LDAP_NOT_ALLOWED_ON_NONLEAF;
        if (exception instanceof OperationNotSupportedException) return LDAP_UNWILLING_TO_PERFORM;
        if (exception instanceof ServiceUnavailableException) return LDAP_UNAVAILABLE;
        // TimeLimitExceededException and SizeLimitExceededException are subclasses of
        // LimitExceededException. They must be tested before it, or they would map to
        // LDAP_ADMIN_LIMIT_EXCEEDED.
        if (exception instanceof TimeLimitExceededException) return LDAP_TIMELIMIT_EXCEEDED;
        if (exception instanceof SizeLimitExceededException) return LDAP_SIZELIMIT_EXCEEDED;
        if (exception instanceof LimitExceededException) return LDAP_ADMIN_LIMIT_EXCEEDED;
        if (exception instanceof PartialResultException) return LDAP_PARTIAL_RESULTS;
        if (exception instanceof ReferralException) return LDAP_REFERRAL;
        // Any NamingException class not listed above gets the generic code.
        return UNKNOWN_NATIVE_ERROR;
    }

    /**
     * Shifts a server result code into this enum's range. For example, 32 maps to 100032,
     * LDAP_NO_SUCH_OBJECT.
     */
    public static LdapErrorCode getFromNative(int errorCode)
    {
        return  LdapErrorCode.ENUM_MAP.get(errorCode + NATIVE_CODE_OFFSET);
    }

    private LdapErrorCode(int errorCode)
    {
        m_errorCode = errorCode;
    }

    /**
     * Returns the full value with the offset included, for example 100049 rather than 49.
     */
    @Override
    public int getErrorCode()
    {
        return m_errorCode;
    }
}
