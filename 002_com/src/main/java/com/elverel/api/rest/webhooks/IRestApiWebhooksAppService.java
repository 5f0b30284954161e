/*
 * Defines the REST-facing webhook operations: create, query, read, update, delete and test. Each
 * receives the API version and the authenticated subject, and each may throw any Exception.
 */
package com.elverel.api.rest.webhooks;

import com.elverel.api.rest.util.RestApiVersion;
import com.elverel.api.rest.viewmodels.TsResponse;
import com.elverel.api.rest.viewmodels.WebhookType;
import com.elverel.domain.PagingParams;
import com.elverel.domain.user.IAuthenticatedUser;

public interface IRestApiWebhooksAppService {

    public TsResponse createWebhook(RestApiVersion restApiVersion, IAuthenticatedUser subject, WebhookType webhook) throws Exception;
    /**
     * Only the list query takes paging parameters; the other calls address one webhook by id.
     */
    public TsResponse queryWebhooks(RestApiVersion restApiVersion, IAuthenticatedUser subject, PagingParams pagingParams) throws Exception;
    public TsResponse readWebhook(RestApiVersion restApiVersion, IAuthenticatedUser subject, String webhookId) throws Exception;
    public TsResponse updateWebhook(RestApiVersion restApiVersion, IAuthenticatedUser subject, String webhookId, WebhookType webhook) throws Exception;
    /**
     * Unlike the other operations, delete returns no TsResponse.
     */
    public void deleteWebhook(RestApiVersion restApiVersion, IAuthenticatedUser subject, String webhookId) throws Exception;
    public TsResponse testWebhook(RestApiVersion restApiVersion, IAuthenticatedUser subject, String webhookId) throws Exception;
}
