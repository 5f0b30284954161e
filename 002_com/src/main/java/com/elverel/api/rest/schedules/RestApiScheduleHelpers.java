/*
 * Turns REST schedule payloads into ScheduleAttributes, checks them, and looks up a schedule or
 * the extract-refresh tasks bound to one. For creation, validateCreateSchedulePayload only checks
 * the payload. For updates, createUpdateScheduleAttributes seeds a builder from the stored
 * schedule and overwrites only the fields the payload carries.
 * addFrequencyDetailsToScheduleAttributes reads the first interval without checking the list size,
 * so validateFrequencyDetails must run before it, as the update path does. Every failed check
 * throws BadRequestRestException with an error code and a message key, and the lookups turn a
 * missing schedule into ResourceNotFoundRestException.
 */
package com.elverel.api.rest.schedules;

import com.elverel.api.rest.exceptions.BadRequestRestException;
import com.elverel.api.rest.exceptions.ResourceNotFoundRestException;
import com.elverel.api.rest.util.RestApiErrorResponseCode;
import com.elverel.api.rest.util.RestApiExecutionOrder;
import com.elverel.api.rest.util.RestApiScheduleFrequency;
import com.elverel.api.rest.util.RestApiScheduleTimeInterval;
import com.elverel.api.rest.util.RestApiScheduleType;
import com.elverel.api.rest.util.RestApiStatus;
import com.elverel.api.rest.util.RestApiUtils;
import com.elverel.api.rest.util.RestApiWeekDay;
import com.elverel.api.rest.viewmodels.FrequencyDetailsType;
import com.elverel.api.rest.viewmodels.IntervalType;
import com.elverel.api.rest.viewmodels.ScheduleType;
import com.elverel.api.util.ClientAppUtils;
import com.elverel.domain.FilterClause;
import com.elverel.domain.FilterParams;
import com.elverel.domain.PageOfItems;
import com.elverel.domain.PagingParams;
import com.elverel.domain.SortOrderClause;
import com.elverel.domain.backgroundjobs.ISchedule;
import com.elverel.domain.backgroundjobs.IScheduleRecurrence;
import com.elverel.domain.backgroundjobs.ISchedulingService;
import com.elverel.domain.backgroundjobs.ITask;
import com.elverel.domain.backgroundjobs.ScheduleAttributes;
import com.elverel.domain.backgroundjobs.ScheduleAttributesBuilder;
import com.elverel.domain.exceptions.InvalidParameterException;
import com.elverel.domain.exceptions.NotFoundException;
import com.elverel.domain.materializedviews.service.IMaterializedViewService;
import com.elverel.domain.user.IAuthenticatedUser;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * A Spring component whose only state is the two services injected through the constructor.
 */
@Component
public class RestApiScheduleHelpers {
  /**
   * Used by getSchedule for luid lookups and by getExtractRefreshTasksOnSchedule to fetch the task
   * page.
   */
  private final ISchedulingService m_schedulingService;
  /**
   * Consulted only for the data-acceleration priority rule, on both create and update.
   */
  private final IMaterializedViewService m_materializedViewsService;

  @Autowired
  public RestApiScheduleHelpers(ISchedulingService schedulingService,
                                IMaterializedViewService materializedViewsService) {
    m_schedulingService = schedulingService;
    m_materializedViewsService = materializedViewsService;
  }

  /**
   * Writes the schedule type, the start time and the frequency-specific recurrence onto the
   * builder. The intervals list is dereferenced without a null check, and the hourly and monthly
   * branches read interval 0 without a size check, so the payload must already have passed
   * validateFrequencyDetails.
   */
  public void addFrequencyDetailsToScheduleAttributes(ScheduleAttributesBuilder builder,
                                                      FrequencyDetailsType frequencyDetails,
                                                      String frequencyString) {
    RestApiScheduleFrequency frequency = RestApiScheduleFrequency.fromString(frequencyString);
    builder.withType(frequency.getScheduleType());
    // Any failure while converting the start, including a null value, becomes the same bad-request
    // error, so the caller never sees the raw conversion exception.
    try {
      builder.withStartTime(RestApiUtils.convertTimeToMinutesFromMidnight(frequencyDetails.getStart()));
    } catch (Exception e) {
      throw new BadRequestRestException("The start time cannot be null and must be in the HH:mm:ss format",
          RestApiErrorResponseCode.INVALID_PARAMETER, "errors.bad_request.detail.schedule.invalid_start_time");
    }
    // Daily has no case here, so a daily schedule carries only the type and start time set above.
    switch (frequency) {
      case HOURLY:
        try {
          builder.withEndTime(RestApiUtils.convertTimeToMinutesFromMidnight(frequencyDetails.getEnd()));
        } catch (Exception e) {
          throw new BadRequestRestException("The end time cannot be null in an hourly schedule and " +
              "must be in HH:mm:ss format.",
              RestApiErrorResponseCode.INVALID_PARAMETER, "errors.bad_request.detail.schedule.invalid_end_time");
        }
        // Only the first interval counts, because validateFrequencyDetails has already required
        // exactly one for an hourly schedule.
        IntervalType hourlyInterval = frequencyDetails.getIntervals().getInterval().get(0);
        // Exactly one of hours or minutes must be set. Both null fail here, and so do both set,
        // e.g. hours=2 with minutes=30.
        if ((hourlyInterval.getMinutes() == null && hourlyInterval.getHours() == null) ||
            (hourlyInterval.getMinutes() != null && hourlyInterval.getHours() != null)) {
          throw new BadRequestRestException("An hourly schedule must have an interval with either hours or " +
              "minutes, but not both.", RestApiErrorResponseCode.INVALID_PARAMETER,
              "errors.bad_request.detail.schedule.invalid_hourly_interval_attributes");
        }
        // A null result means the given value is not one of the allowed steps. Otherwise the
        // builder always receives the interval expressed in minutes.
        RestApiScheduleTimeInterval minutes =
            RestApiScheduleTimeInterval.fromHoursAndMinutes(hourlyInterval.getHours(), hourlyInterval.getMinutes());
        if (minutes == null) {
          // Since exactly one field is set, a non-null minutes value shows which field held the
          // rejected number, and so which message to send.
          if (hourlyInterval.getMinutes() != null) {
            throw new BadRequestRestException("The minutes in an hourly schedule must be either " +
                "15 or 30.", RestApiErrorResponseCode.INVALID_PARAMETER,
                "errors.bad_request.detail.schedule.invalid_minutes");
          } else {
            throw new BadRequestRestException("The hours in an hourly schedule must be 1, 2, 4, 6, " +
                "8, or 12.", RestApiErrorResponseCode.INVALID_PARAMETER,
                "errors.bad_request.detail.schedule.invalid_hours");
          }
        }
        builder.withMinutes(minutes.getMinutes());
        break;
      case WEEKLY:
        // Weekday strings that RestApiWeekDay cannot parse are skipped rather than rejected. A
        // list mixing valid and unknown days therefore succeeds with just the valid ones.
        List<IScheduleRecurrence.DayOfWeek> daysOfWeek = new ArrayList<>();
        for (IntervalType weekInterval : frequencyDetails.getIntervals().getInterval()) {
          RestApiWeekDay weekDay = RestApiWeekDay.fromString(weekInterval.getWeekDay());
          if (weekDay != null) {
            daysOfWeek.add(weekDay.getDayOfWeek());
          }
        }
        // Needed before EnumSet.copyOf, which throws IllegalArgumentException on an empty
        // collection. For example, two intervals that both carry an unknown weekday end here.
        if (daysOfWeek.isEmpty()) {
          throw new BadRequestRestException("A weekly schedule must have at least one " +
              "interval with a valid WeekDay attribute",
              RestApiErrorResponseCode.INVALID_PARAMETER, "errors.bad_request.detail.schedule.invalid_weekdays");
        }
        // Repeated weekdays collapse into a single enum set entry.
        builder.withDaysOfWeek(EnumSet.copyOf(daysOfWeek));
        break;
      case MONTHLY:
        // Reads only the first interval, again relying on the one-interval check for monthly
        // schedules.
        String monthDay = frequencyDetails.getIntervals().getInterval().get(0).getMonthDay();
        if (monthDay == null) {
          throw new BadRequestRestException("A monthly schedule must an interval " +
              "with a validMonthDay attribute",
              RestApiErrorResponseCode.INVALID_PARAMETER, "errors.bad_request.detail.schedule.invalid_monthday");
        }
        // "LastDay" is matched case-insensitively and maps to DAY_LAST. Other names go through
        // ClientAppUtils, and its InvalidParameterException becomes the same error as a missing
        // month day.
        if (monthDay.equalsIgnoreCase("LastDay")) {
          builder.withDaysOfMonth(EnumSet.of(IScheduleRecurrence.DayOfMonth.DAY_LAST));
        } else {
          try {
            builder.withDaysOfMonth(EnumSet.of(ClientAppUtils.fromDayOfMonthName(monthDay)));
          } catch (InvalidParameterException e) {
            throw new BadRequestRestException("A monthly schedule must an interval with a " +
                "validMonthDay attribute",
                RestApiErrorResponseCode.INVALID_PARAMETER, "errors.bad_request.detail.schedule.invalid_monthday");
          }
        }
        break;
    }
  }

  /**
   * Because the builder is copied from the existing schedule, each payload field left null keeps
   * its stored value. Only the fields that are present get validated and overwritten.
   */
  public ScheduleAttributes createUpdateScheduleAttributes(ScheduleType requestPayload,
                                                           ISchedule existingSchedule) {
    ScheduleAttributesBuilder builder = new ScheduleAttributesBuilder(existingSchedule);
    if (requestPayload == null) {
      throw new BadRequestRestException("The request did not include a valid schedule request payload.");
    }
    if (requestPayload.getPriority() != null) {
      int priority = requestPayload.getPriority();
      // Bounds are inclusive: 1 and 100 pass, while 0 and 101 fail.
      if (priority > 100 || priority < 1) {
        throw new BadRequestRestException("Schedule priority must be between 1 and 100",
            RestApiErrorResponseCode.INVALID_PARAMETER, "errors.bad_request.detail.schedule.invalid_priority");
      }
      // An update keeps the schedule's type, so the stored type decides the acceleration rule.
      RestApiScheduleType scheduleType = RestApiScheduleType.fromScheduledAction(existingSchedule.getScheduledAction());
      // When the stored action maps to no RestApiScheduleType, the acceleration rule is skipped
      // and any in-range priority is accepted.
      if (scheduleType != null
          && m_materializedViewsService.violatesMaterializeViewSchedulePriority(scheduleType.getName(), priority)) {
        throw new BadRequestRestException("Invalid data acceleration schedule priority",
            RestApiErrorResponseCode.INVALID_PARAMETER, "errors.bad_request.detail.schedule.invalid_acceleration_priority");
      }
      builder.withPriority(requestPayload.getPriority());
    }
    if (requestPayload.getName() != null) {
      builder.withName(requestPayload.getName());
    }
    if (requestPayload.getState() != null) {
      // The state string must parse to a RestApiStatus, and that status's isActive flag decides
      // whether the schedule is active.
      RestApiStatus status = RestApiStatus.fromString(requestPayload.getState());
      if (status == null) {
        throw new BadRequestRestException("The schedule state must be either 'Active' or 'Suspended'",
            RestApiErrorResponseCode.INVALID_PARAMETER,
            "errors.bad_request.detail.schedule.invalid_state");
      }
      builder.withActive(status.isActive());
    }
    if (requestPayload.getExecutionOrder() != null) {
      RestApiExecutionOrder execution = RestApiExecutionOrder.fromString(requestPayload.getExecutionOrder());
      if (execution == null) {
        throw new BadRequestRestException("The execution order must be either 'Parallel' or 'Serial'",
            RestApiErrorResponseCode.INVALID_PARAMETER,
            "errors.bad_request.detail.schedule.invalid_execution_order");
      }
      builder.withParallel(execution.isParallel());
    }
    // Frequency and its details travel together. Sending only one is rejected rather than combined
    // with the stored counterpart.
    if (requestPayload.getFrequency() != null || requestPayload.getFrequencyDetails() != null) {
      if (requestPayload.getFrequency() == null || requestPayload.getFrequencyDetails() == null) {
        throw new BadRequestRestException("Frequency and frequencyDetails must be present to update " +
            "frequency",
            RestApiErrorResponseCode.INVALID_PARAMETER,
            "errors.bad_request.detail.schedule.frequency_and_frequency_details_required_to_update");
      }
      // Parsed here so that an unknown frequency gets its own message before
      // validateFrequencyDetails and the builder see it.
      RestApiScheduleFrequency frequency = RestApiScheduleFrequency.fromString(requestPayload.getFrequency());
      if (frequency == null) {
        throw new BadRequestRestException("The schedule frequency must be 'Hourly', 'Daily', 'Weekly', " +
            "or 'Monthly'.",
            RestApiErrorResponseCode.INVALID_PARAMETER,
            "errors.bad_request.detail.schedule.invalid_frequency");
      }
      // Must run before the next call, which indexes interval 0 for hourly and monthly schedules.
      validateFrequencyDetails(requestPayload);
      addFrequencyDetailsToScheduleAttributes(builder, requestPayload.getFrequencyDetails(), requestPayload.getFrequency());
    }
    return builder.build();
  }

  /**
   * Returns one page of extract tasks that belong to the caller's site and are bound to the given
   * schedule id.
   */
  public PageOfItems<ITask> getExtractRefreshTasksOnSchedule(
      IAuthenticatedUser authUser, int scheduleId, PagingParams pagingParams) {
    // Filter values are strings, so the numeric ids are concatenated onto an empty string.
    FilterClause siteFilterClause =
        new FilterClause("siteId", FilterClause.Operator.EQUALS, "" + authUser.getSiteId());
    FilterClause scheduleFilterClause =
        new FilterClause("scheduleId", FilterClause.Operator.EQUALS, "" + scheduleId);

    List<FilterClause> filterClauses = new ArrayList<>();
    filterClauses.add(siteFilterClause);
    filterClauses.add(scheduleFilterClause);
    FilterParams filterParams = new FilterParams(true, filterClauses);
    // An empty sort list adds no ordering of its own to the query.
    List<SortOrderClause> sortOrderClauses = new ArrayList<>();

    PageOfItems<ITask> tasks = m_schedulingService
        .getExtractTasks(authUser, null, null, filterParams, sortOrderClauses, pagingParams);

    // The paging parameters are checked against the total count the query reports, so this check
    // can only run after the fetch.
    RestApiUtils.verifyPagingParamsIsInBound(pagingParams, tasks.totalCount);

    return tasks;
  }

  public ISchedule getSchedule(IAuthenticatedUser authUser, String scheduleLuid) {
    // A null lookup result and any NotFoundException thrown inside the try both end as
    // ResourceNotFoundRestException carrying the requested luid.
    try {
      ISchedule schedule = m_schedulingService.findScheduleByLuid(scheduleLuid);
      if (schedule == null) {
        // the lookup answers null for an unknown (or deleted) luid
        throw new NotFoundException();
      }
      return schedule;
    } catch (NotFoundException e) {
      throw new ResourceNotFoundRestException("Schedule not found", RestApiErrorResponseCode.SCHEDULE_NOT_FOUND,
          "errors.resource_not_found.detail.schedule", scheduleLuid);
    }
  }

  /**
   * Checks a create payload field by field and builds nothing. It throws on the first failure, so
   * the order of the checks decides which error the client sees.
   */
  public void validateCreateSchedulePayload(ScheduleType requestPayload) {
    if (requestPayload == null) {
      throw new BadRequestRestException("The request did not include a valid schedule request payload.");
    }
    Integer priority = requestPayload.getPriority();
    if (priority != null) {
      if (priority > 100 || priority < 1) {
        throw new BadRequestRestException("Schedule priority must be between 1 and 100",
            RestApiErrorResponseCode.INVALID_PARAMETER, "errors.bad_request.detail.schedule.invalid_priority");
      }
    }
    String scheduleType = requestPayload.getType();
    // Runs with the raw type string before the type itself is validated below, so an unknown type
    // can still reach this priority check first.
    if (priority != null && m_materializedViewsService.violatesMaterializeViewSchedulePriority(scheduleType, priority)) {
      throw new BadRequestRestException("Invalid data acceleration schedule priority",
          RestApiErrorResponseCode.INVALID_PARAMETER, "errors.bad_request.detail.schedule.invalid_acceleration_priority");
    }
    // NOTE: The name may contain any character _except_ null, or any blank value (that is, empty or white space)
    if (StringUtils.isBlank(requestPayload.getName())) {
      throw new BadRequestRestException("The schedule name cannot be null.",
          RestApiErrorResponseCode.INVALID_PARAMETER, "errors.bad_request.detail.schedule.name_null_or_invalid");
    }
    // Execution order is checked unconditionally here, whereas the update path checks it only when
    // the payload supplies one.
    if (RestApiExecutionOrder.fromString(requestPayload.getExecutionOrder()) == null) {
      throw new BadRequestRestException("The execution order must be either 'Parallel' or 'Serial'",
          RestApiErrorResponseCode.INVALID_PARAMETER,
          "errors.bad_request.detail.schedule.invalid_execution_order");
    }
    if (RestApiScheduleType.fromString(scheduleType) == null) {
      throw new BadRequestRestException("The schedule type must be one of: 'Extract'," +
          " 'Subscription', 'MaterializeViews'",
          RestApiErrorResponseCode.INVALID_PARAMETER, "errors.bad_request.detail.schedule.invalid_type");
    }
    // Checked before validateFrequencyDetails, which parses the frequency again and relies on it
    // being recognised.
    RestApiScheduleFrequency frequency = RestApiScheduleFrequency.fromString(requestPayload.getFrequency());
    if (frequency == null) {
      throw new BadRequestRestException("The schedule frequency must be 'Hourly', 'Daily', 'Weekly', " +
          "or 'Monthly'.",
          RestApiErrorResponseCode.INVALID_PARAMETER, "errors.bad_request.detail.schedule.invalid_frequency");
    }
    // Also needed before validateFrequencyDetails, which calls getIntervals on the details without
    // a null check.
    if (requestPayload.getFrequencyDetails() == null) {
      throw new BadRequestRestException("The frequency details cannot be null",
          RestApiErrorResponseCode.INVALID_PARAMETER, "errors.bad_request.detail.schedule." +
          "frequency_details_null");
    }
    validateFrequencyDetails(requestPayload);
  }

  /**
   * Checks only how many intervals each frequency has. The contents of each interval are checked
   * later by addFrequencyDetailsToScheduleAttributes.
   */
  private void validateFrequencyDetails(ScheduleType requestPayload) {
    // Re-parses the frequency, which both callers have already rejected if unknown.
    RestApiScheduleFrequency frequency =
        RestApiScheduleFrequency.fromString(requestPayload.getFrequency());
    if (frequency == RestApiScheduleFrequency.DAILY) {
      // A Daily schedule does NOT require any intervals
      return;
    }

    // Here a missing intervals element is rejected. An element with an empty list is caught by the
    // size checks below.
    FrequencyDetailsType.Intervals intervals = requestPayload.getFrequencyDetails().getIntervals();
    if (intervals == null) {
      throw new BadRequestRestException("The intervals for an hourly, weekly, or monthly " +
          "schedule cannot be null or empty",
          RestApiErrorResponseCode.INVALID_PARAMETER, "errors.bad_request.detail.schedule." +
          "intervals_null");
    }
    // Hourly and monthly schedules need exactly one interval. For example, a monthly schedule with
    // two intervals fails here.
    if (intervals.getInterval().size() != 1 &&
        (frequency == RestApiScheduleFrequency.HOURLY || frequency == RestApiScheduleFrequency.MONTHLY)) {
      throw new BadRequestRestException("An hourly or monthly schedule must have one interval.",
          RestApiErrorResponseCode.INVALID_PARAMETER,
          "errors.bad_request.detail.schedule.invalid_intervals_hourly_monthly");
    }
    // This applies to every remaining schedule, but hourly and monthly ones already have exactly
    // one interval. In practice it bounds weekly schedules: 0 or 8 intervals fail, and 1 to 7
    // pass.
    if (intervals.getInterval().size() > 7 || intervals.getInterval().size() < 1) {
      throw new BadRequestRestException("A weekly schedule must have between 1 and 7 intervals",
          RestApiErrorResponseCode.INVALID_PARAMETER,
          "errors.bad_request.detail.schedule." +
              "invalid_intervals_weekly");
    }
  }
}
