/*
 * HistoricalEventFailureStatus pairs a FailureStatusCode with a message and converts it to and
 * from a single details string of the form "status code = <id>, <message>". getDetails writes that
 * form, and parseDetails reads it back with ERROR_DETAILS_PATTERN, resolving the numeric id
 * through FailureStatusCode.getById. parseMessageFromErrorDetails uses the same pattern only to
 * strip prefixes, so it never needs the id to be a known code. Both fields are set only in the
 * constructor.
 */
package com.elverel.model.auditing;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang.NullArgumentException;
import org.apache.commons.lang.StringUtils;

/**
 * Stores, parses and formats details of {@link HistoricalEvent} failure status.
 */
public final class HistoricalEventFailureStatus {
    private static final String CODE_START_TOKEN = "status code = ";
    private static final String CODE_END_TOKEN = ", ";
    /**
     * Group 1 is the whole prefix, group 2 the digits of the id and group 3 the rest. The leading
     * ^ means only a prefix at the very start of the string matches.
     */
    private static final Pattern ERROR_DETAILS_PATTERN = Pattern.compile("^(" + CODE_START_TOKEN + "(\\d+)" + CODE_END_TOKEN + ")(.*)");
    private FailureStatusCode m_statusCode;
    private String m_message;

    /**
     * Creates a new failure status with given id and message.
     *
     * @param statusCode failure status code
     * @param message    failure status message
     */
    private HistoricalEventFailureStatus(int statusCode, String message) {
        // getById throws IllegalArgumentException for an id that no constant carries, so parsing
        // fails here for an unlisted code.
        this(FailureStatusCode.getById(statusCode), message);
    }
    
    /**
     * Creates a new failure status with given id and message.
     *
     * @param statusCode    failure status code
     * @param message       failure status message
     */
    public HistoricalEventFailureStatus(FailureStatusCode statusCode, String message) {
        // Only the message is checked for null; the status code is stored as given.
        if (message == null) {
            throw new NullArgumentException("message");
        }
        m_message = message;
        m_statusCode = statusCode;
    }

    /**
     * Returns status code for this failure status instance.
     *
     * @return failure status code
     */
    public FailureStatusCode getStatusCode() {
        return m_statusCode;
    }

    /**
     * Returns status message for this failure status instance.
     *
     * @return failure status message
     */
    public String getMessage() {
        return m_message;
    }

    /**
     * Parses details string and returns failure status instance. Expects details in following format:
     *
     * <pre>
     * status code = <id>, <message>
     * </pre>
     *
     * @param details details string
     * @return parsed historical event with failure status details from details string
     */
    public static HistoricalEventFailureStatus parseDetails(final String details) {
        // The string must start with the prefix. For example, "status code = 3000, timed out"
        // gives group 2 "3000" and group 3 "timed out", which becomes CONNECTION_FAILURE with
        // message "timed out".
        Matcher matcher = ERROR_DETAILS_PATTERN.matcher(details);
        if (!matcher.find()) {
            throw new IllegalArgumentException("Invalid details format: " + details);
        }
        // Integer.parseInt throws NumberFormatException when the digits exceed the int range, such
        // as "99999999999", even though the pattern matched.
        return new HistoricalEventFailureStatus(Integer.parseInt(matcher.group(2)), matcher.group(3));
    }

    /**
     * Formats failure status details string and returns it.
     *
     * @return failure status details string
     */
    public String getDetails() {
        // The output has exactly the shape parseDetails accepts. For example, INCORRECT_PASSWORD
        // with message "bad" gives "status code = 2000, bad".
        return String.format("%s%d%s%s", CODE_START_TOKEN, m_statusCode.getId(), CODE_END_TOKEN, m_message);
    }
    
    /**
     * Parses error message from details string.
     *
     * @param errorDetails details string
     * @return parsed error message
     */
    public static String parseMessageFromErrorDetails(String errorDetails) {
        // Null, empty and whitespace-only input is returned as is, which also keeps the matcher
        // from being built on null.
        if (StringUtils.isBlank(errorDetails)) {
            return errorDetails;
        }

        // Each pass removes one leading prefix, so nested prefixes are peeled away. For example,
        // "status code = 1000, status code = 3001, lost" becomes "status code = 3001, lost" and
        // then "lost". The loop ends because every match removes a non-empty prefix. Input without
        // a prefix comes back unchanged.
        while (true) {
            Matcher matcher = ERROR_DETAILS_PATTERN.matcher(errorDetails);
            if (!matcher.find()) {
                break;
            }
            errorDetails = errorDetails.substring(matcher.group(1).length());
        }
        return errorDetails;
    }

    /**
     * Most codes come in pairs where the REMOTE_ variant has the base id plus one, but some ids
     * stand alone, such as 2300, 4000 and 5053. Ids must stay unique, because the lookup map is
     * keyed by id and a duplicate would replace the earlier constant.
     */
    public enum FailureStatusCode {
        UNKNOWN_ERROR(1000),
        REMOTE_UNKNOWN_ERROR(1001),
        UNKNOWN_DATA_SOURCE_ERROR(1002),
        REMOTE_UNKNOWN_DATA_SOURCE_ERROR(1003),
        INCORRECT_PASSWORD(2000),
        REMOTE_INCORRECT_PASSWORD(2001),
        EXPIRED_PASSWORD(2100),
        REMOTE_EXPIRED_PASSWORD(2101),
        ACCESS_TOKEN_FAILURE(2200),
        REMOTE_ACCESS_TOKEN_FAILURE(2201),
        ARITMETIC_ABORT(2203),
        REMOTE_ARITMETIC_ABORT(2204),
        OAUTH_CONFIGURATION_ERROR(2300),
        CONNECTION_FAILURE(3000),
        REMOTE_CONNECTION_FAILURE(3001),
        DISCONNECT(3002),
        REMOTE_DISCONNECT(3003),
        OVERLAPPING_SCHEDULES(4000),
        INVALID_REPLICATION_DATE(5000),
        REMOTE_INVALID_REPLICATION_DATE(5001),
        UNLICENSED(5002),
        REMOTE_UNLICENSED(5003),
        IMPERSONATION_FAILURE(5004),
        REMOTE_IMPERSONATION_FAILURE(5005),
        INSUFFICIENT_RESOURCES(5006),
        REMOTE_INSUFFICIENT_RESOURCES(5007),
        INVALID_AUTHORIZATION_SPECIFICATION(5008),
        REMOTE_INVALID_AUTHORIZATION_SPECIFICATION(5009),
        JS_FUNCTION_UNDEFINED(5010),
        REMOTE_JS_FUNCTION_UNDEFINED(5011),
        OEM_BINDING_FAILURE(5012),
        REMOTE_OEM_BINDING_FAILURE(5013),
        OPERATION_CANCELED(5014),
        REMOTE_OPERATION_CANCELED(5015),
        TABLE_NOT_FOUND(5016),
        REMOTE_TABLE_NOT_FOUND(5017),
        TUPLE_LIMIT_EXCEEDED(5018),
        REMOTE_TUPLE_LIMIT_EXCEEDED(5019),
        NOT_FOUND(5020),
        REMOTE_NOT_FOUND(5021),
        UNSUPPORTED_OPERATION(5022),
        REMOTE_UNSUPPORTED_OPERATION(5023),
        UNSUPPORTED_PLATFORM(5024),
        REMOTE_UNSUPPORTED_PLATFORM(5025),
        UNKNOWN_COLUMN(5026),
        REMOTE_UNKNOWN_COLUMN(5027),
        QUERY_COMPILATION(5028),
        REMOTE_QUERY_COMPILATION(5029),
        OAUTH_FAILURE(5030),
        REMOTE_OAUTH_FAILURE(5031),
        ROW_SIZE_LIMIT(5032),
        REMOTE_ROW_SIZE_LIMIT(5033),
        SCHEMA_CHANGED(5034),
        REMOTE_SCHEMA_CHANGED(5035),
        MAX_NAMING_TRIES_EXHAUSTED(5036),
        REMOTE_MAX_NAMING_TRIES_EXHAUSTED(5037),
        URL_DENIED(5038),
        REMOTE_URL_DENIED(5039),
        NO_PASSWORD(5040),
        REMOTE_NO_PASSWORD(5041),
        INVALID_FILE_PATH(5042),
        REMOTE_INVALID_FILE_PATH(5043),
        FEDERATED_ERROR(5044),
        REMOTE_FEDERATED_ERROR(5045),
        INVALID_SEMI_STRUCT_DATA_SCHEMA(5046),
        REMOTE_INVALID_SEMI_STRUCT_DATA_SCHEMA(5047),
        INTEGRATED_AUTH_FAILURE(5048),
        REMOTE_INTEGRATED_AUTH_FAILURE(5049),
        UNABLE_TO_CONNECT_TO_FILE(5050),
        REMOTE_UNABLE_TO_CONNECT_TO_FILE(5051),
        REMOTE_INCOMPATIBLE_DOCUMENT_VERSION(5053),
        REMOTE_WDC_ABORT_ERROR(5054),
        REMOTE_APPLICATION_TIMEOUT_FAILURE(5057),
        REMOTE_WDC_INVALID_DATA(5059),
        REMOTE_EXTRACT_REFRESH_NOT_FINISHED_ON_TIME(5061),
        REMOTE_BRIDGE_CLIENT_NOT_RUNNING(5063),
        REMOTE_THROTTLED_EXCEPTION(5065),
        REMOTE_COLLATION_MISMATCH(5067),

        INSUFFICIENT_PERMISSIONS(6000),
        REMOTE_INSUFFICIENT_PERMISSIONS(6001),

        NO_DRIVER(7000),
        REMOTE_NO_DRIVER(7001),

        HISTORICAL_JOB_FAILURE(8000),
        REMOTE_HISTORICAL_JOB_FAILURE(8001),
        EXTRACT_REFRESH_TIMEOUT_FAILURE(8002),
        REMOTE_EXTRACT_REFRESH_TIMEOUT_FAILURE(8003),
        EXTRACT_REFRESH_PAUSED_FAILURE(8004),

        CONNECTIONLESS_WORKBOOK_ERROR(10000),
        CONNECTION_NOT_WHITELISTED(11000);
        
        /**
         * This map is filled by the static block below. Enum constants are created before that
         * block runs, so values() already returns every constant.
         */
        private static Map<Integer, FailureStatusCode> s_lookup = new HashMap<>();
        private final int m_id;

        static {
            for (FailureStatusCode value : FailureStatusCode.values()) {
                s_lookup.put(value.m_id, value);
            }
        }

        private FailureStatusCode(int id) {
            m_id = id;
        }

        public int getId() {
            return m_id;
        }

        /**
         * The containsKey check makes an unknown id throw IllegalArgumentException instead of
         * returning null.
         */
        public static FailureStatusCode getById(int id) {
            if (!s_lookup.containsKey(id)) {
                throw new IllegalArgumentException("Unknown id: " + id);
            }
            return s_lookup.get(id);
        }
    }
}
