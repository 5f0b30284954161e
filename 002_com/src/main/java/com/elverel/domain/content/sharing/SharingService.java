/*
 * Lets a signed-in user share site content (views, customized views, workbooks, collections,
 * datasources, projects, metrics, flows, virtual connections) with named recipients, and keeps the
 * share records consistent afterwards. shareContent validates the content type, the content, the
 * recipients, the message and the generated URL. It then persists a share action with its content
 * and recipient rows, publishes a message-bus event, and may call the direct notifier, each step
 * gated by feature flags. Read methods join share actions with their content rows, in matching
 * newest-first order, into ShareActionWithContent results. Cleanup methods, restricted to the
 * service process user, page through site ids 100 at a time and delete share rows for deleted
 * users, collections and expired customized views.
 */
package com.elverel.domain.content.sharing;

import com.google.common.base.Strings;
import com.google.protobuf.Any;
import com.newrelic.api.agent.Trace;
import com.vallalor.common.resource.v1.TableauResourceIdentifier;
import com.vallalor.core.config.IAppConfig;
import com.vallalor.messagebus.clients.tableauserver.MessageBusClient;
import com.vallalor.messagebus.usernotifications.v1.SharingNotification;
import com.elverel.core.FeatureFlags;
import com.elverel.core.util.UrlHelper;
import com.elverel.domain.authorization.IAuthorizationService;
import com.elverel.domain.collections.DomainIterableUtil;
import com.elverel.domain.collections.ICollection;
import com.elverel.domain.collections.ICollectionsService;
import com.elverel.domain.content.ContentType;
import com.elverel.domain.content.IServerContentService;
import com.elverel.domain.content.customizedviews.ICustomizedView;
import com.elverel.domain.content.customizedviews.ICustomizedViewDataService;
import com.elverel.domain.content.dataconnections.IDataConnectionService;
import com.elverel.domain.content.publishedconnections.IPublishedConnection;
import com.elverel.domain.content.publishedconnections.IPublishedConnectionService;
import com.elverel.domain.content.sharing.dao.IShareActionDao;
import com.elverel.domain.content.sharing.dao.IShareContentDao;
import com.elverel.domain.content.sharing.dao.IShareDeletedSharerDao;
import com.elverel.domain.content.sharing.dao.IShareRecipientDao;
import com.elverel.domain.content.sharing.entity.ShareAction;
import com.elverel.domain.content.sharing.entity.ShareContent;
import com.elverel.domain.content.sharing.entity.ShareDeletedSharer;
import com.elverel.domain.content.sharing.entity.ShareRecipient;
import com.elverel.domain.content.sharing.notifications.INamedSharingNotifier;
import com.elverel.domain.content.sharing.notifications.NamedSharingEmailSender;
import com.elverel.domain.content.util.IUrlProvider;
import com.elverel.domain.content.views.IView;
import com.elverel.domain.content.workbooks.IWorkbookService;
import com.elverel.domain.exceptions.FeatureDisabledException;
import com.elverel.domain.exceptions.FeatureNotEnabledException;
import com.elverel.domain.exceptions.ForbiddenOperationException;
import com.elverel.domain.exceptions.NotFoundException;
import com.elverel.domain.exceptions.PermissionDeniedException;
import com.elverel.domain.exceptions.UserNotFoundException;
import com.elverel.domain.exceptions.errorcodes.CommonErrorCode;
import com.elverel.domain.features.activation.IFeatureActivationService;
import com.elverel.domain.search.ISearchServiceItem;
import com.elverel.domain.site.ISite;
import com.elverel.domain.site.ISiteService;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.domain.user.IUser;
import com.elverel.domain.user.IUserService;
import com.elverel.domain.user.exceptions.CheckedExceptionHandler;
import com.elverel.domain.user.exceptions.InvalidEmailException;
import com.elverel.frameworks.monitoringshim.Monitoring;
import com.elverel.instrumentation.Instrumented;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.apache.commons.lang.StringEscapeUtils;
import org.apache.commons.lang.time.DateUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.web.util.HtmlUtils;

@Service
public class SharingService implements ISharingService {

    /**
     * Created in the constructor for this class rather than injected.
     */
    private final Logger m_logger;

    /**
     * Upper bound handed to ValidationUtil.validateShareMessage. It is checked on the raw message
     * before HTML escaping, so the stored text can be longer: 500 '<' characters pass the check
     * and are saved as 2000 characters of "&lt;".
     */
    static private final int MAX_MESSAGE_LENGTH = 500;
    static private final String NEWRELIC_VERIFY_NAMEDSHARING_IS_VALID_FOR_USER =
           "service.sharing.verifyNamedSharingIsValidForUser";
    static private final String NEWRELIC_SHARE_CONTENT = "service.sharing.shareContent";

    private final ISiteService m_siteService;
    private final IUserService m_userService;
    private final IAuthorizationService m_authorizationService;
    private final IAppConfig m_app;
    /**
     * Not injected: the constructor builds it over the same user service instance. shareContent
     * uses it to split recipients into valid and rejected ones.
     */
    private final NamedSharingHelper m_namedSharingHelper;
    private final INamedSharingNotifier m_namedSharingNotifier;
    private final NamedSharingEmailSender m_namedSharingEmailSender;
    private final IShareActionDao m_sharingActionDao;
    private final IShareContentDao m_sharingContentDao;
    private final IShareRecipientDao m_sharingRecipientDao;
    private final IShareDeletedSharerDao m_shareDeletedSharerDao;
    private final IWorkbookService m_workbookService;
    private final ICustomizedViewDataService m_customizedViewDataService;
    private final IServerContentService m_serverContentService;
    private final ICollectionsService m_collectionsService;
    private final IFeatureActivationService m_featureActivationService;
    private final IUrlProvider m_urlProvider;
    private final IPublishedConnectionService m_publishedConnectionService;
    private final IDataConnectionService m_dataConnectionService;

    /**
     * Stores the injected collaborators. The logger and NamedSharingHelper are the only objects
     * the constructor creates itself.
     */
    @Autowired
    public SharingService(ISiteService siteService, IUserService userService, IAuthorizationService authorizationService,
                          IAppConfig app, INamedSharingNotifier namedSharingNotifier,
                          NamedSharingEmailSender namedSharingEmailSender, IShareActionDao sharingActionDao,
                          IShareContentDao sharingContentDao, IShareRecipientDao sharingRecipientDao, IShareDeletedSharerDao shareDeletedSharerDao,
                          IWorkbookService workbookService, ICustomizedViewDataService customizedViewDataService,
                          IServerContentService serverContentService, ICollectionsService collectionsService,
                          IFeatureActivationService featureActivationService,
                          IUrlProvider urlProvider,
                          IPublishedConnectionService publishedConnectionService,
                          IDataConnectionService dataConnectionService
    ) {
        this.m_logger = LoggerFactory.getLogger(SharingService.class);
        this.m_siteService = siteService;
        this.m_userService = userService;
        this.m_authorizationService = authorizationService;
        this.m_app = app;
        this.m_namedSharingNotifier = namedSharingNotifier;
        this.m_namedSharingEmailSender = namedSharingEmailSender;
        this.m_sharingActionDao = sharingActionDao;
        this.m_sharingContentDao = sharingContentDao;
        this.m_sharingRecipientDao = sharingRecipientDao;
        this.m_shareDeletedSharerDao = shareDeletedSharerDao;
        this.m_workbookService = workbookService;
        this.m_customizedViewDataService = customizedViewDataService;
        this.m_serverContentService = serverContentService;
        this.m_featureActivationService = featureActivationService;
        this.m_namedSharingHelper =  new NamedSharingHelper(this.m_userService);
        this.m_collectionsService = collectionsService;
        this.m_urlProvider = urlProvider;
        this.m_publishedConnectionService = publishedConnectionService;
        this.m_dataConnectionService = dataConnectionService;
    }

    /**
     * Renames the current monitoring transaction and tags it with the caller's user name and site
     * name. Both public entry points call this before any validation, so failed calls are still
     * attributed to a user and site.
     */
    private void addNewRelicTransaction(String transaction, String userName, String siteName) {
        Monitoring.updateName(transaction);
        Monitoring.setAttribute("userName", userName);
        Monitoring.setAttribute("siteName", siteName);
    }

    /**
     * Passes only when the app-config "NamedSharing" flag and the site's own named-sharing setting
     * are both on. If either is off, it throws FeatureDisabledException, whose message carries the
     * caller's site id.
     */
    private void verifyNamedSharingEnabledForSite(IAuthenticatedUser authUser,
                                                  boolean namedSharingEnabled) {
        boolean valid = FeatureFlags.isFeatureFlagSet(m_app, "NamedSharing") && namedSharingEnabled;
        if (!valid){
            throw new FeatureDisabledException(CommonErrorCode.FEATURE_NOT_ENABLED,
                    String.format("Site does not have named sharing enabled. site id: " + authUser.getSiteId()));
        }
    }

    /**
     * Looks the recipient up on the caller's site through the user service, wrapped by
     * CheckedExceptionHandler.wrapUserVisibilityException. A null result becomes
     * UserNotFoundException. A user whose email is null or empty becomes InvalidEmailException,
     * since the share has to reach an email address.
     */
    private void verifyTargetUserCanReceiveShare(IAuthenticatedUser authUser, final int userId) {
        IUser user = CheckedExceptionHandler.wrapUserVisibilityException(
                () -> m_userService.getUserBySiteAndUserId(authUser, userId)
        );

        if (user == null) {
            throw new UserNotFoundException(CommonErrorCode.SITE_USER_NOT_FOUND,
                    String.format("User not found. userId=%s", userId));
        }

        if (Strings.isNullOrEmpty(user.getEmail())) {
            throw new InvalidEmailException(CommonErrorCode.USER_INVALID_EMAIL_ADDRESS,
                    String.format("User does not have email to receive share. userId=%s", user.getId()));
        }
    }

    /**
     * Pre-check for a single prospective recipient: first the site-level feature check, then the
     * user and email check, so a disabled site fails before any user lookup. The site is loaded
     * before the try block, so monitoring attributes are set even when a check fails.
     */
    @Instrumented(NEWRELIC_VERIFY_NAMEDSHARING_IS_VALID_FOR_USER)
    @Trace(dispatcher = true)
    @Transactional
    public void verifyNamedSharingIsValidForUser(IAuthenticatedUser authUser,
                                                 final int userId) {
        ISite site = m_siteService.getSite(authUser);
        addNewRelicTransaction(NEWRELIC_VERIFY_NAMEDSHARING_IS_VALID_FOR_USER, authUser.getName(), site.getName());

        m_logger.debug("verifyNamedSharingIsValidForUser called for UserId: " + userId);

        // Any exception from the two checks is recorded in monitoring and rethrown unchanged.
        // Java's precise rethrow lets the unchecked exceptions pass without a throws clause.
        try {
            verifyNamedSharingEnabledForSite(authUser, site.isNamedSharingEnabled());
            verifyTargetUserCanReceiveShare(authUser, userId);
        } catch (Exception ex) {
            Monitoring.recordException(ex);
            throw ex;
        }
    }

    /**
     * Full share flow: validate type and content, build the share URL, validate feature,
     * recipients, message and URL, escape the message, filter recipients, then persist, publish
     * the event and notify as the feature flags allow. Every exception is recorded in monitoring
     * and rethrown, so the caller sees the original failure.
     */
    @Instrumented(NEWRELIC_SHARE_CONTENT)
    @Trace(dispatcher = true)
    @Transactional
    public ShareContentResult shareContent(IAuthenticatedUser authUser, ShareContentParams params) {
        ISite site = m_siteService.getSite(authUser);
        addNewRelicTransaction(NEWRELIC_SHARE_CONTENT, authUser.getName(), site.getName());

        try {

            String shareContentType = params.getShareContentType();
            // Runs first, because validateContent and getShareUrl both branch on this string.
            ShareContentType.validate(shareContentType);

            // Applies the collection-sharing feature checks and throws NotFoundException if the
            // content cannot be loaded for this caller.
            validateContent(authUser, params.getShareContentId(), shareContentType, site);

            List<ShareContentRecipient> recipientsToShareContentWith = params.getShareContentRecipients();
            String shareMessage = params.getShareContentMessage();
            // Built with the host included (isHostUrlIgnored is false) and with the context params
            // appended as query parameters. This URL is validated below, stored in the action
            // parameters and used in notifications.
            String shareUrl = getShareUrl(authUser,
                    shareContentType,
                    params.getShareContentId(),
                    params.getContextParams(),
                    false);

            verifyNamedSharingEnabledForSite(authUser, site.isNamedSharingEnabled());
            // Structural checks on the recipient list, the message length against
            // MAX_MESSAGE_LENGTH, and the URL. All of them run on the raw message, before
            // escaping.
            ValidationUtil.validateShareContentRecipients(recipientsToShareContentWith);
            ValidationUtil.validateShareMessage(shareMessage, MAX_MESSAGE_LENGTH);
            ValidationUtil.validateShareUrl(shareUrl);
            // Escape HTML in the message to guard against XSS.
            shareMessage = StringEscapeUtils.escapeHtml(shareMessage);
            // Only the recipients the helper reports as successful are persisted and notified. The
            // helper's result, including whatever it reports for rejected recipients, is what the
            // method returns.
            ShareContentResult result = m_namedSharingHelper.checkValidityForRecipients(authUser,
                    recipientsToShareContentWith);
            // Records, for example, 5 requested and 3 valid recipients on the monitoring
            // transaction.
            Monitoring.setAttribute("totalRecipients", recipientsToShareContentWith.size());
            Monitoring.setAttribute("validRecipients", result.getSuccessfulRecipients().size());

            // With no valid recipient, nothing is saved, published or sent, and the helper's
            // result is returned at once.
            if (result.getSuccessfulRecipients().isEmpty()) {
                m_logger.debug("There were no recipients to share the content with. The share was initiated by user = {}",
                        authUser.getUserId());
                return result;
            } else {
                m_logger.info("User initiated content share. Sender = {} | ContentId = {} | ContentType = {}",
                        authUser.getUserId(), params.getShareContentId(), shareContentType);
            }

            // Carries the escaped message and only the successful recipients. The same object
            // feeds persistence, the message-bus event and the direct notifier.
            SharingContentActionParameters sharingContentActionParameters = new SharingContentActionParameters(
                    params.getShareContentId(),
                    shareContentType,
                    result.getSuccessfulRecipients(),
                    shareUrl,
                    shareMessage,
                    params.getIsFromVizportal(),
                    authUser.getUserId());

            // Stays null when SharedWithMeBasic is off. The event below is then skipped, because
            // it needs a saved action id.
            Integer shareActionId = null;
            if (isSharedWithMeBasicEnabled()) {
                shareActionId = saveShareData(authUser, sharingContentActionParameters);
            }
            // Publishing needs both a saved share action and at least one of the three
            // sharing-notification features active.
            if(shareActionId != null && isSharingNotificationsFFEnabled()) {
                sendSharingUserNotificationEvent(site.getLuid(), authUser,
                        shareActionId, sharingContentActionParameters,
                        params.getContextParams());
            }
            // Without sharing email notifications, notify recipients directly.
            if(!isSharingEmailNotificationsEnabled()) {
                // This check does not depend on the two steps above. With email notifications off
                // but in-app notifications on, both the event and the direct notifier run.
                m_namedSharingNotifier.notify(authUser, sharingContentActionParameters);
            }

            return result;
        } catch (Exception ex) {
            // Method-level @Transactional applies, so with Spring's default rules an unchecked
            // exception rethrown here rolls back rows written by saveShareData.
            Monitoring.recordException(ex);
            throw ex;
        }
    }

    /**
     * Builds the read model for one share action. The stored message is HTML-unescaped to undo the
     * escaping shareContent applied before saving.
     */
    private ShareActionWithContent getShareActionWithContent(IAuthenticatedUser authUser, ShareAction shareAction,
                                                             int contentId, String contentType, Integer customViewid, boolean activityIconEnabled) {
        ShareActionWithContent shareActionWithContent = new ShareActionWithContent(shareAction.getId(),
                HtmlUtils.htmlUnescape(shareAction.getMessage()), shareAction.getCreatedAt(),
                shareAction.getSharerId(), shareAction.getWasSharerDeleted(), contentId, contentType, customViewid, activityIconEnabled);

        // For a deleted sharer, setSharerIdOfDeletedSharer has repointed sharerId to a
        // ShareDeletedSharer row. That row supplies the name and friendly name, since the original
        // user no longer exists.
        if(shareAction.getWasSharerDeleted()){
            ShareDeletedSharer shareDeletedSharer = m_shareDeletedSharerDao.findShareDeletedSharerById(authUser, shareAction.getSharerId());
            shareActionWithContent.setName(shareDeletedSharer.getName());
            shareActionWithContent.setFriendlyName(shareDeletedSharer.getFriendlyName());
        }
        return shareActionWithContent;
    }

    /**
     * Applies the collection feature checks first. A customized view is fetched through the
     * workbook service; any other type maps to the ContentType enum after upper-casing, so
     * "datasource" becomes DATASOURCE. A type with no matching constant makes valueOf throw
     * IllegalArgumentException.
     */
    private void validateContent(IAuthenticatedUser authUser, int contentId, String shareContentType, ISite site) {
        checkSharedCollectionsEnabled(authUser, shareContentType, site.isPublicCollectionsEnabled());

        ISearchServiceItem content = shareContentType.equalsIgnoreCase("customizedview") ?
                m_workbookService.getCustomizedView(authUser, contentId) :
                m_serverContentService.getItemById(authUser, ContentType.valueOf(shareContentType.toUpperCase()), contentId);

        // A null lookup result, whether the content is missing or not visible, becomes
        // NotFoundException naming the id and type.
        if (content == null){
            throw new NotFoundException(CommonErrorCode.UNEXPECTED_PARAMETER_VALUE,
                    String.format("Not found. ContentId: '%s'. ShareContentType: '%s'.", contentId, shareContentType));
        }
    }

    /**
     * Writes one ShareAction, one ShareContent, and one ShareRecipient per successful recipient,
     * so 3 recipients produce 5 rows. It reads the action id right after persist, so persist must
     * have assigned it before the content and recipient rows use it as their link.
     */
    @Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    private Integer saveShareData(IAuthenticatedUser authUser, SharingContentActionParameters sharingParams){
        ShareAction shareActionEntity = new ShareAction();
        shareActionEntity.setSharerId(sharingParams.getSenderId());
        // New actions always start with a live sharer. updateSharedActionForDeletedUser later
        // changes this when the sharer is removed.
        shareActionEntity.setWasSharerDeleted(false);
        shareActionEntity.setSiteId(authUser.getSiteId());
        // This is the HTML-escaped message, which is why getShareActionWithContent unescapes it on
        // read.
        shareActionEntity.setMessage(sharingParams.getShareContentMessage());
        m_sharingActionDao.persist(shareActionEntity);

        ShareContent shareContent = new ShareContent();
        shareContent.setShareActionId(shareActionEntity.getId());
        shareContent.setContentId(sharingParams.getShareContentId());
        shareContent.setContentType(sharingParams.getShareContentType());
        shareContent.setSiteId(authUser.getSiteId());
        m_sharingContentDao.persist(shareContent);

        for (ShareContentRecipient shareContentRecipient : sharingParams.getShareContentRecipients()) {
            ShareRecipient shareRecipient = new ShareRecipient();
            shareRecipient.setShareActionId(shareActionEntity.getId());
            shareRecipient.setSiteId(authUser.getSiteId());
            shareRecipient.setRecipientId(shareContentRecipient.getRecipientId());
            shareRecipient.setRecipientType(shareContentRecipient.getRecipientType());
            m_sharingRecipientDao.persist(shareRecipient);
        }
        // This id keys the later created-at lookup and the message-bus event.
        return shareActionEntity.getId();
    }

    /**
     * Server-wide job, allowed only for the authenticated service process user. The cutoff is now
     * minus the configured retention days, so 30 days keeps only customized views accessed within
     * the last 30 days.
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public void cleanupExpiredCustomizedViews(IAuthenticatedUser authUser) {
        if (!m_authorizationService.isAuthenticatedServiceProcessUser(authUser)) {
            throw new PermissionDeniedException(CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS,
                    "The user is not permitted to call this method");
        }
        int cvExpirationDays = m_app.getInt(
                "backgrounder.sharing.share_link_expiration.retention_days"
        );
        final Date accessedAtUTCMinLimit = DateUtils.addDays(
                new Date(),
                -cvExpirationDays
        );
        // Page through the site ids instead of loading them all at once,
        // and clean up expired sharings page by page
        Iterable<List<Integer>> siteIds = DomainIterableUtil.newPageIterable(100,
                (offset, pageSize) -> m_siteService.getSiteIds(authUser, offset, pageSize),
                Function.identity());
        for (List<Integer> siteIdsPage : siteIds) {
            cleanupExpiredCustomizedViewsTransactionalBatch(authUser, siteIdsPage, accessedAtUTCMinLimit);
        }
    }

    /**
     * For each site, pages through expired customized views created by named sharing only; views
     * created by other features are not selected. For each page, it removes the share records
     * first, then deletes the customized views and logs their ids.
     */
    @Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRES_NEW)
    private void cleanupExpiredCustomizedViewsTransactionalBatch(
            IAuthenticatedUser authUser,
            List<Integer> siteIds,
            Date accessedAtUTCMinLimit
            ) {
        for (Integer siteId : siteIds) {
            Iterable<List<Integer>> expiredCVIdsOnPages = DomainIterableUtil.newPageIterable(100,
                    (offset, pageSize) -> m_customizedViewDataService.getIdsOfExpiredCustomizedViews(
                            authUser, siteId, offset, pageSize, accessedAtUTCMinLimit,
                            EnumSet.of(ICustomizedView.CreatedByFeature.ByNamedSharing)
                    ),
                    Function.identity());
            for (List<Integer> expiredCVIdsOnPage : expiredCVIdsOnPages) {
                // Share rows that point at each view are removed before the views themselves. When
                // SharedWithMeBasic is off, this call does nothing, but the views below are still
                // deleted.
                expiredCVIdsOnPage.forEach(cvId -> {
                    deleteSharedActionForDeletedContent(cvId, "customizedview", siteId);
                });
                m_customizedViewDataService.deleteCustomizedViewsByIds(authUser, expiredCVIdsOnPage);
                m_logger.info(
                        "Customized views with following IDs deleted: {}",
                        expiredCVIdsOnPage.toString()
                );
            }
        }
    }

    /**
     * Server-wide job, allowed only for the service process user. It pages site ids 100 at a time
     * and, per site, removes share records whose collection no longer exists.
     */
    @Override
    @Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    public void cleanupDeletedCollectionsForEntireServer(IAuthenticatedUser authUser) {
        if (!m_authorizationService.isAuthenticatedServiceProcessUser(authUser)) {
            throw new PermissionDeniedException(CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS,
                    "The user is not permitted to call this method");
        }

        Iterable<List<Integer>> siteIds = DomainIterableUtil.newPageIterable(100,
                (offset, pageSize) -> m_siteService.getSiteIds(authUser, offset, pageSize),
                Function.identity());
        for (List<Integer> siteIdsPage : siteIds) {
            cleanupDeletedCollectionsForEntireServerTransactionalBatch(authUser, siteIdsPage);
        }
    }

    /**
     * Takes shared collection ids in pages of 100 and asks the collections service which ones
     * still exist; the rest are treated as deleted. Example: page [4, 7, 9] with existing
     * collections [4, 9] leaves [7], and only the share actions for collection 7 are deleted.
     */
    @Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRES_NEW)
    private void cleanupDeletedCollectionsForEntireServerTransactionalBatch(
            IAuthenticatedUser authUser,
            List<Integer> siteIds) {

        for (Integer siteId : siteIds) {
            Iterable<List<Integer>> sharingContentIds = DomainIterableUtil.newPageIterable(100,
                    (offset, pageSize) -> m_sharingContentDao.getShareContentIdsByContentType(
                            offset, pageSize, "collection", siteId),
                    Function.identity());
            for (List<Integer> sharingContentIdsPage : sharingContentIds) {
                // An empty page is skipped, so the collections service is never asked about an
                // empty id list.
                if (sharingContentIdsPage.isEmpty()) {
                    continue;
                }
                List<ICollection> collectionsList =
                        m_collectionsService.getCollectionsByIds(authUser, sharingContentIdsPage);
                List<Integer> collectionsListIds = collectionsList.stream()
                        .map(ISearchServiceItem::getId)
                        .collect(Collectors.toList());

                // Content IDs without an existing collection belong to deleted collections.
                sharingContentIdsPage.removeAll(collectionsListIds);

                // removeAll above changes the page list in place, so the DAO must return a mutable
                // list. Only the leftover ids reach the delete.
                sharingContentIdsPage.forEach(sharingContentIdPage -> {
                    deleteSharedActionForDeletedContent(sharingContentIdPage, "collection", siteId);
                });

            }
        }

    }

    /**
     * Sends the share email for a message already built. Both arguments must be non-null, and only
     * the service process user may call it. A failure while sending is logged with the content and
     * sender ids and not rethrown, so the caller does not see it.
     */
    @Instrumented("service.sharing.sendNamedSharingEmail")
    @Transactional
    @Deprecated
    public void sendNamedSharingEmail(IAuthenticatedUser authUser, SharingContentActionParameters params) {
        Objects.requireNonNull(authUser, "authUser param is null");
        Objects.requireNonNull(params, "sharing content action param is null");
        if (!m_authorizationService.isAuthenticatedServiceProcessUser(authUser)) {
            throw new PermissionDeniedException(CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS,
                    "Only the Service Process User is allowed to call this method.");
        }

        try {
            m_logger.info("Sending email for contentId = {}", params.getShareContentId() );
            m_namedSharingEmailSender.send(authUser, params);
        }
        catch(Exception ex) {
            m_logger.error("Sending named sharing email failed for message bus subscriber for contentId = {} and senderId = {}",
                    params.getShareContentId(), params.getSenderId());
        }
    }

    /**
     * Does nothing when SharedWithMeBasic is off or the user is null. Otherwise, shares the user
     * sent are kept under a deleted-sharer record, and shares addressed to the user are removed.
     */
    @Override
    @Instrumented("service.sharing.updateSharedActionForDeletedUser")
    @Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    public void updateSharedActionForDeletedUser(IUser user) {
        if(!isSharedWithMeBasicEnabled() || user == null) {
            return;
        }

        m_logger.debug("Updating shared actions for deleted userId:{}", user.getId());
        // Replaces the user as sharer with a ShareDeletedSharer snapshot. deleteRecipient then
        // removes the user's recipient rows and the actions tied to them.
        addDeletedSharersAndUpdateShareActions(user);
        deleteRecipient(user);
    }

    /**
     * Does nothing when SharedWithMeBasic is off. Otherwise it finds every share action whose
     * content row matches this id, type and site, and deletes those actions and the deleted-sharer
     * rows tied to them.
     */
    @Override
    @Instrumented("service.sharing.deleteSharedActionForDeletedContent")
    @Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    public void deleteSharedActionForDeletedContent(int contentId, String contentType, int siteId) {
        if (!isSharedWithMeBasicEnabled()) {
            return;
        }
        m_logger.debug("Updating shared actions for deleted {} with id {} and site id {}",
                contentType, contentId, siteId);
        List<Integer> shareActionIds = m_sharingContentDao.findShareActionIdsBySharedContentType(contentId, contentType, siteId);
        deleteSharedActionsAndDeletedSharers(shareActionIds);
    }

    /**
     * When the user has shared nothing, no ShareDeletedSharer row is created. Otherwise the name
     * and friendly name are copied from the system user before the user is gone, and that site's
     * actions by the user are repointed to the new row's id.
     */
    private void addDeletedSharersAndUpdateShareActions(IUser user) {
        int sharedActionCount = m_sharingActionDao.findShareActionCountByExistingUserId(user);
        if (sharedActionCount == 0) {
            return;
        }

        ShareDeletedSharer shareDeletedSharer = new ShareDeletedSharer();
        shareDeletedSharer.setName(user.getSystemUser().getName());
        shareDeletedSharer.setFriendlyName(user.getSystemUser().getFriendlyName());
        shareDeletedSharer.setSiteId(user.getSiteId());
        m_shareDeletedSharerDao.persist(shareDeletedSharer);
        m_sharingActionDao.setSharerIdOfDeletedSharer(user.getId(), shareDeletedSharer.getId(), user.getSiteId());
    }

    /**
     * The action ids are read from the recipient DAO before deleteByRecipientId removes the user's
     * recipient rows. Those actions and their deleted-sharer rows are then deleted.
     */
    private void deleteRecipient(IUser user) {
        List<Integer> shareActionIdsToDelete = m_sharingRecipientDao.findShareActionsSpecificToUser(user);
        m_sharingRecipientDao.deleteByRecipientId(user);
        deleteSharedActionsAndDeletedSharers(shareActionIdsToDelete);
    }

    /**
     * An empty list returns at once, with no DAO calls. The deleted-sharer ids are looked up
     * through the actions, so the lookup must run before the actions are deleted.
     */
    private void deleteSharedActionsAndDeletedSharers(List<Integer> shareActionIds) {
        if(shareActionIds.isEmpty()) {
            return;
        }

        List<Integer> deletedSharersToDelete = m_sharingActionDao.findDeletedSharersSpecificForShareActions(shareActionIds);
        m_sharingActionDao.deleteByIds(shareActionIds);
        m_shareDeletedSharerDao.deleteByIds(deletedSharersToDelete);
    }

    /**
     * Read from app config through FeatureFlags, not from the feature activation service used by
     * the other flag checks. It gates saving, reading-side updates and cleanup of share records.
     */
    private boolean isSharedWithMeBasicEnabled() {
        return FeatureFlags.isFeatureFlagSet(m_app, "SharedWithMeBasic");
    }

    /**
     * Applies only when the content type is "collection". ShareCollections must be active for the
     * site. If CollectionsPermissions is not active, the site's public-collections setting must
     * also be on; with CollectionsPermissions active, that setting is not checked.
     */
    private void checkSharedCollectionsEnabled(IAuthenticatedUser authUser, final String shareContentType,
                                               final boolean isPublicCollectionsEnabled) {
        if (!shareContentType.equalsIgnoreCase("collection")) {
            return; // not applicable content type
        }

        if (!m_featureActivationService.isFeatureActive("ShareCollections", authUser.getSiteId())) {
            throw new FeatureNotEnabledException("ShareCollections");
        }

        if (!m_featureActivationService.isFeatureActive("CollectionsPermissions", authUser.getSiteId())) {
            if (!isPublicCollectionsEnabled) {
                throw new ForbiddenOperationException(CommonErrorCode.FEATURE_NOT_ENABLED,
                        "Collection cannot be shared because site setting is off for public collections");
            }
        }
    }

    /**
     * Reads the action's created-at time back from storage and returns without publishing when it
     * is null. Publish failures are logged and not rethrown, so the share itself still succeeds.
     */
    private void sendSharingUserNotificationEvent(String siteLuid,
                                                  IAuthenticatedUser authUser,
                                                  int shareActionId,
                                                  SharingContentActionParameters sharingContentActionParameters,
                                                  Map<String, String> contextParams) {
        final Date sharingContentActionCreatedAt = m_sharingActionDao.getShareActionCreatedAt(shareActionId, authUser.getSiteId());

        if(sharingContentActionCreatedAt == null) {
            return;
        }

        SharingNotification sharingNotification = generateSharingNotificationMessage(sharingContentActionParameters,
                authUser, siteLuid, sharingContentActionCreatedAt, contextParams);
        try {
            // The message-bus client is obtained under this class's name and the proto is wrapped
            // in protobuf Any before publishing to the sharing notifications topic.
            MessageBusClient.getInstance(SharingService.class.getName()).publish(
                    "sharing-user-notifications-events", Any.pack(sharingNotification));
            m_logger.debug("Successfully Sent Sharing Notification event for contentType={} to the topic={}",
                    sharingContentActionParameters.getShareContentType(), "sharing-user-notifications-events");
        }
        catch(Exception ex) {
            m_logger.error("Error sending Sharing Notification event for contentType={} to the topic={}",
                    sharingContentActionParameters.getShareContentType(), "sharing-user-notifications-events", ex);
        }
    }

    /**
     * Builds the protobuf event from the action parameters. The site is given by its LUID, each
     * recipient's type is its numeric value as a string (value 1 becomes "1"), and the created-at
     * time uses millisecond precision.
     */
    private SharingNotification generateSharingNotificationMessage(SharingContentActionParameters sharingContentActionParameters,
                                                                   IAuthenticatedUser authUser,
                                                                   String siteLuid,
                                                                   Date sharingContentActionCreatedAt,
                                                                   Map<String, String> contextParams) {
        // SimpleDateFormat is not thread-safe, so a new instance is made per call. It formats in
        // the JVM's default time zone.
        DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
        TableauResourceIdentifier resourceIdentifier = TableauResourceIdentifier.newBuilder()
                .setSiteLuid(siteLuid)
                .build();
        List<ShareContentRecipient> shareContentRecipientList = sharingContentActionParameters.getShareContentRecipients();
        List<SharingNotification.Recipient> recipientList = new ArrayList<>();
        for(ShareContentRecipient shareContentRecipient : shareContentRecipientList) {
            SharingNotification.Recipient sharingNotificationRecipient = SharingNotification.Recipient.newBuilder()
                    .setId(shareContentRecipient.getRecipientId())
                    .setType(Integer.toString(shareContentRecipient.getRecipientType().getValue()))
                    .build();
            recipientList.add(sharingNotificationRecipient);
        }

        SharingNotification.Builder sharingNotification = SharingNotification.newBuilder();
        sharingNotification.setContentId(sharingContentActionParameters.getShareContentId())
                .setContentType(sharingContentActionParameters.getShareContentType())
                .setMessage(sharingContentActionParameters.getShareContentMessage())
                .setSenderId(authUser.getUserId())
                .setCreatedAt(dateFormat.format(sharingContentActionCreatedAt))
                .addAllRecipients(recipientList)
                .setResource(resourceIdentifier)
                .setIsPropagatedFromVizportal(sharingContentActionParameters.getIsFromVizportal());

        // Context params are copied only when present. A null or empty map adds nothing.
        if(contextParams != null && !contextParams.isEmpty()) {
            sharingNotification.putAllContextParams(contextParams);
        }

        return sharingNotification.build();
    }

    /**
     * Returns true when any one of the in-app, email or Slack sharing notification features is
     * active. These checks pass no site id, unlike the ShareCollections check.
     */
    private boolean isSharingNotificationsFFEnabled() {
        if(!(m_featureActivationService.isFeatureActive("SharingInAppNotifications")) &&
                !m_featureActivationService.isFeatureActive("SharingEmailNotifications") &&
                !m_featureActivationService.isFeatureActive("SharingSlackNotifications")) {
            return false;
        }
        m_logger.debug("Sharing Notifications feature flag is enabled. So event notification will be sent");
        return true;
    }

    /**
     * When this is false, shareContent calls the direct notifier.
     */
    private boolean isSharingEmailNotificationsEnabled() {
        if(!(m_featureActivationService.isFeatureActive("SharingEmailNotifications"))) {
            m_logger.debug("Sharing Email Notifications feature flag is disabled.");
            return false;
        }

        return true;
    }

    /**
     * Builds a URL for each content type, keyed on the lower-cased type string. isHostUrlIgnored
     * is passed to the URL provider for every type. Context params are appended at the end in
     * every case. For an unrecognised type, an error is logged and the URL stays empty before the
     * params are appended.
     */
    @Override
    @Instrumented(NEWRELIC_SHARE_CONTENT)
    @Trace(dispatcher = true)
    @Transactional(readOnly = true, noRollbackFor = Exception.class)
    public String getShareUrl(
            IAuthenticatedUser authUser,
            String shareContentType,
            int shareContentId,
            Map<String, String> contextParams,
            boolean isHostUrlIgnored) {
        String shareUrl = "";

        switch (shareContentType.toLowerCase()) {

            case "customizedview":
                // Customized views need both the parent view and the customized view, so they go
                // through getCustomViewUrl.
                shareUrl =  this.getCustomViewUrl(authUser, shareContentId, isHostUrlIgnored);
                break;

            case "view":
                IView view = m_workbookService.getView(authUser, shareContentId);
                shareUrl = m_urlProvider.getViewUrl(view, isHostUrlIgnored);
                break;

            case "workbook":
                shareUrl = m_urlProvider.getWorkbookUrl(authUser.getSiteId(), shareContentId, isHostUrlIgnored);
                break;

            case "collection":
                // The URL is built from the collection's LUID, not its numeric id. Each returned
                // collection overwrites shareUrl, and an empty list leaves it empty.
                List<ICollection> collectionsList =
                        m_collectionsService.getCollectionsByIds(authUser, Collections.singletonList(shareContentId));
                List<String> collectionsListIds = collectionsList.stream()
                        .map(ICollection::getLuid)
                        .collect(Collectors.toList());
                for (String collectionId : collectionsListIds) {
                    shareUrl = m_urlProvider.getCollectionUrl(authUser.getSiteId(), collectionId, isHostUrlIgnored);

                }
                break;

            case "datasource":
                // The published datasource id is converted to a unified data connection id, which
                // is what the datasource URL is built from.
                int unifiedDataConnectionId = m_dataConnectionService.getUnifiedDataConnectionIdFromPublishedDatasourceId(shareContentId);
                shareUrl = m_urlProvider.getDatasourceUrl(authUser.getSiteId(), unifiedDataConnectionId, isHostUrlIgnored);
             break;

            case "project":
                shareUrl = m_urlProvider.getProjectUrl(authUser.getSiteId(), shareContentId, isHostUrlIgnored);
                break;

            case "metric":
                shareUrl = m_urlProvider.getMetricUrl(authUser.getSiteId(), shareContentId, isHostUrlIgnored);
                break;

            case "flow":
                shareUrl = m_urlProvider.getFlowUrl(authUser.getSiteId(), shareContentId, isHostUrlIgnored);
                break;

            case "virtualconnection":
                // The virtual connection is loaded first, and its own id is passed to the URL
                // provider.
                IPublishedConnection publishedConnection = m_publishedConnectionService.getPublishedConnectionById(authUser, shareContentId);
                shareUrl = m_urlProvider.getPublishedConnectionUrl(authUser.getSiteId(), publishedConnection.getId(), isHostUrlIgnored);
                break;

            default:
                m_logger.error("Unable to generate share url for content type: " + shareContentType);
        }

        m_logger.info("Share url generated: " + shareUrl + "; for content type: " + shareContentType +
                " and content Id: " + shareContentId);

        // Context params are added as query parameters by UrlHelper, so a shared link can carry
        // the sender's context.
        shareUrl = UrlHelper.addQueryParamsToBaseUrl(shareUrl, contextParams);

        return shareUrl;
    }

    /**
     * The parent view is resolved as the site's service process user. The customized view itself
     * is loaded as the caller. Both are passed to the URL provider.
     */
    private String getCustomViewUrl(IAuthenticatedUser authUser, int shareContentId, boolean isHostUrlIgnored) {
        IAuthenticatedUser serviceProcessUser = m_authorizationService.getAuthenticatedServiceProcessUser(authUser.getSiteId());
        IView view = m_workbookService.getViewByCustomizedViewId(serviceProcessUser, shareContentId);
        ICustomizedView cv = m_workbookService.getCustomizedView(authUser, shareContentId);

        return m_urlProvider.getViewUrl(view, cv, isHostUrlIgnored);
    }

    /**
     * Merges the share history of a view and its customized views, newest first. Each distinct
     * customized view appears once, and the view's own latest share is inserted where its time
     * falls.
     */
    @Instrumented("service.sharing.getViewAndCustomizedViewsByViewIdSortedDesc")
    @Transactional
    public List<ShareActionWithContent> getViewAndCustomizedViewsByViewIdSortedDesc(IAuthenticatedUser authUser, final int viewId) {

        List<ICustomizedView> customizedViews = m_customizedViewDataService.getCustomizedViewsForViewId(authUser, viewId);

        // Content rows for the view's customized views come sorted by share action id, descending.
        // The matching actions are fetched in the same order, so the i-th action pairs with the
        // i-th content row.
        List<ShareContent> cVSharings = m_sharingActionDao.findCVsByIDsCandidatesSortedByShareActionIdDesc(authUser, customizedViews.stream().map(cv -> cv.getId()).collect(Collectors.toList()));

        List<ShareAction> shareActions = m_sharingActionDao.findShareActionByIDsSortedDESC(cVSharings.stream().map(cvShare -> cvShare.getShareActionId()).collect(Collectors.toList()));

        // The pairing by position only holds when each action has exactly one content row, so a
        // size mismatch stops the call.
        if (shareActions.size() != cVSharings.size()){
            throw new IllegalStateException("Each share action should have only 1 content item (2020.3 PM specification)");
        }

        boolean viewAdded = false;
        // Latest share of the view itself. It is null when the view was never shared, and then no
        // view entry is added.
        ShareContent share = m_sharingActionDao.getViewLatestSharedById(authUser, viewId);
        ShareAction viewShareAction = null;
        if (share != null){
            viewShareAction = m_sharingActionDao.findShareActionByIDsSortedDESC(Collections.singleton(share.getShareActionId())).get(0);
        }

        List<ShareActionWithContent> result = new ArrayList<>();
        // Keys on (content id, type), so a customized view shared several times appears only at
        // its first occurrence in the descending list.
        Set<AbstractMap.SimpleEntry<Integer, String>> sharedCVs = new HashSet<>();

        for (ShareAction shareAction : shareActions) {
            ShareContent shareContent = cVSharings.get(shareActions.indexOf(shareAction));

            // The view's share goes in before the first customized-view action it is newer than.
            // For example, with view share at t=5 and customized-view actions at t=10 and t=1, the
            // order is t=10, view, t=1.
            if ((!viewAdded) && (share != null) && (viewShareAction.getCreatedAt().after(shareAction.getCreatedAt()))){
                viewAdded = true;
                result.add(getShareActionWithContent(authUser, viewShareAction, share.getContentId(),  share.getContentType(), null, false));
            }

            AbstractMap.SimpleEntry<Integer, String> cv = new AbstractMap.SimpleEntry<>(shareContent.getContentId(), shareContent.getContentType());
            if (!sharedCVs.contains(cv)) {
                sharedCVs.add(cv);
                result.add(getShareActionWithContent(authUser, shareAction, shareContent.getContentId(), shareContent.getContentType(), null, false));
            }
        }
        // If the view's share is older than every customized-view action, or there are none, it is
        // added last.
        if ((!viewAdded) && (share != null)){
            result.add(getShareActionWithContent(authUser, viewShareAction, share.getContentId(),  share.getContentType(), null, false));
        }

        return result;
    }

    /**
     * Lists shares received by the caller, newest first, for the requested content types.
     * Customized-view shares are reported as their parent view, with the customized view id kept
     * alongside.
     */
    @Instrumented("service.sharing.getSharedWithMeSortedDesc")
    @Transactional
    public List<ShareActionWithContent> getSharedWithMeSortedDesc(IAuthenticatedUser authUser, Set<String> userFilteredShareContentTypes) {

        // Adds to the caller's set, so the set must be mutable. Asking for views also returns
        // shared customized views.
        if (userFilteredShareContentTypes.contains("view")) {
            userFilteredShareContentTypes.add("customizedview");
        }

        List<ShareAction> shareActionsSortedDesc = m_sharingActionDao.findShareActionsSortedDesc(authUser, userFilteredShareContentTypes);

        final List<ShareContent> contentsSortedDesc = m_sharingActionDao.getShareContentByShareActionIDsSortedDesc(
                authUser,
                shareActionsSortedDesc.stream().map(ShareAction::getId).collect(Collectors.toList()),
                userFilteredShareContentTypes
        );

        // As in the view history method, actions and contents pair by position, so their counts
        // must match.
        if (shareActionsSortedDesc.size() != contentsSortedDesc.size()){
            throw new IllegalStateException("Each share action should have only 1 content item (2020.3 PM specification)");
        }

        // Used to resolve each shared customized view's parent view.
        IAuthenticatedUser serviceProcessUser = m_authorizationService.getAuthenticatedServiceProcessUser(authUser.getSiteId());
        List<ShareActionWithContent> result = new ArrayList<>();

        for (ShareAction shareAction : shareActionsSortedDesc) {
            ShareContent shareContent = contentsSortedDesc.get(shareActionsSortedDesc.indexOf(shareAction));
            int contentIdToUse = shareContent.getContentId();
            String contentTypeToUse = shareContent.getContentType();
            Integer underhoodCustomizedViewId = null;

            // A shared customized view is reported under its parent view's id and type "view",
            // with the customized view id carried as underhoodCustomizedViewId.
            if (shareContent.getContentType().equalsIgnoreCase("customizedview")){
                IView viewForSharedCV = m_workbookService.getViewByCustomizedViewId(serviceProcessUser, shareContent.getContentId());
                contentIdToUse = viewForSharedCV.getId();
                contentTypeToUse = "view";
                underhoodCustomizedViewId = shareContent.getContentId();
            }
            boolean activityIconEnabled = false;

            if (contentTypeToUse.equalsIgnoreCase("view")){
                // The activity icon shows when the view's merged history has more than one entry,
                // for example one view share plus one customized-view share gives 2.
                activityIconEnabled = getViewAndCustomizedViewsByViewIdSortedDesc(authUser, contentIdToUse).size() > 1;
            }

            result.add(getShareActionWithContent(authUser, shareAction, contentIdToUse, contentTypeToUse, underhoodCustomizedViewId, activityIconEnabled));
        }

        return result;
    }
}
