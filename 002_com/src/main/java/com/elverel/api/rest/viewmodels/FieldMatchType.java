package com.elverel.api.rest.viewmodels;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for fieldMatchType complex type.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "fieldMatchType", propOrder = {"fieldConcept", "valueMatches"})
public class FieldMatchType {

    protected FieldConceptType fieldConcept;
    protected List<ValueMatchType> valueMatches;
    @XmlAttribute(name = "fieldConceptURI")
    protected String fieldConceptURI;
    @XmlAttribute(name = "weight")
    protected Double weight;

    /**
     * Gets the value of the fieldConcept property.
     */
    public FieldConceptType getFieldConcept() {
        return fieldConcept;
    }

    /**
     * Sets the value of the fieldConcept property.
     */
    public void setFieldConcept(FieldConceptType value) {
        this.fieldConcept = value;
    }

    /**
     * Gets the value of the valueMatches property: the live list, created on first use;
     * changes to it are changes to this object.
     */
    public List<ValueMatchType> getValueMatches() {
        if (valueMatches == null) {
            valueMatches = new ArrayList<ValueMatchType>();
        }
        return this.valueMatches;
    }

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
     * Gets the value of the weight property.
     */
    public Double getWeight() {
        return weight;
    }

    /**
     * Sets the value of the weight property.
     */
    public void setWeight(Double value) {
        this.weight = value;
    }
}
