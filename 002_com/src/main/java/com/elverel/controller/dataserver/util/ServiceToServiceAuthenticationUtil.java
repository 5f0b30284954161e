package com.elverel.controller.dataserver.util;

import com.vallalor.core.config.IAppConfig;
import com.elverel.core.FeatureFlags;
import com.elverel.core.util.IRemoteIP;

import java.util.HashSet;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Decides whether an HTTP caller may create a data service.
 */
public final class ServiceToServiceAuthenticationUtil {

  protected static Logger s_logger =
      LoggerFactory.getLogger(ServiceToServiceAuthenticationUtil.class);

  /**
   * Check if the http request is approved to create data service.
   *
   * @param app The application configuration.
   * @param remoteIP An interface that gives information about the remote IP of the endpoint.
   * @param request The HTTP request received from the caller of the endpoint.
   * @throws Exception propagated from the worker check.
   * @return true if it is approved.
   */
  public static boolean isRequestApproved(
      IAppConfig app, IRemoteIP remoteIP, HttpServletRequest request) throws Exception {
    // check if it's coming from worker.
    if (remoteIP.requestIsFromWorker(request)) {
      // Worker requests are approved before any key check.
      s_logger.info("Request coming from worker.");
      // At this time, all requests coming from worker are trusted
      return true;
    } else if (FeatureFlags.isFeatureFlagSet(app, "ScaleOutDataserver")) {
      // Only whether the header is empty is logged, never its value.
      String svcIdentityKeyLogMessage =
          request != null
                  && request.getHeader("dataserver.svc_identity_key") != null
                  && !request.getHeader("dataserver.svc_identity_key").isEmpty()
              ? "Received non-empty dataserver.svc_identity_key"
              : "Received empty dataserver.svc_identity_key";

      s_logger.info(svcIdentityKeyLogMessage);

      // check to see if the dataserver.svc_identity_key header matches the current,
      // previous or pending key from the configuration
      Set<String> svcIdentityKey = new HashSet<>();
      // The current, previous and pending keys are all accepted so that any of the three matches
      // during a key rotation.
      svcIdentityKey.add(app.getString("dataserver.svc_identity_key"));
      svcIdentityKey.add(app.getString("previous.dataserver.svc_identity_key"));
      svcIdentityKey.add(app.getString("pending.dataserver.svc_identity_key"));
      // A missing or empty header never matches, even when a configured key is unset.
      String receivedKey =
          request != null ? request.getHeader("dataserver.svc_identity_key") : null;
      boolean authenticated =
          receivedKey != null && !receivedKey.isEmpty() && svcIdentityKey.contains(receivedKey);

      s_logger.info("Scale-out passes muster: {}.", authenticated);
      return authenticated;
    }

    // Reached when the request is not from a worker and ScaleOutDataserver is off; such a request
    // is always rejected.
    s_logger.info("Request is not approved.");
    return false;
  }
}
