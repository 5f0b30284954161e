/*
 * Assembles the activators for the metrics flags, keyed by flag name, to seed the activation
 * service's map. MetricsProxy requires the site's metrics content-type setting. Each listed flag
 * requires that same setting and also has the shared MetricsProxy activator as its parent, so it
 * resolves false for a site where any of these checks fails.
 */
package com.elverel.domain.features.activation.builder;

import com.elverel.domain.features.activation.FeatureActivatorFactory;
import com.elverel.domain.features.activation.checker.FeatureActivator;
import com.elverel.domain.site.ISiteSettings;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Function;

/**
 * Organizational class for collecting metrics flags with similar needs in one place.
 * It contains definitions for Feature Activators (FeatureActivator objects)
 * which then can be queried through the FeatureActivationService.
 */
public class MetricsFeatureActivatorsBuilder
{
    public static HashMap<String, FeatureActivator> build(FeatureActivatorFactory featureActivatorFactory)
    {
        HashMap<String, FeatureActivator> activatorMap = new HashMap<>();
        activatorMap.putAll(getMetricsFeatures(featureActivatorFactory));
        return activatorMap;
    }

    private static Map<String, FeatureActivator> getMetricsFeatures(FeatureActivatorFactory factory)
    {
        Map<String, FeatureActivator> metricsFeatures = new HashMap<>();
        Function<ISiteSettings, Boolean> metricsSetting = ISiteSettings::isMetricsContentTypeEnabled;

        final String metricsProxyKey = "MetricsProxy";
        FeatureActivator metricsProxyChecker = factory.create(metricsProxyKey, metricsSetting);
        metricsFeatures.put(metricsProxyKey, metricsProxyChecker);

        final String metricsSettingKey = "MetricsSiteSetting";
        // This call uses the parent-key overload, so the parent is a separate MetricsProxy
        // activator without the site-setting check, not the instance stored above.
        FeatureActivator metricsSettingChecker = factory.create(metricsSettingKey, metricsProxyKey);
        metricsFeatures.put(metricsSettingKey, metricsSettingChecker);

        String [] parentedMetricsFlags = {
            "MetricsAuthoringV0",
            "MetricsDataPipeline",
            "MetricsSpace",
            "MetricsAuthoringBeta",
            "MetricsAuthoring",
            "MetricsAuthoringPath",
            "DeployCRASS",
            "SyncCRASS"
        };

        // For each flag, its own site-setting check runs first, then its flag checks, then the
        // MetricsProxy parent, which checks the same setting again with the same site handle.
        for (String flag : parentedMetricsFlags)
        {
            metricsFeatures.put(flag, factory.create(flag, metricsProxyChecker, metricsSetting));
        }

        return metricsFeatures;
    }
}
