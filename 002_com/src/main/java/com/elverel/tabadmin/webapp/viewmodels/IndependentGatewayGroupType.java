/*
 * Groups gateway definitions into an insertion-ordered set, exposed to XML and JSON as
 * "independentGateways" while the Java accessor and the toString label say "gateways". The set is
 * created on first access through getGateways, which the constructor, both adders and equals all
 * go through. Because it is a set, a gateway equal to one already present is not added twice.
 * Equal here means the same id, host, port, protocol and secret.
 */
package com.elverel.tabadmin.webapp.viewmodels;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.Set;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

import org.apache.commons.lang3.builder.ToStringBuilder;
import org.apache.commons.lang3.builder.ToStringStyle;

@XmlType(name = "independentGatewayGroup")
public class IndependentGatewayGroupType {


    public IndependentGatewayGroupType() {
    }

    @JsonCreator
    public IndependentGatewayGroupType(@JsonProperty(value = "independentGateways", required = true) Set<IndependentGatewayType> group) {
        getGateways().addAll(group);
    }

    private LinkedHashSet<IndependentGatewayType> m_gateways;

    @XmlElement(name="independentGateways")
    @JsonProperty(value = "independentGateways")
    public Set<IndependentGatewayType> getGateways() {
        if (m_gateways == null)
            m_gateways = new LinkedHashSet<IndependentGatewayType>();
        return m_gateways;
    }

    public IndependentGatewayGroupType addGateways(IndependentGatewayType... independentGatewayType) {
        getGateways().addAll(Arrays.asList(independentGatewayType));
        return this;
    }

    /**
     * Appends rather than replaces; passing an empty set leaves the group as it was.
     */
    public IndependentGatewayGroupType setGateways(Set<IndependentGatewayType> independentGatewayTypes) {
        getGateways().addAll(independentGatewayTypes);
        return this;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof IndependentGatewayGroupType)) {
            return false;
        }
        IndependentGatewayGroupType inst = (IndependentGatewayGroupType) obj;
        return java.util.Objects.equals(getGateways(), inst.getGateways());
    }

    @Override
    public int hashCode() {
        return java.util.Objects.hash(getGateways());
    }

    @Override
    public String toString() {
        // Reads the field directly, so a group that was never accessed prints null instead of an
        // empty list.
        return new ToStringBuilder(this, ToStringStyle.JSON_STYLE)
            .append("gateways", m_gateways)
            .toString();
    }

}
