/*
 * Wraps a collection of column event params so that several column events travel as one
 * notification event param.
 */
package com.elverel.domain.content.columns.observers;

import com.elverel.domain.observation.IVizportalNotificationEventParams;

import java.util.Collection;

/**
 * Class for containing a batch of column event params.
 */

public class ColumnEventParamsBatch implements IVizportalNotificationEventParams {

    private Collection<ColumnEventParams> m_columnEventParamsCollection;


    /**
     * Keeps the given collection reference itself, so later changes the caller makes to it show
     * through the getter. Null is accepted.
     */
    public ColumnEventParamsBatch (Collection<ColumnEventParams> columnEventParamsCollection) {
        this.m_columnEventParamsCollection = columnEventParamsCollection;
    }


    public Collection<ColumnEventParams> getColumnEventParamsCollection() {
        return m_columnEventParamsCollection;
    }

    public void setColumnEventParamsCollection(Collection<ColumnEventParams> m_columnEventParamsCollection) {
        this.m_columnEventParamsCollection = m_columnEventParamsCollection;
    }
}
