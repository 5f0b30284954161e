/*
 * Checks whether a content action is enabled, and whether a user may perform it on a metric by id.
 */
package com.elverel.domain.content.metrics.permissions;

import com.elverel.domain.content.ContentAction;
import com.elverel.domain.user.IAuthenticatedUser;

public interface IMetricActionsPermissions {
  boolean isActionEnabled(ContentAction action);

  boolean canPerformAction(ContentAction action, IAuthenticatedUser authenticatedUser, int metricId);
}
