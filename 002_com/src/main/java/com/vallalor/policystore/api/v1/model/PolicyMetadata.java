package com.vallalor.policystore.api.v1.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * The metadata the policy store keeps for a policy: when it was last updated (ISO-8601 instant).
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class PolicyMetadata {
    private String updateTime;

    public String getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(String updateTime) {
        this.updateTime = updateTime;
    }

    @Override
    public String toString() {
        return "PolicyMetadata{updateTime=" + updateTime + "}";
    }
}
