/*
 * Handles the bootstrap request by parsing its parameters with BootstrapHelper, run through the
 * injected bootstrap request handler. BootstrapHelper gets the parameter map, session id,
 * User-Agent header, user and system user service. A result with zero chunks is turned into an
 * exception before anything is written. Otherwise the result is streamed as chunked binary, with a
 * new session id exposed in a header when one was issued.
 */
package com.elverel.controller.vizql.handler;

import com.google.common.base.Strings;
import com.elverel.controller.vizql.util.BootstrapHelper;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.domain.user.ISystemUserService;
import com.elverel.model.vizql.service.handler.IRequestHandler;
import com.elverel.model.vizql.service.session.BootstrapParams;
import com.elverel.model.vizql.service.session.BootstrapResponse;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class BootstrapHttpHandler implements IHttpRequestHandler {

    protected final Logger m_logger = LoggerFactory.getLogger(BootstrapHttpHandler.class);

    private final IRequestHandler<BootstrapResponse, BootstrapParams> m_bootstrapHandler;
    private final ISystemUserService m_systemUserService;

    @Autowired
    public BootstrapHttpHandler(IRequestHandler<BootstrapResponse, BootstrapParams> bootstrapHandler,
        ISystemUserService systemUserService) {
        m_bootstrapHandler = bootstrapHandler;
        m_systemUserService = systemUserService;
    }

    @Override
    public void handleRequest(IAuthenticatedUser authUser, String sessionId,
            HttpServletRequest request, HttpServletResponse response) throws Exception {

        // The header is passed as is, so it is null when the client sends no User-Agent.
        String userAgent = request.getHeader("User-Agent");
        BootstrapParams params = BootstrapHelper.parseParams(request.getParameterMap(), sessionId,
                userAgent, authUser, m_systemUserService);

        BootstrapResponse bootstrapResponse = m_bootstrapHandler.handleRequest(authUser, params);

        // The check runs before any header or byte is written, so an empty bootstrap fails with an
        // exception instead of a successful empty body.
        throwOnEmptyResponse(bootstrapResponse);

        writeResponse(bootstrapResponse, response);
    }


    private static void throwOnEmptyResponse(BootstrapResponse bootstrapResponse) {
    long worldUpdateChunkCount = bootstrapResponse.getChunksSize();
    // Zero chunks is the only case rejected; any positive count is written out.
    if (worldUpdateChunkCount == 0L) {
        throw new IllegalStateException("Bootstrap empty.");
            }
        }

    private static void writeResponse(BootstrapResponse bootstrapResponse, HttpServletResponse response) throws IOException {
        response.setContentType("application/octet-stream");
        response.setHeader("Transfer-Encoding", "chunked");

        String newSessionId = bootstrapResponse.getNewSessionId();
        // The header is added only for a non-null, non-empty id, so a response without a new
        // session carries no X-Session-Id.
        if (!Strings.isNullOrEmpty(newSessionId)) {
            response.setHeader("X-Session-Id", newSessionId);
        }

        response.setCharacterEncoding("UTF-8");
        // Headers and encoding are set before this call because writing to the output stream can
        // commit the response, after which header changes would be lost.
        bootstrapResponse.writeTo(response.getOutputStream());
    }

}
