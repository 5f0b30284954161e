/*
 * Turns data alert events from the message bus into requests for user notifications of type
 * data_alert. getNotifications checks the DataAlertsToUNP feature flag and unpacks the envelope
 * payload as a DataAlertEvent. It passes the event to getUserNotifications, which loads the alert
 * as the site's service process user and builds one request. That request names the alert as
 * subject, the event's recipients as targeted users and the event's attachment as a PNG. Its
 * content carries the measure, operation and threshold, which the Slack formatter reads back.
 * getTopic and getScalingGroup return names from the constants class.
 */
package com.elverel.domain.content.dataalerts.usernotifications;

import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;
import com.google.protobuf.InvalidProtocolBufferException;
import com.vallalor.dataalerts.protobuf.v1.DataAlertEvent;
import com.vallalor.messagebus.envelope.v1.Envelope;
import com.elverel.domain.authorization.IAuthorizationService;
import com.elverel.domain.content.dataalerts.IDataAlert;
import com.elverel.domain.content.dataalerts.IDataAlertService;
import com.elverel.domain.exceptions.NotFoundException;
import com.elverel.domain.features.activation.IFeatureActivationService;
import com.elverel.domain.user.IAuthenticatedUser;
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
import java.util.Collections;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

@Component
public class DataAlertSuccessUserNotificationGenerator implements IUserNotificationGenerator {

	private final Logger m_logger = LoggerFactory.getLogger(getClass());
	private final IAuthorizationService m_authorizationService;
	private final IDataAlertService m_dataAlertService;
	private final IFeatureActivationService m_featureActivationService;

	@Autowired
	public DataAlertSuccessUserNotificationGenerator(final IAuthorizationService authorizationService,
													 final IDataAlertService dataAlertService,
													 final IFeatureActivationService featureActivationService
	) {
		m_authorizationService = authorizationService;
		m_dataAlertService = dataAlertService;
		m_featureActivationService = featureActivationService;
	}

	/**
	 * Runs in a read-only transaction, joining one if present. noRollbackFor Exception means an
	 * exception thrown here (but not an Error) does not mark the transaction for rollback.
	 */
	@Transactional(readOnly = true, noRollbackFor = Exception.class, propagation = Propagation.REQUIRED)
	@Override
	public Collection<CreateUserNotificationRequest> getNotifications(Envelope envelope) {

		// With the flag off, every event yields an empty list before the payload is parsed.
		if (!m_featureActivationService.isFeatureActive(DataAlertUserNotificationsConstants.DDA_TO_UNP_FF)) {
			m_logger.info("Sending data alerts through the notifications platform is disabled.");
			return Collections.emptyList();
		}

		try {
			// unpack throws InvalidProtocolBufferException when the payload is not a valid
			// DataAlertEvent. That is rethrown as UserNotificationException, whereas a missing
			// alert only returns an empty list.
			final DataAlertEvent dataAlertEventMessage = envelope.getPayload().unpack(DataAlertEvent.class);
			return getUserNotifications(envelope.getEnvelopeUuid(), dataAlertEventMessage);
		} catch (InvalidProtocolBufferException e) {
			throw new UserNotificationException("Unable to parse payload into DataAlertEvent", e);
		}
	}

	/**
	 * Package-private and, unlike getNotifications, does not check the feature flag.
	 */
	Collection<CreateUserNotificationRequest> getUserNotifications(final String envelopeUuid,
																   final DataAlertEvent dataAlertEventMessage) {
		m_logger.info("{}={} {}={} {}={}",
				LogVocabulary.Message, "Received notification event data_alert",
				LogVocabulary.EnvelopeId, envelopeUuid,
				LogVocabulary.NotificationContent, dataAlertEventMessage
		);

		// The alert is loaded as the site's service process user, so a recipient's rights don't
		// decide whether a notification is created.
		IAuthenticatedUser authUser = m_authorizationService.getAuthenticatedServiceProcessUser(dataAlertEventMessage.getSiteId());


		try {
			// Looked up by the event's LUID; the subject below uses the loaded alert's numeric
			// getId() instead.
			final IDataAlert dataAlert = m_dataAlertService.getIndividualDataAlert(authUser, dataAlertEventMessage.getDataAlertLuid());

			Attachment attachment = Attachment.builder()
					.withAssetId(dataAlertEventMessage.getAttachmentId())
					.withName(DataAlertUserNotificationsConstants.NOTIFICATION_TYPE)
					.withMimeType(DataAlertUserNotificationsConstants.ATTACHMENT_MIME_TYPE)
					.build();

			// The event time is when this request is built, not when the alert fired. Recipient
			// ids go into a HashSet, all as TARGETED, so duplicates collapse: ids [7, 7, 9] give
			// {7, 9}.
			final CreateUserNotificationRequest.Builder notificationBuilder =
					CreateUserNotificationRequest.builder()
							.withNotificationType(DataAlertUserNotificationsConstants.NOTIFICATION_TYPE)
							.withEventTime(Instant.now())
							.withTargetSiteId(dataAlertEventMessage.getSiteId())
							.withRecipientUserIds(ImmutableMap.of(RecipientType.TARGETED, Sets.newHashSet(dataAlertEventMessage.getRecipientUserIdsList())))
							.withSubject(TableauEntity.of(
									TableauEntityType.DATA_ALERT,
									dataAlert.getId())
							)
							.withContent(generateUserNotificationContent(dataAlert, dataAlertEventMessage))
							.addAttachment(attachment);
			// Exactly one request is returned for a found alert.
			return Lists.newArrayList(notificationBuilder.build());
		} catch (NotFoundException e) {
			// An alert that cannot be found is logged at info level and produces no notification
			// rather than an error.
			m_logger.info("{}={} {}={}",
					LogVocabulary.Message, "Data alert was not found",
					DataAlertUserNotificationsConstants.DATA_ALERT_LUID, dataAlertEventMessage.getDataAlertLuid()
			);
			return Collections.emptyList();
		}
	}

	/**
	 * Stores the event's measure, operation and threshold as strings under the keys the Slack
	 * formatter's getSummary reads. It also stores the alerted view as a view entity built from
	 * the alert's target id.
	 */
	private UserNotificationContent generateUserNotificationContent(final IDataAlert dataAlert, final DataAlertEvent dataAlertEventMessage) {

		final Map<String, String> fields = Maps.newHashMap();
		fields.put(DataAlertUserNotificationsConstants.MEASURE, dataAlertEventMessage.getMeasure());
		fields.put(DataAlertUserNotificationsConstants.OPERATION, dataAlertEventMessage.getOperation());
		fields.put(DataAlertUserNotificationsConstants.THRESHOLD, dataAlertEventMessage.getThreshold());

		final Map<String, TableauEntity> entityFields = Maps.newHashMap();
		entityFields.put(DataAlertUserNotificationsConstants.VIEW_ENTITY, TableauEntity.view(dataAlert.getTargetId()));

		return UserNotificationContent.builder()
				.withStringFields(fields)
				.withTableauEntityFields(entityFields)
				.build();
	}

	@Override
	public String getTopic() {
		return DataAlertUserNotificationsConstants.TOPIC;
	}

	@Override
	public String getScalingGroup() {
		return DataAlertUserNotificationsConstants.SCALING_GROUP;
	}
}
