/*
 * Declares the REST operations for view recommendations: fetching the authenticated user's
 * recommendations for the requested content types, and creating or deleting a dismissal of one
 * recommended item.
 */
package com.elverel.api.rest.recommendations;

import com.elverel.api.rest.util.RestApiVersion;
import com.elverel.api.rest.viewmodels.TsRequest;
import com.elverel.api.rest.viewmodels.TsResponse;
import com.elverel.domain.user.IAuthenticatedUser;

public interface IRestApiRecommendationsAppService {
    /**
     * In the implementation shown, contentTypes is a single comma-separated string that is split
     * into a set.
     */
    TsResponse getRecommendations(RestApiVersion restApiVersion, IAuthenticatedUser authUser,
                                  String contentTypes);

    void createRecommendationDismissal(RestApiVersion restApiVersion, IAuthenticatedUser authUser,
                                       TsRequest requestBody);

    void deleteRecommendationDismissal(RestApiVersion restApiVersion, IAuthenticatedUser authUser,
                                       String contentType, String luid);
}
