/*
 * Holds one page of data alert results: totalCount and moreItems carry paging state, and users
 * travels alongside the alerts. All four references are stored exactly as passed, so null lists
 * stay null.
 */
package com.elverel.api.webclient.viewmodels;

import java.util.Collection;
import java.util.List;

public class DataAlertListViewModel {
    public final Integer totalCount;
    public final boolean moreItems;
    public final List<DataAlertViewModel> dataAlerts;
    public final Collection<UserViewModel> users;

    public DataAlertListViewModel(Integer totalCount, boolean moreItems, List<DataAlertViewModel> dataAlerts,
            Collection<UserViewModel> users) {
        this.totalCount = totalCount;
        this.moreItems = moreItems;
        this.dataAlerts = dataAlerts;
        this.users = users;
    }
}
