/*
 * Before a controller method runs, this interceptor resolves that method's API registry entry and
 * records its team alias as the "ApiOwner" attribute on the current monitoring transaction. The
 * injected resolver is its only state. Handlers that are not controller methods pass through
 * untouched.
 */
package com.elverel.api.shared;

import com.vallalor.modules.apiregistry.ApiRegistry;
import com.elverel.api.util.ApiRegistryResolver;
import com.elverel.frameworks.monitoringshim.Monitoring;

import java.lang.reflect.Method;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.web.method.HandlerMethod;
import org.springframework.web.servlet.handler.HandlerInterceptorAdapter;

/**
 * This class is used to set the ApiOwner attribute for NewRelic
 */
@Component
public class NewRelicApiOwnershipInterceptor extends HandlerInterceptorAdapter {

    private ApiRegistryResolver m_apiRegistryResolver;

    @Autowired
    public NewRelicApiOwnershipInterceptor(ApiRegistryResolver apiRegistryResolver) {
        m_apiRegistryResolver = apiRegistryResolver;
    }

    public boolean preHandle(HttpServletRequest request, HttpServletResponse response,
                             Object handler) {
        if (handler instanceof HandlerMethod) {
            Method apiMethod = ((HandlerMethod) handler).getMethod();
            ApiRegistry registryInfo = m_apiRegistryResolver.resolve(apiMethod);
            Monitoring.setAttribute("ApiOwner", registryInfo.teamAlias());
        }
        // Returning true lets every request continue, because this interceptor only tags the
        // transaction.
        return true;
    }
}
