/*
 * Test double of the feature service: treatments live in one DTO keyed only by feature name, so
 * the user and site luid arguments never change the result, and a feature with no treatment set
 * returns the caller's default.
 */
package com.elverel.domain.online.feature.service;

import com.elverel.features.model.UserTreatmentsDTO;

/**
 * Feature service for tests: treatments are set explicitly, and unset features return the default value.
 */
public class MockFeatureService extends NullFeatureService
{
    private final UserTreatmentsDTO m_userTreatmentsDTO;

    public MockFeatureService()
    {
        m_userTreatmentsDTO = new UserTreatmentsDTO();
    }

    /**
     * Sets the treatment value of a feature for tests.
     */
    public void setTreatment(String name, String value)
    {
        m_userTreatmentsDTO.set(name, value);
    }

    @Override
    public String getTreatmentStringWithDefault(String featureName, String userLuid, String siteLuid, String defaultValue)
    {
        String featureValue = m_userTreatmentsDTO.getTreatmentString(featureName);
        if (null == featureValue)
        {
            return defaultValue;
        }
        return featureValue;
    }

    @Override
    public boolean getTreatmentBooleanWithDefault(String featureName, String userLuid, String siteLuid,
                                                  boolean defaultValue)
    {
        String featureValue = m_userTreatmentsDTO.getTreatmentString(featureName);
        if (null == featureValue)
        {
            return defaultValue;
        }
        // Only "true", in any letter case, gives true; a set value such as "yes" or "1" gives
        // false, not the default.
        return Boolean.parseBoolean(featureValue);
    }

    @Override
    public int getTreatmentIntWithDefault(String featureName, String userLuid, String siteLuid, int defaultValue)
    {
        String featureValue = m_userTreatmentsDTO.getTreatmentString(featureName);
        if (null == featureValue)
        {
            return defaultValue;
        }
        // A set value that is not a whole decimal number, such as "1.5", makes parseInt throw
        // NumberFormatException instead of returning the default.
        return Integer.parseInt(featureValue);
    }

    @Override
    public float getTreatmentFloatWithDefault(String featureName, String userLuid, String siteLuid, float defaultValue)
    {
        String featureValue = m_userTreatmentsDTO.getTreatmentString(featureName);
        if (null == featureValue)
        {
            return defaultValue;
        }
        // parseFloat accepts forms such as "2" or "2.5f"; unparsable text throws
        // NumberFormatException.
        return Float.parseFloat(featureValue);
    }
}
