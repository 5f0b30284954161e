/*
 * Defines the contract for printers that render a whole workbook into an email. The shared HTML
 * and text buffers and the services are passed straight to EmailPrinter. Unlike
 * AbstractViewPrinter, it keeps no printed-view set, so each subclass must supply the workbook
 * printing, emptiness and attempt count itself.
 */
package com.elverel.domain.subscription.printers;

import com.elverel.core.localization.ILocalizedStrings;
import com.elverel.core.localization.LanguageCode;
import com.elverel.core.localization.LocaleCode;
import com.elverel.domain.authorization.IAuthorizationService;
import com.elverel.domain.content.customizedviews.ICustomizedView;
import com.elverel.domain.content.util.IUrlProvider;
import com.elverel.domain.content.views.IView;
import com.elverel.domain.content.workbooks.IWorkbook;
import com.elverel.domain.user.IUser;
import com.elverel.domain.user.IUserService;

import java.util.List;
import java.util.Map;

public abstract class AbstractWorkbookPrinter extends EmailPrinter {

	public AbstractWorkbookPrinter(
			final StringBuilder emailHtml,
			final StringBuilder emailText,
			final IAuthorizationService authorizationService, 
			final IUserService userService, 
			final ILocalizedStrings localizedStrings,
			final IUrlProvider viewUrlProvider) {
		
		super(emailHtml, emailText, authorizationService, userService, localizedStrings, viewUrlProvider);
		
	}

    /**
     * Prints a set of views (sheets) from a workbook, to be placed in an email.
     *
     * The boolean result indicates if this method generates content that
     * is user specific.
     */
    public abstract boolean printWorkbook(
        final IWorkbook workbook,
        final Map<Integer, ICustomizedView> viewNamesToCVs,
        final List<IView> viewsOnWb,
        final IUser recipient,
        final LocaleCode locale,
        final LanguageCode language,
        final int timeout,
        final boolean retryIfDataServerUnavailable,
        final String password,
        final String domain);

	/**
	 * Each subclass names itself here, as the view printers do.
	 */
	public abstract String getName();

	/**
	 * Abstract here, whereas AbstractViewPrinter derives both this and the attempt count from its
	 * printed-view set and error results.
	 */
	public abstract boolean isEmpty();
	
	public abstract int countUniqueViewsAttempted();

}
