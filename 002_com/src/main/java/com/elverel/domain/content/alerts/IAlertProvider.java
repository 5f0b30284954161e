package com.elverel.domain.content.alerts;

import com.elverel.domain.alerts.AlertData;
import com.elverel.domain.alerts.AlertableResourceType;
import com.elverel.domain.user.IAuthenticatedUser;

import java.util.Collection;
import java.util.Map;

/**
 * One implementation per alert source. The flow implementation returns an empty result or zero,
 * never null, when flows are disabled on the user's site.
 */
interface IAlertProvider {

  /**
   * Retrieve all alerts of particular type for a user.
   * @param user the user to retrieve alerts for
   * @param alertCount the limit on the number of alerts to retrieve
   */
  AlertData getAlertsForUser(IAuthenticatedUser user, int alertCount);

  /**
   * Retrieve the most recent alert for each resource id of a resource type.
   * @param user the user to retrieve alerts for
   * @param resourceType the resource type the alerts belong to
   * @return a map from ResourceId to Alert
   */
  Map<Integer, AlertData.Alert> getMostRecentAlertForResources(IAuthenticatedUser user,
      Collection<Integer> resourceId, AlertableResourceType resourceType);

  /**
   * Get the number of errors for a user. An optional limit can be used for efficiency when only
   * wanting to know if the user is over a threshold.
   * @param user the user to get count for
   * @param limit if non-null, only return the count up to this limit; otherwise, return all errors
   */
  int getUserAlertCount(IAuthenticatedUser user, Integer limit);
}
