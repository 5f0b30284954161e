/*
 * Exposes identity-migration conflict handling to the web client as remoted methods: paging
 * through conflicts, reporting progress and totals, retrying, acknowledging, reevaluating and
 * resolving conflicts, and reading or triggering the migration background job. Every method except
 * shouldShowIdentityMigrationInfoToast first calls verifyFeatureEnabled, which rejects the request
 * unless the user identity configuration reports a migration in progress. After that check, each
 * method hands its work to an injected service along with the calling user. Paging, filter and
 * sort payloads pass through ObjectMapper before they reach the conflict service. The
 * background-job method finds the schedule by a fixed name, then fetches its task counts by id and
 * requires exactly one result.
 */
package com.elverel.api.webclient.auth;

import com.vallalor.core.config.IAppConfig;
import com.vallalor.modules.apiregistry.ApiRegistry;
import com.elverel.api.webclient.FilterParams;
import com.elverel.api.webclient.PagingParams;
import com.elverel.api.webclient.SortOrderClause;
import com.elverel.api.webclient.impl.ObjectMapper;
import com.elverel.api.webclient.viewmodels.authentication.IdentityMigrationBackgroundJobViewModel;
import com.elverel.api.webclient.viewmodels.authentication.SystemUserIdentityConflictTotalsViewModel;
import com.elverel.api.webclient.viewmodels.authentication.SystemUserIdentityConflictsViewModel;
import com.elverel.api.webclient.viewmodels.authentication.SystemUserIdentityMigrationProgressViewModel;
import com.elverel.core.FeatureFlags;
import com.elverel.core.configuration.TimeZoneService;
import com.elverel.domain.LocalizationInfo;
import com.elverel.domain.PageOfItems;
import com.elverel.domain.backgroundjobs.ISchedule;
import com.elverel.domain.backgroundjobs.IScheduleWithTaskCount;
import com.elverel.domain.backgroundjobs.ISchedulingService;
import com.elverel.domain.exceptions.FeatureNotEnabledException;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.domain.user.auth.ISessionService;
import com.elverel.domain.user.auth.ISystemUserIdentityMigrationConflictService;
import com.elverel.domain.user.configuration.IUserIdentityConfiguration;
import com.elverel.instrumentation.Instrumented;
import com.elverel.webclient.PayloadParameter;
import com.elverel.webclient.RemotedMethod;
import com.elverel.webclient.WebClientApiMethodCollection;

import java.util.List;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;

@ApiRegistry(
  teamAlias = "coresvcsauth",
  criticalityProfile = ApiRegistry.CriticalityProfile.DEFAULT,
  latencyProfile = ApiRegistry.LatencyProfile.FAST,
  dependencies = {},
  supports = "ResolveIdentityMigrationConflicts"
)
@WebClientApiMethodCollection
public class WebClientUserIdentityConflictsAppService
{
  private static final Logger LOGGER = LoggerFactory.getLogger(WebClientUserIdentityConflictsAppService.class);

  // Key for findScheduleByName in getUserIdentityMigrationBackgroundJob; if no schedule has this
  // name, that method throws IllegalStateException.
  private static final String IDENTITY_MIGRATION_BACKGROUND_JOB_NAME = "MigrateSystemUserIdentities";

  private final ISystemUserIdentityMigrationConflictService m_userIdentityConflictService;
  private final IAppConfig m_appConfig;
  private final IUserIdentityConfiguration m_userIdentityConfiguration;
  private final ISchedulingService m_schedulingService;
  private final TimeZoneService m_timeZoneService;
  private final ISessionService m_sessionService;

  @Autowired
  public WebClientUserIdentityConflictsAppService(
    IUserIdentityConfiguration userIdentityConfiguration,
    ISystemUserIdentityMigrationConflictService userIdentityConflictService,
    IAppConfig appConfig,
    ISchedulingService schedulingService,
    TimeZoneService timeZoneService,
    ISessionService sessionService)
  {
    m_userIdentityConfiguration = userIdentityConfiguration;
    m_appConfig = appConfig;
    m_userIdentityConflictService = userIdentityConflictService;
    m_schedulingService = schedulingService;
    m_timeZoneService = timeZoneService;
    m_sessionService = sessionService;
  }
  
  // The page, filter and order payloads are all optional. Each one goes through its ObjectMapper
  // conversion before the findConflicts call, so the service gets mapped values rather than the
  // raw payload objects.
  @RemotedMethod
  @Instrumented("api.webClient.getUserIdentityConflicts")
  public SystemUserIdentityConflictsViewModel getUserIdentityConflicts(
    IAuthenticatedUser user,
    LocalizationInfo localizationInfo,
    @PayloadParameter(value = "page", required = false) PagingParams pagingParams,
    @PayloadParameter(value = "filter", required = false) FilterParams filterParams,
    @PayloadParameter(value = "order", required = false) List<SortOrderClause> sortOrderClauses)
  {
    verifyFeatureEnabled();
    PageOfItems pageOfItems = m_userIdentityConflictService.findConflicts(
      user,
      ObjectMapper.mapFilterParams(filterParams),
      ObjectMapper.mapSortOrderClauses(sortOrderClauses),
      ObjectMapper.mapPagingParams(pagingParams));
    // totalCount is narrowed with intValue for the view model. The more-items flag and the items
    // in the page are passed on as the service returned them.
    return new SystemUserIdentityConflictsViewModel(pageOfItems.totalCount.intValue(), pageOfItems.moreItems, pageOfItems.itemsInPage);
  }

  @RemotedMethod
  @Instrumented("api.webClient.runUserIdentityMigrationBackgroundJobNow")
  public void runUserIdentityMigrationBackgroundJobNow(
    IAuthenticatedUser user)
  {
    verifyFeatureEnabled();
    m_userIdentityConflictService.runSystemUserIdentityMigrationBackgroundJobNow(user);
  }

  @RemotedMethod
  @Instrumented("api.webClient.getUserIdentityMigrationBackgroundJob")
  public IdentityMigrationBackgroundJobViewModel getUserIdentityMigrationBackgroundJob(
    IAuthenticatedUser user)
  {
    verifyFeatureEnabled();
    // Unlike the other methods, this one checks the system-admin role itself. The check comes
    // after the feature check, so a non-admin caller gets FeatureNotEnabledException when no
    // migration is running and IllegalArgumentException only during one.
    if (!user.isSystemAdmin())
    {
      throw new IllegalArgumentException("Only Server Administrators can interact with identity migration!");
    }
    ISchedule schedule = m_schedulingService.findScheduleByName(IDENTITY_MIGRATION_BACKGROUND_JOB_NAME);
    if (schedule == null)
    {
      throw new IllegalStateException("Could not find the identity migration background job.");
    }
    // Task counts need a second lookup keyed by the schedule id. Because the set holds one id, a
    // valid answer has exactly one entry, and any other size is reported with the same error as a
    // missing schedule.
    Map<Integer, IScheduleWithTaskCount> schedulesWithCount = m_schedulingService.getSchedulesWithTaskCountsByIds(Set.of(schedule.getId()));
    if (schedulesWithCount.size() != 1)
    {
      throw new IllegalStateException("Could not find the identity migration background job.");
    }
    var tz = m_timeZoneService.getGUITimeZone();
    // findAny().get() cannot fail here because the map size was just checked to be 1. The GUI time
    // zone and the AdminSelfServiceSchedules flag go into the view model together with the
    // schedule.
    return new IdentityMigrationBackgroundJobViewModel(schedulesWithCount.values().stream().findAny().get(), tz, FeatureFlags.isFeatureFlagSet(m_appConfig, "AdminSelfServiceSchedules"));
  }

  @RemotedMethod
  @Instrumented("api.webClient.getUserIdentityMigrationProgress")
  public SystemUserIdentityMigrationProgressViewModel getUserIdentityMigrationProgress(
    IAuthenticatedUser user)
  {
    verifyFeatureEnabled();
    // The three counts come from separate service calls, each given the caller. They are read one
    // after another, not as one snapshot.
    var totalUsers = m_userIdentityConflictService.calculateTotalSystemUsers(user);
    var totalUsersWithConflicts = m_userIdentityConflictService.calculateTotalSystemUsersWithConflicts(user);
    var totalUsersWithIdentities = m_userIdentityConflictService.calculateTotalSystemUsersWithIdentities(user);
    return new SystemUserIdentityMigrationProgressViewModel(
      totalUsers,
      totalUsersWithConflicts,
      totalUsersWithIdentities);
  }

  @RemotedMethod
  @Instrumented("api.webClient.shouldShowIdentityMigrationInfoToast")
  public boolean shouldShowIdentityMigrationInfoToast(IAuthenticatedUser user)
  {
    // Evaluation short-circuits left to right: migration state, then admin role, then the
    // per-session opt-out. The session data is read only for admins during a migration. When no
    // migration is running, this returns false instead of throwing.
    return m_userIdentityConfiguration.isUserIdentityMigrationInProgress()
      && user.isSystemAdmin()
      && !user.getSession().getWgData().disableIdentityMigrationInfoToast;
  }

  @RemotedMethod
  @Instrumented("api.webClient.disableIdentityMigrationInfoToast")
  public void disableIdentityMigrationInfoToast(IAuthenticatedUser user)
  {
    verifyFeatureEnabled();
    // Delegates to the session service. shouldShowIdentityMigrationInfoToast reads the
    // disableIdentityMigrationInfoToast field from the session's WgData.
    m_sessionService.disableIdentityMigrationInfoToast(user);
  }

  @RemotedMethod
  @Instrumented("api.webClient.getUserIdentityConflictTotals")
  public SystemUserIdentityConflictTotalsViewModel getUserIdentityConflictTotals(
    IAuthenticatedUser user)
  {
    verifyFeatureEnabled();
    // Unresolved conflicts come back grouped by failure type, while acknowledged conflicts come
    // back as one Long total. Both go into the same view model.
    var totalFailuresByType = m_userIdentityConflictService.calculateTotalUnresolvedConflictsCountPerFailureType(user);
    Long acknowledgedConflicts = m_userIdentityConflictService.calculateTotalAcknowledgedConflicts(user);
    return new SystemUserIdentityConflictTotalsViewModel(totalFailuresByType, acknowledgedConflicts);
  }

  @RemotedMethod
  @Instrumented("api.webClient.retryUserIdentityMigration")
  public void retryUserIdentityMigration(
    IAuthenticatedUser user,
    LocalizationInfo localizationInfo,
    @PayloadParameter(value = "ids", required = true) List<Integer> ids)
  {
    verifyFeatureEnabled();
    // The required ids list is passed to the service unchanged with the user. The same pattern
    // holds for acknowledge and reevaluate below.
    m_userIdentityConflictService.retryConflicts(user, ids);
  }

  @RemotedMethod
  @Instrumented("api.webClient.acknowledgeUserIdentityConflicts")
  public void acknowledgeUserIdentityConflicts(
    IAuthenticatedUser user,
    LocalizationInfo localizationInfo,
    @PayloadParameter(value = "ids", required = true) List<Integer> ids)
  {
    verifyFeatureEnabled();
    m_userIdentityConflictService.acknowledgeConflicts(user, ids);
  }

  @RemotedMethod
  @Instrumented("api.webClient.reevaluateUserIdentityConflicts")
  public void reevaluateUserIdentityConflicts(
    IAuthenticatedUser user,
    LocalizationInfo localizationInfo,
    @PayloadParameter(value = "ids", required = true) List<Integer> ids)
  {
    verifyFeatureEnabled();
    m_userIdentityConflictService.reevaluateConflicts(user, ids);
  }

  // This method has its own ApiRegistry entry, which differs from the class-level one: SLOW
  // latency and an AuthnService dependency instead of FAST with no dependencies.
  @ApiRegistry(
    teamAlias = "coresvcsauth",
    criticalityProfile = ApiRegistry.CriticalityProfile.DEFAULT,
    latencyProfile = ApiRegistry.LatencyProfile.SLOW,
    dependencies = "AuthnService",
    supports = "ResolveIdentityMigrationConflicts"
  )
  @RemotedMethod
  @Instrumented("api.webClient.resolveAmbiguousUserIdentityConflict")
  public void resolveAmbiguousUserIdentityConflict(
    IAuthenticatedUser user,
    LocalizationInfo localizationInfo,
    @PayloadParameter(value = "id", required = true) Integer conflictId,
    @PayloadParameter(value = "dataRecordId", required = true) Integer dataRecordId)
  {
    verifyFeatureEnabled();
    // Both ids are required payloads. The conflict id and the chosen data record id are passed to
    // the service in that order.
    m_userIdentityConflictService.resolveAmbiguousUserIdentityConflict(
      user,
      conflictId,
      dataRecordId);
  }

  // Shared guard that throws FeatureNotEnabledException naming IdentityMigration whenever the
  // configuration says no migration is in progress. Each caller runs it before any service call,
  // so no request reaches the conflict, scheduling or session services outside a migration.
  private void verifyFeatureEnabled()
  {
    if (!m_userIdentityConfiguration.isUserIdentityMigrationInProgress())
    {
      throw new FeatureNotEnabledException("IdentityMigration");
    }
  }
}
