package com.elverel.api.rest.viewmodels;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for flowParameterRangeDomainType complex type.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "flowParameterRangeDomainType", propOrder = {})
public class FlowParameterRangeDomainType extends FlowParameterDomainType {

    @XmlAttribute(name = "dateValueIncrement")
    protected String dateValueIncrement;
    @XmlAttribute(name = "maxValue")
    protected String maxValue;
    @XmlAttribute(name = "minValue")
    protected String minValue;
    @XmlAttribute(name = "stepSize")
    protected String stepSize;

    /**
     * Gets the value of the dateValueIncrement property.
     */
    public String getDateValueIncrement() {
        return dateValueIncrement;
    }

    /**
     * Sets the value of the dateValueIncrement property.
     */
    public void setDateValueIncrement(String value) {
        this.dateValueIncrement = value;
    }

    /**
     * Gets the value of the maxValue property.
     */
    public String getMaxValue() {
        return maxValue;
    }

    /**
     * Sets the value of the maxValue property.
     */
    public void setMaxValue(String value) {
        this.maxValue = value;
    }

    /**
     * Gets the value of the minValue property.
     */
    public String getMinValue() {
        return minValue;
    }

    /**
     * Sets the value of the minValue property.
     */
    public void setMinValue(String value) {
        this.minValue = value;
    }

    /**
     * Gets the value of the stepSize property.
     */
    public String getStepSize() {
        return stepSize;
    }

    /**
     * Sets the value of the stepSize property.
     */
    public void setStepSize(String value) {
        this.stepSize = value;
    }
}
