package com.elverel.core.user.auth;

import com.elverel.core.util.IRemoteIP;
import com.elverel.domain.user.auth.RemoteIPChain;

import javax.servlet.http.HttpServletRequest;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * This is a convenience wrapper for returning an initialized RemoteIPChain instance.
 *
 */
@Component
public class RemoteIPChainResolver {
    private final IRemoteIP m_remoteIP;

    /**
     * @param remoteIP - remote IP logic is in core
     */
    @Autowired
    public RemoteIPChainResolver(final IRemoteIP remoteIP) {
        m_remoteIP = remoteIP;
    }

    /**
     * Returns a remote IP chain with information populated from the http servlet request.
     * @param request - incoming spring-mvc http request
     * @return - a RemoteIPChain
     */
    public RemoteIPChain resolveRemoteIpChain(final HttpServletRequest request) {
        // Pure delegation. The chain's contents, and how forwarded addresses are read, are decided
        // entirely by IRemoteIP.
        return m_remoteIP.createRemoteIPChain(request);
    }
}
