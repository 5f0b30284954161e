/*
 * Presents one alert record for JSON, turning its integer ids into strings and its timestamps into
 * ISO 8601 text. Optional ids come back as null through stringOrNull, while a missing timestamp
 * comes back as an empty string. The datasource id is not read from the alert but taken from the
 * separately passed target id, and only for extract alert types.
 */
package com.elverel.api.webclient.viewmodels;

import com.google.common.collect.Sets;
import com.elverel.domain.commenting.utils.TimeFormats;
import com.elverel.domain.alerts.AlertData;
import com.elverel.domain.alerts.AlertType;

import java.util.Collection;

public class AlertViewModel
{
    final AlertData.Alert m_alert;
    final Integer m_targetId;
    final Boolean m_suspended;
    final Integer m_consecutiveFailureCount;

    public AlertViewModel(final AlertData.Alert alert, final Integer targetId, final Boolean suspended,
        final Integer consecutiveFailureCount)
    {
        m_alert = alert;
        m_targetId = targetId;
        m_suspended = suspended;
        m_consecutiveFailureCount = consecutiveFailureCount;
    }

    /**
     * Null-preserving conversion shared by the optional id getters, e.g. 17 gives "17" and null
     * gives null.
     */
    private static String stringOrNull(final Integer val)
    {
        return val == null ? null : val.toString();
    }

    public String getFlowOutputStepId()
    {
        return stringOrNull(m_alert.flowOutputStepId);
    }

    public String getFlowOutputStepRunId()
    {
        return stringOrNull(m_alert.flowOutputStepRunId);
    }

    public String getFlowRunId()
    {
        return stringOrNull(m_alert.flowRunId);
    }

    public String getFlowId()
    {
        return stringOrNull(m_alert.flowId);
    }

    public String getId()
    {
        return Integer.toString(m_alert.id);
    }

    public Boolean getSuspended()
    {
        return m_suspended;
    }

    public Integer getConsecutiveFailureCount()
    {
        return m_consecutiveFailureCount;
    }

    public String getDatasourceId()
    {
        // Returns the target id, not m_alert.datasourceId, and only when the alert has a
        // datasource id and its type is IncrementExtract, RefreshExtract or CreateExtracts;
        // Integer.toString unboxes m_targetId, so it must be non-null in that case.
        if (m_alert.datasourceId != null &&
            (AlertType.IncrementExtract.equals(getAlertType()) || AlertType.RefreshExtract.equals(getAlertType())
                || AlertType.CreateExtracts.equals(getAlertType())))
        {
            return Integer.toString(m_targetId);
        }
        return null;
    }

    public String getTaskId()
    {
        return stringOrNull(m_alert.taskId);
    }

    public Collection<String> getAffectedWorkbookIds()
    {
        // A hash set drops duplicate ids and keeps no order, e.g. [4, 4, 9] gives {"4", "9"}; a
        // null id list gives an empty set.
        Collection<String> stringWorkbookIds = Sets.newHashSet();

        if (m_alert.impactedWorkbookIds != null)
        for (Integer id : m_alert.impactedWorkbookIds)
        {
            stringWorkbookIds.add(Integer.toString(id));
        }

        return stringWorkbookIds;
    }

    public String getLastSuccessAt()
    {
        if (m_alert.successTimestampInternal == null)
        {
            // Empty string rather than null when no success time is recorded, unlike the id
            // getters.
            return "";
        }
        return TimeFormats.ISO8601.formatDate(m_alert.successTimestampInternal);
    }

    public String getMostRecentFailureAt()
    {
        if (m_alert.failureTimestampInternal == null)
        {
            return "";
        }
        return TimeFormats.ISO8601.formatDate(m_alert.failureTimestampInternal);
    }

    public AlertType getAlertType()
    {
        return m_alert.alertType;
    }

    public String getStatusCode()
    {
        return Integer.toString(m_alert.statusCode);
    }

    public Integer getSuspendedTasksCount()
    {
        return m_alert.suspendedTasksCount;
    }
}
