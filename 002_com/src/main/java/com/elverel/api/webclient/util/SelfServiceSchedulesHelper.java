package com.elverel.api.webclient.util;

import com.google.common.base.Strings;
import com.vallalor.core.config.IAppConfig;
import com.elverel.api.util.ClientAppUtils;
import com.elverel.api.webclient.viewmodels.ScheduleDetailsViewModel;
import com.elverel.api.webclient.viewmodels.SelfServiceScheduleViewModel;
import com.elverel.core.FeatureFlags;
import com.elverel.core.configuration.ITimeZoneService;
import com.elverel.domain.backgroundjobs.ISchedule;
import com.elverel.domain.backgroundjobs.IScheduleRecurrence;
import com.elverel.domain.backgroundjobs.ScheduleAttributes;
import com.elverel.domain.backgroundjobs.SelfServiceScheduleAttributesBuilder;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.domain.user.IUserPref;
import com.elverel.domain.user.IUserService;

import java.util.Arrays;
import java.util.TimeZone;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class SelfServiceSchedulesHelper
{
	private ITimeZoneService m_timeZoneService;
	private IAppConfig m_app;
	private IUserService m_userService;
	
	private static final Logger S_LOGGER = LoggerFactory.getLogger(SelfServiceSchedulesHelper.class);
	
	@Autowired
	public SelfServiceSchedulesHelper(ITimeZoneService timeZoneService, IAppConfig app, IUserService userService)
	{
		this.m_timeZoneService = timeZoneService;
		this.m_app = app;
		this.m_userService = userService;
	}
	
	/**
	 * Get the UserTimeZone or GuiTimeZone for the user based on the Feature Flag Info.
	 * 
	 * @param user - Current Authentication User 
	 * @return The UserTimeZone or GuiTimeZone for the user based on the Feature Flag Info.
	 */
	public String getTimeZoneIdForUser(IAuthenticatedUser user)
	{
		// The GUI time zone is the default and is kept whenever the feature flag is off, the user
		// has no stored preference, or the stored id fails validation.
		String timeZoneId = m_timeZoneService.getGUITimeZone().getID();
		
		if (FeatureFlags.isFeatureFlagSet(m_app, "UserTimeZone"))
		{
			IUserPref userPref = m_userService.getUserPref(user.getUser().getSystemUser().getSystemUserId());
			if (userPref != null)
			{
				String userTimeZoneId = userPref.getLocalTimeZoneName();
				if (validateTimeZoneId(userTimeZoneId, user))
				{
					timeZoneId = userTimeZoneId;
				}
			}
		}
		
		return timeZoneId;
	}
	
	private boolean validateTimeZoneId(String timeZoneId, IAuthenticatedUser user)
	{
		// Only exact, case-sensitive matches against TimeZone.getAvailableIDs() pass, so
		// "america/new_york" is rejected while "America/New_York" passes. Null or empty ids fail
		// before the scan.
		if (Strings.isNullOrEmpty(timeZoneId) || !Arrays.stream(TimeZone.getAvailableIDs()).anyMatch(realTzId -> realTzId.equals(timeZoneId)))
		{
			// Logged at warn and then ignored; the caller falls back to the GUI time zone rather
			// than failing.
			S_LOGGER.warn(String.format("Invalid time zone id: (%s) for SystemUserId: %s during create/edit self service schedules", timeZoneId, user.getUser().getSystemUser().getSystemUserId()));
			return false;
		}
		
		return true;
	}

	/**
	 *  Build the ScheduleAttributes for the given user and schedule details.
	 * 
	 * @param scheduleIn The Schedule object used to build the attributes
	 * @param user The user used to get the TimeZoneId for the schedule
	 * @param action The ScheduleAction of the schedule
	 * @return Valid ScheduleAttributes built from the provided arguments.
	 */
	public ScheduleAttributes buildAttributesForSelfServiceSchedule(SelfServiceScheduleViewModel scheduleIn, IAuthenticatedUser user, ISchedule.ScheduledAction action)
	{
		ScheduleDetailsViewModel scheduleDetails = scheduleIn.getScheduleDetails();
		// The time zone has to be resolved first because the builder takes it in its constructor.
		String timeZoneId = getTimeZoneIdForUser(user); // Check Feature Flag and get the user or guiTimeZone

		return (new SelfServiceScheduleAttributesBuilder(timeZoneId))
				.withAction(action)
				.withType(IScheduleRecurrence.ScheduleType.fromScheduleTypeName(scheduleIn.getScheduleType()))
				.withStartTime(scheduleDetails.startTime).withEndTime(scheduleDetails.endTime)
				.withMinutes(scheduleDetails.recurrenceMinutes)
				.withDaysOfWeek(ClientAppUtils.fromDayOfWeekNames(scheduleDetails.recurrenceDaysOfWeek))
				.withDaysOfMonth(IScheduleRecurrence.DayOfMonth.fromStringMask(scheduleDetails.recurrenceDayOfMonth))
				.build();
	}
}
