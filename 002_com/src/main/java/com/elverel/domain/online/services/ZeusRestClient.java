package com.elverel.domain.online.services;

import com.google.common.base.Preconditions;
import com.vallalor.sus.SiteUserChangeNotification;
import com.vallalor.zeus.Zeus;
import com.vallalor.zeus.impl.ZeusBuilder;
import com.vallalor.zeus.message.user.notification.CreateUserNotificationRequest;
import com.vallalor.zeus.message.user.notification.CreateUserNotificationResponse;
import com.vallalor.zeus.message.user.notification.DeleteUserNotificationRequest;
import com.vallalor.zeus.message.user.notification.DeleteUserNotificationResponse;
import com.vallalor.zeus.message.user.notification.UpdateUserNotificationRequest;
import com.vallalor.zeus.message.user.notification.UpdateUserNotificationResponse;
import com.elverel.domain.online.notifications.ZeusMessageConverter;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.http.HttpStatus;
import org.springframework.web.client.RestClientException;

/**
 * TAS "Zeus" rest client
 */
public class ZeusRestClient implements IZeusClient {

  private final Logger m_logger = LoggerFactory.getLogger(ZeusRestClient.class);

  private final Zeus m_zeus;
  private final ZeusMessageConverter m_converter;

  /**
   * Constructor for ZeusRestClient.
   */
  public ZeusRestClient(String endpoint, String user, String pass) {
    // Passing null makes the other constructor build its own Zeus instance.
    this(endpoint, user, pass, null);
  }

  /**
   * Constructor that uses the given Zeus instance, or builds one when it is null.
   */
  public ZeusRestClient(String endpoint, String user, String pass, Zeus zeus) {
    // Any null argument throws here. ZeusClientFactory catches that and falls back to
    // ZeusNoneClient.
    Preconditions.checkNotNull(endpoint);
    Preconditions.checkNotNull(user);
    Preconditions.checkNotNull(pass);
    if (zeus == null) {
      // noCaching applies only to the built instance; an injected one is used as given.
      m_zeus = new ZeusBuilder(endpoint, user, pass).noCaching().build();
    } else {
      m_zeus = zeus;
    }
    m_converter = new ZeusMessageConverter();
  }

  /**
   * Send SiteUserChange notifications to Zeus. It takes a SiteUserChangeNotification object to
   * build the request and send it over to Zeus.
   *
   * @param notification SiteUserChangeNotification object.
   */
  @Override
  public HttpStatus sendSiteUserNotification(SiteUserChangeNotification notification) {
    // Stays 405 for any operation other than CREATE, UPDATE or DELETE.
    HttpStatus result = HttpStatus.METHOD_NOT_ALLOWED;
    switch (notification.getOperation()) {
      case CREATE:
        result = sendUserCreationNotification(notification);
        break;
      case UPDATE:
        result = sendUserUpdateNotification(notification);
        break;
      case DELETE:
        result = sendUserDeletionNotification(notification);
        break;
      default:
        m_logger.warn("Unsupported operation in SiteUserChangeNotification");
    }
    return result;
  }

  /**
   * Converts the notification into a User Creation request and sends it to Zeus.
   */
  private HttpStatus sendUserCreationNotification(SiteUserChangeNotification notification) {
    CreateUserNotificationRequest request;
    try {
      // A conversion failure returns 400 without contacting Zeus, and only the exception message
      // is logged.
      request = m_converter.toCreateRequest(notification);
    } catch (Exception e) {
      // problem with SiteUserChangeNotification user data
      m_logger.warn(e.getMessage());
      return HttpStatus.BAD_REQUEST;
    }
    return notifySiteUserCreationEvent(request);
  }

  /**
   * Converts the notification into a User Update request and sends it to Zeus.
   */
  private HttpStatus sendUserUpdateNotification(SiteUserChangeNotification notification) {
    UpdateUserNotificationRequest request;
    try {
      request = m_converter.toUpdateRequest(notification);
    } catch (Exception e) {
      // problem with SiteUserChangeNotification user data
      m_logger.warn(e.getMessage());
      return HttpStatus.BAD_REQUEST;
    }
    return notifySiteUserUpdateEvent(request);
  }

  /**
   * Converts the notification into a User Deletion request and sends it to Zeus.
   */
  private HttpStatus sendUserDeletionNotification(SiteUserChangeNotification notification) {
    DeleteUserNotificationRequest request;
    try {
      request = m_converter.toDeleteRequest(notification);
    } catch (Exception e) {
      // problem with SiteUserChangeNotification user data
      m_logger.warn(e.getMessage());
      return HttpStatus.BAD_REQUEST;
    }
    return notifySiteUserDeletionEvent(request);
  }

  /**
   * Call Zeus for the User Creation notification
   */
  public HttpStatus notifySiteUserCreationEvent(CreateUserNotificationRequest request) {
    CreateUserNotificationResponse response;
    try {
      // RestClientException must be caught before Exception, which would otherwise absorb it. Both
      // cases end as 500.
      response = m_zeus.createUserNotification(request);
    } catch (RestClientException e) {
      // problem communicating with Zeus API
      String msg = String.format("Problem communicating with Zeus: %s", e.getMessage());
      m_logger.error(msg, e);
      return HttpStatus.INTERNAL_SERVER_ERROR;
    } catch (Exception e) {
      String msg =
          String.format("Failed to send the user change event to Zeus: %s", e.getMessage());
      m_logger.error(msg, e);
      return HttpStatus.INTERNAL_SERVER_ERROR;
    }

    // Both branches return the response's own status. A 200 with result false is logged as an
    // error but still returned as 200.
    if (HttpStatus.OK == response.getHttpStatus() && response.isResult()) {
      m_logger.info("The call to Zeus is successful for notifySiteUserCreationEvent");
      return response.getHttpStatus();
    } else {
      m_logger.error("Zeus Errors: " + response.getErrors().toString());
      return response.getHttpStatus();
    }
  }

  /**
   * Call Zeus for the User Update notification
   */
  public HttpStatus notifySiteUserUpdateEvent(UpdateUserNotificationRequest request) {
    UpdateUserNotificationResponse response;
    try {
      // Same handling as the creation call: transport failures and any other exception both return
      // 500.
      response = m_zeus.updateUserNotification(request);
    } catch (RestClientException e) {
      // problem communicating with Zeus API
      String msg = String.format("Problem communicating with Zeus: %s", e.getMessage());
      m_logger.error(msg, e);
      return HttpStatus.INTERNAL_SERVER_ERROR;
    } catch (Exception e) {
      String msg =
          String.format("Failed to send the user change event to Zeus: %s", e.getMessage());
      m_logger.error(msg, e);
      return HttpStatus.INTERNAL_SERVER_ERROR;
    }

    if (HttpStatus.OK == response.getHttpStatus() && response.isResult()) {
      m_logger.info("The call to Zeus is successful for notifySiteUserUpdateEvent");
      return response.getHttpStatus();
    } else {
      m_logger.error("Zeus Errors: " + response.getErrors().toString());
      return response.getHttpStatus();
    }
  }

  /**
   * Call Zeus for the User Deletion notification
   */
  public HttpStatus notifySiteUserDeletionEvent(DeleteUserNotificationRequest request) {
    DeleteUserNotificationResponse response;
    try {
      // Same handling as the creation call: transport failures and any other exception both return
      // 500.
      response = m_zeus.deleteUserNotification(request);
    } catch (RestClientException e) {
      // problem communicating with Zeus API
      String msg = String.format("Problem communicating with Zeus: %s", e.getMessage());
      m_logger.error(msg, e);
      return HttpStatus.INTERNAL_SERVER_ERROR;
    } catch (Exception e) {
      String msg =
          String.format("Failed to send the user change event to Zeus: %s", e.getMessage());
      m_logger.error(msg, e);
      return HttpStatus.INTERNAL_SERVER_ERROR;
    }

    if (HttpStatus.OK == response.getHttpStatus() && response.isResult()) {
      m_logger.info("The call to Zeus is successful for notifySiteUserDeletionEvent");
      return response.getHttpStatus();
    } else {
      m_logger.error("Zeus Errors: " + response.getErrors().toString());
      return response.getHttpStatus();
    }
  }

}
