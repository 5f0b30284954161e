/*
 * Carries server-wide resource governance limits that Jackson builds from JSON through the
 * annotated constructor and that the getters return unchanged. The three concurrency limits and
 * the runtime limit are boxed Integer values, so a property missing from the JSON leaves them
 * null. nextResetAt is a primitive int and, under Jackson's default settings, becomes 0 when
 * missing.
 */
package com.elverel.api.webclient.viewmodels.resourcegovernance;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

public class ResourceGovernanceServerSettingsViewModel {
    private final Integer m_extractsConcurrencyLimit;
    private final Integer m_subscriptionsConcurrencyLimit;
    private final Integer m_flowsConcurrencyLimit;
    private final Integer m_runtimeLimit;
    private final int m_nextResetAt;
    /**
     * Each parameter binds to the JSON property of the same name, and the values are stored as
     * given with no range or null checks.
     */
    @JsonCreator
    public ResourceGovernanceServerSettingsViewModel(@JsonProperty("extractsConcurrencyLimit") final Integer extractsConcurrencyLimit,
                                          @JsonProperty("subscriptionsConcurrencyLimit") final Integer subscriptionsConcurrencyLimit,
                                          @JsonProperty("flowsConcurrencyLimit") final Integer flowsConcurrencyLimit,
                                          @JsonProperty("runtimeLimit") final Integer runtimeLimit,
                                          @JsonProperty("nextResetAt") final int nextResetAt) {

        m_extractsConcurrencyLimit = extractsConcurrencyLimit;
        m_subscriptionsConcurrencyLimit = subscriptionsConcurrencyLimit;
        m_flowsConcurrencyLimit = flowsConcurrencyLimit;
        m_runtimeLimit = runtimeLimit;
        m_nextResetAt = nextResetAt;
    }

    public Integer getExtractsConcurrencyLimit() { return m_extractsConcurrencyLimit; }

    public Integer getSubscriptionsConcurrencyLimit() { return m_subscriptionsConcurrencyLimit; }
    
    public Integer getFlowsConcurrencyLimit() { return m_flowsConcurrencyLimit; }

    public Integer getRuntimeLimit() { return m_runtimeLimit; }

    public int getNextResetAt() { return m_nextResetAt; }
}
