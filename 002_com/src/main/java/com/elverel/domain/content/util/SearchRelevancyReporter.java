/*
 * Reports the results of event-driven search indexing for databases and tables to monitoring and
 * to a logger the caller supplies. Each public method fixes the content-type label and forwards to
 * one of three private reporters. On success it records a monitoring event with the indexed count
 * and logs at info. On error it records a separate error event and logs at error. When content is
 * missing it only logs at info.
 */
package com.elverel.domain.content.util;

import com.elverel.frameworks.monitoringshim.Monitoring;

import java.util.HashMap;

import org.slf4j.Logger;

/**
 * Common methods for reporting search relevancy state.  This is used with monitoring and logging.
 */
public class SearchRelevancyReporter
{
    private static final String SEARCH_RELEVANCY_EVENT_DRIVEN_INGESTION = "SearchRelevancyEventDrivenIngestion";
    private static final String SEARCH_RELEVANCY_EVENT_DRIVEN_INGESTION_ERROR = "SearchRelevancyEventDrivenIngestionError";

    public static void databaseIngestion(int contentId, int siteId, String trigger, int numberIndexed, Logger logger)
    {
        reportEventDrivenIngestion("database", contentId, siteId, trigger, numberIndexed, logger);
    }

    /**
     * This has the same name as the success overload, but passing an Exception instead of a count
     * routes to the missing-content path, which records no monitoring event.
     */
    public static void databaseIngestion(int contentId, int siteId, String trigger, Exception ex, Logger logger)
    {
        reportEventDrivenIngestionMissingContent("database", contentId, siteId, trigger, ex, logger);
    }

    /**
     * Unlike the Exception overload of databaseIngestion, this records a monitoring error event
     * and logs at error level.
     */
    public static void databaseError(int contentId, int siteId, String trigger, Exception ex, Logger logger)
    {
        reportEventDrivenIngestionError("database", contentId, siteId, trigger, ex, logger);
    }

    public static void tableIngestion(int contentId, int siteId, String trigger, int numberIndexed, Logger logger)
    {
        reportEventDrivenIngestion("table", contentId, siteId, trigger, numberIndexed, logger);
    }

    public static void tableIngestion(int contentId, int siteId, String trigger, Exception ex, Logger logger)
    {
        reportEventDrivenIngestionMissingContent("table", contentId, siteId, trigger, ex, logger);
    }

    public static void tableError(int contentId, int siteId, String trigger, Exception ex, Logger logger)
    {
        reportEventDrivenIngestionError("table", contentId, siteId, trigger, ex, logger);
    }

    /**
     * Success and error events share their first four attribute keys. They differ only in that
     * success adds number-indexed and error adds exception.
     */
    private static void reportEventDrivenIngestion(String contentType, int contentId, int siteId, String trigger, int numberIndexed, Logger logger)
    {
        HashMap<String, Object> attributes = new HashMap<String, Object>();
        attributes.put("content-type", contentType);
        attributes.put("content-id", contentId);
        attributes.put("site-id", siteId);
        attributes.put("trigger", trigger);
        attributes.put("number-indexed", numberIndexed);
        Monitoring.addEvent(SEARCH_RELEVANCY_EVENT_DRIVEN_INGESTION, attributes);
        logger.info(String.format("Search Relevancy Event-Driven Indexing Complete. %s ID: %d Site ID: %d Trigger: %s Number Indexed: %d",
                contentType, contentId, siteId, trigger, numberIndexed));
    }

    private static void reportEventDrivenIngestionError(String contentType, int contentId, int siteId, String trigger, Exception ex, Logger logger)
    {
        HashMap<String, Object> attributes = new HashMap<String, Object>();
        attributes.put("content-type", contentType);
        attributes.put("content-id", contentId);
        attributes.put("site-id", siteId);
        attributes.put("trigger", trigger);
        attributes.put("exception", ex);
        Monitoring.addEvent(SEARCH_RELEVANCY_EVENT_DRIVEN_INGESTION_ERROR, attributes);
        // The exception is formatted into the message through %s, using its toString. It is also
        // passed as the trailing argument, so the logger records its stack trace too.
        logger.error(String.format("Search Relevancy Event-Driven Indexing Error. %s ID: %d Site ID: %d Trigger: %s Exception: %s",
                contentType, contentId, siteId, trigger, ex), ex);
    }

    private static void reportEventDrivenIngestionMissingContent(String contentType, int contentId, int siteId, String trigger, Exception ex, Logger logger)
    {
        // contentType is passed twice because the format uses it both as the not-found noun and as
        // the ID label. For example, "table" with id 7 gives "table not found ... table ID: 7".
        logger.info(String.format("Search Relevancy Event-Driven Indexing - %s not found, most likely it was deleted. %s ID: %d Site ID: %d Trigger: %s Exception: %s",
                contentType, contentType, contentId, siteId, trigger, ex));
    }
}
