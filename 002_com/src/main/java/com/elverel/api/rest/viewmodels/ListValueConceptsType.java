package com.elverel.api.rest.viewmodels;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for listValueConceptsType complex type.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "listValueConceptsType", propOrder = {"valueConcepts"})
public class ListValueConceptsType {

    protected List<ValueConceptType> valueConcepts;
    @XmlAttribute(name = "nextPageToken")
    protected String nextPageToken;

    /**
     * Gets the value of the valueConcepts property: the live list, created on first use;
     * changes to it are changes to this object.
     */
    public List<ValueConceptType> getValueConcepts() {
        if (valueConcepts == null) {
            valueConcepts = new ArrayList<ValueConceptType>();
        }
        return this.valueConcepts;
    }

    /**
     * Gets the value of the nextPageToken property.
     */
    public String getNextPageToken() {
        return nextPageToken;
    }

    /**
     * Sets the value of the nextPageToken property.
     */
    public void setNextPageToken(String value) {
        this.nextPageToken = value;
    }
}
