package com.vallalor.collections.client.data;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.Date;

/**
 * A favorite as the collections service gives it: the content a user marked, with its place in
 * the user's list. Site, owner and content ids are decimal text; the content type is the name of
 * a {@link UseableType}.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Favorite {

    private Long id;
    private String siteId;
    private String ownerId;
    private String contentId;
    private String contentLuid;
    private String contentName;
    private String contentType;
    private Long position;
    private Date dateAdded;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getSiteId() {
        return siteId;
    }

    public void setSiteId(String siteId) {
        this.siteId = siteId;
    }

    public String getOwnerId() {
        return ownerId;
    }

    public void setOwnerId(String ownerId) {
        this.ownerId = ownerId;
    }

    public String getContentId() {
        return contentId;
    }

    public void setContentId(String contentId) {
        this.contentId = contentId;
    }

    public String getContentLuid() {
        return contentLuid;
    }

    public void setContentLuid(String contentLuid) {
        this.contentLuid = contentLuid;
    }

    public String getContentName() {
        return contentName;
    }

    public void setContentName(String contentName) {
        this.contentName = contentName;
    }

    public String getContentType() {
        return contentType;
    }

    public void setContentType(String contentType) {
        this.contentType = contentType;
    }

    public Long getPosition() {
        return position;
    }

    public void setPosition(Long position) {
        this.position = position;
    }

    public Date getDateAdded() {
        return dateAdded;
    }

    public void setDateAdded(Date dateAdded) {
        this.dateAdded = dateAdded;
    }
}
