package com.vallalor.policystore.api.v1.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * The metadata the policy store keeps for a principal of a policy: when it was last updated
 * (ISO-8601 instant) and the mutations applied to the policy's default to get its data, if any.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class PrincipalMetadata {
    private String updateTime;
    private String mutationsApplied;

    public String getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(String updateTime) {
        this.updateTime = updateTime;
    }

    public String getMutationsApplied() {
        return mutationsApplied;
    }

    public void setMutationsApplied(String mutationsApplied) {
        this.mutationsApplied = mutationsApplied;
    }

    @Override
    public String toString() {
        return "PrincipalMetadata{updateTime=" + updateTime + ", mutationsApplied=" + mutationsApplied + "}";
    }
}
