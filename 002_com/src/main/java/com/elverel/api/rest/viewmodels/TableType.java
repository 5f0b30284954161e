package com.elverel.api.rest.viewmodels;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for tableType complex type.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "tableType", propOrder = {"contact", "certifier", "location", "site", "tags"})
public class TableType {

    @XmlAttribute(name = "certificationNote")
    protected String certificationNote;
    protected UserType contact;
    @XmlAttribute(name = "description")
    protected String description;
    @XmlAttribute(name = "isCertified")
    protected Boolean isCertified;
    protected UserType certifier;
    @XmlAttribute(name = "id")
    protected String id;
    @XmlAttribute(name = "isEmbedded")
    protected Boolean isEmbedded;
    protected LocationType location;
    @XmlAttribute(name = "name")
    protected String name;
    @XmlAttribute(name = "schema")
    protected String schema;
    protected SiteType site;
    protected TagListType tags;

    /**
     * Gets the value of the certificationNote property.
     */
    public String getCertificationNote() {
        return certificationNote;
    }

    /**
     * Sets the value of the certificationNote property.
     */
    public void setCertificationNote(String value) {
        this.certificationNote = value;
    }

    /**
     * Gets the value of the contact property.
     */
    public UserType getContact() {
        return contact;
    }

    /**
     * Sets the value of the contact property.
     */
    public void setContact(UserType value) {
        this.contact = value;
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
     * Gets the value of the isCertified property.
     */
    public Boolean isIsCertified() {
        return isCertified;
    }

    /**
     * Sets the value of the isCertified property.
     */
    public void setIsCertified(Boolean value) {
        this.isCertified = value;
    }

    /**
     * Gets the value of the certifier property.
     */
    public UserType getCertifier() {
        return certifier;
    }

    /**
     * Sets the value of the certifier property.
     */
    public void setCertifier(UserType value) {
        this.certifier = value;
    }

    /**
     * Gets the value of the id property.
     */
    public String getId() {
        return id;
    }

    /**
     * Sets the value of the id property.
     */
    public void setId(String value) {
        this.id = value;
    }

    /**
     * Gets the value of the isEmbedded property.
     */
    public Boolean isIsEmbedded() {
        return isEmbedded;
    }

    /**
     * Sets the value of the isEmbedded property.
     */
    public void setIsEmbedded(Boolean value) {
        this.isEmbedded = value;
    }

    /**
     * Gets the value of the location property.
     */
    public LocationType getLocation() {
        return location;
    }

    /**
     * Sets the value of the location property.
     */
    public void setLocation(LocationType value) {
        this.location = value;
    }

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
     * Gets the value of the schema property.
     */
    public String getSchema() {
        return schema;
    }

    /**
     * Sets the value of the schema property.
     */
    public void setSchema(String value) {
        this.schema = value;
    }

    /**
     * Gets the value of the site property.
     */
    public SiteType getSite() {
        return site;
    }

    /**
     * Sets the value of the site property.
     */
    public void setSite(SiteType value) {
        this.site = value;
    }

    /**
     * Gets the value of the tags property.
     */
    public TagListType getTags() {
        return tags;
    }

    /**
     * Sets the value of the tags property.
     */
    public void setTags(TagListType value) {
        this.tags = value;
    }
}
