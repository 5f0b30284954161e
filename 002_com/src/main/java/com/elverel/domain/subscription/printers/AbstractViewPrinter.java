/*
 * Renders subscribed views into email content and leaves the actual export and embedding to
 * subclasses through getOutputFile and addOutput. printView skips views it has already seen, then
 * impersonates the recipient under the site's service process user. It checks permissions and the
 * timeout, exports the view, and appends either the output or a localized error, followed by the
 * view name and URL. Timing and size go to New Relic and the log, and failures go to monitoring.
 * getImages, deleteAttachments and isEmpty later read the attachments and error results held by
 * EmailPrinter.
 */
package com.elverel.domain.subscription.printers;

import com.newrelic.api.agent.NewRelic;
import com.elverel.core.localization.ILocalizedStrings;
import com.elverel.core.localization.LanguageCode;
import com.elverel.core.localization.LocaleCode;
import com.elverel.domain.ExportFile;
import com.elverel.domain.authorization.IAuthorizationService;
import com.elverel.domain.content.customizedviews.ICustomizedView;
import com.elverel.domain.content.util.IUrlProvider;
import com.elverel.domain.content.views.IView;
import com.elverel.domain.content.workbooks.IWorkbookService;
import com.elverel.domain.notifications.ImageEmailAttachment;
import com.elverel.domain.notifications.email.IEmailAttachment;
import com.elverel.domain.subscription.ISubscriptionErrorResult;
import com.elverel.domain.subscription.exceptions.SubscriptionErrorCode;
import com.elverel.domain.subscription.exceptions.SubscriptionException;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.domain.user.IUser;
import com.elverel.domain.user.IUserService;
import com.elverel.domain.vizexport.exceptions.ExportViewException;
import com.elverel.frameworks.monitoringshim.Monitoring;
import com.elverel.server.status.reporting.ServerStatusInfo;
import com.elverel.server.status.reporting.TableauErrorCode;
import com.elverel.server.status.reporting.TableauErrorSource;
import com.elverel.server.status.reporting.TableauStatusCode;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang.StringEscapeUtils;
import org.springframework.util.StopWatch;

public abstract class AbstractViewPrinter extends EmailPrinter
{
	/**
	 * Prefix for the monitoring attribute names and the response-time metric name built in this
	 * class.
	 */
	private final static String NEWRELIC_PREFIX = "LastView_";
	private final static String NEWRELIC_ERROR_PREFIX = NEWRELIC_PREFIX + "Error_";

	/**
	 * Ids of every view this printer has tried, whether or not the attempt succeeded. It drives
	 * deduplication, isEmpty and countUniqueViewsAttempted.
	 */
	final Set<Integer> m_printedAlready;
	final Date m_minDataTime;
	
	protected final IWorkbookService m_workbookService;

    public AbstractViewPrinter(final StringBuilder emailHtml,
                               final StringBuilder emailText,
                               final Date minDataTime,
                               final IAuthorizationService authorizationService,
                               final IUserService userService,
                               final ILocalizedStrings localizedStrings,
                               final IWorkbookService workbookService,
                               final IUrlProvider viewUrlProvider)
    {
        super(emailHtml,
              emailText,
              authorizationService,
              userService,
              localizedStrings,
              viewUrlProvider);
        m_minDataTime = minDataTime;
        m_printedAlready = new HashSet<Integer>();
        m_workbookService = workbookService;
    }

    /**
     * Prints a single view (sheet) to a file, to eventually be placed
     * in an email.  If the view printing fails the error text will instead
     * be appended to the email in place of the file embed.
     * 
     * The boolean result indicates if this method generates content that
     * is user specific.
     */
    public boolean printView(final IUser recipient,
                             final IView view,
                             final ICustomizedView cv,
                             final LocaleCode locale,
                             final LanguageCode language,
                             final int timeout,
                             final boolean retryIfDataServerUnavailable,
                             final int pageOrientationOrdinal,
                             final int pageSizeOptionOrdinal)
    {
    	// A repeated view returns false, so it is not embedded twice in one email and is reported
    	// as adding no user-specific content.
    	if (m_printedAlready.contains(view.getId()))
		{
			// This view was already printed.
			return false;
		}

        // The id is recorded before any work, so a view whose export failed, or was rethrown for
        // retry, is still skipped on a later call to this printer.
        m_printedAlready.add(view.getId());

        StopWatch stopwatch = new StopWatch(String.format("%s printer for view %s", getViewType(), view.getName()));
        stopwatch.start("Print View");

        final int siteId = view.getSiteId();
        // The export runs as the recipient, impersonated from the site's service process user, so
        // the output reflects what that recipient may see.
        final IAuthenticatedUser processServiceUser = m_authorizationService.getAuthenticatedServiceProcessUser(siteId);
		final IAuthenticatedUser authenticatedUser = m_authorizationService.impersonateUser(processServiceUser, recipient.getId());

     	final String viewUrl = getViewUrl(view, cv);

        // Starts true, so every failure path reports user-specific content; only a successful
        // export can set it to false through isUserSpecific.
        boolean contentHasUserReferences = true;
        File exportFile = null;
     	try
     	{
            verifyViewEmailPermissions(view, recipient.getId());

            verifyTimeout(view, timeout);        
		
            final ExportFile sheetFile = getOutputFile(authenticatedUser, view, cv, locale, language, timeout, pageOrientationOrdinal, pageSizeOptionOrdinal);
			exportFile = sheetFile.getExportFile();
            contentHasUserReferences = sheetFile.isUserSpecific();
			addOutput(exportFile, view.getName(), viewUrl);

            // The file size is -1 when the export gave no file or the file is missing on disk.
            addMetricsToNewRelicAndLog(getViewType(), view.getName(), (exportFile != null && exportFile.exists()) ?  exportFile.length() : -1, cv);
     	}

	    catch (final ExportViewException e)
        {
        	// Only a data server outage can be retried. When retry is allowed, the exception goes
        	// back to the caller. Otherwise it is wrapped as a DATA_SERVER_UNAVAILABLE
        	// subscription error and printed like any other failure.
        	if (e.getFailureCause() == ExportViewException.Cause.DataServerUnavailable)
        	{
        		if (retryIfDataServerUnavailable)
        		{
        			// Rethrow so that this can be retried.
    				throw e;
        		}
        		else
        		{
        			final SubscriptionException subex = new SubscriptionException(SubscriptionErrorCode.DATA_SERVER_UNAVAILABLE, e.getMessage(), e.getServerStatusInfo());
        			processAndPrintError(recipient, view, language, viewUrl, exportFile, subex);
        		}
        	}
        	else
        	{
        		processAndPrintError(recipient, view, language, viewUrl, exportFile, e);
        	}
        }
	    catch (final Exception e)
	    {
	    	processAndPrintError(recipient, view, language, viewUrl, exportFile, e);
        }

        // Output the view name and URL
        printViewInfo(view, viewUrl);

        stopwatch.stop();

        // getLastTaskName and getLastTaskTimeMillis refer to the single "Print View" task started
        // above, so the metric records the whole print time.
        NewRelic.recordResponseTimeMetric("/EmailPrinter/" + NEWRELIC_PREFIX + stopwatch.getLastTaskName(),
                                          stopwatch.getLastTaskTimeMillis());

        m_logger.info(stopwatch.toString());

        return contentHasUserReferences;
    }

	/**
	 * A timeout of zero or less fails the view before any export, with a deadline-exceeded status
	 * and the view name as a parameter. The catch in printView turns this into printed error text.
	 */
	private void verifyTimeout(final IView view, final int timeout) 
    {
        if (timeout <= 0)
        {
    	    final SubscriptionException e = new SubscriptionException(ISubscriptionErrorResult.SubscriptionErrorType.SUBSCRIPTION_RENDERING_VIEW_TIMEOUT,
    	    		new ServerStatusInfo(new TableauErrorCode(-1103259798), TableauErrorSource.System, TableauStatusCode.DEADLINE_EXCEEDED));
    		e.addParam("ViewName", view.getName());
    		throw e;
    	}
    	
	}

	/**
	 * Sends the failure to monitoring first, then prints the localized error message,
	 * HTML-escaped, in place of the view's output.
	 */
	private void processAndPrintError(final IUser recipient, final IView view, final LanguageCode language,
			final String viewUrl, File exportFile, final Exception e) 
    {
    	// Record view generation error metrics.
        processGenerationError(view, e);

        printErrorText(recipient, view.getId(), viewUrl, exportFile,  StringEscapeUtils.escapeHtml(getLocalizedErrorMessage(view, language)), e);
	}

    /**
     * Records the generation error with monitoring.
     */
    private void processGenerationError(final IView view, final Exception exc)
    {
        // The keys carry the exception message and the view name, so each recorded failure can be
        // traced to a view.
        final Map<String, Object> errorParams = new HashMap<String, Object>();
        errorParams.put("LastView_Error_Type", "Generation failed");
        errorParams.put("LastView_Error_Exception", exc.getMessage());
        errorParams.put("LastView_Error_ViewName", view.getName());
        Monitoring.recordException(exc, errorParams);
    }

    private void addMetricsToNewRelicAndLog(final String viewType, final String viewName, final long fileSize, final ICustomizedView cv) 
    {
        // Records whether a customized view was used, as the text "true" or "false".
        final String customViews = Boolean.toString(cv != null);

    	// Create metrics
        Monitoring.setAttribute(NEWRELIC_PREFIX + viewType + "Name", viewName);
        Monitoring.setAttribute(NEWRELIC_PREFIX + viewType + "FileSize", fileSize);
        Monitoring.setAttribute(NEWRELIC_PREFIX + viewType + "CustomViews", customViews);
        m_logger.info("Successfully rendered {} for view {} - size: {} bytes, custom views: {}", getViewType(), viewName, fileSize, customViews);
	}

	/**
	 * Writes only to the plain-text body: the name on one line, then the URL followed by a blank
	 * line.
	 */
	public void printViewInfo(final IView view, final String viewUrl)
    {
        m_emailText.append(view.getName()).append('\n');
    	m_emailText.append(viewUrl).append("\n\n");
    }

    protected abstract ExportFile getOutputFile(final IAuthenticatedUser authenticatedUser, final IView view, final ICustomizedView cv, final LocaleCode locale, final LanguageCode language, final int timeout, final int pageOrientationOrdinal, final int pageSizeOptionOrdinal);

    protected abstract void addOutput(final File exportFile, final String name, final String viewUrl);
    
    /**
     * Deletes the file behind each collected attachment, so it should run only after the email no
     * longer needs them.
     */
    public void deleteAttachments()
    {
    	for (IEmailAttachment attachment : m_attachments)
    	{
	    	attachment.deleteFile();
    	}
    }
	
	/**
     * @return The image attachments
     */
	public List<ImageEmailAttachment> getImages()
	{
		// Keeps only the image attachments, in their original order; other attachment types are
		// left out.
		final List<ImageEmailAttachment> images = new ArrayList<ImageEmailAttachment>();
    	for (IEmailAttachment attachment : m_attachments)
    	{
    		if (attachment instanceof ImageEmailAttachment)
    		{
    			images.add((ImageEmailAttachment)attachment);
    		}
    	}

    	return images;
	}

	public abstract String getName();

	/**
	 * True only when no view was tried and no error result was recorded.
	 */
	public Boolean isEmpty() {
		return (m_printedAlready.size() == 0 && m_errorResults.size() == 0);
	}
	
	/**
	 * Counts distinct view ids tried, including repeats that were skipped only once and views that
	 * failed.
	 */
	public int countUniqueViewsAttempted() {
		return m_printedAlready.size();
	}

    /* Defined by subclasses */
    
	protected abstract String getLocalizedErrorMessage(final IView view, final LanguageCode language);

	protected abstract String getViewType();
}
