package com.elverel.api.rest.viewmodels;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for valueMatchType complex type.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "valueMatchType", propOrder = {"value", "valueConcept", "valueConceptSignature"})
public class ValueMatchType {

    protected SemanticsValueType value;
    protected ValueConceptType valueConcept;
    protected ValueConceptSignature valueConceptSignature;
    @XmlAttribute(name = "weight")
    protected Double weight;

    /**
     * Gets the value of the value property.
     */
    public SemanticsValueType getValue() {
        return value;
    }

    /**
     * Sets the value of the value property.
     */
    public void setValue(SemanticsValueType value) {
        this.value = value;
    }

    /**
     * Gets the value of the valueConcept property.
     */
    public ValueConceptType getValueConcept() {
        return valueConcept;
    }

    /**
     * Sets the value of the valueConcept property.
     */
    public void setValueConcept(ValueConceptType value) {
        this.valueConcept = value;
    }

    /**
     * Gets the value of the valueConceptSignature property.
     */
    public ValueConceptSignature getValueConceptSignature() {
        return valueConceptSignature;
    }

    /**
     * Sets the value of the valueConceptSignature property.
     */
    public void setValueConceptSignature(ValueConceptSignature value) {
        this.valueConceptSignature = value;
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
