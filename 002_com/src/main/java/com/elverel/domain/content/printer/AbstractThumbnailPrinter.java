/*
 * Shared base for content printers that render a thumbnail into notification HTML and text.
 * Subclasses call printThumbnail, which builds a fresh ThumbnailViewWorkbookPrinter around two new
 * string builders and lets it print. It then wraps those same builders, together with the
 * printer's images, in a PrinterResults.
 */
package com.elverel.domain.content.printer;

import com.elverel.core.localization.ILocalizedStrings;
import com.elverel.domain.authorization.IAuthorizationService;
import com.elverel.domain.content.util.IUrlProvider;
import com.elverel.domain.content.workbooks.IWorkbookService;
import com.elverel.domain.subscription.printers.ThumbnailViewWorkbookPrinter;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.domain.user.IUser;
import com.elverel.domain.user.IUserService;

public abstract class AbstractThumbnailPrinter implements IContentTypePrinter {
    /**
     * These fields are protected so subclasses can reuse the injected services; all five are
     * handed to each ThumbnailViewWorkbookPrinter.
     */
    protected final ILocalizedStrings m_localizedStrings;
    protected final IUserService m_userService;
    protected final IWorkbookService m_workbookService;
    protected final IAuthorizationService m_authorizationService;
    protected final IUrlProvider m_viewUrlProvider;

    public AbstractThumbnailPrinter(final ILocalizedStrings localizedStrings,
                                    final IUserService userService,
                                    final IWorkbookService workbookService,
                                    final IAuthorizationService authorizationService,
                                    final IUrlProvider viewUrlProvider) {
        m_localizedStrings = localizedStrings;
        m_userService = userService;
        m_workbookService = workbookService;
        m_authorizationService = authorizationService;
        m_viewUrlProvider = viewUrlProvider;
    }

    /**
     * Only the recipient's numeric id reaches the printer, so recipientUser must be non-null.
     */
    protected IPrinterResults printThumbnail(final IAuthenticatedUser authUser,
                                             final String shareContentType,
                                             final int contentId,
                                             final IUser recipientUser,
                                             final String contentUrlWithParams) {
        StringBuilder imageOnlyHtml = new StringBuilder();
        StringBuilder imageOnlyText = new StringBuilder();
        // A new printer per call keeps the builders and images of one notification apart from the
        // next.
        ThumbnailViewWorkbookPrinter thumbnailViewWorkbookPrinter = getPrinterInitialized(imageOnlyHtml, imageOnlyText);
        thumbnailViewWorkbookPrinter.printThumbnail(authUser, shareContentType, contentId, recipientUser.getId(), contentUrlWithParams);
        // PrinterResults turns the builders into strings only when read, so the results show
        // whatever the printer appended to them.
        return new PrinterResults(imageOnlyHtml, imageOnlyText, thumbnailViewWorkbookPrinter.getImages());
    }

    private ThumbnailViewWorkbookPrinter getPrinterInitialized(StringBuilder imageOnlyHtml, StringBuilder imageOnlyText) {
        return new ThumbnailViewWorkbookPrinter(imageOnlyHtml, imageOnlyText, m_authorizationService, m_userService, m_localizedStrings, m_viewUrlProvider, m_workbookService);
    }
}
