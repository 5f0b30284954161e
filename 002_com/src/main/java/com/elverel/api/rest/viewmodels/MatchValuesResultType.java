package com.elverel.api.rest.viewmodels;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for matchValuesResultType complex type.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "matchValuesResultType", propOrder = {"valueMatches"})
public class MatchValuesResultType {

    protected List<ValueMatchType> valueMatches;
    @XmlAttribute(name = "averageMatchWeight")
    protected Double averageMatchWeight;
    @XmlAttribute(name = "matchResponseSet")
    protected String matchResponseSet;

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
     * Gets the value of the averageMatchWeight property.
     */
    public Double getAverageMatchWeight() {
        return averageMatchWeight;
    }

    /**
     * Sets the value of the averageMatchWeight property.
     */
    public void setAverageMatchWeight(Double value) {
        this.averageMatchWeight = value;
    }

    /**
     * Gets the value of the matchResponseSet property.
     */
    public String getMatchResponseSet() {
        return matchResponseSet;
    }

    /**
     * Sets the value of the matchResponseSet property.
     */
    public void setMatchResponseSet(String value) {
        this.matchResponseSet = value;
    }
}
