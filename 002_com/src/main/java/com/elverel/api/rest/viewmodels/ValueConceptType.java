package com.elverel.api.rest.viewmodels;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for valueConceptType complex type.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "valueConceptType", propOrder = {"names", "value"})
public class ValueConceptType {

    protected List<NameType> names;
    @XmlAttribute(name = "description")
    protected String description;
    @XmlAttribute(name = "fieldConceptURI")
    protected String fieldConceptURI;
    @XmlAttribute(name = "parentValueConceptURI")
    protected String parentValueConceptURI;
    @XmlAttribute(name = "uri")
    protected String uri;
    protected SemanticsValueType value;

    /**
     * Gets the value of the names property: the live list, created on first use;
     * changes to it are changes to this object.
     */
    public List<NameType> getNames() {
        if (names == null) {
            names = new ArrayList<NameType>();
        }
        return this.names;
    }

    /**
     * Gets the value of the description property.
     */
    public String getDescription() {
        return description;
    }

    /**
     * Sets the value of the description property.
     */
    public void setDescription(String value) {
        this.description = value;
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
     * Gets the value of the parentValueConceptURI property.
     */
    public String getParentValueConceptURI() {
        return parentValueConceptURI;
    }

    /**
     * Sets the value of the parentValueConceptURI property.
     */
    public void setParentValueConceptURI(String value) {
        this.parentValueConceptURI = value;
    }

    /**
     * Gets the value of the uri property.
     */
    public String getUri() {
        return uri;
    }

    /**
     * Sets the value of the uri property.
     */
    public void setUri(String value) {
        this.uri = value;
    }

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
}
