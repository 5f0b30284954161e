/*
 * Builds the HTML body, plain-text body and attachment list of one subscription email, for either
 * a workbook or a single view. The constructor resolves the subscriber, their locale and language,
 * and the subscription's customized views. buildEmail then resolves the target, may prepend
 * data-quality warnings, and runs one printer per requested output type (image, PDF); every
 * printer appends into the same HTML and text builders. After the printers it adds PDF notices,
 * the optional subscriber message and a footer. Printer results are merged into shared state: an
 * emptiness flag, attachments, error results keyed by view id, an attempted-view count and a
 * user-reference flag that is saved through the subscription service.
 * clearSubscriptionEmailBuilder resets that state between builds, close deletes the attachment
 * files, and ignorePdfAttachments only takes effect if it is called before buildEmail.
 */
package com.elverel.domain.subscription;

import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Preconditions;
import com.google.common.base.Strings;
import com.google.common.base.Supplier;
import com.newrelic.api.agent.NewRelic;
import com.vallalor.core.config.IAppConfig;
import com.vallalor.modules.dataquality.subscriptions.EmailContent;
import com.vallalor.modules.dataquality.subscriptions.Warning;
import com.elverel.art.ActivityTracer;
import com.elverel.art.IActivity;
import com.elverel.catalog.GetViewUpstreamWarningsQuery;
import com.elverel.catalog.GetWorkbookUpstreamWarningsQuery;
import com.elverel.core.localization.ILocalizedStrings;
import com.elverel.core.localization.LanguageCode;
import com.elverel.core.localization.LocaleCode;
import com.elverel.domain.authorization.AuthorizableType;
import com.elverel.domain.authorization.Cap;
import com.elverel.domain.authorization.IAuthorizationService;
import com.elverel.domain.backgroundjobs.Schedule;
import com.elverel.domain.caching.ICacheInitializer;
import com.elverel.domain.content.customizedviews.ICustomizedView;
import com.elverel.domain.content.customizedviews.ICustomizedViewDataService;
import com.elverel.domain.content.util.IUrlProvider;
import com.elverel.domain.content.util.TableauExceptionUtils;
import com.elverel.domain.content.views.IView;
import com.elverel.domain.content.workbooks.IWorkbook;
import com.elverel.domain.content.workbooks.IWorkbookService;
import com.elverel.domain.dataquality.util.DataQualityQueryRunner;
import com.elverel.domain.exceptions.FileTooLargeException;
import com.elverel.domain.exceptions.NotFoundException;
import com.elverel.domain.notifications.email.IEmailAttachment;
import com.elverel.domain.site.ISite;
import com.elverel.domain.site.ISiteSettingsService;
import com.elverel.domain.subscription.dao.ISubscriptionDao;
import com.elverel.domain.subscription.entity.Subscription;
import com.elverel.domain.subscription.entity.SubscriptionCustomizedView;
import com.elverel.domain.subscription.entity.SubscriptionMessage;
import com.elverel.domain.subscription.exceptions.SubscriptionErrorCode;
import com.elverel.domain.subscription.exceptions.SubscriptionException;
import com.elverel.domain.subscription.printers.AbstractViewPrinter;
import com.elverel.domain.subscription.printers.AbstractWorkbookPrinter;
import com.elverel.domain.subscription.printers.EmailPrinter;
import com.elverel.domain.subscription.printers.ImageViewPrinter;
import com.elverel.domain.subscription.printers.ImageWorkbookPrinter;
import com.elverel.domain.subscription.printers.PdfViewPrinter;
import com.elverel.domain.subscription.printers.PdfWorkbookPrinter;
import com.elverel.domain.subscription.service.SubscriptionService;
import com.elverel.domain.subscription.util.DataQualityLocalizationClient;
import com.elverel.domain.subscription.util.EmailBuilder;
import com.elverel.domain.subscription.util.EmailLinkBuilder;
import com.elverel.domain.subscription.util.EmailSimpleLineBuilder;
import com.elverel.domain.subscription.util.IEmailBuilderWidget;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.domain.user.ISystemUser;
import com.elverel.domain.user.IUser;
import com.elverel.domain.user.IUserService;
import com.elverel.domain.user.SystemUserId;
import com.elverel.domain.user.exceptions.CheckedExceptionHandler;
import com.elverel.domain.vizexport.ISheetExportService;
import com.elverel.domain.vizexport.IWorkbookExportService;
import com.elverel.frameworks.monitoringshim.Monitoring;
import com.elverel.model.auditing.IAuditService;
import com.elverel.model.workgroup.service.WorkbookSessionRenderingService;
import com.elverel.nativeapi.error.IErrorInfoSource;
import com.elverel.nativeapi.exceptions.DataSourceException;
import com.elverel.server.status.reporting.IStatusException;
import com.elverel.server.status.reporting.ServerStatusInfo;
import com.elverel.server.status.reporting.TableauErrorCode;
import com.elverel.server.status.reporting.TableauErrorSource;
import com.elverel.server.status.reporting.TableauStatusCode;

import java.net.URI;
import java.time.Clock;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Scanner;
import java.util.SortedSet;

import org.apache.commons.lang.StringEscapeUtils;
import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.util.StopWatch;
import org.springframework.web.util.UriUtils;

/**
 * Implements AutoCloseable so that a try-with-resources block deletes the attachment files once
 * the email has been handled.
 */
public class SubscriptionEmailBuilder implements AutoCloseable
{
	protected Logger m_logger = LoggerFactory.getLogger(SubscriptionEmailBuilder.class);

	/**
	 * Size limit in megabytes for each PDF attachment. It is read both when oversized attachments
	 * are removed and when the limit is filled into PDF_LIMIT_EXCEEDED error messages.
	 */
	@VisibleForTesting
	static final String MAX_ATTACHMENT_SIZE_MB_CONFIG = "subscriptions.max_attachment_size_megabytes";

	/**
	 * Localization keys; every lookup passes m_language, and some also pass a format argument such
	 * as the size limit.
	 */
	private static final String ACCESS_LIVE_CONTENT = "subscriptions.access_live_content";
	private static final String LEARN_MORE_TROUBLESHOOT = "errors.subscriptions.learn_more_troubleshoot";
	private static final String PDF_ATTACHED = "subscriptions.pdf_attached";
	private static final String PDF_EMAIL_FAILED = "errors.subscriptions.pdf_email_failed";
	private static final String PDF_LIMIT_EXCEEDED = "errors.subscriptions.pdf_limit_exceeded";
	/**
	 * Prefix for response-time metric names and for error attribute keys; error keys become, for
	 * example, "SubscriptionEmail_Error_Type".
	 */
	private static final String NEWRELIC_PREFIX = "SubscriptionEmail_";
	private static final String NEWRELIC_ERROR_PREFIX = NEWRELIC_PREFIX + "Error_";
	/**
	 * Page orientation and page size ordinals handed to view printers when the subscription has no
	 * PDF options.
	 */
	private static final int DEFAULT_PAGE_ORIENTATION = 0;
	private static final int DEFAULT_PAGE_SIZE = 0;

	private final ISite m_site;
	private final IUser m_user;
	private final SystemUserId m_systemUserId;
	/**
	 * Resolved once in the constructor from the subscriber's system user, and passed to every
	 * printer and localized lookup.
	 */
	private final LocaleCode m_locale;
	private final LanguageCode m_language;

	private final Subscription m_subscription;
	private final ISubscriptionService m_subscriptionService;
	private final IAuditService m_auditService;
	private final IAppConfig m_app;
	private final WorkbookSessionRenderingService m_workbookSessionRenderingService;
	private final ISheetExportService m_sheetExportService;
	private final ILocalizedStrings m_localizedStrings;
	private final IUserService m_userService;
	private final IWorkbookService m_workbookService;
	private final IWorkbookExportService m_workbookExportService;
	private final IAuthorizationService m_authorizationService;
	private final IUrlProvider m_viewUrlProvider;
	private final ICustomizedViewDataService m_customizedViewDataService;
	private final ISubscriptionDao m_subscriptionDao;
	/**
	 * Used only to identify the subscription in log messages and error parameters.
	 */
	private final String m_identifiableString;
	/**
	 * Null when no cache initializer was supplied; data-present lookups then always miss and
	 * nothing is stored.
	 */
	private final SerializedSubscriptionCacheManager m_serializedCache;
	private final DataQualityQueryRunner m_dataCatalogQueryRunner;
	private final ISiteSettingsService m_siteSettingsService;
	/**
	 * Set after printing from a read-permission check; buildEmail reads it to decide whether the
	 * subscriber's message goes into the body.
	 */
	private boolean m_includeSubscriptionMessage;

	/**
	 * buildEmail sets one of these according to the target type. Content details, the footer,
	 * auditing and error reporting check which one is non-null, and the workbook is checked first.
	 */
	protected IWorkbook m_workbook;
	protected IView m_view;
	/**
	 * Loaded once in the constructor. The map is keyed by view id, so if two customized views
	 * share a view id, the later one replaces the earlier one.
	 */
	protected List<ICustomizedView> m_customizedViews;
	private Map<Integer, ICustomizedView> m_customizedViewsMap;
	private StringBuilder m_emailHtml;
	private StringBuilder m_emailText;
	/**
	 * Stays true until some printer produces non-empty output; buildEmail returns false while it
	 * is true.
	 */
	private boolean m_isEmpty;
	private List<IEmailAttachment> m_attachments;
	/**
	 * Sum of each printer's attempted-view count, plus one when a previous PDF failure is
	 * reported.
	 */
	private int m_uniqueViewsAttempted;
	/**
	 * Error results keyed by view id; merging uses putAll, so a later result for the same id
	 * overwrites an earlier one.
	 */
	private Map<Integer, ISubscriptionErrorResult> m_errorResults;

	/** Whether the printed content has user references */
	private boolean m_contentHasUserReferences;

	/**
	 * Set in buildOutputTypes when a PDF is requested. It is cleared when a PDF printer reports an
	 * exception or an attachment is dropped for size, and it decides whether the "PDF attached"
	 * line is written.
	 */
	private boolean m_hasPdfAttachment;
	private List<SubscriptionEmailOutputTypes> m_outputTypes;
	/**
	 * One timed task per printer plus a "Construct email" task; the last task's name and time are
	 * sent as response-time metrics after each task.
	 */
	private StopWatch m_stopwatch;

	/**
	 * Set through ignorePdfAttachments. While non-null, PDF output is left out and an error entry
	 * is written into the email instead.
	 */
	@VisibleForTesting
	Exception m_pdfAttachmentException;
	/**
	 * The start time is taken in the constructor, so the total timeout budget counts from
	 * construction rather than from the call to buildEmail.
	 */
	protected Clock m_clock;
	protected int m_totalSubscriptionTimeoutSeconds;
	protected int m_perViewTimeoutSeconds;
	protected long m_subscriptionStartTimeMillis;

	public SubscriptionEmailBuilder(Subscription subscription, String identifiableString, ISite site, ISubscriptionService subscriptionService,
									IAuditService auditService, IAppConfig app,
									WorkbookSessionRenderingService workbookSessionRenderingService,
									ILocalizedStrings localizedStrings, IUserService userService, IWorkbookService workbookService,
									IWorkbookExportService workbookExportService, ISheetExportService sheetExportService,
									IAuthorizationService authorizationService, IUrlProvider viewUrlProvider,
									ICustomizedViewDataService customizedViewDataService, ISubscriptionDao subscriptionDao,
									ICacheInitializer cacheInitializer, DataQualityQueryRunner dataCatalogQueryRunner, ISiteSettingsService siteSettingsService
	)
	{
		m_auditService = auditService;
		m_app = app;
		m_workbookSessionRenderingService = workbookSessionRenderingService;
		m_localizedStrings = localizedStrings;
		m_workbookService = workbookService;
		m_workbookExportService = workbookExportService;
		m_sheetExportService = sheetExportService;
		m_authorizationService = authorizationService;
		m_viewUrlProvider = viewUrlProvider;
		m_subscriptionService = subscriptionService;
		m_userService = userService;
		m_customizedViewDataService = customizedViewDataService;
		m_subscriptionDao = subscriptionDao;
		m_site = site;
		m_dataCatalogQueryRunner = dataCatalogQueryRunner;
		m_siteSettingsService = siteSettingsService;
		m_subscription = subscription;

		// The site's service process user is used for every lookup here, because the subscriber is
		// only loaded a few lines below.
		IAuthenticatedUser authUser = m_authorizationService.getAuthenticatedServiceProcessUser(site.getId());
		m_customizedViews = findCustomizedViewsForSubscription(authUser, subscription.getId());
		m_customizedViewsMap = new HashMap<>();

		// A view with no customized view simply has no map entry, and later get calls return null
		// for it.
		for (ICustomizedView cv : m_customizedViews)
		{
			m_customizedViewsMap.put(cv.getViewId(), cv);
		}

		// m_user must be set first: the system user id, locale and language below are all derived
		// from it.
		m_user = CheckedExceptionHandler.wrapUserVisibilityException(() -> m_userService.getUserForId(authUser, subscription.getUserId()));
		m_systemUserId = m_user.getSystemUser().getSystemUserId();
		m_locale = new LocaleCode(m_userService.getLocaleForSystemUser(m_systemUserId));
		m_language = new LanguageCode(m_userService.getLanguageForSystemUser(m_systemUserId));
		m_identifiableString = identifiableString;

		// Runs before m_stopwatch is assigned, so its stopwatch stop finds null and does nothing,
		// and clearAttachments finds no earlier list to delete.
		clearSubscriptionEmailBuilder();
		m_stopwatch = new StopWatch("Subscription Attachments");
		m_pdfAttachmentException = null;
		// The total budget comes from "backgrounder.querylimit" and the per-view budget from
		// "subscriptions.timeout", both in seconds.
		m_totalSubscriptionTimeoutSeconds = m_app.getInt("backgrounder.querylimit");
		m_perViewTimeoutSeconds = m_app.getInt("subscriptions.timeout");
		m_clock = Clock.systemUTC();
		m_subscriptionStartTimeMillis = m_clock.millis();

		// Without a cache initializer the data-present cache is disabled rather than failing.
		if (cacheInitializer != null)
		{
			m_serializedCache = new SerializedSubscriptionCacheManager(cacheInitializer);
		}
		else
		{
			m_serializedCache = null;
		}
	}

	/**
	 * Resets all per-build output so the same instance can build again, and deletes the files of
	 * earlier attachments. It leaves m_workbook, m_view and m_pdfAttachmentException unchanged.
	 */
	public void clearSubscriptionEmailBuilder()
	{
		m_includeSubscriptionMessage = false;
		m_emailHtml = new StringBuilder();
		m_emailText = new StringBuilder();
		m_isEmpty = true;
		m_uniqueViewsAttempted = 0;
		m_errorResults = new HashMap<Integer, ISubscriptionErrorResult>();
		m_contentHasUserReferences = false;
		m_hasPdfAttachment = false;
		m_outputTypes = new ArrayList<SubscriptionEmailOutputTypes>();
		clearAttachments();
		stopwatch();
	}

	/**
	 * Stops a task that is still running, because Spring's StopWatch throws if start is called
	 * while a task runs. Any exception is only logged at debug level.
	 */
	private void stopwatch()
	{
		try
		{
			if (m_stopwatch != null && m_stopwatch.isRunning())
			{
				m_stopwatch.stop();
			}
		}
		catch (Exception e)
		{
			m_logger.debug("SubscriptionEmailBuilder.clearSubscriptionEmailBuilder caught an exception while stopping" +
						   "the stopwatch. {}", e.getMessage());
		}
	}

	/**
	 * Deletes each old attachment's file and then replaces the list instead of clearing it, so a
	 * list returned earlier by getAttachments keeps its entries even though their files are gone.
	 */
	private void clearAttachments()
	{
		if (m_attachments != null)
		{
			for (IEmailAttachment att : m_attachments)
			{
				/* remove the files of earlier attachments */
				att.deleteFile();
			}
		}
		m_attachments = new ArrayList<IEmailAttachment>();
	}

	/**
	 * Tags the active trace activity with the view name under "vw" and the workbook name under
	 * "wb". Nothing is added when there is no active activity or neither name is present.
	 */
	private void addContextToCurrentActivity(Optional<IView> view, Optional<IWorkbook> workbook)
	{
		Optional<IActivity> currentActivity = ActivityTracer.instance().getActiveActivity();
		if (currentActivity.isPresent())
		{
			Map<String, String> attributes = new HashMap<>();
			if (view.isPresent())
			{
				attributes.put("vw", view.get().getName());
			}

			if (workbook.isPresent())
			{
				attributes.put("wb", workbook.get().getName());
			}
			if (0 < attributes.size())
			{
				currentActivity.get().addContextAttributes(attributes);
			}
		}
	}

	/**
	 * Returns true only when at least one printer produced content. It returns false for an
	 * unknown target type, a missing target, an unmet data condition, or output that is empty for
	 * every printer.
	 */
	public boolean buildEmail(Date minDataTime, boolean retryIfDataServerUnavailable)
	{
		// Must run first, because both printer lists are built from m_outputTypes.
		buildOutputTypes();

		ISubscription.TargetType targetType = m_subscription.getTargetType();
		if (targetType == ISubscription.TargetType.WORKBOOK)
		{
			// A null workbook, missing or deleted, skips printing, so m_isEmpty stays true and the
			// method returns false below.
			m_workbook = findWorkbookForSubscription(m_subscription);
			if (m_workbook != null)
			{
				addContextToCurrentActivity(Optional.<IView>ofNullable(null), Optional.<IWorkbook>ofNullable(m_workbook));
				generateWorkbookVisuals(minDataTime, retryIfDataServerUnavailable);

			}
		}
		else if (targetType == ISubscription.TargetType.VIEW)
		{
			// The view's workbook is passed as well, so the trace carries both names.
			m_view = findViewForSubscription(m_subscription);
			if (m_view != null)
			{
				addContextToCurrentActivity(Optional.ofNullable(m_view), Optional.ofNullable(m_view.getWorkbook()));
				generateViewVisuals(minDataTime, retryIfDataServerUnavailable);
			}
		}
		else
		{
			m_logger.error("Unrecognized target type: {}", targetType);
			return false;
		}

		// This can return false after some text has already been appended, for example a workbook
		// heading or warnings.
		if (m_isEmpty)
		{
			return false;
		}

		// The "PDF attached" line is written first, and then any earlier PDF failure is added as
		// an error entry. Both come after the printer output.
		appendPdfMessages();
		checkPreviousPdfFailure();

		// No task may be running at this point; every printer loop stops its own task before this
		// start.
		m_stopwatch.start("Construct email");
		EmailBuilder emailBuilder = new EmailBuilder();

		// The message is added only when the permission check passed and the message is neither
		// null nor empty.
		if (m_includeSubscriptionMessage)
		{
			SubscriptionMessage subscriptionMessage = m_subscription.getSubscriptionMessage();
			if (subscriptionMessage != null)
			{
				String message = subscriptionMessage.getMessage();
				if (!Strings.isNullOrEmpty(message))
				{
					EmailSubscriptionMessageBuilder subscriptionBody = new EmailSubscriptionMessageBuilder(message);
					emailBuilder.withBody(subscriptionBody);
				}
			}
		}

		ContentDetails contentDetails = getContentDetails();
		// The extract-refresh footer text is included only when the subscription started an
		// extract refresh; otherwise null is passed.
		String extractRefreshString = m_subscription.getRefreshExtractTriggered() ?
				m_localizedStrings.get("subscriptions.extract_refresh_footer", m_language) : null;

		EmailSubscriptionFooterBuilder subscriptionFooter = new EmailSubscriptionFooterBuilder(
				m_site.getCustomEmailFooter(), constructDefaultSubscriptionFooterString(),
				contentDetails, createManageSubscriptionLink(),
				m_localizedStrings.get("subscriptions.manage_my_subscriptions", m_language),
				m_localizedStrings.get("subscriptions.fullstop", m_language), extractRefreshString);
		emailBuilder.withFooter(subscriptionFooter);

		// The message and footer are appended after the visuals and PDF notices, so they end up at
		// the bottom of both bodies.
		m_emailHtml.append(emailBuilder.buildHtml());
		m_emailText.append(emailBuilder.buildText());

		m_stopwatch.stop();
		m_logger.info(m_stopwatch.toString());
		// Records the duration of the "Construct email" task, which is the last task stopped.
		NewRelic.recordResponseTimeMetric("/runSubscription/" + NEWRELIC_PREFIX + m_stopwatch.getLastTaskName(),
				m_stopwatch.getLastTaskTimeMillis());
		reportResultsToNewRelic();

		return true;
	}

	/**
	 * Any failure in the catalog query becomes an empty list, which means no warning section is
	 * rendered and printing continues.
	 */
	@VisibleForTesting
	List<GetWorkbookUpstreamWarningsQuery.UpstreamDataQualityWarning> getWorkbookUpstreamWarnings(String workbookLuid, int siteId, int userId)
	{
		try
		{
			List<GetWorkbookUpstreamWarningsQuery.UpstreamDataQualityWarning> upstreamDataQualityWarnings =
					m_dataCatalogQueryRunner.getWorkbookUpstreamWarnings(workbookLuid, siteId, userId);

			return upstreamDataQualityWarnings;
		}
		catch (Exception e)
		{
			m_logger.error(String.format("Failed to retrieve upstream DQWs from workbook LUID: %s with site Id %d and user Id %d",
					workbookLuid, siteId, userId), e);
			// We swallow this exception, don't want a failure in the Data Catalog to prevent us from sending out subscription email.
			return Collections.emptyList();
		}
	}

	/**
	 * Same as the workbook variant but queries by view LUID; failures also give an empty list.
	 */
	@VisibleForTesting
	List<GetViewUpstreamWarningsQuery.UpstreamDataQualityWarning> getViewUpstreamWarnings(String viewLuid, int siteId, int userId)
	{
		try
		{
			List<GetViewUpstreamWarningsQuery.UpstreamDataQualityWarning> upstreamDataQualityWarnings =
					m_dataCatalogQueryRunner.getViewUpstreamWarnings(viewLuid, siteId, userId);

			return upstreamDataQualityWarnings;
		}
		catch (Exception e)
		{
			m_logger.error(String.format("Failed to retrieve upstream DQWs from workbook LUID: %s with site Id %d and user Id %d",
					viewLuid, siteId, userId), e);
			// We swallow this exception, don't want a failure in the Data Catalog to prevent us from sending out subscription email.
			return Collections.emptyList();
		}
	}

	/**
	 * ViewsFailed is the number of distinct view ids with error results; TotalViewsAttempted is
	 * the running attempted-view count.
	 */
	private void reportResultsToNewRelic()
	{
		Monitoring.setAttribute("ViewsFailed", getErrorMessages().size());
		Monitoring.setAttribute("TotalViewsAttempted", getUniqueViewsAttempted());
	}

	/**
	 * Runs only when PDF output was requested and no PDF error or size removal cleared the flag.
	 * The link to the live content is added only for PDF-only emails.
	 */
	private void appendPdfMessages()
	{
		if (m_outputTypes.contains(SubscriptionEmailOutputTypes.Pdf)
				&& m_hasPdfAttachment)
		{
			IEmailBuilderWidget attachedMessaged =
					new EmailSimpleLineBuilder(m_localizedStrings.get(PDF_ATTACHED, m_language));

			m_emailHtml.append(attachedMessaged.buildHtml());
			m_emailText.append(attachedMessaged.buildText()).append("\n\n");

			if (!m_outputTypes.contains(SubscriptionEmailOutputTypes.Image))
			{
				appendContentLink();
			}
		}
	}

	/**
	 * A null URL becomes an empty string, and a null content name falls back to the subscription
	 * subject.
	 */
	private void appendContentLink()
	{
		ContentDetails content = getContentDetails();
		IEmailBuilderWidget contentLink =
				new EmailLinkBuilder(StringUtils.defaultString(content.getContentUrl()),
						StringUtils.defaultString(content.getContentName(), m_subscription.getSubject()),
						m_localizedStrings.get(ACCESS_LIVE_CONTENT, m_language));
		m_emailHtml.append(contentLink.buildHtml());
		m_emailText.append(contentLink.buildText());
	}

	/**
	 * The default view is looked up as the impersonated subscriber. The precedence is workbook
	 * first, then the first customized view, then the plain view. In the customized-view branch
	 * m_view must be set, because its name and id are used.
	 */
	ContentDetails getContentDetails()
	{
		IAuthenticatedUser processServiceUser =
				m_authorizationService.getAuthenticatedServiceProcessUser(m_subscription.getSiteId());
		IAuthenticatedUser authenticatedUser =
				m_authorizationService.impersonateUser(processServiceUser, m_user.getId());
		String contentName = null;
		String contentUrl = null;
		if (m_workbook != null)
		{
			contentName = m_workbook.getName();
			IView defaultView = getDefaultView(authenticatedUser, m_workbook);
			if (defaultView != null)
			{
				contentUrl = m_viewUrlProvider.getViewUrl(defaultView, m_customizedViewsMap.get(defaultView.getId()));
			}
		}
		else if (m_customizedViews.size() > 0)
		{
			ICustomizedView cv = m_customizedViews.get(0);

			if (cv.getCreatedByFeature() == ICustomizedView.CreatedByFeature.ByNamedSharing)
			{
				String namedSharingCVPrefix = m_localizedStrings.get("customizedviews.namedSharingPrefix", m_language);
				// Named-sharing views are titled with a localized prefix, an en dash and the view
				// name; with prefix "P" and view "Sales" the result is "P – Sales".
				contentName = String.format("%s \u2013 %s", namedSharingCVPrefix, m_view.getName());
			}
			else
				contentName = cv.getName();

			// The URL carries the customized view mapped to m_view's id, which can be a different
			// entry than the first list element used for the name.
			contentUrl = m_viewUrlProvider.getViewUrl(m_view, m_customizedViewsMap.get(m_view.getId()));
		}
		else if (m_view != null)
		{
			contentName = m_view.getName();
			contentUrl = m_viewUrlProvider.getViewUrl(m_view, m_customizedViewsMap.get(m_view.getId()));
		}
		return new ContentDetails(contentName, contentUrl);
	}

	@VisibleForTesting
	IView getDefaultView(IAuthenticatedUser authenticatedUser, IWorkbook workbook)
	{
		SortedSet<IView> views = m_workbookService.getViewsForWorkbook(authenticatedUser, workbook.getId());
		if (views.isEmpty())
		{
			return null;
		}

		IView defaultView = null;
		Integer defaultIndex = workbook.getDefaultViewIndex();
		if (defaultIndex != null)
		{
			for (IView view : views)
			{
				if (defaultIndex == view.getIndex())
				{
					defaultView = view;
					break;
				}
			}
		}

		if (defaultView == null)
		{
			// Default view not found or not set, take the first view instead
			defaultView = views.first();
		}

		return defaultView;
	}

	/* Reports a PDF failure recorded earlier as an error in the email */
	@VisibleForTesting
	void checkPreviousPdfFailure()
	{
		if (m_pdfAttachmentException != null)
		{
			// A separate printer writes its error text into the same builders. Only its exceptions
			// are merged into the error results, and it contributes no attachments.
			final EmailPrinter errorPrinter = new EmailPrinter(m_emailHtml, m_emailText, m_authorizationService,
					m_userService, m_localizedStrings, m_viewUrlProvider);
			m_logger.warn("Removing PDF attachment from subscription due to previous failure: {}",
					m_pdfAttachmentException.getMessage());
			noticePreviousPdfFailureError(m_pdfAttachmentException);

			String errorMessage = String.format("%s %s",
					m_localizedStrings.get(PDF_EMAIL_FAILED, m_language),
					m_localizedStrings.get(LEARN_MORE_TROUBLESHOOT, m_language));
			SubscriptionException e = new SubscriptionException(ISubscriptionErrorResult.SubscriptionErrorType.SUBSCRIPTION_PDF_EMAIL_FAILED,
					m_pdfAttachmentException.getMessage(),
					new ServerStatusInfo(new TableauErrorCode(311466671), TableauErrorSource.System,
							TableauStatusCode.INTERNAL));
			// The -1 view id and null view and file mean the error belongs to no particular view.
			errorPrinter.printErrorText(m_user, -1, null, null, errorMessage, e);
			// Counted as an attempted view, so the failure also appears in the attempted-view
			// total.
			m_uniqueViewsAttempted++;
			m_errorResults.putAll(convertPrinterExceptionsToSubscriptionErrorResults(errorPrinter.getExceptions()));
		}
	}

	public Supplier<Void> getEmailSubscriptionSendAuditor()
	{
		if (!m_customizedViews.isEmpty())
		{
			return () ->
			{
				// Only the first customized view is audited, and its view is looked up again when
				// the action runs, as the service process user of that view's site.
				ICustomizedView customizedView = m_customizedViews.get(0);
				IAuthenticatedUser authUser =
						m_authorizationService.getAuthenticatedServiceProcessUser(customizedView.getSiteId());
				IView view = m_workbookService.getView(authUser, customizedView.getViewId());

				m_auditService.auditSendSubscriptionEMailForView(
						m_subscription.getUserId(),
						new Schedule(m_subscription.getSchedule()),
						view);

				return null;
			};
		}
		else if (m_workbook != null)
		{
			return () ->
			{
				m_auditService.auditSendSubscriptionEMailForWorkbook(
						m_subscription.getUserId(),
						new Schedule(m_subscription.getSchedule()),
						m_workbook);


				return null;
			};
		}
		else if (m_view != null)
		{
			return () ->
			{
				m_auditService.auditSendSubscriptionEMailForView(
						m_subscription.getUserId(),
						new Schedule(m_subscription.getSchedule()),
						m_view);

				return null;
			};
		}
		else
		{
			return null;
		}
	}

	@Override
	public void close()
	{
		clearAttachments();
	}

	/**
	 * Returns whatever has been appended so far, including partial output when buildEmail returned
	 * false.
	 */
	public String getHtml()
	{
		return m_emailHtml.toString();
	}

	public String getText()
	{
		return m_emailText.toString();
	}

	/**
	 * Returns the live list, whose files are deleted by close or by clearSubscriptionEmailBuilder.
	 */
	public List<IEmailAttachment> getAttachments()
	{
		return m_attachments;
	}

	public int getUniqueViewsAttempted()
	{
		return m_uniqueViewsAttempted;
	}

	/**
	 * Returns the live map, keyed by view id.
	 */
	public Map<Integer, ISubscriptionErrorResult> getErrorMessages()
	{
		return m_errorResults;
	}

	/**
	 * Order: the views are loaded as the service process user, the optional warning section, then
	 * an escaped heading, then each printer in output-type order, and finally the message
	 * permission and the saved user-reference flag.
	 */
	private void generateWorkbookVisuals(Date minDataTime, boolean retryIfDataServerUnavailable)
	{
		int subscriptionSiteId = m_subscription.getSiteId();
		int subscriptionUserId = m_subscription.getUserId();
		IAuthenticatedUser processServiceUser =
				m_authorizationService.getAuthenticatedServiceProcessUser(subscriptionSiteId);
		List<IView> viewsInWorkbook = getWorkbookViews(m_workbook.getId(), subscriptionSiteId);

		if (m_siteSettingsService.isDqwSubscriptionsEnabled(processServiceUser, subscriptionSiteId))
		{
			String workbookUrl = m_viewUrlProvider.getWorkbookUrl(subscriptionSiteId, m_workbook.getId(), false);
			List<GetWorkbookUpstreamWarningsQuery.UpstreamDataQualityWarning> upstreamWarnings =
					getWorkbookUpstreamWarnings(m_workbook.getLuid(), subscriptionSiteId, subscriptionUserId);

			boolean highestSeverity = false;
			Iterator<GetWorkbookUpstreamWarningsQuery.UpstreamDataQualityWarning> upstreamWarningsIterator
					= upstreamWarnings.iterator();

			// Stops at the first severe warning; for warnings [minor, severe, minor] it ends true
			// after the second.
			while (!highestSeverity && upstreamWarningsIterator.hasNext())
			{
				highestSeverity = upstreamWarningsIterator.next().isSevere();
			}

			// The workbook variant passes false and the workbook URL; the view variant passes true
			// and no URL.
			DataQualityLocalizationClient localizationClient = new DataQualityLocalizationClient(m_localizedStrings,
					m_language, m_app, false, getContentDetails(), workbookUrl, highestSeverity);
			EmailContent warningEmailContent = new EmailContent(localizationClient);

			for (GetWorkbookUpstreamWarningsQuery.UpstreamDataQualityWarning upstreamWarning : upstreamWarnings)
			{
				boolean isSevere = upstreamWarning.isSevere();
				String warningType = upstreamWarning.warningType().toLowerCase();
				String message = upstreamWarning.message();
				URI assetUrl = null;
				String assetName = null;
				GetWorkbookUpstreamWarningsQuery.Asset asset = upstreamWarning.asset();

				if (asset != null)
				{
					assetUrl = getWorkbookWarningAssetUrl(asset, isSevere);
					assetName = asset.name();
				}

				Warning warning = new Warning(isSevere, warningType, message, assetUrl, assetName);
				warningEmailContent.addWarning(warning);
			}

			// The section is written only when warnings exist, even though the content object is
			// always built.
			if (upstreamWarnings.size() > 0)
			{
				m_emailHtml.append(warningEmailContent.buildHtmlString());
				m_emailText.append(warningEmailContent.buildTextString());
			}
		}

		// The name is HTML-escaped in the HTML body and written raw in the text body.
		m_emailHtml.append("<h1>").append(StringEscapeUtils.escapeHtml(m_workbook.getName())).append("</h1>");
		m_emailText.append(m_workbook.getName()).append("\n\n");
		// Workbook printers take enum names as strings, defaulting to PORTRAIT and LETTER; view
		// printers take ordinals instead.
		String pageOrientation = PageOrientation.PORTRAIT.name();
		String pageSizeOption = PageSizeOption.LETTER.name();
		if (m_subscription.getPDFSubscriptionOptions() != null)
		{
			pageOrientation = m_subscription.getPDFSubscriptionOptions().getPDFPageOrientation().toString();
			pageSizeOption = m_subscription.getPDFSubscriptionOptions().getPDFPageSizeOption().toString();
		}

		List<AbstractWorkbookPrinter> printers = getWorkbookPrinters(minDataTime);
		for (AbstractWorkbookPrinter printer : printers)
		{
			m_stopwatch.start(printer.getName());
			// Each workbook print is capped by the total subscription budget, measured against the
			// start time.
			int timeoutForNextPrint = calculateTimeoutForNextPrint(m_totalSubscriptionTimeoutSeconds);
			boolean curPrintHasUserRef = printer.printWorkbook(m_workbook, m_customizedViewsMap, viewsInWorkbook, m_user,
					m_locale, m_language, timeoutForNextPrint, retryIfDataServerUnavailable,
					pageOrientation,	pageSizeOption);

			m_stopwatch.stop();
			NewRelic.recordResponseTimeMetric("/runSubscription/" + NEWRELIC_PREFIX +
					m_stopwatch.getLastTaskName(), m_stopwatch.getLastTaskTimeMillis());
			if (curPrintHasUserRef)
			{
				m_contentHasUserReferences = true;
			}
			if (!printer.isEmpty())
			{
				m_isEmpty = false;
			}
			// Oversized PDFs are removed before attachments are collected, so their files never
			// enter m_attachments.
			removeLargePdfAttachments(printer);
			checkForPdfError(printer);
			m_attachments.addAll(printer.getAttachments());
			m_uniqueViewsAttempted += printer.countUniqueViewsAttempted();
			m_errorResults.putAll(convertPrinterExceptionsToSubscriptionErrorResults(printer.getExceptions()));
		}

		// The subscriber's message is included if they can read at least one view in the workbook.
		m_includeSubscriptionMessage =
				shouldIncludeSubscriptionMessageForWorkbook(subscriptionUserId, viewsInWorkbook);
		m_subscriptionService.setSubscriptionContentHasUserReferences(m_subscription.getId(),
				m_contentHasUserReferences);
	}

	/**
	 * Maps the asset's type name to a path: "Flow" goes to /#/flows/<url id>,
	 * "PublishedDatasource" to /#/datasources/<url id>, any name containing "Table" to
	 * /#/catalog/tables/<id>, and anything else to /#/catalog/databases/<id>. A severe flow with
	 * url id 42 gives <base>/#/flows/42?fromSubscriptionEmail&isSevere=true.
	 */
	private URI getWorkbookWarningAssetUrl(GetWorkbookUpstreamWarningsQuery.Asset asset, boolean isSevere)
	{
		String assetTypeName = asset.__typename();
		StringBuilder contentUrl = new StringBuilder(m_viewUrlProvider.getBaseUrl());

		if (assetTypeName.equals("Flow"))
		{
			GetWorkbookUpstreamWarningsQuery.AsFlow flowAsset = (GetWorkbookUpstreamWarningsQuery.AsFlow) asset;
			contentUrl.append("/#/flows/").append(flowAsset.vizportalUrlId());
		}
		else if (assetTypeName.equals("PublishedDatasource"))
		{
			GetWorkbookUpstreamWarningsQuery.AsPublishedDatasource datasourceAsset =
					(GetWorkbookUpstreamWarningsQuery.AsPublishedDatasource) asset;
			contentUrl.append("/#/datasources/").append(datasourceAsset.vizportalUrlId());
		}
		else if (assetTypeName.contains("Table"))
		{
			contentUrl.append("/#/catalog/tables/").append(asset.id());
		}
		else
		{
			contentUrl.append("/#/catalog/databases/").append(asset.id());
		}
		contentUrl.append("?").append("fromSubscriptionEmail").append("&").append("isSevere=");
		contentUrl.append(isSevere);

		// URI.create throws IllegalArgumentException if the assembled string is not a valid URI.
		return URI.create(contentUrl.toString());
	}

	/**
	 * Mirrors getWorkbookWarningAssetUrl for the asset types of the view query, building the same
	 * paths and query string.
	 */
	private URI getViewWarningAssetUrl(GetViewUpstreamWarningsQuery.Asset asset, boolean isSevere)
	{
		String assetTypeName = asset.__typename();
		StringBuilder contentUrl = new StringBuilder(m_viewUrlProvider.getBaseUrl());

		if (assetTypeName.equals("Flow"))
		{
			GetViewUpstreamWarningsQuery.AsFlow flowAsset = (GetViewUpstreamWarningsQuery.AsFlow) asset;
			contentUrl.append("/#/flows/").append(flowAsset.vizportalUrlId());
		}
		else if (assetTypeName.equals("PublishedDatasource"))
		{
			GetViewUpstreamWarningsQuery.AsPublishedDatasource datasourceAsset =
					(GetViewUpstreamWarningsQuery.AsPublishedDatasource) asset;
			contentUrl.append("/#/datasources/").append(datasourceAsset.vizportalUrlId());
		}
		else if (assetTypeName.contains("Table"))
		{
			contentUrl.append("/#/catalog/tables/").append(asset.id());
		}
		else
		{
			contentUrl.append("/#/catalog/databases/").append(asset.id());
		}
		contentUrl.append("?").append("fromSubscriptionEmail").append("&").append("isSevere=");
		contentUrl.append(isSevere);

		return URI.create(contentUrl.toString());
	}

	@Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRED)
	private List<IView> getWorkbookViews(int workbookId, int siteId)
	{
		IAuthenticatedUser user = m_authorizationService.getAuthenticatedServiceProcessUser(siteId);
		SortedSet<IView> workbookViewsSet = m_workbookService.getViewsForWorkbook(user, workbookId);
		// Copies the sorted set into a list and keeps its sorted order.
		return new ArrayList<IView>(workbookViewsSet);
	}

	/**
	 * Printing happens only if the data condition holds. When it does not, nothing is appended and
	 * m_isEmpty stays true, so buildEmail returns false.
	 */
	private void generateViewVisuals(Date minDataTime, boolean retryIfDataServerUnavailable)
	{
		int subscriptionSiteId = m_subscription.getSiteId();
		int subscriptionUserId = m_subscription.getUserId();
		IAuthenticatedUser processServiceUser =
				m_authorizationService.getAuthenticatedServiceProcessUser(subscriptionSiteId);
		// Null when the subscription has no customized view for this view; printers and the
		// condition check then use the plain view.
		ICustomizedView cv = m_customizedViewsMap.get(m_view.getId());

		if (dataConditionSatisfied(cv, minDataTime))
		{
			if (m_siteSettingsService.isDqwSubscriptionsEnabled(processServiceUser, subscriptionSiteId))
			{
				List<GetViewUpstreamWarningsQuery.UpstreamDataQualityWarning> upstreamWarnings =
						getViewUpstreamWarnings(m_view.getLuid(), subscriptionSiteId, subscriptionUserId);
				
				boolean highestSeverity = false;
				Iterator<GetViewUpstreamWarningsQuery.UpstreamDataQualityWarning> upstreamWarningsIterator
						= upstreamWarnings.iterator();

				while (!highestSeverity && upstreamWarningsIterator.hasNext())
				{
					highestSeverity = upstreamWarningsIterator.next().isSevere();
				}
				
				DataQualityLocalizationClient localizationClient = new DataQualityLocalizationClient(m_localizedStrings,
						m_language, m_app, true, getContentDetails(), null, highestSeverity);
				EmailContent warningEmailContent = new EmailContent(localizationClient);

				for (GetViewUpstreamWarningsQuery.UpstreamDataQualityWarning upstreamWarning : upstreamWarnings)
				{
					boolean isSevere = upstreamWarning.isSevere();
					String warningType = upstreamWarning.warningType().toLowerCase();
					String message = upstreamWarning.message();
					URI assetUrl = null;
					String assetName = null;
					GetViewUpstreamWarningsQuery.Asset asset = upstreamWarning.asset();

					if (asset != null)
					{
						assetUrl = getViewWarningAssetUrl(asset, isSevere);
						assetName = asset.name();
					}

					Warning warning = new Warning(isSevere, warningType, message, assetUrl, assetName);
					warningEmailContent.addWarning(warning);
				}

				if (upstreamWarnings.size() > 0)
				{
					m_emailHtml.append(warningEmailContent.buildHtmlString());
					m_emailText.append(warningEmailContent.buildTextString());
				}
			}

			List<AbstractViewPrinter> printers = getViewPrinters(minDataTime);
			for (AbstractViewPrinter printer : printers)
			{
				// Reset on every iteration, so each printer gets the defaults unless the
				// subscription has PDF options.
				int pageOrientationOrdinal = DEFAULT_PAGE_ORIENTATION;
				int pageSizeOptionOrdinal = DEFAULT_PAGE_SIZE;

				if (m_subscription.getPDFSubscriptionOptions() != null)
				{
					PageOrientation pageOrientation =
							m_subscription.getPDFSubscriptionOptions().getPDFPageOrientation();
					pageOrientationOrdinal = pageOrientation.getOrdinalValue();


					PageSizeOption pageSizeOption =
									m_subscription.getPDFSubscriptionOptions().getPDFPageSizeOption();
					pageSizeOptionOrdinal = pageSizeOption.getOrdinalValue();
				}
				m_stopwatch.start(printer.getName());
				// Each view print is capped by the per-view timeout, limited by what remains of
				// the total budget. |= keeps the flag true once any printer reports user
				// references.
				m_contentHasUserReferences |= printer.printView(m_user, m_view, cv, m_locale, m_language,
						calculateTimeoutForNextPrint(m_perViewTimeoutSeconds), retryIfDataServerUnavailable,
						pageOrientationOrdinal, pageSizeOptionOrdinal);
				m_stopwatch.stop();
				NewRelic.recordResponseTimeMetric("/runSubscription/" + NEWRELIC_PREFIX +
						m_stopwatch.getLastTaskName(), m_stopwatch.getLastTaskTimeMillis());
				if (!printer.isEmpty())
				{
					m_isEmpty = false;
				}
				removeLargePdfAttachments(printer);
				checkForPdfError(printer);
				m_attachments.addAll(printer.getAttachments());
				m_uniqueViewsAttempted += printer.countUniqueViewsAttempted();
				m_errorResults.putAll(convertPrinterExceptionsToSubscriptionErrorResults(printer.getExceptions()));
			}
			// For a view subscription the message depends only on read access to that one view.
			m_includeSubscriptionMessage =
					shouldIncludeSubscriptionMessageForView(subscriptionUserId, m_view);
			m_subscriptionService.setSubscriptionContentHasUserReferences(m_subscription.getId(), m_contentHasUserReferences);
		}
		else
		{
			m_logger.info("Data condition was not satisfied for " + m_identifiableString +
					" for view id " + m_view.getId() + " name " + m_view.getName());
		}
	}

	/**
	 * Only PDF printers count; exceptions from an image printer leave the "PDF attached" line in
	 * place.
	 */
	private void checkForPdfError(EmailPrinter printer)
	{
		// Reset the flag so the "see attached PDF" message is not appended
		if (printer.getExceptions().size() > 0 &&
				(printer instanceof PdfViewPrinter || printer instanceof PdfWorkbookPrinter))
		{
			m_hasPdfAttachment = false;
		}
	}

	/**
	 * Applies only to PDF printers. With a limit of 10 MB the byte limit is 10485760; a
	 * 12000000-byte file fails the check. That file is logged, reported to monitoring, described
	 * in the email body and removed through the printer's iterator, and the PDF flag is cleared. A
	 * file of exactly the limit passes.
	 */
	private void removeLargePdfAttachments(EmailPrinter printer)
	{
		if ((printer instanceof PdfViewPrinter || printer instanceof PdfWorkbookPrinter))
		{
			int maxAttachmentSizeMegaBytes = m_app.getInt(MAX_ATTACHMENT_SIZE_MB_CONFIG);
			long maxAttachmentSizeBytes = maxAttachmentSizeMegaBytes * 1024 * 1024;
			Iterator<IEmailAttachment> attachmentsIterator = printer.getAttachmentsIterator();
			while (attachmentsIterator.hasNext())
			{
				IEmailAttachment attachment = attachmentsIterator.next();
				try
				{
					verifyAttachmentWithinLimit(attachment.size(), maxAttachmentSizeBytes);
				}
				catch (FileTooLargeException exc)
				{
					m_logger.info("Removing attachment {} from subscription with size {}",
							attachment.file().getPath(), attachment.size());
					noticeLargePdfAttachmentError(maxAttachmentSizeBytes, attachment, exc);

					String errorMessage = String.format("%s %s",
							m_localizedStrings.get(PDF_LIMIT_EXCEEDED, m_language, maxAttachmentSizeMegaBytes),
							m_localizedStrings.get(LEARN_MORE_TROUBLESHOOT, m_language));
					printer.printErrorText(m_user, -1, null, attachment.file(), errorMessage, exc);
					attachmentsIterator.remove();
					m_hasPdfAttachment = false;
				}
			}
		}
	}

	/**
	 * Adds the error type, message, attachment size and byte limit under the prefixed keys before
	 * the common target name is added.
	 */
	private void noticeLargePdfAttachmentError(long maxAttachmentSizeBytes, IEmailAttachment attachment,
											   FileTooLargeException exc)
	{
		Map<String, Object> errorParams = new HashMap<String, Object>();
		errorParams.put(NEWRELIC_ERROR_PREFIX + "Type", "PDF too large");
		errorParams.put(NEWRELIC_ERROR_PREFIX + "Exception", exc.getMessage());
		errorParams.put(NEWRELIC_ERROR_PREFIX + "AttachmentSize", attachment.size());
		errorParams.put(NEWRELIC_ERROR_PREFIX + "SizeLimit", maxAttachmentSizeBytes);
		noticePdfError(exc, errorParams);
	}

	/**
	 * Records only the type and exception message; the target name is added by noticePdfError.
	 */
	private void noticePreviousPdfFailureError(Exception exc)
	{
		Map<String, Object> errorParams = new HashMap<String, Object>();
		errorParams.put(NEWRELIC_ERROR_PREFIX + "Type", "PDF email failed");
		errorParams.put(NEWRELIC_ERROR_PREFIX + "Exception", exc.getMessage());
		noticePdfError(exc, errorParams);
	}

	/**
	 * Adds the workbook name when a workbook is set, otherwise the view name, and then records the
	 * exception with all attributes.
	 */
	private void noticePdfError(Exception exc, Map<String, Object> errorParams)
	{
		if (m_workbook != null)
		{
			errorParams.put(NEWRELIC_ERROR_PREFIX + "WorkbookName", m_workbook.getName());
		}
		else if (m_view != null)
		{
			errorParams.put(NEWRELIC_ERROR_PREFIX + "ViewName", m_view.getName());
		}
		Monitoring.recordException(exc, errorParams);
	}

	@VisibleForTesting
	void verifyAttachmentWithinLimit(long attachmentSizeBytes, long maxAttachmentSizeBytes)
	{
		if (attachmentSizeBytes > maxAttachmentSizeBytes)
		{
			throw new FileTooLargeException(SubscriptionErrorCode.SUBSCRIPTION_ATTACHMENT_TOO_LARGE,
					"File size " + attachmentSizeBytes + " exceeds max of " + maxAttachmentSizeBytes);
		}
	}

	/**
	 * The order of the list decides the printer order: image output is always printed before PDF
	 * output. PDF is left out after an earlier PDF failure. With neither type there are no
	 * printers, and buildEmail returns false.
	 */
	private void buildOutputTypes()
	{
		m_outputTypes.clear();
		if (m_subscription.getAttachImage())
		{
			m_outputTypes.add(SubscriptionEmailOutputTypes.Image);
		}

		if (m_subscription.getAttachPdf() && (m_pdfAttachmentException == null))
		{
			m_outputTypes.add(SubscriptionEmailOutputTypes.Pdf);
			m_hasPdfAttachment = true;
		}

		if (m_outputTypes.isEmpty())
		{
			m_logger.info("No valid output types to attach to subscription {}.", m_subscription.getId());
		}
	}

	/**
	 * One printer per output type, all writing directly into this builder's HTML and text buffers.
	 */
	private List<AbstractViewPrinter> getViewPrinters(Date minDataTime)
	{
		List<AbstractViewPrinter> printers = new ArrayList<AbstractViewPrinter>();
		for (SubscriptionEmailOutputTypes type : m_outputTypes)
		{
			switch (type)
			{
				case Image:
				{
					printers.add(new ImageViewPrinter(m_emailHtml, m_emailText, minDataTime, m_authorizationService,
							m_userService, m_localizedStrings, m_workbookService, m_sheetExportService,
							m_viewUrlProvider));
					break;
				}
				case Pdf:
				{
					printers.add(new PdfViewPrinter(m_emailHtml, m_emailText, minDataTime, m_authorizationService,
							m_userService, m_localizedStrings, m_workbookService, m_sheetExportService,
							m_viewUrlProvider));
					break;
				}
			}
		}
		return printers;
	}

	/**
	 * The image printer also gets the start time, per-view timeout and clock for its own timing.
	 * The PDF printer uses the workbook export service instead of the sheet export service.
	 */
	private List<AbstractWorkbookPrinter> getWorkbookPrinters(Date minDataTime)
	{
		List<AbstractWorkbookPrinter> printers = new ArrayList<AbstractWorkbookPrinter>();
		for (SubscriptionEmailOutputTypes type : m_outputTypes)
		{
			switch (type)
			{
				case Image:
				{
					printers.add(new ImageWorkbookPrinter(m_emailHtml, m_emailText, minDataTime, m_authorizationService,
							m_userService, m_localizedStrings, m_workbookService, m_sheetExportService,
							m_viewUrlProvider, m_subscriptionStartTimeMillis, m_perViewTimeoutSeconds, m_clock));
					break;
				}
				case Pdf:
				{
					printers.add(new PdfWorkbookPrinter(m_emailHtml, m_emailText, minDataTime, m_authorizationService,
							m_userService, m_localizedStrings, m_workbookExportService, m_viewUrlProvider));
					break;
				}
			}
		}
		return printers;
	}

	/**
	 * Checks the subscriber's read capability on the view; only a true result allows the message
	 * into the email.
	 */
	protected boolean shouldIncludeSubscriptionMessageForView(int userId, IView view)
	{
		if (m_authorizationService.userHasCapabilityForContent(userId, AuthorizableType.VIEW,
				view.getId(), Cap.read))
		{
			m_logger.debug(String.format("User %s has permissions to view: %s. Should include message",
					userId, view.getName()));
			return true;
		}
		else
		{
			m_logger.info(String.format("User %s has no permissions to include message on view: %s",
					userId, view.getName()));
			return false;
		}
	}

	/**
	 * Returns true at the first readable view and false for an empty view list.
	 */
	protected boolean shouldIncludeSubscriptionMessageForWorkbook(int userId, List<IView> viewsInWorkbook)
	{
		for (IView view : viewsInWorkbook)
		{
			if (shouldIncludeSubscriptionMessageForView(userId, view))
			{
				return true;
			}
		}
		m_logger.info(String.format("User %s has no permissions for any views specified.", userId));
		return false;
	}

	@VisibleForTesting
	protected boolean dataConditionSatisfied(ICustomizedView cv, Date jobCreationTime)
	{
		ISubscription.DataConditionType conditionType =
				ISubscription.DataConditionType.valueOf(m_subscription.getDataConditionType());

		if (ISubscription.DataConditionType.Always == conditionType)
		{
			return true;
		}
		else if (ISubscription.DataConditionType.DataPresent == conditionType)
		{
			m_logger.debug("Evaluating data condition for type " + conditionType + " for " +
					m_identifiableString + " for viewId " + m_view.getId() +
					" customized view Id " + (cv == null? "null" : cv.getId()));
			try
			{
				IAuthenticatedUser authUser =
						m_authorizationService.getAuthenticatedServiceProcessUser(m_subscription.getSiteId());
				// The subscription is loaded again through the service, and that loaded
				// subscription is used for the cache key and the rendering call.
				ISubscription iSub = m_subscriptionService.findById(authUser, m_subscription.getId());

				Integer cvId = (cv != null ? cv.getId() : null);
				Boolean cachedDataPresent = getDataPresentFromCache(jobCreationTime, iSub, cvId);
				if (cachedDataPresent != null)
				{
					return cachedDataPresent;
				}

				boolean dataPresent = m_workbookSessionRenderingService.isDataPresentInViz(authUser, iSub, m_view, cv);
				// The rendered result is stored so that later checks for the same subscription and
				// customized view can reuse it.
				storeDataPresentToCache(iSub, cvId, dataPresent);

				return dataPresent;
			}
			catch (DataSourceException e)
			{
				m_logger.error("Caught DataSourceException while evaluating data condition");
				throw e;
			}
			catch (Exception e)
			{
				// The status info is taken from the exception itself, translated from its error
				// info, or set to a generic internal error, in that order of preference.
				if (e instanceof IStatusException)
				{
					SubscriptionException ex = new SubscriptionException(
							ISubscriptionErrorResult.SubscriptionErrorType.SUBSCRIPTION_CONDITION_EVALUATION_FAILED, e,
							((IStatusException) e).getServerStatusInfo());
					throw ex;
				}
				else if (e instanceof IErrorInfoSource)
				{
					SubscriptionException ex = new SubscriptionException(
							ISubscriptionErrorResult.SubscriptionErrorType.SUBSCRIPTION_CONDITION_EVALUATION_FAILED, e,
							TableauExceptionUtils.translate(((IErrorInfoSource) e).getErrorInfo()));
					throw ex;
				}
				else
				{
					SubscriptionException ex = new SubscriptionException(
							ISubscriptionErrorResult.SubscriptionErrorType.SUBSCRIPTION_CONDITION_EVALUATION_FAILED, e,
							new ServerStatusInfo(new TableauErrorCode(-789267733), TableauErrorSource.System,
									TableauStatusCode.INTERNAL));
					m_logger.info(SubscriptionErrorUtilities.getLogString(ex, m_localizedStrings));
					throw ex;
				}
			}
		}
		else
		{
			// Reached for a condition constant other than Always and DataPresent; the constant and
			// subscription details are attached as parameters.
			SubscriptionException e =  new SubscriptionException(
					ISubscriptionErrorResult.SubscriptionErrorType.UNKNOWN_SUBSCRIPTION_DATA_CONDITION,
					new ServerStatusInfo(new TableauErrorCode(-789267732), TableauErrorSource.System,
							TableauStatusCode.INTERNAL));
			e.addParam("conditionType", conditionType.toString());
			e.addParam("subscriptionDetails", m_identifiableString);
			m_logger.info(SubscriptionErrorUtilities.getLogString(e, m_localizedStrings));
			throw e;
		}
	}

	private void storeDataPresentToCache(ISubscription iSub, Integer cvId, boolean dataPresent)
	{
		if (m_serializedCache != null)
		{
			m_serializedCache.storeDataPresentInCache(dataPresent, iSub, cvId);
		}
	}

	/**
	 * A null result means either that the cache is disabled or that no usable entry was found, and
	 * the caller then renders the view.
	 */
	private Boolean getDataPresentFromCache(Date jobCreationTime, ISubscription iSub, Integer cvId)
	{
		if (m_serializedCache == null)
		{
			return null;
		}

		return m_serializedCache.tryGetDataPresentCacheValue(iSub, jobCreationTime, cvId);
	}

	/**
	 * Reads the subscription from the DAO by id instead of using the entity passed to the
	 * constructor. Entries with a null id and customized views the service does not return are
	 * skipped, and a null association list gives an empty list.
	 */
	@Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRED)
	@VisibleForTesting
	List<ICustomizedView> findCustomizedViewsForSubscription(IAuthenticatedUser authUser, int subscriptionId)
	{
		Subscription subscription = m_subscriptionDao.getById(subscriptionId);
		List<SubscriptionCustomizedView> subscriptionCustomizedViews = subscription.getSubscriptionCustomizedViews();
		List<ICustomizedView> customizedViews = new ArrayList<ICustomizedView>();
		if (subscriptionCustomizedViews == null)
		{
			return customizedViews;
		}

		for (SubscriptionCustomizedView subscriptionCustomizedView : subscriptionCustomizedViews)
		{
			Integer customizedViewId = subscriptionCustomizedView.getCustomizedViewId();
			if (customizedViewId != null)
			{
				ICustomizedView cv = m_customizedViewDataService.findCustomizedView(authUser, customizedViewId);
				if (cv != null)
				{
					customizedViews.add(cv);
				}
			}
		}
		return customizedViews;
	}

	/**
	 * checkArgument throws IllegalArgumentException for a non-view subscription. A missing target
	 * id or a deleted view gives null, which buildEmail treats as nothing to send.
	 */
	@Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRED)
	@VisibleForTesting
	IView findViewForSubscription(Subscription subscription)
	{
		Preconditions.checkArgument(subscription.getTargetType() == ISubscription.TargetType.VIEW);
		if (subscription.getTargetId() == null)
		{
			m_logger.warn("Subscription {} has no view target id", subscription.getId());
			return null;
		}

		IAuthenticatedUser processUser =
				m_authorizationService.getAuthenticatedServiceProcessUser(subscription.getSiteId());
		try
		{
			return m_workbookService.findViewById(processUser, subscription.getTargetId());
		}
		catch (NotFoundException e)
		{
			m_logger.info("Subscription with id {} has become orphaned because view with id {} no longer exists.",
					subscription.getId(), subscription.getTargetId());
			return null;
		}
	}

	/**
	 * Like findViewForSubscription, but a deleted workbook is logged as a structured error result
	 * with the subscription id, action and reason.
	 */
	@Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRED)
	@VisibleForTesting
	IWorkbook findWorkbookForSubscription(Subscription subscription)
	{
		Preconditions.checkArgument(subscription.getTargetType() == ISubscription.TargetType.WORKBOOK);
		if (subscription.getTargetId() == null)
		{
			m_logger.warn("Subscription {} has no workbook target id", subscription.getId());
			return null;
		}

		IAuthenticatedUser processUser =
				m_authorizationService.getAuthenticatedServiceProcessUser(subscription.getSiteId());
		try
		{
			return m_workbookService.findById(processUser, subscription.getTargetId());
		}
		catch (NotFoundException e)
		{
			ISubscriptionErrorResult er = new SubscriptionErrorResult(ISubscriptionErrorResult.SubscriptionErrorType.SUBSCRIPTION_WORKBOOK_NOT_FOUND, e,
					new ServerStatusInfo(new TableauErrorCode(490728073), TableauErrorSource.Content,
							TableauStatusCode.NOT_FOUND));
			er.tryAddMessageParam("SubscriptionId", "" + subscription.getId());
			er.tryAddMessageParam("Action", "Subscription has become orphaned");
			er.tryAddMessageParam("Reason", "Workbook does not exist");
			m_logger.info(SubscriptionErrorUtilities.getLogString(er, m_localizedStrings));
			return null;
		}
	}

	/**
	 * Returns null when the canonical URL setting is empty. Otherwise it builds
	 * <canonical>/#[/site/<namespace>]/user/<domain>/<encoded name>/<anchor in lower case>. A
	 * slash is added only if the URL does not already end with one, and the site segment is left
	 * out for the default site.
	 */
	protected String createManageSubscriptionLink()
	{
		if (!m_app.getString("svcmonitor.notification.smtp.canonical_url").isEmpty())
		{
			StringBuilder unsubscribeLinkText = new StringBuilder();
			unsubscribeLinkText.append(m_app.getString("svcmonitor.notification.smtp.canonical_url"));
			if (unsubscribeLinkText.charAt(unsubscribeLinkText.length() - 1) != '/')
			{
				unsubscribeLinkText.append('/');
			}
			unsubscribeLinkText.append("#");
			if (!m_site.isDefaultSite())
			{
				unsubscribeLinkText.append("/site/" + m_site.getUrlNamespace());
			}
			// The subscriber is loaded again here through the service process user obtained
			// without a site id.
			IUser user =
					CheckedExceptionHandler.wrapUserVisibilityException(() ->
							m_userService.getUserForId(m_authorizationService.getAuthenticatedServiceProcessUser(), m_subscription.getUserId()));
			ISystemUser systemUser = user.getSystemUser();
			unsubscribeLinkText.append("/user");
			unsubscribeLinkText.append("/" + systemUser.getDomain().getName());
			String userName = systemUser.getName();
			// Only the user name is path-encoded; a name "a b" becomes "a%20b".
			unsubscribeLinkText.append("/" + urlEncodePath(userName));
			unsubscribeLinkText.append("/" + SubscriptionService.getSubscriptionAnchor().toLowerCase());
			m_logger.debug(String.format("Creating unsubscribe link %s for %s", unsubscribeLinkText,
					m_identifiableString));
			return unsubscribeLinkText.toString();
		}
		m_logger.debug("SMTP URL is empty for server.");
		return null;
	}

	/**
	 * Spring's UriUtils.encodePath with UTF-8; any failure is rethrown as a SubscriptionException
	 * carrying the original path.
	 */
	static String urlEncodePath(String path)
	{
		try
		{
			return UriUtils.encodePath(path, "UTF-8");
		}
		catch (Exception ex)
		{
			SubscriptionException e = new SubscriptionException(
					ISubscriptionErrorResult.SubscriptionErrorType.UNABLE_TO_ENCODE_URL_PATH, ex,
					new ServerStatusInfo(new TableauErrorCode(-313980902), TableauErrorSource.System,
							TableauStatusCode.INTERNAL));
			e.addParam("Path", path);
			throw e;
		}
	}

	/**
	 * Inserts a localized "workbook" or "view" word into the footer template, or an empty string
	 * when no target was resolved.
	 */
	String constructDefaultSubscriptionFooterString()
	{
		String contentType = "";
		if (m_workbook != null)
		{
			contentType = m_localizedStrings.get("subscriptions.subscribed_workbook", m_language);
		}
		else if (m_customizedViews.size() > 0 || m_view != null)
		{
			contentType = m_localizedStrings.get("subscriptions.subscribed_view", m_language);
		}

		return m_localizedStrings.get("subscriptions.subscribed_footer", m_language, contentType);
	}

	/**
	 * Turns each view id's exception into an error result. Every result shares the same parameter
	 * map, in which only PDF_LIMIT_EXCEEDED gets the size limit in megabytes. Because empty
	 * messages are replaced by the class name, the Scanner always has a first line to read;
	 * "Timeout\nat x" becomes "Timeout".
	 */
	private Map<Integer, ISubscriptionErrorResult>
	convertPrinterExceptionsToSubscriptionErrorResults(Map<Integer, Exception> exceptions)
	{
		Map<Integer, ISubscriptionErrorResult> subscriptionErrorResults =
				new HashMap<Integer, ISubscriptionErrorResult>();
		Map<ISubscriptionErrorResult.SubscriptionErrorType, Object[]> messageParameters =
				new HashMap<ISubscriptionErrorResult.SubscriptionErrorType, Object[]>();
		messageParameters.put(ISubscriptionErrorResult.SubscriptionErrorType.PDF_LIMIT_EXCEEDED, getLimitExceededMessageParameters());
		for (Map.Entry<Integer, Exception> entry : exceptions.entrySet())
		{
			int viewId = entry.getKey();
			Exception exc = entry.getValue();

			// Only the first line of the message is used; without a message the exception class name is used
			String message = exc.getMessage();
			if (message == null || message.isEmpty())
			{
				message = exc.getClass().getName();
			}

			subscriptionErrorResults.put(viewId,
					SubscriptionErrorResult.fromException(exc,
							new Scanner(message).nextLine(),
							messageParameters));
		}

		return subscriptionErrorResults;
	}

	/**
	 * A one-element array holding the configured limit in megabytes, the single format argument of
	 * the limit-exceeded message.
	 */
	private Object[] getLimitExceededMessageParameters()
	{
		Object[] limitExceededParameters = new Object[1];
		limitExceededParameters[0] = m_app.getInt(MAX_ATTACHMENT_SIZE_MB_CONFIG);
		return limitExceededParameters;
	}

	/**
	 * Must be called before buildEmail: buildOutputTypes then leaves PDF out and
	 * checkPreviousPdfFailure writes the error entry. clearSubscriptionEmailBuilder does not reset
	 * it, so it also applies to later builds on this instance.
	 */
	public void ignorePdfAttachments(Exception exc)
	{
		m_pdfAttachmentException = exc;
	}

	/**
	 * Delegates to EmailPrinter with this builder's clock, start time and total budget. Workbook
	 * printing passes the total budget as the per-print value, and view printing passes the
	 * per-view value.
	 */
	@VisibleForTesting
	int calculateTimeoutForNextPrint(int printTimeoutSeconds)
	{
		return EmailPrinter.calculateTimeoutForNextPrint(m_clock, m_subscriptionStartTimeMillis,
				m_totalSubscriptionTimeoutSeconds, printTimeoutSeconds);
	}

	/**
	 * The constant order does not matter; printer order comes from the order in which
	 * buildOutputTypes adds the types.
	 */
	enum SubscriptionEmailOutputTypes
	{
		Image, Pdf
	}
}
