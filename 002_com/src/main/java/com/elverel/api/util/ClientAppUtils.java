/*
 * Converts between request strings and domain values, and answers feature-flag questions for API
 * handlers. Static blocks build immutable two-way maps for site roles, days of month and days of
 * week when the class loads. Each from/to pair reads the two directions of one map, so string and
 * enum stay one-to-one, and unknown strings become InvalidParameterException. Other helpers read
 * path variables, parameters and client-certificate headers from servlet requests, copy
 * permissions into ExplicitPermission lists, format a localized retry-after text and choose an
 * extract task type. The per-user-site viz-recommendation check chains the server flags, the site
 * setting and the launch-control result.
 */
package com.elverel.api.util;

import com.google.common.collect.BiMap;
import com.google.common.collect.ImmutableBiMap;
import com.google.common.collect.ImmutableSet;
import com.newrelic.api.agent.Trace;
import com.vallalor.core.config.IAppConfig;
import com.elverel.app.vizportal.exceptions.errorcodes.VizportalErrorCode;
import com.elverel.core.localization.ILocalizedStrings;
import com.elverel.core.localization.LanguageCode;
import com.elverel.domain.FilterClause;
import com.elverel.domain.FilterParams;
import com.elverel.domain.authorization.ExplicitPermission;
import com.elverel.domain.authorization.IPermission;
import com.elverel.domain.authorization.IPermissionTemplate;
import com.elverel.domain.backgroundjobs.IScheduleRecurrence;
import com.elverel.domain.backgroundjobs.ITask;
import com.elverel.domain.content.dataconnections.IDataConnection;
import com.elverel.domain.content.datasources.IDatasource;
import com.elverel.domain.exceptions.InvalidParameterException;
import com.elverel.domain.exceptions.errorcodes.CommonErrorCode;
import com.elverel.domain.featureservice.IOnlineFeatureService;
import com.elverel.domain.site.ISiteService;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.domain.user.SiteRole;

import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumSet;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang.BooleanUtils;
import org.springframework.web.context.request.NativeWebRequest;
import org.springframework.web.servlet.HandlerMapping;

public class ClientAppUtils {

    /**
     * Maps every SiteRole except the excluded ones to its lowercased string identifier;
     * STRING_TO_SITE_ROLE is the inverse view used for parsing.
     */
    private static final BiMap<SiteRole, String> SITE_ROLE_TO_STRING;
    private static final BiMap<String, SiteRole> STRING_TO_SITE_ROLE;
    private static final String LANGUAGE_FILTER_CLAUSE = "language";

    static {
        // ImmutableBiMap rejects duplicate keys or values when built, so two roles whose
        // identifiers lowercase to the same text would fail class initialization.
        ImmutableBiMap.Builder<SiteRole, String> mapBuilder = new ImmutableBiMap.Builder<>();

        // blacklist - these enums wil not be included in the map and treated as
        // invalid
        Collection<Object> blacklistedSiteRoles = ImmutableSet.of(SiteRole.GUEST);

        for (SiteRole siteRole : SiteRole.values()) {
            if (!blacklistedSiteRoles.contains(siteRole)) {
                // Lowercasing here pairs with the lowercasing in fromSiteRoleName to make the
                // lookup case-insensitive.
                mapBuilder.put(siteRole, siteRole.getStrIdentifier().toLowerCase());
            }
        }
        SITE_ROLE_TO_STRING = mapBuilder.build();
        STRING_TO_SITE_ROLE = SITE_ROLE_TO_STRING.inverse();
    }

    /**
     * The input is lowercased before lookup, so any casing of a role identifier matches; GUEST and
     * any unknown text both throw InvalidParameterException with NOT_A_SITEROLE.
     */
    public static SiteRole fromSiteRoleName(String siteRoleName) {
        SiteRole role = STRING_TO_SITE_ROLE.get(siteRoleName.toLowerCase());
        if (role == null) {
            throw new InvalidParameterException(CommonErrorCode.NOT_A_SITEROLE,
                    "Unexpected value of site role: " + siteRoleName);
        }
        return role;
    }

    /**
     * Adds a language filter to the filter params if the {@link #LANGUAGE_FILTER_CLAUSE} doesn't already exist in
     * the client specified parameters.
     */
    public static void addLanguageFilterIfNotExists(FilterParams params, String language) {
        boolean alreadyExists = false;
        // Any clause whose field short name equals "language", ignoring case, counts whatever its
        // operator or value, so a client-supplied language filter is never replaced.
        for (FilterClause clause : params.clauses) {
            if (LANGUAGE_FILTER_CLAUSE.equalsIgnoreCase(clause.fieldShortName)) {
                alreadyExists = true;
                break;
            }
        }
        if (!alreadyExists) {
            FilterClause languageFilterClause =
                    new FilterClause(LANGUAGE_FILTER_CLAUSE, FilterClause.Operator.EQUALS, language);
            // Mutates the caller's clause list in place; the appended clause is language EQUALS
            // the given value.
            params.clauses.add(languageFilterClause);
        }
    }

    /**
     * Unwraps the servlet request and delegates to the HttpServletRequest overload.
     */
    public static Map<String, String> getPathVariables(NativeWebRequest webRequest) {
        HttpServletRequest httpServletRequest = webRequest.getNativeRequest(HttpServletRequest.class);
        return getPathVariables(httpServletRequest);
    }

    /**
     * Returns the URI template variables that Spring's handler mapping stores as a request
     * attribute; if no mapping set that attribute, getAttribute yields null and so does this
     * method.
     */
    public static Map<String, String> getPathVariables(HttpServletRequest httpServletRequest) {
        @SuppressWarnings("unchecked")
        Map<String, String> map = (Map<String, String>) (httpServletRequest
                .getAttribute(HandlerMapping.URI_TEMPLATE_VARIABLES_ATTRIBUTE));
        return map;
    }

    /**
     * Reads a query or form parameter from the underlying servlet request; the result is null when
     * the parameter is absent.
     */
    public static String getRequestParameter(NativeWebRequest webRequest, String parameterKey) {
        HttpServletRequest httpServletRequest = webRequest.getNativeRequest(HttpServletRequest.class);
        return httpServletRequest.getParameter(parameterKey);
    }

    public static String getCertificateFromHeader(HttpServletRequest request) throws Exception {

        // The certificate arrives with newlines and spaces percent-encoded; only lowercase %0a and
        // %20 are restored here, and any other escape stays as it is.
        String certificate = request.getHeader("X-Client-Certificate");

        certificate = certificate.replaceAll("%0a", "\n");
        certificate = certificate.replaceAll("%20", " ");
        return certificate;
    }

    /**
     * Returns the subject common name header as sent, or null when the header is absent.
     */
    public static String getCnFromRequest(HttpServletRequest request) throws Exception {
        return request.getHeader("X-Client-Subject-CN");
    }

    /**
     * Copies grantee id, grantee type, capability and permission from each entry into a new
     * ExplicitPermission, in iteration order; an empty collection gives an empty list.
     */
    public static List<ExplicitPermission> convertPermissionToExplicitPermission(Collection<IPermission> permissions) {
        List<ExplicitPermission> explicitPermissions = new ArrayList<>();

        for (IPermission permission : permissions) {
            ExplicitPermission explicitPermission = new ExplicitPermission(
                    permission.getGranteeId(),
                    permission.getGranteeType(),
                    permission.getCapability(),
                    permission.getPermission()
            );

            explicitPermissions.add(explicitPermission);
        }

        return explicitPermissions;
    }

    /**
     * Applies the same field-by-field copy as convertPermissionToExplicitPermission to permission
     * templates.
     */
    public static List<ExplicitPermission> convertPermissionTemplateToExplicitPermission(List<IPermissionTemplate> templates) {
        List<ExplicitPermission> explicitPermissions = new ArrayList<>();

        for (IPermissionTemplate template : templates) {
            ExplicitPermission explicitPermission = new ExplicitPermission(
                    template.getGranteeId(),
                    template.getGranteeType(),
                    template.getCapability(),
                    template.getPermission()
            );

            explicitPermissions.add(explicitPermission);
        }

        return explicitPermissions;

    }

    /**
     * Days 1 to 31 map to their decimal text and DAY_LAST maps to "Last"; lookups in both
     * directions are case-sensitive.
     */
    private static final BiMap<IScheduleRecurrence.DayOfMonth, String> DAY_OF_MONTH_TO_STRING;
    private static final BiMap<String, IScheduleRecurrence.DayOfMonth> STRING_TO_DAY_OF_MONTH;

    static {
        ImmutableBiMap.Builder<IScheduleRecurrence.DayOfMonth, String> mapBuilder = new ImmutableBiMap.Builder<>();
        mapBuilder.put(IScheduleRecurrence.DayOfMonth.DAY_1, "1");
        mapBuilder.put(IScheduleRecurrence.DayOfMonth.DAY_2, "2");
        mapBuilder.put(IScheduleRecurrence.DayOfMonth.DAY_3, "3");
        mapBuilder.put(IScheduleRecurrence.DayOfMonth.DAY_4, "4");
        mapBuilder.put(IScheduleRecurrence.DayOfMonth.DAY_5, "5");
        mapBuilder.put(IScheduleRecurrence.DayOfMonth.DAY_6, "6");
        mapBuilder.put(IScheduleRecurrence.DayOfMonth.DAY_7, "7");
        mapBuilder.put(IScheduleRecurrence.DayOfMonth.DAY_8, "8");
        mapBuilder.put(IScheduleRecurrence.DayOfMonth.DAY_9, "9");
        mapBuilder.put(IScheduleRecurrence.DayOfMonth.DAY_10, "10");
        mapBuilder.put(IScheduleRecurrence.DayOfMonth.DAY_11, "11");
        mapBuilder.put(IScheduleRecurrence.DayOfMonth.DAY_12, "12");
        mapBuilder.put(IScheduleRecurrence.DayOfMonth.DAY_13, "13");
        mapBuilder.put(IScheduleRecurrence.DayOfMonth.DAY_14, "14");
        mapBuilder.put(IScheduleRecurrence.DayOfMonth.DAY_15, "15");
        mapBuilder.put(IScheduleRecurrence.DayOfMonth.DAY_16, "16");
        mapBuilder.put(IScheduleRecurrence.DayOfMonth.DAY_17, "17");
        mapBuilder.put(IScheduleRecurrence.DayOfMonth.DAY_18, "18");
        mapBuilder.put(IScheduleRecurrence.DayOfMonth.DAY_19, "19");
        mapBuilder.put(IScheduleRecurrence.DayOfMonth.DAY_20, "20");
        mapBuilder.put(IScheduleRecurrence.DayOfMonth.DAY_21, "21");
        mapBuilder.put(IScheduleRecurrence.DayOfMonth.DAY_22, "22");
        mapBuilder.put(IScheduleRecurrence.DayOfMonth.DAY_23, "23");
        mapBuilder.put(IScheduleRecurrence.DayOfMonth.DAY_24, "24");
        mapBuilder.put(IScheduleRecurrence.DayOfMonth.DAY_25, "25");
        mapBuilder.put(IScheduleRecurrence.DayOfMonth.DAY_26, "26");
        mapBuilder.put(IScheduleRecurrence.DayOfMonth.DAY_27, "27");
        mapBuilder.put(IScheduleRecurrence.DayOfMonth.DAY_28, "28");
        mapBuilder.put(IScheduleRecurrence.DayOfMonth.DAY_29, "29");
        mapBuilder.put(IScheduleRecurrence.DayOfMonth.DAY_30, "30");
        mapBuilder.put(IScheduleRecurrence.DayOfMonth.DAY_31, "31");
        mapBuilder.put(IScheduleRecurrence.DayOfMonth.DAY_LAST, "Last");
        DAY_OF_MONTH_TO_STRING = mapBuilder.build();
        STRING_TO_DAY_OF_MONTH = DAY_OF_MONTH_TO_STRING.inverse();
    }

    /**
     * Null passes through as null, meaning no day was given; a known name such as "15" returns
     * DAY_15, while anything else, including "last" in lower case, throws NOT_A_DAY_OF_MONTH.
     */
    public static IScheduleRecurrence.DayOfMonth fromDayOfMonthName(String dayOfMonthName) {
        if (dayOfMonthName == null) {
            return null;
        }
        if (STRING_TO_DAY_OF_MONTH.containsKey(dayOfMonthName)) {
            return STRING_TO_DAY_OF_MONTH.get(dayOfMonthName);
        } else {
            throw new InvalidParameterException(VizportalErrorCode.NOT_A_DAY_OF_MONTH,
                                                "Unexpected value of day of month: " + dayOfMonthName);
        }
    }

    /**
     * Inverse of fromDayOfMonthName, e.g. DAY_LAST gives "Last".
     */
    public static String toDayOfMonthName(IScheduleRecurrence.DayOfMonth dayOfMonth) {
        return DAY_OF_MONTH_TO_STRING.get(dayOfMonth);
    }

    /**
     * Holds three-letter capitalized day abbreviations; as with the day-of-month map, lookup is
     * case-sensitive.
     */
    private static final BiMap<IScheduleRecurrence.DayOfWeek, String> DAY_OF_WEEK_TO_STRING;
    private static final BiMap<String, IScheduleRecurrence.DayOfWeek> STRING_TO_DAY_OF_WEEK;
    static {
        ImmutableBiMap.Builder<IScheduleRecurrence.DayOfWeek, String> mapBuilder = new ImmutableBiMap.Builder<>();
        mapBuilder.put(IScheduleRecurrence.DayOfWeek.SUN, "Sun");
        mapBuilder.put(IScheduleRecurrence.DayOfWeek.MON, "Mon");
        mapBuilder.put(IScheduleRecurrence.DayOfWeek.TUE, "Tue");
        mapBuilder.put(IScheduleRecurrence.DayOfWeek.WED, "Wed");
        mapBuilder.put(IScheduleRecurrence.DayOfWeek.THU, "Thu");
        mapBuilder.put(IScheduleRecurrence.DayOfWeek.FRI, "Fri");
        mapBuilder.put(IScheduleRecurrence.DayOfWeek.SAT, "Sat");
        DAY_OF_WEEK_TO_STRING = mapBuilder.build();
        STRING_TO_DAY_OF_WEEK = DAY_OF_WEEK_TO_STRING.inverse();
    }

    /**
     * Each name must match exactly, e.g. "Mon" but not "MON", and the first unknown name throws
     * NOT_A_DAY_OF_WEEK; duplicates collapse in the resulting EnumSet.
     */
    public static EnumSet<IScheduleRecurrence.DayOfWeek> fromDayOfWeekNames(List<String> dayOfWeekNames) {
        if (dayOfWeekNames == null) {
            return null;
        }

        List<IScheduleRecurrence.DayOfWeek> daysOfWeek = new ArrayList<>();
        for (String dayOfWeekName : dayOfWeekNames) {
            if (!STRING_TO_DAY_OF_WEEK.containsKey(dayOfWeekName)) {
                throw new InvalidParameterException(VizportalErrorCode.NOT_A_DAY_OF_WEEK,
                                                    "Unexpected value of day of week: " + dayOfWeekName);
            }
            daysOfWeek.add(STRING_TO_DAY_OF_WEEK.get(dayOfWeekName));
        }

        // EnumSet.copyOf throws on an empty collection, so an empty input list returns null, the
        // same as a null input.
        EnumSet<IScheduleRecurrence.DayOfWeek> days = null;
        if (!daysOfWeek.isEmpty()) {
            days = EnumSet.copyOf(daysOfWeek);
        }

        return days;
    }

    /**
     * Names come out in the enum's declaration order, not the order they were parsed in; a null
     * set returns null.
     */
    public static List<String> toDayOfWeekNames(EnumSet<IScheduleRecurrence.DayOfWeek> daysOfWeek) {
        if (daysOfWeek == null) {
            return null;
        }
        List<String> list = new ArrayList<>();
        for (IScheduleRecurrence.DayOfWeek dayOfWeek : daysOfWeek) {
            list.add(DAY_OF_WEEK_TO_STRING.get(dayOfWeek));
        }

        return list;
    }

    /**
     * Builds a localized wait text from whole hours and minutes and drops leftover seconds once
     * either is present; seconds appear only when the total is under a minute. E.g. 3725 s gives
     * hours 1 with remainder 125, then minutes 2, producing the hours text, a space and the
     * minutes text; 45 s gives only the seconds text; 0 gives an empty string.
     */
    public static String getThrottledRetryAfterString(long retryAfterSeconds, ILocalizedStrings localizedStrings, LanguageCode languageCode) {
        StringBuilder retryAfterString = new StringBuilder();

        int hours = 0;
        int minutes = 0;

        if (retryAfterSeconds >= 3600) {
            hours = (int) retryAfterSeconds / 3600;
            retryAfterString.append(localizedStrings.getPluralized("hours", languageCode, hours, hours));
            // Keeps only the sub-hour remainder for the minute step.
            retryAfterSeconds %= 3600;
        }

        if (retryAfterSeconds >= 60) {
            minutes = (int) retryAfterSeconds / 60;
            // A space separates the minutes text from a preceding hours text.
            if (hours > 0) {
                retryAfterString.append(" ");
                retryAfterString.append(localizedStrings.getPluralized("minutes", languageCode, minutes, minutes));
            } else {
                retryAfterString.append(localizedStrings.getPluralized("minutes", languageCode, minutes, minutes));
            }
            // Zeroing here discards the leftover seconds so they are not shown after minutes.
            retryAfterSeconds = 0;
        }

        //Do not display seconds if the value is greater than 0 minutes or hours
        if ((hours != 0) || (minutes != 0)) {
            //Do nothing
        } else if (retryAfterSeconds > 0) {
             retryAfterString.append(localizedStrings.getPluralized("seconds", languageCode, (int) retryAfterSeconds, (int) retryAfterSeconds));
        }

        return retryAfterString.toString();

    }

    public static boolean isVizRecommendationsEnabledByLaunchControl(IAppConfig appConfig,
            IOnlineFeatureService featuresService, ISiteService siteService, IAuthenticatedUser user) {
        // viz recommendations is enabled by default, and is only disabled when it is in the feature rollout
        // and explicitly set to false by the launch control.
        boolean enabledByLaunchControl = true;
        if (appConfig.getBool("recommendations.feature.rollout")) {
            // The treatment is looked up by the authenticated user's id and the id of that user's
            // site; true is the default passed for when the feature service has no treatment.
            enabledByLaunchControl = featuresService.getTreatmentBooleanWithDefault(
                "recommendations.viz_recommendations_enabled",
                user.getUser().getLuid(),
                siteService.getSite(user).getLuid(),
                true
            );
        }

        return enabledByLaunchControl;
    }

    /**
     * All three server configuration flags must be true.
     */
    public static boolean isVizRecommendationsEnabledForServer(IAppConfig appConfig) {
        return appConfig.getBool("features.VizRecommendationsEnabled") &&
                appConfig.getBool("recommendations.enabled") &&
                appConfig.getBool("recommendations.vizrecs.enabled");
    }

    /**
     * Requires the server flags, the site's own setting and launch control; the && chain
     * short-circuits, so the site and feature service are consulted only when the earlier checks
     * pass.
     */
    @Trace
    public static boolean isVizRecommendationsEnabledForUserSite(IAppConfig appConfig,
            IOnlineFeatureService featuresService, ISiteService siteService, IAuthenticatedUser user) {
        // isLegacyEnabled checks whether viz recommendations are enabled at the server level and site level
        final boolean isLegacyEnabled =
                ClientAppUtils.isVizRecommendationsEnabledForServer(appConfig)
                        && siteService.getSite(user).isVizRecommendationsEnabled();

        return isLegacyEnabled &&
                ClientAppUtils.isVizRecommendationsEnabledByLaunchControl(appConfig,
                        featuresService, siteService, user);
    }

    @Trace
    public static boolean isRelatedViewsEnabledForUserSite(IAppConfig appConfig,
            IOnlineFeatureService featuresService, ISiteService siteService, IAuthenticatedUser user) {
        // Needs recommendations.enabled plus a feature treatment whose default is false, so
        // related views stay off unless the feature service returns true for this user and site;
        // the feature service is not called when the config flag is false.
        return appConfig.getBool("recommendations.enabled") &&
                featuresService.getTreatmentBooleanWithDefault(
                    "recommendations.related_views_enabled",
                    user.getUser().getLuid(),
                    siteService.getSite(user).getLuid(),
                    false
                );
    }

    /**
     * Picks a bridge task type when the datasource or any of its connections uses the remote query
     * agent, otherwise the direct one. Within each pair, incremental is chosen only when
     * isIncremental is TRUE, so null counts as a full refresh; with an empty connection list, only
     * the datasource's own flag decides.
     */
    public static ITask.TaskType getExtractTaskType(final Boolean isIncremental,
                                  final IDatasource datasource,
                                  final List<IDataConnection> dataConnections) {
        ITask.TaskType taskType = null;
        if (datasource.isUsingRemoteQueryAgent() ||
            dataConnections.stream().anyMatch(d -> d.isUsingRemoteQueryAgent())) {
            taskType = BooleanUtils.isTrue(isIncremental) ? ITask.TaskType.IncrementExtractViaBridgeTask : ITask.TaskType.RefreshExtractViaBridgeTask;
        } else {
            taskType = BooleanUtils.isTrue(isIncremental) ? ITask.TaskType.IncrementExtractTask : ITask.TaskType.RefreshExtractTask;
        }
        return taskType;
    }
}
