package com.elverel.api.rest.viewmodels;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for valueConceptSignature complex type.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "valueConceptSignature", propOrder = {})
public class ValueConceptSignature {

    @XmlAttribute(name = "fieldConceptURI")
    protected String fieldConceptURI;
    @XmlAttribute(name = "valueConceptURI")
    protected String valueConceptURI;

    /**
     * Gets the value of the fieldConceptURI property.
     */
    public String getFieldConceptURI() {
        return fieldConceptURI;
    }

    /**
     * Sets the value of the fieldConceptURI property.
     */
    public void setFieldConceptURI(String value) {
        this.fieldConceptURI = value;
    }

    /**
     * Gets the value of the valueConceptURI property.
     */
    public String getValueConceptURI() {
        return valueConceptURI;
    }

    /**
     * Sets the value of the valueConceptURI property.
     */
    public void setValueConceptURI(String value) {
        this.valueConceptURI = value;
    }
}
