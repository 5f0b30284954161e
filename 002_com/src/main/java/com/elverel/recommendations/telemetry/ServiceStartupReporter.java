/*
 * Sets up the telemetry client once when Spring builds this bean, then reports a single
 * ServiceStartup usage event. The constructor fills the client settings with deployment info,
 * version, product family and host name, all taken from AnalyticsServiceUtils. It then starts the
 * client and keeps its reporter. Spring runs the @PostConstruct method after the constructor, so
 * the reporter already exists when the event is sent.
 */
package com.elverel.recommendations.telemetry;

import com.elverel.telemetry.client.ComputedPropertiesSettings;
import com.elverel.telemetry.client.DeploymentInfo;
import com.elverel.telemetry.client.IEventReporter;
import com.elverel.telemetry.client.ProductFamily;
import com.elverel.telemetry.client.ProductUsageEvent;
import com.elverel.telemetry.client.StartupInfo;
import com.elverel.telemetry.client.TelemetryClient;
import com.elverel.telemetry.client.TelemetryEventCategory;
import com.elverel.telemetry.client.TsmOnlineDeploymentInfo;
import com.elverel.telemetry.protocol.TfbStandardProperties;

import javax.annotation.PostConstruct;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.core.env.Environment;
import org.springframework.stereotype.Component;

@Component
public class ServiceStartupReporter {

	private static final String SERVICE_NAME = "Recommendations";
    private static final Logger LOGGER = LoggerFactory.getLogger(ServiceStartupReporter.class);
	/**
	 * Kept so the startup event can read the version again after construction.
	 */
	private final Environment m_environment;
	/**
	 * Obtained from TelemetryClient only after start has run, and used for every report from this
	 * bean.
	 */
	private final IEventReporter m_eventReporter;

    @Autowired
	public ServiceStartupReporter(Environment environment) {
		m_environment = environment;

		// Initialize the telemetry client. This involves several steps:
		// * Configuring the StartupInfo information with the analytics endpoint;
		// * Retrieving the ComputedPropertiesSettings from StartupInfo;
		// * Configuring the ComputedPropertiesSettings (deployment info, version,
		//   product family and host name);
		// * Calling the TelemetryClient.start() method;
		// * Retrieving the event reporter from the TelemetryClient.
		StartupInfo telemetryStartupInfo = new StartupInfo(AnalyticsServiceUtils.getAnalyticsEndpoint(m_environment));		
		// These settings belong to the StartupInfo, so each of them has to be set before
		// TelemetryClient.start receives it.
		final ComputedPropertiesSettings cps = telemetryStartupInfo.getComputedPropertiesSettings();
		// Off SaaS the pod name and pod UUID are empty strings, so only the service name carries
		// information.
		DeploymentInfo deploymentInfo = new TsmOnlineDeploymentInfo(SERVICE_NAME,
															  AnalyticsServiceUtils.getPodName(m_environment), 
															  AnalyticsServiceUtils.getPodUuid(m_environment));
		cps.setDeploymentInfo(deploymentInfo);
		cps.setProductVersion(AnalyticsServiceUtils.getProductVersion(environment));
		cps.setProductFamily(ProductFamily.ONLINE);
        cps.setHostName(AnalyticsServiceUtils.getHostName(environment));
		// Start must come after all settings are filled in and before getReporter is called.
		TelemetryClient.start(telemetryStartupInfo);
		m_eventReporter = TelemetryClient.getReporter();
	}
	
    @PostConstruct
    public void initTelemetryRerporterAndReportVersion() {
    	// A null environment skips reporting with a warning instead of failing startup.
    	if (m_environment == null) {
    	    LOGGER.warn("Environment is null. Can't send telemetry");
    	    return;
        }

        ProductUsageEvent event = new ProductUsageEvent(new TelemetryEventCategory("ServiceStartup"));
        // Version is the same info.build.version value that was already given to the client
        // settings.
        event.setProperty("Version",  AnalyticsServiceUtils.getProductVersion(m_environment));
        event.setProperty(TfbStandardProperties.name(6), SERVICE_NAME);
        m_eventReporter.report(event);
    }
}
