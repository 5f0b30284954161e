package com.elverel.api.rest.dataAlerts;

import com.elverel.api.rest.util.RestApiFilterQuery;
import com.elverel.api.rest.util.RestApiVersion;
import com.elverel.api.rest.viewmodels.DataAlertListType;
import com.elverel.api.rest.viewmodels.DataAlertType;
import com.elverel.api.rest.viewmodels.TsResponse;
import com.elverel.domain.PagingParams;
import com.elverel.domain.user.IAuthenticatedUser;

public interface IRestApiDataAlertAppService
{
    /**
     * Gets the details of all data alerts.
     * @param restApiVersion the REST API Version object to use.
     * @param authenticatedUser the authenticated user.
     * @param pagingParams paging params, specified with the "pageSize" and "pageNumber" query parameters (optional).
     * @param filterQuery the filter query, specified with the "filter" query parameter.
     * @return the TsResponse containing the list of all data alerts.
     *     @see TsResponse for the serialized XS schema).
     */
    TsResponse getDataAlerts(
        RestApiVersion restApiVersion,
        IAuthenticatedUser authenticatedUser,
        PagingParams pagingParams,
        RestApiFilterQuery filterQuery);

    /**
     * Gets the details of the specified data alert.
     * @param restApiVersion the REST API Version object to use.
     * @param authenticatedUser the authenticated user.
     * @param dataAlertId unique identifier of the data alert, part of the REST resource URI.
     * @return the TsResponse containing the data alert model
     *     @see TsResponse for the serialized XS schema).
     */
    TsResponse getDataAlert(
        RestApiVersion restApiVersion,
        IAuthenticatedUser authenticatedUser,
        String dataAlertId);

    /**
     * Deletes the specified data alert.
     *
     * @param authenticatedUser the authenticated user.
     * @param dataAlertId unique identifier of the data alert, part of the REST resource URI.
     */
    void deleteDataAlert(
        IAuthenticatedUser authenticatedUser,
        String dataAlertId);

    /**
     * Adds the specified user as a recipient to the specified data alert.
     *
     * @param restApiVersion the REST API Version object to use.
     * @param authenticatedUser the authenticated user.
     * @param dataAlertId unique identifier of the data alert, part of the REST resource URI.
     * @param userId is the unique identifier of the user to add as a recipient to this datadriven alert, part of the REST resource URI.
     * @return the TsResponse containing the tableau server xml model containing the user that was added to the datadriven alert.
     *     @see TsResponse for the serialized XS schema).
     */
    TsResponse addDataAlertRecipient(
        RestApiVersion restApiVersion,
        IAuthenticatedUser authenticatedUser,
        String dataAlertId,
        String userId);


    /**
     * Deletes the specified user as a recipient to the specified data alert.
     *
     * @param authenticatedUser the authenticated user.
     * @param dataAlertId unique identifier of the data alert, part of the REST resource URI.
     * @param userId is the unique identifier of the user to delete from this datadriven alert, part of the REST resource URI.
     */
    void deleteDataAlertRecipient(
        IAuthenticatedUser authenticatedUser,
        String dataAlertId,
        String userId);

    /**
     * Updates a data alert.
     *
     * @param restApiVersion the REST API Version object to use.
     * @param authenticatedUser the authenticated user.
     * @param dataAlertId unique identifier of the data alert, part of the REST resource URI.
     * @param dataAlertType a Tableau Server xml model containing the datadriven alert attributes.
     * @return the TsResponse containing the tableau server xml model containing the updated datadriven alert.
     *     @see TsResponse for the serialized XS schema).
     */
    TsResponse updateDataAlert(
        RestApiVersion restApiVersion,
        IAuthenticatedUser authenticatedUser,
        String dataAlertId,
        DataAlertType dataAlertType);

    /**
     * Updates multiple data alerts.
     *
     * @param restApiVersion the REST API Version object to use.
     * @param authenticatedUser the authenticated user.
     * @param dataAlertModels a Tableau Server xml model containing mutliple datadriven alerts.
     * @return the TsResponse containing the tableau server xml model containing the updated datadriven alerts.
     *     @see TsResponse for the serialized XS schema).
     */
    TsResponse updateDataAlertsBatch(
        RestApiVersion restApiVersion,
        IAuthenticatedUser authenticatedUser,
        DataAlertListType dataAlertModels );
}
