package com.elverel.api.rest.viewmodels;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for tagType complex type.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "tagType", propOrder = {})
public class TagType {

    @XmlAttribute(name = "label")
    protected String label;

    /**
     * Gets the value of the label property.
     */
    public String getLabel() {
        return label;
    }

    /**
     * Sets the value of the label property.
     */
    public void setLabel(String value) {
        this.label = value;
    }
}
