package com.elverel.api.rest.viewmodels;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for viewType complex type.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "viewType", propOrder = {"location", "owner", "project", "workbook", "dataAccelerationConfig", "tags", "usage"})
public class ViewType {

    @XmlAttribute(name = "id")
    protected String id;
    @XmlAttribute(name = "name")
    protected String name;
    @XmlAttribute(name = "hidden")
    protected Boolean hidden;
    @XmlAttribute(name = "recentlyViewed")
    protected Boolean recentlyViewed;
    protected LocationType location;
    protected UserType owner;
    protected ProjectType project;
    protected WorkbookType workbook;
    protected DataAccelerationInfoType dataAccelerationConfig;
    @XmlAttribute(name = "contentUrl")
    protected String contentUrl;
    @XmlAttribute(name = "viewUrlName")
    protected String viewUrlName;
    @XmlAttribute(name = "createdAt")
    protected String createdAt;
    @XmlAttribute(name = "updatedAt")
    protected String updatedAt;
    protected TagListType tags;
    protected ViewType.Usage usage;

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
     * Gets the value of the hidden property.
     */
    public Boolean isHidden() {
        return hidden;
    }

    /**
     * Sets the value of the hidden property.
     */
    public void setHidden(Boolean value) {
        this.hidden = value;
    }

    /**
     * Gets the value of the recentlyViewed property.
     */
    public Boolean isRecentlyViewed() {
        return recentlyViewed;
    }

    /**
     * Sets the value of the recentlyViewed property.
     */
    public void setRecentlyViewed(Boolean value) {
        this.recentlyViewed = value;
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
     * Gets the value of the project property.
     */
    public ProjectType getProject() {
        return project;
    }

    /**
     * Sets the value of the project property.
     */
    public void setProject(ProjectType value) {
        this.project = value;
    }

    /**
     * Gets the value of the workbook property.
     */
    public WorkbookType getWorkbook() {
        return workbook;
    }

    /**
     * Sets the value of the workbook property.
     */
    public void setWorkbook(WorkbookType value) {
        this.workbook = value;
    }

    /**
     * Gets the value of the dataAccelerationConfig property.
     */
    public DataAccelerationInfoType getDataAccelerationConfig() {
        return dataAccelerationConfig;
    }

    /**
     * Sets the value of the dataAccelerationConfig property.
     */
    public void setDataAccelerationConfig(DataAccelerationInfoType value) {
        this.dataAccelerationConfig = value;
    }

    /**
     * Gets the value of the contentUrl property.
     */
    public String getContentUrl() {
        return contentUrl;
    }

    /**
     * Sets the value of the contentUrl property.
     */
    public void setContentUrl(String value) {
        this.contentUrl = value;
    }

    /**
     * Gets the value of the viewUrlName property.
     */
    public String getViewUrlName() {
        return viewUrlName;
    }

    /**
     * Sets the value of the viewUrlName property.
     */
    public void setViewUrlName(String value) {
        this.viewUrlName = value;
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

    /**
     * Gets the value of the usage property.
     */
    public ViewType.Usage getUsage() {
        return usage;
    }

    /**
     * Sets the value of the usage property.
     */
    public void setUsage(ViewType.Usage value) {
        this.usage = value;
    }

    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {})
    public static class Usage {

        @XmlAttribute(name = "totalViewCount")
        protected Integer totalViewCount;

        /**
         * Gets the value of the totalViewCount property.
         */
        public Integer getTotalViewCount() {
            return totalViewCount;
        }

        /**
         * Sets the value of the totalViewCount property.
         */
        public void setTotalViewCount(Integer value) {
            this.totalViewCount = value;
        }
    }
}
