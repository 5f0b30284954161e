/*
 * Publishes a commenting-mention message, holding the comment id and the caller's site LUID, to
 * one message-bus topic under a shared retry policy. The publish runs on the caller's thread
 * through every attempt and delay. The success, failure and abort log lines run on a private
 * single-thread executor. Exceptions raised inside notify's try block are logged, not thrown to
 * the caller.
 */
package com.elverel.domain.mentions.notifications.messagebus;

import com.google.common.annotations.VisibleForTesting;
import com.google.protobuf.Any;
import com.vallalor.messagebus.client.publisher.exceptions.MessageSizeLimitExceededException;
import com.vallalor.messagebus.clients.tableauserver.MessageBusClient;
import com.vallalor.messagebus.commenting.v1.CommentingMentionMessage;
import com.elverel.domain.commenting.IComment;
import com.elverel.domain.mentions.notifications.IMentionNotifier;
import com.elverel.domain.site.ISite;
import com.elverel.domain.site.ISiteService;
import com.elverel.domain.user.IAuthenticatedUser;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import net.jodah.failsafe.Failsafe;
import net.jodah.failsafe.RetryPolicy;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Message Bus implementation for sending a Commenting Mention notification message.
 */
public class MentionNotifierViaMessageBus implements IMentionNotifier {

  @VisibleForTesting
  static final String COMMENTING_MENTIONS_TOPIC_NAME = "vizportal-commenting-mentions";

  /**
   * Counts retries after the first attempt, so a message is published at most five times: one
   * attempt plus four retries.
   */
  @VisibleForTesting
  static final int MAX_PUBLISH_RETRY = 4;

  /**
   * Fixed wait between attempts. With four retries, a publish that keeps failing spends about two
   * seconds in delays (4 × 500 ms) on the caller's thread.
   */
  static final int RETRY_INTERVAL_IN_MILLISECONDS = 500;

  private final Logger m_logger;
  private final ExecutorService m_executorService;
  private final ISiteService m_siteService;

  private final RetryPolicy m_retryPolicy;

  public MentionNotifierViaMessageBus(final ISiteService siteService) {
    m_logger = LoggerFactory.getLogger(MentionNotifierViaMessageBus.class);
    m_executorService = Executors.newSingleThreadExecutor();
    m_siteService = siteService;
    // Every exception is retried except a size-limit error, which aborts at once because resending
    // the same message cannot make it smaller.
    m_retryPolicy =
          new RetryPolicy()
              .retryOn(Exception.class)
              .abortOn(MessageSizeLimitExceededException.class)
              .withMaxRetries(MAX_PUBLISH_RETRY)
              .withDelay(RETRY_INTERVAL_IN_MILLISECONDS, TimeUnit.MILLISECONDS);
  }

  @Override
  public void notify(final IAuthenticatedUser authUser, final IComment comment) {
    // This call runs before the try block, so a null comment fails here and is not caught.
    m_logger.info(
        "Sending CommentingMentionMessage for commentId={} to the topic={}",
        comment.getId(),
        COMMENTING_MENTIONS_TOPIC_NAME);
    try {
      final ISite site = m_siteService.getSite(authUser);
      final CommentingMentionMessage mentionMessage =
          CommentingMentionMessage.newBuilder()
              .setCommentId(comment.getId())
              .setSiteLuid(site.getLuid())
              .build();
      // The lambda fetches the client inside each attempt, so getInstance is called again on every
      // retry. The returned message becomes the Failsafe result, which the success listener
      // ignores.
      Failsafe.with(m_retryPolicy)
          .onSuccessAsync(result -> logSuccess(mentionMessage), m_executorService)
          .onFailureAsync(failure -> logFailure(mentionMessage, failure), m_executorService)
          .onAbortAsync(failure -> logAbort(mentionMessage, failure), m_executorService)
          .get(
              ctx ->
                  publishToMessageBus(
                      MessageBusClient.getInstance(MentionNotifierViaMessageBus.class.getName()),
                      mentionMessage));
    } catch (Exception e) {
      // Reached when getSite or the message build fails, or when the retry run ends without
      // success and get throws the final failure.
      m_logger.error(
          "Error sending CommentingMentionMessage for commentId={} to the topic={}",
          comment.getId(),
          COMMENTING_MENTIONS_TOPIC_NAME,
          e);
    }
  }

  /**
   * Returns its input unchanged so the publish can act as a value-returning Failsafe call. It is
   * package-visible so tests can pass their own client.
   */
  @VisibleForTesting
  CommentingMentionMessage publishToMessageBus(
      final MessageBusClient client, final CommentingMentionMessage mentionMessage) {
    final Any message = Any.pack(mentionMessage);
    m_logger.info(
        "Publishing CommentingMentionMessage for commentId={} to the topic={}",
        mentionMessage.getCommentId(),
        COMMENTING_MENTIONS_TOPIC_NAME);
    client.publish(COMMENTING_MENTIONS_TOPIC_NAME, message);
    return mentionMessage;
  }

  /**
   * Runs only for the size-limit abort, and logs at error level because no retry was made.
   */
  private void logAbort(final CommentingMentionMessage mentionMessage, final Throwable t) {
    m_logger.error(
        "Error sending CommentingMentionMessage for commentId={} to the topic={}: Message Size exceeded",
        mentionMessage.getCommentId(),
        COMMENTING_MENTIONS_TOPIC_NAME,
        t);
  }

  private void logFailure(final CommentingMentionMessage mentionMessage, final Throwable t) {
    m_logger.warn(
        "Error attempting to publish message for commentId={} to the topic={}",
        mentionMessage.getCommentId(),
        COMMENTING_MENTIONS_TOPIC_NAME,
        t);
  }

  private void logSuccess(final CommentingMentionMessage mentionMessage) {
    m_logger.info(
        "Sent CommentingMentionMessage for commentId={} to the topic={}",
        mentionMessage.getCommentId(),
        COMMENTING_MENTIONS_TOPIC_NAME);
  }
}
