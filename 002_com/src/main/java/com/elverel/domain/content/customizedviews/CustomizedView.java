/*
 * Presents a stored customized view through ICustomizedView, with nearly every getter reading
 * straight from the wrapped entity on each call. Only two values do not come from the entity: the
 * name of the view being customized and the usage counts, both fixed when the object is built.
 * Instances come only from the static factories, which return null for a null entity, so any
 * instance they build holds an entity.
 */
package com.elverel.domain.content.customizedviews;

import com.elverel.domain.content.customizedviews.entity.CustomizedViewEntity;
import com.elverel.domain.content.usagestats.ContentUsageInfo;

import java.util.Date;

/**
 * Customized view model that wraps the structural CustomizedViewEntity, optionally along with
 * the original view name and usage info.
 */
public final class CustomizedView implements ICustomizedView {
    /**
     * The getters read through this reference rather than copying values, so later changes to the
     * entity show up in them.
     */
    private CustomizedViewEntity m_entity;
    // Track the usage info along with customized view.
    private ContentUsageInfo m_contentUsageInfo;
    // Name of the view being customized; may be null.
    private String m_originalViewName;
    private CustomizedView(CustomizedViewEntity customizedViewEntity) {
        // Passes null for every count, so allTime is null and no usage info is kept.
        this(customizedViewEntity, null, null, null, null, null);
    }

    /**
     * Save the original view name and the oneMonth, threeMonths, oneYear and allTime usage counts.
     * Usage info is only kept when allTime is not null.
     */
    private CustomizedView(CustomizedViewEntity customizedViewEntity, String originalViewName, Long oneMonth, Long threeMonths, Long oneYear, Long allTime) {
        m_entity = customizedViewEntity;
        // No usage info without a total hit count.
        m_contentUsageInfo = (allTime != null ? new ContentUsageInfo(allTime, null, oneMonth, threeMonths, oneYear) : null);
        m_originalViewName = originalViewName;
    }

    public static ICustomizedView toICustomizedView(CustomizedViewEntity customizedViewEntity) {
        // Leaves the name and all counts null, so the result has no original view name and no
        // usage info.
        return CustomizedView.toICustomizedView(customizedViewEntity, null, null, null, null, null);
    }

    public static ICustomizedView toICustomizedView(CustomizedViewEntity customizedViewEntity, String originalViewName, Long oneMonth, Long threeMonths, Long oneYear, Long allTime) {
        // A null entity gives null rather than a wrapper whose getters would have no entity to
        // read.
        return (customizedViewEntity == null ? null : new CustomizedView(customizedViewEntity, originalViewName, oneMonth, threeMonths, oneYear, allTime));
    }

    @Override
    public int getId() {
        return m_entity.getId();
    }

    @Override
    public String getName() {
        return m_entity.getName();
    }

    @Override
    public Integer getCreatorId() {
        return m_entity.getCreatorId();
    }

    @Override
    public String getUrlId() {
        return m_entity.getUrlId();
    }

    @Override
    public boolean isHidden() {
        return m_entity.getHidden();
    }

    public ICustomizedView.CreatedByFeature getCreatedByFeature() {
        return m_entity.getCreatedByFeature();
    }

    @Override
    public boolean isShared() {
        return m_entity.getShared();
    }

    @Override
    public Integer getViewId() {
        return m_entity.getViewId();
    }

    @Override
    public Integer getSiteId() {
        return m_entity.getSiteId();
    }

    @Override
    public Integer getSize() {
        return m_entity.getSize();
    }

    /**
     * Reads the same entity value as isShared, but returns it as a Boolean instead of a boolean.
     */
    public Boolean getShared() {
        return m_entity.getShared();
    }

    @Override
    public Integer getStartViewId() {
        return m_entity.getStartViewId();
    }

    @Override
    public String getDataId() {
        return m_entity.getDataId();
    }

    @Override
    public String getRepositoryUrl() {
        return m_entity.getRepositoryUrl();
    }

    @Override
    public Long getRepositoryDataId() {
        return m_entity.getRepositoryDataId();
    }

    @Override
    public String getThumbnailId() {
        return m_entity.getThumbnailId();
    }

    @Override
    public Long getRepositoryThumbnailDataId() {
        return m_entity.getRepositoryThumbnailDataId();
    }

    @Override
    public Date getUpdatedAt() {
        return m_entity.getUpdatedAt();
    }

    public Date getAccessedAt() {
        return m_entity.getAccessedAt();
    }

    public Date getModifiedAt() {
        return m_entity.getModifiedAt();
    }

    public ContentUsageInfo getContentUsageInfo() {
        return m_contentUsageInfo;
    }

    @Override
    public Object getStructuralObject() {
        // Hands out the wrapped entity itself, so callers can reach its fields directly.
        return m_entity;
    }

    public String getOriginalViewName() {
        return m_originalViewName;
    }

    @Override
    public String getLuid() {
        return m_entity.getLuid();
    }

}
