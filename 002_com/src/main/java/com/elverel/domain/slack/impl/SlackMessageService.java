/*
 * Sends Slack direct messages to site users without blocking the caller. Each sendMessage call
 * queues a task on a fixed thread pool. The task resolves the user's Slack ID through the
 * user-mapping service and then either uploads the attachment or posts a plain message. When an
 * upload succeeds, any block content is applied by editing the message the upload created. That
 * message is found through the channel and timestamp in the upload's private-channel shares. A
 * failed upload falls back to posting the text and blocks. Every upload attempt emits telemetry
 * events, and failures are logged rather than propagated.
 */
package com.elverel.domain.slack.impl;

import com.google.common.collect.Lists;
import com.slack.api.model.File;
import com.vallalor.siteisolation.SiteContextDecorator;
import com.vallalor.siteisolation.SiteIsolationExecutor;
import com.elverel.domain.slack.exceptions.RetriableSlackClientException;
import com.elverel.domain.slack.exceptions.SlackClientException;
import com.elverel.domain.slack.interfaces.ISlackClient;
import com.elverel.domain.slack.interfaces.ISlackMessageService;
import com.elverel.domain.slack.interfaces.ISlackUserMappingService;
import com.elverel.domain.slack.interfaces.TokenLocator;
import com.elverel.domain.slack.logging.LogVocabulary;
import com.elverel.domain.slack.models.SlackAttachment;
import com.elverel.domain.slack.models.SlackMessageContent;
import com.elverel.telemetry.client.IEventReporter;
import com.elverel.telemetry.client.ProductUsageEvent;
import com.elverel.telemetry.client.TelemetryClient;
import com.elverel.telemetry.client.TelemetryEventCategory;

import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.DisposableBean;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@SuppressWarnings("IllegalCatch")
@Component
public class SlackMessageService implements ISlackMessageService, DisposableBean {
  /**
   * At most five send tasks run at the same time for each instance. Further submissions wait in
   * the fixed pool's queue.
   */
  private static final int THREAD_COUNT = 5;

  // region Fields
  private final Logger m_logger = LoggerFactory.getLogger(getClass());
  private final ISlackClient m_slackClient;
  private final ISlackUserMappingService m_slackUserMappingService;
  /**
   * Assigned only in the constructor and shut down in destroy.
   */
  private ExecutorService m_executorService;
  // endregion

  // region Constructors

  @Autowired
  public SlackMessageService(
      final ISlackClient slackClient,
      final ISlackUserMappingService slackUserMappingService,
      final SiteContextDecorator siteContextDecorator) {
    m_slackClient = slackClient;
    m_slackUserMappingService = slackUserMappingService;
    m_executorService =
        new SiteIsolationExecutor(siteContextDecorator, Executors.newFixedThreadPool(THREAD_COUNT));
  }

  // endregion

  // region Inner Classes

  private static class ChannelIdAndTimestamp {
    /**
     * Holds the two values chatUpdate needs to address the message that a file upload created.
     */
    private final String m_channelId;
    private final String m_timestamp;

    public ChannelIdAndTimestamp(String channelId, String timestamp) {
      m_channelId = channelId;
      m_timestamp = timestamp;
    }

    public String getChannelId() {
      return m_channelId;
    }

    public String getTimestamp() {
      return m_timestamp;
    }
  }

  // endregion

  // region Public Methods

  @Override
  public void sendMessage(
      final int siteId, final int userId, final SlackMessageContent message) {
    m_logger.info(
        "{}={} {}={} {}={}",
        LogVocabulary.Message,
        "Sending single slack message.",
        LogVocabulary.SiteId,
        siteId,
        LogVocabulary.UserIds,
        userId);

    // The returned Future is dropped. An exception thrown inside the task, for example by
    // chatPostMessage, is logged below and never reaches the caller of sendMessage.
    m_executorService.submit(
        () -> {
          try {
            // This may call Slack to look up the user's Slack ID by email and then stores it. An
            // empty result means no message is sent at all.
            Optional<String> slackUserId = m_slackUserMappingService.updateAndGetIdOfUserInSite(siteId, userId);
            if (!slackUserId.isPresent()) {
              m_logger.info(
                      "{}={} {}={}",
                      LogVocabulary.Message,
                      "User not found",
                      LogVocabulary.UserIds,
                      userId);
              return;
            }

            TokenLocator token = new TokenLocator(siteId);

            Optional<String> blocks = message.getBlocksMessage();
            Optional<String> text = message.getTextMessage();
            Optional<SlackAttachment> attachment = message.getAttachment();

            // Example: with an attachment and a successful upload, postMessage becomes false and
            // only chatUpdate can follow. With no attachment, or a failed upload, chatPostMessage
            // sends the text and blocks.
            boolean postMessage = true;
            if (attachment.isPresent()) {
              Optional<File> response =
                      filesUpload(token, slackUserId, text, attachment, siteId, userId);
              if (response.isPresent()) {
                postMessage = false;
                // With no blocks, the upload alone carries the message, because the text was sent
                // along with the file.
                blocks.ifPresent(
                        blockMessage -> chatUpdate(response.get(), token, blockMessage));
              }
            }
            if (postMessage) {
              // An absent text or blocks part is passed as null.
              m_slackClient.chatPostMessage(
                      token, slackUserId.get(), text.orElse(null), blocks.orElse(null), true);
            }
          } catch (RuntimeException e) {
            m_logger.error(
                "{}={} {}={} {}={} {}=",
                LogVocabulary.Message,
                "Sending slack message failed.",
                LogVocabulary.SiteId,
                siteId,
                LogVocabulary.UserIds,
                userId,
                LogVocabulary.Exception,
                e);
          }
        });
  }

  private static final String ATTACHMENT_UPLOAD_EVENT = "slack_attachment_upload";

  /**
   * Reported before the upload is tried, with is_failure false. A failed upload therefore produces
   * this event followed by a failure event.
   */
  private void reportAttachmentSent(final int siteId, final int receiptentId) {
    IEventReporter reporter = TelemetryClient.getReporter();
    ProductUsageEvent event = new ProductUsageEvent(new TelemetryEventCategory(ATTACHMENT_UPLOAD_EVENT));
    event.setProperty("site_id", siteId);
    event.setProperty("recipient_id", receiptentId);
    event.setProperty("is_failure", false);
    reporter.report(event);
  }

  private void reportAttachmentFail(final int siteId, final int receiptentId, String errorType) {
    IEventReporter reporter = TelemetryClient.getReporter();
    ProductUsageEvent event = new ProductUsageEvent(new TelemetryEventCategory(ATTACHMENT_UPLOAD_EVENT));
    event.setProperty("site_id", siteId);
    event.setProperty("recipient_id", receiptentId);
    event.setProperty("is_failure", true);
    event.setProperty("error_type", errorType);
    reporter.report(event);
  }

  /**
   * Requires slackUserId and attachment to be present, because get() is called on both. Returns
   * empty after any RuntimeException so that the caller can fall back to a plain message.
   */
  private Optional<File> filesUpload(
      final TokenLocator token,
      final Optional<String> slackUserId,
      final Optional<String> text,
      final Optional<SlackAttachment> attachment,
      final int siteId,
      final int userId) {
    reportAttachmentSent(siteId, userId);
    try {
      return Optional.of(
          m_slackClient.filesUpload(
              token,
              slackUserId.get(),
              text.orElse(null),
              attachment.get()));
    } catch (RetriableSlackClientException e) {
      // Don't retry the upload; the caller falls back to sending just the text of the message.
      reportAttachmentFail(siteId, userId, "rate-limited");
      m_logger.warn(
          "{}={} {}=",
          LogVocabulary.Message,
          "Uploading the attachments to the user's slack rate limited, trying to just post the text message",
          LogVocabulary.Exception,
          e);
    } catch (SlackClientException e) {
      // Reset the stored Slack ID when the channel is invalid, so it is looked up again.
      if (SlackClientErrorMapper.INVALID_CHANNEL_ERROR.contains(e.getMessage())) {
        m_slackUserMappingService.resetIdOfUser(siteId, userId);
      }
      // The failure is reported after the possible reset, and the text-only fallback still runs
      // afterwards.
      reportAttachmentFail(siteId, userId, "unknown-slack-exception");
      m_logger.warn(
          "{}={} {}=",
          LogVocabulary.Message,
          "Uploading the attachments to the user's slack direct message failed, trying to just post the text message",
          LogVocabulary.Exception,
          e);
    } catch (RuntimeException e) {
      // A catch-all so that an unexpected failure still leads to the text-only fallback instead of
      // ending the task.
      reportAttachmentFail(siteId, userId, "unknown-runtime-exception");
      m_logger.warn(
          "{}={} {}=",
          LogVocabulary.Message,
          "Unknown exception while uploading attachments to slack, trying to just post the text message",
          LogVocabulary.Exception,
          e);
    }

    return Optional.empty();
  }

  private void chatUpdate(
      final File uploadResponse, final TokenLocator token, final String blocks) {
    // Does nothing when no channel and timestamp can be found. Exceptions thrown by chatUpdate
    // reach the catch block in sendMessage.
    Optional<ChannelIdAndTimestamp> channelIdAndTimestamp =
        getChannelIdAndTimestamp(uploadResponse);
    if (channelIdAndTimestamp.isPresent()) {
      String channelId = channelIdAndTimestamp.get().getChannelId();
      String timestamp = channelIdAndTimestamp.get().getTimestamp();

      // The null text argument means only the blocks are supplied for the edited message.
      m_slackClient.chatUpdate(token, channelId, timestamp, null, blocks);
    }
  }

  private Optional<ChannelIdAndTimestamp> getChannelIdAndTimestamp(final File uploadResponse) {
    // Only private-channel shares are examined; shares in any other category are ignored.
    Map<String, List<File.ShareDetail>> privateChannels =
        uploadResponse.getShares().getPrivateChannels();

    if (privateChannels.isEmpty()) {
      m_logger.error("{}={}", LogVocabulary.Message, "No private channels found. Skipping slack message.");
      return Optional.empty();
    }

    List<String> channelIds = Lists.newArrayList(privateChannels.keySet());
    if (channelIds.size() > 1) {
      m_logger.warn(
          "{}={} {}={}",
          LogVocabulary.Message,
          "More than one private channel found. Arbitrarily choosing first one.",
          "slack-channel-ids",
          channelIds);
    }

    // The first key in the map's iteration order is chosen when several channels are present.
    String channelId = channelIds.get(0);
    List<File.ShareDetail> shareDetails = privateChannels.get(channelId);

    if (shareDetails.isEmpty()) {
      m_logger.error("{}={}", LogVocabulary.Message, "No share details found. Skipping slack message.");
      return Optional.empty();
    }

    if (shareDetails.size() > 1) {
      m_logger.warn(
          "{}={} {}={}",
          LogVocabulary.Message,
          "More than one share details found. Arbitrarily choosing first non-null one.",
          "slack-share-details",
          shareDetails);
    }

    // Use the first share detail with a non-null timestamp.
    List<String> timestampList =
        shareDetails.stream().map(File.ShareDetail::getTs).collect(Collectors.toList());

    // Example: share details with timestamps [null, "100.2"] yield the pair of this channel and
    // "100.2". If every timestamp is null, the result is empty and the error below is logged.
    for (String timestamp : timestampList) {
      if (timestamp != null) {
        return Optional.of(new ChannelIdAndTimestamp(channelId, timestamp));
      }
    }

    m_logger.error("{}={}", LogVocabulary.Message, "No non-null ts found. Skipping slack message.");
    return Optional.empty();
  }

  /**
   * Unconditionally reports the service as enabled.
   */
  public boolean isEnabled() {
    return true;
  }

  @Override
  public void destroy() {
    // Called by Spring when the bean is destroyed.
    m_executorService.shutdown();
  }
  // endregion
}
