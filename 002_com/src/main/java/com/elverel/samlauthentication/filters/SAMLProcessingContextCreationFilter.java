/*
 * For the length of the filter chain, stores the request URI, the query string, the RelayState
 * parameter and the remote IP chain in SAMLProcessingContextHolder. The context is cleared in
 * finally, whether the chain returns or throws.
 */
package com.elverel.samlauthentication.filters;

import com.elverel.core.util.IRemoteIP;
import com.elverel.samlauthentication.model.SAMLProcessingContextHolder;

import java.io.IOException;
import java.util.Objects;

import javax.servlet.FilterChain;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.web.filter.OncePerRequestFilter;

/**
 * Sets up the SAMLProcessingContext so that any code invoked further down the chain can access it.
 */
public class SAMLProcessingContextCreationFilter extends OncePerRequestFilter {

    /**
     * Name of the request parameter copied into the context.
     */
    static final String RELAY_STATE = "RelayState";

    private final IRemoteIP m_remoteIP;

    public SAMLProcessingContextCreationFilter(final IRemoteIP remoteIP) {
        m_remoteIP = remoteIP;
    }

    @Override
    protected void doFilterInternal(final HttpServletRequest request,
                                    final HttpServletResponse response,
                                    final FilterChain filterChain) throws ServletException, IOException {
        try {
            // A missing query string or RelayState is stored as "" rather than null.
            SAMLProcessingContextHolder.createContext(request.getRequestURI(),
                    Objects.toString(request.getQueryString(), ""),
                    Objects.toString(request.getParameter(RELAY_STATE), ""),
                    m_remoteIP.createRemoteIPChain(request));
            filterChain.doFilter(request, response);
        } finally {
            // The context is cleared even when the chain throws, so a later request cannot see
            // this request's values.
            SAMLProcessingContextHolder.clearContext();
        }
    }

  /**
   * Returning false makes the filter also run on error dispatches, so error handling can read the
   * context.
   */
  @Override
  protected boolean shouldNotFilterErrorDispatch() {
    return false;
  }
}
