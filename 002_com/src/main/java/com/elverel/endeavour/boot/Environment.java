/*
 * Answers deployment questions for the telemetry boot by reading IAppConfig properties and
 * ProductVersion build flags. Nothing is cached: each getter queries the config on every call.
 * Missing optional properties come back as null for strings and false for booleans. The endpoint
 * is chosen from configuration first, with the release-stage check choosing between two built-in
 * endpoints.
 */
package com.elverel.endeavour.boot;

import com.google.common.base.Strings;
import com.vallalor.core.config.IAppConfig;
import com.elverel.domain.admin.IWorkerProcessInfo;
import com.elverel.productversion.ProductVersion;

import java.util.Optional;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

final class Environment {

    private static final Logger LOG = LoggerFactory.getLogger(Environment.class);

    static final String LOG_PREFIX = "[endeavour-edpa-007] ";

    private static final String ENDEAVOUR_PRODUCTION_ENDPOINT = "https://prod.telemetry.example";
    private static final String ENDEAVOUR_QA_ENDPOINT = "https://qa.telemetry.example";

    private final IAppConfig m_app;

    Environment(IAppConfig app) {
        this.m_app = app;
    }

    String getEndeavourEndpoint() {
        // Prefer an endpoint from configuration.
        Optional<String> configEndpoint = m_app.getProperty("saas.analytics.endpoint", String.class);
        // An empty configured value counts as absent. For example, saas.analytics.endpoint set to
        // "" falls through to the stage-based choice.
        if (configEndpoint.isPresent() && !Strings.isNullOrEmpty(configEndpoint.get())) {
            return configEndpoint.get();
        }

        // Beta, interim and enhanced-diagnostics builds all get the QA endpoint.
        return isReleaseStage()
                ? ENDEAVOUR_PRODUCTION_ENDPOINT
                : ENDEAVOUR_QA_ENDPOINT;
    }

    String getProductVersion() {
        return ProductVersion.getBuildString();
    }

    /**
     * True only when neither SaaS flag is set and the build is a release stage.
     */
    boolean isOnPremRelease() {
        return !isOnSaaS() && isReleaseStage();
    }

    String getServiceName() {

        // An absent process_type gives null, which DeploymentResource then receives as the service
        // name.
        var serviceName = m_app.getProperty("process_type", String.class);
        if (serviceName.isEmpty()) {
            LOG.warn("{} process_type is not present in the configuration", LOG_PREFIX);
            return null;
        }

        // Try to resolve the process type from the configuration value.
        var processType = IWorkerProcessInfo.Type.fromString(serviceName.get());
        if (processType == null) {
            LOG.warn("{} No process info for {}", LOG_PREFIX, serviceName.get());
            return null;
        }

        // Most types map to their lowercase name. REPOSITORY is the exception and reports as
        // "pgsql".
        switch (processType) {
            case VIZQLSERVER:
                return "vizqlserver";
            case VIZPORTAL:
                return "vizportal";
            case BACKGROUNDER:
                return "backgrounder";
            case DATASERVER:
                return "dataserver";
            case DATAENGINE:
                return "dataengine";
            case FLOWPROCESSOR:
                return "flowprocessor";
            case REPOSITORY:
                return "pgsql";
            case GATEWAY:
                return "gateway";
            case HYPER:
                return "hyper";
            case SEARCHSERVER:
                return "searchserver";
            case CACHESERVER:
                return "cacheserver";
            case FILESTORE:
                return "filestore";
            case CLUSTERCONTROLLER:
                return "clustercontroller";
            case ZOOKEEPER:
                return "zookeeper";
            case METRICS:
                return "metrics";
            // Process types outside this list are logged by their own service name and yield null.
            default:
                LOG.warn("{} No service mapping for {}", LOG_PREFIX, processType.serviceName());
                return null;
        }
    }

    String getClusterId() {
        return m_app.getProperty("shareproductusagedata.cluster.id", String.class).orElse(null);
    }

    String getPodUUID() {
        return m_app.getProperty("saas.pod_uuid", String.class).orElse(null);
    }

    /**
     * Telemetry is allowed only when shareproductusagedata.enabled is explicitly true.
     */
    boolean shouldAllowTelemetry() {
        return m_app.getProperty("shareproductusagedata.enabled", Boolean.class).orElse(false);
    }

    /**
     * A build counts as release only if it is none of beta, interim or enhanced diagnostics.
     */
    static boolean isReleaseStage() {
        return !ProductVersion.getIsBeta() &&
                !ProductVersion.getIsInterim() &&
                !ProductVersion.getIsEnhancedDiagnostics();
    }

    /**
     * Either saas.enabled or public.enabled being true is enough to treat the deployment as SaaS.
     */
    boolean isOnSaaS() {
        return m_app.getProperty("saas.enabled", Boolean.class).orElse(false) ||
                m_app.getProperty("public.enabled", Boolean.class).orElse(false);
    }
}
