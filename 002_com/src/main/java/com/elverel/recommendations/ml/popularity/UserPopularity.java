/*
 * Scores views by how many records fall in a trailing window of m_days days that ends at the
 * latest view time seen; the user plays no part. fit must run before predict or getModelSize. fit
 * sets the window, counts in-window records per view id and log-scales the counts. predict then
 * returns the stored score for the view.
 */
package com.elverel.recommendations.ml.popularity;

import com.elverel.instrumentation.Instrumented;
import com.elverel.recommendations.ml.data.UserViewDatum;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

import org.apache.commons.lang.time.DateUtils;
import org.eclipse.collections.api.block.procedure.primitive.IntDoubleProcedure;
import org.eclipse.collections.impl.map.mutable.primitive.IntDoubleHashMap;
import org.springframework.stereotype.Component;

@Component
public class UserPopularity {
    private final int m_days;
    private IntDoubleHashMap m_popularity;
    private Date m_startDate;
    private Date m_endDate;

    public UserPopularity(int days) {
        m_days = days;
    }

    @Instrumented("service.recommendations.userPopularity.fit")
    public void fit(List<UserViewDatum> viewsStats) {
        setTimeBoundaries(viewsStats);
        m_popularity = getUserActivityPerView(viewsStats);
        normalize(m_popularity);
    }

    private void setTimeBoundaries(List<UserViewDatum> viewsStats) {
        m_endDate = getEndDate(viewsStats);
        // The window starts m_days before the newest view time, and an empty input leaves both
        // bounds null.
        m_startDate = m_endDate == null ? null : DateUtils.addDays(m_endDate, -1 * m_days);
    }

    private Date getEndDate(List<UserViewDatum> viewsStats) {
        Date endDate = null;
        for (UserViewDatum d : viewsStats) {
            // Keeps the latest last-view time among all records.
            if (endDate == null || d.getLastViewTime().compareTo(endDate) > 0) {
                endDate = d.getLastViewTime();
            }
        }

        return endDate;
    }

    private IntDoubleHashMap getUserActivityPerView(List<UserViewDatum> viewsStats) {
        IntDoubleHashMap viewsActivity = new IntDoubleHashMap();
        for (UserViewDatum d : viewsStats) {
            int viewId = d.getViewId();
            Date lastViewTime = d.getLastViewTime();

            // The window excludes its start and includes its end: with days = 7 and latest time T,
            // a record at exactly T minus 7 days does not count.
            if (lastViewTime.compareTo(m_startDate) > 0 && lastViewTime.compareTo(m_endDate) <= 0) {
                viewsActivity.put(viewId, viewsActivity.getIfAbsent(viewId, 0) + 1);
            } else if (!viewsActivity.containsKey(viewId)) {
                viewsActivity.put(viewId, 0);
            }
        }
        return viewsActivity;
    }

    private void normalize(IntDoubleHashMap scores) {
        // log1p compresses the counts: 0 stays 0, and 3 becomes ln 4 ≈ 1.386. The lambda is also
        // cast to Serializable.
        scores.forEachKeyValue((IntDoubleProcedure & Serializable) (viewID, score) -> scores.put(viewID, Math.log1p(score)));
    }

    public double predict(int userId, int viewId) {
        // userId is unused, so every user gets the same score for a given view.
        return m_popularity.get(viewId);
    }

    public Date getStartDate() {
        return m_startDate;
    }

    public Date getEndDate() {
        return m_endDate;
    }

    public int getModelSize() {
        return m_popularity.size();
    }
}
