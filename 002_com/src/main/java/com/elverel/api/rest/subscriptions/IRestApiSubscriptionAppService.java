/*
 * Declares the REST operations for creating, listing, reading, updating and deleting subscriptions
 * for an authenticated user, each returning a TsResponse built for the requested API version.
 */
package com.elverel.api.rest.subscriptions;

import com.elverel.api.rest.util.RestApiVersion;
import com.elverel.api.rest.viewmodels.SubscriptionType;
import com.elverel.api.rest.viewmodels.TsResponse;
import com.elverel.domain.PagingParams;
import com.elverel.domain.user.IAuthenticatedUser;

public interface IRestApiSubscriptionAppService {

	TsResponse createSubscription(RestApiVersion requestedRestApiVersion,
			IAuthenticatedUser user, SubscriptionType subscriptionData);

	/**
	 * Unlike the other operations, delete takes no API version and returns nothing.
	 */
	void deleteSubscription(IAuthenticatedUser user, String subscriptionId);

	/**
	 * PagingParams chooses which page of the user's subscriptions is returned.
	 */
	TsResponse getSubscriptions(RestApiVersion requestedRestApiVersion,
			IAuthenticatedUser user, PagingParams pagingParams);
	
	TsResponse getSubscription(RestApiVersion requestedRestApiVersion, 
			IAuthenticatedUser user, String subscriptionId);

	TsResponse updateSubscription(RestApiVersion requestedRestApiVersion, IAuthenticatedUser user,
			String subscriptionId, SubscriptionType subscriptionData);
}
