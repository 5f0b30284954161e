/*
 * Keeps one replaceable reporter behind static methods: start() swaps in a reporter built from the
 * given StartupInfo, and getReporter() returns whichever is current. Each reporter turns an event
 * plus the computed properties into a JSON map on the caller's thread, then hands the serialized
 * body to a single daemon sender thread that POSTs it. The on-prem variants filter on cluster id
 * and then product family before falling through to report().
 */
package com.elverel.telemetry.client;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.time.Duration;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import com.google.gson.Gson;

/**
 * The process-wide telemetry client. After start() its reporter posts each event as JSON to the
 * endpoint, from a background thread; when the queue is full, or no endpoint was given, events are
 * dropped. Before start() the reporter drops every event.
 */
public final class TelemetryClient
{
    private static final Logger s_logger = LoggerFactory.getLogger(TelemetryClient.class);
    private static final int QUEUE_SIZE = 1000;

    /**
     * The initial reporter has a null endpoint, so isStarted() is false and it has no sender;
     * volatile lets other threads see the reporter a later start() installs.
     */
    private static volatile Reporter s_reporter = new Reporter(new StartupInfo(null));

    private TelemetryClient()
    {
    }

    /** Starts (or restarts) the client with the given settings. */
    public static synchronized void start(StartupInfo startupInfo)
    {
        // The new reporter is published before the old one is shut down, so concurrent reports
        // reach one or the other; shutdown still lets sends already queued on the old sender run.
        Reporter previous = s_reporter;
        s_reporter = new Reporter(startupInfo);
        previous.shutdown();
    }

    /**
     * True for any non-null endpoint, including a blank one that sends nothing.
     */
    public static boolean isStarted()
    {
        return s_reporter.m_started;
    }

    public static IEventReporter getReporter()
    {
        return s_reporter;
    }

    private static final class Reporter implements IEventReporter
    {
        private static final Gson s_gson = new Gson();

        private final String m_endpoint;
        private final ComputedPropertiesSettings m_settings;
        private final boolean m_started;
        private final HttpClient m_httpClient;
        private final ExecutorService m_sender;

        Reporter(StartupInfo startupInfo)
        {
            m_endpoint = startupInfo.getEndpoint();
            m_settings = startupInfo.getComputedPropertiesSettings();
            m_started = m_endpoint != null;
            // A blank endpoint such as " " counts as started but creates neither HTTP client nor
            // sender, so report() drops every event.
            boolean sends = m_endpoint != null && !m_endpoint.trim().isEmpty();
            m_httpClient = sends ? HttpClient.newBuilder().connectTimeout(Duration.ofSeconds(10)).build() : null;
            // One worker with a bounded queue: while the worker is busy and QUEUE_SIZE bodies
            // wait, the next one is silently discarded by DiscardPolicy instead of blocking the
            // caller.
            m_sender = sends
                    ? new ThreadPoolExecutor(1, 1, 0, TimeUnit.MILLISECONDS, new ArrayBlockingQueue<>(QUEUE_SIZE),
                            r -> {
                                Thread thread = new Thread(r, "telemetry-sender");
                                thread.setDaemon(true);
                                return thread;
                            }, new ThreadPoolExecutor.DiscardPolicy())
                    : null;
        }

        @Override
        public void report(ProductUsageEvent event)
        {
            if (m_sender == null || event == null)
            {
                s_logger.debug("Telemetry not sent: {}", event);
                return;
            }
            // The body is serialized here, so later setProperty calls on the event do not change
            // what is sent.
            String body = s_gson.toJson(toJson(event));
            m_sender.execute(() -> send(body));
        }

        @Override
        public void reportEventOnPremOnly(ProductUsageEvent event)
        {
            String clusterId = m_settings.getClusterId();
            if (clusterId == null || clusterId.isEmpty())
            {
                s_logger.debug("Telemetry not sent without a cluster id: {}", event);
                return;
            }
            reportEventOnPremOnlyIgnoreClusterIdCheck(event);
        }

        @Override
        public void reportEventOnPremOnlyIgnoreClusterIdCheck(ProductUsageEvent event)
        {
            // The family is compared as a string because the settings hold it as text; any other
            // value, including null, counts as on-prem.
            if (ProductFamily.ONLINE.toString().equals(m_settings.getProductFamily()))
            {
                return;
            }
            report(event);
        }

        @Override
        public boolean isPreRelease()
        {
            return m_settings.isPreRelease();
        }

        private Map<String, Object> toJson(ProductUsageEvent event)
        {
            Map<String, Object> json = new LinkedHashMap<>();
            json.put("type", event.getCategory().getName());
            json.put("timestamp", event.getTimestamp().toString());
            json.put("product_family", m_settings.getProductFamily());
            putIfSet(json, "product_version", m_settings.getProductVersion());
            putIfSet(json, "host_name", m_settings.getHostName());
            putIfSet(json, "cluster_id", m_settings.getClusterId());
            // Deployment properties are merged after the fixed keys, so one sharing a name
            // replaces it; "properties" is put last and always holds the event's own map.
            if (m_settings.getDeploymentInfo() != null)
            {
                json.putAll(m_settings.getDeploymentInfo().getProperties());
            }
            json.put("properties", event.getProperties());
            return json;
        }

        private static void putIfSet(Map<String, Object> json, String name, String value)
        {
            if (value != null)
            {
                json.put(name, value);
            }
        }

        private void send(String body)
        {
            try
            {
                HttpRequest request = HttpRequest.newBuilder(URI.create(m_endpoint))
                        .timeout(Duration.ofSeconds(30))
                        .header("Content-Type", "application/json")
                        .POST(HttpRequest.BodyPublishers.ofString(body))
                        .build();
                HttpResponse<Void> response = m_httpClient.send(request, HttpResponse.BodyHandlers.discarding());
                // Non-success statuses and failures are only logged at debug level; the body is
                // not retried.
                if (response.statusCode() >= 300)
                {
                    s_logger.debug("Telemetry endpoint answered {}", response.statusCode());
                }
            }
            catch (InterruptedException e)
            {
                // Restores the interrupt flag that catching InterruptedException cleared.
                Thread.currentThread().interrupt();
            }
            catch (Exception e)
            {
                s_logger.debug("Failed to send telemetry to {}: {}", m_endpoint, e.getMessage());
            }
        }

        void shutdown()
        {
            // A reporter that never sent has no executor; shutdown() does not wait for queued
            // sends.
            if (m_sender != null)
            {
                m_sender.shutdown();
            }
        }
    }
}
