package com.elverel.api.rest.viewmodels;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for viewOptionType complex type.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "viewOptionType", propOrder = {})
public class ViewOptionType {

    @XmlAttribute(name = "viewOptionName")
    protected String viewOptionName;
    @XmlAttribute(name = "value")
    protected Boolean value;

    /**
     * Gets the value of the viewOptionName property.
     */
    public String getViewOptionName() {
        return viewOptionName;
    }

    /**
     * Sets the value of the viewOptionName property.
     */
    public void setViewOptionName(String value) {
        this.viewOptionName = value;
    }

    /**
     * Gets the value of the value property.
     */
    public Boolean isValue() {
        return value;
    }

    /**
     * Sets the value of the value property.
     */
    public void setValue(Boolean value) {
        this.value = value;
    }
}
