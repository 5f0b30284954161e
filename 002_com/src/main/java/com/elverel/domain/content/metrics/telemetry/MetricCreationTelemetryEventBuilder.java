/*
 * Builds the telemetry record for a newly created metric in two forms: a ProductUsageEvent in the
 * "Metrics_Created" category, and an OpenTelemetry Attributes set. Both forms derive the same
 * properties through shared static helpers. These helpers read only the first threshold and the
 * first date window of the metric definition. Aggregation and date part are taken from the measure
 * and timestamp column field names, using regexes compiled once from whitelists. The date-window
 * and historical unit counts are added only when the matching duration exists. The class holds no
 * instance state, and every member is static.
 */
package com.elverel.domain.content.metrics.telemetry;

import com.vallalor.metrics.edge.p4.Metric;
import com.vallalor.metrics.models.p4.DateGranularity;
import com.vallalor.metrics.models.p4.DateWindow;
import com.vallalor.metrics.models.p4.Duration;
import com.vallalor.metrics.models.p4.LatestDataWindowType;
import com.vallalor.metrics.models.p4.NumberOfPeriodsThresholdType;
import com.vallalor.metrics.models.p4.Threshold;
import com.elverel.domain.content.metrics.workers.MetricUtils;
import com.elverel.telemetry.client.ProductUsageEvent;
import com.elverel.telemetry.client.TelemetryEventCategory;

import io.opentelemetry.common.AttributeName;
import io.opentelemetry.common.AttributeValue;
import io.opentelemetry.common.Attributes;

import java.util.Optional;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class MetricCreationTelemetryEventBuilder
{
    /**
     * These property names are shared by the event and the attribute set, so the two forms report
     * the same keys. The site value is the one exception: the attribute set uses a
     * library-standard name for it.
     */
    public static final String METRIC_ID_KEY = "metric_id";
    public static final String METRIC_LUID_KEY = "metric_luid";
    public static final String METRIC_THRESHOLD_TYPE_KEY = "metric_threshold_type";
    public static final String HAS_STATUS_KEY = "has_status";
    public static final String SITE_LUID_KEY = "site_luid";
    public static final String AGG_TYPE_KEY = "agg_type";
    public static final String DATE_PART_TYPE_KEY = "date_part_type";
    public static final String DATE_WINDOW_TYPE_KEY = "date_window_type";
    public static final String DATE_WINDOW_GRANULARITY_KEY = "date_window_granularity";
    public static final String DATE_WINDOW_UNITS_KEY = "date_window_units";
    public static final String HISTORICAL_GRANULARITY_KEY = "historical_granularity";
    public static final String HISTORICAL_UNITS_KEY = "historical_units";

    /**
     * NONE means the definition has no thresholds at all. UNKNOWN means the first threshold is
     * neither a static-value type nor a number-of-periods type. The names are reported as text
     * through toString().
     */
    public enum MetricThresholdType
    {
        STATIC_THRESHOLD_TYPE,
        HISTORICAL_THRESHOLD_TYPE,
        UNKNOWN,
        NONE
    }
    
    /**
     * NONE means the definition has no date windows. UNKNOWN means the first window is of none of
     * the three recognized types.
     */
    public enum MetricWindowType
    {
        ALL_TIME,
        DEFINED_START,
        LATEST_DATA,
        UNKNOWN,
        NONE
    }

    /**
     * NONE is reported when no duration applies. UNKNOWN is reported when the granularity value
     * falls outside the eight mapped cases.
     */
    public enum Granularity
    {
        SECOND,
        MINUTE,
        HOUR,
        DAY,
        WEEK,
        MONTH,
        YEAR,
        QUARTER,
        UNKNOWN,
        NONE
    }

    /**
     * Defines the whitelist for all valid aggregation strings.
     */
    private static final String[] AGGREGATION_WHITELIST = {
            "sum", "avg", "min", "max", "std", "stp", "var", "vrp", "cnt", "ctd",
            "med", "xsq", "usr", "prc\\d+", "clct"};

    /**
     * The regex to parse out the aggregation column property.
     */
    private static final Pattern AGGREGATION_REGEX = compileColumnPropertiesRegex(AGGREGATION_WHITELIST);

    /**
     * Defines the whitelist for all valid date parts.
     */
    private static final String[] DATE_PART_WHITELIST = {
            "yr", "qr", "mn", "dy", "hr", "mi", "sc",
            "wk", "wd", "my", "md", "iyr", "iqr", "iwk", "iwd", "tyr", "tqr", "tmn",
            "tdy", "thr", "tmi", "tsc", "twk", "tiyr", "tiqr", "tiwk", "tiwd"
    };

    /**
     * The regex to parse out the date part column property.
     */
     private static final Pattern DATE_PART_REGEX = compileColumnPropertiesRegex(DATE_PART_WHITELIST);


    /**
     * Builds the Metrics_Created telemetry event from the provided content of the metric.
     */
    public static ProductUsageEvent build(int metricId,
                                          Metric metric,
                                          String siteLuid)
    {
        // Fills every property on the event, except the two unit counts, which are set only when
        // present. Absent units therefore leave the key off the event rather than storing a
        // placeholder.
        ProductUsageEvent event = new ProductUsageEvent(new TelemetryEventCategory("Metrics_Created"));

        // In the event the metric id is stored as text, while the attribute set stores it as a
        // long.
        event.setProperty(METRIC_ID_KEY, Integer.toString(metricId));
        event.setProperty(METRIC_LUID_KEY, metric.getMetricLuid());
        event.setProperty(METRIC_THRESHOLD_TYPE_KEY, getMetricDefaultThresholdType(metric));
        event.setProperty(HAS_STATUS_KEY, getHasStatus(metric));
        event.setProperty(SITE_LUID_KEY, siteLuid);
        // For a measure field named "[ds].[sum:Sales:qk]", AGG_TYPE_KEY becomes "sum". For an
        // undecorated name such as "[Sales]", or a null name, it becomes "".
        event.setProperty(AGG_TYPE_KEY, parseAggregation(MetricUtils.getFieldName(metric.getDefinition().getMeasureColumn())));
        // For a timestamp field named "[ds].[yr:Order Date:ok]", DATE_PART_TYPE_KEY becomes "yr".
        // Otherwise it becomes "".
        event.setProperty(DATE_PART_TYPE_KEY, parseDatePart(MetricUtils.getFieldName(metric.getDefinition().getTimestampColumn())));
        event.setProperty(DATE_WINDOW_TYPE_KEY, getDateWindowType(metric));
        event.setProperty(DATE_WINDOW_GRANULARITY_KEY, getDateWindowGranularity(metric));

        // Example: a latest-data window whose duration is 7 units of DAY gives
        // date_window_granularity "DAY" and date_window_units 7. An all-time window gives "NONE"
        // and no units property.
        Optional<Long> dateWindowUnits = getDateWindowUnits(metric);
        if (dateWindowUnits.isPresent())
        {
            event.setProperty(DATE_WINDOW_UNITS_KEY, dateWindowUnits.get().longValue());
        }

        // For example, a number-of-periods threshold over 12 MONTH periods reports "MONTH" here
        // and 12 for the historical units.
        event.setProperty(HISTORICAL_GRANULARITY_KEY, getHistoricalGranularity(metric));

        Optional<Long> historicalUnits = getHistoricalUnits(metric);
        if (historicalUnits.isPresent())
        {
            event.setProperty(HISTORICAL_UNITS_KEY, historicalUnits.get().longValue());
        }

        return event;
    }

    /**
     * Produces the same data as build, but as typed OpenTelemetry attribute values: the id is a
     * long, has_status is a boolean, and the unit counts are longs.
     */
    public static Attributes createAttributes(int metricId,
                                              Metric metric,
                                              String siteLuid)
    {
        Attributes.Builder attributeBuilder = Attributes.newBuilder();

        // Here the int id widens to a long attribute.
        attributeBuilder.setAttribute(AttributeName.create(METRIC_ID_KEY), AttributeValue.longAttributeValue(metricId));
        attributeBuilder.setAttribute(AttributeName.create(METRIC_LUID_KEY), AttributeValue.stringAttributeValue(metric.getMetricLuid()));
        attributeBuilder.setAttribute(AttributeName.create(METRIC_THRESHOLD_TYPE_KEY), AttributeValue.stringAttributeValue(getMetricDefaultThresholdType(metric)));
        attributeBuilder.setAttribute(AttributeName.create(HAS_STATUS_KEY), AttributeValue.booleanAttributeValue(getHasStatus(metric)));
        // The site uses the library's standard site attribute name instead of SITE_LUID_KEY.
        attributeBuilder.setAttribute(AttributeName.Standard.SITE_LUID, AttributeValue.stringAttributeValue(siteLuid));
        attributeBuilder.setAttribute(AttributeName.create(AGG_TYPE_KEY),
                                      AttributeValue.stringAttributeValue(parseAggregation(MetricUtils.getFieldName(metric.getDefinition().getMeasureColumn()))));
        attributeBuilder.setAttribute(AttributeName.create(DATE_PART_TYPE_KEY),
                                      AttributeValue.stringAttributeValue(parseDatePart(MetricUtils.getFieldName(metric.getDefinition().getTimestampColumn()))));
        attributeBuilder.setAttribute(AttributeName.create(DATE_WINDOW_TYPE_KEY), AttributeValue.stringAttributeValue(getDateWindowType(metric)));
        attributeBuilder.setAttribute(AttributeName.create(DATE_WINDOW_GRANULARITY_KEY), AttributeValue.stringAttributeValue(getDateWindowGranularity(metric)));
        // As in build, the units attributes are added only when a duration exists.
        Optional<Long> dateWindowUnits = getDateWindowUnits(metric);
        if(dateWindowUnits.isPresent())
        {
            attributeBuilder.setAttribute(AttributeName.create(DATE_WINDOW_UNITS_KEY), AttributeValue.longAttributeValue(dateWindowUnits.get()));
        }

        attributeBuilder.setAttribute(AttributeName.create(HISTORICAL_GRANULARITY_KEY), AttributeValue.stringAttributeValue(getHistoricalGranularity(metric)));
        Optional<Long> historicalUnits = getHistoricalUnits(metric);
        if(historicalUnits.isPresent())
        {
            attributeBuilder.setAttribute(AttributeName.create(HISTORICAL_UNITS_KEY), AttributeValue.longAttributeValue(historicalUnits.get()));
        }

        return attributeBuilder.build();
    }

    /**
     * Parses the provided Tableau column name to only the aggregation
     */
    static String parseAggregation(String qualifiedFieldName)
    {
        // A null field name yields the empty string, not null. So the property is always set.
        if (qualifiedFieldName == null)
        {
            return "";
        }

        // matches() requires the whole name to fit the pattern. Example: "[ds].[avg:Profit:qk]"
        // matches, and group 1 is "avg".
        Matcher matcher = AGGREGATION_REGEX.matcher(qualifiedFieldName);
        if (!matcher.matches())
        {
            // No match was found, so just assume it is an undecorated field, which implies no aggregation
            return "";
        }

        // Group 1 is the whitelisted token before the first colon inside the last bracket. For a
        // percentile such as "prc95", the digits are kept.
        return matcher.group(1);
    }

    /**
     * Parses the provided Tableau column name to only the date part
     */
    static String parseDatePart(String qualifiedFieldName)
    {
        // Same null rule as parseAggregation.
        if (qualifiedFieldName == null)
        {
            return "";
        }

        // Example: "[tdy:Order Date:qk]" matches, and group 1 is "tdy". The "dy" alternative
        // cannot start at the "t", so "tdy" is the one that fits.
        Matcher matcher = DATE_PART_REGEX.matcher(qualifiedFieldName);
        if (!matcher.matches())
        {
            // No match was found, so just assume it is an undecorated field, which implies no date part
            return "";
        }

        return matcher.group(1);
    }

    private static Pattern compileColumnPropertiesRegex(String[] whitelist)
    {
        // Joins the whitelist into a regex alternation such as "sum|avg|…". The entries are regex
        // fragments, which is why "prc\\d+" works.
        String properties = String.join("|", whitelist);
        // The pattern allows any number of "[...]." qualifiers, then a final bracket. Inside that
        // bracket it allows optional lazily matched "x:" prefixes, then a whitelisted token, then
        // ":" and anything up to the closing "]". A name without a whitelisted token followed by a
        // colon does not match.
        return Pattern.compile("(?:\\[.*\\]\\.)*\\[(?:.*:)*?(" + properties + "):.*\\]$");
    }

    /** 
     * get the metric default threshold type string
     */
    private static String getMetricDefaultThresholdType(Metric metric)
    {
        // With no thresholds, the result is NONE rather than an index error on getThresholds(0).
        if (metric.getDefinition().getThresholdsCount() == 0)
        {
            return MetricThresholdType.NONE.toString();
        }

        // Only the first threshold is treated as the default. Any later thresholds never affect
        // the reported type.
        Threshold defaultThreshold = metric.getDefinition().getThresholds(0);
        if (defaultThreshold.hasTypeStaticValue())
        {
            return MetricThresholdType.STATIC_THRESHOLD_TYPE.toString();
        }
        else if (defaultThreshold.hasTypeNumberOfPeriods())
        {
            return MetricThresholdType.HISTORICAL_THRESHOLD_TYPE.toString();
        }
        else // catch all in case new types are added in the future
        {
            // A threshold of any other kind is reported as UNKNOWN, not NONE.
            return MetricThresholdType.UNKNOWN.toString();
        }
    }

    /** 
     * get whether or not the metric contains a status
     */
    private static boolean getHasStatus(Metric metric)
    {
        // No thresholds means no status, so the result is false.
        if (metric.getDefinition().getThresholdsCount() == 0)
        {
            return false;
        }

        Threshold defaultThreshold = metric.getDefinition().getThresholds(0);

        // The result reflects the hasStatus flag of whichever recognized kind the first threshold
        // holds.
        if (defaultThreshold.hasTypeStaticValue())
        {
            return defaultThreshold.getTypeStaticValue().hasStatus();
        }
        else if (defaultThreshold.hasTypeNumberOfPeriods())
        {
            return defaultThreshold.getTypeNumberOfPeriods().hasStatus();
        }

        // The first threshold is of neither recognized kind, so the result is false.
        return false;
    }

    /** 
     * parse out the timeframe window type from a metric
     */
    private static String getDateWindowType(Metric metric)
    {
        // With no date windows, the result is NONE.
        if (metric.getDefinition().getDateWindowCount() == 0)
        {
            return MetricWindowType.NONE.toString();
        }

        DateWindow firstDateWindow = metric.getDefinition().getDateWindow(0);

        // Only the first date window is inspected, and the kinds are checked in a fixed order.
        if (firstDateWindow.hasTypeAllTimeWindow())
        {
            return MetricWindowType.ALL_TIME.toString();
        }
        else if (firstDateWindow.hasTypeDefinedStartWindow())
        {
            return MetricWindowType.DEFINED_START.toString();
        }
        else if (firstDateWindow.hasTypeLatestDataWindow())
        {
            return MetricWindowType.LATEST_DATA.toString();
        }
        else // catch any future types
        {
            // A window of an unrecognized kind is reported as UNKNOWN.
            return MetricWindowType.UNKNOWN.toString();
        }
    }

    /** 
     * parse out the date granularity of the window timeframe window, if it exists
     */
    private static String getDateWindowGranularity(Metric metric)
    {
        if (metric.getDefinition().getDateWindowCount() == 0)
        {
            return Granularity.NONE.toString();
        }

        DateWindow firstDateWindow = metric.getDefinition().getDateWindow(0);

        // Only latest-data windows carry a duration. All-time windows, defined-start windows, and
        // latest-data windows without a duration all yield NONE.
        if (firstDateWindow.hasTypeLatestDataWindow())
        {
            LatestDataWindowType window = firstDateWindow.getTypeLatestDataWindow();
            if (window.hasDuration())
            {
                Duration duration = window.getDuration();
                return granularityFromProtobuf(duration.getDateGranularity()).toString();
            }
            else
                return Granularity.NONE.toString();
        }
        else
        {
            return Granularity.NONE.toString();
        }
    }

    /** 
     * parse out the date units of the window timeframe window, if it exists
     */
    private static Optional<Long> getDateWindowUnits(Metric metric)
    {
        if (metric.getDefinition().getDateWindowCount() == 0)
        {
            return Optional.empty();
        }

        DateWindow firstDateWindow = metric.getDefinition().getDateWindow(0);

        // This follows the same path as getDateWindowGranularity. Units are present only for a
        // latest-data window that has a duration, so the two values are either both set or both
        // absent.
        if (firstDateWindow.hasTypeLatestDataWindow())
        {
            LatestDataWindowType window = firstDateWindow.getTypeLatestDataWindow();
            if (window.hasDuration())
            {
                Duration duration = window.getDuration();
                return Optional.of(duration.getNumberOfUnits());
            }
            else
                return Optional.empty();
        }
        else
        {
            return Optional.empty();
        }
    }

    /** 
     * parse out the historical data granularity of the threshold of a metric, if it exists
     */
    private static String getHistoricalGranularity(Metric metric)
    {
        if (metric.getDefinition().getThresholdsCount() == 0)
        {
            return Granularity.NONE.toString();
        }

        Threshold defaultThreshold = metric.getDefinition().getThresholds(0);

        // Only number-of-periods thresholds have a historical duration. A static threshold, or one
        // without a duration, yields NONE.
        if (defaultThreshold.hasTypeNumberOfPeriods())
        {
            NumberOfPeriodsThresholdType numberOfPeriods = defaultThreshold.getTypeNumberOfPeriods();
            if (numberOfPeriods.hasDuration())
            {
                Duration duration = numberOfPeriods.getDuration();
                return granularityFromProtobuf(duration.getDateGranularity()).toString();
            }
            else
                return Granularity.NONE.toString();
        }
        else
        {
            return Granularity.NONE.toString();
        }
    }

    /** 
     * parse out the historical data units of the threshold of a metric, if it exists
     */
    private static Optional<Long> getHistoricalUnits(Metric metric)
    {
        if (metric.getDefinition().getThresholdsCount() == 0)
        {
            return Optional.empty();
        }

        Threshold defaultThreshold = metric.getDefinition().getThresholds(0);

        // This mirrors getHistoricalGranularity. Units exist only when a number-of-periods
        // threshold has a duration.
        if (defaultThreshold.hasTypeNumberOfPeriods())
        {
            NumberOfPeriodsThresholdType numberOfPeriods = defaultThreshold.getTypeNumberOfPeriods();
            if (numberOfPeriods.hasDuration())
            {
                Duration duration = numberOfPeriods.getDuration();
                return Optional.of(duration.getNumberOfUnits());
            }
            else
                return Optional.empty();
        }
        else
        {
            return Optional.empty();
        }
    }

    /**
     * Maps the protobuf granularity onto the local enum. Every value outside the eight named cases
     * falls to UNKNOWN.
     */
    private static Granularity granularityFromProtobuf(DateGranularity granularity)
    {
        switch (granularity)
        {
            case DATE_GRANULARITY_SECOND:
                return Granularity.SECOND;
            case DATE_GRANULARITY_MINUTE:
                return Granularity.MINUTE;
            case DATE_GRANULARITY_HOUR:
                return Granularity.HOUR;
            case DATE_GRANULARITY_DAY:
                return Granularity.DAY;
            case DATE_GRANULARITY_WEEK:
                return Granularity.WEEK;
            case DATE_GRANULARITY_MONTH:
                return Granularity.MONTH;
            case DATE_GRANULARITY_QUARTER:
                return Granularity.QUARTER;
            case DATE_GRANULARITY_YEAR:
                return Granularity.YEAR;
            // This default branch also covers any unspecified or unrecognized protobuf value.
            default:
                return Granularity.UNKNOWN;
        }
    }
}
