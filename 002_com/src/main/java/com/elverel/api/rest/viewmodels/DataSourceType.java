package com.elverel.api.rest.viewmodels;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for dataSourceType complex type.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "dataSourceType", propOrder = {"connectionCredentials", "owner", "project", "tags"})
public class DataSourceType {

    @XmlAttribute(name = "certificationNote")
    protected String certificationNote;
    protected ConnectionCredentialsType connectionCredentials;
    @XmlAttribute(name = "description")
    protected String description;
    @XmlAttribute(name = "encryptExtracts")
    protected String encryptExtracts;
    @XmlAttribute(name = "id")
    protected String id;
    @XmlAttribute(name = "name")
    protected String name;
    protected UserType owner;
    @XmlAttribute(name = "parentType")
    protected String parentType;
    protected ProjectType project;
    @XmlAttribute(name = "isCertified")
    protected Boolean isCertified;
    @XmlAttribute(name = "useRemoteQueryAgent")
    protected Boolean useRemoteQueryAgent;
    @XmlAttribute(name = "webpageUrl")
    protected String webpageUrl;
    @XmlAttribute(name = "contentUrl")
    protected String contentUrl;
    @XmlAttribute(name = "type")
    protected String type;
    @XmlAttribute(name = "createdAt")
    protected String createdAt;
    @XmlAttribute(name = "updatedAt")
    protected String updatedAt;
    @XmlAttribute(name = "serverName")
    protected String serverName;
    @XmlAttribute(name = "databaseName")
    protected String databaseName;
    @XmlAttribute(name = "hasExtracts")
    protected Boolean hasExtracts;
    @XmlAttribute(name = "hasAlert")
    protected Boolean hasAlert;
    @XmlAttribute(name = "size")
    protected Long size;
    @XmlAttribute(name = "isPublished")
    protected Boolean isPublished;
    @XmlAttribute(name = "connectedWorkbooksCount")
    protected Long connectedWorkbooksCount;
    @XmlAttribute(name = "favoritesTotal")
    protected Long favoritesTotal;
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
     * Gets the value of the parentType property.
     */
    public String getParentType() {
        return parentType;
    }

    /**
     * Sets the value of the parentType property.
     */
    public void setParentType(String value) {
        this.parentType = value;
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
     * Gets the value of the useRemoteQueryAgent property.
     */
    public Boolean isUseRemoteQueryAgent() {
        return useRemoteQueryAgent;
    }

    /**
     * Sets the value of the useRemoteQueryAgent property.
     */
    public void setUseRemoteQueryAgent(Boolean value) {
        this.useRemoteQueryAgent = value;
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
     * Gets the value of the serverName property.
     */
    public String getServerName() {
        return serverName;
    }

    /**
     * Sets the value of the serverName property.
     */
    public void setServerName(String value) {
        this.serverName = value;
    }

    /**
     * Gets the value of the databaseName property.
     */
    public String getDatabaseName() {
        return databaseName;
    }

    /**
     * Sets the value of the databaseName property.
     */
    public void setDatabaseName(String value) {
        this.databaseName = value;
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

    /**
     * Gets the value of the hasAlert property.
     */
    public Boolean isHasAlert() {
        return hasAlert;
    }

    /**
     * Sets the value of the hasAlert property.
     */
    public void setHasAlert(Boolean value) {
        this.hasAlert = value;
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
     * Gets the value of the isPublished property.
     */
    public Boolean isIsPublished() {
        return isPublished;
    }

    /**
     * Sets the value of the isPublished property.
     */
    public void setIsPublished(Boolean value) {
        this.isPublished = value;
    }

    /**
     * Gets the value of the connectedWorkbooksCount property.
     */
    public Long getConnectedWorkbooksCount() {
        return connectedWorkbooksCount;
    }

    /**
     * Sets the value of the connectedWorkbooksCount property.
     */
    public void setConnectedWorkbooksCount(Long value) {
        this.connectedWorkbooksCount = value;
    }

    /**
     * Gets the value of the favoritesTotal property.
     */
    public Long getFavoritesTotal() {
        return favoritesTotal;
    }

    /**
     * Sets the value of the favoritesTotal property.
     */
    public void setFavoritesTotal(Long value) {
        this.favoritesTotal = value;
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
