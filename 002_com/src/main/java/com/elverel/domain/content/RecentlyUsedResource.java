/*
 * Presents a recents-list entity through IRecentlyUsedResource, reading each value from the
 * wrapped entry on every call.
 */
package com.elverel.domain.content;

import com.elverel.domain.content.recents.entity.MruListEntry;

import java.util.Date;

import org.apache.commons.lang.NotImplementedException;

public class RecentlyUsedResource implements IRecentlyUsedResource {

    private final MruListEntry m_entity;

    public RecentlyUsedResource(MruListEntry entity) {
        m_entity = entity;
    }

    @Override
    public int getResourceId() {
        return m_entity.getUseableId();
    }

    @Override
    public Date getLastUsedDate() {
        return m_entity.getUsedAt();
    }

    @Override
    public ContentType getType() {
        // Only Workbook, View, Metric and Flow translate; any other useable type throws
        // NotImplementedException, so callers must expect it.
        switch (m_entity.getUseableType()) {
            case Workbook:
                return ContentType.WORKBOOK;
            case View:
                return ContentType.VIEW;
            case Metric:
                return ContentType.METRIC;
            case Flow:
                return ContentType.FLOW;
            default:
                throw new NotImplementedException("Useable type does not map to resource type");
        }
    }

    @Override
    public int getId() {
        // This is the entry's own id, separate from getResourceId, which returns the id of the
        // item that was used.
        return m_entity.getId();
    }
}
