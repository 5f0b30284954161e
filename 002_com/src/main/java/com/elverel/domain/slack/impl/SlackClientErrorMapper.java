/*
 * Classifies failures from Slack Web API calls and turns each one into a SlackClientException or a
 * RetriableSlackClientException that carries a ServerStatusInfo with a throw-point code and a
 * status code. handleGenericErrorResponse matches the response's error code against fixed sets of
 * Slack error codes. handleMethodsCompletionException inspects which cause a
 * MethodsCompletionException holds: an I/O failure, a Slack API error or another exception. For
 * the Slack API error it first tries the same code-set mapping. Retriable outcomes are logged at
 * info level, and all others at error level.
 */
package com.elverel.domain.slack.impl;

import com.google.common.collect.ImmutableSet;
import com.slack.api.methods.MethodsCompletionException;
import com.slack.api.methods.SlackApiErrorResponse;
import com.slack.api.methods.SlackApiTextResponse;
import com.elverel.domain.slack.exceptions.RetriableSlackClientException;
import com.elverel.domain.slack.exceptions.SlackClientException;
import com.elverel.domain.slack.logging.LogVocabulary;
import com.elverel.server.status.reporting.ServerStatusInfo;
import com.elverel.server.status.reporting.TableauErrorCode;
import com.elverel.server.status.reporting.TableauErrorSource;
import com.elverel.server.status.reporting.TableauStatusCode;

import java.util.Set;
import java.util.concurrent.RejectedExecutionException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

@Component
class SlackClientErrorMapper {
  private final Logger m_logger = LoggerFactory.getLogger(getClass());

  /**
   * Codes that mean the token or account cannot be used; they map to a non-retriable client error
   * with UNAUTHENTICATED status.
   */
  private static final Set<String> AUTH_RELATED =
      immutableSet(
          "enterprise_is_restricted",
          "not_authed",
          "invalid_auth",
          "account_inactive",
          "token_related",
          "no_permission",
          "org_login_required",
          "ekm_access_denied");

  /**
   * A missing scope is reported as a configuration problem with PERMISSION_DENIED status, not as a
   * client error.
   */
  private static final Set<String> APP_CONFIG = immutableSet("missing_scope");

  /**
   * Together with SLACK_CLIENT_ISSUE, these codes produce a non-retriable INTERNAL system error,
   * because resending the same call cannot succeed.
   */
  private static final Set<String> METHOD_CANNOT_BE_CALLED =
      immutableSet("not_allowed_token_type", "method_deprecated", "deprecated_endpoint", "is_bot");

  private static final Set<String> SLACK_CLIENT_ISSUE =
      immutableSet(
          "invalid_arg_name",
          "invalid_array_arg",
          "invalid_charset",
          "invalid_form_data",
          "invalid_post_type",
          "missing_post_type",
          "invalid_arguments");

  /**
   * Together with SERVER_ERROR, these codes produce a RetriableSlackClientException with
   * UNAVAILABLE status.
   */
  private static final Set<String> INTERMITTENT_SERVER_ERROR =
      immutableSet("team_added_to_org", "request_timeout", "service_unavailable");

  private static final Set<String> SERVER_ERROR = immutableSet("fatal_error", "internal_error");

  /**
   * Also retriable, but it gets its own throw point so rate limiting can be told apart from server
   * errors.
   */
  private static final Set<String> CLIENT_RATE_LIMITED = immutableSet("rate_limited");

  private static final Set<String> UNCATEGORIZED = immutableSet("two_factor_setup_required");

  /**
   * Public and compared by SlackMessageService against exception messages;
   * handleGenericErrorResponse checks no branch against this set.
   */
  public static final Set<String> INVALID_CHANNEL_ERROR =
      immutableSet("invalid_channel", "channel_not_found");

  /**
   * Guava's ImmutableSet drops duplicate elements and rejects null elements, so each set is fixed
   * once the class is loaded.
   */
  private static Set<String> immutableSet(String... els) {
    return ImmutableSet.copyOf(els);
  }

  // Throw exception if the SlackApiResponse contains a known error code.
  void handleGenericErrorResponse(SlackApiTextResponse response) {
    // When the code is in none of the sets, the method returns without throwing. This includes a
    // null code, because the Guava sets return false for contains(null).
    String error = response.getError();
    // The sets share no codes, so the order of these checks matters only if a code is later added
    // to two sets. The Slack error code is passed as the first constructor argument of each
    // exception.
    if (UNCATEGORIZED.contains(error)) {
      logError(response);
      throw new SlackClientException(
          error, ServerStatusUtil.uncategorizedError(UNCATEGORIZED_THROW_POINT));
    }
    if (AUTH_RELATED.contains(error)) {
      logError(response);
      throw new SlackClientException(
          error,
          ServerStatusUtil.clientError(AUTH_THROW_POINT, TableauStatusCode.UNAUTHENTICATED));
    }
    if (APP_CONFIG.contains(error)) {
      logError(response);
      throw new SlackClientException(
          error,
          new ServerStatusInfo(
              new TableauErrorCode(APP_CONFIG_THROW_POINT),
              TableauErrorSource.Configuration,
              TableauStatusCode.PERMISSION_DENIED));
    }
    if (METHOD_CANNOT_BE_CALLED.contains(error) || SLACK_CLIENT_ISSUE.contains(error)) {
      logError(response);
      throw new SlackClientException(
          error,
          ServerStatusUtil.systemError(SLACK_CLIENT_ISSUE_THROW_POINT, TableauStatusCode.INTERNAL));
    }
    // Slack-side failures are logged at info rather than error because the caller may retry them.
    if (INTERMITTENT_SERVER_ERROR.contains(error) || SERVER_ERROR.contains(error)) {
      logInfo(response);
      throw new RetriableSlackClientException(
          error,
          ServerStatusUtil.systemError(
              SLACK_SERVER_ERROR_THROW_POINT, TableauStatusCode.UNAVAILABLE));
    }
    if (CLIENT_RATE_LIMITED.contains(error)) {
      logInfo(response);
      throw new RetriableSlackClientException(
          error,
          ServerStatusUtil.systemError(
              SLACK_CLIENT_RATE_LIMITED_THROW_POINT, TableauStatusCode.UNAVAILABLE));
    }
  }

  private void logError(SlackApiTextResponse response) {
    m_logger.error(
        "{}={} {}=",
        LogVocabulary.Message,
        "Error response from Slack API.",
        LogVocabulary.SlackResponse,
        response);
  }

  private void logInfo(SlackApiTextResponse response) {
    m_logger.info(
        "{}={} {}=",
        LogVocabulary.Message,
        "Error response from Slack API.",
        LogVocabulary.SlackResponse,
        response);
  }

  void handleMethodsCompletionException(MethodsCompletionException e) {
    // A transport-level I/O failure is always treated as retriable, whatever its cause.
    if (e.getIoException() != null) {
      m_logger.info(
          "{}={} {}=",
          LogVocabulary.Message,
          "Exception calling Slack API.",
          LogVocabulary.Exception,
          e.getIoException());
      throw new RetriableSlackClientException(
          ServerStatusUtil.systemError(
              SLACK_API_HTTP_REQUEST_EXCEPTION_THROW_POINT, TableauStatusCode.UNAVAILABLE),
          e.getIoException());
    }
    if (e.getSlackApiException() != null) {

      // When the error body carries a known code, handleGenericErrorResponse throws the mapped
      // exception here. Otherwise control falls through to the generic uncategorized exception
      // below.
      SlackApiErrorResponse response = e.getSlackApiException().getError();
      if (response != null) {
        handleGenericErrorResponse(response);
      }

      m_logger.error(
          "{}={} {}=",
          LogVocabulary.Message,
          "Exception calling Slack API.",
          LogVocabulary.Exception,
          e.getSlackApiException());
      throw new SlackClientException(
          ServerStatusUtil.uncategorizedError(SLACK_API_EXCEPTION_THROW_POINT),
          e.getSlackApiException());
    }
    // If none of the three causes is set, the method returns without throwing.
    if (e.getOtherException() != null) {
      // Java throws a RejectedExecutionException if the queue for
      // the threadPool is full. This occurs if the user has more Slack requests than the thread
      // pool can handle.
      ServerStatusInfo serverStatusInfo =
          ServerStatusUtil.uncategorizedError(OTHER_EXCEPTION_THROW_POINT);
      // A rejected task reuses the rate-limited throw point but is reported as a non-retriable
      // client error with OUT_OF_RANGE status.
      if (e.getOtherException() instanceof RejectedExecutionException) {
        serverStatusInfo =
            ServerStatusUtil.clientError(
                SLACK_CLIENT_RATE_LIMITED_THROW_POINT, TableauStatusCode.OUT_OF_RANGE);
      }
      m_logger.error(
          "{}={} {}=",
          LogVocabulary.Message,
          "Exception calling Slack API.",
          LogVocabulary.Exception,
          e.getOtherException());
      throw new SlackClientException(serverStatusInfo, e.getOtherException());
    }
  }

  /* Error codes identifying each throw point */
  private static final int UNCATEGORIZED_THROW_POINT = 111376987;
  /**
   * The first three throw points serve the code sets in handleGenericErrorResponse, and the rest
   * are used by handleMethodsCompletionException. SLACK_CLIENT_RATE_LIMITED_THROW_POINT is shared
   * by the rate_limited code and the rejected-execution case.
   */
  private static final int AUTH_THROW_POINT = 874897254;
  private static final int APP_CONFIG_THROW_POINT = 946477905;
  private static final int SLACK_CLIENT_ISSUE_THROW_POINT = 873363420;
  private static final int SLACK_SERVER_ERROR_THROW_POINT = 533363200;
  private static final int SLACK_CLIENT_RATE_LIMITED_THROW_POINT = 693681048;
  private static final int OTHER_EXCEPTION_THROW_POINT = 837114988;
  private static final int SLACK_API_EXCEPTION_THROW_POINT = 127276204;
  private static final int SLACK_API_HTTP_REQUEST_EXCEPTION_THROW_POINT = 22498637;
}
