/*
 * Flattens a Metrics object into an ordered map of string keys to string values, which
 * LogMetricsEmitter joins into a log line. Fixed fields come first in a set order. Next come
 * per-file sizes and paths and per-timer durations, whose keys are the entry names plus MetricKey
 * suffixes. The remaining fixed fields follow. It also offers a file size lookup that returns null
 * instead of throwing.
 */
package com.elverel.domain.publishing.metric;

import com.elverel.domain.content.publishing.Metrics;

import java.io.File;
import java.time.Duration;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MetricsHelper
{
    private static final Logger LOG = LoggerFactory.getLogger(MetricsHelper.class);

    public static Map<String, String> toStringMap(Metrics metrics)
    {
        // LinkedHashMap keeps insertion order, so the log lists keys in the order they are put
        // here.
        Map<String, String> map = new LinkedHashMap<>();

        // Enum fields are stored by name, and a null enum stays a real null, which the log emitter
        // prints as "unknown".
        String metric = (metrics.getStatus() == null) ? null : metrics.getStatus().name();
        map.put(MetricKey.STATUS.getName(), metric);

        map.put(MetricKey.STATUS_EX.getName(), metrics.getStatusEx());
        // Objects.toString turns a null value into the string "null", so this field, the times and
        // the booleans never stay null, unlike the enum and plain string fields.
        map.put(MetricKey.ENTITY_ID.getName(), Objects.toString(metrics.getEntityId()));

        metric = (metrics.getEntityType() == null) ? null : metrics.getEntityType().name();
        map.put(MetricKey.ENTITY_TYPE.getName(), metric);

        map.put(MetricKey.ERROR_CODE.getName(), metrics.getErrorCode());

        metric = (metrics.getErrorType() == null) ? null : metrics.getErrorType().name();
        map.put(MetricKey.ERROR_TYPE.getName(), metric);

        map.put(MetricKey.USER_NAME.getName(), metrics.getUserName());
        map.put(MetricKey.SITE_NAME.getName(), metrics.getSiteName());
        map.put(MetricKey.REQUEST_ID.getName(), metrics.getRequestId());
        map.put(MetricKey.USER_AGENT.getName(), metrics.getUserAgent());
        map.put(MetricKey.PUBLISH_START_TIME.getName(), Objects.toString(metrics.getStartTime()));
        map.put(MetricKey.PUBLISH_END_TIME.getName(), Objects.toString(metrics.getEndTime()));

        Long totalDuration = null;
        // The duration needs both endpoints; if either is missing, the total stays null and is
        // stored as "null". For example, a start of 10:00:00.000 and an end of 10:00:02.500 give
        // "2500".
        if (metrics.getStartTime() != null && metrics.getEndTime() != null)
        {
            totalDuration = Duration.between(metrics.getStartTime(), metrics.getEndTime()).toMillis();
        }
        map.put(MetricKey.PUBLISH_TOTAL_DURATION.getName(), Objects.toString(totalDuration));

        populateFileMetrics(metrics, map);
        populateTimeMetrics(metrics, map);

        map.put(MetricKey.CLIENT_SIDE_START_TIME.getName(), Objects.toString(metrics.isClientSideStartTime()));
        map.put(MetricKey.PUBLISHED_DATASOURCES.getName(), metrics.getPublishedDataSources());
        map.put(MetricKey.IS_NEW.getName(),Objects.toString(metrics.isNew()));
        map.put(MetricKey.PUBLISH_WORKFLOW.getName(), metrics.getPublishWorkflow());
        map.put(MetricKey.EXTRACT_UPDATE_MODE.getName(), metrics.getExtractUpdateMode());
        map.put(MetricKey.JOB_NOTES.getName(), metrics.getJobNotes());

        return map;
    }

    private static void populateTimeMetrics(Metrics metrics, Map<String, String> map)
    {
        // Null durations are skipped; a timer "upload" of 3 seconds becomes key
        // "upload_duration_in_millis" with value "3000".
        for (Map.Entry<String, Duration> entry : metrics.getTimerMap().entrySet())
        {
            if (entry.getValue() != null)
            {
                map.put(entry.getKey() + MetricKey.TIMER_SUFFIX.getName(), Objects.toString(entry.getValue().toMillis()));
            }
        }
    }

    private static void populateFileMetrics(Metrics metrics, Map<String, String> map)
    {
        // The total counts only non-null sizes and is always written, so an empty size map yields
        // total_file_size "0". Sizes of 100 and 250 plus one null give "350".
        long totalSize = 0;

        for (Map.Entry<String, Long> entry : metrics.getFileSizeMap().entrySet())
        {
            if (entry.getValue() != null)
            {
                map.put(entry.getKey() + MetricKey.FILE_SIZE_SUFFIX.getName(), Objects.toString(entry.getValue()));
                totalSize += entry.getValue();
            }
        }
        map.put(MetricKey.TOTAL_FILE_SIZE.getName(), Objects.toString(totalSize));

        // Paths are copied as they are under the _file_path suffix, and null paths are left out.
        metrics.getFilePathMap().forEach((k, v) -> {
            if (v != null)
                map.put(k + MetricKey.FILE_PATH_SUFFIX.getName(), v);
        });
    }

    /**
     * Returns null only if creating the File or reading its length throws, such as for a null
     * path. A missing file does not throw; File.length yields 0 for it.
     */
    public static Long getFileSize(String filePath)
    {
        try
        {
            File aFile = new File(filePath);
            return aFile.length();
        }
        catch (Exception e)
        {
            //Do not want to fail publishing if we have problems getting file sizes
            LOG.warn("Failed to calculate file size for file {}", filePath);
            return null;
        }
    }
}
