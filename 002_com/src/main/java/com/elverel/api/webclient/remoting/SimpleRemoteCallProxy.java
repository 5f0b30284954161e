/*
 * Binds one exposed method to its bean and runs each call in two phases. validate runs each
 * interceptor in array order, then asks each parameter provider for its argument. Access checks,
 * throttling and payload parsing can therefore all reject a call before anything is invoked.
 * validate then returns a deferred call that reflects into the target with those arguments. The
 * response writer and registry info are fixed at construction and only read back.
 */
package com.elverel.api.webclient.remoting;

import com.fasterxml.jackson.databind.ObjectWriter;
import com.vallalor.modules.apiregistry.ApiRegistry;
import com.elverel.domain.exceptions.InvalidSessionException;
import com.elverel.domain.exceptions.ThrottledApiException;
import com.elverel.server.status.reporting.ServerStatusInfo;
import com.elverel.server.status.reporting.TableauErrorCode;
import com.elverel.server.status.reporting.TableauErrorSource;
import com.elverel.server.status.reporting.TableauRuntimeException;
import com.elverel.server.status.reporting.TableauStatusCode;

import java.lang.reflect.Method;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class SimpleRemoteCallProxy implements IRemoteCallProxy {
    final Object m_target;
    final Method m_method;
    final ICallInterceptor[] m_interceptors;
    final IParameterProvider[] m_providers;
    final ObjectWriter m_objectWriter;
    private ApiRegistry m_apiRegistryInfo;

    private final static Logger LOGGER = LoggerFactory.getLogger(SimpleRemoteCallProxy.class);

    SimpleRemoteCallProxy(Object target, Method method, ICallInterceptor[] interceptors, IParameterProvider[] providers, ObjectWriter objectWriter, ApiRegistry registryInfo){
        m_target = target;
        m_method = method;
        m_interceptors = interceptors;
        m_providers = providers;
        m_objectWriter = objectWriter;
        m_apiRegistryInfo = registryInfo;
    }

    @Override
    public String getName() {
        return m_method.getName();
    }

    /**
     * Get the team that owns this remote proxy
     * @return the team alias for the team that owns this remoted method
     */
    @Override
    public String getOwner() {
        // Reads the team alias from the registry info resolved for this method when the proxy was
        // built.
        return m_apiRegistryInfo.teamAlias();
    }

    @Override
    public IValidCall validate(HttpCallContext callContext)
        throws IllegalArgumentException, InvalidSessionException, ThrottledApiException {
        // Interceptors run before arguments are prepared, so a rejected or throttled call never
        // parses its payload. An exception from either step leaves validate without returning a
        // call.
        runInterceptors(callContext);
        Object[] args = prepareArgs(callContext);
        // The arguments are captured now, so running the returned call later uses exactly these
        // values with no further checks.
        return () -> {
            try {
                LOGGER.info("WebClient API: Calling " + m_method.getName());
                // An exception thrown by the target method itself is not caught here;
                // Method.invoke wraps it in InvocationTargetException.
                return m_method.invoke(m_target, args);
            } catch (IllegalAccessException ex) {
                LOGGER.error("Could not access " + m_method.getName() + ", it must be public.", ex);
                throw new TableauRuntimeException(new ServerStatusInfo(
                        new TableauErrorCode(-1364685918),
                        TableauErrorSource.NeedsClassification,
                        TableauStatusCode.UNKNOWN), ex);
            } catch (IllegalArgumentException ex) {
                // Reaching this means the argument values did not fit the method signature, even
                // though the providers were built from that signature.
                LOGGER.error("The proxied call to " + m_method.getName() + " failed after being validated. " +
                       "This should have been caught in validation. " +
                       "There is a bug in proxy preparation/validation logic.", ex);
                throw new TableauRuntimeException(new ServerStatusInfo(
                        new TableauErrorCode(944011142),
                        TableauErrorSource.NeedsClassification,
                        TableauStatusCode.UNKNOWN), ex);
            }
        };
    }

    @Override
    public ObjectWriter getResponseWriter() {
        return m_objectWriter;
    }

    private void runInterceptors(HttpCallContext callContext){
        for(ICallInterceptor i: m_interceptors){
            i.beforeInvoke(callContext, m_target, m_method);
        }

    }

    private Object[] prepareArgs(HttpCallContext callContext){
        int len = m_providers.length;
        Object[] params = new Object[len];
        // Argument i comes from provider i, the same order createParameterProviders used.
        // Providers are asked in index order, so an earlier provider's exception stops the later
        // ones.
        for(int ndx = 0; ndx != len; ndx++){
            IParameterProvider provider = m_providers[ndx];
            params[ndx] = provider.getParameter(callContext);
        }
        return params;
    }
}
