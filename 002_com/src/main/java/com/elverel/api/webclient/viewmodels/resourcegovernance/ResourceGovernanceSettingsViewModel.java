/*
 * Describes the resource governance settings of one site. It pairs the site's id, name and URL
 * name with its concurrency limits, runtime limit, measured run time and a default flag. Jackson
 * builds it through the annotated constructor. The limits are Integer, so they may be null when
 * missing, while actualRunTime and isDefault are primitives that fall back to 0 and false under
 * Jackson's defaults.
 */
package com.elverel.api.webclient.viewmodels.resourcegovernance;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

public class ResourceGovernanceSettingsViewModel {
    private final String m_siteId;
    private final String m_siteName;
    private final String m_siteUrlName;
    private final Integer m_extractsConcurrencyLimit;
    private final Integer m_subscriptionsConcurrencyLimit;
    private final Integer m_flowsConcurrencyLimit;
    private final Integer m_runtimeLimit;
    private final int m_actualRunTime;
    private final boolean m_isDefault;

    /**
     * Stores every argument as given; nothing is checked, so null site fields pass straight
     * through to the getters.
     */
    @JsonCreator
    public ResourceGovernanceSettingsViewModel(@JsonProperty("siteId") final String siteId,
                                               @JsonProperty("siteName") final String siteName,
                                               @JsonProperty("siteUrlName") final String siteUrlName,
                                               @JsonProperty("extractsConcurrencyLimit") final Integer extractsConcurrencyLimit,
                                               @JsonProperty("subscriptionsConcurrencyLimit") final Integer subscriptionsConcurrencyLimit,
                                               @JsonProperty("flowsConcurrencyLimit") final Integer flowsConcurrencyLimit,
                                               @JsonProperty("runtimeLimit") final Integer runtimeLimit,
                                               @JsonProperty("actualRunTime") final int actualRunTime,
                                               @JsonProperty("isDefault") final boolean isDefault) {
        m_siteId = siteId;
        m_siteName = siteName;
        m_siteUrlName = siteUrlName;
        m_extractsConcurrencyLimit = extractsConcurrencyLimit;
        m_subscriptionsConcurrencyLimit = subscriptionsConcurrencyLimit;
        m_flowsConcurrencyLimit = flowsConcurrencyLimit;
        m_runtimeLimit = runtimeLimit;
        m_actualRunTime = actualRunTime;
        m_isDefault = isDefault;
    }

    public String getSiteId() { return m_siteId; }

    public String getSiteName() { return m_siteName; }

    public String getSiteUrlName() { return m_siteUrlName; }

    public Integer getExtractsConcurrencyLimit() { return m_extractsConcurrencyLimit; }

    public Integer getSubscriptionsConcurrencyLimit() { return m_subscriptionsConcurrencyLimit; }

    public Integer getFlowsConcurrencyLimit() { return m_flowsConcurrencyLimit; }

    public Integer getRuntimeLimit() { return m_runtimeLimit; }

    public int getActualRunTime() { return m_actualRunTime; }

    /**
     * Jackson derives the property name from this getter by dropping get and lowercasing the
     * leading capital, which gives isDefault, the same name the constructor reads, so the flag
     * keeps its name on a round trip.
     */
    public boolean getIsDefault() { return m_isDefault; }    
}
