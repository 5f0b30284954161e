package com.elverel.tabadmin.webapp.asyncjobs;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.elverel.tabadmin.webapp.viewmodels.IndependentGatewayGroupType;

/**
 * The parameters of the job that enables the independent gateways: the gateways to put in front
 * of the cluster.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public final class EnableIndependentGatewayJobParam {
    private final IndependentGatewayGroupType m_independentGatewayGroup;

    @JsonCreator
    public EnableIndependentGatewayJobParam(
            @JsonProperty("independentGatewayGroup") IndependentGatewayGroupType independentGatewayGroup) {
        m_independentGatewayGroup = independentGatewayGroup;
    }

    @JsonProperty("independentGatewayGroup")
    public IndependentGatewayGroupType getIndependentGatewayGroup() {
        return m_independentGatewayGroup;
    }
}
