/*
 * Serves feature treatments from the external feature-flag client when saas.launchdarkly.enabled
 * is configured, and as the primary bean it takes precedence over the other feature services.
 * After construction, setupClient reads the pod name and SDK key from app configuration and
 * configures the factory builder. Each typed lookup asks the client in m_client for a context
 * built from the user and site luids, then returns that context's value for the feature and passes
 * the caller's default along. Missing configuration keys are logged, not thrown.
 */
package com.elverel.domain.online.feature.service;

import com.newrelic.api.agent.Trace;
import com.vallalor.core.config.IAppConfig;
import com.elverel.core.spring.ConditionalOnAppConfiguration;
import com.elverel.domain.featureservice.IOnlineFeatureService;
import com.elverel.features.client.FeatureServiceContext;
import com.elverel.features.client.FeatureServiceFactory;
import com.elverel.features.client.IFeatureService;
import com.elverel.instrumentation.Instrumented;

import java.util.NoSuchElementException;

import javax.annotation.PostConstruct;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Primary;
import org.springframework.stereotype.Service;

/**
 * Feature service backed by Launch Darkly. A missing SDK key or pod name is logged as an error, and setup
 * still completes.
 */
@Service
@Primary
@ConditionalOnAppConfiguration(key = "saas.launchdarkly.enabled")
public class OnlineFeatureServiceImpl implements IOnlineFeatureService
{
    private final Logger m_logger = LoggerFactory.getLogger(this.getClass());
    private final IAppConfig m_app;
    /**
     * Taken from the factory when the instance is created, before setupClient runs; every lookup
     * goes through this client.
     */
    private IFeatureService m_client = FeatureServiceFactory.getClient();

    @Autowired
    public OnlineFeatureServiceImpl(IAppConfig app)
    {
        m_app = app;
    }

    /**
     * App config reports a missing key with NoSuchElementException; this returns null instead so
     * setupClient can test for absence.
     */
    private String getOptionalString(String keyname)
    {
        try
        {
            return m_app.getString(keyname);
        }
        catch (NoSuchElementException e)
        {
            m_logger.debug(keyname + " was not found, returning null");
            return null;
        }
    }

    /**
     * A missing key gives -1 and is logged only at debug level.
     */
    private int getOptionalInt(String keyname)
    {
        try
        {
            return m_app.getInt(keyname);
        }
        catch (NoSuchElementException e)
        {
            m_logger.debug(keyname + " was not found, returning null");
            return -1;
        }
    }

    /**
     * A missing key reads as false.
     */
    private boolean getOptionalBool(String keyname)
    {
        try
        {
            return m_app.getBool(keyname);
        }
        catch (NoSuchElementException e)
        {
            m_logger.debug(keyname + " was not found, returning null");
            return false;
        }
    }

    /**
     * Runs once after constructor injection, so m_app is already set; a missing pod name or SDK
     * key is logged as an error but never stops startup.
     */
    @PostConstruct
    public void setupClient()
    {
        String podName = getOptionalString("launchdarkly.pod.name");
        String ldSDKKey = getOptionalString("saas.launchdarkly.sdkkey");
        FeatureServiceFactory.Builder builder = FeatureServiceFactory.newBuilder();
        // The empty string replaces a missing pod name so that withPod never receives null.
        if (null == podName)
        {
            m_logger.error("A valid pod name is required for Launch Darkly");
            podName = "";
        }
        // Without an SDK key the builder gets neither the pod nor the app config and is built with
        // neither.
        if (null == ldSDKKey)
        {
            m_logger.error("A valid sdkkey is required for Launch Darkly. Either add one or set saas.launchdarkly.enabled to false.");
        }
        else
        {
            builder.withPod(podName).withLDAppConfig(m_app);
            m_logger.info("Starting Feature Service: Configuring LaunchDarkly Integration with pod " + podName);
        }

        builder.build();
        m_logger.info("Starting Feature Service: Finishing Setup.");
    }

    /**
     * Each call builds a new user context from the two luids and hands it the default, and the
     * context decides when the default applies.
     */
    @Instrumented(value = "service.onlineFeatureService.getTreatmentStringWithDefault")
    @Trace
    public String getTreatmentStringWithDefault(String featureName, String userLuid, String siteLuid,
                                                String defaultValue)
    {
        FeatureServiceContext userContext = m_client.getUserContext(userLuid, siteLuid);
        return userContext.getTreatmentStringWithDefault(featureName, defaultValue);
    }

    @Instrumented(value = "service.onlineFeatureService.getTreatmentBooleanWithDefault")
    @Trace
    @Override
    public boolean getTreatmentBooleanWithDefault(String featureName, String userLuid, String siteLuid,
                                                  boolean defaultValue)
    {
        FeatureServiceContext userContext = m_client.getUserContext(userLuid, siteLuid);
        return userContext.getTreatmentBooleanWithDefault(featureName, defaultValue);
    }

    @Instrumented(value = "service.onlineFeatureService.getTreatmentIntWithDefault")
    @Override
    public int getTreatmentIntWithDefault(String featureName, String userLuid, String siteLuid, int defaultValue)
    {
        FeatureServiceContext userContext = m_client.getUserContext(userLuid, siteLuid);
        return userContext.getTreatmentIntWithDefault(featureName, defaultValue);
    }

    @Instrumented(value = "service.onlineFeatureService.getTreatmentFloatWithDefault")
    public float getTreatmentFloatWithDefault(String featureName, String userLuid, String siteLuid, float defaultValue)
    {
        FeatureServiceContext userContext = m_client.getUserContext(userLuid, siteLuid);
        return userContext.getTreatmentFloatWithDefault(featureName, defaultValue);
    }
}
