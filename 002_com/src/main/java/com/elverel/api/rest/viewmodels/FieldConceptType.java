package com.elverel.api.rest.viewmodels;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for fieldConceptType complex type.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "fieldConceptType", propOrder = {"dataTypes", "defaultFormats", "fieldRoles", "nameCharacteristics", "names", "valueCharacteristics", "valueSource"})
public class FieldConceptType {

    @XmlAttribute(name = "createdAt")
    protected String createdAt;
    protected List<DataTypeType> dataTypes;
    protected List<String> defaultFormats;
    @XmlAttribute(name = "description")
    protected String description;
    protected List<FieldRoleType> fieldRoles;
    protected NameCharacteristicsType nameCharacteristics;
    protected List<NameType> names;
    @XmlAttribute(name = "objectConceptURI")
    protected String objectConceptURI;
    @XmlAttribute(name = "ownerID")
    protected String ownerID;
    @XmlAttribute(name = "parentFieldConceptURI")
    protected String parentFieldConceptURI;
    @XmlAttribute(name = "updatedAt")
    protected String updatedAt;
    @XmlAttribute(name = "uri")
    protected String uri;
    protected ValueCharacteristicsType valueCharacteristics;
    protected ValueSourceType valueSource;

    /**
     * Gets the value of the createdAt property.
     */
    public String getCreatedAt() {
        return createdAt;
    }

    /**
     * Sets the value of the createdAt property.
     */
    public void setCreatedAt(String value) {
        this.createdAt = value;
    }

    /**
     * Gets the value of the dataTypes property: the live list, created on first use;
     * changes to it are changes to this object.
     */
    public List<DataTypeType> getDataTypes() {
        if (dataTypes == null) {
            dataTypes = new ArrayList<DataTypeType>();
        }
        return this.dataTypes;
    }

    /**
     * Gets the value of the defaultFormats property: the live list, created on first use;
     * changes to it are changes to this object.
     */
    public List<String> getDefaultFormats() {
        if (defaultFormats == null) {
            defaultFormats = new ArrayList<String>();
        }
        return this.defaultFormats;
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
     * Gets the value of the fieldRoles property: the live list, created on first use;
     * changes to it are changes to this object.
     */
    public List<FieldRoleType> getFieldRoles() {
        if (fieldRoles == null) {
            fieldRoles = new ArrayList<FieldRoleType>();
        }
        return this.fieldRoles;
    }

    /**
     * Gets the value of the nameCharacteristics property.
     */
    public NameCharacteristicsType getNameCharacteristics() {
        return nameCharacteristics;
    }

    /**
     * Sets the value of the nameCharacteristics property.
     */
    public void setNameCharacteristics(NameCharacteristicsType value) {
        this.nameCharacteristics = value;
    }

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
     * Gets the value of the objectConceptURI property.
     */
    public String getObjectConceptURI() {
        return objectConceptURI;
    }

    /**
     * Sets the value of the objectConceptURI property.
     */
    public void setObjectConceptURI(String value) {
        this.objectConceptURI = value;
    }

    /**
     * Gets the value of the ownerID property.
     */
    public String getOwnerID() {
        return ownerID;
    }

    /**
     * Sets the value of the ownerID property.
     */
    public void setOwnerID(String value) {
        this.ownerID = value;
    }

    /**
     * Gets the value of the parentFieldConceptURI property.
     */
    public String getParentFieldConceptURI() {
        return parentFieldConceptURI;
    }

    /**
     * Sets the value of the parentFieldConceptURI property.
     */
    public void setParentFieldConceptURI(String value) {
        this.parentFieldConceptURI = value;
    }

    /**
     * Gets the value of the updatedAt property.
     */
    public String getUpdatedAt() {
        return updatedAt;
    }

    /**
     * Sets the value of the updatedAt property.
     */
    public void setUpdatedAt(String value) {
        this.updatedAt = value;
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
     * Gets the value of the valueCharacteristics property.
     */
    public ValueCharacteristicsType getValueCharacteristics() {
        return valueCharacteristics;
    }

    /**
     * Sets the value of the valueCharacteristics property.
     */
    public void setValueCharacteristics(ValueCharacteristicsType value) {
        this.valueCharacteristics = value;
    }

    /**
     * Gets the value of the valueSource property.
     */
    public ValueSourceType getValueSource() {
        return valueSource;
    }

    /**
     * Sets the value of the valueSource property.
     */
    public void setValueSource(ValueSourceType value) {
        this.valueSource = value;
    }
}
