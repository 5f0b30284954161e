/*
 * Describes one gateway endpoint by id, host, port, protocol and an auth secret, bound to XML and
 * JSON with a fixed property order. Jackson requires all five properties, while the no-argument
 * constructor and the fluent setters let any of them stay null. Instances serve as members of the
 * hash set in the group and as the subject of a status. For that reason equals and hashCode cover
 * every field, the secret included.
 */
package com.elverel.tabadmin.webapp.viewmodels;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

import org.apache.commons.lang3.builder.ToStringBuilder;
import org.apache.commons.lang3.builder.ToStringStyle;

@XmlType(name = "independentGateway")
@JsonPropertyOrder({"id", "host", "port", "protocol", "authsecret"})
public class IndependentGatewayType {

    public IndependentGatewayType() {
    }

    @JsonCreator
    public IndependentGatewayType(@JsonProperty(value = "id", required = true) String id,
            @JsonProperty(value = "host", required = true) String host,
            @JsonProperty(value = "port", required = true) Integer port,
            @JsonProperty(value = "protocol", required = true) String protocol,
            @JsonProperty(value = "authsecret", required = true) String authsecret) {
        m_id = id;
        m_host = host;
        m_port = port;
        m_protocol = protocol;
        m_authsecret = authsecret;
    }

    private String m_id;
    private String m_host;
    // Boxed so that an absent port is null rather than 0; Objects.equals compares ports by value,
    // not by reference.
    private Integer m_port;
    private String m_protocol;
    private String m_authsecret;

    @XmlElement
    public String getId() {
        return m_id;
    }

    public IndependentGatewayType setId(String value) {
        m_id = value;
        return this;
    }

    @XmlElement
    public String getHost() {
        return m_host;
    }

    public IndependentGatewayType setHost(String value) {
        m_host = value;
        return this;
    }

    @XmlElement
    public Integer getPort() {
        return m_port;
    }

    public IndependentGatewayType setPort(Integer value) {
        m_port = value;
        return this;
    }

    @XmlElement
    public String getProtocol() {
        return m_protocol;
    }

    public IndependentGatewayType setProtocol(String value) {
        m_protocol = value;
        return this;
    }

    @XmlElement
    public String getAuthsecret() {
        return m_authsecret;
    }

    public IndependentGatewayType setAuthsecret(String value) {
        m_authsecret = value;
        return this;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof IndependentGatewayType)) {
            return false;
        }
        IndependentGatewayType inst = (IndependentGatewayType) obj;
        // Two gateways with the same id but different secrets are unequal, so a set can hold both.
        return java.util.Objects.equals(getId(), inst.getId())
            && java.util.Objects.equals(getHost(), inst.getHost())
            && java.util.Objects.equals(getPort(), inst.getPort())
            && java.util.Objects.equals(getProtocol(), inst.getProtocol())
            && java.util.Objects.equals(getAuthsecret(), inst.getAuthsecret());
    }

    @Override
    public int hashCode() {
        // Changing any field after the object is in a LinkedHashSet changes this hash and leaves
        // the entry in the wrong bucket, so set fields before adding.
        return java.util.Objects.hash(getId(), getHost(), getPort(), getProtocol(), getAuthsecret());
    }

    @Override
    public String toString() {
        // The secret is written as a fixed mask whatever its value, even null, so this output
        // never contains it.
        return new ToStringBuilder(this, ToStringStyle.JSON_STYLE)
            .append("id", m_id)
            .append("host", m_host)
            .append("port", m_port)
            .append("protocol", m_protocol)
            .append("authsecret", "******")
            .toString();
    }
}
