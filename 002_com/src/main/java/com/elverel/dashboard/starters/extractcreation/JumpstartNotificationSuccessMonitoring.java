/*
 * Records a successful jumpstart extract as a monitoring event by setting success to true and then
 * calling monitor, which adds the job and workbook fields and sends the event.
 */
package com.elverel.dashboard.starters.extractcreation;

import com.elverel.domain.backgroundjobs.IBackgroundJob;
import com.elverel.domain.content.IContentItemWithSize;

public class JumpstartNotificationSuccessMonitoring extends JumpstartNotificationMonitoringHelper
{
    /**
     * Returns a new instance each time, so each event starts with an empty attribute map.
     */
    public static JumpstartNotificationSuccessMonitoring create()
    {
        return new JumpstartNotificationSuccessMonitoring();
    }

    public void monitorSuccess(IBackgroundJob backgroundJob, IContentItemWithSize publishedResource)
    {
        flagSuccessful();

        monitor(backgroundJob, publishedResource);
    }
}
