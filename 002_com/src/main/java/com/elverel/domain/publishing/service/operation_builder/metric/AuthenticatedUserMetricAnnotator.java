/*
 * Copies the signed-in user's id, site id, session id, domain id and an anonymized user name onto
 * each metric it receives; the constructor registers IAuthenticatedUser as the type it handles.
 */
package com.elverel.domain.publishing.service.operation_builder.metric;

import com.vallalor.publishing.metrics.contracts.IMetric;
import com.vallalor.publishing.orchestration.api.MetricAnnotator;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.endeavour.client.utils.EndeavourUtils;

/**
 * Annotates the metrics supplied to the PublishingOperation ExecutionContext with
 * the logged in user's:
 *
 *   - user_id
 *   - user_site_id
 *   - user_session_id
 *   - domain_id
 *   - anonymized_user_name
 */
public class AuthenticatedUserMetricAnnotator extends MetricAnnotator<IAuthenticatedUser> {

  public AuthenticatedUserMetricAnnotator() { super(IAuthenticatedUser.class); }

  @Override
  public void accept(IAuthenticatedUser authenticatedUser, IMetric metric) {
    metric.annotate("user_id", authenticatedUser.getUserId());
    metric.annotate("user_site_id", authenticatedUser.getSiteId());
    metric.annotate("user_session_id", authenticatedUser.getSessionId());
    // The domain id is reached through a chain of getters, so a null user, system user or domain
    // along the way throws a NullPointerException.
    metric.annotate("domain_id", authenticatedUser.getUser().getSystemUser().getDomain().getId());
    // Only the anonymized form of the name is annotated; the raw name is never written to the
    // metric.
    String anonymizedUserName = EndeavourUtils.anonymizeString(authenticatedUser.getName());
    metric.annotate("anonymized_user_name", anonymizedUserName);
  }

}
