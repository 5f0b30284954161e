/*
 * Runs one Slack SDK call with a token and a timeout and turns its outcomes into the domain's
 * exceptions. The Slack instance is chosen once, at construction. When the
 * UseProxyForSlackAPICalls flag is active, it uses a proxy URL taken from the environment;
 * otherwise it uses a direct instance. callSlackApi applies the caller's function to an async
 * client, waits for the result and lets SlackClientErrorMapper inspect the response or a
 * MethodsCompletionException. Timeouts and interrupts become RetriableSlackClientException, which
 * SlackClient's retry loop acts on; other execution failures become an unclassified
 * SlackClientException.
 */
package com.elverel.domain.slack.impl;

import com.google.common.annotations.VisibleForTesting;
import com.slack.api.Slack;
import com.slack.api.SlackConfig;
import com.slack.api.methods.AsyncMethodsClient;
import com.slack.api.methods.MethodsCompletionException;
import com.slack.api.methods.SlackApiTextResponse;
import com.elverel.domain.slack.exceptions.RetriableSlackClientException;
import com.elverel.domain.slack.exceptions.SlackClientException;
import com.elverel.domain.slack.logging.LogVocabulary;
import com.elverel.domain.usernotifications.servicehooks.IFeatureFlagChecker;
import com.elverel.server.status.reporting.TableauStatusCode;

import java.net.URI;
import java.util.Optional;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.function.Function;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * A Spring bean used by SlackClient. Its fields are final and are set only in the constructor, so
 * all calls share the one Slack instance.
 */
@Component
class SlackClientApiCallHandler
{
    private static final int INTERRUPTED_THROW_POINT = 533215450;
    private static final int UNKNOWN_CAUSE_THROW_POINT = 667013963;

    private static final String USE_PROXY_FOR_SLACK_API_CALLS = "UseProxyForSlackAPICalls";
    private static final Logger LOGGER =
        LoggerFactory.getLogger(SlackClientApiCallHandler.class);
    private final Slack m_slack;
    private final SlackClientErrorMapper m_errorMapper;

    @Autowired
    SlackClientApiCallHandler(
        SlackClientErrorMapper errorMapper,
        IFeatureFlagChecker featureFlagChecker)
    {
        // The feature flag is read only here, so a change to it does not affect an existing bean.
        this(errorMapper, getSlackInstance(featureFlagChecker.isFeatureActive(USE_PROXY_FOR_SLACK_API_CALLS)));
    }

    SlackClientApiCallHandler(SlackClientErrorMapper errorMapper, Slack slack) {
        m_errorMapper = errorMapper;
        m_slack = slack;
    }

    <T extends SlackApiTextResponse> T callSlackApi(
            String apiToken,
            Function<AsyncMethodsClient, CompletableFuture<T>> call,
            int timeout)
    {
        // A client bound to the given token is created on each call, so one handler can serve many
        // sites' tokens.
        AsyncMethodsClient methods = m_slack.methodsAsync(apiToken);
        try {
            CompletableFuture<T> responseFuture = call.apply(methods);
            // If nothing throws with get, the response was either ok or
            // has something we need to handle.
            T response = responseFuture.get(timeout, TimeUnit.SECONDS);
            // A response the mapper does not throw on is returned unchanged, including one that is
            // not ok; SlackClient then classifies its error string.
            m_errorMapper.handleGenericErrorResponse(response);
            return response;
        } catch (InterruptedException | TimeoutException e) {
            LOGGER.error("{}={} {}=",
                    LogVocabulary.Message, "Slack client timed out or interrupted.",
                    LogVocabulary.Exception, e);
            // Both cases map to DEADLINE_EXCEEDED and to the retriable type, which is what makes
            // RetryHandler try again.
            throw new RetriableSlackClientException(ServerStatusUtil.systemError(INTERRUPTED_THROW_POINT, TableauStatusCode.DEADLINE_EXCEEDED), e);
        } catch (ExecutionException e) {
            // If the mapper returns without throwing, control falls through to the logging and the
            // unclassified exception below.
            if (e.getCause() instanceof MethodsCompletionException) {
                m_errorMapper.handleMethodsCompletionException(
                        (MethodsCompletionException) e.getCause());
            }
            LOGGER.error("{}={} {}=",
                    LogVocabulary.Message, "Exception calling Slack API.",
                    LogVocabulary.Exception, e.getCause());
            throw new SlackClientException(
                    ServerStatusUtil.uncategorizedError(UNKNOWN_CAUSE_THROW_POINT), e.getCause());
        }
    }
    /**
     * With the flag on but no proxy variable set, getTableauEnvProxyUrl returns null and the
     * String overload falls back to a direct instance.
     */
    private static Slack getSlackInstance(boolean useProxy) {
        if (useProxy) {
            String proxyUrl = getTableauEnvProxyUrl();
            return getSlackInstance(proxyUrl);
        } else {
            return Slack.getInstance();
        }
    }

    @VisibleForTesting
    static Slack getSlackInstance(String proxyUrl) {
        try {
            if (proxyUrl != null) {
                URI uri = new URI(proxyUrl);
                String hostname = uri.getHost();
                int port = uri.getPort();

                LOGGER.debug("Proxy information found: hostname:{}, port:{}", hostname, port);
                SlackConfig slackConfig = new SlackConfig();
                slackConfig.setProxyUrl(proxyUrl);
                return Slack.getInstance(slackConfig);
            } else {
                LOGGER.warn("Proxy variables are not set in the environment, outbound http calls may fail");
            }
        } catch (Exception exp) {
            LOGGER.info("Falling back to proxyless connection" +
                    "Failed to extract proxyUrl, exception: {}", exp.getMessage());
        }
        return Slack.getInstance();
    }

    @VisibleForTesting
    public static String getTableauEnvProxyUrl() {
        // Lowercase names are checked before uppercase ones, and HTTPS before HTTP. For example,
        // with only HTTP_PROXY set its value is returned, and with none set the result is null.
        return Optional.ofNullable(getEnvProperty("https_proxy"))
                .orElseGet(() -> Optional.ofNullable(getEnvProperty("HTTPS_PROXY"))
                        .orElseGet(() -> Optional.ofNullable(getEnvProperty("http_proxy"))
                                .orElseGet(() -> getEnvProperty("HTTP_PROXY"))));
    }

    @VisibleForTesting
    public static String getEnvProperty(String item) {
        // Returns null for an unset variable, which the Optional chain above treats as absent.
        return System.getenv(item);
    }
}
