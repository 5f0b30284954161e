package com.elverel.api.rest.viewmodels;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for flowParameterListDomainType complex type.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "flowParameterListDomainType", propOrder = {"values"})
public class FlowParameterListDomainType extends FlowParameterDomainType {

    protected FlowParameterListValueListType values;

    /**
     * Gets the value of the values property.
     */
    public FlowParameterListValueListType getValues() {
        return values;
    }

    /**
     * Sets the value of the values property.
     */
    public void setValues(FlowParameterListValueListType value) {
        this.values = value;
    }
}
