/*
 * Holds one page of site resource governance settings as public final fields: the total count,
 * whether more items follow, and the settings on this page.
 */
package com.elverel.api.webclient.viewmodels.resourcegovernance;

import java.util.List;

public class ResourceGovernanceSettingsListViewModel {
    public final Integer totalCount;
    public final boolean moreItems;
    public final List<ResourceGovernanceSettingsViewModel> settings;

    public ResourceGovernanceSettingsListViewModel(final Integer totalCount,
                                                   final Boolean moreItems,
                                                   final List<ResourceGovernanceSettingsViewModel> settings) {
        this.totalCount = totalCount;
        // The Boolean argument is unboxed here, so a null moreItems throws NullPointerException.
        this.moreItems = moreItems;
        this.settings = settings;
    }

}
