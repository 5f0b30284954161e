/*
 * Carries a user's alerts: each Alert holds a failing task's data source or flow details, the
 * affected workbooks and timestamps, while the outer object keeps the list and a count of hidden
 * alerts.
 */
package com.elverel.domain.alerts;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class AlertData
{
    public static class Alert
    {
        public int id;
        public int statusCode;
        public boolean isActionable;
        public boolean isEditable;
        public Integer taskId;
        public Connection connection;
        public String failureTimestamp;
        public String successTimestamp;
        /**
         * A non-null datasourceId makes a workbook alert DEPENDENT in
         * IExtractRefreshAlertService.AlertDependenceType.
         */
        public Integer datasourceId;
        public String datasourceName;
        public String datasourceRepoUrl;
        public int impactedWorkbookCount;
        public List<String> impactedWorkbooks;
        public List<Integer> impactedWorkbookIds;
        public AlertType alertType;
        public Date failureTimestampInternal;
        public Date successTimestampInternal;
        public Locale locale;
        public boolean suspended;
        public int consecutiveFailureCount;
        public String details;
        public String workbookDatasourceName;
        /**
         * Flow alerts: an aggregate alert covers several failed output step runs and has no single
         * run ids.
         */
        public int flowId;
        public boolean isAggregate;
        public Integer flowRunId;
        public Integer flowOutputStepRunId;
        public Integer flowOutputStepId;
        public List<Integer> failedFlowOutputStepRunIds;
        public int suspendedTasksCount;

        public static class Connection
        {
            public Integer id;
        }
    }

    /**
     * Starts empty, but it is public and may be set to null; hasAlerts() checks both cases.
     */
    public List<Alert> alerts = new ArrayList<Alert>();
    public int countOfHiddenAlerts;

    public boolean hasAlerts()
    {
        return alerts != null && !alerts.isEmpty();
    }

    /** The first alert, or null when there is none. */
    public Alert getFirstAlert()
    {
        return hasAlerts() ? alerts.get(0) : null;
    }

    /**
     * Unlike getFirstAlert, there is no check: a bad index throws IndexOutOfBoundsException, and a
     * null list throws NullPointerException.
     */
    public Alert getAlert(int index)
    {
        return alerts.get(index);
    }
}
