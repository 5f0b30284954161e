package com.elverel.api.rest.viewmodels;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for projectType complex type.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "projectType", propOrder = {"contentsCounts", "owner"})
public class ProjectType {

    @XmlAttribute(name = "contentPermissions")
    protected String contentPermissions;
    @XmlAttribute(name = "description")
    protected String description;
    @XmlAttribute(name = "id")
    protected String id;
    @XmlAttribute(name = "name")
    protected String name;
    @XmlAttribute(name = "parentProjectId")
    protected String parentProjectId;
    protected ContentsCountsType contentsCounts;
    protected UserType owner;
    @XmlAttribute(name = "createdAt")
    protected String createdAt;
    @XmlAttribute(name = "updatedAt")
    protected String updatedAt;
    @XmlAttribute(name = "controllingPermissionsProjectId")
    protected String controllingPermissionsProjectId;
    @XmlAttribute(name = "topLevelProject")
    protected Boolean topLevelProject;
    @XmlAttribute(name = "writeable")
    protected Boolean writeable;

    /**
     * Gets the value of the contentPermissions property.
     */
    public String getContentPermissions() {
        return contentPermissions;
    }

    /**
     * Sets the value of the contentPermissions property.
     */
    public void setContentPermissions(String value) {
        this.contentPermissions = value;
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
     * Gets the value of the parentProjectId property.
     */
    public String getParentProjectId() {
        return parentProjectId;
    }

    /**
     * Sets the value of the parentProjectId property.
     */
    public void setParentProjectId(String value) {
        this.parentProjectId = value;
    }

    /**
     * Gets the value of the contentsCounts property.
     */
    public ContentsCountsType getContentsCounts() {
        return contentsCounts;
    }

    /**
     * Sets the value of the contentsCounts property.
     */
    public void setContentsCounts(ContentsCountsType value) {
        this.contentsCounts = value;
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
     * Gets the value of the controllingPermissionsProjectId property.
     */
    public String getControllingPermissionsProjectId() {
        return controllingPermissionsProjectId;
    }

    /**
     * Sets the value of the controllingPermissionsProjectId property.
     */
    public void setControllingPermissionsProjectId(String value) {
        this.controllingPermissionsProjectId = value;
    }

    /**
     * Gets the value of the topLevelProject property.
     */
    public Boolean isTopLevelProject() {
        return topLevelProject;
    }

    /**
     * Sets the value of the topLevelProject property.
     */
    public void setTopLevelProject(Boolean value) {
        this.topLevelProject = value;
    }

    /**
     * Gets the value of the writeable property.
     */
    public Boolean isWriteable() {
        return writeable;
    }

    /**
     * Sets the value of the writeable property.
     */
    public void setWriteable(Boolean value) {
        this.writeable = value;
    }
}
