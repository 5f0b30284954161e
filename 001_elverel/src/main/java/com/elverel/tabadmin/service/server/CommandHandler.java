/*
 * Jetty handler that reads the "method" request parameter and dispatches it. A zip download is
 * gated only by a trusted host token. Every other method first has to pass the worker-host check
 * from RemoteIP; processMethod then sends it to the token service or to ZiplogsExecutor, and
 * setupResponse writes the ServerResponse JSON. The token service is shared state: a worker host
 * gets a token through getTrustedHostToken, and that token later authorizes downloadZiplogFile.
 * The download and ZiplogsExecutor coordinate through the executor's in-progress flag.
 */
package com.elverel.tabadmin.service.server;

import com.elverel.core.tabadmin.ExitCode;
import com.elverel.core.util.RemoteIP;
import com.elverel.tabadmin.service.data.ServerResponse;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Map;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.io.IOUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.eclipse.jetty.server.Request;
import org.eclipse.jetty.server.handler.AbstractHandler;
import org.springframework.context.ApplicationContext;

public class CommandHandler extends AbstractHandler
{

    /**
     * Name of the operation on a ziplog to perform.
     */
    private static final String METHOD_REQUEST_PARAMETER = "method";

    private static final Log LOGGER = LogFactory.getLog(CommandHandler.class);
    private final RemoteIP m_remoteip;
    private final TrustedHostTokenService m_tokenService;

    public CommandHandler(ApplicationContext applicationContext) {
        // Builds the process-wide Ruby adapter and its help warm-up before any request is served;
        // a failed warm-up throws out of this constructor.
        TabadminRubyAdapter.init();
        m_remoteip = applicationContext.getBean(RemoteIP.class);
        // Tokens are valid for 30 seconds and at most 100 may be held at once. Expired tokens
        // still count toward the 100 until the purge, which runs every 300 seconds.
        m_tokenService = new TrustedHostTokenService(100, 30, 300);
    }

    @Override
    public void handle(final String target,
                       final Request baseRequest,
                       final HttpServletRequest request,
                       final HttpServletResponse response) throws IOException,
        ServletException {
        try {
            String method = request.getParameter(METHOD_REQUEST_PARAMETER);
            // Strip line breaks before logging to avoid log injection.
            String loggedMethod = method == null ? null : method.replaceAll("[\n\r]", "");
            LOGGER.info("Start handling method : \"" + loggedMethod + "\"");
            Map<String, String[]> parameterMap = request.getParameterMap();
            
            // Checked before the worker-host test, so a download's only gate is the token; tokens
            // themselves are issued only through the worker-host path.
            if(Method.DOWNLOAD_ZIPLOG_FILE.getMethod().equals(method)) {
                // Make sure request is from a trusted host using token passed in parameter.
                downloadZiplogFile(response, parameterMap);
                return;
            }
            
            try {
                // Exceptions from processMethod and setupResponse are also caught here, so any
                // failure on this path ends in 403.
                boolean isRequestFromWorkerHost = m_remoteip.requestIsFromWorker(request);
                
                if(isRequestFromWorkerHost) {
                    setupResponse(response, processMethod(method, parameterMap));
                    LOGGER.info("Completed handling method  : \"" + loggedMethod + "\"");
                } else {
                    LOGGER.info("Non-trusted host tries to call the service.");
                    response.setStatus(HttpServletResponse.SC_FORBIDDEN);
                }
            } catch (Exception e) {
                LOGGER.error("Failed to identify if request was from "
                    + "worker host ", e);
                response.setStatus(HttpServletResponse.SC_FORBIDDEN);
            }
        } finally {
            // Done in finally so the request is marked handled even when an IOException escapes
            // from the download path.
            baseRequest.setHandled(true);
        }
    }

    /**
     * Let user download file if user is calling this api from trusted worker
     * host using trusted host token passed in request parameters from user.
     * @param response - {@link HttpServletResponse} response object.
     * @param parameterMap - request parameter map.
     * @throws IOException 
     */
    private void downloadZiplogFile(final HttpServletResponse response,
                            final Map<String, String[]> parameterMap) throws IOException {
        FileInputStream fis = null;
        OutputStream out = null;
        
        // A missing token gives 403 with an empty body, whereas an invalid token also writes
        // "Forbidden.".
        if(parameterMap.get("trusted_host_token") == null) {
            LOGGER.warn("Trusted token was not found in request");
            response.setStatus(HttpServletResponse.SC_FORBIDDEN);
            return;
        }
        
        // Only the first value is checked. The token is not removed after use, so it stays
        // reusable until its 30 seconds run out.
        if (!m_tokenService.isValidToken(parameterMap.get("trusted_host_token")[0])) {
            LOGGER.warn("Non Trusted token found");
            response.setStatus(HttpServletResponse.SC_FORBIDDEN);
            response.getWriter().println("Forbidden.");
            return;
        }
        
        // Claims the shared flag so the zip is not read while another ziplog operation holds it.
        // If the claim fails, the caller gets the same 404 as for a missing file.
        if (ZiplogsExecutor.getInstance().m_isZiplogFileOperationInProgress
            .compareAndSet(false, true)) {
            try {
                File inputFile = new File(FileLocations.TEMP_FILES_DIRECTORY,
                    "remote_logs.zip");
                fis = new FileInputStream(inputFile);
                response.setContentType("application/zip");
                response.setHeader("Content-Disposition",
                    "attachment; filename=logs.zip");
                out = response.getOutputStream();

                LOGGER.info("Start downloading file " + inputFile.getPath());
                // copyLarge streams the file through a buffer, so the whole zip never sits in
                // memory.
                IOUtils.copyLarge(fis, out);
                response.setStatus(HttpServletResponse.SC_OK);
            } catch (FileNotFoundException e) {
                LOGGER.error("failed to download file ", e);
                response.setStatus(HttpServletResponse.SC_NOT_FOUND);
                response.getWriter().println("File not found.");
            } finally {
                // Released on every exit from the claimed branch, so a later download or ziplog
                // operation can claim the flag again.
                ZiplogsExecutor.getInstance().m_isZiplogFileOperationInProgress
                    .set(false);
                IOUtils.closeQuietly(out);
                IOUtils.closeQuietly(fis);
            }
        } else {
            LOGGER
                .info("zip log file operation in progress cannot download the file now");
            response.setStatus(HttpServletResponse.SC_NOT_FOUND);
            response.getWriter().println("File not found.");
        }
    }

    ServerResponse processMethod(final String method,
                                          final Map<String, String[]> parameterMap) {
        ZiplogsExecutor ziplogsExecutor = ZiplogsExecutor.getInstance();
        ServerResponse result = null;
        // An unknown or null method falls through to a FAILURE response, which setupResponse still
        // sends with HTTP 200.
        if (Method.GET_TRUSTED_HOST_TOKEN.getMethod().equals(method)) {
            // If token method call then just return a new token.
            result = new ServerResponse();
            // getNewToken throws once 100 tokens are held, and handle turns that into a 403.
            result.setData(m_tokenService.getNewToken());
        } else if (Method.GET_ZIPLOG_FILE_INFO.getMethod().equals(method)) {
            result = ziplogsExecutor.getZiplogFileInfo();
        } else if (Method.DELETE_ZIPLOG_FILE.getMethod().equals(method)) {
            result = ziplogsExecutor.deleteZiplogFile();
        } else if (Method.ZIPLOGS.getMethod().equals(method)) {
            result = ziplogsExecutor.ziplogs(parameterMap);
        } else {
            result = new ServerResponse(ExitCode.FAILURE);
            String methodName = method;
            if (methodName == null) {
                methodName = "null";
            }
            // Strip line breaks to avoid log injection.
            String sanitizedMethod = methodName.replaceAll("[\n\r]", "");
            // Caps the logged name at 100 characters. For length 40, 99 > 39 holds and all 40
            // characters are kept; for length 150 the test fails and substring(0, 100) is used.
            LOGGER.error("Method not supported : \""
                + sanitizedMethod.substring(0,
                    99 > sanitizedMethod.length() - 1 ? sanitizedMethod.length()
                        : 100) + "\"");
        }
        return result;
    }

    private void setupResponse(final HttpServletResponse response,
                               final ServerResponse results) {
        response.setContentType("text/html;charset=utf-8");
        // Status 200 is sent whatever exit code the JSON carries; callers must read exit_code to
        // learn the outcome.
        response.setStatus(HttpServletResponse.SC_OK);
        try {
            response.getWriter().println(results.toJson());
        } catch (IOException e) {
            // The status was already set to 200, so a failed write leaves the client with an empty
            // 200 response.
            LOGGER.error("Failed to write the response to request", e);
        }
    }


    /**
     * Internal methods available as REST api.
     * 
     */
    public enum Method {
        /**
         * Each string is the exact, case-sensitive value that the method parameter is compared
         * against.
         */
        DOWNLOAD_ZIPLOG_FILE ("downloadZiplogFile"),
        GET_ZIPLOG_FILE_INFO ("getZiplogFileInfo"),
        DELETE_ZIPLOG_FILE ("deleteZiplogFile"),
        ZIPLOGS ("ziplogs"),
        GET_TRUSTED_HOST_TOKEN ("getTrustedHostToken");
        
        private String m_method;
        Method(final String method) {
            m_method = method;
        }
        public String getMethod() {
            return m_method;
        }
    }
}
