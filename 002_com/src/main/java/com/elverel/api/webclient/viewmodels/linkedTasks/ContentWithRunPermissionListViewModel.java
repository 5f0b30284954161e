/*
 * Groups ContentWithRunPermissionViewModel entries with an int total and a moreItems flag, all
 * fixed at construction; the list is kept by reference.
 */
package com.elverel.api.webclient.viewmodels.linkedTasks;

import java.util.List;

public class ContentWithRunPermissionListViewModel
{
    public final int totalCount;
    public final boolean moreItems;
    public final List<ContentWithRunPermissionViewModel> contents;

    public ContentWithRunPermissionListViewModel(
        int totalCount,
        boolean moreItems,
        List<ContentWithRunPermissionViewModel> contents)
    {
        this.totalCount = totalCount;
        this.moreItems = moreItems;
        this.contents = contents;
    }
}
