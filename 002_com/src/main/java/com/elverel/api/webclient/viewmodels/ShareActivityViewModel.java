package com.elverel.api.webclient.viewmodels;

import com.google.common.collect.Lists;

import java.util.Collection;

/**
 * View model for share activity data: views or customized views, sharers,
 * deleted sharers and share actions.
 */
public class ShareActivityViewModel {

    public ShareActivityViewModel() {
        totalCount = 0;  // provide a default for the total count
    }

    /**
     * The collections start empty rather than null, so a serialized result holds empty arrays
     * until a caller adds entries.
     */
    public Collection<ShareActivityAbstractViewOrCvViewModel> viewOrCustomizedViews = Lists.newArrayList();
    public Collection<UserViewModel> sharers = Lists.newArrayList();
    public Collection<ShareDeletedSharerViewModel> deletedSharers = Lists.newArrayList();
    public Collection<ShareActionViewModel> shareActions = Lists.newArrayList();

    public boolean moreItems;
    /**
     * Boxed, but the constructor sets it to 0, so it reads 0 until assigned.
     */
    public Integer totalCount;
}
