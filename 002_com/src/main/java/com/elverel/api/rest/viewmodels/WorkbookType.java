package com.elverel.api.rest.viewmodels;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for workbookType complex type.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "workbookType", propOrder = {"connectionCredentials", "connections", "dataAccelerationConfig", "owner", "project", "views", "location", "tags"})
public class WorkbookType {

    protected ConnectionCredentialsType connectionCredentials;
    protected ConnectionListType connections;
    protected DataAccelerationInfoType dataAccelerationConfig;
    @XmlAttribute(name = "description")
    protected String description;
    @XmlAttribute(name = "encryptExtracts")
    protected String encryptExtracts;
    @XmlAttribute(name = "id")
    protected String id;
    @XmlAttribute(name = "name")
    protected String name;
    protected UserType owner;
    protected ProjectType project;
    @XmlAttribute(name = "showTabs")
    protected String showTabs;
    @XmlAttribute(name = "thumbnailsUserId")
    protected String thumbnailsUserId;
    protected ViewListType views;
    @XmlAttribute(name = "recentlyViewed")
    protected Boolean recentlyViewed;
    protected LocationType location;
    @XmlAttribute(name = "webpageUrl")
    protected String webpageUrl;
    @XmlAttribute(name = "contentUrl")
    protected String contentUrl;
    @XmlAttribute(name = "size")
    protected Long size;
    @XmlAttribute(name = "createdAt")
    protected String createdAt;
    @XmlAttribute(name = "updatedAt")
    protected String updatedAt;
    protected TagListType tags;
    @XmlAttribute(name = "defaultViewId")
    protected String defaultViewId;
    @XmlAttribute(name = "sheetCount")
    protected Integer sheetCount;
    @XmlAttribute(name = "hasExtracts")
    protected Boolean hasExtracts;

    /**
     * Gets the value of the connectionCredentials property.
     */
    public ConnectionCredentialsType getConnectionCredentials() {
        return connectionCredentials;
    }

    /**
     * Sets the value of the connectionCredentials property.
     */
    public void setConnectionCredentials(ConnectionCredentialsType value) {
        this.connectionCredentials = value;
    }

    /**
     * Gets the value of the connections property.
     */
    public ConnectionListType getConnections() {
        return connections;
    }

    /**
     * Sets the value of the connections property.
     */
    public void setConnections(ConnectionListType value) {
        this.connections = value;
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
     * Gets the value of the encryptExtracts property.
     */
    public String getEncryptExtracts() {
        return encryptExtracts;
    }

    /**
     * Sets the value of the encryptExtracts property.
     */
    public void setEncryptExtracts(String value) {
        this.encryptExtracts = value;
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
     * Gets the value of the showTabs property.
     */
    public String getShowTabs() {
        return showTabs;
    }

    /**
     * Sets the value of the showTabs property.
     */
    public void setShowTabs(String value) {
        this.showTabs = value;
    }

    /**
     * Gets the value of the thumbnailsUserId property.
     */
    public String getThumbnailsUserId() {
        return thumbnailsUserId;
    }

    /**
     * Sets the value of the thumbnailsUserId property.
     */
    public void setThumbnailsUserId(String value) {
        this.thumbnailsUserId = value;
    }

    /**
     * Gets the value of the views property.
     */
    public ViewListType getViews() {
        return views;
    }

    /**
     * Sets the value of the views property.
     */
    public void setViews(ViewListType value) {
        this.views = value;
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
     * Gets the value of the webpageUrl property.
     */
    public String getWebpageUrl() {
        return webpageUrl;
    }

    /**
     * Sets the value of the webpageUrl property.
     */
    public void setWebpageUrl(String value) {
        this.webpageUrl = value;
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
     * Gets the value of the size property.
     */
    public Long getSize() {
        return size;
    }

    /**
     * Sets the value of the size property.
     */
    public void setSize(Long value) {
        this.size = value;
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
     * Gets the value of the defaultViewId property.
     */
    public String getDefaultViewId() {
        return defaultViewId;
    }

    /**
     * Sets the value of the defaultViewId property.
     */
    public void setDefaultViewId(String value) {
        this.defaultViewId = value;
    }

    /**
     * Gets the value of the sheetCount property.
     */
    public Integer getSheetCount() {
        return sheetCount;
    }

    /**
     * Sets the value of the sheetCount property.
     */
    public void setSheetCount(Integer value) {
        this.sheetCount = value;
    }

    /**
     * Gets the value of the hasExtracts property.
     */
    public Boolean isHasExtracts() {
        return hasExtracts;
    }

    /**
     * Sets the value of the hasExtracts property.
     */
    public void setHasExtracts(Boolean value) {
        this.hasExtracts = value;
    }
}
