/*
 * Declares subscription operations: a filtered, sorted, paged listing, creation for a list of
 * users, changes of schedule and subject, and deletion one at a time or all for a workbook.
 * deleteAllSubscriptionsForWorkbook is the only one that takes no acting user.
 */
package com.elverel.domain.backgroundjobs;

import com.elverel.domain.FilterParams;
import com.elverel.domain.PageOfItems;
import com.elverel.domain.PagingParams;
import com.elverel.domain.SortOrderClause;
import com.elverel.domain.user.IAuthenticatedUser;

import java.util.List;

public interface ISubscriptionService {

  PageOfItems<ISubscription> getSubscriptions(IAuthenticatedUser user,
                                              FilterParams filters,
                                              List<SortOrderClause> sortOrderClauses,
                                              PagingParams pagingParams);

  void deleteAllSubscriptionsForWorkbook(int workbookId);

  void deleteSubscription(IAuthenticatedUser authenticatedUser, int id);

  void setScheduleForSubscription(IAuthenticatedUser user, int subscriptionId, int scheduleId);

  int createSubscription(IAuthenticatedUser user,
                         int viewId,
                         String subject,
                         List<Integer> userIds,
                         SubscriptionTargetType subscriptionTargetType,
                         String viewUrlName);

  void setSubscriptionSubject(IAuthenticatedUser user, int subscriptionId, String subject);


  /**
   * This enum is separate from ISubscription.TargetType even though both have the same two
   * constants. It has no parsing method, and a value of one type is never equal to a value of the
   * other.
   */
  enum SubscriptionTargetType {
    WORKBOOK,
    VIEW
  }

}
