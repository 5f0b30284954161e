/*
 * Result shape for a listing of share actions. Callers fill its plain public fields directly.
 * Every collection starts as an empty ArrayList rather than null, and totalCount starts at 0.
 */
package com.elverel.api.webclient.viewmodels;

import com.google.common.collect.Lists;

import java.util.Collection;

public class ShareActionListViewModel
{
    /**
     * Stays at the default of false until a caller sets it.
     */
    public boolean moreItems;
    public Integer totalCount;

    public Collection<ContentViewModel> content = Lists.newArrayList();

    public Collection<UserViewModel> owners = Lists.newArrayList();

    public Collection<UserViewModel> sharers = Lists.newArrayList();

    public Collection<ShareDeletedSharerViewModel> deletedSharers = Lists.newArrayList();

    public Collection<ShareActionViewModel> shareActions = Lists.newArrayList();

    /**
     * Holds plain Integer values rather than view models, unlike the other collections.
     */
    public Collection<Integer> viewsWithShareActivity = Lists.newArrayList();

    public Collection<ShareCustomizedViewViewModel> underhoodCustomizedViews = Lists.newArrayList();

    public ShareActionListViewModel()
    {
        // Set here so the boxed count starts at 0 instead of null.
        totalCount = 0;
    }
}
