/*
 * Immutable record of how often one user viewed one view and when they last did so, built from a
 * database Timestamp.
 */
package com.elverel.recommendations.ml.data;

import java.sql.Timestamp;
import java.util.Date;

/**
 * Per-user datasource view counts.
 */
public class UserViewDatum {

    /**
     * lastViewedTime must not be null. Only its millisecond value is kept, in a new Date.
     */
    public UserViewDatum(final int userId, final int viewId, final int nViews, final Timestamp lastViewedTime) {
        m_userId = userId;
        m_viewId = viewId;
        m_nViews = nViews;
        // Don't pass Timestamp POJOs up the stack.
        m_lastViewTime = new Date(lastViewedTime.getTime());
    }

    public int getUserId() {
        return m_userId;
    }

    public int getViewId() {
        return m_viewId;
    }

    public int getViewCount() {
        return m_nViews;
    }

    public Date getLastViewTime() {
        return m_lastViewTime;
    }

    /* Private Data Members */

    private final int m_userId;
    private final int m_viewId;
    private final int m_nViews;
    private final Date m_lastViewTime;

}
