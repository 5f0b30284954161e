/*
 * Records that a user viewed a piece of content, exposed as a remoted web-client method.
 * markViewed parses the object id and type from the payload, then gates by content type: metrics
 * need an app-level flag and are looked up through the metric service, collections need both an
 * app-level flag and a per-site feature activation, and every other type is recorded directly.
 * Each accepted view is recorded with the current time as its timestamp.
 */
package com.elverel.api.webclient.impl.cmp.usagestats;

import com.vallalor.core.config.IAppConfig;
import com.vallalor.modules.apiregistry.ApiRegistry;
import com.elverel.api.shared.utils.UtilMethods;
import com.elverel.core.FeatureFlags;
import com.elverel.domain.content.ContentType;
import com.elverel.domain.content.metrics.IMetric;
import com.elverel.domain.content.metrics.service.IMetricService;
import com.elverel.domain.content.usagestats.IUsageStatsService;
import com.elverel.domain.exceptions.FeatureNotEnabledException;
import com.elverel.domain.features.activation.IFeatureActivationService;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.instrumentation.Instrumented;
import com.elverel.webclient.PayloadParameter;
import com.elverel.webclient.RemotedMethod;
import com.elverel.webclient.WebClientApiMethodCollection;

import java.util.Date;
import java.util.Optional;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;

@ApiRegistry(teamAlias = "ssasContentManagement")
@WebClientApiMethodCollection
public class WebClientUsageStatsAppService
{
	private final Logger m_logger = LoggerFactory.getLogger(WebClientUsageStatsAppService.class);
	private final IUsageStatsService m_usageStatsService;
	private final IAppConfig m_app;
	private final IFeatureActivationService m_featureActivationService;
	/**
	 * Injected as Optional, so the metric service may be absent; it is read only in the METRIC
	 * branch, after that branch's flag check.
	 */
	private final Optional<IMetricService> m_metricService;

	@Autowired
	public WebClientUsageStatsAppService(final IUsageStatsService usageStatsService, final IAppConfig app,
										 final IFeatureActivationService featureActivationService,
										 final Optional<IMetricService> metricService)
	{
		m_usageStatsService = usageStatsService;
		m_app = app;
		m_featureActivationService = featureActivationService;
		m_metricService = metricService;
	}

	@ApiRegistry(teamAlias = "stylish",
			criticalityProfile = ApiRegistry.CriticalityProfile.DEFAULT,
			latencyProfile = ApiRegistry.LatencyProfile.FAST,
			supports = {"Browse Content"})
	@RemotedMethod
	@Instrumented("api.webClient.markViewed")
	public void markViewed(
			final IAuthenticatedUser user,
			@PayloadParameter(value = "objectId", required = true) String objectIdAsStr,
			@PayloadParameter(value = "objectType", required = true) String objectType
	)
	{
		final int objectId = UtilMethods.fromString(objectIdAsStr);
		ContentType contentType = UtilMethods.getContentType(objectType);
		m_logger.debug("marking " + contentType.name() + " with id " + objectId + " as viewed");

		switch (contentType)
		{
			case METRIC:
				FeatureFlags.verifyFeatureFlagSet(m_app, "MetricsSpace");
				// Calling get() on an empty Optional throws NoSuchElementException. The id
				// recorded is the one the fetched metric reports, not the parsed payload id.
				IMetric metric = m_metricService.get().getMetric(user, objectId);
				m_usageStatsService.recordUsage(user, contentType, metric.getId(), new Date());
				break;
			case COLLECTION:
				// Two checks in order: the app-wide config flag first, then activation for the
				// user's site. Either failing throws FeatureNotEnabledException naming that
				// feature, and no usage is recorded.
				if (!FeatureFlags.isFeatureFlagSet(m_app, "DeployCollections"))
				{
					throw new FeatureNotEnabledException("DeployCollections");
				}

				if (!m_featureActivationService.isFeatureActive("EnableCollectionFeatures",
						user.getSiteId()))
				{
					throw new FeatureNotEnabledException("EnableCollectionFeatures");
				}

				m_usageStatsService.recordUsage(user, contentType, objectId, new Date());
				break;
			default:
				m_usageStatsService.recordUsage(user, contentType, objectId, new Date());
				break;
		}
	}
}
