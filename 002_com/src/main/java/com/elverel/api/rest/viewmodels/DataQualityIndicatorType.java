package com.elverel.api.rest.viewmodels;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for dataQualityIndicatorType complex type.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "dataQualityIndicatorType", propOrder = {"owner", "site"})
public class DataQualityIndicatorType {

    @XmlAttribute(name = "message")
    protected String message;
    @XmlAttribute(name = "type")
    protected String type;
    @XmlAttribute(name = "active")
    protected Boolean active;
    @XmlAttribute(name = "elevated")
    protected Boolean elevated;
    @XmlAttribute(name = "contentId")
    protected String contentId;
    @XmlAttribute(name = "contentType")
    protected String contentType;
    @XmlAttribute(name = "createdAt")
    protected String createdAt;
    @XmlAttribute(name = "id")
    protected String id;
    protected UserType owner;
    protected SiteType site;
    @XmlAttribute(name = "updatedAt")
    protected String updatedAt;
    @XmlAttribute(name = "userDisplayName")
    protected String userDisplayName;

    /**
     * Gets the value of the message property.
     */
    public String getMessage() {
        return message;
    }

    /**
     * Sets the value of the message property.
     */
    public void setMessage(String value) {
        this.message = value;
    }

    /**
     * Gets the value of the type property.
     */
    public String getType() {
        return type;
    }

    /**
     * Sets the value of the type property.
     */
    public void setType(String value) {
        this.type = value;
    }

    /**
     * Gets the value of the active property.
     */
    public Boolean isActive() {
        return active;
    }

    /**
     * Sets the value of the active property.
     */
    public void setActive(Boolean value) {
        this.active = value;
    }

    /**
     * Gets the value of the elevated property.
     */
    public Boolean isElevated() {
        return elevated;
    }

    /**
     * Sets the value of the elevated property.
     */
    public void setElevated(Boolean value) {
        this.elevated = value;
    }

    /**
     * Gets the value of the contentId property.
     */
    public String getContentId() {
        return contentId;
    }

    /**
     * Sets the value of the contentId property.
     */
    public void setContentId(String value) {
        this.contentId = value;
    }

    /**
     * Gets the value of the contentType property.
     */
    public String getContentType() {
        return contentType;
    }

    /**
     * Sets the value of the contentType property.
     */
    public void setContentType(String value) {
        this.contentType = value;
    }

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
     * Gets the value of the owner property.
     */
    public UserType getOwner() {
        return owner;
    }

    /**
     * Sets the value of the owner property.
     */
    public void setOwner(UserType value) {
        this.owner = value;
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
     * Gets the value of the userDisplayName property.
     */
    public String getUserDisplayName() {
        return userDisplayName;
    }

    /**
     * Sets the value of the userDisplayName property.
     */
    public void setUserDisplayName(String value) {
        this.userDisplayName = value;
    }
}
