/*
 * Sends user quota increase orders to the subscription manager REST service, and is active only
 * when features.OSMClient is configured. The constructor reads the service credentials once and
 * builds a Basic authorization header that every request reuses. expandUserQuota wraps the
 * requested increase with the caller's site identifier and user details. It posts the order to the
 * configured base URL plus the quota path and returns the decoded response body.
 */
package com.elverel.domain.online.services;

import com.vallalor.core.config.IAppConfig;
import com.elverel.core.spring.ConditionalOnAppConfiguration;
import com.elverel.domain.online.subscription.ExpandUserQuotaResponse;
import com.elverel.domain.online.subscription.RequestingUser;
import com.elverel.domain.online.subscription.ServerSiteIdentifier;
import com.elverel.domain.online.subscription.UserQuotaIncrease;
import com.elverel.domain.online.subscription.UserQuotaIncreaseOrder;
import com.elverel.domain.site.ISiteService;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.sitesaml.webutils.client.RestTemplateFactory;

import java.nio.charset.Charset;
import java.util.Base64;

import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.stereotype.Service;
import org.springframework.web.client.RestTemplate;

/**
 * Client for OSM REST APIs
 */

@Service
@ConditionalOnAppConfiguration(key = "features.OSMClient")
public class OnlineSubscriptionManagerClient implements IOnlineSubscriptionManagerClient {

    private IAppConfig m_app;
    private ISiteService m_siteService;
    private RestTemplate m_rest;
    private HttpHeaders m_headers;

    private static final String EXPAND_USER_QUOTA_PATH = "/api/v1/commerce/expandUserQuotas";

    public OnlineSubscriptionManagerClient(IAppConfig app, ISiteService siteService) {
        m_app = app;
        m_siteService = siteService;
        m_headers = new HttpHeaders();
        m_rest = new RestTemplateFactory().build();

        // The credentials are joined as user:password, converted to US-ASCII bytes and
        // Base64-encoded, which is the Basic scheme's format. Characters outside ASCII are
        // replaced during the byte conversion.
        String encodedCredentials = Base64.getEncoder().encodeToString(
                String.join(":", m_app.getString("osm.user"), m_app.getString("osm.password"))
                        .getBytes(Charset.forName("US-ASCII")));
        m_headers.add("Authorization", String.join(" ", "Basic", encodedCredentials));

    }

    @Override
    public ExpandUserQuotaResponse expandUserQuota(IAuthenticatedUser user, UserQuotaIncrease userQuotaIncrease) {
        UserQuotaIncreaseOrder order = buildUserQuotaIncreaseOrder(user, userQuotaIncrease);
        HttpEntity<UserQuotaIncreaseOrder> entity = new HttpEntity<>(order, m_headers);

        // The base URL is read on every call, unlike the credentials, which are read once. getBody
        // can be null when the service answers without a body.
        ExpandUserQuotaResponse response = m_rest.postForEntity(
                m_app.getString("osm.baseUrl") + EXPAND_USER_QUOTA_PATH,
                entity, ExpandUserQuotaResponse.class).getBody();
        return response;
    }

    private UserQuotaIncreaseOrder buildUserQuotaIncreaseOrder(
            IAuthenticatedUser user, UserQuotaIncrease userQuotaIncrease) {
        ServerSiteIdentifier serverSiteIdentifier = buildServerSiteIdentifier(user);
        RequestingUser requestingUser = buildRequestingUser(user);
        return new UserQuotaIncreaseOrder(serverSiteIdentifier, userQuotaIncrease, requestingUser);
    }

    private RequestingUser buildRequestingUser(IAuthenticatedUser user) {
        String email = user.getEmail();
        String userLuid = user.getUser().getLuid();
        String name = user.getName();
        return new RequestingUser(name, email, userLuid);
    }

    private ServerSiteIdentifier buildServerSiteIdentifier(IAuthenticatedUser user) {
        String serverSiteLuid = m_siteService.getSite(user).getLuid();
        // Uses the same saas.logical_server_instance_id key that ClientFactory passes to the
        // fulfillment client.
        String podName = m_app.getString("saas.logical_server_instance_id");
        return new ServerSiteIdentifier(podName, serverSiteLuid);
    }

}
