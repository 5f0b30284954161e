/*
 * Prints workbook shares as thumbnails by delegating straight to the inherited printThumbnail,
 * taking only the content URL from the optional parameters.
 */
package com.elverel.domain.content.printer;

import com.google.common.base.Preconditions;
import com.elverel.core.localization.ILocalizedStrings;
import com.elverel.domain.authorization.IAuthorizationService;
import com.elverel.domain.content.util.IUrlProvider;
import com.elverel.domain.content.workbooks.IWorkbookService;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.domain.user.IUser;
import com.elverel.domain.user.IUserService;

import org.apache.commons.lang3.NotImplementedException;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * This class renders a visualization specified by a Tableau workbook id to be included in a notification (ex: email)
 */
@Component
public class WorkbookThumbnailPrinter extends AbstractThumbnailPrinter implements IContentTypePrinter {

    @Autowired
    public WorkbookThumbnailPrinter(final ILocalizedStrings localizedStrings,
                                    final IUserService userService,
                                    final IWorkbookService workbookService,
                                    final IAuthorizationService authorizationService,
                                    final IUrlProvider viewUrlProvider) {
        super(localizedStrings, userService, workbookService, authorizationService, viewUrlProvider);
    }

    /**
     * Lowercase key under which requests with the workbook type are routed here.
     */
    @Override
    public String getContentType() {
        return "workbook";
    }

    @Override
    public IPrinterResults print(IAuthenticatedUser authUser, String shareContentType, int contentId, IUser recipientUser) {
        // Always throws; only the overload with optional parameters is supported.
        throw new NotImplementedException("Usage without 'IPrinterOptionalParameters' is not supported");
    }

    @Override
    public IPrinterResults print(IAuthenticatedUser authUser, String shareContentType, int contentId, IUser recipientUser, IPrinterOptionalParameters optionalParams) {
        // Null parameters fail here with NullPointerException.
        Preconditions.checkNotNull(optionalParams);
        // The vizportal flag is ignored, so every workbook share renders as a thumbnail whatever
        // its origin.
        return printThumbnail(authUser, shareContentType, contentId, recipientUser, optionalParams.getContentUrlWithParams());
    }
}
