/*
 * Serves workbook files for download over GET under /v1/workbooks: the current workbook by its
 * URL, or a stored version by a combined identifier. Each handler asks the injected IRemoteIP for
 * the server URL and caller IP and passes them, with the user, site and extract flag, to the web
 * client REST service, which returns the file and its download name. The handler then sets the
 * content type, a Content-Disposition built from the User-Agent and filename, and an X-SENDFILE
 * header naming the file's absolute path; the body itself is never written here. The two injected
 * collaborators are the only state the handlers share.
 */
package com.elverel.api.webclient.rest.workbooks;

import com.vallalor.modules.apiregistry.ApiRegistry;
import com.elverel.api.webclient.rest.IWebClientRestService;
import com.elverel.api.webclient.rest.util.VersionIdentifier;
import com.elverel.api.webclient.rest.util.WebClientRestControllerHelper;
import com.elverel.core.user.WithAuthenticatedUser;
import com.elverel.core.user.auth.RequiredOAuthScopes;
import com.elverel.core.util.IRemoteIP;
import com.elverel.domain.FileData;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.domain.user.auth.OAuthScopes;
import com.elverel.instrumentation.Instrumented;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.annotation.PostConstruct;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestHeader;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@ApiRegistry(teamAlias = "ssasContentManagement")
@RestController
@RequestMapping(value = "/v1/workbooks", method = RequestMethod.GET)
public class WorkbooksRestController {

    protected final Logger m_logger = LoggerFactory.getLogger(WorkbooksRestController.class);

    /**
     * Looks up the file to send; each handler makes exactly one call to it per request.
     */
    private final IWebClientRestService m_webClientRestService;
    /**
     * Supplies the server URL and caller IP that both handlers pass on to the service.
     */
    private final IRemoteIP m_remoteIP;

    @Autowired
    public WorkbooksRestController(final IWebClientRestService workbookHTTPService, final IRemoteIP remoteIP) {
        m_webClientRestService = workbookHTTPService;
        m_remoteIP = remoteIP;
    }

    @PostConstruct
    public void setUp() throws Exception {
        m_logger.info("Workbooks WebClient REST controller started successfully.");
    }

    /**
     * The user may be absent, since required=false; the service call still receives whatever user
     * was resolved.
     */
    @Instrumented("api.webClientRest.getWorkbook")
    @RequestMapping(value = "/{workbookUrl}", produces = "application/x-twb")
    @WithAuthenticatedUser(required=false, allowRestrictedTrustedAuth=true)
    @RequiredOAuthScopes(OAuthScopes.VIEWS_EMBED_DOWNLOAD)
    public void getWorkbook(final HttpServletRequest request, final HttpServletResponse response,
                            @RequestHeader("User-Agent") final String userAgent, final IAuthenticatedUser user,
                            @PathVariable final String workbookUrl,
                            @RequestParam(":site") final String siteUrlNamespace,
                            @RequestParam(value = "noExtract", required = false, defaultValue = "false") final Boolean noExtract,
                            @RequestParam(value = "formatVersion", required = false) String formatVersion) throws Exception {

        m_logger.debug("Request for ({}) received", workbookUrl);

        // noExtract defaults to false, so extract is true unless the caller sends noExtract=true.
        boolean extract = !noExtract;

        final String requestUrl = m_remoteIP.getServerUrl(request);
        final String remoteIP = m_remoteIP.getRemoteIp(request);

        final FileData workbookFileData = m_webClientRestService.getWorkbookFile(user, workbookUrl, siteUrlNamespace,
                                                                                 extract, requestUrl, remoteIP, formatVersion);

        String filename = workbookFileData.getFilename();

        //Replacing the old version name from the param to the actual numerical value
        if (formatVersion != null && !formatVersion.isEmpty()) {
            // Splits the filename into a stem and an extension that starts with 't'. For example,
            // "Sales.twbx" gives group(1) "Sales" and group(2) "twbx"; a name without such an
            // extension keeps its original form.
            Pattern p = Pattern.compile("^(.*)\\.(t\\w+)$");
            Matcher m = p.matcher(filename);
            if (m.find()) {
                // Only the leading digits of formatVersion count as its major number. A value with
                // no leading digit, such as "x1", skips the prefix step but is still appended to
                // the filename.
                Pattern p2 = Pattern.compile("^\\d+");
                Matcher m2 = p2.matcher(formatVersion);
                if (m2.find()) {
                    //Version format starting from 20.x version; for backward compatibility
                    Integer majorFormatVersion = Integer.parseInt(m2.group());
                    // For example, "18.1" has major 18 and becomes "2018.1", while "10.5" has
                    // major 10 and stays as it is.
                    if (majorFormatVersion >= 18) {
                        formatVersion = "20" + formatVersion;
                    }
                }
                // Uses the possibly prefixed version. "Sales.twbx" with formatVersion "18.1"
                // becomes "Sales_v2018.1.twbx".
                filename = m.group(1) + "_v" + formatVersion + "." + m.group(2);
            }
        }

        // Both this header and the disposition must be set before the response is committed, since
        // the handler returns without writing a body.
        response.setHeader("Content-Type", "application/x-twb");

        WebClientRestControllerHelper.setContentDisposition(response, userAgent, filename, "workbook");

        // Hand the file over for download via the X-SENDFILE header
        response.setHeader("X-SENDFILE", workbookFileData.getFile().getAbsolutePath());
    }

    /**
     * Unlike getWorkbook, this handler sends the filename exactly as the service returns it, with
     * no format-version rewriting.
     */
    @Instrumented("api.webClientRest.getWorkbookVersion")
    @RequestMapping(value = "/history/{workbookVersionIdentifier}", produces = "application/x-twb")
    public void getWorkbookVersion(final HttpServletRequest request,
                                   final HttpServletResponse response,
                                   @RequestHeader("User-Agent") final String userAgent,
                                   final IAuthenticatedUser user,
                                   @PathVariable final String workbookVersionIdentifier,
                                   @RequestParam(":site") final String siteUrlNamespace,
                                   @RequestParam(value = "noExtract", required = false, defaultValue = "false") final Boolean noExtract) throws Exception {
        final VersionIdentifier wvi;
        // The parsed url() and version() fill both the debug log and the service call, so the path
        // variable is not used again after this line.
        wvi = VersionIdentifier.parse(workbookVersionIdentifier);

        m_logger.debug("Request for workbook version for workbook {} version number {} received", wvi.url(), wvi.version());

        boolean extract = !noExtract;

        final String requestUrl = m_remoteIP.getServerUrl(request);
        final String remoteIP = m_remoteIP.getRemoteIp(request);

        // Takes the same arguments as getWorkbookFile except formatVersion, with the version
        // number added after the site namespace.
        final FileData workbookVersionFileData = m_webClientRestService.getWorkbookVersionFile(user,
                                                                                               wvi.url(),
                                                                                               siteUrlNamespace,
                                                                                               wvi.version(),
                                                                                               extract,
                                                                                               requestUrl,
                                                                                               remoteIP);

        response.setHeader("Content-Type", "application/x-twb");

        WebClientRestControllerHelper.setContentDisposition(response, userAgent, workbookVersionFileData.getFilename(), "workbook");

        // Hand the file over for download via the X-SENDFILE header
        response.setHeader("X-SENDFILE", workbookVersionFileData.getFile().getAbsolutePath());
    }
}
