package com.elverel.vqlweb;
import com.elverel.core.user.auth.RequiredOAuthScopes;
import com.elverel.domain.exceptions.InvalidSessionException;
import com.elverel.domain.exceptions.NotFoundException;
import com.elverel.domain.user.auth.OAuthScopes;
import com.elverel.domain.vizsnapshot.exceptions.VizSnapshotNotFoundException;
import com.elverel.domain.vizsnapshot.exceptions.VizSnapshotPermissionException;
import com.elverel.domain.vizsnapshot.exceptions.VizSnapshotSaveFailedException;
import com.elverel.instrumentation.Instrumented;
import com.elverel.model.vizql.exception.offlineview.OfflineModeUnavailableException;
import com.elverel.model.vizql.exception.vizexport.SheetImageApiAuthException;
import com.elverel.model.vizql.exception.vizexport.SheetImageApiException;
import com.elverel.model.vizql.exception.vizexport.UnexpectedSheetImageApiException;
import com.elverel.nativeapi.exceptions.ServerRenderingNotFoundException;
import java.io.BufferedReader;
import java.io.IOException;
import java.lang.management.ManagementFactory;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.catalina.connector.ClientAbortException;
import org.springframework.http.MediaType;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.ExceptionHandler;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;

/**
 * Maps exceptions raised by request handlers to HTTP error responses, and receives Content
 * Security Policy violation reports.
 */
@Controller
@RequiredOAuthScopes({OAuthScopes.VIEWS_EMBED})
public class RequestMapper {

    // When several handlers here could match a thrown exception, Spring picks the one whose
    // declared type is closest to it.
    @ExceptionHandler(value={UnexpectedSheetImageApiException.class})
    @Instrumented("api.vqlweb.exception.UnexpectedSheetImage")
    public void handleUnexpectedSheetImageException(UnexpectedSheetImageApiException e, HttpServletRequest req, HttpServletResponse res) throws Exception {
        this.logException(e, req, res);
        // Fixed 500 with no message, so the exception text never reaches the client.
        res.sendError(500);
    }

    @ExceptionHandler(value={SheetImageApiException.class})
    @Instrumented("api.vqlweb.exception.SheetImage")
    public void handleSheetImageException(SheetImageApiException e, HttpServletRequest req, HttpServletResponse res) throws Exception {
        this.logException(e, req, res);
        // Status and message both come from the exception, unlike the fixed 500 used for the other
        // sheet image exceptions.
        res.sendError(e.getHttpStatusCode(), e.getMessage());
    }

    @ExceptionHandler(value={SheetImageApiAuthException.class})
    @Instrumented("api.vqlweb.exception.SheetImageApiAuth")
    public void handleSheetImageApiAuthException(SheetImageApiAuthException e, HttpServletRequest req, HttpServletResponse res) throws Exception {
        this.logException(e, req, res);
        res.sendError(500);
    }

    @ExceptionHandler(value={OfflineModeUnavailableException.class})
    @Instrumented("api.vqlweb.exception.OfflineUnavailableDisabled")
    public void handleOfflineModeUnavailableException(OfflineModeUnavailableException e, HttpServletRequest req, HttpServletResponse res) throws Exception {
        this.logException(e, req, res);
        // 501 signals that offline mode is unavailable rather than that the request failed.
        res.sendError(501);
    }

    @ExceptionHandler(value={NotFoundException.class})
    @Instrumented("api.vqlweb.exception.handleNotFoundException")
    public void handleNotFoundException(NotFoundException e, HttpServletRequest req, HttpServletResponse res) throws Exception {
        this.logException(e, req, res);
        res.sendError(404);
    }

    @ExceptionHandler(value={VizSnapshotNotFoundException.class})
    @Instrumented("api.vqlweb.exception.handleVizSnapshotNotFoundException")
    public void handleVizSnapshotNotFoundException(VizSnapshotNotFoundException e, HttpServletRequest req, HttpServletResponse res) throws Exception {
        this.logException(e, req, res);
        res.sendError(404);
    }

    @ExceptionHandler(value={VizSnapshotSaveFailedException.class})
    @Instrumented("api.vqlweb.exception.handleVizSnapshotSaveFailedException")
    public void handleVizSnapshotSaveFailedException(VizSnapshotSaveFailedException e, HttpServletRequest req, HttpServletResponse res) throws Exception {
        this.logException(e, req, res);
        res.sendError(500, "Viz Snapshot could not be saved");
    }

    // Browsers send these reports on their own, without a CSRF token, so CSRF validation is
    // skipped.
    @RequestMapping(value={"/csp-report"}, method={RequestMethod.POST})
    @Instrumented("api.csp.reportViolation")
    @SkipCsrfValidation
    public void logCspReport(HttpServletRequest req, HttpServletResponse res) throws Exception {
        // Declared outside the try so the finally block can close it; it stays null if getReader
        // throws.
        BufferedReader requestReader = null;
        StringBuilder contentString = new StringBuilder();
        try {
            String line;
            requestReader = req.getReader();
            // readLine drops line terminators, so a multi-line body is joined with no separators.
            while ((line = requestReader.readLine()) != null) {
                contentString.append(line);
            }

            // The report body is logged only at debug level; otherwise just a bodiless warning is
            // logged for each report.
            if (log.isDebugEnabled()) {
                log.debug("Content Security Policy violation report: " + contentString.toString());
            } else {
                log.warn("Content Security Policy violation report");

            }
        } catch (IOException ioexception) {
            log.error("Content Security Policy violation report could not be read", ioexception);
            res.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
            // Returning here keeps the success response from being written after the error has
            // been sent.
            return;
        } finally {
            if (requestReader != null) {
                requestReader.close();
            }
        }
        res.getWriter().write("<html><head>Content Security Policy report POSTed.</head></html>");
        res.setContentType(MediaType.TEXT_HTML.getType());
        res.setStatus(HttpServletResponse.SC_OK);
    }

    @ExceptionHandler(value={VizSnapshotPermissionException.class})
    @Instrumented("api.vqlweb.exception.handleVizSnapshotPermissionException")
    public void handleVizSnapshotSavePermissionException(VizSnapshotPermissionException e, HttpServletRequest req, HttpServletResponse res) throws Exception {
        this.logException(e, req, res);
        res.sendError(401, "You do not have permission to save this snapshot image. A snapshot will be saved only if previously allowed.");
    }

    @ExceptionHandler(value={ServerRenderingNotFoundException.class})
    @Instrumented("api.vqlweb.exception.handleServerRenderingNotFoundException")
    public void handleSeverRenderingNotFoundException(ServerRenderingNotFoundException e, HttpServletRequest req, HttpServletResponse res) throws Exception {
        this.logException(e, req, res);
        res.sendError(404);
    }

    @ExceptionHandler(value={ClientAbortException.class})
    @Instrumented("api.vqlweb.exception.ClientAbortException")
    public void handleClientAbortException(ClientAbortException e, HttpServletRequest req, HttpServletResponse res) {
        // No response is sent because the client has already disconnected; the abort is only
        // logged, and only at debug level.
        if (log.isDebugEnabled()) {
            // The runtime bean name identifies the JVM that logged the abort.
            log.debug(ManagementFactory.getRuntimeMXBean().getName() + " -- " + "Client aborted connection while http response was being written '" + e + "'");
        }
    }

    @ExceptionHandler(value={InvalidSessionException.class})
    @Instrumented("api.vqlweb.exception.InvalidSessionException")
    public void handleInvalidSessionException(InvalidSessionException e, HttpServletRequest req, HttpServletResponse res) throws Exception {
        String logMsg = "Invalid session used on request. Request will result in 401 to have client repair their session";
        // The cause is logged only when present, so the warning never carries a null throwable.
        if (e.getCause() != null) {
            log.warn(logMsg, e.getCause());
        } else {
            log.warn(logMsg);
        }

        // The 401 tells the client to repair its session before retrying.
        res.sendError(HttpServletResponse.SC_UNAUTHORIZED);
    }

}
