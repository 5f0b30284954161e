/*
 * Builds the localized success email for a jumpstart extract, with an image of the workbook's
 * default view embedded in it. The constructor resolves the owner's language and locale and wires
 * an ImageViewPrinter to two StringBuilders this class owns. buildTemplate fills the template,
 * fetches the default view as the owner and has the printer render it, and the rendered HTML is
 * read back from the shared builder. getImages returns the printer's images and cleanUp deletes
 * its attachments, so cleanUp comes after the email's images have been used.
 */
package com.elverel.dashboard.starters.extractcreation;

import com.vallalor.core.config.IAppConfig;
import com.elverel.core.localization.ILocalizedStrings;
import com.elverel.core.localization.LanguageCode;
import com.elverel.core.localization.LocaleCode;
import com.elverel.core.util.NotificationTemplate;
import com.elverel.core.util.UrlHelper;
import com.elverel.domain.authorization.IAuthorizationService;
import com.elverel.domain.content.IContentItemWithSize;
import com.elverel.domain.content.util.IUrlProvider;
import com.elverel.domain.content.views.IView;
import com.elverel.domain.content.workbooks.IWorkbookService;
import com.elverel.domain.notifications.ImageEmailAttachment;
import com.elverel.domain.notifications.utils.INotificationHelper;
import com.elverel.domain.site.ISite;
import com.elverel.domain.site.ISiteService;
import com.elverel.domain.subscription.printers.ImageViewPrinter;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.domain.user.ISystemUser;
import com.elverel.domain.user.IUser;
import com.elverel.domain.user.IUserService;
import com.elverel.domain.user.exceptions.CheckedExceptionHandler;
import com.elverel.domain.vizexport.ISheetExportService;

import java.io.IOException;
import java.util.Date;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class JumpstartSuccessNotificationHelper implements INotificationHelper
{
	private Logger m_logger = LoggerFactory.getLogger(JumpstartSuccessNotificationHelper.class);

	private static final int DEFAULT_PAGE_ORIENTATION = 0;
	private static final int DEFAULT_PAGE_SIZE = 0;

	private final JumpstartSuccessNotificationTemplate m_template;
	private final ILocalizedStrings m_localizedStrings;
	private final LanguageCode m_languageCode;
	private final LocaleCode m_localeCode;

	private final IAppConfig m_app;
	private final IUserService m_userService;
	private final ISiteService m_siteService;
	private final IAuthorizationService m_authorizationService;
	private final IWorkbookService m_workbookService;

	private IContentItemWithSize m_object;
	private ImageViewPrinter m_viewprinter;
	/**
	 * Filled by the view printer during printView; when rendering succeeds, its content becomes
	 * the email's image section.
	 */
	private StringBuilder m_viewHtml;
	private StringBuilder m_viewText;

	public JumpstartSuccessNotificationHelper(ILocalizedStrings localizedStrings, IAppConfig app,
											  IUserService userService, IContentItemWithSize object, ISiteService siteService,
											  IAuthorizationService authorizationService, Date dateCreated, IWorkbookService workbookService,
											  ISheetExportService sheetExportService, IUrlProvider viewUrlProvider)
	{
		m_localizedStrings = localizedStrings;
		m_app = app;
		m_siteService = siteService;
		m_authorizationService = authorizationService;
		m_object = object;
		m_workbookService = workbookService;
		m_userService = userService;

		// The owner is looked up as the service process user; both the language and the locale
		// come from the owner's settings.
		IUser owner = CheckedExceptionHandler.wrapUserVisibilityException(() ->
				m_userService.getUserForId(m_authorizationService.getAuthenticatedServiceProcessUser(), object.getOwnerId()));

		ISystemUser systemUser = owner.getSystemUser();

		m_languageCode = new LanguageCode(m_userService.getLanguageForSystemUser(systemUser.getSystemUserId()));
		// Unlike the language, the locale is used only in the printView call.
		m_localeCode = new LocaleCode(m_userService.getLocaleForSystemUser(systemUser.getSystemUserId()));

		m_template = new JumpstartSuccessNotificationTemplate(localizedStrings, m_languageCode);

		m_viewHtml = new StringBuilder();
		m_viewText = new StringBuilder();

		// The printer receives the same builders this class holds, so whatever it writes into them
		// can be read here after printView.
		m_viewprinter = new ImageViewPrinter(m_viewHtml, m_viewText, dateCreated, m_authorizationService,
				m_userService, m_localizedStrings, workbookService, sheetExportService, viewUrlProvider);

	}

	/**
	 * Always returns true: a failed image render is logged, and the email is still built without
	 * its image section. The owner is looked up again rather than kept from the constructor.
	 */
	@Override
	public boolean buildTemplate()
	{
		IAuthenticatedUser processUser = m_authorizationService.getAuthenticatedServiceProcessUser();
		IUser owner = CheckedExceptionHandler.wrapUserVisibilityException(() ->
				m_userService.getUserForId(processUser, m_object.getOwnerId()));
		ISite site = m_siteService.getSite(processUser, m_object.getSiteId());

		// Title
		m_template.setContent(NotificationTemplate.ContentKey.TITLE,
				m_localizedStrings.get("jumpstart.notification.title.success", m_languageCode, m_object.getName()));

		// Site Name
		m_template.setContent(NotificationTemplate.ContentKey.SITE_NAME,
				m_localizedStrings.get(NotificationTemplate.ContentKey.SITE_NAME.getLocalizedStringKey(), m_languageCode, site.getName()));

		// Footer
		m_template.setContent(NotificationTemplate.ContentKey.FOOTER_LINE1,
				m_localizedStrings.get("jumpstart.notification.footer.line1", m_languageCode, owner.getEmail()));

		// Site URL
		m_template.setContent(NotificationTemplate.ContentKey.SITE_URL, getSiteUrl(site));

		// View Detail Prompt
		m_template.setContent(NotificationTemplate.ContentKey.VIEW_DETAIL_PROMPT,
				m_localizedStrings.get("jumpstart.notification.prompt.success", m_languageCode));

		// The object link points to the workbook's views page, not to the single workbook page
		// that the failure email links.
		m_template.setContent(NotificationTemplate.ContentKey.OBJECT_URL, getWorkbookViewsUrl(site, m_object.getId()));

		// The default view is fetched through impersonation of the owner by the service process
		// user, so the lookup runs with the owner's identity.
		IAuthenticatedUser impersonatedUser = m_authorizationService.impersonateUser(processUser, m_object.getOwnerId());
		IView view = m_workbookService.getDefaultView(impersonatedUser, m_object.getId());

		// Renders the view into the shared builders and records attachments; the query limit comes
		// from the backgrounder.querylimit config value.
		m_viewprinter.printView(owner, view, null, m_localeCode, m_languageCode,
				m_app.getInt("backgrounder.querylimit"), false, DEFAULT_PAGE_ORIENTATION, DEFAULT_PAGE_SIZE);

		// An empty attachment list is taken as a failed render, and IMAGE_HTML is then left unset.
		if (m_viewprinter.getAttachments().size() == 0)
		{
			m_logger.error("Jumpstart email notification: Unable to generate view image");
		}
		else
		{
			m_template.setContent(NotificationTemplate.ContentKey.IMAGE_HTML, m_viewHtml.toString());
		}

		return true;
	}

	@Override
	public String getSubject()
	{
		return m_localizedStrings.get("jumpstart.notification.subject.success", m_languageCode, m_object.getName());
	}

	@Override
	public String getHtml() throws IOException
	{
		return m_template.getHtml();
	}

	@Override
	public String getText()
	{
		return m_template.getText();
	}

	@Override
	public List<ImageEmailAttachment> getImages()
	{
		// Delegates to the printer that buildTemplate ran.
		return m_viewprinter.getImages();
	}

	@Override
	public void cleanUp()
	{
		// Removes the printer's attachments, so the images from getImages should already have been
		// used.
		m_viewprinter.deleteAttachments();
	}

	/**
	 * Builds the link to the workbook's views listing from the configured base URL, the site
	 * namespace and the item id.
	 */
	String getWorkbookViewsUrl(ISite site, Integer workbookId)
	{
		return UrlHelper.getWorkbookViewsUrl(getVizportalUrlPrefix(), site.getUrlNamespace(), workbookId);
	}

	String getSiteUrl(ISite site)
	{
		return UrlHelper.getSiteUrl(getVizportalUrlPrefix(), site.getUrlNamespace());
	}

	/**
	 * Uses the same config key as the failure helper, so both emails link to the same base URL.
	 */
	private String getVizportalUrlPrefix()
	{
		return m_app.getString("svcmonitor.notification.smtp.canonical_url");
	}
}
