/*
 * Totals of identity-migration failures for the web client: a count for each failure type and a
 * separate count of acknowledged failures.
 */
package com.elverel.api.webclient.viewmodels.authentication;

import com.elverel.domain.user.auth.IdentityMigrationFailureType;

import java.util.HashMap;
import java.util.Map;

public class SystemUserIdentityConflictTotalsViewModel
{
    public final Map<IdentityMigrationFailureType, Long> totalFailuresByType;
    public final Long totalAcknowledgedFailures;

    public SystemUserIdentityConflictTotalsViewModel(final Map<IdentityMigrationFailureType, Long> totalFailuresByType,
                                                     final Long totalAcknowledgedFailures)
    {
        // Copies the map so later changes to the caller's map do not alter these totals; a null
        // map throws NullPointerException here.
        this.totalFailuresByType = new HashMap<IdentityMigrationFailureType, Long>(totalFailuresByType);
        this.totalAcknowledgedFailures = totalAcknowledgedFailures;
    }
}
