package com.elverel.api.rest.viewmodels;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for fieldType complex type.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "fieldType", propOrder = {"sampleValues"})
public class FieldType {

    @XmlAttribute(name = "name")
    protected String name;
    protected List<DistinctValueType> sampleValues;

    /**
     * Gets the value of the name property.
     */
    public String getName() {
        return name;
    }

    /**
     * Sets the value of the name property.
     */
    public void setName(String value) {
        this.name = value;
    }

    /**
     * Gets the value of the sampleValues property: the live list, created on first use;
     * changes to it are changes to this object.
     */
    public List<DistinctValueType> getSampleValues() {
        if (sampleValues == null) {
            sampleValues = new ArrayList<DistinctValueType>();
        }
        return this.sampleValues;
    }
}
