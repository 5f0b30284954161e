package com.elverel.recommendations.remote.interfaces.featureservice;

/**
 * A remote service to get the online feature toggles
 */
public interface IRemoteOnlineFeatureService {

    /**
     * Get the feature treatment for a site/user as a string.
     * @param featureName the name of the feature
     * @param userId the user id
     * @param siteId the site id
     * @param defaultTreatment the treatment to use by default
     * @return the treatment
     */
    String getTreatmentStringWithDefault(String featureName, String userId, String siteId, String defaultTreatment);

    /**
     * Get the feature treatment for a site/user as a boolean.
     * @param featureName the name of the feature
     * @param userId the user id
     * @param siteId the site id
     * @param defaultTreatment the treatment to use by default
     * @return the treatment
     */
    boolean getTreatmentBooleanWithDefault(String featureName, String userId, String siteId, boolean defaultTreatment);

    /**
     * Get the feature treatment for a site/user as an int.
     * @param featureName the name of the feature
     * @param userId the user id
     * @param siteId the site id
     * @param defaultTreatment the treatment to use by default
     * @return the treatment
     */
    int getTreatmentIntWithDefault(String featureName, String userId, String siteId, int defaultTreatment);

    /**
     * Get the feature treatment for a site/user as a float.
     * @param featureName the name of the feature
     * @param userId the user id
     * @param siteId the site id
     * @param defaultTreatment the treatment to use by default
     * @return the treatment
     */
    float getTreatmentFloatWithDefault(String featureName, String userId, String siteId, float defaultTreatment);
}
