/*
 * Reports one gateway's status: the gateway it concerns, a status code, a message and an optional
 * state carrying version and manifest. Jackson builds it through the four-argument constructor,
 * and the fluent setters return this so calls can be chained. Equality and hashing cover all four
 * fields. Two statuses therefore differ if any one field differs, down to the gateway's auth
 * secret.
 */
package com.elverel.tabadmin.webapp.viewmodels;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

import org.apache.commons.lang3.builder.ToStringBuilder;
import org.apache.commons.lang3.builder.ToStringStyle;

@XmlType(name = "status")
@JsonPropertyOrder({"independentGateway", "code", "message", "state"})
public class IGStatusType {

    public IGStatusType() {
    }

    // state is the only property the input may omit; when omitted it stays null, which equals,
    // hashCode and toString all tolerate.
    @JsonCreator
    public IGStatusType(
            @JsonProperty(value = "independentGateway", required = true) IndependentGatewayType independentGateway,
            @JsonProperty(value = "code", required = true) IGStatusCodeType code,
            @JsonProperty(value = "message", required = true) String message,
            @JsonProperty(value = "state", required = false) IndependentGatewayStateType state) {
        m_independentGateway = independentGateway;
        m_code = code;
        m_message = message;
        m_state = state;
    }

    private IndependentGatewayType m_independentGateway;
    private IGStatusCodeType m_code;
    private String m_message;
    private IndependentGatewayStateType m_state;

    @XmlElement
    public IndependentGatewayType getIndependentGateway() {
        return m_independentGateway;
    }

    public IGStatusType setIndependentGateway(IndependentGatewayType independentGatewayType) {
        m_independentGateway = independentGatewayType;
        return this;
    }

    @XmlElement
    public IGStatusCodeType getCode() {
        return m_code;
    }

    public IGStatusType setCode(IGStatusCodeType code) {
        m_code = code;
        return this;
    }

    @XmlElement
    public String getMessage() {
        return m_message;
    }

    public IGStatusType setMessage(String message) {
        m_message = message;
        return this;
    }

    @XmlElement
    public IndependentGatewayStateType getState() {
        return m_state;
    }

    public IGStatusType setState(IndependentGatewayStateType gatewayStateType) {
        m_state = gatewayStateType;
        return this;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof IGStatusType)) {
            return false;
        }
        IGStatusType inst = (IGStatusType) obj;
        // Objects.equals treats two nulls as equal, so two statuses without a state and with the
        // same other fields compare equal.
        return java.util.Objects.equals(getIndependentGateway(), inst.getIndependentGateway())
            && java.util.Objects.equals(getCode(), inst.getCode())
            && java.util.Objects.equals(getMessage(), inst.getMessage())
            && java.util.Objects.equals(getState(), inst.getState());
    }

    @Override
    public int hashCode() {
        return java.util.Objects.hash(getIndependentGateway(), getCode(), getMessage(), getState());
    }

    @Override
    public String toString() {
        // The gateway is rendered through its own toString, which masks the secret.
        return new ToStringBuilder(this, ToStringStyle.JSON_STYLE)
            .append("independentGateway", m_independentGateway)
            .append("code", m_code)
            .append("message", m_message)
            .append("state", m_state)
            .toString();
    }
}
