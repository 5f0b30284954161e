/*
 * Turns a sharing event from the message bus into user-notification requests. getNotifications
 * unpacks the SharingNotification payload and resolves the site. It returns nothing unless at
 * least one of three sharing feature flags is on, and otherwise runs getUserNotifications through
 * the single-site query handler for that site. Recipients allowed to export an image of the shared
 * content each get their own request with a rendered image attached, while the remaining
 * recipients share one request without an attachment. Content strings are built by
 * generateUserNotificationContent under SharingUserNotificationKeys, and failures surface as
 * UserNotificationException.
 */
package com.elverel.domain.content.sharing.notifications;

import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Maps;
import com.google.protobuf.InvalidProtocolBufferException;
import com.vallalor.messagebus.envelope.v1.Envelope;
import com.vallalor.messagebus.usernotifications.v1.SharingNotification;
import com.vallalor.siteisolation.ISingleSiteQueryHandler;
import com.elverel.domain.authorization.Cap;
import com.elverel.domain.authorization.IAuthorizationService;
import com.elverel.domain.collections.ICollection;
import com.elverel.domain.collections.ICollectionsService;
import com.elverel.domain.content.customizedviews.ICustomizedView;
import com.elverel.domain.content.printer.IPrinterResults;
import com.elverel.domain.content.printer.IServerContentPrinterService;
import com.elverel.domain.content.printer.PrinterParameters;
import com.elverel.domain.content.sharing.ISharingService;
import com.elverel.domain.content.views.IView;
import com.elverel.domain.content.workbooks.IWorkbookService;
import com.elverel.domain.features.activation.IFeatureActivationService;
import com.elverel.domain.notifications.ImageEmailAttachment;
import com.elverel.domain.site.ISiteService;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.domain.user.IUser;
import com.elverel.domain.user.IUserService;
import com.elverel.domain.user.exceptions.CheckedExceptionHandler;
import com.elverel.domain.usernotifications.attachments.UserNotificationsAttachmentService;
import com.elverel.domain.usernotifications.exceptions.UserNotificationException;
import com.elverel.domain.usernotifications.interfaces.provider.IUserNotificationGenerator;
import com.elverel.domain.usernotifications.models.Attachment;
import com.elverel.domain.usernotifications.models.CreateUserNotificationRequest;
import com.elverel.domain.usernotifications.models.RecipientType;
import com.elverel.domain.usernotifications.models.TableauEntity;
import com.elverel.domain.usernotifications.models.UserNotificationContent;
import com.elverel.domain.usernotifications.utils.logging.LogVocabulary;
import com.elverel.instrumentation.Instrumented;

import java.sql.Timestamp;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.web.util.HtmlUtils;

@Component
class SharingUserNotificationGenerator implements IUserNotificationGenerator {
    private final Logger m_logger = LoggerFactory.getLogger(SharingUserNotificationGenerator.class);
    private final IAuthorizationService m_authorizationService;
    private final ISiteService m_siteService;
    private final IFeatureActivationService m_featureActivationService;
    private final IWorkbookService m_workbookService;
    private final IUserService m_userService;
    private final NamedSharingEmailSender m_namedSharingEmailSender;
    private final ICollectionsService m_collectionsService;
    private final ISharingService m_sharingService;
    private final IServerContentPrinterService m_serverContentPrinterService;
    private final UserNotificationsAttachmentService m_attachmentService;
    /**
     * Scopes the per-site work of getUserNotifications to one site, given both its numeric id and
     * its luid.
     */
    private final ISingleSiteQueryHandler m_singleSiteQueryHandler;

    @Autowired
    SharingUserNotificationGenerator(IAuthorizationService authorizationService, ISiteService siteService, IFeatureActivationService featureActivationService,
                                     IWorkbookService workbookService, IUserService userService, ICollectionsService collectionsService,
                                     NamedSharingEmailSender namedSharingEmailSender, ISharingService sharingService, IServerContentPrinterService serverContentPrinterService,
                                     UserNotificationsAttachmentService attachmentService, ISingleSiteQueryHandler singleSiteQueryHandler) {
        m_authorizationService = authorizationService;
        m_siteService = siteService;
        m_featureActivationService = featureActivationService;
        m_workbookService = workbookService;
        m_userService = userService;
        m_collectionsService = collectionsService;
        m_namedSharingEmailSender = namedSharingEmailSender;
        m_serverContentPrinterService = serverContentPrinterService;
        m_sharingService = sharingService;
        m_attachmentService = attachmentService;
        m_singleSiteQueryHandler = singleSiteQueryHandler;
    }

    /**
     * The site is resolved before the feature-flag check, so a failing site lookup is reported
     * even when all three flags are off. The catch clauses go from specific to general, so parse
     * failures of the payload or created time keep their own messages and anything else is wrapped
     * generically.
     */
    @Override
    @Instrumented("service.sharing.generator.getNotifications")
    @Transactional
    public Collection<CreateUserNotificationRequest> getNotifications(Envelope envelope) {
        try {
            // Unpacking the envelope's payload as SharingNotification throws
            // InvalidProtocolBufferException when it holds a different message type.
            SharingNotification sharingNotification = envelope.getPayload().unpack(SharingNotification.class);
            final String siteLuid = sharingNotification.getResource().getSiteLuid();
            final int siteId = m_siteService.getSiteByLuid(siteLuid).getId();

            if (isSharingNotificationsFFDisabled()) {
                m_logger.info("Sharing through user notifications platform is disabled");
                return Collections.emptyList();
            }

            return m_singleSiteQueryHandler.makeSingleSiteQueryThrowsException(siteId, siteLuid, () -> getUserNotifications(sharingNotification, siteId));
        } catch (InvalidProtocolBufferException e) {
            throw new UserNotificationException("Unable to parse payload into SharingNotification", e);
        } catch (ParseException e) {
            throw new UserNotificationException("Unable to parse the created time", e);
        } catch (Exception e) {
            throw new UserNotificationException("Sharing user notification exception", e);
        }
    }

    /**
     * Splits recipients by permission. Example: recipients {1,2,3} on a view, where only user 2
     * may export images, yield one request for {2} carrying a rendered image and one request for
     * {1,3} without one. If the content type is not in the authorizable map, or the permission
     * filter returns null, all recipients land in the single shared request. The result is empty
     * when the recipient list is empty.
     */
    private Collection<CreateUserNotificationRequest> getUserNotifications(SharingNotification sharingNotification, int siteId) throws ParseException {
        int contentId = sharingNotification.getContentId();
        m_logger.info("{}={} {}={}", LogVocabulary.Message, "Found notification payload for sharing", LogVocabulary.SiteId, siteId);

        // Duplicate recipient ids collapse to one entry; this set is later reduced to just the
        // recipients without export permission.
        final Set<Integer> recipientUserIds = sharingNotification.getRecipientsList().stream().map(SharingNotification.Recipient::getId).collect(Collectors.toSet());
        final TableauEntity subject = TableauEntity.of(SharingUserNotificationUtils.getTableauEntityType(sharingNotification.getContentType()), contentId);

        // createdAt must match this pattern with milliseconds, read in the JVM's default time
        // zone; a mismatch raises ParseException, which getNotifications reports as a created-time
        // parse failure. A new formatter per call avoids sharing SimpleDateFormat, which is not
        // thread-safe.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
        Date date = sdf.parse(sharingNotification.getCreatedAt());
        Timestamp timeStampDate = new Timestamp(date.getTime());

        String contentType = sharingNotification.getContentType();
        // This service-process user for the site performs every lookup, authorization check and
        // share-URL build below; only image rendering runs as the sender.
        IAuthenticatedUser authUser = m_authorizationService.getAuthenticatedServiceProcessUser(siteId);
        // The name is looked up with the original content id, before any customized view is
        // replaced by its base view below.
        String contentName = getContentName(authUser, sharingNotification.getContentId(), contentType);
        Collection<CreateUserNotificationRequest> notifications = new ArrayList<>();
        if (SharingUserNotificationUtils.SHARE_NOTIFICATIONS_AUTHORIZABLE_TYPE_MAP.containsKey(contentType)) {
            // attachments are only added for content types with a known authorizable type
            if (contentType.equalsIgnoreCase("customizedview")) {
                // for customized views the permission is checked against the base view id
                final IView baseView = m_workbookService.getViewByCustomizedViewId(authUser, contentId);
                // The base view id is used only for the permission filter; later calls still pass
                // the customized view's own id from the notification.
                contentId = baseView.getId();
            }

            // Keeps only recipients holding the export_image capability on the content, since only
            // they receive an image of it.
            Set<Integer> recipientUserIdsWithPermission = m_authorizationService
                    .filterUsersWithCapabilityOnResource(authUser, recipientUserIds, SharingUserNotificationUtils.getAuthorizableType(contentType), contentId, Cap.export_image);
            if (recipientUserIdsWithPermission != null) {
                // After this, recipientUserIds holds only the recipients who get the shared,
                // attachment-free request.
                recipientUserIds.removeAll(recipientUserIdsWithPermission);
            }

            if (recipientUserIdsWithPermission != null && !recipientUserIdsWithPermission.isEmpty()) {
                for (Integer recipientUserIdWithPermission : recipientUserIdsWithPermission) {
                    CreateUserNotificationRequest.Builder notification = createUserNotificationRequest(authUser, sharingNotification, siteId, timeStampDate, subject, contentName, Collections.singleton(recipientUserIdWithPermission));
                    // The image is rendered separately for each permitted recipient and attached
                    // only to that recipient's notification.
                    ImageEmailAttachment imageEmailAttachment = getAttachment(authUser, sharingNotification, sharingNotification.getContentId(), contentType, recipientUserIdWithPermission);
                    // The image is attached only when rendering returned a file that exists on
                    // disk; otherwise the recipient still gets the notification without an image.
                    if (imageEmailAttachment != null && imageEmailAttachment.file().exists()) {
                        Attachment attachment = createAttachment(authUser, imageEmailAttachment);
                        notification.addAttachment(attachment);
                    }

                    notifications.add(notification.build());
                }
            }
        }

        // When every recipient was permitted, this set is empty and no shared request is added.
        if (!recipientUserIds.isEmpty()) {
            CreateUserNotificationRequest.Builder notification = createUserNotificationRequest(authUser, sharingNotification, siteId, timeStampDate, subject, contentName, recipientUserIds);
            notifications.add(notification.build());
        }

        m_logger.info("{}={} {}={}", LogVocabulary.Message, "Finished generating notifications for sharing", LogVocabulary.SiteId, siteId);
        return notifications;
    }

    /**
     * Returns the builder unbuilt so the caller can still add an attachment. The event time comes
     * from the parsed createdAt, and all given recipients are listed under RecipientType.TARGETED.
     */
    private CreateUserNotificationRequest.Builder createUserNotificationRequest(IAuthenticatedUser authUser, SharingNotification sharingNotification, int siteId, Timestamp timeStampDate,
                                                                                TableauEntity subject, String contentName, Set<Integer> recipientUserIds) {

        return CreateUserNotificationRequest.builder()
                .withEventTime(timeStampDate.toInstant())
                .withTargetSiteId(siteId)
                .withNotificationType("sharing")
                .withSubject(subject)
                .withSenderUserId(Optional.ofNullable(sharingNotification.getSenderId()))
                .withRecipientUserIds(ImmutableMap.of(RecipientType.TARGETED, recipientUserIds))
                .withContent(generateUserNotificationContent(authUser, sharingNotification.getMessage(), contentName, sharingNotification.getContentId(), sharingNotification.getContentType(),
                        sharingNotification.getContextParamsMap()));
    }

    /**
     * Renders the shared content as the sender, impersonated by the service user, for the given
     * recipient, using a share URL that carries the notification's context parameters. It returns
     * the first image the printer produced, or null when the printer returns no results or no
     * images. Any exception is logged and rethrown, so it fails the whole event through
     * getNotifications.
     */
    private ImageEmailAttachment getAttachment(IAuthenticatedUser authUser, SharingNotification sharingNotification, int contentId, String contentType,
                                               Integer recipientUserId) {
        IUser recipientUser = CheckedExceptionHandler.wrapUserVisibilityException(() -> m_userService.getUserForId(authUser, recipientUserId));
        int senderId = sharingNotification.getSenderId();
        IAuthenticatedUser senderAuthUser = m_authorizationService.impersonateUser(authUser, senderId);
        try {
            String shareUrl = m_sharingService.getShareUrl(authUser, contentType, contentId, sharingNotification.getContextParamsMap(), false);
            IPrinterResults printerResults = m_serverContentPrinterService.print(senderAuthUser, sharingNotification.getContentType(), contentId, recipientUser, new PrinterParameters()
                    .withContentUrlWithParams(shareUrl).withIsFromVizportal(sharingNotification.getIsPropagatedFromVizportal()));
            List<ImageEmailAttachment> attachmentList = (printerResults != null) ? printerResults.getImageAttachments() : null;
            return (attachmentList != null && !attachmentList.isEmpty()) ? attachmentList.get(0) : null;
        } catch (Exception ex) {
            m_logger.error("{}={} {}={} {}={}", LogVocabulary.Message, "Unable to get sharing attachments.", LogVocabulary.UserId, authUser.getUserId(),
                    LogVocabulary.SiteId, authUser.getSiteId());
            throw ex;
        }
    }

    /**
     * Stores the rendered file through the attachment service and returns a reference to the
     * stored asset, named "sharing" with a PNG mime type. Failures are logged and rethrown.
     */
    private Attachment createAttachment(IAuthenticatedUser authUser, ImageEmailAttachment imageEmailAttachment) {
        try {
            String attachmentId = m_attachmentService.createAttachment(imageEmailAttachment.file());
            Attachment attachment = Attachment.builder().withAssetId(attachmentId).withName("sharing").withMimeType("image/png").build();
            return attachment;
        } catch (Exception ex) {
            m_logger.error("{}={} {}={} {}={}", LogVocabulary.Message, "Unable to create sharing attachments using attachment service.", LogVocabulary.UserId, authUser.getUserId(),
                    LogVocabulary.SiteId, authUser.getSiteId());
            throw ex;
        }
    }

    /**
     * The sender's content name is HTML-unescaped before use, so an entity such as "&amp;" becomes
     * "&". Failures are logged and rethrown.
     */
    private String getContentName(IAuthenticatedUser user, Integer contentId, String shareContentType) {
        try {
             return HtmlUtils.htmlUnescape(m_namedSharingEmailSender.getContentNameUTF8CharsNoHTML(user, contentId, shareContentType));
        } catch (Exception ex) {
            m_logger.error("{}={} {}={} {}={}", LogVocabulary.Message, "Unable to get Shared ContentName.", LogVocabulary.UserId, user.getUserId(),
                    LogVocabulary.SiteId, user.getSiteId());
            throw ex;
        }
    }

    /**
     * Builds the string fields of the notification. The message and content name are always set,
     * and extra identifiers are added by content type, compared case-insensitively. Context
     * parameters are copied into the same map after the fixed keys, so a context key equal to one
     * of them, such as "contentName", overwrites it. Their key names are also listed under
     * CONTEXT_PARAMS_KEYSET so readers can tell them apart from the fixed fields.
     */
    private UserNotificationContent generateUserNotificationContent(IAuthenticatedUser user, String message, String contentName, int contentId, String shareContentType,
                                                                    Map<String, String> contextParams) {
        Map<String, String> strings = Maps.newHashMap();
        // The share message is unescaped here the same way the content name is unescaped in
        // getContentName.
        strings.put(SharingUserNotificationKeys.SHARE_MESSAGE, HtmlUtils.htmlUnescape(message));
        strings.put(SharingUserNotificationKeys.CONTENT_NAME, contentName);
        if (shareContentType.equalsIgnoreCase("view")) {
            IView view = m_workbookService.getView(user, contentId);
            strings.put(SharingUserNotificationKeys.SHEET_ID, view.getSheetId());
            strings.put(SharingUserNotificationKeys.REPOSITORY_URL, view.getWorkbook().getRepositoryUrl());
        } else if (shareContentType.equalsIgnoreCase("customizedview")) {
            // A customized view reports its base view's sheet id and workbook repository URL, plus
            // its own URL id and luid when the customized view is found.
            final IView baseView = m_workbookService.getViewByCustomizedViewId(user, contentId);
            strings.put(SharingUserNotificationKeys.SHEET_ID, baseView.getSheetId());
            strings.put(SharingUserNotificationKeys.REPOSITORY_URL, baseView.getWorkbook().getRepositoryUrl());
            final ICustomizedView customizedView = m_workbookService.getCustomizedView(user, contentId);
            if (customizedView != null) {
                // The owner name is added only when the customized view records a creator id.
                if(customizedView.getCreatorId() != null) {
                    final String cvOwnerUserName = CheckedExceptionHandler.wrapUserVisibilityException(() -> m_userService.getCustomizedViewUserName(user, customizedView.getCreatorId()));
                    strings.put(SharingUserNotificationKeys.CV_OWNER_USER_NAME, cvOwnerUserName);
                }
                strings.put(SharingUserNotificationKeys.CV_URL_ID, customizedView.getUrlId());
                strings.put(SharingUserNotificationKeys.CV_LUID, customizedView.getLuid());
            }
        } else if (shareContentType.equalsIgnoreCase("collection")) {
            final List<ICollection> collectionList = m_collectionsService.getCollectionsByIds(user, Collections.singletonList(contentId));
            final List<String> collectionLuids = collectionList.stream().map(ICollection::getLuid).collect(Collectors.toList());
            // Only the first luid is used, because the lookup asks for a single collection id; if
            // no collection comes back, no luid field is written.
            if (collectionLuids != null && !collectionLuids.isEmpty()) {
                // the lookup is by a single collection id, so only the first result is used
                final String collectionLuid = collectionLuids.get(0);
                strings.put(SharingUserNotificationKeys.COLLECTION_LUID, collectionLuid);
            }
        }

        UserNotificationContent.Builder userNotificationContent = UserNotificationContent.builder();
        // The string-list field is set only when context parameters exist; with none, the content
        // carries string fields alone.
        if (!contextParams.isEmpty()) {
            List<String> keys = new ArrayList<>(contextParams.keySet());
            Map<String, List<String>> stringLists = new HashMap<>();
            stringLists.put(SharingUserNotificationKeys.CONTEXT_PARAMS_KEYSET, keys);
            String value;
            for (String key : keys) {
                value = contextParams.get(key);
                strings.put(key,value);
            }
            userNotificationContent.withStringLists(stringLists);
        }

        userNotificationContent.withStringFields(strings);

        return userNotificationContent.build();
    }

    /**
     * Reports disabled only when all three of the in-app, email and Slack sharing flags are
     * inactive; any one active flag lets notifications be generated.
     */
    private boolean isSharingNotificationsFFDisabled() {
        return !(m_featureActivationService.isFeatureActive("SharingInAppNotifications") ||
                m_featureActivationService.isFeatureActive("SharingEmailNotifications") ||
                m_featureActivationService.isFeatureActive("SharingSlackNotifications"));
    }

    @Override
    public String getTopic() {
        // Names the message-bus topic of the sharing events this generator handles.
        return "sharing-user-notifications-events";
    }

    @Override
    public String getScalingGroup() {
        return "SharingUserNotificationsGenerator";
    }
}
