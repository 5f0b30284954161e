/*
 * Queries behind scheduling subscriptions with extract refreshes: whether a target type may be
 * scheduled that way, and which subscription ids a published or embedded datasource's refresh
 * should run.
 */
package com.elverel.domain.subscription;

import com.elverel.domain.user.IAuthenticatedUser;

import java.util.List;

public interface IExtractBasedSubscriptionHelper {

  boolean canScheduleWithExtractRefresh(IAuthenticatedUser currentUser, int siteId,
      ISubscription.TargetType targetType);

  List<Integer> getExtractRefreshSubscriptionsForPublishedDatasource(IAuthenticatedUser actor,
      int siteId, int datasourceId);

  List<Integer> getExtractRefreshSubscriptionsForEmbeddedDatasource(IAuthenticatedUser actor,
      int siteId, int datasourceId);
}
