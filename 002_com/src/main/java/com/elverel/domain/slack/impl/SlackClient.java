/*
 * Sends Slack Web API requests (user lookup by email, message post, message update and file
 * upload) with a per-site token and turns failed responses into SlackClientException. Each public
 * method builds an SDK request and passes a lambda to callSlackApi. That method resolves the
 * token, then goes through InstrumentedRetryHandler, which records New Relic parameters around
 * RetryHandler, which repeats SlackClientApiCallHandler calls on RetriableSlackClientException. A
 * returned response that is not ok is logged and mapped to a status whose source depends on
 * whether its error string is in CHAT_CONTENT_ERRORS. Both constructors build this same chain; the
 * Spring one reads the retry count and timeout from configuration.
 */
package com.elverel.domain.slack.impl;

import com.google.common.annotations.VisibleForTesting;
import com.google.common.collect.ImmutableSet;
import com.newrelic.api.agent.NewRelic;
import com.newrelic.api.agent.Trace;
import com.slack.api.methods.AsyncMethodsClient;
import com.slack.api.methods.SlackApiTextResponse;
import com.slack.api.methods.request.chat.ChatPostMessageRequest;
import com.slack.api.methods.request.chat.ChatUpdateRequest;
import com.slack.api.methods.request.files.FilesUploadRequest;
import com.slack.api.methods.request.users.UsersLookupByEmailRequest;
import com.slack.api.methods.response.chat.ChatPostMessageResponse;
import com.slack.api.methods.response.chat.ChatUpdateResponse;
import com.slack.api.methods.response.files.FilesUploadResponse;
import com.slack.api.methods.response.users.UsersLookupByEmailResponse;
import com.slack.api.model.File;
import com.slack.api.model.User;
import com.vallalor.core.config.IAppConfig;
import com.elverel.domain.slack.exceptions.RetriableSlackClientException;
import com.elverel.domain.slack.exceptions.SlackClientException;
import com.elverel.domain.slack.interfaces.ISlackClient;
import com.elverel.domain.slack.interfaces.TokenLocator;
import com.elverel.domain.slack.logging.LogVocabulary;
import com.elverel.domain.slack.models.SlackAttachment;
import com.elverel.domain.slack.servicehooks.ISlackTokenProvider;
import com.elverel.instrumentation.Instrumented;
import com.elverel.server.status.reporting.TableauRuntimeException;
import com.elverel.server.status.reporting.TableauStatusCode;

import java.util.Arrays;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.function.Function;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/** Module for sending messages to Slack. */
@Component
public class SlackClient implements ISlackClient
{
    /**
     * Each throw site uses its own constant as the error code, so a reported throw point tells
     * which branch raised the exception.
     */
    private static final int TOKEN_NOT_FOUND_THROW_POINT = 721656824;
    private static final int UNEXPECTED_THROW_POINT = 599181324;

    /**
     * One constant per API method and failure kind, so an unknown failure and a message-content
     * failure from the same method report different codes.
     */
    private static final int USERS_LOOKUP_BY_EMAIL_UNKNOWN_THROW_POINT = 790159781;
    private static final int CHAT_POST_MESSAGE_UNKNOWN_THROW_POINT = 521614873;
    private static final int FILES_UPLOAD_UNKNOWN_THROW_POINT = 494182367;
    private static final int CHAT_UPDATE_UNKNOWN_THROW_POINT = 457735871;
    private static final int CHAT_UPDATE_CONTENT_ERROR_THROW_POINT = 529028856;
    private static final int CHAT_POST_MESSAGE_CONTENT_ERROR_THROW_POINT = 163165981;

    /**
     * Instrumented entry point for Slack API calls.
     */
    static final class InstrumentedRetryHandler {
        // Custom parameter names reported to New Relic.
        private static final String METHOD_NAME = "method";
        /**
         * These keys are attached to the current New Relic transaction; the site id lets failures
         * be grouped per site.
         */
        private static final String SITE_ID = "siteId";
        private static final String EXCEPTION_CLASS = "exception";
        private static final String ERROR_SOURCE = "errorSource";
        private static final String THROW_POINT = "throwPoint";
        private static final String ERROR_MESSAGE = "errorMessage";
        private static final String IS_OK = "isOk";

        /**
         * The wrapped handler does the calling and retrying; this class only adds reporting around
         * it and never changes the result.
         */
        private final RetryHandler m_retryHandler;

        InstrumentedRetryHandler(RetryHandler retryHandler) {
            m_retryHandler = retryHandler;
        }

        /**
         * Method and site are recorded before the call so they are present even when it throws. A
         * returned response adds isOk and the Slack error string. A runtime exception adds its
         * class and message and is then rethrown unchanged, so callers see exactly what
         * RetryHandler produced.
         */
        @Instrumented("slackClient.{apiMethod}")
        @Trace(dispatcher = true)
        <T extends SlackApiTextResponse> T callSlackApi(
                SlackClientApiCallHandler callHandler,
                String apiToken,
                Function<AsyncMethodsClient, CompletableFuture<T>> call,
                String apiMethod,
                TokenLocator tokenLocator)
        {
            NewRelic.addCustomParameter(METHOD_NAME, apiMethod);
            NewRelic.addCustomParameter(SITE_ID, tokenLocator.getSiteId());
            try {
                T response = m_retryHandler.callSlackApi(callHandler, apiToken, call);
                NewRelic.addCustomParameter(IS_OK, Boolean.toString(response.isOk()));
                // Written for ok responses too; on the exception paths the same key holds the
                // exception message instead.
                NewRelic.addCustomParameter(ERROR_MESSAGE, response.getError());
                return response;
            } catch (TableauRuntimeException e) {
                addExceptionInfo(e);
                NewRelic.addCustomParameter(ERROR_SOURCE,
                        e.getServerStatusInfo().getTableauErrorSource().toString());
                NewRelic.addCustomParameter(THROW_POINT,
                        e.getServerStatusInfo().getTableauErrorCode().toString());
                // Rethrown as-is so the original status and stack reach SlackClient's callers.
                throw e;
            } catch (RuntimeException e) {
                addExceptionInfo(e);
                throw e;
            }
        }

        /** Adds the exception class and string to be later read out by the instrumentation. */
        private void addExceptionInfo(RuntimeException e) {
            NewRelic.addCustomParameter(EXCEPTION_CLASS, e.getClass().getSimpleName());
            NewRelic.addCustomParameter(ERROR_MESSAGE, e.getMessage());
        }
    }

    // These errors from message requests indicate there was a problem with
    // the content of the message, so they are reported as internal system errors.
    private static final Set<String> CHAT_CONTENT_ERRORS = ImmutableSet.of(
            "msg_too_long",
            "too_many_attachments",
            "invalid_blocks",
            "invalid_attachments",
            "no_text");

    private final Logger m_logger = LoggerFactory.getLogger(getClass());
    private final ISlackTokenProvider m_tokenProvider;
    private final SlackClientApiCallHandler m_callHandler;
    private final InstrumentedRetryHandler m_retryHandler;

    /**
     * Example: with slack_client.call_retry_count = 2 and slack_client.call_timeout_s = 10, a call
     * makes up to three attempts, each waiting at most 10 seconds.
     */
    @Autowired
    SlackClient(IAppConfig app,
            ISlackTokenProvider tokenProvider,
            SlackClientApiCallHandler callHandler) {
        this(tokenProvider,
                callHandler,
                new RetryHandler(
                    app.getInt("slack_client.call_retry_count"),
                    app.getInt("slack_client.call_timeout_s")));
    }

    /**
     * Also wraps the given RetryHandler in InstrumentedRetryHandler, so instances built in tests
     * report to New Relic the same way as the Spring-built one.
     */
    @VisibleForTesting
    SlackClient(ISlackTokenProvider tokenProvider,
            SlackClientApiCallHandler callHandler,
            RetryHandler retryHandler) {
        m_tokenProvider = tokenProvider;
        m_callHandler = callHandler;
        m_retryHandler = new InstrumentedRetryHandler(retryHandler);
    }

    /**
     * Holds only the two final settings and no per-call state, so one instance serves every call.
     * Only RetriableSlackClientException leads to another attempt; any other exception leaves on
     * the first failure.
     */
    static final class RetryHandler {
        private final int m_retries;
        private final int m_timeoutSeconds;

        RetryHandler(int retries, int timeoutSeconds) {
            m_retries = retries;
            m_timeoutSeconds = timeoutSeconds;
        }

        /** Calls the slack API and retries a set number of times. */
        <T extends SlackApiTextResponse> T callSlackApi(
                SlackClientApiCallHandler callHandler,
                String apiToken,
                Function<AsyncMethodsClient, CompletableFuture<T>> call) {
            // Because we will always call at least once, we need to account for an additional call.
            int remainingRetries = m_retries;
            // Trace with m_retries = 2: the attempts run with remainingRetries at 2, 1 and 0. A
            // retriable failure while it is 0 is rethrown, so at most three attempts are made.
            while (remainingRetries >= 0) {
                try {
                    // Each attempt gets the full timeout, so the longest total wait is (retries +
                    // 1) × timeoutSeconds, for example 3 × 10 = 30 seconds.
                    return callHandler.callSlackApi(apiToken, call, m_timeoutSeconds);
                } catch (RetriableSlackClientException e) {
                    if (remainingRetries > 0) {
                        --remainingRetries;
                    } else {
                        throw e;
                    }
                }
            }
            // Only reached when the configured retry count is negative.
            throw new SlackClientException(ServerStatusUtil.systemError(
                        UNEXPECTED_THROW_POINT, TableauStatusCode.OUT_OF_RANGE));
        }
    }

    /**
     * Returns the user when the response is ok and empty when Slack answers users_not_found. Any
     * other error is logged and thrown with NeedsClassification source, since it is not known
     * which side caused it.
     */
    @Override
    public Optional<User> usersLookupByEmail(TokenLocator tokenLocator, String email) {
        UsersLookupByEmailRequest request = UsersLookupByEmailRequest.builder()
                .email(email)
                .build();
        UsersLookupByEmailResponse response = callSlackApi(
                tokenLocator,
                methods -> methods.usersLookupByEmail(request),
                "users.lookupByEmail");
        if (response.isOk()) {
            return Optional.of(response.getUser());
        }
        // Objects.equals keeps a null error string from throwing here; a null error falls through
        // to the exception below.
        if (Objects.equals(response.getError(), "users_not_found")) {
            return Optional.empty();
        }
        m_logger.error("{}={} {}={}",
                LogVocabulary.SlackResponse, response,
                LogVocabulary.SlackMethod, "users.lookupByEmail");
        throw new SlackClientException(
                response.getError(),
                ServerStatusUtil.uncategorizedError(USERS_LOOKUP_BY_EMAIL_UNKNOWN_THROW_POINT));
    }

    /**
     * The request enables name linking and passes blocks as a raw string. Content errors get
     * System source and INTERNAL status; any other error string gets Client source and UNKNOWN
     * status, each with a throw point specific to this method.
     */
    @Override
    public ChatPostMessageResponse chatPostMessage(
            TokenLocator tokenLocator,
            String targetChannel,
            String text,
            String blocks,
            boolean enableMarkdown) {
        ChatPostMessageRequest request = ChatPostMessageRequest.builder()
                .channel(targetChannel)
                .text(text)
                .blocksAsString(blocks)
                .mrkdwn(enableMarkdown)
                .linkNames(true)
                .build();

        ChatPostMessageResponse response = callSlackApi(
                tokenLocator,
                methods -> methods.chatPostMessage(request),
                "chat.postMessage");
        if (response.isOk()) {
            return response;
        }
        // Logged before the error is classified, so every response that is not ok is recorded
        // whichever exception follows.
        m_logger.error("{}={} {}={}",
                LogVocabulary.SlackResponse, response,
                LogVocabulary.SlackMethod, "chat.postMessage");
        if (CHAT_CONTENT_ERRORS.contains(response.getError())) {
            throw new SlackClientException(response.getError(),
                    ServerStatusUtil.systemError(
                        CHAT_POST_MESSAGE_CONTENT_ERROR_THROW_POINT, TableauStatusCode.INTERNAL));
        }
        throw new SlackClientException(response.getError(),
                ServerStatusUtil.clientError(
                    CHAT_POST_MESSAGE_UNKNOWN_THROW_POINT, TableauStatusCode.UNKNOWN));
    }

    /**
     * Uploads to a single channel. The attachment type is optional and sent as null when absent.
     * Unlike the chat methods there is no content-error case: every error here is reported as
     * Client source with UNKNOWN status.
     */
    @Override
    public File filesUpload(
            TokenLocator tokenLocator,
            String targetChannel,
            String initialComment,
            SlackAttachment attachment)
    {
        FilesUploadRequest request = FilesUploadRequest.builder()
                .channels(Arrays.asList(targetChannel))
                .initialComment(initialComment)
                .file(attachment.getFile())
                .filetype(attachment.getType().orElse(null))
                .filename(attachment.getName())
                .build();

        FilesUploadResponse response = callSlackApi(
                tokenLocator,
                methods -> methods.filesUpload(request),
                "files.upload");
        if (response.isOk()) {
            return response.getFile();
        }
        m_logger.error("{}={} {}={}",
                LogVocabulary.SlackResponse, response,
                LogVocabulary.SlackMethod, "files.upload");
        throw new SlackClientException(response.getError(),
                ServerStatusUtil.clientError(
                    FILES_UPLOAD_UNKNOWN_THROW_POINT, TableauStatusCode.UNKNOWN));
    }

    /**
     * chatMessageTs picks the existing message in targetChannel to replace. The request sets
     * asUser and name linking. Error mapping mirrors chatPostMessage but uses this method's own
     * throw points.
     */
    @Override
    public ChatUpdateResponse chatUpdate(
            TokenLocator tokenLocator,
            String targetChannel,
            String chatMessageTs,
            String text,
            String blocks)
    {
        ChatUpdateRequest request = ChatUpdateRequest.builder()
                .channel(targetChannel)
                .ts(chatMessageTs)
                .text(text)
                .blocksAsString(blocks)
                .asUser(true)
                .linkNames(true)
                .build();

        ChatUpdateResponse response = callSlackApi(
                tokenLocator,
                methods -> methods.chatUpdate(request),
                "chat.update");
        if (response.isOk()) {
            return response;
        }
        m_logger.error("{}={} {}={}",
                LogVocabulary.SlackResponse, response,
                LogVocabulary.SlackMethod, "chat.update");
        // Same set as for posting, so an update whose text or blocks Slack rejects is reported as
        // a system error rather than a client one.
        if (CHAT_CONTENT_ERRORS.contains(response.getError())) {
            throw new SlackClientException(response.getError(),
                    ServerStatusUtil.systemError(
                        CHAT_UPDATE_CONTENT_ERROR_THROW_POINT, TableauStatusCode.INTERNAL));
        }
        throw new SlackClientException(response.getError(),
                ServerStatusUtil.clientError(
                    CHAT_UPDATE_UNKNOWN_THROW_POINT, TableauStatusCode.UNKNOWN));
    }

    /**
     * API calls for Slack using the Slack Java SDK.
     * Requires a token locator to look up the token, and an API call to run from the SDK.
     */
    @VisibleForTesting
    <T extends SlackApiTextResponse> T callSlackApi(
            TokenLocator tokenLocator,
            Function<AsyncMethodsClient, CompletableFuture<T>> call,
            String apiMethod)
    {
        // Every public method passes through here, so this log line records each attempted API
        // method once, however many retries follow.
        m_logger.info(
                "{}={} {}={}",
                LogVocabulary.Message, "Calling slack API",
                LogVocabulary.SlackMethod, apiMethod);
        String apiToken = m_tokenProvider.getSlackToken(tokenLocator);
        // A missing token fails at once with FAILED_PRECONDITION. This happens before any network
        // call, and the exception is not the retriable type, so no retry is made.
        if (apiToken == null) {
            throw new SlackClientException(
                    "Token not found for " + tokenLocator,
                    ServerStatusUtil.clientError(
                        TOKEN_NOT_FOUND_THROW_POINT, TableauStatusCode.FAILED_PRECONDITION));
        }
        // tokenLocator is passed on only so the instrumentation can report its site id.
        return m_retryHandler.callSlackApi(m_callHandler, apiToken, call, apiMethod, tokenLocator);
    }
}
