package com.elverel.api.rest.viewmodels;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for columnType complex type.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "columnType", propOrder = {"site", "tags"})
public class ColumnType {

    @XmlAttribute(name = "description")
    protected String description;
    @XmlAttribute(name = "id")
    protected String id;
    @XmlAttribute(name = "name")
    protected String name;
    @XmlAttribute(name = "nullable")
    protected Boolean nullable;
    @XmlAttribute(name = "parentTableId")
    protected String parentTableId;
    @XmlAttribute(name = "remoteType")
    protected String remoteType;
    protected SiteType site;
    protected TagListType tags;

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
     * Gets the value of the nullable property.
     */
    public Boolean isNullable() {
        return nullable;
    }

    /**
     * Sets the value of the nullable property.
     */
    public void setNullable(Boolean value) {
        this.nullable = value;
    }

    /**
     * Gets the value of the parentTableId property.
     */
    public String getParentTableId() {
        return parentTableId;
    }

    /**
     * Sets the value of the parentTableId property.
     */
    public void setParentTableId(String value) {
        this.parentTableId = value;
    }

    /**
     * Gets the value of the remoteType property.
     */
    public String getRemoteType() {
        return remoteType;
    }

    /**
     * Sets the value of the remoteType property.
     */
    public void setRemoteType(String value) {
        this.remoteType = value;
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
