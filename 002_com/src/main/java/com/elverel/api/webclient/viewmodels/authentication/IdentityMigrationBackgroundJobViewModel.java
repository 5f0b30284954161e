/*
 * Presents a background-job schedule to the web client as a nested schedule view model plus an
 * enabled flag, both set at construction.
 */
package com.elverel.api.webclient.viewmodels.authentication;

import com.elverel.api.webclient.viewmodels.ScheduleViewModel;
import com.elverel.domain.backgroundjobs.IScheduleWithTaskCount;

import java.util.TimeZone;

public class IdentityMigrationBackgroundJobViewModel
{
    public final ScheduleViewModel schedule;
    public final boolean isEnabled;

    public IdentityMigrationBackgroundJobViewModel(final IScheduleWithTaskCount schedule,
                                                   final TimeZone tz,
                                                   final boolean adminSelfServiceSchedulesEnabled)
    {
        this.schedule = new ScheduleViewModel(schedule, tz, adminSelfServiceSchedulesEnabled);
        // Read once here, so later changes to the schedule's active state do not show through this
        // field.
        this.isEnabled = schedule.isActive();
    }
}
