package com.elverel.api.webclient.impl;

import com.elverel.domain.backgroundjobs.ISchedule;

/**
 * Schedule action codes that the web client hands to the self-service schedules migration
 * (ISelfServiceSchedulesSiteMigrationService.migrateToSelfServiceSchedules). There they are matched
 * against the schedules.scheduled_action column (ScheduleDaoJpa) and mapped to task types and site
 * settings (SelfServiceSchedulesSiteMigrationService, which accepts the codes 0, 1 and 4 only), so
 * each constant is the value of an ISchedule.ScheduledAction. Data source and workbook extract
 * refreshes, like any extract refresh, run on schedules whose action is EXTRACT, so those two
 * constants repeat EXTRACT_REFRESH_ACTION: the migration matches schedules with an IN list and sets
 * the refresh setting per code, so a repeated code migrates nothing more than the code alone.
 */
public final class ScheduleArgs
{
    /** Subscription schedules: scheduled_action 1. */
    public static final int SUBSCRIPTION_ACTION = ISchedule.ScheduledAction.SUBSCRIPTION.getValue();

    /** Extract refresh schedules: scheduled_action 0. */
    public static final int EXTRACT_REFRESH_ACTION = ISchedule.ScheduledAction.EXTRACT.getValue();

    /** Refreshes of published data sources' extracts, which run on extract schedules. */
    public static final int DATASOURCE_REFRESH_ACTION = ISchedule.ScheduledAction.EXTRACT.getValue();

    /** Refreshes that republish a workbook's extract, which run on extract schedules. */
    public static final int WORKBOOK_PUBLICATION_ACTION = ISchedule.ScheduledAction.EXTRACT.getValue();

    private ScheduleArgs()
    {
    }
}
