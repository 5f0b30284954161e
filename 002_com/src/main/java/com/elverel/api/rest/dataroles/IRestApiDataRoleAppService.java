/*
 * Declares the REST-facing operations on data roles and their value concepts: creating or updating
 * a role, deleting and listing roles, matching distinct values against a field concept, counting
 * and listing value concepts, and reading indexing status. Each call receives the authenticated
 * user. All but deletion return a TsResponse.
 */
package com.elverel.api.rest.dataroles;

import com.elverel.api.rest.util.RestApiFieldsList;
import com.elverel.api.rest.util.RestApiFilterQuery;
import com.elverel.api.rest.util.RestApiVersion;
import com.elverel.api.rest.viewmodels.DataRoleType;
import com.elverel.api.rest.viewmodels.DistinctValueListType;
import com.elverel.api.rest.viewmodels.TsResponse;
import com.elverel.domain.user.IAuthenticatedUser;

import java.util.List;

public interface IRestApiDataRoleAppService {

    /**
     * Create a data role if the field concept key is empty. Otherwise, update the data role with that key
     */
    TsResponse createOrUpdateDataRole(IAuthenticatedUser authUser, String fieldConceptKey, DataRoleType dataRole,
        RestApiVersion restApiVersion) throws Exception;

    /**
     * Returns nothing, and the role is addressed only by its field concept key.
     */
    void deleteDataRole(IAuthenticatedUser authUser, String fieldConceptKey) throws Exception;

    /**
     * pageSize and pageToken together select the page, while the fields list and API version shape
     * what each listed role carries.
     */
    TsResponse listDataRoles(IAuthenticatedUser authUser, RestApiFilterQuery filterQuery, int pageSize,
        String pageToken, RestApiFieldsList fieldsList, RestApiVersion restApiVersion) throws Exception;

    /**
     * The three booleans and valueMatchResponseSet are passed through to shape what the match
     * response contains.
     */
    TsResponse matchValues(IAuthenticatedUser authUser, String fieldConceptKey, boolean includeValueMatches,
        boolean includeValueConcepts, boolean includeSignature, String valueMatchResponseSet,
        DistinctValueListType distinctValues)
        throws Exception;

    TsResponse countValueConcepts(IAuthenticatedUser authUser, RestApiFilterQuery filterQuery) throws Exception;

    TsResponse listValueConcepts(IAuthenticatedUser authUser, RestApiFilterQuery filterQuery, int pageSize,
        String pageToken, List<String> fields) throws Exception;

    TsResponse getIndexingStatus(IAuthenticatedUser authUser, String fieldConceptKey) throws Exception;
}
