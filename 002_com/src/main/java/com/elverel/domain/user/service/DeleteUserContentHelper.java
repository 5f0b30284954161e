/*
 * Removes the records tied to one user id by calling each owning service in turn, and separately
 * reports whether a user owns content. The deletions run as the service process user, which is
 * fetched once from the authorization service and passed to every call, not as the caller. Both
 * methods are package-private, so only code in this package drives them. The class holds only
 * injected, final service references and keeps no state between calls.
 */
package com.elverel.domain.user.service;

import com.elverel.domain.authorization.IAuthorizationService;
import com.elverel.domain.authorization.IPermission;
import com.elverel.domain.content.IContentManagementService;
import com.elverel.domain.content.IUsageService;
import com.elverel.domain.content.customizedviews.ICustomizedViewDataService;
import com.elverel.domain.content.dataalerts.IDataAlertService;
import com.elverel.domain.content.tags.ITagService;
import com.elverel.domain.content.views.ISharedViewContentService;
import com.elverel.domain.content.workbooks.IWorkbookService;
import com.elverel.domain.keychain.IKeychainService;
import com.elverel.domain.subscription.ISubscriptionService;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.domain.user.IFavoritesService;
import com.elverel.domain.user.auth.ISessionService;
import com.elverel.domain.user.auth.ITrustedTicketService;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class DeleteUserContentHelper {

    /**
     * Used twice: it supplies the service process principal for the deletions and also deletes the
     * user's permissions and templates.
     */
    private final IAuthorizationService m_authorizationService;
    private final IUsageService m_usageService;
    private final IKeychainService m_keychainService;
    private final ISessionService m_sessionService;
    private final IDataAlertService m_dataAlertService;
    /**
     * Only userOwnsAnyContent uses this service; none of the deletions go through it.
     */
    private final IContentManagementService m_contentService;
    private final ITrustedTicketService m_trustedTicketService;
    private final ISharedViewContentService m_sharedViewContentService;
    private final IWorkbookService m_workbookService;
    private final IFavoritesService m_favoritesService;
    private final ITagService m_tagService;
    private final ISubscriptionService m_subscriptionService;
    private final ICustomizedViewDataService m_customizedViewDataService;

    /**
     * Every field is final and set once here from the injected services, so one helper instance
     * can serve many callers.
     */
    @Autowired
    public DeleteUserContentHelper(IAuthorizationService authorizationService, IUsageService usageService, IKeychainService keychainService,
                                   ISessionService sessionService, ITrustedTicketService trustedTicketService, ISharedViewContentService sharedViewContentService,
                                   IWorkbookService workbookService, IDataAlertService dataAlertService, IContentManagementService contentService,
                                   IFavoritesService favoritesService, ITagService tagService, ISubscriptionService subscriptionService,
                                   ICustomizedViewDataService customizedViewDataService) {
        m_authorizationService = authorizationService;
        m_usageService = usageService;
        m_keychainService = keychainService;
        m_sessionService = sessionService;
        m_trustedTicketService = trustedTicketService;
        m_contentService = contentService;
        m_sharedViewContentService = sharedViewContentService;
        m_workbookService = workbookService;
        m_dataAlertService = dataAlertService;
        m_favoritesService = favoritesService;
        m_tagService = tagService;
        m_subscriptionService = subscriptionService;
        m_customizedViewDataService = customizedViewDataService;
    }

    /*package*/ void deleteUserAssociatedEntities(int targetUserId) {
        // NOTE: The following deletions run under the service process user.
        IAuthenticatedUser serviceProc = m_authorizationService.getAuthenticatedServiceProcessUser();

        // No exception is caught in this sequence, so a failure in any call skips every deletion
        // listed after it.
        m_favoritesService.deleteByUser(serviceProc, targetUserId);
        // The customized view service is called twice: here for the user's customized views, and
        // again below for the user's default customized views.
        m_customizedViewDataService.deleteCustomizedViewsByUser(serviceProc, targetUserId);
        m_keychainService.deleteByUser(serviceProc, targetUserId);
        // GranteeType.User limits this to grants where the user is the grantee, matched by the
        // same int id that the other calls use.
        m_authorizationService.deletePermissionsAndTemplatesForGrantee(serviceProc, IPermission.GranteeType.User, targetUserId);
        m_sessionService.deleteAllSessionsForUser(serviceProc, targetUserId);
        m_sharedViewContentService.deleteSharedViewsByUser(serviceProc, targetUserId);
        // The workbook service is also called twice: here for sheet images, and below for the
        // user's thumbnail association with workbooks.
        m_workbookService.deleteSheetImagesByUser(serviceProc, targetUserId);
        m_subscriptionService.deleteByUser(serviceProc, targetUserId);
        m_tagService.deleteTaggingsByUser(serviceProc, targetUserId);
        m_trustedTicketService.deleteTicketsByUser(serviceProc, targetUserId);
        m_customizedViewDataService.deleteUserDefaultCustomizedViewsByUser(serviceProc, targetUserId);
        m_workbookService.deleteUserThumbnailAssociationWithWorkbooks(serviceProc, targetUserId);
        // Removes the user only as a recipient of data alerts; this method makes no other data
        // alert call.
        m_dataAlertService.deleteDataAlertsRecipientByUser(serviceProc, targetUserId);
    }

    /*package*/ boolean userOwnsAnyContent(IAuthenticatedUser principal, int userId) {
        // Unlike the deletions, this check receives the caller's principal rather than the service
        // process user.
        return m_contentService.doesUserOwnContent(principal, userId);
    }

}
