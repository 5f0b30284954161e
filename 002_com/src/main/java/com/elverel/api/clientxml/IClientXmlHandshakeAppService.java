/*
 * Contract between the client XML layer and its handshake service: callers pass in request data,
 * and for the handshake also the servlet exchange, and get back view models ready for XML
 * marshalling.
 */
package com.elverel.api.clientxml;

import com.elverel.api.clientxml.viewmodels.Authinfo;
import com.elverel.api.clientxml.viewmodels.ErrorViewModel;
import com.elverel.api.clientxml.viewmodels.SystemStatusViewModel;
import com.elverel.core.localization.LanguageCode;
import com.elverel.domain.user.IAuthenticatedUser;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.xml.bind.JAXBElement;

/**
 * Application service behind the client XML handshake: API version discovery, system status and
 * error responses.
 */
public interface IClientXmlHandshakeAppService {

    /**
     * Receives the servlet request and response alongside the parsed client values, and the API
     * version arrives as a boxed Double.
     */
    Authinfo performHandshake(IAuthenticatedUser user, ClientType clientType, String dateTime, Double api,
                              String fullKeychainKey, LanguageCode languageCode, String siteUrlNamespace,
                              HttpServletRequest request, HttpServletResponse response) throws Exception;

    /**
     * The JAXBElement carries the element name, so the view model can be marshalled as a root
     * element.
     */
    JAXBElement<SystemStatusViewModel> getSystemStatus(String fullKeychainKey, String datetime) throws Exception;

    /**
     * Declares no checked exceptions, unlike the other two methods.
     */
    JAXBElement<ErrorViewModel> createErrorResponse(int code, String message, String detail, String requestId,
                                                    LanguageCode languageCode);
}
