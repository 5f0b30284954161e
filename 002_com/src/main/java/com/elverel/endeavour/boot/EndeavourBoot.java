/*
 * Builds a telemetry startup description from application configuration and hands it to
 * Endeavour.start. The overloads that take license data store it in static fields and then
 * delegate to start(IAppConfig). That method wraps the config in an Environment, assembles the
 * merged Resource, reads the telemetry opt-in and a logging flag, and packs them into a
 * StartupInfo. The license fields outlive each call, so a later start(IAppConfig) reuses whatever
 * IDs an earlier overload stored.
 */
package com.elverel.endeavour.boot;

import com.vallalor.core.config.IAppConfig;
import com.elverel.core.FeatureFlags;
import com.elverel.endeavour.client.DeploymentResource;
import com.elverel.endeavour.client.Endeavour;
import com.elverel.endeavour.client.HostResource;
import com.elverel.endeavour.client.LicenseResource;
import com.elverel.endeavour.client.OsResource;
import com.elverel.endeavour.client.ProcessResource;
import com.elverel.endeavour.client.ProductResource;
import com.elverel.endeavour.client.Resource;
import com.elverel.endeavour.client.StartupInfo;

import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class EndeavourBoot {

    private static final Logger LOGGER = LoggerFactory.getLogger(EndeavourBoot.class);
    /**
     * Null means no fulfillment license resource is merged; it is set by both license-taking
     * overloads.
     */
    private static List<String> s_fulfillmentIDs;
    /**
     * Set only by the map overload, so start(IAppConfig, List) leaves any earlier ATR chain IDs in
     * place.
     */
    private static List<String> s_atrChainIDs;

    /**
     * Start Endeavour with the given active licenses, containing both fulfillment ids and ATR chain ids.
     *
     * @param appConfig The current {@link IAppConfig} instance
     * @param activeLicenses A map containing the active licenses
     */
    public static void start(IAppConfig appConfig, Map<LicenseResource.LicenseType, List<String>> activeLicenses) {
        // A map without this key yields null, which makes createResources skip this license type.
        s_fulfillmentIDs = activeLicenses.get(LicenseResource.LicenseType.FULFILLMENT);
        s_atrChainIDs = activeLicenses.get(LicenseResource.LicenseType.ATR_CHAIN);
        start(appConfig);
    }

    /**
     * Start Endeavour with the given fulfillment ids.
     *
     * @param appConfig The current {@link IAppConfig} instance
     * @param fulfillmentIDs A list of fulfillment ids
     */
    public static void start(IAppConfig appConfig, List<String> fulfillmentIDs) {
        s_fulfillmentIDs = fulfillmentIDs;
        start(appConfig);
    }

    /**
     * Start Endeavour with the provided configuration.
     *
     * @param appConfig The current {@link IAppConfig} instance
     */
    public static void start(IAppConfig appConfig) {
        // With no config nothing is started; the static license fields keep whatever was just
        // assigned.
        if (appConfig == null) {
            LOGGER.error("AppConfig is null");
            return;
        }

        var env = new Environment(appConfig);
        Resource resources = createResources(env);
        // Absent opt-in property resolves to false inside Environment, so telemetry is off unless
        // configured.
        Boolean optIn = env.shouldAllowTelemetry();
        // The EndeavourJavaLogs flag is what StartupInfo receives as its invalid-context-logging
        // switch.
        Boolean invalidContextLogged = FeatureFlags.isFeatureFlagSet(appConfig, "EndeavourJavaLogs");
        var startupInfo = new StartupInfo(env.getEndeavourEndpoint(), optIn, resources, invalidContextLogged);
        Endeavour.start(startupInfo);
    }

    private static Resource createResources(Environment env) {
        // OS, host and process resources form the unguarded base; a failure here propagates out of
        // start.
        Resource resources = new OsResource().merge(new HostResource()).merge(new ProcessResource());
        // Both license types share one try, so an exception building the fulfillment resource also
        // skips the ATR chain resource.
        try {
            if (s_fulfillmentIDs != null) {
                Resource licenseResource = new LicenseResource(LicenseResource.LicenseType.FULFILLMENT,
                        s_fulfillmentIDs);
                resources = resources.merge(licenseResource);
            }
            if (s_atrChainIDs != null) {
                Resource licenseResource = new LicenseResource(LicenseResource.LicenseType.ATR_CHAIN, s_atrChainIDs);
                resources = resources.merge(licenseResource);
            }
        } catch (Exception e) {
            LOGGER.error("Error creating LicenseResource.", e);
        }
        // Deployment and product resources are guarded separately, so either can fail and be
        // logged while the other is still merged.
        try {
            Resource deploymentResource = createDeploymentResource(env);
            resources = resources.merge(deploymentResource);
        } catch (Exception e) {
            LOGGER.error("Error creating DeploymentResource.", e);
        }
        try {
            Resource productResource = createProductResource(env);
            resources = resources.merge(productResource);
        } catch (Exception e) {
            LOGGER.error("Error creating ProductResource.", e);
        }

        return resources;
    }

    /**
     * Service name can be null when process_type is missing or unmapped; SaaS deployments are
     * keyed by pod UUID, others by cluster id.
     */
    private static Resource createDeploymentResource(Environment env) {
        String serviceName = env.getServiceName();

        if (env.isOnSaaS()) {
            return DeploymentResource.createOnlineDeploymentResource(serviceName, env.getPodUUID());
        }
        return DeploymentResource.createOnpremDeploymentResource(serviceName, env.getClusterId());
    }

    /**
     * Picks the online or server product variant from the same SaaS check, with the build string
     * as version.
     */
    private static Resource createProductResource(Environment env) {
        String productVersion = env.getProductVersion();
        if (env.isOnSaaS()) {
            return ProductResource.createTableauOnline(productVersion);
        }
        return ProductResource.createTableauServer(productVersion);
    }
}
