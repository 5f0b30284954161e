package com.elverel.api.rest.viewmodels;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for flowParameterSpecType complex type.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "flowParameterSpecType", propOrder = {})
public class FlowParameterSpecType {

    @XmlAttribute(name = "overrideValue")
    protected String overrideValue;
    @XmlAttribute(name = "parameterId")
    protected String parameterId;

    /**
     * Gets the value of the overrideValue property.
     */
    public String getOverrideValue() {
        return overrideValue;
    }

    /**
     * Sets the value of the overrideValue property.
     */
    public void setOverrideValue(String value) {
        this.overrideValue = value;
    }

    /**
     * Gets the value of the parameterId property.
     */
    public String getParameterId() {
        return parameterId;
    }

    /**
     * Sets the value of the parameterId property.
     */
    public void setParameterId(String value) {
        this.parameterId = value;
    }
}
