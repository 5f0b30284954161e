/*
 * Bundles one page of customized views with their total count, a flag for whether more items
 * exist, and the users related to them.
 */
package com.elverel.api.webclient.viewmodels.customizedviews;

import com.elverel.api.webclient.viewmodels.UserViewModel;

import java.util.Collection;
import java.util.List;

public class CustomizedViewListViewModel
{
  public final int totalCount;
  
  public final boolean moreItems;
  
  public final List<CustomizedViewViewModel> customViews;
  
  public final Collection<UserViewModel> users;
  
  public CustomizedViewListViewModel(Integer totalCount, boolean moreItems, List<CustomizedViewViewModel> customViews, Collection<UserViewModel> users)
  {
    // totalCount is unboxed here, so a null value throws NullPointerException; the field itself
    // stays a primitive int.
    this.totalCount = totalCount.intValue();
    this.moreItems = moreItems;
    this.customViews = customViews;
    this.users = users;
  }
}
