package com.elverel.domain.online.services;

import com.vallalor.sus.SiteUserChangeNotification;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.http.HttpStatus;

/**
 * This is the client used when the Zeus rest client cannot be created. The sendSiteUserNotification call will always return error.
 *
 */
public class ZeusNoneClient implements IZeusClient {
  private final Logger m_logger = LoggerFactory.getLogger(ZeusNoneClient.class);

  @Override
  public HttpStatus sendSiteUserNotification(SiteUserChangeNotification notification) {
    m_logger.warn("The call to sendSiteUserNotification is unavailable");
    // Every call logs a warning and returns 503 without sending anything.
    return HttpStatus.SERVICE_UNAVAILABLE;
  }

}
