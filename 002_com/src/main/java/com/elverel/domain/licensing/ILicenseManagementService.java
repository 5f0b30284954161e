package com.elverel.domain.licensing;

import java.util.Map;

/**
 * Stores the license reports that desktop installations send.
 */
public interface ILicenseManagementService {

    /**
     * Keeps the known fields of a report (version tableVersion of its format), truncated to their
     * limits, and stores it, replacing the earlier report of the same product keys, machine and
     * action.
     */
    void validateAndPost(Map<String, String> report, int tableVersion);

    /** Deletes the reports older than the age limit. */
    void purge();
}
