/*
 * Extends the site-level licensing counts with two server-wide totals, core licenses and Prep core
 * licenses, held as public final fields. One constructor takes every count and hands the seven
 * user counts to the superclass; the other copies an existing instance field by field.
 */
package com.elverel.api.webclient.viewmodels;

public class ServerLicensingAggregatedNumbersViewModel extends com.elverel.api.webclient.viewmodels.SiteLicensingAggregatedNumbersViewModel {
	public ServerLicensingAggregatedNumbersViewModel(long totalCoreLicenses,
            long totalPrepCoreLicenses, long totalExplorerUsers, long totalCreatorUsers,
            long totalViewerUsers, long usedExplorerUsers, long usedCreatorUsers,
            long usedViewerUsers, long totalUnlicensedUsers) {
        super(totalExplorerUsers, totalCreatorUsers, totalViewerUsers, usedExplorerUsers,
                usedCreatorUsers, usedViewerUsers, totalUnlicensedUsers);
        this.totalCoreLicenses = totalCoreLicenses;
        this.totalPrepCoreLicenses = totalPrepCoreLicenses;
    }

    public ServerLicensingAggregatedNumbersViewModel(
            ServerLicensingAggregatedNumbersViewModel copyFrom) {
        // Reads the inherited count fields straight from copyFrom and passes them to the
        // superclass, so a null copyFrom throws NullPointerException before any field is set.
        super(copyFrom.totalExplorerUsers, copyFrom.totalCreatorUsers, copyFrom.totalViewerUsers,
                copyFrom.usedExplorerUsers, copyFrom.usedCreatorUsers, copyFrom.usedViewerUsers, copyFrom.totalUnlicensedUsers);
        this.totalCoreLicenses = copyFrom.totalCoreLicenses;
        this.totalPrepCoreLicenses = copyFrom.totalPrepCoreLicenses;
    }

    /** The total number of core licenses. */
	public final long totalCoreLicenses;
	/** The total number of Prep core licenses. */
	public final long totalPrepCoreLicenses;
}
