package com.elverel.api.rest.viewmodels;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for dataQualityWarningType complex type.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "dataQualityWarningType", propOrder = {"owner", "site"})
public class DataQualityWarningType {

    @XmlAttribute(name = "message")
    protected String message;
    @XmlAttribute(name = "type")
    protected String type;
    @XmlAttribute(name = "isActive")
    protected Boolean isActive;
    @XmlAttribute(name = "isSevere")
    protected Boolean isSevere;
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
     * Gets the value of the isActive property.
     */
    public Boolean isIsActive() {
        return isActive;
    }

    /**
     * Sets the value of the isActive property.
     */
    public void setIsActive(Boolean value) {
        this.isActive = value;
    }

    /**
     * Gets the value of the isSevere property.
     */
    public Boolean isIsSevere() {
        return isSevere;
    }

    /**
     * Sets the value of the isSevere property.
     */
    public void setIsSevere(Boolean value) {
        this.isSevere = value;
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
