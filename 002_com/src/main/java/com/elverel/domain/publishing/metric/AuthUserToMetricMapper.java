/*
 * Copies the authenticated user's site id and user id onto a metric as the site_id and user_id
 * annotations.
 */
package com.elverel.domain.publishing.metric;

import com.vallalor.publishing.metrics.contracts.IMetric;
import com.elverel.domain.user.IAuthenticatedUser;

public class AuthUserToMetricMapper implements IObjectToMetricMapper<IAuthenticatedUser>
{
    @Override
    public void annotate(IAuthenticatedUser user, IMetric metric)
    {
        metric.annotate("site_id", user.getSiteId());
        metric.annotate("user_id", user.getUserId());
    }
}
