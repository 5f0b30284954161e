/*
 * Builds and sends the client redirect that ends an OAuth authorization step. One instance holds
 * the response wrapper, the client redirect URI and the optional state value, and either
 * sendAuthCodeRedirect or sendErrorRedirect adds query parameters to that URI before redirecting
 * through the wrapper.
 */
package com.elverel.api.support;

import com.elverel.app.vizportal.oauth.impl.OAuthErrorType;
import com.elverel.web.utils.SafeRedirectHttpServletResponse;

import java.io.IOException;
import java.net.URISyntaxException;

import org.apache.commons.lang.StringUtils;
import org.apache.http.client.utils.URIBuilder;

public class OAuthRedirector {
   private final SafeRedirectHttpServletResponse m_response;
   private final String m_redirectUri;
   private final String m_state;

   public OAuthRedirector(SafeRedirectHttpServletResponse response, String redirectUri, String state) {
      this.m_response = response;
      this.m_redirectUri = redirectUri;
      this.m_state = state;
   }

   public void sendAuthCodeRedirect(String authCode) throws IOException, URISyntaxException {
      // URIBuilder parses m_redirectUri, so a malformed URI throws URISyntaxException before any
      // redirect is sent; setParameter replaces a code parameter already present in the URI rather
      // than adding a second one.
      URIBuilder clientRedirectUriBuilder = (new URIBuilder(this.m_redirectUri)).setParameter("code", authCode);
      // State is echoed back only when it is non-empty; null or "" leaves the parameter out
      // entirely.
      if(StringUtils.isNotEmpty(this.m_state)) {
         clientRedirectUriBuilder.setParameter("state", this.m_state);
      }

      String clientRedirectUri = clientRedirectUriBuilder.build().toString();
      this.m_response.sendRedirect(clientRedirectUri);
   }

   public void sendErrorRedirect(OAuthErrorType error) throws IOException, URISyntaxException {
      URIBuilder clientRedirectUriBuilder = (new URIBuilder(this.m_redirectUri)).setParameter("error", error.getErrorString());
      // error_description is added only when the error type has one; a type without a description
      // yields just error plus, when it is set, state.
      if(error.getErrorDescription().isPresent()) {
         clientRedirectUriBuilder.setParameter("error_description", error.getErrorDescription().get());
      }

      if(StringUtils.isNotEmpty(this.m_state)) {
         clientRedirectUriBuilder.setParameter("state", this.m_state);
      }

      String clientRedirectUri = clientRedirectUriBuilder.build().toString();
      this.m_response.sendRedirect(clientRedirectUri);
   }
}
