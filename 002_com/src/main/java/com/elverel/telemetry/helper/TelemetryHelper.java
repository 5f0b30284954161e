package com.elverel.telemetry.helper;

import com.elverel.telemetry.client.ComputedPropertiesSettings;
import com.elverel.telemetry.client.IEventReporter;
import com.elverel.telemetry.client.ProductFamily;
import com.elverel.telemetry.client.StartupInfo;
import com.elverel.telemetry.client.TelemetryClient;
import com.vallalor.core.config.IAppConfig;

/**
 * Starts the telemetry client from the server's configuration, once per process, unless a service
 * started it itself. Events go to "saas.analytics.endpoint". A hosted deployment ("saas.enabled" or
 * "public.enabled") reports as ONLINE; an installed server reports only when the administrator
 * enabled "shareproductusagedata.enabled", with its "shareproductusagedata.cluster.id".
 */
public final class TelemetryHelper
{
    private static TelemetryHelper s_instance;

    private final IAppConfig m_app;

    private TelemetryHelper(IAppConfig app)
    {
        m_app = app;
    }

    public static synchronized TelemetryHelper getInstance(IAppConfig app)
    {
        if (s_instance == null)
        {
            s_instance = new TelemetryHelper(app);
            if (!TelemetryClient.isStarted())
            {
                TelemetryClient.start(s_instance.createStartupInfo());
            }
        }
        return s_instance;
    }

    public IEventReporter getEventReporter()
    {
        return TelemetryClient.getReporter();
    }

    /** Whether this deployment may send usage data at all. */
    public boolean shouldAllowTelemetry()
    {
        return isHosted() || bool("shareproductusagedata.enabled");
    }

    private StartupInfo createStartupInfo()
    {
        String endpoint = shouldAllowTelemetry()
                ? m_app.getProperty("saas.analytics.endpoint", String.class).orElse("")
                : "";
        StartupInfo startupInfo = new StartupInfo(endpoint);
        ComputedPropertiesSettings settings = startupInfo.getComputedPropertiesSettings();
        settings.setProductFamily(isHosted() ? ProductFamily.ONLINE : ProductFamily.SERVER);
        settings.setClusterId(m_app.getProperty("shareproductusagedata.cluster.id", String.class).orElse(null));
        m_app.getProperty("saas.pod_uuid", String.class).ifPresent(settings::setHostName);
        return startupInfo;
    }

    private boolean isHosted()
    {
        return bool("saas.enabled") || bool("public.enabled");
    }

    private boolean bool(String key)
    {
        return m_app.getProperty(key, Boolean.class).orElse(false);
    }
}
