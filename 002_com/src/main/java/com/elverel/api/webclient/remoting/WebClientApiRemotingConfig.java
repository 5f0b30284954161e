/*
 * Builds the Spring beans for the web client API: the map from method name to proxy and the
 * serializers it uses. webClientApiMethodMap gathers every bean annotated with
 * WebClientApiMethodCollection and reads feature flags. It also builds the interceptor factory
 * list from configuration, then hands all of it to a new RemoteCallProxyBuilder. Any scan failure,
 * such as a repeated method name, is thrown out of bean creation.
 */
package com.elverel.api.webclient.remoting;

import com.vallalor.core.config.IAppConfig;
import com.elverel.api.util.ApiRegistryResolver;
import com.elverel.core.FeatureFlags;
import com.elverel.core.user.auth.OAuthScopeAccessChecker;
import com.elverel.domain.site.ISiteService;
import com.elverel.domain.user.IAuthenticatedRequestContext;
import com.elverel.tokenbucket.ITokenBucketFactory;
import com.elverel.webclient.WebClientApiMethodCollection;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.ListableBeanFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

/**
 * Defines remote proxy objects for all beans that have the {@link WebClientApiMethodCollection} annotation.
 */
@Configuration
public class WebClientApiRemotingConfig {

    private static final Logger LOGGER = LoggerFactory.getLogger(WebClientApiRemotingConfig.class);

    @Bean
    // we need service from Tokenbuckets config in some factories constructors
    @Autowired
    public Map<String, IRemoteCallProxy> webClientApiMethodMap(IAppConfig app, ITokenBucketFactory tokenBucketFactory,
                                                               ISiteService siteService, ListableBeanFactory beanFactory,
                                                               IAuthenticatedRequestContext authenticatedRequestContext,
                                                               ApiRegistryResolver apiRegistryResolver, WebClientSerializer webClientSerializer,
                                                               OAuthScopeAccessChecker oAuthScopeAccessChecker) {
        LOGGER.info("Initializing Webclient API method map");
        // Only the bean instances are scanned and their bean names are dropped, so method names
        // must be unique across all of these beans.
        Map<String, Object> beans = beanFactory.getBeansWithAnnotation(WebClientApiMethodCollection.class);
        Map<String, Boolean> featureFlags = FeatureFlags.getFeatureFlags(app, true);

        List<ICallInterceptorFactory> factories = getInterceptorFactories(app, siteService, tokenBucketFactory, authenticatedRequestContext, oAuthScopeAccessChecker);
        return new RemoteCallProxyBuilder(factories, featureFlags,
                apiRegistryResolver, webClientSerializer).collectMethods(beans.values());
    }

    private static List<ICallInterceptorFactory> getInterceptorFactories(IAppConfig app, ISiteService siteService, ITokenBucketFactory tokenBucketFactory, IAuthenticatedRequestContext authReqContxt,
                                                                         OAuthScopeAccessChecker oAuthScopeAccessChecker) {
        // Factory order becomes interceptor order on every proxy, so for a method that gets both,
        // the authenticated-user interceptor runs before throttling.
        List<ICallInterceptorFactory> factories = new ArrayList<>();
        factories.add(new AuthenticatedUserCallInterceptorFactory(
                /*permitExplicitTicket:*/ app.getBool("wgserver.unrestricted_ticket"),
                siteService,
                authReqContxt,
                oAuthScopeAccessChecker));
        // When this setting is false, no factory reads @Throttled, so those annotations have no
        // effect.
        if (app.getBool("vizportal.web_api.throttling.enabled")) {
            factories.add(new ThrottlingCallInterceptorFactory(tokenBucketFactory));
        }
        return factories;
    }

    @Bean
    @Autowired
    public HttpWebClientSerializer httpWebClientSerializer(WebClientSerializer webClientSerializer) {
        return new HttpWebClientSerializer(webClientSerializer);
    }

    @Bean
    public WebClientSerializer webClientSerializer(IAppConfig app) {
        // The setting is read once here and passed to the constructor, so the serializer keeps the
        // value it was built with.
        boolean includeErrorMessage = app.getBool("vizportal.webclient.include_error_message");
        return new WebClientSerializer(includeErrorMessage);
    }

}
