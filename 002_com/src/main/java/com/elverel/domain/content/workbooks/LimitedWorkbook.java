/*
 * Exposes a read-only subset of a workbook entity's fields by handing each getter straight to the
 * wrapped entity, with no caching or conversion.
 */
package com.elverel.domain.content.workbooks;

public class LimitedWorkbook implements ILimitedWorkbook {
    /**
     * Held for the object's lifetime and read on every call, so later changes to the entity show
     * through; it must not be null.
     */
    private final com.elverel.domain.content.workbooks.entity.Workbook m_entity;

    public LimitedWorkbook(com.elverel.domain.content.workbooks.entity.Workbook entity) {
        m_entity = entity;
    }

    public int getId() {
        return m_entity.getId();
    }

    public String getName() {
        return m_entity.getName();
    }

    public int getOwnerId() {
        return m_entity.getOwnerId();
    }

    public boolean getDisplayTabs() {
        return m_entity.getDisplayTabs();
    }

    public Integer getProjectId() {
        return m_entity.getProjectId();
    }

    public String getRepositoryUrl() {
        return m_entity.getRepositoryUrl();
    }

    public int getViewCount() {
        return m_entity.getViewCount();
    }

    public String getLuid() {
        return m_entity.getLuid();
    }
}
