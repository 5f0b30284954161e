package com.elverel.api.rest.schedules;

import com.elverel.api.rest.viewmodels.ScheduleType;
import com.elverel.api.rest.viewmodels.SiteListType;
import com.elverel.api.rest.viewmodels.TsResponse;
import com.elverel.core.localization.LanguageCode;
import com.elverel.domain.PagingParams;
import com.elverel.domain.user.IAuthenticatedUser;

/**
 * Interface that defines methods for manipulating a schedules data.
 * This is the application service and it will glue together the different services
 * (domain layer) and map viewmodels to domain transfer objects, etc.
 * These methods are called by the API Controller.
 * <p>
 * Each of the methods in this interface represent operations on a schedule by one of the resources in the REST API.
 */
public interface IRestApiScheduleAppService {

    /**
     * Creates a schedule.
     * The user must be a system admin.
     */
    TsResponse createSchedule(IAuthenticatedUser authUser, ScheduleType schedule, LanguageCode requestLangCode);

    /**
     * Deleting a schedule.
     * The user must be a system admin.
     */
    void deleteSchedule(IAuthenticatedUser authUser, String scheduleLuid);

    /**
     * Returns a schedule.
     *
     * @param authUser A representation of the authenticated user against which all request results are filtered.
     * @param scheduleLuid The scheduleLuid of the schedule to query.
     *
     * @return A response wrapper containing the following:
     * A schedule object representing the details of the retrieved schedule.
     */
    TsResponse getSchedule(IAuthenticatedUser authUser, String scheduleLuid);

    /**
     *  Retrieves all extracts of a particular schedule.
     *      The user must be a site admin or a system admin.
     *
     * @return  A response wrapper containing the following:
     * <ul>
     * <li>The extract refresh tasks on the schedule.</li>
     * <li>A pagination object.</li>
     * </ul>
     */
    TsResponse getScheduleExtracts(IAuthenticatedUser authUser, String scheduleLuid, PagingParams pagingParams);

    /**
     * Queries schedules present on the server.
     *
     * @param authUser A representation of the authenticated user against which all request results are filtered.
     * @param pagingParams Object that describes paged result data.
     *
     * @return A response wrapper containing the following:
     * <ul>
     * <li>A collection of schedule objects.</li>
     * <li>A pagination object.</li>
     * </ul>
     */
    TsResponse getSchedules(IAuthenticatedUser authUser, PagingParams pagingParams);

    /**
     * Updating a schedule.
     * The user must be a system admin.
     */
    TsResponse updateSchedule(IAuthenticatedUser authUser, String scheduleLuid, ScheduleType schedule);

    /**
     * Migrates a site list to self-service schedules for refresh
     */
    TsResponse migrateToSelfServiceSchedulesForRefresh(IAuthenticatedUser authUser, SiteListType siteList);
}
