/*
 * Error codes for remote agent operations, each with a current numeric code and an optional legacy
 * code. Two lookup maps are built when the class loads, one keyed by current code and one by
 * legacy code. findByNumericValue checks the current map first and falls back to the legacy map,
 * so callers can pass a code from either numbering. getErrorCode and getNumericValue both return
 * the current code.
 */
package com.elverel.domain.online.remoteagents;

import com.elverel.domain.exceptions.IErrorCode;

import java.util.Arrays;
import java.util.Map;
import java.util.stream.Collectors;

public enum RemoteAgentErrorCode implements IErrorCode {
    // start remote refresh schedule errors  33:00:01
    SCHEDULE_IS_NULL(330001, 210001),
    /**
     * The first argument is the current code, and the second is the legacy code or null.
     */
    DUPLICATED_SCHEDULE(330002, 210002),
    INVALID_CRON_STRING(330003, 210003),
    DATASOURCE_URL_NOT_PROVIDED(330004, 210004),
    DATASOURCE_URL_EMPTY(330005, 210005),
    READ_CAPABILITY_REQUIRED(330006, 210006),
    WRITE_CAPABILITY_REQUIRED(330007, 210007),
    INTERACTOR_ROLE_REQUIRED(330008, 210008),
    UNABLE_TO_CONVERT_SCHEDULE(330009, null),
    // start remote authoring errors  33:01:01
    PUBLISHER_PERMISSION_REQUIRED(330101, 220001),
    ONLY_OWNER_CAN_DELETE_REMOTE_AGENT(330102, 220002),
    GUEST_CANNOT_LIST_REMOTE_AGENTS(330103, 220003),
    GUEST_CANNOT_RETRIEVE_REMOTE_AGENT_INFO(330104, 220004),
    ONLY_OWNER_CAN_RETRIEVE_SCHEDULES(330105, 220005),
    ONLY_OWNER_CAN_REPORT_ERRORS(330106, 220006),
    TIME_ZONE_ID_NOT_PROVIDED(330107, 220007),
    TIME_ZONE_ID_EMPTY(330108, 220008),
    TIME_ZONE_ID_UNRECOGNIZED(330109, 220009),
    REMOTE_AGENT_NAME_NOT_PROVIDED(330110, 220010),
    REMOTE_AGENT_NAME_EMPTY(330111, 220011),
    REMOTE_AGENT_NAME_TOO_LONG(330112, 220012),
    REMOTE_AGENT_NAME_FORBIDDEN_CHARACTERS(330113, 220013),
    ONLY_PUBLISHER_CAN_REPORT_DATASOURCE_ERRORS(330114, 220014),
    AGENT_NOT_FOUND(330115, 220015),
    ONLY_OWNER_OR_ADMIN_CAN_LIST_REMOTE_AGENTS(330116, 220016),
    EXTRACT_NOT_ALLOWED(330117, 220017),
    DATASOURCE_NOT_PROVIDED(330118, 220018),
    EXTRACT_TYPE_NOT_PROVIDED(330119, 220019),
    DATASOURCE_NOT_REFRESHED_REMOTELY(330120, 220020),
    NO_AGENT_ASSIGNED_TO_DATASOURCE(330121, 220021),
    SITE_ADMIN_PERMISSION_REQUIRED(330122, 220022),
    ONLY_OWNER_CAN_ASSIGN_AGENT(330123, 220023),
    REMOTE_AGENT_NOT_ASSIGNABLE_FOR_LIVE_QUERYING(330124, 220025),
    DATASOURCE_NOT_FOUND(330125, 220026),
    REMOTE_AGENT_NAME_OR_ID_NOT_PROVIDED(330126, null),
    ONLY_OWNER_CAN_UPDATE_REMOTE_AGENT(330127, null),
    REMOTE_AGENT_NEEDS_UPDATE_TO_SUPPORT_FEATURE(330128, null),
    // start remote agent errors  33:02:01
    REMOTE_AGENT_NOT_CONNECTED(330201, 230001),
    REMOTE_AGENT_WENT_AWAY(330202, 230002),
    REMOTE_AGENT_NOT_PROVIDED(330203, 230003),
    REMOTE_AGENT_RESPONSE_TIMED_OUT(330204, 230004),
    REMOTE_AGENT_INVALID(330205, 230005),
    REMOTE_AGENT_CONCURRENT_LIVE_OPERATIONS_EXCEED_LIMIT(330206, 230006),
    MESSAGE_SITE_DOES_NOT_MATCH_AGENT_SITE(330207, 230007),
    SITE_NOT_FOUND(330208, 230010),
    NO_POOLED_AGENTS_ASSIGNED(330209, 230012),
    NO_POOLED_AGENTS_CONNECTED(330210, 230013),
    REMOTE_AGENT_RESPONDED_WITH_ERROR(330211, 230014),
    REMOTE_AGENT_NO_LONGER_HANDLING_LIVE_QUERIES(330212, 230015),
    SITE_NO_LONGER_HANDLING_LIVE_QUERIES(330213, 230016),
    HOST_CONNECTION_PROBLEM(330214, 230017),
    CLUSTER_COORDINATION_PROBLEM(330215, 240001),
    NO_AGENT_IN_POOL_SUPPORTS_REMOTE_EXTRACT_REFRESH(330216, null),
    REMOTE_EXTRACT_REFRESH_ALL_AGENTS_BUSY(330217, null),
    SITE_EXCEEDS_BRIDGE_LIVE_QUERY_CONCURRENCY_LIMITS(330219, null),
    REMOTE_AGENTS_IN_POOL_REQUIRE_UPGRADE(330220, null),

    // start generic remote agent errors 33:90:01
    REQUEST_NOT_PROVIDED(339001, null),
    INTERNAL_ERROR(339002, null);

    /**
     * Collectors.toMap rejects duplicate keys with IllegalStateException, so two constants that
     * share a current code stop the enum from loading.
     */
    private static final Map<Integer, RemoteAgentErrorCode> ENUM_VALUES_BY_CODE =
            Arrays.stream(values()).collect(Collectors.toMap(enumVal -> enumVal.m_code, enumVal -> enumVal));

    /**
     * Constants with a null legacy code, such as UNABLE_TO_CONVERT_SCHEDULE and INTERNAL_ERROR,
     * are filtered out, so those constants can be found only by their current code. Legacy codes
     * must also be unique among themselves for toMap to succeed.
     */
    private static final Map<Integer, RemoteAgentErrorCode> ENUM_VALUES_BY_LEGACY_CODE =
            Arrays.stream(values()).filter(enumVal -> enumVal.m_legacyCode != null)
            .collect(Collectors.toMap(enumVal -> enumVal.m_legacyCode, enumVal -> enumVal));

    static {
        // Compares the number of map entries with the number of constants and throws
        // IllegalStateException if any current codes collapse into one key.
        if (ENUM_VALUES_BY_CODE.size() < RemoteAgentErrorCode.values().length) {
            throw new IllegalStateException(String.format("This enum has %d numeric values, but only %d unique ones.", RemoteAgentErrorCode.values().length, ENUM_VALUES_BY_CODE.entrySet().size()));
        }
    }

    private final int m_code;
    /**
     * Boxed so that null can mean the constant has no legacy code.
     */
    private final Integer m_legacyCode;

    /**
     * Example: 330002 is found in the current map and returns DUPLICATED_SCHEDULE. 210002 is
     * missing there, is found in the legacy map, and returns the same constant. 0 is in neither
     * map and throws IllegalArgumentException. If a legacy code ever equalled a current code, the
     * current-code match would win.
     */
    public static RemoteAgentErrorCode findByNumericValue(int code) {
        RemoteAgentErrorCode enumVal = ENUM_VALUES_BY_CODE.get(code);

        if (enumVal == null) {
            enumVal = ENUM_VALUES_BY_LEGACY_CODE.get(code);

            if (enumVal == null) {
                throw new IllegalArgumentException("There is no corresponding enum value for code " + code);
            }
        }

        return enumVal;
    }

    private RemoteAgentErrorCode(final int code, final Integer legacyCode) {
        m_code = code;
        m_legacyCode = legacyCode;
    }

    /**
     * Returns the same value as getErrorCode; the legacy code has no getter.
     */
    public int getNumericValue() {
        return m_code;
    }

    @Override
    public int getErrorCode() {
        return m_code;
    }

}
