/*
 * Holds one collection as read from JSON: a mutable bean whose setters let a deserializer fill it
 * property by property and whose getters hand the values back. Every field is an object type, so a
 * property missing from the JSON leaves the field null rather than zero or false. Properties the
 * class does not declare are skipped instead of failing the read.
 */
package com.vallalor.collections.client.data;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.Date;

/**
 * A collection as the collections service gives it. User and site ids are decimal text.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Collection {

    /**
     * The numeric id, kept apart from the textual luid below; either may be null when the JSON
     * leaves it out.
     */
    private Long id;
    private String luid;
    private String name;
    private String description;
    private String userId;
    private String siteId;
    private Date createdAt;
    private Date updatedAt;
    /**
     * Jackson names this property isFavorite from the getIsFavorite and setIsFavorite pair, so
     * that is the JSON name it matches; a missing flag stays null, not false.
     */
    private Boolean isFavorite;
    private String visibility;
    /**
     * Both counts are Long and may be null, so check them before unboxing: auto-unboxing a null
     * count into a long throws NullPointerException.
     */
    private Long totalItemCount;
    private Long permissionedItemCount;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getLuid() {
        return luid;
    }

    public void setLuid(String luid) {
        this.luid = luid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getSiteId() {
        return siteId;
    }

    public void setSiteId(String siteId) {
        this.siteId = siteId;
    }

    public Date getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(Date createdAt) {
        this.createdAt = createdAt;
    }

    public Date getUpdatedAt() {
        return updatedAt;
    }

    public void setUpdatedAt(Date updatedAt) {
        this.updatedAt = updatedAt;
    }

    public Boolean getIsFavorite() {
        return isFavorite;
    }

    public void setIsFavorite(Boolean isFavorite) {
        this.isFavorite = isFavorite;
    }

    public String getVisibility() {
        return visibility;
    }

    public void setVisibility(String visibility) {
        this.visibility = visibility;
    }

    public Long getTotalItemCount() {
        return totalItemCount;
    }

    public void setTotalItemCount(Long totalItemCount) {
        this.totalItemCount = totalItemCount;
    }

    public Long getPermissionedItemCount() {
        return permissionedItemCount;
    }

    public void setPermissionedItemCount(Long permissionedItemCount) {
        this.permissionedItemCount = permissionedItemCount;
    }
}
