package com.elverel.api.rest.viewmodels;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for capabilityType complex type.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "capabilityType", propOrder = {})
public class CapabilityType {

    @XmlAttribute(name = "mode")
    protected String mode;
    @XmlAttribute(name = "name")
    protected String name;

    /**
     * Gets the value of the mode property.
     */
    public String getMode() {
        return mode;
    }

    /**
     * Sets the value of the mode property.
     */
    public void setMode(String value) {
        this.mode = value;
    }

    /**
     * Gets the value of the name property.
     */
    public String getName() {
        return name;
    }

    /**
     * Sets the value of the name property.
     */
    public void setName(String value) {
        this.name = value;
    }
}
