/*
 * Reads alerts for a user: the list, a count, and the latest alert for each resource id of one
 * resource type.
 */
package com.elverel.domain.alerts;

import com.elverel.domain.user.IAuthenticatedUser;
import java.util.Collection;
import java.util.Map;

public interface IAlertService {

    AlertData getAlertsForUser(IAuthenticatedUser user, Integer limit);

    Map<Integer, AlertData.Alert> getMostRecentAlertForResources(IAuthenticatedUser user, Collection<Integer> resourceIds, AlertableResourceType resourceType);

    int getUserAlertCount(IAuthenticatedUser user, Integer limit);
}
