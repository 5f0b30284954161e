/*
 * Sends a product-usage telemetry event that describes an administrator's governance action: the
 * action, its target, the limit type and value, and a site count. Reporting is gated: it happens
 * only when the OnPremiseGovernance feature flag is set and neither the saas nor the public config
 * property is true. The constructor fetches the telemetry helper once from the app config. Each
 * report call then checks the gate, builds an event with five properties and passes it to the
 * helper's event reporter.
 */
package com.elverel.api.webclient.impl.resourcegovernance;

import com.vallalor.core.config.IAppConfig;
import com.elverel.core.FeatureFlags;
import com.elverel.core.configuration.GlobalSetting;
import com.elverel.telemetry.client.ProductUsageEvent;
import com.elverel.telemetry.client.TelemetryEventCategory;
import com.elverel.telemetry.helper.TelemetryHelper;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class GovernanceAdminActionTelemetryReporter implements IGovernanceAdminActionTelemetryReporter {
    private static final Logger LOGGER = LoggerFactory.getLogger(GovernanceAdminActionTelemetryReporter.class);
    private static final String GOVERNANCE_ADMIN_ACTION = "governance_admin_action";
    private static final String ACTION_TYPE = "action_type";
    private static final String TARGET_TYPE = "target_type";
    private static final String LIMIT_TYPE = "limit_type";
    private static final String LIMIT_VALUE = "limit_value";
    private static final String SITE_COUNT = "site_count";
    private static final String ON_PREMISE_GOVERNANCE = "OnPremiseGovernance";
    /**
     * One category object, built from the event name, is shared by every event this class sends.
     */
    private static final TelemetryEventCategory GOVERNANCE_ADMIN_ACTION_EVENT = new TelemetryEventCategory(GOVERNANCE_ADMIN_ACTION);

    private final IAppConfig m_appConfig;
    private final TelemetryHelper m_telemetryHelper;

    @Autowired
    public GovernanceAdminActionTelemetryReporter(final IAppConfig appConfig) {
        m_appConfig = appConfig;
        m_telemetryHelper = TelemetryHelper.getInstance(m_appConfig);
    }

    @Override
    public void reportGovernanceAdminAction(final IGovernanceAdminActionTelemetryReporter.Action actionType,
            final IGovernanceAdminActionTelemetryReporter.Target targetType,
            final GlobalSetting.Setting limitType,
            final Integer limitValue,
            final Integer siteCount) {
        // don't report to telemetry if the feature flag is off or if it's an Online (SaaS/Public) site
        if (isOnlineOrFeatureFlagOff()) {
            return;
        }

        // Any exception while building or sending, including a null argument failing on toString
        // or intValue, is logged at info level and swallowed. The governance admin action that
        // triggered the report therefore never fails because of telemetry.
        try {
            ProductUsageEvent productUsageEvent = new ProductUsageEvent(GOVERNANCE_ADMIN_ACTION_EVENT);
            productUsageEvent.setProperty(ACTION_TYPE, actionType.toString());
            productUsageEvent.setProperty(TARGET_TYPE, targetType.toString());
            productUsageEvent.setProperty(LIMIT_TYPE, limitType.toString());
            // Unboxing a null limit value throws here, so the event is dropped rather than sent
            // with a missing property.
            productUsageEvent.setProperty(LIMIT_VALUE, limitValue.intValue());
            productUsageEvent.setProperty(SITE_COUNT, siteCount.intValue());

            m_telemetryHelper.getEventReporter().report(productUsageEvent);
        } catch (Exception e) {
            LOGGER.info("tableau-caching-policies: unable to report governance admin action to telemetry. Error: {}", e.getMessage());
        }
    }

    /**
     * True when the flag is not set, or when either property is true; an absent property counts as
     * false. Example: flag set, saas.enabled absent, public.enabled true gives true, so nothing is
     * reported.
     */
    private boolean isOnlineOrFeatureFlagOff() {
        return !FeatureFlags.isFeatureFlagSet(m_appConfig, ON_PREMISE_GOVERNANCE)
                || m_appConfig.getProperty("saas.enabled", Boolean.class).orElse(Boolean.FALSE)
                || m_appConfig.getProperty("public.enabled", Boolean.class).orElse(Boolean.FALSE);
    }
}
