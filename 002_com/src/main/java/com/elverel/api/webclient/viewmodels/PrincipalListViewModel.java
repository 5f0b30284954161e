/*
 * Pages principals with a total count, a flag for whether more items follow, and the current page,
 * which is exposed under the name users.
 */
package com.elverel.api.webclient.viewmodels;

import java.util.List;

@SuppressWarnings("WeakerAccess")
public class PrincipalListViewModel {
    public final Integer totalCount;
    public final boolean moreItems;
    public final List<PrincipalViewModel> users;

    public PrincipalListViewModel(Integer totalCount, boolean moreItems, final List<PrincipalViewModel> principals) {
        this.totalCount = totalCount;
        this.moreItems = moreItems;
        this.users = principals;
    }
}
