package com.elverel.api.rest.groups;

import com.elverel.api.rest.util.RestApiFieldsList;
import com.elverel.api.rest.util.RestApiFilterQuery;
import com.elverel.api.rest.util.RestApiVersion;
import com.elverel.api.rest.viewmodels.GroupType;
import com.elverel.api.rest.viewmodels.TsResponse;
import com.elverel.api.rest.viewmodels.UserType;
import com.elverel.domain.PagingParams;
import com.elverel.domain.SortOrderClause;
import com.elverel.domain.user.IAuthenticatedUser;

import java.util.List;

/**
 * Application operations behind the REST group endpoints. Every call acts on behalf of the given
 * authenticated user.
 */
public interface IRestApiGroupAppService {

    /**
     * Queries and returns a page of groups on the current site.
     *
     * @param apiVersion the incoming API version.
     * @param authenticatedUser the current user .
     * @param filterQuery the filter query to apply.
     * @param sortOrderClauses the sort order clauses.
     * @param pagingparams the pageing params.
     * @param fieldsList the list of fields requested.
     * @return a TsResponse containing the groups.
     */
    public abstract TsResponse queryGroups(RestApiVersion apiVersion,
                                           IAuthenticatedUser authenticatedUser,
                                           RestApiFilterQuery filterQuery,
                                           List<SortOrderClause> sortOrderClauses,
                                           PagingParams pagingparams,
                                           RestApiFieldsList fieldsList);

    /**
     *  Queries and returns a page of users in the given group.
     *
     * @param apiVersion the incoming API version.
     * @param authenticatedUser the current user .
     * @param groupLuid the group luid to query the users of.
     * @param pagingParams the page to request.
     * @return a TsResponse containing the group with the users in it.
     */
    public abstract TsResponse getGroupUsers(RestApiVersion apiVersion,
                                             IAuthenticatedUser authenticatedUser,
                                             String groupLuid,
                                             PagingParams pagingParams);

    /**
     * Creates the group described by the payload on the requested site and returns the response to
     * send back.
     */
    public abstract TsResponse createGroup(RestApiVersion apiVersion,
                                           IAuthenticatedUser authenticatedUser,
                                           GroupType requestPayload,
                                           String requestedSiteLuid);


    /**
     * Deletes a group.
     */
    public abstract void deleteGroup(IAuthenticatedUser authenticatedUser,
                                     String groupLuid);

    /**
     * Applies the payload's fields to the group identified by groupLuid, within the requested
     * site.
     */
    public abstract TsResponse updateGroup(RestApiVersion apiVersion, IAuthenticatedUser authenticatedUser,
                                           GroupType requestPayload, String groupLuid, String requestedSiteLuid);

    /**
     * Adds the user described by the payload to the group, and returns the response to send back.
     */
    public abstract TsResponse addUserToGroup(RestApiVersion apiVersion,
                                              IAuthenticatedUser authenticatedUser,
                                              String groupLuid,
                                              UserType requestPayload);

    /**
     * Removes the user from the group. It returns nothing, so the caller has no response body to
     * send.
     */
    public abstract void removeUserFromGroup(IAuthenticatedUser authenticatedUser,
                                             String groupLuid,
                                             String userLuid);
}
