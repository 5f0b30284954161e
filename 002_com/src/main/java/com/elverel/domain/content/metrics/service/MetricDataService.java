/*
 * Deletes every metric on a site through the metrics gateway, but only when the MetricsProxy
 * feature is active for that site and the caller is an authenticated service process user.
 */
package com.elverel.domain.content.metrics.service;

import com.vallalor.utils.preconditions.ObjectPreconditions;
import com.elverel.domain.authorization.IAuthorizationService;
import com.elverel.domain.content.metrics.exceptions.errorcodes.MetricErrorCode;
import com.elverel.domain.exceptions.PermissionDeniedException;
import com.elverel.domain.features.activation.IFeatureActivationService;
import com.elverel.domain.user.IAuthenticatedUser;

import org.springframework.stereotype.Service;

@Service
public class MetricDataService implements IMetricDataService {

    private final MetricGatewayService m_metricGatewayService;
    private final IAuthorizationService m_authorizationService;
    private final IFeatureActivationService m_featureActivationService;

    public MetricDataService(final MetricGatewayService metricGatewayService, final IAuthorizationService authorizationService, final IFeatureActivationService featureActivationService) {
        m_metricGatewayService = metricGatewayService;
        m_authorizationService = authorizationService;
        m_featureActivationService = featureActivationService;
    }

    @Override
    public void deleteAllDataOnSite(IAuthenticatedUser user, String siteLuid) {
        // A null site luid fails here, before any feature or permission check runs.
        ObjectPreconditions.requireNotNull(siteLuid, "siteLuid");

        // The feature check runs before authorization, so on a site without the feature the call
        // returns quietly, even for an unauthorized user.
        if(!m_featureActivationService.isFeatureActive("MetricsProxy", siteLuid)) {
            return;
        }

        // Any other user gets PermissionDeniedException with the invalid-request metric code, and
        // nothing is deleted.
        boolean authorized = m_authorizationService.isAuthenticatedServiceProcessUser(user);
        if (!authorized) {
            throw new PermissionDeniedException(MetricErrorCode.METRIC_INVALID_REQUEST_ERROR, "Only a Service Process User can delete all metrics on a site");
        }

        m_metricGatewayService.deleteAllMetricsOnSite(user, siteLuid);
    }
}
