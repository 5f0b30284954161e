package com.elverel.api.rest.viewmodels;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlSeeAlso;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for flowParameterDomainType complex type.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "flowParameterDomainType", propOrder = {})
@XmlSeeAlso({FlowParameterAnyDomainType.class, FlowParameterBinaryDomainType.class, FlowParameterListDomainType.class, FlowParameterRangeDomainType.class})
public abstract class FlowParameterDomainType {

    @XmlAttribute(name = "domainType")
    protected String domainType;

    /**
     * Gets the value of the domainType property.
     */
    public String getDomainType() {
        return domainType;
    }

    /**
     * Sets the value of the domainType property.
     */
    public void setDomainType(String value) {
        this.domainType = value;
    }
}
