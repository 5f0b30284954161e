/*
 * Records a failed jumpstart extract as a monitoring event. It marks the run failed, copies the
 * first alert's fields into the inherited attribute map, and then calls monitor, which adds the
 * job and workbook fields and sends the map. Every alert field must be added before monitor runs,
 * because monitor sends the event.
 */
package com.elverel.dashboard.starters.extractcreation;

import com.elverel.domain.alerts.AlertData;
import com.elverel.domain.backgroundjobs.IBackgroundJob;
import com.elverel.domain.content.IContentItemWithSize;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class JumpstartNotificationFailureMonitoring extends JumpstartNotificationMonitoringHelper
{
    private final Logger m_logger = LoggerFactory.getLogger(this.getClass());

    /**
     * Each call returns a new instance, so attributes from one event never carry into another.
     */
    public static JumpstartNotificationFailureMonitoring create()
    {
        return new JumpstartNotificationFailureMonitoring();
    }

    public void monitorFailure(IBackgroundJob backgroundJob,
        IContentItemWithSize publishedResource,
        AlertData alert)
    {
        // Sets success to false first; any later addAttribute with the same key would replace it.
        flagFailed();

        addAlertInformation(alert);

        monitor(backgroundJob, publishedResource);
    }

    /**
     * Alert fields are copied one by one, and addAttribute drops any that are null, so the event
     * holds only the fields that have values.
     */
    private void addAlertInformation(AlertData alertData)
    {
        try
        {
            if ((alertData == null) || (!alertData.hasAlerts()))
            {
                // Records the string "null" so the event still shows that no alert was given,
                // since a real null value would be dropped.
                addAttribute("alert", "null");
                return;
            }

            AlertData.Alert alert = alertData.getFirstAlert();

            if (alert != null)
            {
                addAttribute("statusCode", alert.statusCode);
                addAttribute("alertType", alert.alertType);
                addAttribute("suspended", alert.suspended);
                addAttribute("datasourceName", alert.datasourceName);
                addAttribute("workbookDatasourceName", alert.workbookDatasourceName);
                addAttribute("details", alert.details);
                addAttribute("isActionable", alert.isActionable);
                addAttribute("isEditable", alert.isEditable);
                addAttribute("impactedWorkbookCount", alert.impactedWorkbookCount);
            }
        }
        catch (RuntimeException e)
        {
            // A runtime error while reading the alert is logged and swallowed, so monitor still
            // sends the event with the attributes added before the error.
            m_logger.error("Could not add alert data", e);
        }
    }
}
