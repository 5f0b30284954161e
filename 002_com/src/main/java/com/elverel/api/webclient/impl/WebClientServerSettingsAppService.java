/*
 * Serves the web client's remoted calls that read and change server-wide settings, list locales,
 * languages and time zones, inspect worker processes, and queue on-demand background jobs. Each
 * public method passes the caller's authenticated user to the services that need it. It either
 * builds a view model from the admin, licensing, scheduling, localization and configuration
 * services, or forwards a change to them. The two time-zone lists are built on their first request
 * and then reused for the life of the instance; every other read is recomputed on each call.
 * Setting updates are checked and routed by setting name or setting type before any service is
 * called.
 */
package com.elverel.api.webclient.impl;

import com.google.common.base.Suppliers;
import com.google.common.collect.ImmutableSet;
import com.vallalor.core.config.IAppConfig;
import com.vallalor.modules.apiregistry.ApiRegistry;
import com.elverel.api.shared.viewmodels.configuration.LocalAuthenticationConfigurationViewModel;
import com.elverel.api.util.ClientAppUtils;
import com.elverel.api.webclient.util.ConfigurationHelper;
import com.elverel.api.webclient.util.IServerSettingUpdater;
import com.elverel.api.webclient.viewmodels.AuthViewModel;
import com.elverel.api.webclient.viewmodels.CustomLogoViewModel;
import com.elverel.api.webclient.viewmodels.CustomizationViewModel;
import com.elverel.api.webclient.viewmodels.LanguageListViewModel;
import com.elverel.api.webclient.viewmodels.LanguageViewModel;
import com.elverel.api.webclient.viewmodels.LocaleListViewModel;
import com.elverel.api.webclient.viewmodels.LocaleViewModel;
import com.elverel.api.webclient.viewmodels.PreloginCustomizationViewModel;
import com.elverel.api.webclient.viewmodels.RefreshTokenCountViewModel;
import com.elverel.api.webclient.viewmodels.ScheduleDetailsViewModel;
import com.elverel.api.webclient.viewmodels.ScheduleFrequencyModel;
import com.elverel.api.webclient.viewmodels.ServerSettingsInfoViewModel;
import com.elverel.api.webclient.viewmodels.ServerSettingsUnauthenticatedViewModel;
import com.elverel.api.webclient.viewmodels.ServerSettingsViewModel;
import com.elverel.api.webclient.viewmodels.TimeZoneListViewModel;
import com.elverel.api.webclient.viewmodels.TimeZoneViewModel;
import com.elverel.api.webclient.viewmodels.WorkerProcessInfoListViewModel;
import com.elverel.api.webclient.viewmodels.WorkerProcessInfoViewModel;
import com.elverel.api.webclient.viewmodels.WorkerProcessStatusViewModel;
import com.elverel.app.vizportal.exceptions.errorcodes.VizportalErrorCode;
import com.elverel.core.FeatureFlags;
import com.elverel.core.configuration.GlobalSetting;
import com.elverel.core.configuration.IGlobalSettingService;
import com.elverel.core.configuration.ITimeZoneService;
import com.elverel.core.localization.IInternationalizationService;
import com.elverel.core.localization.IL10nInfo;
import com.elverel.domain.LocalizationInfo;
import com.elverel.domain.admin.IAdminService;
import com.elverel.domain.admin.IServerSettings;
import com.elverel.domain.admin.IServerSettingsUnauthenticated;
import com.elverel.domain.admin.IWorkerFilestoreProcessStatus;
import com.elverel.domain.admin.IWorkerProcessInfo;
import com.elverel.domain.admin.IWorkerProcessStatus;
import com.elverel.domain.backgroundjobs.IActiveDirectorySyncScheduleManager;
import com.elverel.domain.backgroundjobs.IDataMonitoringBackgroundJobService;
import com.elverel.domain.backgroundjobs.IDataRecommendationsBackgroundJobService;
import com.elverel.domain.backgroundjobs.ISchedule;
import com.elverel.domain.backgroundjobs.IScheduleRecurrence;
import com.elverel.domain.backgroundjobs.ISchedulingService;
import com.elverel.domain.backgroundjobs.IVizRecommendationsBackgroundJobService;
import com.elverel.domain.backgroundjobs.ScheduleAttributes;
import com.elverel.domain.backgroundjobs.ScheduleFrequency;
import com.elverel.domain.backgroundjobs.SystemScheduleConstants;
import com.elverel.domain.commenting.utils.TimeFormats;
import com.elverel.domain.exceptions.ForbiddenOperationException;
import com.elverel.domain.exceptions.InvalidParameterException;
import com.elverel.domain.exceptions.NotFoundException;
import com.elverel.domain.exceptions.errorcodes.CommonErrorCode;
import com.elverel.domain.licensing.IServerLicenseService;
import com.elverel.domain.site.ISiteSettingsService;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.domain.user.auth.IAuthenticationConfigurationService;
import com.elverel.domain.user.auth.IRefreshTokenService;
import com.elverel.domain.user.configuration.ILocalAuthenticationConfiguration;
import com.elverel.instrumentation.Instrumented;
import com.elverel.webclient.PayloadParameter;
import com.elverel.webclient.RemotedMethod;
import com.elverel.webclient.WebClientApiMethodCollection;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.NoSuchElementException;
import java.util.Set;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;
import java.util.function.Supplier;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * Holds no mutable state of its own: all fields are final and set in the constructor, and the only
 * lazily filled values sit inside the two memoizing suppliers.
 */
@ApiRegistry(teamAlias = "seamlessexperience")
@WebClientApiMethodCollection
public class WebClientServerSettingsAppService
{
    /**
     * Application configuration, read for flags, branding, logo, notification and device-size
     * values on many calls, not only at construction.
     */
    private final IAppConfig m_app;
    private final IActiveDirectorySyncScheduleManager m_activeDirectorySyncScheduleProxy;
    /**
     * Handles the schedule-frequency setting names it reports as valid;
     * updateScheduleFrequencyServerSetting checks it before the recommendations updater.
     */
    private final ActiveDirectorySyncFrequencyUpdater m_activeDirectorySyncFrequencyUpdater;
    /**
     * Second candidate for schedule-frequency updates, consulted only when the Active Directory
     * updater does not recognise the setting name.
     */
    private final RecommendationsTrainerFrequencyUpdater m_recommendationsTrainerFrequencyUpdater;
    /**
     * Receives every boolean setting update unchanged; any name validation for those settings
     * happens inside this updater, not here.
     */
    private final IServerSettingUpdater<Boolean> m_booleanSettingsUpdater;
    private final IAdminService m_adminService;
    private final IServerLicenseService m_serverLicenseService;
    private final IInternationalizationService m_i18nService;
    private final IGlobalSettingService m_globalSettingService;
    private final IRefreshTokenService m_refreshTokenService;
    private final ISchedulingService m_schedulingService;
    private final IDataRecommendationsBackgroundJobService m_dataRecommendationsJobService;
    private final IVizRecommendationsBackgroundJobService m_vizRecommendationsJobService;
    private final IDataMonitoringBackgroundJobService m_dataMonitoringJobService;
    private final ITimeZoneService m_timeZoneService;
    private final IAuthenticationConfigurationService m_authenticationConfigService;
    private final ILocalAuthenticationConfiguration m_localAuthConfig;
    private final ISiteSettingsService m_siteSettingsService;
    /**
     * Read once from "saas.enabled" and used only to pick the product string returned to
     * unauthenticated callers.
     */
    private final boolean m_isOnlineEnvironment;
    /**
     * Guava-memoized supplier adapted to java.util.function.Supplier, so the full JDK time-zone
     * list is built on the first call and the same object is returned afterwards.
     */
    private final Supplier<TimeZoneListViewModel> m_timeZoneListViewModel;
    /**
     * Memoized like the user list, but its generator can throw when the Hyper_TimeZoneOverride
     * flag is off; Guava caches only a successful result, so a failed call is retried on the next
     * request.
     */
    private final Supplier<TimeZoneListViewModel> m_siteTimeZoneListViewModel;
    /**
     * Read once at construction, so a change to the AdminSelfServiceSchedules flag only takes
     * effect for a new instance; it is passed into every ScheduleDetailsViewModel this class
     * builds.
     */
    private final boolean m_adminSelfServiceSchedulesEnabled;

    private static final Logger LOGGER = LoggerFactory.getLogger(WebClientServerSettingsAppService.class);

    /**
     * Injected by Spring. Besides storing its dependencies, it evaluates the two configuration
     * flags once and wraps both time-zone generators in memoizing suppliers, so neither list is
     * built until it is first requested.
     */
    @Autowired
    public WebClientServerSettingsAppService(IAppConfig app,
                                             IActiveDirectorySyncScheduleManager activeDirectorySyncScheduleProxy,
                                             ActiveDirectorySyncFrequencyUpdater activeDirectorySyncFrequencyUpdater,
                                             IServerSettingUpdater<Boolean> webClientBooleanSettingUpdater,
                                             IAdminService adminService,
                                             IServerLicenseService serverLicenseService,
                                             IInternationalizationService i18nService,
                                             ITimeZoneService timeZoneService,
                                             IGlobalSettingService globalSettingService,
                                             IRefreshTokenService refreshTokenService,
                                             ISchedulingService schedulingService,
                                             RecommendationsTrainerFrequencyUpdater recommendationsTrainerFrequencyUpdater,
                                             IAuthenticationConfigurationService authenticationConfigService,
                                             ILocalAuthenticationConfiguration localAuthConfig,
                                             IDataRecommendationsBackgroundJobService dataRecommendationsJobService,
                                             IVizRecommendationsBackgroundJobService vizRecommendationsJobService,
                                             IDataMonitoringBackgroundJobService dataMonitoringJobService,
                                             final ISiteSettingsService siteSettingsService
    )
    {
        m_app = app;
        m_activeDirectorySyncScheduleProxy = activeDirectorySyncScheduleProxy;
        m_activeDirectorySyncFrequencyUpdater = activeDirectorySyncFrequencyUpdater;
        m_booleanSettingsUpdater = webClientBooleanSettingUpdater;
        m_adminService = adminService;
        m_serverLicenseService = serverLicenseService;
        m_i18nService = i18nService;
        m_timeZoneService = timeZoneService;
        m_globalSettingService = globalSettingService;
        m_refreshTokenService = refreshTokenService;
        m_schedulingService = schedulingService;
        m_recommendationsTrainerFrequencyUpdater = recommendationsTrainerFrequencyUpdater;
        m_vizRecommendationsJobService = vizRecommendationsJobService;
        m_dataRecommendationsJobService = dataRecommendationsJobService;
        m_dataMonitoringJobService = dataMonitoringJobService;
        m_authenticationConfigService = authenticationConfigService;
        m_localAuthConfig = localAuthConfig;
        m_siteSettingsService = siteSettingsService;
        m_isOnlineEnvironment = m_app.getBool("saas.enabled");
        m_adminSelfServiceSchedulesEnabled = FeatureFlags.isFeatureFlagSet(m_app, "AdminSelfServiceSchedules");
        // The method reference to get turns the Guava supplier into the
        // java.util.function.Supplier the field is declared as, while keeping its one-time
        // evaluation.
        m_timeZoneListViewModel = Suppliers.memoize(this::generateAndCacheTimeZoneLists)::get;
        m_siteTimeZoneListViewModel = Suppliers.memoize(this::generateSiteTimeZoneLists)::get;
    }

    @Instrumented("api.webClient.getServerSettings")
    @ApiRegistry(teamAlias = "vizportal-frameworks",
        supports = "ConfigurationManagement",
        criticalityProfile = ApiRegistry.CriticalityProfile.DEFAULT,
        latencyProfile = ApiRegistry.LatencyProfile.FAST)
    @RemotedMethod
    public ServerSettingsViewModel getServerSettings(IAuthenticatedUser user)
    {
        // The settings are fetched with the caller's user, so any permission check that service
        // applies happens before the schedule lookups below.
        IServerSettings serverSettings = m_adminService.getServerSettings(user);
        boolean isGuestAllowed = m_serverLicenseService.allowsGuest();

        // A null schedule means none has been created yet; the model is then built from the
        // manager's default frequency instead, so the client always gets a frequency to display.
        ISchedule activeDirectorySyncSchedule = m_activeDirectorySyncScheduleProxy.getSchedule();
        ScheduleFrequencyModel activeDirectorySyncFrequencyModel = null;

        if (activeDirectorySyncSchedule != null)
        {
            // When a stored schedule exists, its recurrence details and its defined-by value are
            // wrapped together with the self-service schedules flag, and the schedule type is
            // converted to the name the client expects.
            activeDirectorySyncFrequencyModel = new ScheduleFrequencyModel(new ScheduleDetailsViewModel(activeDirectorySyncSchedule,
                                                                                                        activeDirectorySyncSchedule.getDefinedBy(),
                                                                                                        m_adminSelfServiceSchedulesEnabled),
                                                                           IScheduleRecurrence.ScheduleType.toScheduleTypeName(activeDirectorySyncSchedule.getScheduleType()));
        }
        else
        {
            // A default frequency carries its recurrence parts separately, so they are mapped one
            // by one: days of the week become names and the day of the month becomes a single
            // name.
            ScheduleFrequency activeDirectorySyncDefaultFrequency = m_activeDirectorySyncScheduleProxy.defaultFrequency();
            // Only the first element of the days-of-month collection is used, taken from its array
            // form; a null collection yields a null day, which is then passed to toDayOfMonthName.
            IScheduleRecurrence.DayOfMonth dayOfMonth = activeDirectorySyncDefaultFrequency.getRecurrenceDaysOfMonth() == null ? null : (IScheduleRecurrence.DayOfMonth) activeDirectorySyncDefaultFrequency.getRecurrenceDaysOfMonth().toArray()[0];
            activeDirectorySyncFrequencyModel =
            new ScheduleFrequencyModel(
                new ScheduleDetailsViewModel(
                    activeDirectorySyncDefaultFrequency.getStartTime(),
                    activeDirectorySyncDefaultFrequency.getEndTime(),
                    activeDirectorySyncDefaultFrequency.getRecurrenceMinuteInterval(),
                    ClientAppUtils.toDayOfWeekNames(activeDirectorySyncDefaultFrequency.getRecurrenceDaysOfWeek()),
                    ClientAppUtils.toDayOfMonthName(dayOfMonth)),
                IScheduleRecurrence.ScheduleType.toScheduleTypeName(activeDirectorySyncDefaultFrequency.getScheduleType()));
        }

        // Looked up by the same fixed name that resetRecommendationsSchedule uses. The result is
        // used directly with no default fallback, so this method expects that schedule to exist.
        ISchedule recommendationsTrainerSchedule = m_schedulingService.findScheduleByName("Recommendations Trainer Schedule");
        ScheduleFrequencyModel recommendationsTrainerFrequencyModel =
        new ScheduleFrequencyModel(
            new ScheduleDetailsViewModel(recommendationsTrainerSchedule, recommendationsTrainerSchedule.getDefinedBy(), m_adminSelfServiceSchedulesEnabled),
            IScheduleRecurrence.ScheduleType.toScheduleTypeName(recommendationsTrainerSchedule.getScheduleType()));

        // The guest flag comes from the license service rather than from the server settings, and
        // both frequency models go into one info view model that is then wrapped for the response.
        ServerSettingsInfoViewModel settingViewModel = new ServerSettingsInfoViewModel(serverSettings, isGuestAllowed,
                                                                                        activeDirectorySyncFrequencyModel, recommendationsTrainerFrequencyModel);
        return new ServerSettingsViewModel(settingViewModel);
    }

    @Instrumented("api.webClient.getServerSettingsUnauthenticated")
    @ApiRegistry(teamAlias = "vizportal-frameworks",
        supports = "LandingPage",
        criticalityProfile = ApiRegistry.CriticalityProfile.DEFAULT,
        latencyProfile = ApiRegistry.LatencyProfile.FAST)
    @RemotedMethod
    public ServerSettingsUnauthenticatedViewModel getServerSettingsUnauthenticated(LocalizationInfo effectiveLocalization)
    {
        // Takes no user, because it backs the sign-in page; only settings from the unauthenticated
        // settings object, branding and configuration values are returned.
        IServerSettingsUnauthenticated serverSettings = m_adminService.getServerSettingsUnauthenticated();
        String product = ConfigurationHelper.getProduct(m_isOnlineEnvironment);

        // The expiration stays null unless both conditions hold: the license has an expiration
        // date and the license service says to warn about it. The date is formatted as ISO 8601
        // before it is exposed.
        String expiration = null;
        Calendar licenseExpirationDate = m_serverLicenseService.getExpiration();
        String licenseExpiration = licenseExpirationDate == null ? null : TimeFormats.ISO8601.formatDate(licenseExpirationDate.getTime());
        if (m_serverLicenseService.warnExpiration() && licenseExpiration != null)
        {
            expiration = licenseExpiration;
        }

        // The auth view model is built from the unauthenticated settings' auth type. The phone and
        // tablet sizes are read from configuration on every call, not cached.
        AuthViewModel authViewModel = new AuthViewModel(serverSettings.getAuthType());
        return new ServerSettingsUnauthenticatedViewModel(serverSettings, authViewModel, product,
                                                          getCustomizationViewModel(),
                                                          m_authenticationConfigService.getDomainFamily(),
                                                          expiration,
                                                          effectiveLocalization,
                                                          getPreloginCustomizationViewModel(),
                                                          m_app.getInt("native_api.device_specific_dashboard_phone_size"),
                                                          m_app.getInt("native_api.device_specific_dashboard_tablet_size"),
                                                          m_authenticationConfigService.isPasswordResetEnabled());
    }

    /**
     * Each logo is null unless its ".custom" flag is set, so the client falls back to its built-in
     * logo for any slot left unconfigured.
     */
    private CustomizationViewModel getCustomizationViewModel()
    {
        return new CustomizationViewModel(getCustomLogoViewModel("wgserver.header_logo"),
                                          getCustomLogoViewModel("wgserver.sign_in_logo"),
                                          getCustomLogoViewModel("wgserver.compact_logo"),
                                          m_app.getString("wgserver.name"));
    }

    /**
     * Builds keys by appending suffixes to the prefix; for "wgserver.sign_in_logo" it reads
     * "wgserver.sign_in_logo.custom", then ".path", ".link", ".width" and ".height". If ".custom"
     * is false, no other key is read and null is returned.
     */
    private CustomLogoViewModel getCustomLogoViewModel(String settingPrefix)
    {
        boolean isCustom = m_app.getBool(settingPrefix + ".custom");
        if (!isCustom) {
            return null;
        }
        return new CustomLogoViewModel(m_app.getString(settingPrefix + ".path"),
                                       m_app.getString(settingPrefix + ".link"),
                                       m_app.getInt(settingPrefix + ".width"),
                                       m_app.getInt(settingPrefix + ".height"));
    }

    /**
     * The notification image URL and link are null whenever prelogin notifications are disabled,
     * but the reset-password URL is always read and returned.
     */
    private PreloginCustomizationViewModel getPreloginCustomizationViewModel()
    {
        boolean preloginNotificationsEnabled = m_app.getBool("wgserver.notifications.prelogin.enabled");
        return new PreloginCustomizationViewModel(preloginNotificationsEnabled ? m_app.getString("vizportal.prelogin_notification_img.url") : null,
                                                  preloginNotificationsEnabled ? m_app.getString("vizportal.prelogin_notification_img.link") : null,
                                                  m_app.getString("tsso.resetpasswordurl"));
    }

    @Instrumented("api.webClient.getLocalAuthenticationConfiguration")
    @RemotedMethod
    public LocalAuthenticationConfigurationViewModel getLocalAuthenticationConfiguration()
    {
        // Wraps the injected local authentication configuration directly, with no user argument
        // and no extra lookup.
        return new LocalAuthenticationConfigurationViewModel(m_localAuthConfig);
    }

    @Instrumented("api.webClient.getServerInfo")
    @RemotedMethod
    public WorkerProcessInfoListViewModel getServerInfo(IAuthenticatedUser user) throws Exception
    {
        // Each worker's type is rendered with toString and lowercased, so an enum value such as
        // FILESTORE becomes "filestore". getWorkerProcessStatus parses that form back with
        // Type.fromString.
        List<WorkerProcessInfoViewModel> workerProcessInfoList =
                m_adminService.getAllWorkerProcessInfos(user, false)
                              .stream()
                              .map(wpi -> new WorkerProcessInfoViewModel(wpi.getType().toString().toLowerCase(), wpi.getHost(), wpi.getPort(), wpi.isPreferred()))
                              .collect(Collectors.toList());
        // All hosts are fetched separately, so the client receives the host list alongside the
        // per-process entries.
        return new WorkerProcessInfoListViewModel(workerProcessInfoList, m_adminService.getAllHosts());
    }

    @Instrumented("api.webClient.getWorkerProcessStatus")
    @RemotedMethod
    public WorkerProcessStatusViewModel getWorkerProcessStatus(IAuthenticatedUser user, @PayloadParameter(value = "process", required = true) WorkerProcessInfoViewModel processInfo)
        throws Exception
    {
        // The client sends the type back as the string produced by getServerInfo; it is parsed
        // only to decide whether the filestore-specific status fields apply.
        final IWorkerProcessInfo.Type type = IWorkerProcessInfo.Type.fromString(processInfo.getType());
        if (type == IWorkerProcessInfo.Type.FILESTORE)
        {
            // For filestore processes the returned status is cast to the filestore subtype, so
            // that its pending and failed transfer counts and its sync timestamp can be copied
            // into the view model.
            final IWorkerFilestoreProcessStatus status = (IWorkerFilestoreProcessStatus)
                m_adminService.getWorkerProcessStatus(user, processInfo.getType(), processInfo.getHost(), processInfo.getPort());

            return new WorkerProcessStatusViewModel(
                status,
                status.getPendingTransfers(),
                status.getFailedTransfers(),
                status.getSyncTimestamp());
        }
        else
        {
            // Any other process type gets only the common status, and the three filestore-only
            // fields are passed as null.
            final IWorkerProcessStatus status = m_adminService
                .getWorkerProcessStatus(user, processInfo.getType(), processInfo.getHost(), processInfo.getPort());

            return new WorkerProcessStatusViewModel(status, null, null, null);
        }
    }

    @Instrumented("api.webClient.getTotalRefreshTokenCount")
    @RemotedMethod
    public RefreshTokenCountViewModel getTotalRefreshTokenCount(IAuthenticatedUser user)
    {
        // Passes the user through, so any scoping of the count by caller is decided by the refresh
        // token service.
        return new RefreshTokenCountViewModel(m_refreshTokenService.getTotalRefreshTokenCount(user));
    }

    @Instrumented("api.webClient.getLocales")
    @RemotedMethod
    public LocaleListViewModel getLocales(IAuthenticatedUser user, LocalizationInfo localizationInfo)
    {
        // Display names are produced in the caller's language, not in each locale's own language,
        // and the list is sorted by that localized name.
        List<LocaleViewModel> localeViewModelList = new ArrayList<>();
        Locale userLanguage;
        // A code containing an underscore is split into language and country: "en_US" becomes
        // Locale("en", "US"). Any parts after the second segment are ignored, and a code without
        // an underscore such as "fr" becomes a language-only locale.
        if (localizationInfo.getLanguageCode().contains("_"))
        {
            String[] languageCountry = localizationInfo.getLanguageCode().split("_");
            String language = languageCountry[0];
            String country = languageCountry[1];
            userLanguage = new Locale(language, country);
        }
        else
        {
            userLanguage = new Locale(localizationInfo.getLanguageCode());
        }

        // For a caller with "fr", an English-United States locale gets its French display name,
        // while its toString form such as "en_US" is kept as the identifier the client sends back.
        for (Locale locale : m_i18nService.getSupportedLocales())
        {
            LocaleViewModel localeViewModel = new LocaleViewModel(
                locale.getDisplayName(userLanguage),
                locale.toString());
            localeViewModelList.add(localeViewModel);
        }

        // The sort is plain String ordering on display names, so it is case-sensitive and not
        // locale-aware collation.
        localeViewModelList.sort(Comparator.comparing(LocaleViewModel::getDisplayName));

        return new LocaleListViewModel(localeViewModelList);
    }

    @Instrumented("api.webClient.getLanguages")
    @RemotedMethod
    public LanguageListViewModel getLanguages(IAuthenticatedUser user)
    {
        // The languages keep the order the internationalization service returns; unlike
        // getLocales, no sorting is applied here.
        List<LanguageViewModel> languageViewModelList = new ArrayList<>();
        for (IL10nInfo language : m_i18nService.getSupportedLanguages())
        {
            LanguageViewModel languageViewModel = new LanguageViewModel(
                language.getLanguageId(),
                language.getDisplayName(),
                language.getLocaleId());
            languageViewModelList.add(languageViewModel);
        }

        return new LanguageListViewModel(languageViewModelList);
    }

    /**
     * Returns a list of server-side time zones available for users to configure their own preference to,
     * sorted by offset from GMT.
     */
    @Instrumented("api.webClient.getUserSelectableTimeZones")
    @ApiRegistry(teamAlias = "vizportal-frameworks",
        supports = "ConfigurationManagement",
        criticalityProfile = ApiRegistry.CriticalityProfile.DEFAULT,
        latencyProfile = ApiRegistry.LatencyProfile.FAST)
    @RemotedMethod
    public TimeZoneListViewModel getUserSelectableTimeZones()
    {
        // Returns the memoized list, so the JDK time-zone scan runs at most once per instance and
        // later calls cost only the supplier lookup.
        return m_timeZoneListViewModel.get();
    }

    @Instrumented("api.webClient.getUserSelectableSiteTimeZones")
    @ApiRegistry(teamAlias = "vizportal-frameworks",
        supports = "ConfigurationManagement",
        criticalityProfile = ApiRegistry.CriticalityProfile.DEFAULT,
        latencyProfile = ApiRegistry.LatencyProfile.FAST)
    @RemotedMethod
    public TimeZoneListViewModel getUserSelectableSiteTimeZones()
    {
        // Every call throws the generator's forbidden-operation error while Hyper_TimeZoneOverride
        // is off, because a failed generation is not cached.
        return m_siteTimeZoneListViewModel.get();
    }

    /**
     * Builds the site-level list in three steps: it checks the feature flag, picks a default zone
     * the site settings service supports, and converts the service's available zones, sorted by
     * raw offset, into view models.
     */
    private TimeZoneListViewModel generateSiteTimeZoneLists() {
        // Checked before any time-zone work, so with the flag off neither the server zone nor the
        // available zones are looked up.
        if (!FeatureFlags.isFeatureFlagSet(m_app, "Hyper_TimeZoneOverride")) {
            LOGGER.error("Hyper_TimeZoneOverride feature is not enabled, cannot get the list of available site time zones");
            throw new ForbiddenOperationException(CommonErrorCode.FEATURE_NOT_ENABLED, "Hyper_TimeZoneOverride feature is not enabled, cannot get the list of available site time zones");
        }

        // The server GUI time zone is the preferred default, but only if the site settings service
        // reports its ID as supported; otherwise UTC is used so the default is an entry the site
        // can accept.
        final TimeZoneViewModel serverTimeZone = getServerTimeZone();
        final TimeZoneViewModel timeZoneViewModelFromTimeZone;

        if (!m_siteSettingsService.isTimeZoneSupported(serverTimeZone.getTimeZoneId())) {
            LOGGER.error("server timetimeZoneViewModelFromTimeZone zone {} is not understood by Hyper, that should not be possible. Will use UTC",
                         serverTimeZone.getTimeZoneId());
            timeZoneViewModelFromTimeZone = timeZoneViewModelFromTimeZone(TimeZone.getTimeZone("UTC"));
        } else {
            timeZoneViewModelFromTimeZone = serverTimeZone;
        }

        // Sorting by raw offset leaves zones with equal offsets in the order the service returned
        // them, since List.sort is stable.
        final List<TimeZone> timeZones = m_siteSettingsService.getAvailableTimeZones();
        timeZones.sort(Comparator.comparingInt(TimeZone::getRawOffset));

        final List<TimeZoneViewModel> timeZoneViewModels = timeZones.stream()
                                                                    .map(this::timeZoneViewModelFromTimeZone)
                                                                    .collect(Collectors.toList());

        // The first argument is the "extra" list, left empty here, so every supported site zone
        // goes into the curated slot and the chosen default comes last.
        return new TimeZoneListViewModel(new ArrayList<>(), timeZoneViewModels, timeZoneViewModelFromTimeZone);
    }

    /**
     * Splits all time zones known to the JDK into a curated list and an extra list, both ordered
     * by raw offset, and pairs them with the server's GUI time zone as the default.
     */
    protected TimeZoneListViewModel generateAndCacheTimeZoneLists() {

        List<TimeZoneViewModel> timeZoneViewModelListExtra = new ArrayList<>();
        List<TimeZoneViewModel> timeZoneViewModelListCurated = new ArrayList<>();

        // Special cased time zone prefixes we wish to not display in the "curated" list
        Set<String> additionalCuratingConditions = new HashSet<>();
        additionalCuratingConditions.add("SystemV/");
        additionalCuratingConditions.add("Etc/");
        additionalCuratingConditions.add("US/");

        // UTC is a special case that we never want inside of the "extra", it will always be curated
        String timeZoneIdUTC = "UTC";

        // Unlike the site list, the server zone is used as the default as it is, without a support
        // check or a UTC fallback.
        TimeZoneViewModel serverTimeZone = getServerTimeZone();
        List<TimeZone> timeZones = new ArrayList<>();
        // Add each offical time zone ID to the list
        Arrays.stream(getTimeZoneIDs())
                .forEach(timeZoneID -> timeZones.add(TimeZone.getTimeZone(timeZoneID)));
        // Sort it by raw offset (time from GMT)
        timeZones.sort((TimeZone t1, TimeZone t2) -> Integer.compare(t1.getRawOffset(), t2.getRawOffset()));

        // Add each ViewModel object to the appropriate list ("extra" or "curated")
        timeZones.forEach((timeZone) -> {
            // Examples: "America/New_York" meets the conditions and is curated; "US/Eastern" and
            // "Etc/GMT+5" have excluded prefixes and go to extra; "EST" has no slash and goes to
            // extra; "UTC" has no slash but is curated by the exact-match check.
            var timeZoneViewModel = timeZoneViewModelFromTimeZone(timeZone);
            if (meetsCuratingConditions(additionalCuratingConditions, timeZone.getID()) || timeZone.getID().equals(timeZoneIdUTC))
            {
                timeZoneViewModelListCurated.add(timeZoneViewModel);
            }
            else
            {
                timeZoneViewModelListExtra.add(timeZoneViewModel);
            }
        });

        return new TimeZoneListViewModel(timeZoneViewModelListExtra, timeZoneViewModelListCurated, serverTimeZone);
    }

    /**
     * Converts the raw offset from milliseconds to whole minutes, so a zone five hours behind GMT
     * (-18000000 ms) gets -300. The display name comes from WebClientAppUtils, and the ID is kept
     * as the value the client stores.
     */
    private TimeZoneViewModel timeZoneViewModelFromTimeZone(TimeZone timeZone) {
        return new TimeZoneViewModel(
                WebClientAppUtils.getTimeZoneDisplayName(timeZone),
                timeZone.getID(),
                (int) TimeUnit.MILLISECONDS.toMinutes(timeZone.getRawOffset()));
    }

    private TimeZoneViewModel getServerTimeZone()
    {
        // The single source of the server default for both time-zone lists; the site list may
        // replace it with UTC.
        TimeZone serverTimeZone = m_timeZoneService.getGUITimeZone();
        return timeZoneViewModelFromTimeZone(serverTimeZone);
    }

    private String[] getTimeZoneIDs()
    {
        // Returns the JDK's full set of time-zone IDs; both list generation and the curating check
        // read it.
        return TimeZone.getAvailableIDs();
    }

    // Helper method to determine if time zones belong in "extra" or "curated"
    // I.e. Are they not SystemV, not some weird "Etc./" scheme, not GMT, & very much in the available IDs?
    private boolean meetsCuratingConditions(Set<String> additionalCuratingConditions, String timeZoneID) {
       // The prefix tested against the exclusion set includes the first slash, so
       // "America/Argentina/Buenos_Aires" is checked as "America/". An ID without a slash fails at
       // the first condition, before substring runs. The last condition checks membership in the
       // JDK's available IDs.
       return timeZoneID.contains("/") &&
               !additionalCuratingConditions.contains(timeZoneID.substring(0, timeZoneID.indexOf("/") + 1)) &&
               ImmutableSet.copyOf(getTimeZoneIDs()).contains(timeZoneID);
    }

    @Instrumented("api.webClient.updateScheduleFrequencyServerSetting")
    @ApiRegistry(teamAlias = "vizportal-frameworks",
        supports = "ConfigurationManagement",
        criticalityProfile = ApiRegistry.CriticalityProfile.DEFAULT,
        latencyProfile = ApiRegistry.LatencyProfile.FAST)
    @RemotedMethod
    public void updateScheduleFrequencyServerSetting(
        IAuthenticatedUser user,
        @PayloadParameter(value = "setting", required = true) String name,
        @PayloadParameter(value = "value", required = true) ScheduleFrequencyModel frequency)
    {
        // The start time is checked before the setting name, so a request with a missing start
        // time is rejected even when the name is unknown.
        if (frequency.getScheduleDetails().startTime == null)
        {
            throw new InvalidParameterException(VizportalErrorCode.MISSING_CONFIGURATION, "startTime in schedule details cannot be null");
        }

        // Names are matched against each updater's own valid set in turn; the Active Directory
        // updater is asked first, so a name listed by both would go to it. A name neither updater
        // knows is reported as not found.
        if (m_activeDirectorySyncFrequencyUpdater.getValidSettingNames().contains(name))
        {
            m_activeDirectorySyncFrequencyUpdater.updateServerSetting(user, name, frequency);
        }
        else if (m_recommendationsTrainerFrequencyUpdater.getValidSettingNames().contains(name))
        {
            m_recommendationsTrainerFrequencyUpdater.updateServerSetting(user, name, frequency);
        }
        else
        {
            throw new NotFoundException(VizportalErrorCode.NOT_A_SUPPORTED_CONTENT_TYPE, "Invalid name:" + name);
        }
    }

    @Instrumented("api.webClient.updateBooleanServerSetting")
    @ApiRegistry(teamAlias = "vizportal-frameworks",
        supports = "ConfigurationManagement",
        criticalityProfile = ApiRegistry.CriticalityProfile.DEFAULT,
        latencyProfile = ApiRegistry.LatencyProfile.FAST)
    @RemotedMethod
    public void updateBooleanServerSetting(
        IAuthenticatedUser user,
        @PayloadParameter(value = "setting", required = true) String name,
        @PayloadParameter(value = "value", required = true) Boolean value)
    {
        // Passes name and value through unchanged; this method adds no checks of its own.
        m_booleanSettingsUpdater.updateServerSetting(user, name, value);
    }

    @Instrumented("api.webClient.updateStringServerSetting")
    @ApiRegistry(teamAlias = "vizportal-frameworks",
        supports = "ConfigurationManagement",
        criticalityProfile = ApiRegistry.CriticalityProfile.DEFAULT,
        latencyProfile = ApiRegistry.LatencyProfile.FAST)
    @RemotedMethod
    public void updateStringServerSetting(
        IAuthenticatedUser user,
        @PayloadParameter(value = "setting", required = true) String name,
        @PayloadParameter(value = "value", required = true) String value)
    {
        // Checks run in a fixed order: an unknown name, then a boolean-typed setting, then the
        // SignInNote flag for the two sign-in note settings. Nothing is written unless all three
        // pass.
        final ServerSetting serverSetting = ServerSetting.fromString(name);
        if (serverSetting == null)
        {
            throw new NotFoundException(VizportalErrorCode.NOT_A_SUPPORTED_CONTENT_TYPE, "Unknown setting:" + name);
        }

        GlobalSetting.Setting globalSetting = serverSetting.getGlobalSetting();

        // Boolean settings must go through updateBooleanServerSetting; rejecting them here stops a
        // boolean from being stored through the generic string setter.
        if (globalSetting.type == GlobalSetting.Type.BOOLEAN)
        {
            // Boolean settings cannot be set with this endpoint.
            throw new NotFoundException(VizportalErrorCode.NOT_A_SUPPORTED_CONTENT_TYPE, "Invalid type for setting:" + name);
        }

        // Only the sign-in note text and URL depend on the SignInNote flag; every other string
        // setting can be changed whatever its value.
        if ((globalSetting == GlobalSetting.Setting.SIGN_IN_NOTE_TEXT ||
             globalSetting == GlobalSetting.Setting.SIGN_IN_NOTE_URL) &&
            !FeatureFlags.isFeatureFlagSet(m_app, "SignInNote"))
        {
            throw new ForbiddenOperationException(CommonErrorCode.FEATURE_NOT_ENABLED,
                                                  "SignInNote must be enabled to set the sign in note global settings");
        }

        try
        {
            // Locale and language settings go to the internationalization service, which takes the
            // raw string value; every other non-boolean type is stored as a string global setting.
            if (globalSetting.type == GlobalSetting.Type.LOCALE)
            {
                m_i18nService.setDefaultLocale(user, value);
            }
            else if (globalSetting.type == GlobalSetting.Type.LANGUAGE)
            {
                m_i18nService.setDefaultLanguage(user, value);
            }
            else
            {
                m_globalSettingService.setString(user, globalSetting, value);
            }
        }
        catch (NoSuchElementException e)
        {
            // A NoSuchElementException from any of the three setters is turned into an
            // invalid-parameter error that carries the setting name and the original message.
            throw new InvalidParameterException(VizportalErrorCode.MISSING_CONFIGURATION, String.format("Setting %s could not be updated: %s", name, e.getMessage()));
        }
    }

    @Instrumented("api.webClient.runActiveDirectoryGroupsSyncTask")
    @ApiRegistry(teamAlias = "usrgrplicensemgmt",
        supports = "LegacyServer AD Sync",
        criticalityProfile = ApiRegistry.CriticalityProfile.DEFAULT,
        latencyProfile = ApiRegistry.LatencyProfile.FAST,
        dependencies = "ActiveDirectory")
    @RemotedMethod
    public void runActiveDirectoryGroupsSyncTask(IAuthenticatedUser user)
    {
        LOGGER.info("Triggering on demand sync for all Active directory groups setup for scheduled sync");
        // A default schedule and task are created first if none exists, so an on-demand sync also
        // works on a server where no sync schedule was ever saved. The schedule is then run by
        // name.
        ISchedule schedule =  m_activeDirectorySyncScheduleProxy.createDefaultScheduleAndTaskIfNotExists(user);
        m_schedulingService.runSchedule(user, schedule.getName());
    }

    @Instrumented("api.webClient.runRecommendationsTrainerTask")
    @ApiRegistry(teamAlias = "ai-recommendations",
        supports = "Recommendations",
        criticalityProfile = ApiRegistry.CriticalityProfile.DEFAULT,
        latencyProfile = ApiRegistry.LatencyProfile.SLOW)
    @RemotedMethod
    public void runRecommendationsTrainerTask(IAuthenticatedUser user)
    {
        LOGGER.info("Received on-demand recommendations trainer job request for all sites");
        // Only queues the job for every site, so the call returns without waiting for training to
        // run.
        m_dataRecommendationsJobService.queueJobForAllSites(user);
    }

    @Instrumented("api.webClient.runRecommendationsTrainerTaskForSite")
    @ApiRegistry(teamAlias = "ai-recommendations",
        supports = "Recommendations",
        criticalityProfile = ApiRegistry.CriticalityProfile.DEFAULT,
        latencyProfile = ApiRegistry.LatencyProfile.SLOW)
    @RemotedMethod
    public void runRecommendationsTrainerTaskForSite(IAuthenticatedUser user)
    {
        LOGGER.info("Received on-demand recommendations trainer job request for site id " + user.getSiteId());
        // The site comes from the authenticated user, so the job is queued for the site the caller
        // is signed in to.
        m_dataRecommendationsJobService.queueJobForCurrentSite(user);
    }

    @Instrumented("api.webClient.runRecommendationsTrainerTaskForSites")
    @ApiRegistry(teamAlias = "ai-recommendations",
        supports = "Recommendations",
        criticalityProfile = ApiRegistry.CriticalityProfile.DEFAULT,
        latencyProfile = ApiRegistry.LatencyProfile.SLOW)
    @RemotedMethod
    public void runRecommendationsTrainerTaskForSites(
        IAuthenticatedUser user,
        @PayloadParameter("siteIds") List<String> siteIds)
    {
        LOGGER.info("Received on-demand recommendations trainer job request for site ids " + siteIds.toString());
        // The string IDs from the payload are converted by WebClientAppUtils before queuing. The
        // full list is written to the info log first.
        m_dataRecommendationsJobService.queueJobForSites(user, WebClientAppUtils.fromListOfStrings(siteIds));
    }

    @Instrumented("api.webClient.runViewRecommendationsTrainerTask")
    @ApiRegistry(teamAlias = "ai-recommendations",
        supports = "Recommendations",
        criticalityProfile = ApiRegistry.CriticalityProfile.DEFAULT,
        latencyProfile = ApiRegistry.LatencyProfile.SLOW)
    @RemotedMethod
    public void runViewRecommendationsTrainerTask(IAuthenticatedUser user)
    {
        LOGGER.info("Received on-demand view recommendations trainer job request for all sites");
        // Same pattern as the data recommendations trigger, but it goes to the view
        // recommendations job service.
        m_vizRecommendationsJobService.queueJobForAllSites(user);
    }

    @Instrumented("api.webClient.runViewRecommendationsTrainerTaskForSite")
    @ApiRegistry(teamAlias = "ai-recommendations",
        supports = "Recommendations",
        criticalityProfile = ApiRegistry.CriticalityProfile.DEFAULT,
        latencyProfile = ApiRegistry.LatencyProfile.SLOW)
    @RemotedMethod
    public void runViewRecommendationsTrainerTaskForSite(IAuthenticatedUser user)
    {
        LOGGER.info("Received on-demand view recommendations trainer job request for site id " + user.getSiteId());
        // Queues for the caller's current site, with the site ID from the user written to the log.
        m_vizRecommendationsJobService.queueJobForCurrentSite(user);
    }

    @Instrumented("api.webClient.runViewRecommendationsTrainerTaskForSites")
    @ApiRegistry(teamAlias = "ai-recommendations",
        supports = "Recommendations",
        criticalityProfile = ApiRegistry.CriticalityProfile.DEFAULT,
        latencyProfile = ApiRegistry.LatencyProfile.SLOW)
    @RemotedMethod
    public void runViewRecommendationsTrainerTaskForSites(
        IAuthenticatedUser user,
        @PayloadParameter("siteIds") List<String> siteIds)
    {
        LOGGER.info("Received on-demand view recommendations trainer job request for site ids " + siteIds.toString());
        // Site IDs are converted the same way as for the data recommendations trainer before they
        // are queued.
        m_vizRecommendationsJobService.queueJobForSites(user, WebClientAppUtils.fromListOfStrings(siteIds));
    }
    @Instrumented("api.webClient.runDataMonitoringDataFetcherTaskForSheet")
    @ApiRegistry(
        teamAlias = "ai-uatu",
        supports = "DataMonitoring",
        criticalityProfile = ApiRegistry.CriticalityProfile.DEFAULT,
        latencyProfile = ApiRegistry.LatencyProfile.SLOW
    )
    @RemotedMethod
    public void runDataMonitoringDataFetcherTaskForSheet(IAuthenticatedUser user, @PayloadParameter("viewId") int viewId)
    {
        LOGGER.info("Received on-demand Data Monitoring data fetcher job request for view id {}.", viewId);
        // Queues a data fetch for a single view, identified by the integer view ID from the
        // payload.
        m_dataMonitoringJobService.queueJobForSheet(user, viewId);
    }

    @Instrumented("api.webClient.runDataMonitoringUpdateMonitoredSheetsTask")
    @ApiRegistry(
        teamAlias = "ai-uatu",
        supports = "DataMonitoring",
        criticalityProfile = ApiRegistry.CriticalityProfile.DEFAULT,
        latencyProfile = ApiRegistry.LatencyProfile.SLOW
    )
    @RemotedMethod
    public void runDataMonitoringUpdateMonitoredSheetsTask(IAuthenticatedUser user)
    {
        LOGGER.info("Received on-demand Data Monitoring UpdateMonitoredSheets job request.");
        // Queues the update job without a site scope; the per-site variant below scopes it to the
        // caller's site.
        m_dataMonitoringJobService.queueUpdateMonitoredSheetsJob(user);
    }
    @Instrumented("api.webClient.runDataMonitoringUpdateMonitoredSheetsTaskForSite")
    @ApiRegistry(
        teamAlias = "ai-uatu",
        supports = "DataMonitoring",
        criticalityProfile = ApiRegistry.CriticalityProfile.DEFAULT,
        latencyProfile = ApiRegistry.LatencyProfile.SLOW
    )
    @RemotedMethod
    public void runDataMonitoringUpdateMonitoredSheetsTaskForSite(IAuthenticatedUser user)
    {
        LOGGER.info("Received on-demand Data Monitoring UpdateMonitoredSheets job request for site id " + user.getSiteId());
        // The site is taken from the user, matching the other per-site triggers.
        m_dataMonitoringJobService.queueUpdateMonitoredSheetsJobForCurrentSite(user);
    }

    @Instrumented("api.webClient.runDataMonitoringReaperTask")
    @ApiRegistry(
        teamAlias = "ai-uatu",
        supports = "DataMonitoring",
        criticalityProfile = ApiRegistry.CriticalityProfile.DEFAULT,
        latencyProfile = ApiRegistry.LatencyProfile.SLOW
    )
    @RemotedMethod
    public void runDataMonitoringReaperTask(IAuthenticatedUser user)
    {
        LOGGER.info("Received on-demand Data Monitoring Reaper job request.");
        // Only queues the reaper job; what it removes is decided by the data monitoring job
        // service.
        m_dataMonitoringJobService.queueReaperJob(user);
    }

    @Instrumented("api.webClient.resetServerSettings")
    @ApiRegistry(teamAlias = "vizportal-frameworks",
        supports = "ConfigurationManagement",
        criticalityProfile = ApiRegistry.CriticalityProfile.DEFAULT,
        latencyProfile = ApiRegistry.LatencyProfile.FAST)
    @RemotedMethod
    public void resetServerSettings(IAuthenticatedUser user)
    {
        // Resets in three steps: global settings to their defaults, then the recommendations
        // trainer schedule, then the Active Directory sync schedule. If an earlier step throws,
        // the later ones do not run.
        m_globalSettingService.resetToDefault(user);
        resetRecommendationsSchedule(user);
        m_activeDirectorySyncScheduleProxy.reset(user);
    }

    private void resetRecommendationsSchedule(IAuthenticatedUser user)
    {
        LOGGER.info("Resetting Recommendations Trainer Schedule to default value");
        // Uses the same fixed schedule name as getServerSettings and expects the schedule to
        // exist, since its ID is read directly.
        ISchedule recommendationsTrainerSchedule = m_schedulingService.findScheduleByName("Recommendations Trainer Schedule");
        int id = recommendationsTrainerSchedule.getId();
        // The default attributes come from SystemScheduleConstants, so after a reset the schedule
        // matches the system default and not any admin-chosen frequency.
        ScheduleAttributes scheduleAttributes = SystemScheduleConstants.getDefaultRecommendationsTrainerScheduleAttributes();
        m_schedulingService.updateSchedule(user, id, scheduleAttributes);
    }
}
