/*
 * Holds one product key's serial, core and user-count limits, maintenance and expiration strings,
 * and validity and feature flags as public final fields. The counts are boxed Longs, so any of
 * them may be null.
 */
package com.elverel.api.webclient.viewmodels;

public class ProductKeyInfoViewModel {
    public final String serial;
    public final Long numCores;
    public final Long numPrepCores;
    public final Long explorerUserCount;
    public final Long creatorUserCount;
    public final Long viewerUserCount;
    public final String maintenance;
    public final String expiration;
    public final boolean isValid;
    public final boolean isGuestAllowed;
    public final boolean isPrepEnabled;
    public final boolean isITManagementBundleEnabled;

    /**
     * The constructor takes expiration before maintenance, the reverse of the field order, so
     * callers must pass the arguments in this order.
     */
    public ProductKeyInfoViewModel(final String serial, final Long numCores, final Long numPrepCores, final Long explorerUserCount,
                                   final Long creatorUserCount, final Long viewerUserCount,
                                   final String expiration, final String maintenance,
                                   final boolean isValid, final boolean isGuestAllowed,
                                   final boolean hasFlowsEnabled,
                                   final boolean isITManagementBundleEnabled) {
        this.serial = serial;
        this.numCores = numCores;
        this.numPrepCores = numPrepCores;
        this.explorerUserCount = explorerUserCount;
        this.creatorUserCount = creatorUserCount;
        this.viewerUserCount = viewerUserCount;
        this.maintenance = maintenance;
        this.expiration = expiration;
        this.isValid = isValid;
        this.isGuestAllowed = isGuestAllowed;
        // The hasFlowsEnabled argument is stored as isPrepEnabled.
        this.isPrepEnabled = hasFlowsEnabled;
        this.isITManagementBundleEnabled = isITManagementBundleEnabled;
    }
}
