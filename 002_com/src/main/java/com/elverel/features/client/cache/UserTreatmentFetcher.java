/*
 * Fetches one user's treatments for a site over HTTP and decodes the JSON body into a
 * UserTreatmentsDTO. fetch guards each call with the circuit breaker, and also with a Failsafe
 * retry policy when one was given. Without a policy, it checks and updates the breaker by hand.
 * Any failure, including an open breaker, is logged and turns into a null result instead of an
 * exception. loadUserTreatmentsFromServer builds the query URL, issues a GET, and throws for any
 * status other than 200.
 */
package com.elverel.features.client.cache;

import com.google.common.annotations.VisibleForTesting;
import com.elverel.features.client.FeatureServiceException;
import com.elverel.features.client.FeatureServiceHttpException;
import com.elverel.features.client.HttpClientWrapper;
import com.elverel.features.client.HttpResponseWrapper;
import com.elverel.features.client.JacksonParsingUtility;
import com.elverel.features.model.UserTreatmentsDTO;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.concurrent.Callable;

import net.jodah.failsafe.CircuitBreaker;
import net.jodah.failsafe.Failsafe;
import net.jodah.failsafe.RetryPolicy;

import org.apache.http.client.ClientProtocolException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class UserTreatmentFetcher implements IUserTreatmentFetcher {

  private static final Logger LOG = LoggerFactory.getLogger(UserTreatmentFetcher.class);
  private final HttpClientWrapper m_httpClientWrapper;
  private final CircuitBreaker m_breaker;
  private final String m_host;
  private final String m_universe;
  private final RetryPolicy m_retryPolicy;

  public UserTreatmentFetcher(final HttpClientWrapper httpClientWrapper, final CircuitBreaker breaker,
    final RetryPolicy retryPolicy, final String host, final String universe) {
    m_httpClientWrapper = httpClientWrapper;
    m_breaker = breaker;
    m_retryPolicy = retryPolicy;
    // Should we instead depend on a factory for UriBuilders to construct this uri?
    m_host = host;
    m_universe = universe;
  }

  @Override
  public UserTreatmentsDTO fetch(final String userLuid, final String siteLuid) {
    // fetch from server
    UserTreatmentsDTO userTreatmentsDTO = null;
    LOG.debug("Loading key: " + userLuid + ":" + siteLuid);

    // With a policy, Failsafe retries failed attempts according to it and consults the breaker.
    // Whatever is still thrown after retries, including a rejection by an open breaker, is caught
    // below.
    if (m_retryPolicy != null) {
      try {
        userTreatmentsDTO = Failsafe.with(m_retryPolicy).with(m_breaker).get(new Callable<UserTreatmentsDTO>() {
          @Override
          public UserTreatmentsDTO call() throws ClientProtocolException, IOException {
            return loadUserTreatmentsFromServer(userLuid, siteLuid);
          }
        });
      } catch (Throwable e) {
        LOG.error("Access failed because", e);
      }
    } else {
      // Without a policy there is a single attempt, and its success or failure is recorded on the
      // breaker manually so the breaker's state still changes.
      if (m_breaker.allowsExecution()) {
        try {
          userTreatmentsDTO = loadUserTreatmentsFromServer(userLuid, siteLuid);
          m_breaker.recordSuccess();
        } catch (Throwable e) {
          LOG.error("Access failed because", e);
          m_breaker.recordFailure(e);
        }
      } else {
        LOG.error("Skipping because breaker is open.");
      }
    }

    return userTreatmentsDTO;
  }

  @VisibleForTesting
  protected UserTreatmentsDTO loadUserTreatmentsFromServer(final String userLuid, final String siteLuid)
    throws ClientProtocolException, IOException {
    // For universe "prod" and luids "a b" and "c&d", the URL becomes m_host +
    // /features/treatments?universe=prod&user-luid=a+b&site-luid=c%26d, with m_host used exactly
    // as given.
    final String url =
      m_host + "/features/treatments?universe=" + encodeParam(m_universe) + "&user-luid=" + encodeParam(userLuid)
        + "&site-luid=" + encodeParam(siteLuid);
    final HttpResponseWrapper result = m_httpClientWrapper.doGet(url);
    if (result.getStatusCode() == 200) {
      try {
        final String response = result.getResponseBodyString();
        return JacksonParsingUtility.unstringify(response, UserTreatmentsDTO.class);
      } catch (UnsupportedOperationException e) {
        throw new FeatureServiceException(e);
      } catch (IOException e) {
        throw new FeatureServiceException(e);
      }
    } else {
      // The body is read only for the error message. A failure while reading it is logged, and the
      // HTTP exception is then thrown with a null body.
      String respondBody = null;
      try {
        respondBody = result.getResponseBodyString();
      } catch (UnsupportedOperationException e) {
        LOG.error("Failed to get tratments", e);
      } catch (IOException e) {
        LOG.error("Failed to get tratments", e);
      }
      LOG.error("Failed to get tratment with status: " + result.getStatusCode() + " and response " + respondBody);
      throw new FeatureServiceHttpException(result.getStatusCode(), respondBody);
    }
  }

  // query values are URL-encoded; null stays null so it is appended as before
  private static String encodeParam(final String value) throws IOException {
    if (value == null) {
      return null;
    }
    // URLEncoder turns spaces into + and reserved characters like & into percent escapes. Its
    // checked UnsupportedEncodingException is an IOException, hence the throws clause.
    return URLEncoder.encode(value, "UTF-8");
  }
}
