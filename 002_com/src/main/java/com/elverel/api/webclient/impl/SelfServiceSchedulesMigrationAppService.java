/*
 * Exposes two web-client remoted methods that pass the user and site ids to the injected
 * site-migration service and return its Boolean result. The two differ only in the
 * scheduled-action type passed as the third argument: the subscription value for one and the
 * extract value for the other. The class holds no state beyond the injected service, so the calls
 * need no particular order.
 */
package com.elverel.api.webclient.impl;

import com.vallalor.modules.apiregistry.ApiRegistry;
import com.elverel.domain.backgroundjobs.ISchedule;
import com.elverel.domain.backgroundjobs.ISelfServiceSchedulesSiteMigrationService;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.instrumentation.Instrumented;
import com.elverel.webclient.PayloadParameter;
import com.elverel.webclient.RemotedMethod;
import com.elverel.webclient.WebClientApiMethodCollection;

import java.util.ArrayList;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;

@ApiRegistry(teamAlias = "schedules-team")
@WebClientApiMethodCollection
public class SelfServiceSchedulesMigrationAppService {

  /**
   * Sole collaborator, set once by constructor injection; both endpoints delegate to it and return
   * its Boolean result unchanged.
   */
  private final ISelfServiceSchedulesSiteMigrationService m_selfServiceSchedulesSiteMigrationService;

  @Autowired
  SelfServiceSchedulesMigrationAppService(
      ISelfServiceSchedulesSiteMigrationService selfServiceSchedulesSiteMigrationService) {
    m_selfServiceSchedulesSiteMigrationService = selfServiceSchedulesSiteMigrationService;
  }

  @ApiRegistry(
      teamAlias = "schedules-team",
      criticalityProfile = ApiRegistry.CriticalityProfile.DEFAULT,
      latencyProfile = ApiRegistry.LatencyProfile.SLOW,
      supports = {"CustomSchedules"}
  )
  @RemotedMethod(featureFlag = "SelfServiceSchedules")
  @Instrumented("api.webClient.migrateToSelfServiceSchedules")
  public Boolean migrateToSelfServiceSchedules(
      IAuthenticatedUser user,
      @PayloadParameter("siteIds") List<Integer> siteIds) {

    // Builds a one-element list holding only the integer value of the SUBSCRIPTION action, which
    // limits this call to subscription schedules; a new list is made on every call.
    final List<Integer> applicableScheduleActionTypes = new ArrayList<Integer>() {{
      add(ISchedule.ScheduledAction.SUBSCRIPTION.getValue());
    }};

    // siteIds passes through untouched, with no null or empty check here, so the service alone
    // decides how such input is handled.
    return m_selfServiceSchedulesSiteMigrationService.migrateToSelfServiceSchedules(
        user,
        siteIds,
        applicableScheduleActionTypes);

  }

  @ApiRegistry(
      teamAlias = "schedules-team",
      criticalityProfile = ApiRegistry.CriticalityProfile.DEFAULT,
      latencyProfile = ApiRegistry.LatencyProfile.SLOW,
      supports = {"CustomSchedules"}
  )
  // Refresh schedules only require the use of the 'self serve refresh schedules' feature
  @RemotedMethod(featureFlag = "SelfServiceSchedulesForRefresh")
  @Instrumented("api.webClient.migrateToSelfServiceSchedulesForRefresh")
  public Boolean migrateToSelfServiceSchedulesForRefresh(
      IAuthenticatedUser user,
      @PayloadParameter("siteIds") List<Integer> siteIds) {

    // Same shape as the subscription endpoint, but the list carries only the EXTRACT action's
    // value, which is what separates a refresh migration from a subscription one.
    final List<Integer> applicableScheduleActionTypes = new ArrayList<Integer>() {{
      add(ISchedule.ScheduledAction.EXTRACT.getValue());
    }};

    return m_selfServiceSchedulesSiteMigrationService.migrateToSelfServiceSchedules(
        user,
        siteIds,
        applicableScheduleActionTypes);
  }
}
