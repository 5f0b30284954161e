package com.elverel.auditing;

import java.time.Period;
import java.util.Map;

/**
 * Interface for all implementations that write to the audit history
 */
interface IAuditHistory {
    /**
     * Used to append an event to the audit history.
     */
    void append(Map<String, Object> auditEvent);
    /**
     * Deletes audit history items older than the given period.
     */
    void deleteOlderThan(Period period);
}
