package com.elverel.api.webclient.impl;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.common.base.MoreObjects;
import com.google.common.base.Preconditions;
import com.google.common.collect.BiMap;
import com.google.common.collect.ImmutableBiMap;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Sets;
import com.elverel.api.shared.utils.UtilMethods;
import com.elverel.api.webclient.FilterClause;
import com.elverel.api.webclient.FilterParams;
import com.elverel.api.webclient.SortOrderClause;
import com.elverel.api.webclient.viewmodels.FieldValueListViewModel;
import com.elverel.api.webclient.viewmodels.FieldValueViewModel;
import com.elverel.app.vizportal.exceptions.errorcodes.VizportalErrorCode;
import com.elverel.domain.FacetResult;
import com.elverel.domain.PageOfItems;
import com.elverel.domain.PagingParams;
import com.elverel.domain.backgroundjobs.ISchedule;
import com.elverel.domain.backgroundjobs.ITask;
import com.elverel.domain.content.ContentAction;
import com.elverel.domain.content.ContentType;
import com.elverel.domain.content.ExtractRefreshType;
import com.elverel.domain.content.dataconnections.IDataConnection;
import com.elverel.domain.content.datasources.DatasourceRefreshMode;
import com.elverel.domain.content.datasources.IDatasource;
import com.elverel.domain.content.extracts.ExtractApiErrorCode;
import com.elverel.domain.content.flows.IFlowService;
import com.elverel.domain.exceptions.InternalServerErrorException;
import com.elverel.domain.exceptions.InvalidParameterException;
import com.elverel.domain.keychain.IKeychainService;
import com.elverel.domain.linkedtasks.ILinkedTaskService;
import com.elverel.domain.notifications.INotificationService;
import com.elverel.domain.subscription.ISubscription;
import com.elverel.domain.subscription.ISubscriptionService;
import com.elverel.domain.user.IUserOnboarding;
import com.elverel.server.status.reporting.ServerStatusInfo;
import com.elverel.server.status.reporting.TableauErrorCode;
import com.elverel.server.status.reporting.TableauErrorSource;
import com.elverel.server.status.reporting.TableauRuntimeException;
import com.elverel.server.status.reporting.TableauStatusCode;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang.Validate;
import org.joda.time.DateTimeZone;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Static conversions between the strings used by the web client and domain enums. String lookups
 * are exact and case sensitive unless a method says otherwise. Unknown strings raise
 * InvalidParameterException with a specific error code, which marks a bad request rather than a
 * server error.
 */
public final class WebClientAppUtils
{
    /*
     * Constants
     */
    // logger
    private static final Logger LOGGER = LoggerFactory.getLogger(WebClientAppUtils.class);
    // the object mapper for converting content into json
    private static final ObjectMapper OBJECT_MAPPER = new ObjectMapper();
    // the type reference for a map of strings
    private static final TypeReference<Map<String, String>> MAP_OF_STRINGS_TYPE_REF = new TypeReference<Map<String, String>>()
    {
    };
    // the type reference for a map of string to object
    private static final TypeReference<Map<String, Object>> MAP_OF_OBJECTS_TYPE_REF = new TypeReference<Map<String, Object>>()
    {
    };

    /*
     * Flow execution status constants
     */
    private static final String PENDING = "PENDING";
    /**
     * These strings are returned to the web client as flow and linked task statuses, so changing
     * one changes the API output.
     */
    private static final String INPROGRESS = "INPROGRESS";
    private static final String SUCCESS = "SUCCESS";
    private static final String FAILED = "FAILED";
    private static final String CANCELLED = "CANCELLED";

    // Static maps to convert between Domain values and web (string) values
    private static final BiMap<ISchedule.ScheduledAction, String> SCHEDULED_ACTION_TO_STRING;
    /**
     * Every STRING_TO_* map below is the inverse of the map above it and is filled in the static
     * block. Add a new mapping only to the forward builder.
     */
    private static final BiMap<String, ISchedule.ScheduledAction> STRING_TO_SCHEDULED_ACTION;

    private static final BiMap<ITask.TaskType, String> TASK_TYPE_TO_STRING;
    private static final BiMap<String, ITask.TaskType> STRING_TO_TASK_TYPE;

    private static final BiMap<DatasourceRefreshMode, String> REFRESH_MODE_TO_STRING;
    private static final BiMap<String, DatasourceRefreshMode> STRING_TO_REFRESH_MODE;

    private static final BiMap<ExtractRefreshType, String> EXTRACT_REFRESH_TYPE_TO_STRING;
    private static final BiMap<String, ExtractRefreshType> STRING_TO_EXTRACT_REFRESH_TYPE;

    private static final BiMap<ITask.TargetType, String> TARGET_TYPE_TO_STRING;
    private static final BiMap<String, ITask.TargetType> STRING_TO_TARGET_TYPE;

    // The pattern which describes a timezone with an offset like "GMT-05:00".
    // When this format is requested, use the offset in the "GMT-05:00".
    private static final Pattern GMT_OFFSET_TIMEZONE_ID_PATTERN;

    // Static maps to convert between Domain values and keychain resource types
    private static final BiMap<IKeychainService.ResourceType, String> KEYCHAIN_RESOURCE_TYPE_TO_STRING;
    private static final BiMap<String, IKeychainService.ResourceType> STRING_TO_KEYCHAIN_RESOURCE_TYPE;

    // the pattern for a Vizql Workbook request path
    private static final Pattern VIZQL_WORKBOOK_PATH_REGEX_PATTERN;

    private static final BiMap<ISubscription.DataConditionType, String> DATA_CONDITION_TYPE_TO_STRING;
    private static final BiMap<String, ISubscription.DataConditionType> STRING_TO_DATA_CONDITION_TYPE;

    /*
     * Static Initalizers
     */
    static
    {
        ImmutableBiMap.Builder<ISchedule.ScheduledAction, String> mapBuilder;

        //ISchedule.ScheduledAction
        mapBuilder = new ImmutableBiMap.Builder<>();
        mapBuilder.put(ISchedule.ScheduledAction.EXTRACT, "Extract");
        mapBuilder.put(ISchedule.ScheduledAction.SUBSCRIPTION, "Subscription");
        mapBuilder.put(ISchedule.ScheduledAction.FLOW, "Flow");
        mapBuilder.put(ISchedule.ScheduledAction.SYSTEM, "System");
        mapBuilder.put(ISchedule.ScheduledAction.DATA_ACCELERATION, "Data_Acceleration");

        SCHEDULED_ACTION_TO_STRING = mapBuilder.build();
        // ImmutableBiMap requires unique values as well as keys. A duplicated web string makes
        // build() throw, which fails class initialization. The inverse holds the same entries
        // viewed the other way, so each pair of maps can never disagree.
        STRING_TO_SCHEDULED_ACTION = SCHEDULED_ACTION_TO_STRING.inverse();

        //ITask.TaskType
        ImmutableBiMap.Builder<ITask.TaskType, String> mapBuilder1 = new ImmutableBiMap.Builder<>();
        mapBuilder1.put(ITask.TaskType.RefreshExtractTask, "RefreshExtract");
        mapBuilder1.put(ITask.TaskType.IncrementExtractTask, "IncrementExtract");
        mapBuilder1.put(ITask.TaskType.RunFlowTask, "RunFlowTask");
        mapBuilder1.put(ITask.TaskType.CreateExtractsTask, "CreateExtracts");
        mapBuilder1.put(ITask.TaskType.ExtractServiceCreateExtractTask, "ExtractServiceCreate");
        mapBuilder1.put(ITask.TaskType.ExtractServiceFullRefreshExtractTask, "ExtractServiceFullRefresh");
        mapBuilder1.put(ITask.TaskType.ExtractServiceIncrementExtractTask, "ExtractServiceIncrement");
        mapBuilder1.put(ITask.TaskType.LinkedTaskKickoffTask, "LinkedTaskKickoffTask");

        TASK_TYPE_TO_STRING = mapBuilder1.build();
        STRING_TO_TASK_TYPE = TASK_TYPE_TO_STRING.inverse();

        //DatasourceRefreshMode
        ImmutableBiMap.Builder<DatasourceRefreshMode, String> mapBuilder2 = new ImmutableBiMap.Builder<>();
        mapBuilder2.put(DatasourceRefreshMode.SERVER, "Server");
        mapBuilder2.put(DatasourceRefreshMode.REMOTE, "Remote");

        REFRESH_MODE_TO_STRING = mapBuilder2.build();
        STRING_TO_REFRESH_MODE = REFRESH_MODE_TO_STRING.inverse();

        //ExtractRefreshType
        ImmutableBiMap.Builder<ExtractRefreshType, String> mapBuilder3 = new ImmutableBiMap.Builder<>();
        mapBuilder3.put(ExtractRefreshType.FULL, "Full");
        mapBuilder3.put(ExtractRefreshType.INCREMENTAL, "Incremental");

        EXTRACT_REFRESH_TYPE_TO_STRING = mapBuilder3.build();
        STRING_TO_EXTRACT_REFRESH_TYPE = EXTRACT_REFRESH_TYPE_TO_STRING.inverse();

        //ITask.TargetType
        ImmutableBiMap.Builder<ITask.TargetType, String> mapBuilder4 = new ImmutableBiMap.Builder<>();
        mapBuilder4.put(ITask.TargetType.Datasource, "Datasource");
        mapBuilder4.put(ITask.TargetType.Workbook, "Workbook");
        mapBuilder4.put(ITask.TargetType.PublishedConnection, "PublishedConnection");

        TARGET_TYPE_TO_STRING = mapBuilder4.build();
        STRING_TO_TARGET_TYPE = TARGET_TYPE_TO_STRING.inverse();

        // Matches "GMT" followed by a signed two-digit hour and an optional colon and minutes.
        // "GMT-05:00", "GMT+0530" and "GMT+05" all match, and group 1 holds the part after "GMT".
        // matches() is used later, so the whole id must fit.
        GMT_OFFSET_TIMEZONE_ID_PATTERN = Pattern.compile("GMT([-+]\\d\\d:?(?:\\d\\d)?)");

        // Keychain ResourceType

        ImmutableBiMap.Builder<IKeychainService.ResourceType, String> mapBuilder5 = new ImmutableBiMap.Builder<>();
        mapBuilder5.put(IKeychainService.ResourceType.DATASOURCE, "Datasource");
        mapBuilder5.put(IKeychainService.ResourceType.WORKBOOK, "Workbook");

        KEYCHAIN_RESOURCE_TYPE_TO_STRING = mapBuilder5.build();
        STRING_TO_KEYCHAIN_RESOURCE_TYPE = KEYCHAIN_RESOURCE_TYPE_TO_STRING.inverse();

        // The optional "/t/<site>" prefix comes first, then "views" or "authoring", then the
        // workbook segment and the rest. Neither captured segment may contain a slash. Example:
        // "/t/sales/views/Budget/Sheet1" gives group 2 "sales" and group 3 "Budget".
        // "/views/Budget/Sheet1" gives group 2 null.
        VIZQL_WORKBOOK_PATH_REGEX_PATTERN =
            Pattern.compile("^(/t/([^\\/]+))?/(?:views|authoring)/([^\\/]+)/(.*)$");

        //ISubscription.DataConditionType
        ImmutableBiMap.Builder<ISubscription.DataConditionType, String> mapBuilder6 = new ImmutableBiMap.Builder<>();
        mapBuilder6.put(ISubscription.DataConditionType.Always, "Always");
        mapBuilder6.put(ISubscription.DataConditionType.DataPresent, "DataPresent");

        DATA_CONDITION_TYPE_TO_STRING = mapBuilder6.build();
        STRING_TO_DATA_CONDITION_TYPE = DATA_CONDITION_TYPE_TO_STRING.inverse();
    }

    /**
     * Private constructor because it's a static methods class
     */
    private WebClientAppUtils()
    {
    }

    /**
     * Gets timeZone display name, e.g. "(UTC-08:00) America/Los_Angeles"
     *
     * @param timeZone the time zone
     * @return the display name
     */
    public static String getTimeZoneDisplayName(TimeZone timeZone)
    {
        // The raw offset leaves out daylight saving, so the display name shows the standard offset
        // whatever the date.
        int timeZoneRawOffset = timeZone.getRawOffset();
        long hours = TimeUnit.MILLISECONDS.toHours(timeZoneRawOffset);
        // toMinutes and toHours truncate toward zero, so for a negative offset the leftover
        // minutes are negative too (-330 - (-300) = -30). The abs keeps the sign only on the hour
        // part.
        long minutes = Math.abs(TimeUnit.MILLISECONDS.toMinutes(timeZoneRawOffset) -
                                TimeUnit.HOURS.toMinutes(hours));

        // Worked example: a raw offset of -5h30m gives hours -5 and minutes 30, which formats as
        // "(UTC-05:30) " followed by the zone id. "%+03d" always prints a sign and pads to two
        // digits, so +1 becomes "+01".
        return String.format("(UTC%+03d:%02d) ", hours, minutes) + timeZone.getID();
    }

    /**
     * Gets timeZoneIdentifier's display name
     *
     * @param tzId the time zone id
     * @return the display name, or null if the id is invalid
     */
    public static String getTimeZoneDisplayNameForId(String tzId)
    {
        try
        {
            return WebClientAppUtils.getTimeZoneDisplayName(getTimeZoneForId(tzId));
        }
        catch (IllegalArgumentException e)
        {
            // A null, empty or unknown id ends up here. Callers get null rather than an exception.
            LOGGER.warn("Invalid time zone given for time zone: " + tzId);
            return null;
        }
    }

    /**
     * Maps a content type name to its lower case token.
     *
     * @param contentType the content type name, matched case insensitively
     * @return the lower case token
     * @throws InvalidParameterException if the content type is not supported
     */
    public static String getContentTypeString(String contentType)
    {
        // Matching ignores case against each ContentType's toString. The returned token is the
        // fixed lower-case literal, not derived from the enum.
        if (contentType.equalsIgnoreCase(ContentType.DATASOURCE.toString()))
        {
            return "datasource";
        }
        if (contentType.equalsIgnoreCase(ContentType.WORKBOOK.toString()))
        {
            return "workbook";
        }
        if (contentType.equalsIgnoreCase(ContentType.VIEW.toString()))
        {
            return "view";
        }
        if (contentType.equalsIgnoreCase(ContentType.PROJECT.toString()))
        {
            return "project";
        }
        if (contentType.equalsIgnoreCase(ContentType.FLOW.toString()))
        {
            return "flow";
        }
        if (contentType.equalsIgnoreCase(ContentType.DATAROLE.toString()))
        {
            return "datarole";
        }
        if (contentType.equalsIgnoreCase(ContentType.LENS.toString()))
        {
            return "lens";
        }
        if (contentType.equalsIgnoreCase(ContentType.METRIC.toString()))
        {
            return "metric";
        }
        if (contentType.equalsIgnoreCase(ContentType.COLLECTION.toString()))
        {
            return "collection";
        }
        if (contentType.equalsIgnoreCase(ContentType.VIRTUALCONNECTION.toString()))
        {
            return "virtualconnection";
        }
        if (contentType.equalsIgnoreCase(ContentType.VIRTUALCONNECTIONTABLE.toString()))
        {
            return "virtualconnectiontable";
        }

        // Reached by any name not listed above, including an empty string.
        throw new InvalidParameterException(VizportalErrorCode.NOT_A_SUPPORTED_CONTENT_TYPE, "Unknown contentType: " + contentType);
    }

    /**
     * Converts a string name of a {@link ISchedule.ScheduledAction} to a
     * {@link ISchedule.ScheduledAction} or null if the name is null.
     *
     * @param scheduledActionName the name. Can be null.
     * @return the scheduled action
     * @throws InvalidParameterException if scheduledActionName is not an
     * expected value.
     */
    static ISchedule.ScheduledAction fromScheduledActionName(String scheduledActionName)
    {
        if (scheduledActionName == null)
        {
            return null;
        }

        // Exact, case-sensitive lookup: "extract" is rejected while "Extract" is accepted.
        if (STRING_TO_SCHEDULED_ACTION.containsKey(scheduledActionName))
        {
            return STRING_TO_SCHEDULED_ACTION.get(scheduledActionName);
        }
        else
        {
            throw new InvalidParameterException(VizportalErrorCode.NOT_A_SCHEDULED_ACTION, "Unexpected value of scheduled action: " + scheduledActionName);
        }
    }

    /**
     * Converts an enum {@link ISchedule.ScheduledAction} to a string name
     * of it.
     *
     * @param scheduledAction the scheduledAction.
     * @return the name.
     */
    public static String toScheduledActionName(ISchedule.ScheduledAction scheduledAction)
    {
        // An enum value without an entry, or a null argument, returns null rather than throwing.
        // The same holds for the other to*Name methods backed by these maps.
        return SCHEDULED_ACTION_TO_STRING.get(scheduledAction);
    }

    /**
     * Converts a string name of a {@link ITask.TaskType} to a
     * {@link ITask.TaskType} or null if the name is null.
     *
     * @param taskTypeName the name. Can be null.
     * @return the task type
     * @throws InvalidParameterException if taskTypeName is not an
     * expected value.
     */
    static ITask.TaskType fromTaskTypeName(String taskTypeName)
    {
        if (taskTypeName == null)
        {
            return null;
        }

        if (STRING_TO_TASK_TYPE.containsKey(taskTypeName))
        {
            return STRING_TO_TASK_TYPE.get(taskTypeName);
        }
        else
        {
            throw new InvalidParameterException(VizportalErrorCode.NOT_A_TASK_TYPE, "Unexpected value of task type: " + taskTypeName);
        }
    }

    /**
     * Gets the TaskType for the given type name. If the datasource or any of its connections
     * uses a remote query agent, refresh and increment tasks are converted to their
     * via-bridge variants; otherwise the name is converted as usual.
     *
     * @param datasource the Datasource that will be refreshed
     * @param datasourceConnections a List of the Datasource's connections
     * @param typeIn the name of the TaskType to be converted
     * @return the via-bridge TaskType when refreshing through a remote query agent,
     * or else the TaskType for typeIn
     * @throws InvalidParameterException if typeIn cannot be converted
     */
    static ITask.TaskType getTaskTypeWithConversionIfRefreshViaBridge(IDatasource datasource, List<IDataConnection> datasourceConnections, String typeIn)
    {
        ITask.TaskType taskType;
        // One connection using a remote query agent is enough to switch the whole refresh to the
        // via-bridge task types.
        final boolean refreshViaBridge = datasource.isUsingRemoteQueryAgent() ||
                                            datasourceConnections.stream().anyMatch(d -> d.isUsingRemoteQueryAgent());
        if (!refreshViaBridge)
        {
            // Without a remote query agent the name goes through the normal table, so a null
            // typeIn yields null here.
            taskType = WebClientAppUtils.fromTaskTypeName(typeIn);
        }
        else if (typeIn.equals("RefreshExtract"))
        {
            taskType = ITask.TaskType.RefreshExtractViaBridgeTask;
        }
        else if (typeIn.equals("IncrementExtract"))
        {
            taskType = ITask.TaskType.IncrementExtractViaBridgeTask;
        }
        else
        {
            throw new InvalidParameterException(VizportalErrorCode.NOT_A_TARGET_TYPE, "Unexpected value of typeIn: " + typeIn);
        }
        return taskType;
    }

    /**
     * Converts an enum {@link ITask.TaskType} to a string name of it.
     *
     * @param taskType the taskType.
     * @return the name.
     */
    public static String toTaskTypeName(ITask.TaskType taskType)
    {
        // via-bridge task types are reported under the names of their regular counterparts
        if (taskType == ITask.TaskType.RefreshExtractViaBridgeTask)
        {
            taskType = ITask.TaskType.RefreshExtractTask;
        }
        else if (taskType == ITask.TaskType.IncrementExtractViaBridgeTask)
        {
            taskType = ITask.TaskType.IncrementExtractTask;
        }
        return TASK_TYPE_TO_STRING.get(taskType);
    }

    /**
     * Converts a string name of a {@link DatasourceRefreshMode} to a
     * {@link DatasourceRefreshMode} or null if the name is null.
     *
     * @param refreshModeName the name. Can be null.
     * @return the refresh mode
     * @throws InvalidParameterException if refreshModeName is not an
     * expected value.
     */
    static DatasourceRefreshMode fromRefreshModeName(String refreshModeName)
    {
        if (refreshModeName == null)
        {
            return null;
        }

        if (STRING_TO_REFRESH_MODE.containsKey(refreshModeName))
        {
            return STRING_TO_REFRESH_MODE.get(refreshModeName);
        }
        else
        {
            throw new InvalidParameterException(VizportalErrorCode.NOT_A_REFRESH_MODE, "Unexpected value of refresh mode: " + refreshModeName);
        }
    }

    /**
     * Converts an enum {@link DatasourceRefreshMode} to a string name of
     * it.
     *
     * @param refreshMode the refreshMode.
     * @return the name.
     */
    public static String toRefreshModeName(DatasourceRefreshMode refreshMode)
    {
        return REFRESH_MODE_TO_STRING.get(refreshMode);
    }

    /**
     * Converts a string name of a {@link ExtractRefreshType}
     * to a {@link ExtractRefreshType} or null if the name is
     * null.
     *
     * @param extractRefreshType the extract refresh type
     * @return the extract refresh type
     * @throws InvalidParameterException if extractRefreshType is not an
     * expected value.
     */
    static ExtractRefreshType fromExtractRefreshTypeName(String extractRefreshType)
    {
        if (extractRefreshType == null)
        {
            return null;
        }

        if (STRING_TO_EXTRACT_REFRESH_TYPE.containsKey(extractRefreshType))
        {
            return STRING_TO_EXTRACT_REFRESH_TYPE.get(extractRefreshType);
        }
        else
        {
            throw new InvalidParameterException(VizportalErrorCode.NOT_AN_EXTRACT_REFRESH_TYPE, "Unexpected value of extract refresh type: " + extractRefreshType);
        }
    }

    /**
     * Converts an enum {@link ExtractRefreshType} to a string
     * name of it.
     *
     * @param extractRefreshType the extractRefreshType.
     * @return the name.
     */
    public static String toExtractRefreshTypeName(ExtractRefreshType extractRefreshType)
    {
        return EXTRACT_REFRESH_TYPE_TO_STRING.get(extractRefreshType);
    }

    /**
     * Converts a string name of a {@link ITask.TargetType} to a
     * {@link ITask.TargetType} or null if the name is null.
     *
     * @param targetTypeName the name. Can be null.
     * @return the target type
     * @throws InvalidParameterException if targetTypeName is not an
     * expected value.
     */
    static ITask.TargetType fromTargetTypeName(String targetTypeName)
    {
        if (targetTypeName == null)
        {
            return null;
        }

        if (STRING_TO_TARGET_TYPE.containsKey(targetTypeName))
        {
            return STRING_TO_TARGET_TYPE.get(targetTypeName);
        }
        else
        {
            throw new InvalidParameterException(VizportalErrorCode.NOT_A_TARGET_TYPE, "Unexpected value of target type: " + targetTypeName);
        }
    }

    /**
     * Converts an enum {@link ITask.TargetType} to a string name of it.
     *
     * @param targetType the targetType.
     * @return the name.
     */
    public static String toTargetTypeName(ITask.TargetType targetType)
    {
        return TARGET_TYPE_TO_STRING.get(targetType);

    }

    /**
     * Returns the timezone for the given timezone id. The id can be either an
     * offset format for example "GMT-07:00", from which the offset part is used,
     * or a tzdata name for example "America/Los_Angeles".
     *
     * @param tzId the identifier string for a timezone. Cannot be empty.
     * @return the timezone for the given tzId
     */
    static TimeZone getTimeZoneForId(String tzId)
    {
        // Validate.notEmpty throws IllegalArgumentException for null or "". So does
        // DateTimeZone.forID for an unknown id, which is why getTimeZoneDisplayNameForId can catch
        // a single exception type.
        Validate.notEmpty(tzId, "tzId should not be empty");
        Matcher m = GMT_OFFSET_TIMEZONE_ID_PATTERN.matcher(tzId);
        if (m.matches())
        {
            // Only the signed offset is passed on, so "GMT-07:00" resolves as the fixed offset
            // "-07:00". Ids that do not match, such as "America/Los_Angeles", are passed unchanged
            // as tz database names.
            tzId = m.group(1);
        }

        return DateTimeZone.forID(tzId).toTimeZone();
    }

    /**
     * Converts a list of strings to a list of ints.
     *
     * @param listOfStrings the list. Cannot be null.
     * @return the list of integers
     * @throws InvalidParameterException if the listOfStrings cannot
     * be converted to a list of integers.
     */
    static List<Integer> fromListOfStrings(List<String> listOfStrings)
    {
        // A null list fails with IllegalArgumentException, not InvalidParameterException. Order
        // and duplicates are kept.
        Preconditions.checkArgument(listOfStrings != null, "the list cannot be null");
        List<Integer> listOfInts = new ArrayList<>();

        for (String idAsString : listOfStrings)
        {
            try
            {
                // parseInt accepts a leading sign but rejects whitespace, decimals and values
                // outside the int range. A null element also throws NumberFormatException, so it
                // is reported as "\"null\"".
                listOfInts.add(Integer.parseInt(idAsString));
            }
            catch (NumberFormatException e)
            {
                // if this fails, report it as a bad request
                throw new InvalidParameterException(VizportalErrorCode.NOT_AN_INTEGER, "\"" + idAsString + "\" cannot be parsed as an integer.");
            }
        }

        return listOfInts;
    }

    /**
     * Converts a list of strings to a set of ints.
     *
     * @param listOfStrings the list. Can be null.
     * @return the set of integers. Cannot be null.
     * @throws InvalidParameterException if the listOfStrings cannot
     * be converted to a set of integers.
     */
    static Set<Integer> fromListToSet(List<String> listOfStrings)
    {
        // Unlike fromListOfStrings, a null list is allowed and gives an empty set. Duplicates
        // collapse, so "1" and "01" count once, and order is lost.
        Set<Integer> setOfInts = Sets.newHashSet();

        if (listOfStrings == null)
        {
            return setOfInts;
        }

        for (String idAsString : listOfStrings)
        {
            try
            {
                setOfInts.add(Integer.parseInt(idAsString));
            }
            catch (NumberFormatException e)
            {
                // if this fails, report it as a bad request
                throw new InvalidParameterException(VizportalErrorCode.NOT_AN_INTEGER, "\"" + idAsString + "\" cannot be parsed as an integer.");
            }
        }

        return setOfInts;
    }

    // Enum for types of targets for subscriptions supported by the WebClient API, each
    // mapped 1-1 to an ISubscriptionService.SubscriptionTargetType.
    private enum WebClientApiSubscriptionTargetType
    {
        Workbook("Workbook")
        {
            public ISubscriptionService.SubscriptionTargetType getDomainType()
            {
                return ISubscriptionService.SubscriptionTargetType.WORKBOOK;
            }
        },
        View("View")
        {
            public ISubscriptionService.SubscriptionTargetType getDomainType()
            {
                return ISubscriptionService.SubscriptionTargetType.VIEW;
            }
        };

        private WebClientApiSubscriptionTargetType(String label)
        {
            m_label = label;
        }
        public abstract ISubscriptionService.SubscriptionTargetType getDomainType();

        private final String m_label;

        private final static Map<String, WebClientApiSubscriptionTargetType> STRING_TO_ENUM;

        static
        {
            ImmutableMap.Builder<String, WebClientApiSubscriptionTargetType> builder =
                new ImmutableMap.Builder<>();
            for (WebClientApiSubscriptionTargetType targetType : values())
            {
                // Keys are stored lower-cased so that fromString can match case-insensitively.
                // ImmutableMap.Builder throws on duplicate keys, so two labels that differ only in
                // case would fail initialization.
                builder.put(targetType.m_label.toLowerCase(), targetType);
            }
            STRING_TO_ENUM = builder.build();
        }

        public static WebClientApiSubscriptionTargetType fromString(String subscriptionTargetType)
        {
            WebClientApiSubscriptionTargetType enumValue =
                STRING_TO_ENUM.get(subscriptionTargetType.toLowerCase());
            if (enumValue != null)
            {
                return enumValue;
            }

            // if we get something we dont recognize, report it.
            throw new InvalidParameterException(VizportalErrorCode.NOT_A_SUBSCRIPTION_TARGET_TYPE,
                "Unexpected subscription target type: " + subscriptionTargetType);
        }
    }

    /**
     * Converts a string subscription target type to an enum but case insensitively.
     *
     * Specialized because it is all lower case, and because it is not case sensitive,
     * and has a different error code in case of invalid values.
     *
     * @param subscriptionTargetType the subscription target type string, e.g. "view".
     * @return the enum SubscriptionTargetType
     * @throws InvalidParameterException if the string can't be mapped to an enum value.
     */
    static ISubscriptionService.SubscriptionTargetType fromSubscriptionTargetType(String subscriptionTargetType)
    {
        // Any casing works: "VIEW", "View" and "view" all map to VIEW. An unknown value throws
        // with the subscription target type error code.
        return WebClientApiSubscriptionTargetType.fromString(subscriptionTargetType.toLowerCase()).getDomainType();
    }

    /**
     * Converts a string subscription custom view ID to an int.
     *
     * @param customViewId the custom view id as a string. Can be null.
     * @return the subscription custom view id as an Integer, or null if
     * customViewId is null
     */
    static Integer fromSubscriptionCustomViewId(String customViewId)
    {
        if (customViewId == null)
        {
            return null;
        }

        // A null id is handled here and never reaches UtilMethods.fromString.
        return UtilMethods.fromString(customViewId);
    }

    /**
     * Creates ClientDetails from a language, locale and java TimeZone.
     *
     * @param language the language string, such as "en"
     * @param locale the locale string, such as "en_US"
     * @param timeZone the java.util.TimeZone, such as a TimeZone from a call to
     * TimeZone.getTimeZone()
     * @return the ClientDetails
     */
    static INotificationService.ClientDetails createClientDetails(String language, String locale, TimeZone timeZone)
    {
        INotificationService.ClientDetails clientDetails = new INotificationService.ClientDetails();
        // A null language or locale leaves that field unset. The time zone is assigned as given,
        // even when null.
        if (language != null)
        {
            clientDetails.language = new Locale(language);
        }
        if (locale != null)
        {
            clientDetails.locale = new Locale(locale);
        }
        clientDetails.timeZone = timeZone;

        return clientDetails;
    }

    /**
     * Converts a string name of a {@link IKeychainService.ResourceType} to a
     * {@link IKeychainService.ResourceType} or null if the name is null.
     *
     * @param resourceTypeName the name. Can be null.
     * @return the resource type
     * @throws InvalidParameterException if resourceTypeName is not an
     * expected value.
     */
    static IKeychainService.ResourceType fromKeychainResourceTypeName(String resourceTypeName)
    {
        if (resourceTypeName == null)
        {
            return null;
        }

        if (STRING_TO_KEYCHAIN_RESOURCE_TYPE.containsKey(resourceTypeName))
        {
            return STRING_TO_KEYCHAIN_RESOURCE_TYPE.get(resourceTypeName);
        }
        else
        {
            throw new InvalidParameterException(VizportalErrorCode.NOT_A_KEYCHAIN_RESOURCE_TYPE, "Unexpected value of resource type: " + resourceTypeName);
        }
    }

    /**
     * Converts an enum {@link IKeychainService.ResourceType} to a string name
     * of it.
     *
     * @param resourceType the resourceType.
     * @return the name.
     */
    static String toKeychainResourceTypeName(IKeychainService.ResourceType resourceType)
    {
        return KEYCHAIN_RESOURCE_TYPE_TO_STRING.get(resourceType);
    }

    /**
     * Both fields are null unless getVizqlWorkbookRequestPathInformation matched the path.
     */
    static class VizqlWorkbookRequestPathInformation
    {
        String m_siteUrlNamespace = null;
        String m_workbookRepoUrl = null;
    }

    /**
     * Gets workbook and site information given a request path
     * or a direct path to a view/authoring view
     *
     * @param path A path from a repository URL
     * @return the pathInformation, this container class contains site_url_namespace and workbook_repo_url
     * @throws InvalidParameterException if the path is not a valid URI
     */
    static VizqlWorkbookRequestPathInformation getVizqlWorkbookRequestPathInformation(String path)
    {
        VizqlWorkbookRequestPathInformation pathInformation = new VizqlWorkbookRequestPathInformation();
        try
        {
            URI uri = new URI(path);
            // Only the path part of the URI is matched, so any query string or fragment in the
            // request is ignored. getPath returns the decoded form, so the captured names are
            // decoded.
            Matcher m = VIZQL_WORKBOOK_PATH_REGEX_PATTERN.matcher(uri.getPath());

            // When the pattern does not match, both fields stay null and no exception is thrown.
            // Only a syntactically invalid URI is rejected.
            if (m.matches())
            {
                String maybeSiteUrlNamespace = m.group(2);
                // With no "/t/" prefix the namespace becomes "" rather than null. Null is kept to
                // mean the path did not match at all.
                pathInformation.m_siteUrlNamespace = MoreObjects.firstNonNull(maybeSiteUrlNamespace, "");
                pathInformation.m_workbookRepoUrl = m.group(3);
            }
        }
        catch (URISyntaxException exc)
        {
            LOGGER.warn("Invalid request URI: " + path, exc);
            throw new InvalidParameterException(VizportalErrorCode.INVALID_REQUEST_URI, "Invalid request URI: " + path);
        }

        return pathInformation;
    }

    /**
     * Verify that all field names in filter clauses are in the allowedFieldsInLowerCase.
     *
     * @param filterParams FilterParams object. Can be null.
     * @param allowedFieldsInLowerCase fields allowed for filtering. Can be null.
     * @throws InvalidParameterException if the clause has a field that is not in allowedFieldsInLowerCase
     */
    static void verifyFilterClauses(FilterParams filterParams, Set<String> allowedFieldsInLowerCase)
    {
        // A null filterParams, null clause list or null allowed set skips every check, allowing
        // all fields.
        if (filterParams != null && allowedFieldsInLowerCase != null && filterParams.clauses != null)
        {
            for (FilterClause filterClause : filterParams.clauses)
            {
                // Field names are lower-cased before the lookup, so the allowed set must hold
                // lower-case names. A clause with a null field is never rejected.
                if(filterClause.field != null &&
                        !allowedFieldsInLowerCase.contains(filterClause.field.toLowerCase()))
                {
                    throw new InvalidParameterException(VizportalErrorCode.NOT_SUPPORTED_FIELD_FOR_FILTERING_OR_SORTING,
                        "Filtering by " + filterClause.field + " is not supported");
                }
            }
        }
    }

    /**
     * Verify that all field names in sort order clauses are in the allowedFieldsInLowerCase.
     *
     * @param sortOrderClauses List of sort order objects. Can be null.
     * @param allowedFieldsInLowerCase fields allowed for sorting. Can be null.
     * @throws InvalidParameterException if the clause has a field that is not in allowedFieldsInLowerCase
     */
    static void verifySortOrderClauses(List<SortOrderClause> sortOrderClauses, Set<String> allowedFieldsInLowerCase)
    {
        // A null allowed set means any sort field is accepted. A null field in a clause is
        // skipped.
        if (sortOrderClauses != null && allowedFieldsInLowerCase != null)
        {
            for (SortOrderClause sortOrderClause : sortOrderClauses)
            {
                if(sortOrderClause.field != null &&
                        !allowedFieldsInLowerCase.contains(sortOrderClause.field.toLowerCase()))
                {
                    throw new InvalidParameterException(VizportalErrorCode.NOT_SUPPORTED_FIELD_FOR_FILTERING_OR_SORTING,
                        "Sorting by " + sortOrderClause.field + " is not supported");
                }
            }
        }
    }

    /**
     * Converts a map into a json string
     *
     * @param map the map. Can be null.
     * @return the json string
     */
    static String writeMapIntoJsonString(Map<String, ?> map)
    {
        try
        {
            // Jackson writes a null map as the JSON text "null". Any serialization failure is
            // reported as a server error, not a bad request.
            return OBJECT_MAPPER.writeValueAsString(map);
        }
        catch (Exception ex)
        {
            throw new InternalServerErrorException("writeMapIntoJsonString", ex);
        }
    }

    /**
     * Converts a json string into a map
     *
     * @param mapAsJSONString the json string
     * @return the map
     */
    static Map<String, String> readMapFromJsonString(String mapAsJSONString)
    {
        try
        {
            // Malformed JSON and non-string values are both reported as a server error. Jackson's
            // ObjectMapper is thread safe once configured, so the one shared instance is used by
            // all callers.
            return OBJECT_MAPPER.readValue(mapAsJSONString, MAP_OF_STRINGS_TYPE_REF);
        }
        catch (Exception ex)
        {
            throw new InternalServerErrorException("readMapFromJsonString", ex);
        }
    }

    /**
     * Converts a json string into a map
     *
     * @param mapAsJSONString the json string
     * @return the map
     */
    static Map<String, Object> readMapOfObjectsFromJsonString(String mapAsJSONString)
    {
        try
        {
            // Values keep their JSON shapes: nested objects become maps, arrays become lists, and
            // numbers and booleans stay typed.
            return OBJECT_MAPPER.readValue(mapAsJSONString, MAP_OF_OBJECTS_TYPE_REF);
        }
        catch (Exception ex)
        {
            throw new InternalServerErrorException("readMapFromJsonString", ex);
        }
    }

    /**
     * Converts a string name of a {@link ISubscription.DataConditionType}
     * to a {@link ISubscription.DataConditionType}, or Always if the name is
     * null.
     *
     * @param dataConditionTypeName the name. Can be null.
     * @return the data condition type.
     * @throws InvalidParameterException if dataConditionTypeName is not an
     * expected value.
     */
    static ISubscription.DataConditionType fromDataConditionTypeName(String dataConditionTypeName)
    {
        // A null name defaults to Always instead of returning null, unlike the other from*
        // methods.
        if (dataConditionTypeName == null) {
            return ISubscription.DataConditionType.Always;
        }

        ISubscription.DataConditionType result = STRING_TO_DATA_CONDITION_TYPE.get(dataConditionTypeName);
        if (null != result)
        {
            return result;
        }
        else
        {
            throw new InvalidParameterException(VizportalErrorCode.INVALID_SUBSCRIPTION_DATA_CONDITION_TYPE, "Unexpected value of data condition type: " + dataConditionTypeName);
        }
    }

    public static String toDataConditionTypeName(ISubscription.DataConditionType dataConditionType)
    {
        // if not set use the default type: Always
        if (dataConditionType == null) {
            dataConditionType = ISubscription.DataConditionType.Always;
        }

        String result = DATA_CONDITION_TYPE_TO_STRING.get(dataConditionType);
        if (null != result)
        {
            return result;
        }
        else
        {
            throw new InvalidParameterException(VizportalErrorCode.INVALID_SUBSCRIPTION_DATA_CONDITION_TYPE, "Unexpected value of data condition type: " + dataConditionType);
        }
    }

    /**
     * Retrieves the requested page of the given list.
     *
     * @param <T> the object type
     * @param items the list of items from which to retrieve the desired page
     * @param pagingParams specifies start and max items
     * @return the items under the requested page
     */
    static <T> List<T> getPage(List<T> items, PagingParams pagingParams)
    {
        // Worked example: with 10 items, startIndex 8 and maxItems 5, toIndex starts at 13 and is
        // clamped to 10, giving items 8 and 9. The result is a subList view backed by items, so
        // changes to items show through it.
        int fromIndex = pagingParams.startIndex;
        int toIndex = pagingParams.startIndex + pagingParams.maxItems;

        // clamp the start of the page to the size of the list
        if (fromIndex > items.size())
        {
            fromIndex = items.size();
        }

        // clamp the end of the page to the size of the list
        if (toIndex > items.size())
        {
            toIndex = items.size();
        }

        // never let the end of the page come before its start
        if (toIndex < fromIndex)
        {
            toIndex = fromIndex;
        }

        return items.subList(fromIndex, toIndex);
    }

    /**
     * Create a FieldValueListViewModel from a PageOfItems<FacetResult>
     *
     * @param pageOfItems a PageOfItems<FacetResult>
     * @return a FieldValueListViewModel
     */
    public static FieldValueListViewModel createFieldValueViewModel(PageOfItems<FacetResult> pageOfItems)
    {
        List<FieldValueViewModel> viewModels = new ArrayList<FieldValueViewModel>();
        for (FacetResult result : pageOfItems.itemsInPage)
        {
            viewModels.add(new FieldValueViewModel(result.getId(), result.getName(), result.getCount()));
        }
        return new FieldValueListViewModel(pageOfItems.totalCount, pageOfItems.moreItems, viewModels);
    }

    /**
     * Gives a FlowExecution status name
     * <ul>
     * <li> PENDING (progress -1)
     * <li> INPROGRESS (progress between 0 and 100)
     * <li> SUCCESS (progress 100, finish code Success)
     * <li> FAILED (progress 100, finish code Failure)
     * <li> CANCELLED (progress 100, finish code Cancelled)
     * </ul>
     *
     * @param progress the flow execution's progress
     * @param finishCode the flow execution's finish code
     * @return The name of the flow execution
     */
    public static String convertFlowProgressAndFinishCodeToStatus(int progress, IFlowService.FinishCode finishCode)
    {
        // Only -1 means pending, and 0 to 99 mean in progress. Given the earlier branches, only
        // exactly 100 reaches the finish code check. Anything below -1 or above 100 falls to the
        // last throw.
        if (progress == -1)
        {
            return PENDING;
        }
        else if (progress > -1 && progress < 100)
        {
            return INPROGRESS;
        }
        else if (progress <= 100 && progress >= -1)
        {
            if (finishCode == IFlowService.FinishCode.Success)
            {
                return SUCCESS;
            }
            else if (finishCode == IFlowService.FinishCode.Failure)
            {
                return FAILED;
            }
            else if (finishCode == IFlowService.FinishCode.Cancelled)
            {
                return CANCELLED;
            }
            else
            {
                // Progress 100 with a null or unlisted finish code is rejected. The two throws
                // carry different error codes, so a log shows which case was hit.
                throw new TableauRuntimeException("Unexpected progress " + progress + " and/or finish code " + finishCode, new ServerStatusInfo(
                    new TableauErrorCode(2019600793), TableauErrorSource.NeedsClassification, TableauStatusCode.UNKNOWN));
            }
        }
        else
        {
            throw new TableauRuntimeException("Unexpected progress " + progress + " and/or finish code " + finishCode, new ServerStatusInfo(
                new TableauErrorCode(2062317687), TableauErrorSource.NeedsClassification, TableauStatusCode.UNKNOWN));
        }
     }

    /**
     * Converts linked task finish code to a flow status name (PENDING is excluded)
     *
     * @param finishCode the linked task's finish code
     * @return The name of the linked task execution
     */
    public static String convertLinkedTaskFinishCodeToStatus(ILinkedTaskService.FinishCode finishCode)
    {
        // Linked tasks have no progress value, so only the three terminal statuses can come back.
        // A null or unlisted finish code throws.
        if (finishCode == ILinkedTaskService.FinishCode.Success)
        {
            return SUCCESS;
        }
        else if (finishCode == ILinkedTaskService.FinishCode.Failure)
        {
            return FAILED;
        }
        else if (finishCode == ILinkedTaskService.FinishCode.Cancelled)
        {
            return CANCELLED;
        }
        else
        {
            throw new TableauRuntimeException("Unexpected finish code " + finishCode, new ServerStatusInfo(
                    new TableauErrorCode(2019600793), TableauErrorSource.NeedsClassification, TableauStatusCode.UNKNOWN));
        }
    }

    public static ContentAction extractEncryptionContentActionFromString(String action)
    {
        // Matching is exact and case sensitive. A null action throws NullPointerException from the
        // switch before reaching the default branch.
        switch (action)
        {
            case "encryptExtracts":
                return ContentAction.ENCRYPT_EXTRACTS;

            case "decryptExtracts":
                return ContentAction.DECRYPT_EXTRACTS;

            default:
                throw new InvalidParameterException(ExtractApiErrorCode.INVALID_EXTRACT_ENCRYPTION_ACTION, "Invalid action " + action);
        }
    }

    public static IUserOnboarding.NLPHelpCenterStage getNlpHelpCenterStageFromString(String nlpHelpCenterStage)
    {
        // Only the exact upper-case names are accepted. Any other value, including lower case,
        // gets the help center stage error code.
        switch (nlpHelpCenterStage)
        {
            case "COMPLETED":
                return IUserOnboarding.NLPHelpCenterStage.COMPLETED;
            case "DEFAULT":
                return IUserOnboarding.NLPHelpCenterStage.DEFAULT;
            default:
                throw new InvalidParameterException(VizportalErrorCode.INVALID_NLP_HELP_CENTER_STAGE, "Invalid nlp Help Center stage " + nlpHelpCenterStage);
        }
    }
}
