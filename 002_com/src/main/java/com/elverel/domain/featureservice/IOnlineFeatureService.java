package com.elverel.domain.featureservice;

/**
 * Feature treatments (launch-control settings) for a user on a site, each with the value to use
 * when the feature has no treatment.
 */
public interface IOnlineFeatureService
{
    String getTreatmentStringWithDefault(String featureName, String userLuid, String siteLuid, String defaultValue);

    boolean getTreatmentBooleanWithDefault(String featureName, String userLuid, String siteLuid, boolean defaultValue);

    int getTreatmentIntWithDefault(String featureName, String userLuid, String siteLuid, int defaultValue);

    float getTreatmentFloatWithDefault(String featureName, String userLuid, String siteLuid, float defaultValue);
}
