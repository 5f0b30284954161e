package com.elverel.vqlweb;
import com.elverel.core.user.auth.RequiredOAuthScopes;
import com.elverel.domain.user.auth.OAuthScopes;
import com.elverel.instrumentation.Instrumented;
import com.elverel.model.vizql.exception.BadPasswordException;
import com.elverel.model.vizql.exception.MissingViewException;
import com.elverel.model.vizql.exception.SiteMismatchException;
import com.elverel.model.vizql.exception.SiteUnavailableException;
import com.elverel.model.vizql.exception.TrustedTicketFailedException;
import com.elverel.model.vizql.exception.WrappedTableauException;
import com.elverel.model.vizql.exception.mobileauthoring.MobileAuthoringUnsupportedException;
import com.elverel.model.vizql.session.SessionBusyException;
import com.elverel.nativeapi.exceptions.ConnectivityException;
import com.elverel.nativeapi.exceptions.DataSourceException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import org.springframework.stereotype.Controller;
import org.springframework.web.HttpRequestMethodNotSupportedException;
import org.springframework.web.bind.MissingServletRequestParameterException;
import org.springframework.web.bind.annotation.ExceptionHandler;
import org.springframework.web.servlet.ModelAndView;

/**
 * Controller for VizQL web requests.
 * Each exception handler runs through the instrumentation aspect.
 */
@RequiredOAuthScopes(OAuthScopes.VIEWS_EMBED)
@Controller
public class RequestMapper {

    /**
     * The shared handler receives a plain Exception whose cause is the mobile-authoring exception,
     * not that exception itself.
     */
    @ExceptionHandler(MobileAuthoringUnsupportedException.class)
    @Instrumented("api.vqlweb.exception.MobileAuthoringUnsupported")
    public ModelAndView handleMobileAuthoringUnsupportedException(MobileAuthoringUnsupportedException e,
                                                            HttpServletRequest request,
                                                            HttpServletResponse response) throws Exception {
        // Wrap the exception
        Exception wrappedException = new Exception(e);
        // Then use the default handler for this new exception
        return handleDefaultOrItemNotFoundException(wrappedException, request, response, null);
    }

    /**
     * A null cause or a cause that is an Error or other non-Exception Throwable is not unwrapped;
     * the wrapper itself is rethrown instead.
     */
    @ExceptionHandler(WrappedTableauException.class)
    @Instrumented("api.vqlweb.exception.WrappedTableau")
    public ModelAndView handleWrappedTableauException(WrappedTableauException e,
                                                HttpServletRequest request,
                                                HttpServletResponse response) throws Exception {
        // Rethrow inner exception so that the proper exception handler takes effect.
        Throwable cause = e.getCause();
        if (cause instanceof Exception) {
            // Whichever handler here is declared for the cause's own type then receives it, so a
            // wrapped SiteMismatchException, for example, ends up in handleSiteMismatchException.
            throw (Exception) cause;
        }
        throw e;
    }

    @ExceptionHandler(ConnectivityException.class)
    @Instrumented("api.vqlweb.exception.Connectivity")
    public void handleConnectivityException(ConnectivityException e,
                                        HttpServletRequest request,
                                        HttpServletResponse response)
            throws Exception {
        // This handler returns void, so any ModelAndView the shared handler returns is dropped
        // here, unlike in the ModelAndView handlers below.
        handleDefaultOrItemNotFoundException(e, request, response, null);
    }

    @ExceptionHandler(DataSourceException.class)
    @Instrumented("api.vqlweb.exception.DataSource")
    public void handleDataSourceException(DataSourceException e,
                                    HttpServletRequest request,
                                    HttpServletResponse response)
            throws Exception {
        // Same as the connectivity handler: the returned ModelAndView is discarded.
        handleDefaultOrItemNotFoundException(e, request, response, null);
    }

    @ExceptionHandler(SessionBusyException.class)
    @Instrumented("api.vqlweb.exception.SessionBusy")
    public void handleSessionBusyException(SessionBusyException e,
                                        HttpServletRequest request,
                                        HttpServletResponse response)
            throws Exception {
        // Same as the connectivity handler: the returned ModelAndView is discarded.
        handleDefaultOrItemNotFoundException(e, request, response, null);
    }

    @ExceptionHandler(MissingViewException.class)
    @Instrumented("api.vqlweb.exception.MissingView")
    public ModelAndView handleMissingViewException(MissingViewException e,
                                            HttpServletRequest request,
                                            HttpServletResponse response)
                                                    throws Exception {
        return handleDefaultOrItemNotFoundException(e, request, response, null);
    }

    @ExceptionHandler(MissingServletRequestParameterException.class)
    @Instrumented("api.vqlweb.exception.MissingServletRequestParameter")
    public ModelAndView handleMissingServletRequestParameterException(
            MissingServletRequestParameterException e,
            HttpServletRequest request,
            HttpServletResponse response) throws Exception {
        // A missing request parameter goes to the bad-request path, not the item-not-found path
        // used by most handlers here.
        return handleDefaultOrBadRequest(e, request, response, null);
    }

    @ExceptionHandler(TrustedTicketFailedException.class)
    @Instrumented("api.vqlweb.exception.TrustedTicketFailed")
    public ModelAndView handleTrustedTicketFailedException(TrustedTicketFailedException e,
                                                    HttpServletRequest request,
                                                    HttpServletResponse response)
            throws Exception {
        return handleDefaultOrItemNotFoundException(e, request, response, null);
    }

    @ExceptionHandler(SiteMismatchException.class)
    @Instrumented("api.vqlweb.exception.SiteMismatch")
    public void handleSiteMismatchException(SiteMismatchException e,
                                    HttpServletRequest request,
                                    HttpServletResponse response)
            throws Exception {
        // The returned ModelAndView is discarded because this handler returns void.
        handleDefaultOrItemNotFoundException(e, request, response, null);
    }

    @ExceptionHandler(SiteUnavailableException.class)
    @Instrumented("api.vqlweb.exception.SiteUnavailable")
    public void handleSiteUnavailableException(SiteUnavailableException e,
                                        HttpServletRequest request,
                                        HttpServletResponse response)
            throws Exception {
        // The returned ModelAndView is discarded because this handler returns void.
        handleDefaultOrItemNotFoundException(e, request, response, null);
    }

    @ExceptionHandler(HttpRequestMethodNotSupportedException.class)
    @Instrumented("api.vqlweb.exception.HttpRequestMethodNotSupported")
    public ModelAndView handleHttpRequestNotSupportedException(HttpRequestMethodNotSupportedException e,
                                   HttpServletRequest request,
                                   HttpServletResponse response)
            throws Exception {
        // This is the only handler that passes its own message text; every other call passes null.
        return handleDefaultOrBadRequest(e, request, response, "Method not supported");
    }

    @ExceptionHandler(BadPasswordException.class)
    @Instrumented("api.vqlweb.exception.BadPassword")
    public void  handleBadPasswordException(BadPasswordException e,
                                                  HttpServletRequest request,
                                                  HttpServletResponse response)
            throws Exception {
        boolean isPasswordReset = e.isPasswordReset();
        // When the password is being reset, the handler returns without calling any shared
        // handler, so nothing further is written to the response here.
        if (!isPasswordReset) {
            handleDefaultOrItemNotFoundException(e, request, response, null);
        }
    }
}
