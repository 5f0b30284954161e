/*
 * Records view events in two stages through SQS. record serialises each view to JSON and sends it
 * to the analytics queue. When the dequeue flag is set, one background thread keeps receiving
 * batches from that queue and stores each view through IViewAnalyticsDao. It then deletes the
 * messages that were stored. For each stored view it may send a workbook update message to a
 * second queue, based on the new all-time count. Both queues can use separate credentials or share
 * one client, and destroy stops the thread and shuts each client down once.
 */
package com.elverel.domain.publicservice;

import com.amazonaws.auth.AWSCredentials;
import com.amazonaws.auth.AWSStaticCredentialsProvider;
import com.amazonaws.auth.BasicAWSCredentials;
import com.amazonaws.services.sqs.AmazonSQS;
import com.amazonaws.services.sqs.AmazonSQSClientBuilder;
import com.amazonaws.services.sqs.model.DeleteMessageBatchRequest;
import com.amazonaws.services.sqs.model.DeleteMessageBatchRequestEntry;
import com.amazonaws.services.sqs.model.Message;
import com.amazonaws.services.sqs.model.ReceiveMessageRequest;
import com.amazonaws.services.sqs.model.ReceiveMessageResult;
import com.google.gson.Gson;
import com.vallalor.core.config.IAppConfig;
import com.elverel.core.spring.ConditionalOnAppConfiguration;
import com.elverel.instrumentation.Instrumented;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.DisposableBean;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
@ConditionalOnAppConfiguration(key = "public.view_analytics.enabled")
public class ViewAnalyticsSQSRecorder implements IViewAnalyticsRecorder, DisposableBean
{
    private final Logger m_logger = LoggerFactory.getLogger(ViewAnalyticsSQSRecorder.class);

    /**
     * SQS_WAIT_TIME sets both the long-poll seconds for each receive and the delay before the
     * dequeuer starts again after it stops.
     */
    final static String SQS_URL = "public.view_analytics.sqs_url";
    final static String SQS_WAIT_TIME = "public.view_analytics.sqs_wait_time";
    private final static String RUN_DEQUEUE_THREAD = "public.view_analytics.run_dequeue_thread";
    private final static String SECRET_KEY = "public.view_analytics.aws_secret_key";
    private final static String ACCESS_KEY = "public.view_analytics.aws_access_key";

    private final IAppConfig m_app;
    private final IViewAnalyticsDao m_viewAnalyticsDao;
    private final AmazonSQS m_sqs;
    /**
     * A single thread, so at most one Dequeuer loop runs at a time; it is created in both
     * constructors and stopped in destroy.
     */
    private final ScheduledExecutorService m_executor = Executors.newSingleThreadScheduledExecutor();

    private final static String COUNT_UPDATE_SQS_URL = "public.view_analytics.count_update.sqs_url";
    private final static String COUNT_UPDATE_ACCESS_KEY = "public.view_analytics.count_update.aws_access_key";
    private final static String COUNT_UPDATE_SECRET_KEY = "public.view_analytics.count_update.aws_secret_key";
    private final static String COUNT_UPDATE_UPDATE_FREQUENCY_CONSTANT = "public.view_analytics.count_update.update_frequency_constant";
    /**
     * Used when the frequency setting is missing; it multiplies the log of the view count in
     * shouldSendViewUpdateNotification.
     */
    private final static int DEFAULT_COUNT_UPDATE_UPDATE_FREQUENCY_CONSTANT = 1000;

    private final AmazonSQS m_countUpdateSqs;
    private final String m_countUpdateSqsUrl;
    private final int m_countUpdateUpdateFrequencyConstant;

    @Autowired
    public ViewAnalyticsSQSRecorder(IAppConfig app,
                                    IViewAnalyticsDao viewStatsDao)
    {
        this.m_app = app;
        this.m_viewAnalyticsDao = viewStatsDao;

        final Optional<String> accessKey = app.getProperty(ACCESS_KEY, String.class);
        final Optional<String> secretKey = app.getProperty(SECRET_KEY, String.class);
        // Static credentials are used only when both keys are set; otherwise the SDK's default
        // client resolves credentials and region itself.
        if (accessKey.isPresent() && secretKey.isPresent()) {
            final AWSCredentials awsCredentials = new BasicAWSCredentials(accessKey.get(), secretKey.get());
            m_sqs = AmazonSQSClientBuilder.standard()
                                          .withCredentials(new AWSStaticCredentialsProvider(awsCredentials))
                                          .build();
        } else {
            m_sqs = AmazonSQSClientBuilder.defaultClient();
        }

        final Optional<String> countUpdateAccessKey = app.getProperty(COUNT_UPDATE_ACCESS_KEY, String.class);
        final Optional<String> countUpdateSecretKey = app.getProperty(COUNT_UPDATE_SECRET_KEY, String.class);
        // Same pattern for the count-update queue; without both keys it reuses the main client,
        // and destroy checks for that by identity before shutting it down.
        if (countUpdateAccessKey.isPresent() && countUpdateSecretKey.isPresent()) {
            final AWSCredentials awsCredentials = new BasicAWSCredentials(
                app.getString(COUNT_UPDATE_ACCESS_KEY),
                app.getString(COUNT_UPDATE_SECRET_KEY));
            m_countUpdateSqs = AmazonSQSClientBuilder.standard()
                                                     .withCredentials(new AWSStaticCredentialsProvider(awsCredentials))
                                                     .build();
        } else {
            m_countUpdateSqs = m_sqs;
        }
        m_countUpdateSqsUrl = m_app.getString(COUNT_UPDATE_SQS_URL);
        m_countUpdateUpdateFrequencyConstant = app.getProperty(COUNT_UPDATE_UPDATE_FREQUENCY_CONSTANT, Integer.class)
                                                  .orElse(DEFAULT_COUNT_UPDATE_UPDATE_FREQUENCY_CONSTANT);

        // The first run starts right away; if a run ends after an error, the next one starts
        // SQS_WAIT_TIME seconds later.
        if (m_app.getBool(RUN_DEQUEUE_THREAD)) {
            m_executor.scheduleWithFixedDelay(new Dequeuer(), 0, m_app.getInt(SQS_WAIT_TIME), TimeUnit.SECONDS);
        }
    }

    /**
     * Takes ready-made clients and settings, reads none of the queue settings and never schedules
     * the Dequeuer; the executor is still created but stays idle.
     */
    ViewAnalyticsSQSRecorder(IAppConfig app,
                             IViewAnalyticsDao viewAnalyticsDao,
                             final AmazonSQS sqs,
                             final AmazonSQS countUpdateSqs,
                             final String countUpdateSqsUrl,
                             int countUpdateUpdateFrequencyConstant)
    {
        this.m_app = app;
        this.m_viewAnalyticsDao = viewAnalyticsDao;
        this.m_sqs = sqs;
        this.m_countUpdateSqs = countUpdateSqs;
        this.m_countUpdateSqsUrl = countUpdateSqsUrl;
        this.m_countUpdateUpdateFrequencyConstant = countUpdateUpdateFrequencyConstant;
    }

    /**
     * Stops the dequeue thread and releases the SQS clients when the context closes.
     */
    @Override
    public void destroy()
    {
        // shutdownNow interrupts the dequeuer thread, and its loop checks that flag before each
        // poll; the clients are closed after the thread is stopped.
        m_executor.shutdownNow();
        m_sqs.shutdown();
        if (m_countUpdateSqs != m_sqs) {
            m_countUpdateSqs.shutdown();
        }
    }

    /**
     * @see IViewAnalyticsRecorder#record
     */
    @Override
    @Instrumented("public.view_analytics.sqs_record")
    public void record(int viewId,
                       String workbookRepositoryUrl,
                       String deviceLayout,
                       Date viewedAt)
    {
        ViewAnalyticsMessage msg = new ViewAnalyticsMessage();
        // The random GUID later serves as this message's entry id in the batch delete request.
        msg.messageGuid = UUID.randomUUID().toString();
        msg.viewId = viewId;
        msg.workbookRepositoryUrl = workbookRepositoryUrl;
        msg.deviceLayout = deviceLayout;
        msg.viewedAt = viewedAt;

        // The queue URL is read from config on every send rather than once at construction.
        m_sqs.sendMessage(m_app.getString(SQS_URL),
                          new Gson().toJson(msg));
    }

    void processViewAnalyticsMessages()
    {
        ReceiveMessageRequest receiveMessageRequest = new ReceiveMessageRequest();
        receiveMessageRequest.setQueueUrl(m_app.getString(SQS_URL));
        // Ten is the SQS per-request maximum; together with the wait time it makes each call a
        // long poll.
        receiveMessageRequest.setMaxNumberOfMessages(10);
        receiveMessageRequest.setWaitTimeSeconds(m_app.getInt(SQS_WAIT_TIME));
        ReceiveMessageResult receiveMessageResult = m_sqs.receiveMessage(receiveMessageRequest);

        List<DeleteMessageBatchRequestEntry> deleteEntries = new ArrayList<>();
        List<ViewAnalyticsMessage> viewAnalyticsMessages = new ArrayList<>();

        // An empty poll returns without storing anything or calling delete.
        if (receiveMessageResult.getMessages().isEmpty()) {
            return;
        }

        for (Message m : receiveMessageResult.getMessages()) {
            ViewAnalyticsMessage msg = new Gson().fromJson(m.getBody(), ViewAnalyticsMessage.class);
            viewAnalyticsMessages.add(msg);
            // Delete entries are added in the same order as the messages, so the first n entries
            // match the first n stored messages.
            deleteEntries.add(new DeleteMessageBatchRequestEntry()
                                  .withId(msg.messageGuid)
                                  .withReceiptHandle(m.getReceiptHandle()));
        }

        // Persist before deleting. If persisting throws, only the messages already recorded are
        // deleted; the rest return after their visibility timeout.
        int persisted = 0;
        try {
            for (ViewAnalyticsMessage msg : viewAnalyticsMessages) {
                // Storing one message at a time keeps persisted equal to the exact number of
                // messages that succeeded.
                persist(Collections.singletonList(msg));
                persisted++;
            }
        } finally {
            // Running in finally means successes are deleted even when a later message throws, and
            // the exception still reaches the Dequeuer; for example, with 10 received and the
            // fourth failing, entries 0–2 are deleted and the other 7 return after the visibility
            // timeout.
            if (persisted > 0) {
                final DeleteMessageBatchRequest deleteMessageBatchRequest = new DeleteMessageBatchRequest();
                deleteMessageBatchRequest.setQueueUrl(m_app.getString(SQS_URL));
                deleteMessageBatchRequest.setEntries(deleteEntries.subList(0, persisted));
                m_sqs.deleteMessageBatch(deleteMessageBatchRequest);
            }
        }

    }

    void persist(List<ViewAnalyticsMessage> viewAnalyticsMessages)
    {
        for (ViewAnalyticsMessage msg : viewAnalyticsMessages) {
            // The DAO returns the counts after this view is added, and those counts decide whether
            // a notification is sent.
            ViewCount viewCount = m_viewAnalyticsDao.recordView(msg.viewId,
                                                                msg.deviceLayout,
                                                                msg.viewedAt,
                                                                msg.workbookRepositoryUrl);

            sendViewUpdateNotification(msg.workbookRepositoryUrl, viewCount);
        }
    }

    void sendViewUpdateNotification(final String workbookRepositoryUrl, final ViewCount viewCount)
    {
        // Views with no repository URL are still stored but never produce a notification.
        if (workbookRepositoryUrl == null) {
            return;
        }

        if (!shouldSendViewUpdateNotification(viewCount)) {
            return;
        }

        ViewUpdateNotificationMessage msg = new ViewUpdateNotificationMessage();
        msg.messageGuid = UUID.randomUUID().toString();
        msg.entityId = workbookRepositoryUrl;
        // The notification carries only the repository URL and fixed type fields, and goes through
        // the count-update client to its own queue.
        m_countUpdateSqs.sendMessage(m_countUpdateSqsUrl,
                                     new Gson().toJson(msg));
    }

    boolean shouldSendViewUpdateNotification(final ViewCount viewCount)
    {
        // Counts of 1 or less, including 0 or negative values, always notify.
        long count = viewCount.allTime;

        // Always notify for the lowest counts; beyond that, notify only when the
        // log-scaled count steps past the next integer.
        if (count <= 1) {
            return true;
        }

        double frequency = m_countUpdateUpdateFrequencyConstant;
        // log1p(count - 1) equals ln(count), so this compares floor(f·ln count) with
        // floor(f·ln(count+1)); with f = 1000, count 2 gives 693 vs 1098 and notifies, while count
        // 5000 gives 8517 vs 8517 and does not, so above roughly f views only about one view in
        // count/f notifies.
        double previous = Math.floor(frequency * Math.log1p(count - 1));
        double next = Math.floor(frequency * Math.log1p(count));
        return (next - previous) >= 1;
    }

    private class Dequeuer implements Runnable
    {
        @Override
        public void run()
        {
            // Polls without pause until interrupted; an exception is logged and ends the loop
            // normally, so run returns and the fixed-delay schedule starts it again.
            while (!Thread.currentThread().isInterrupted()) {
                try {
                    processViewAnalyticsMessages();
                } catch (Exception e) {
                    m_logger.error("ProcessViewAnalyticsMessages  Error", e);
                    break;
                }
            }
        }
    }

    /**
     * Its field names are the JSON keys the dequeuer reads back, so renaming one changes the
     * format expected for messages already on the queue.
     */
    static class ViewAnalyticsMessage
    {
        public String messageGuid;
        public int viewId;
        public String workbookRepositoryUrl;
        public String deviceLayout;
        public Date viewedAt;
    }

    /**
     * Gson also writes final fields that have initialisers, so every notification includes
     * entityType WORKBOOKS and updateType ADD.
     */
    static class ViewUpdateNotificationMessage {
        public String entityId;
        public final String entityType = "WORKBOOKS";
        public String messageGuid;
        public final String updateType = "ADD";
    }
}
