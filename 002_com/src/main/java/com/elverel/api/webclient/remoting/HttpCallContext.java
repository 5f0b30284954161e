/*
 * Holds everything about one HTTP remote call: the servlet request and response, the parsed JSON
 * call body, and caller data that is worked out only when first asked for. The method name comes
 * from the body's "method" field. Parameters come from its "params" object, which is looked up
 * once, at construction. The user, localization and remote IP chain each come from a supplier
 * wrapped in a memoizing cache, and localization reuses the cached user. A call target can record
 * a response user with setUser, and the handler reads it afterwards to set or clear the session
 * cookie.
 */
package com.elverel.api.webclient.remoting;

import com.fasterxml.jackson.databind.JsonNode;
import com.elverel.core.util.UserAgentUtils;
import com.elverel.domain.LocalizationInfo;
import com.elverel.domain.exceptions.LoginFailedException;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.domain.user.auth.RemoteIPChain;

import java.util.function.Function;
import java.util.function.Supplier;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class HttpCallContext implements IRequestContext, IResponseContext {
	/**
	 * A null value can mean either not set or set to null. m_userSet tells them apart, so
	 * setUser(null) still counts as set and leads the handler to pass a null session token.
	 */
	private IAuthenticatedUser m_responseUser = null;

    private boolean m_userSet = false;

	private static final String METHOD = "method";
	private static final String PARAMETERS = "params";

	final JsonNode m_callDataNode;
    final JsonNode m_paramsNode;
	private final HttpServletResponse m_servletResponse;
	private final HttpServletRequest m_servletRequest;

	private Supplier<IAuthenticatedUser> m_userResolver;
	private Supplier<LocalizationInfo> m_locResolver;
	private Supplier<RemoteIPChain> m_remoteIpChainResolver;


	public HttpCallContext(
			HttpServletRequest request,
			HttpServletResponse response,
			JsonNode callInput,
			Supplier<IAuthenticatedUser> getCurrentUser,
			Function<IAuthenticatedUser, LocalizationInfo> getLocInfo,
	        Supplier<RemoteIPChain> getRemoteIPChain) {
		m_callDataNode = callInput;
        // With a null body, m_paramsNode stays null, and getParameterNode then returns null for
        // every name.
        m_paramsNode = callInput == null ? null : callInput.get(PARAMETERS);

		m_servletResponse = response;
		m_servletRequest = request;
		
		m_userResolver = new ResolverCache<IAuthenticatedUser>(getCurrentUser);
		// The lambda calls getUser() only when localization is first requested. That runs the user
		// resolver at this point if nothing has run it yet, and both results are then cached.
		m_locResolver = new ResolverCache<LocalizationInfo>((() -> getLocInfo.apply(getUser())));
		m_remoteIpChainResolver = new ResolverCache<RemoteIPChain>(getRemoteIPChain);
	}

	@Override
	public void setUser(IAuthenticatedUser user) {
		m_responseUser = user;
		m_userSet = true;
	}
	
	@Override
	public boolean getIsMobileRequest() {
	    return UserAgentUtils.isMobile(getUserAgent(), m_servletRequest.getParameterMap());
	}
	
	@Override
    public String getUserAgent() {
        return m_servletRequest.getHeader("user-agent");
    }

	boolean wasUserSet() {
		return m_userSet;
	}

	IAuthenticatedUser getResponseUser() {
		return m_responseUser;
	}
	
	public HttpServletRequest getHttpServletRequest() {
		return m_servletRequest;
	}
	
	public HttpServletResponse getHttpServletResponse()	{
		return m_servletResponse;
	}

	@Override
	public IAuthenticatedUser getUser() throws LoginFailedException {
		return m_userResolver.get();
	}


	@Override
    public LocalizationInfo getLocalizationInfo() {
	    return m_locResolver.get();
	}

	@Override
	public RemoteIPChain getRemoteIPChain() { return m_remoteIpChainResolver.get(); }

	@Override
	public String getMethodName() {
		if (m_callDataNode == null)	{
			return null;
		}

		JsonNode methodNode = m_callDataNode.get(METHOD);
		// A missing key and an explicit JSON null both give null. Any other node goes through
		// asText, so {"method": 5} gives "5".
		if (methodNode == null || methodNode.isNull()) {
			return null;
		}
		else {
			return methodNode.asText();
		}
	}

    @Override
    public JsonNode getParameterNode(String parameterName) {
        if (m_paramsNode == null) {
            return null;
        }

        return m_paramsNode.get(parameterName);
    }

    /**
     * Memoizes the wrapped supplier's first result, including null, so a resolver that returns
     * null is not called again. If the resolver throws, m_isResolved stays false and the next
     * get() calls it again.
     */
    private static class ResolverCache<T> implements Supplier<T> {
        private T m_cache;
        private boolean m_isResolved = false;
        private Supplier<T> m_resolver;
        
        public ResolverCache(Supplier<T> resolver) {
            m_resolver = resolver;
            m_cache = null;
        } 

        @Override
        public T get() {
            if (!m_isResolved) {
                m_cache = m_resolver.get();
                m_isResolved = true;
            }
            return m_cache;
        }
    }
}
