/*
 * Merges alert results from several providers into one answer and resolves how many alerts a call
 * may return. getEffectiveAlertLimit takes the caller's limit or a configured default and rejects
 * any value that is not positive. reduceAlertsToLimit folds several AlertData objects into one,
 * orders the alerts newest first and trims them to the limit. reduceAlertsToMostRecent keeps, for
 * each resource id, the newest alert across all maps. Both reductions order alerts by
 * failureTimestampInternal alone.
 */
package com.elverel.domain.content.alerts;

import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Preconditions;
import com.vallalor.core.config.IAppConfig;
import com.elverel.domain.alerts.AlertData;

import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
class AlertServiceHelper {

    /**
     * Configuration key read only when the caller passes no limit.
     */
    @VisibleForTesting
    static final String ALERT_LIMIT_PROPERTY = "wgserver.alerts.limits.alerts_per_call";

    private final IAppConfig m_app;

    @Autowired
    AlertServiceHelper(IAppConfig app) {
        m_app = app;
    }

    /**
     * A non-positive value from either source fails the Guava precondition with
     * IllegalArgumentException. For example, null with a configured 50 gives 50, 10 gives 10, and
     * 0 throws.
     */
    int getEffectiveAlertLimit(Integer limitParam) {
        if (limitParam == null) {
            int effectiveLimit = m_app.getInt(ALERT_LIMIT_PROPERTY);
            Preconditions.checkArgument(effectiveLimit > 0, "Non-positive configured alert limit: " + effectiveLimit);
            return effectiveLimit;
        } else {
            Preconditions.checkArgument(limitParam > 0, "Non-positive alert limit: " + limitParam);
            return limitParam;
        }
    }

    AlertData reduceAlertsToLimit(List<AlertData> alerts, int limit) {
        // The fresh AlertData is the accumulator that combineAlerts mutates, so the input objects
        // keep their own counts. An empty input list returns that fresh object unchanged.
        AlertData combined = alerts.stream().reduce(new AlertData(), this::combineAlerts);

        // An ascending sort followed by a reverse gives newest first. For example, timestamps 1,
        // 3, 2 become 3, 2, 1, and a limit of 2 keeps 3 and 2.
        combined.alerts.sort(Comparator.comparing(this::getAlertComparisonDate));
        Collections.reverse(combined.alerts);
        if (combined.alerts.size() > limit) {
            combined.alerts = combined.alerts.subList(0, limit);
        }

        return combined;
    }

    Map<Integer, AlertData.Alert> reduceAlertsToMostRecent(List<Map<Integer, AlertData.Alert>> listOfRecentAlertsByResourceId) {
        Map<Integer,AlertData.Alert> mostRecentAlertByResourceId = new HashMap<>();
        for (Map<Integer, AlertData.Alert> recentAlertsById : listOfRecentAlertsByResourceId) {
            for (Map.Entry<Integer, AlertData.Alert> recentAlertById : recentAlertsById.entrySet()) {
                int resourceId = recentAlertById.getKey();
                AlertData.Alert newAlert = recentAlertById.getValue();
                // Because after() is strict, an alert with an equal timestamp does not replace the
                // one seen first.
                if (mostRecentAlertByResourceId.containsKey(resourceId)) {
                    if (leftAlertIsAfterRightAlert(newAlert, mostRecentAlertByResourceId.get(resourceId))) {
                        mostRecentAlertByResourceId.put(resourceId, newAlert);
                    }
                } else {
                    mostRecentAlertByResourceId.put(resourceId, newAlert);
                }
            }
        }
        return mostRecentAlertByResourceId;
    }

    /**
     * Adds right's hidden count and alerts into left and returns left, so the reduce keeps one
     * growing object.
     */
    private AlertData combineAlerts(AlertData left, AlertData right) {
        left.countOfHiddenAlerts += right.countOfHiddenAlerts;
        left.alerts.addAll(right.alerts);
        return left;
    }

    private boolean leftAlertIsAfterRightAlert(AlertData.Alert left, AlertData.Alert right) {
        return getAlertComparisonDate(left).after(getAlertComparisonDate(right));
    }

    /**
     * This is the only place that decides which timestamp drives ordering and the choice of the
     * most recent alert.
     */
    private Date getAlertComparisonDate(AlertData.Alert alert) {
        return alert.failureTimestampInternal;
    }

}
