package com.elverel.domain.online.feature.service;

import com.elverel.domain.featureservice.IOnlineFeatureService;

import org.springframework.stereotype.Service;

/**
 * Feature service without any features; every lookup returns the supplied default value.
 */
@Service
public class NullFeatureService implements IOnlineFeatureService
{
    /**
     * Null Feature set does not have features, it always returns the default
     */
    public NullFeatureService()
    {
    }

    public String getTreatmentStringWithDefault(String featureName, String userLuid, String siteLuid,
                                                String defaultValue)
    {
        return defaultValue;
    }

    @Override
    public boolean getTreatmentBooleanWithDefault(String featureName, String userLuid, String siteLuid,
                                                  boolean defaultValue)
    {
        return defaultValue;
    }

    @Override
    public int getTreatmentIntWithDefault(String featureName, String userLuid, String siteLuid, int defaultValue)
    {
        return defaultValue;
    }

    public float getTreatmentFloatWithDefault(String featureName, String userLuid, String siteLuid, float defaultValue)
    {
        return defaultValue;
    }
}
