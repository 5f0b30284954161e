package com.elverel.controller.vizql.handler;

import com.elverel.domain.user.IAuthenticatedUser;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Request handlers are responsible for parsing the parameters in the URL or
 * posted json, invoking the correct business logic, and writing a response
 * to the outputstream of the servlet response.
 */
public interface IHttpRequestHandler {

    /**
     * Handles a vizql ui request.
     *
     * @param authUser The user making the request.
     * @param sessionId The session id.
     * @param request The incoming HTTP request
     * @param response The outgoing HTTP response
     */
    public void handleRequest(IAuthenticatedUser authUser, String sessionId, HttpServletRequest request,
            HttpServletResponse response) throws Exception;
}
