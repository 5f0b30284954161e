/*
 * Turns a site-user change notification read from the message bus into one of three request
 * objects for Zeus: a create, an update or a delete request. Each public method pulls only the
 * fields its request needs through private getters. Those getters parse the site and user ids as
 * UUIDs, the timestamp as an OffsetDateTime and the role through a fixed string-to-Role table, and
 * throw on bad input. Any exception inside a public method is logged and reaches the caller as
 * InvalidProtocolBufferException, while a null notification yields null. The class keeps no
 * mutable state, so one instance can serve all calls.
 */
package com.elverel.domain.online.notifications;

import com.google.protobuf.InvalidProtocolBufferException;
import com.vallalor.sus.SiteUserChangeNotification;
import com.vallalor.zeus.domain.user.Role;
import com.vallalor.zeus.message.user.notification.CreateUserNotificationRequest;
import com.vallalor.zeus.message.user.notification.DeleteUserNotificationRequest;
import com.vallalor.zeus.message.user.notification.UpdateUserNotificationRequest;
import com.elverel.domain.user.SiteRole;

import java.time.OffsetDateTime;
import java.util.AbstractMap;
import java.util.Map;
import java.util.UUID;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A converter that converts the message received from Message Bus to the object that
 * is needed to call Zeus.
 */
public class ZeusMessageConverter
{
  // Mapping between the role from Message Bus to Zeus domain.
  private static final Map< String, Role> TAS_TO_ZEUS_ROLE_MAP = Map.ofEntries(
    new AbstractMap.SimpleEntry<>(SiteRole.SITE_ADMIN_EXPLORER.getStrIdentifier(), Role.SiteAdministratorExplorer),
    new AbstractMap.SimpleEntry<>(SiteRole.SUPPORT_USER.getStrIdentifier(), Role.SupportUser),
    new AbstractMap.SimpleEntry<>(SiteRole.EXPLORER_CAN_PUBLISH.getStrIdentifier(), Role.ExplorerCanPublish),
    new AbstractMap.SimpleEntry<>(SiteRole.EXPLORER.getStrIdentifier(), Role.Explorer),
    new AbstractMap.SimpleEntry<>(SiteRole.GUEST.getStrIdentifier(), Role.Guest),
    new AbstractMap.SimpleEntry<>(SiteRole.UNLICENSED.getStrIdentifier(), Role.Unlicensed),
    new AbstractMap.SimpleEntry<>(SiteRole.VIEWER.getStrIdentifier(), Role.Viewer),
    new AbstractMap.SimpleEntry<>(SiteRole.CREATOR.getStrIdentifier(), Role.Creator),
    new AbstractMap.SimpleEntry<>(SiteRole.SITE_ADMIN_CREATOR.getStrIdentifier(), Role.SiteAdministratorCreator));

  /**
   * Both texts are used in the InvalidProtocolBufferException the public methods throw. The
   * incomplete check throws inside the try block, so its exception is caught and replaced, and
   * callers receive the malformed text in either case; the incomplete text appears only in the
   * log.
   */
  private static final String INCOMPLETE_MESSAGE_ERROR = "The message from MessageBus is not complete to call Zeus";
  private static final String MALFORMED_MESSAGE_ERROR = "The message from MessageBus is malformed to call Zeus";

  private final Logger m_logger = LoggerFactory.getLogger(ZeusMessageConverter.class);

  /**
   * Reads eight fields in the order shown, and the first getter that throws stops the conversion,
   * so later fields are never parsed. The result is null only when notification is null; otherwise
   * it is a fully built request or an exception.
   */
  public CreateUserNotificationRequest toCreateRequest(SiteUserChangeNotification notification) throws InvalidProtocolBufferException
  {
    CreateUserNotificationRequest request = null;
    if(notification != null)
    {
      try
      {
        // UUID.fromString throws IllegalArgumentException for text that is not a UUID, and that
        // exception lands in the catch below.
        UUID serverSiteId = getServerSiteId(notification);
        UUID serverSiteUserId = getServerSiteUserId(notification);
        String name = getUserName(notification);
        Role role = getRole(notification);
        OffsetDateTime timestamp = getTimestamp(notification);
        String domain = getDomainName(notification);
        String instanceId = getInstanceId(notification);
        // getUserAuthId is the only getter that returns null instead of throwing, so a missing
        // auth id reaches the null check below as null.
        String userAuthId = getUserAuthId(notification);

        if(instanceId == null || serverSiteId == null || serverSiteUserId == null || name == null ||
          role == null || timestamp == null || domain == null || userAuthId == null)
        {
          m_logger.warn(INCOMPLETE_MESSAGE_ERROR);
          throw new InvalidProtocolBufferException(INCOMPLETE_MESSAGE_ERROR);
        }

        // The two UUIDs come first and instanceId is seventh here, unlike the delete and update
        // requests, which take instanceId first; name, domain, instanceId and userAuthId are all
        // Strings, so swapping them would still compile.
        request = new CreateUserNotificationRequest(serverSiteId, serverSiteUserId, name, role, timestamp, domain, instanceId, userAuthId);
        m_logger.info("The notification from MB is converted to CreateUserNotificationRequest");
      }
      catch(Exception e)
      {
        // Handles IllegalArgumentException from the getters, DateTimeParseException from the
        // timestamp and the incomplete-message exception thrown above alike. The original
        // exception is logged, but the rethrown one carries only the message and not the cause.
        m_logger.warn(MALFORMED_MESSAGE_ERROR, e);
        throw new InvalidProtocolBufferException(MALFORMED_MESSAGE_ERROR);
      }
    }
    return request;
  }

  /**
   * Needs only the four identifying fields, so a notification without a name, role, domain or auth
   * id still converts, and an unknown role string does not fail a delete.
   */
  public DeleteUserNotificationRequest toDeleteRequest(SiteUserChangeNotification notification) throws InvalidProtocolBufferException
  {
    DeleteUserNotificationRequest request = null;
    if(notification != null)
    {
      try
      {
        String instanceId = getInstanceId(notification);
        UUID serverSiteId = getServerSiteId(notification);
        UUID serverSiteUserId = getServerSiteUserId(notification);
        OffsetDateTime timestamp = getTimestamp(notification);

        if(instanceId == null || serverSiteId == null || serverSiteUserId == null || timestamp == null)
        {
          m_logger.warn(INCOMPLETE_MESSAGE_ERROR);
          throw new InvalidProtocolBufferException(INCOMPLETE_MESSAGE_ERROR);
        }
        // instanceId comes first here, the reverse of the create request's argument order.
        request = new DeleteUserNotificationRequest(instanceId, serverSiteId, serverSiteUserId, timestamp);
        m_logger.info("The notification from MB is converted to DeleteUserNotificationRequest");
      }
      catch(Exception e)
      {
        m_logger.warn(MALFORMED_MESSAGE_ERROR, e);
        throw new InvalidProtocolBufferException(MALFORMED_MESSAGE_ERROR);
      }
    }
    return request;
  }

  /**
   * Reads the same fields as a create except the user name, so an update never fails because the
   * name is missing.
   */
  public UpdateUserNotificationRequest toUpdateRequest(SiteUserChangeNotification notification) throws InvalidProtocolBufferException
  {
    UpdateUserNotificationRequest request = null;
    if(notification != null)
    {
      try
      {
        String instanceId = getInstanceId(notification);
        UUID serverSiteId = getServerSiteId(notification);
        UUID serverSiteUserId = getServerSiteUserId(notification);
        Role role = getRole(notification);
        String domain = getDomainName(notification);
        String userAuthId = getUserAuthId(notification);
        OffsetDateTime timestamp = getTimestamp(notification);

        if(instanceId == null || serverSiteId == null || serverSiteUserId == null || domain == null || userAuthId == null || role == null || timestamp == null )
        {
          m_logger.warn(INCOMPLETE_MESSAGE_ERROR);
          throw new InvalidProtocolBufferException(INCOMPLETE_MESSAGE_ERROR);
        }
        // Argument order is instanceId, the two UUIDs, role, timestamp, domain, userAuthId; domain
        // and userAuthId are both Strings, so swapping them would compile silently.
        request = new UpdateUserNotificationRequest(instanceId, serverSiteId, serverSiteUserId, role, timestamp, domain, userAuthId);
        m_logger.info("The notification from MB is converted to UpdateUserNotificationRequest");
      }
      catch(Exception e)
      {
        m_logger.warn(MALFORMED_MESSAGE_ERROR, e);
        throw new InvalidProtocolBufferException(MALFORMED_MESSAGE_ERROR);
      }
    }
    return request;
  }

  /**
   * UUID.fromString throws IllegalArgumentException for unparsable text and NullPointerException
   * for null, so a bad id surfaces as an exception that the calling method's catch converts.
   */
  private UUID getServerSiteId(SiteUserChangeNotification notification)
  {
    final UUID serverSiteId = UUID.fromString(notification.getServerSiteId());
    if (serverSiteId == null)
    {
      m_logger.error("The serverSiteId is not correct in {} ", notification.getServerSiteId());
      throw new IllegalArgumentException("The serverSiteId is missing or is not a valid UUID");
    }
    return serverSiteId;
  }

  private UUID getServerSiteUserId(SiteUserChangeNotification notification)
  {
    final UUID serverSiteUserId = UUID.fromString(notification.getServerSiteUserId());
    if (serverSiteUserId == null)
    {
      m_logger.error("The serverSiteUserId is not correct in {} ", notification.getServerSiteUserId());
      throw new IllegalArgumentException("The serverSiteUserId is missing or is not a valid UUID");
    }
    return serverSiteUserId;
  }

  private String getUserName(SiteUserChangeNotification notification)
  {
    final String name = notification.getUserName();
    if (name == null)
    {
      m_logger.error("The name is missing in {} ", notification.getUserName());
      throw new IllegalArgumentException("The user name is missing");
    }
    return name;
  }

  /**
   * Delegates to toInternalRole, which returns null for both a null and an unknown role string. It
   * turns that null into an IllegalArgumentException so the public methods fail instead of passing
   * a null role on.
   */
  private Role getRole(SiteUserChangeNotification notification)
  {
    final Role role = toInternalRole(notification.getRole());
    if (role == null)
    {
      m_logger.error("The role is not correct or missing in {} ", notification.getRole());
      throw new IllegalArgumentException("The role is missing or not a valid value");
    }
    return role;
  }

  /**
   * OffsetDateTime.parse expects the ISO offset format, so text without a zone offset throws
   * DateTimeParseException.
   */
  private OffsetDateTime getTimestamp(SiteUserChangeNotification notification)
  {
    final OffsetDateTime timestamp = OffsetDateTime.parse(notification.getTimestamp());
    if (timestamp == null)
    {
      m_logger.error("The timestamp is missing or its format is not correct in {} ", notification.getTimestamp());
      throw new IllegalArgumentException("The timestamp is missing or not a OffsetDateTime value");
    }
    return timestamp;
  }

  private String getDomainName(SiteUserChangeNotification notification)
  {
    final String name = notification.getDomain();
    if (name == null)
    {
      m_logger.error("The domain name is missing in {} ", notification.getDomain());
      throw new IllegalArgumentException("The domain name is missing");
    }
    return name;
  }

  private String getInstanceId(SiteUserChangeNotification notification)
  {
    final String name = notification.getInstanceId();
    if (name == null)
    {
      m_logger.error("The instanceId is missing in {} ", notification.getDomain());
      throw new IllegalArgumentException("The instanceId is missing");
    }
    return name;
  }

  /**
   * Unlike the other getters, this one only warns and returns null, leaving rejection to the
   * combined null check in each public method.
   */
  private String getUserAuthId(SiteUserChangeNotification notification)
  {
    final String name = notification.getUserAuthId();
    if (name == null)
    {
      m_logger.warn("The UserAuthId is missing in {} ", notification.getDomain());
    }
    return name;
  }

  /**
   * The null check must come first because the immutable map built by Map.ofEntries throws
   * NullPointerException from containsKey(null). Lookup is an exact, case-sensitive String match
   * against the nine keys. For example, the identifier of SiteRole.VIEWER maps to Role.Viewer,
   * while a string outside the table returns null after an error log.
   */
  private Role toInternalRole(String roleString)
  {
    if( roleString == null )
    {
      m_logger.warn("Cannot convert a null to an internal role");
      return null;
    }
    else if(TAS_TO_ZEUS_ROLE_MAP.containsKey(roleString))
    {
      return TAS_TO_ZEUS_ROLE_MAP.get(roleString);
    }

    m_logger.error("The role {} is not supported.", roleString);
    return null;
  }
}
