package com.elverel.api.rest.viewmodels;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for valueConceptCountType complex type.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "valueConceptCountType", propOrder = {})
public class ValueConceptCountType {

    @XmlAttribute(name = "count")
    protected Long count;

    /**
     * Gets the value of the count property.
     */
    public Long getCount() {
        return count;
    }

    /**
     * Sets the value of the count property.
     */
    public void setCount(Long value) {
        this.count = value;
    }
}
