/*
 * Holds mutable values for creating or updating a customized view. It is either filled through
 * setters after the no-argument constructor, or copied from an existing ICustomizedView and then
 * adjusted. The filled object is what the data service's save and update methods take. The id
 * stays null unless it is set or copied as a positive value.
 */
package com.elverel.domain.content.customizedviews;

/**
 * Class that is used to hold information needed to create or update a customized view.
 */
public class CustomizedViewParams {

    /**
     * Null by default. The copy constructor also leaves it null when the source id is zero or
     * below.
     */
    private Integer m_id = null;
    private String m_name;
    private Integer m_creatorId;
    private String m_urlId;
    /**
     * Primitive, so the no-argument constructor starts it as false, and m_isHidden likewise.
     */
    private boolean m_isShared;
    private Integer m_viewId;
    private Integer m_siteId;
    private boolean m_isHidden;
    private ICustomizedView.CreatedByFeature m_createdByFeature;
    private Integer m_startViewId;
    private String m_luid;
    private String m_thumbnailId;

    public CustomizedViewParams() {
    }

    /**
     * Creates a CustomizedViewParams from an existing ICustomizedView
     * @param customizedView
     */
    public CustomizedViewParams(ICustomizedView customizedView) {
        // Non-positive ids become null. For example, an id of 0 gives getId() null rather than 0,
        // while a positive id such as 42 is boxed and kept.
        m_id = customizedView.getId() <= 0 ? null : customizedView.getId();
        m_name = customizedView.getName();
        m_creatorId = customizedView.getCreatorId();
        m_urlId = customizedView.getUrlId();
        m_isHidden = customizedView.isHidden();
        m_createdByFeature = customizedView.getCreatedByFeature();
        m_isShared = customizedView.isShared();
        m_viewId = customizedView.getViewId();
        m_siteId = customizedView.getSiteId();
        m_startViewId = customizedView.getStartViewId();
        // Copying ends with the luid. The thumbnail id is not read from the view and stays null
        // until setThumbnailId is called.
        m_luid = customizedView.getLuid();
    }

    public Integer getId() {
        return m_id;
    }

    public void setId(Integer id) {
        this.m_id = id;
    }


    public String getName() {
        return m_name;
    }

    public void setName(String name) {
        this.m_name = name;
    }

    public Integer getCreatorId() {
        return m_creatorId;
    }

    public void setCreatorId(Integer creatorId) {
        this.m_creatorId = creatorId;
    }

    public String getUrlId() {
        return m_urlId;
    }

    public void setUrlId(String urlId) {
        this.m_urlId = urlId;
    }

    public boolean isHidden() {
        return m_isHidden;
    }

    public void setHidden(boolean isHidden) {
        this.m_isHidden = isHidden;
    }

    public ICustomizedView.CreatedByFeature getCreatedByFeature() {
        return m_createdByFeature;
    }

    public void setCreatedByFeature(ICustomizedView.CreatedByFeature createdByFeature) {
        this.m_createdByFeature = createdByFeature;
    }

    public boolean isShared() {
        return m_isShared;
    }

    public void setShared(boolean isShared) {
        this.m_isShared = isShared;
    }

    public Integer getViewId() {
        return m_viewId;
    }

    public void setViewId(Integer viewId) {
        this.m_viewId = viewId;
    }

    public Integer getSiteId() {
        return m_siteId;
    }

    public void setSiteId(Integer siteId) {
        this.m_siteId = siteId;
    }

    public Integer getStartViewId() {
        return m_startViewId;
    }

    public void setStartViewId(Integer startViewId) {
        m_startViewId = startViewId;
    }

    public String getLuid() {
        return m_luid;
    }

    public void setLuid(String luid) {
        m_luid = luid;
    }

    public String getThumbnailId() {
        return m_thumbnailId;
    }

    /**
     * The only place this field is filled, since neither constructor assigns it.
     */
    public void setThumbnailId(String thumbnailId) {
        m_thumbnailId = thumbnailId;
    }
}
