/*
 * Turns each sharing event read from the message bus into a single user notification request.
 * getNotifications unpacks the protobuf payload, parses the numeric site, sender and recipient
 * ids, and builds string-field content through generateUserNotificationContent, which shortens the
 * content name with getFormattedContentName. When the event carries an attachment id,
 * createAttachment adds a PNG asset reference to the request. getTopic and getScalingGroup return
 * the fixed topic and group names, and the topic also appears in the log line written for each
 * event.
 */
package com.elverel.domain.content.sharing.notifications.askdata;

import com.google.common.annotations.VisibleForTesting;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Maps;
import com.google.protobuf.InvalidProtocolBufferException;
import com.vallalor.messagebus.envelope.v1.Envelope;
import com.vallalor.nlp.sharing.SharingMessageBusProtobuf;
import com.elverel.domain.authorization.IAuthorizationService;
import com.elverel.domain.content.util.UrlProvider;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.domain.usernotifications.attachments.UserNotificationsAttachmentService;
import com.elverel.domain.usernotifications.exceptions.UserNotificationException;
import com.elverel.domain.usernotifications.interfaces.provider.IUserNotificationGenerator;
import com.elverel.domain.usernotifications.models.Attachment;
import com.elverel.domain.usernotifications.models.CreateUserNotificationRequest;
import com.elverel.domain.usernotifications.models.RecipientType;
import com.elverel.domain.usernotifications.models.TableauEntity;
import com.elverel.domain.usernotifications.models.TableauEntityType;
import com.elverel.domain.usernotifications.models.UserNotificationContent;
import com.elverel.domain.usernotifications.utils.logging.LogVocabulary;

import java.time.Instant;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.web.util.HtmlUtils;

/**
 * Ask Data Sharing implementation of IUserNotificationGenerator consuming messages in the topic "ask-data-sharing-events"
 * Messages consumed from this topic are of the format ShareMessageBusMessage.
 * This notification generator creates a User Notification request from each consumed message.
 */
@Component
class AskDataSharingNotificationGenerator implements IUserNotificationGenerator {

  private final Logger m_logger = LoggerFactory.getLogger(AskDataSharingNotificationGenerator.class);
  private final IAuthorizationService m_authorizationService;
  private final UserNotificationsAttachmentService m_attachmentService;
  private final UrlProvider m_urlProvider;

  @Autowired
  AskDataSharingNotificationGenerator(IAuthorizationService authorizationService,
                                      UserNotificationsAttachmentService attachmentService,
                                      UrlProvider urlProvider) {
    m_authorizationService = authorizationService;
    m_attachmentService = attachmentService;
    m_urlProvider = urlProvider;
  }

  @Override
  @Transactional
  public Collection<CreateUserNotificationRequest> getNotifications(Envelope envelope) {

    // Declared outside the try so the unpacked message stays in scope after the parse step.
    SharingMessageBusProtobuf.ShareMessageBusMessage mbMessage;
    try {
      // unpack throws InvalidProtocolBufferException when the payload is not a
      // ShareMessageBusMessage; it is rethrown as UserNotificationException with the cause kept.
      mbMessage = envelope.getPayload().unpack(SharingMessageBusProtobuf.ShareMessageBusMessage.class);
    } catch (InvalidProtocolBufferException e) {
      throw new UserNotificationException("Unable to parse payload into Ask Data ShareMessageBusMessage", e);
    }

    m_logger.info(
        "{}={}",
        LogVocabulary.Message,
        "Found notification payload for " + getTopic());

    // The site id arrives as a string; a non-numeric or empty value makes parseInt throw
    // NumberFormatException, which is not caught here, and the same applies to each recipient id
    // and to the sender id below.
    int targetSiteId = Integer.parseInt(mbMessage.getSiteId());

    //get Recipients using the recipient ids provided in message bus message.
    Set<Integer> recipientUserIds = mbMessage.getRecipientUserIdList().stream()
        .map(Integer::parseInt).collect(Collectors.toSet());

    UserNotificationContent content = generateUserNotificationContent(mbMessage);

    TableauEntity subject = TableauEntity.of(TableauEntityType.VIEW, 0); //send a dummy view entityType.
    // The event time is the moment of processing, not a time carried in the message. The type
    // string "ask-data-sharing" is the value the Slack formatter returns from getNotificationType.
    // Recipients were collected into a Set, so a repeated id yields one entry, and all of them go
    // under the TARGETED key.
    CreateUserNotificationRequest.Builder builder = CreateUserNotificationRequest.builder()
        .withEventTime(Instant.now())
        .withTargetSiteId(targetSiteId)
        .withSubject(subject)
        .withNotificationType("ask-data-sharing")
        .withRecipientUserIds(ImmutableMap.of(RecipientType.TARGETED, recipientUserIds))
        .withSenderUserId(Integer.valueOf(mbMessage.getSenderId()))
        .withContent(content);

    // Protobuf string fields read as empty when unset, so an empty attachment id means the request
    // is built with no attachment.
    if (!mbMessage.getAttachmentId().isEmpty()) {
      Attachment attachment = createAttachment(targetSiteId, mbMessage.getAttachmentId());
      builder.addAttachment(attachment);
    }

    // Exactly one request is returned per consumed message.
    return List.of(builder.build());
  }

  /**
   * Builds the content map that the Slack formatter later reads by the keys shareMessage, URL and
   * contentName.
   */
  private UserNotificationContent generateUserNotificationContent(SharingMessageBusProtobuf.ShareMessageBusMessage mbMessage) {

    Map<String, String> stringFields = Maps.newHashMap();
    // The message is stored unescaped, so "&amp;" becomes "&"; the Slack formatter escapes it
    // again when rendering.
    stringFields.put("shareMessage",
        HtmlUtils.htmlUnescape(mbMessage.getMessage()));

    // The base URL and the message's URL are joined as is, with no separator added, so the message
    // URL must supply its own leading path.
    stringFields.put("URL",
        this.m_urlProvider.getBaseUrl() + mbMessage.getUrl());

    // For example, a 150-character NLG string gives a contentName of its first 100 characters plus
    // an ellipsis, while NLG below keeps all 150.
    String contentName = getFormattedContentName(mbMessage.getNlg());
    stringFields.put("contentName", contentName);
    stringFields.put("NLG", mbMessage.getNlg());

    return UserNotificationContent.builder()
        .withStringFields(stringFields)
        .build();
  }

  /**
   * The service process user for the site is fetched before the attachment is built and is used
   * here only to add user and site ids to the error log.
   */
  private Attachment createAttachment(int siteId, String attachmentId) {

    IAuthenticatedUser user = this.m_authorizationService.getAuthenticatedServiceProcessUser(siteId);

    Attachment attachment;
    try {
      attachment = Attachment
          .builder()
          .withAssetId(attachmentId)
          .withName("ask-data-sharing")
          .withMimeType("image/png")
          .build();
    } catch (Exception e) {
      m_logger.error(
          "{}={} {}={} {}={}",
          LogVocabulary.Message,
          "Unable to create sharing attachments using attachment service.",
          LogVocabulary.UserId,
          user.getUserId(),
          LogVocabulary.SiteId,
          user.getSiteId());

      // Rethrowing the original exception makes getNotifications fail for the whole message
      // instead of sending the notification without its attachment.
      throw e;
    }

    return attachment;
  }

  @Override
  public String getTopic() {
    return "ask-data-sharing-events";
  }

  @Override
  public String getScalingGroup() {
    return "AskDataSharingEvents";
  }

  /**
   * Public so tests can check the truncation directly; a null name is returned unchanged as null.
   */
  @VisibleForTesting
  public String getFormattedContentName(String contentName) {
    return shouldTruncateContentName(contentName) ? truncateContentName(contentName) : contentName;
  }

  /**
   * The check is strictly greater than, so a name of exactly 100 characters is kept whole.
   */
  private boolean shouldTruncateContentName(String contentName) {
    // Limit the content name to 100 characters
    return contentName != null && contentName.length() > 100;
  }

  private String truncateContentName(String contentName) {
    // The result is 101 characters long: the first 100 characters followed by a single horizontal
    // ellipsis character.
    String truncatedName = contentName.substring(0, 100);
    return truncatedName + "\u2026";
  }
}
