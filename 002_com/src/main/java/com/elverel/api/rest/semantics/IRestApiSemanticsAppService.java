package com.elverel.api.rest.semantics;

import com.elverel.api.rest.util.RestApiFilterQuery;
import com.elverel.api.rest.viewmodels.DistinctValueListType;
import com.elverel.api.rest.viewmodels.FieldConceptType;
import com.elverel.api.rest.viewmodels.FieldType;
import com.elverel.api.rest.viewmodels.TsResponse;
import com.elverel.domain.user.IAuthenticatedUser;

/**
 * Application service behind the semantics REST endpoints: lists, counts, inserts, updates and
 * deletes field and value concepts of an ontology, and matches fields and values against them.
 * Every method acts as the given authenticated user, whose identity is sent with each remote call.
 * A null filter query means no filtering. In the shown implementation, a page size of 0 or an
 * empty page token leaves that paging parameter unset. The page token must not be null. A missing
 * request body (field, distinct value list or field concept) is rejected as a bad request.
 * Datasources are identified by luid in requests and responses, not by internal numeric ID.
 */
public interface IRestApiSemanticsAppService {

    /**
     * Retrieves a list of all the FieldConcepts for an ontology,
     * taking into account the filters.
     *
     * @param authenticatedUser    the authenticated user associated with the request
     * @param ontologyID              the URI of the ontology
     * @param filterQuery             the filter string provided in the request. Should contain the
     *                                "filter" query param. Can be null if no "filter" query param is provided.
     * @param pageSize                the number of field concepts to be returned
     * @param pageToken               the page token
     * @return the list of field concepts for the ontology
     * @throws Exception if errors occur while listing the field concepts
     */
    TsResponse listFieldConcepts(IAuthenticatedUser authenticatedUser,
                                 String ontologyID,
                                 RestApiFilterQuery filterQuery,
                                 int pageSize,
                                 String pageToken) throws Exception;

    /**
     * Deletes a field concept for an ontology
     * @param authUser             the authenticated user associated with the request
     * @param ontologyID           the URI of the ontology
     * @param fieldConceptKey      the key of the field concept
     * @throws Exception if errors occur while deleting the field concept
     */
    void deleteFieldConcept(IAuthenticatedUser authUser,
                            String ontologyID,
                            String fieldConceptKey) throws Exception;

    /**
     * Matches a field to all the field concepts available in a given ontology.
     * @param authUser the authenticated user associated with the request
     * @param includeFieldConcepts the flag for "includeFieldConcepts"
     * @param includeValueMatches the flag for "includeValueMatches"
     * @param filterQuery      the filter string provided in the request.
     * @param field     the field to be matched
     * @return a response with the field matches
     * @throws Exception if errors occur during the matching call, or while creating the response.
     */
    TsResponse matchField(IAuthenticatedUser authUser,
                          boolean includeFieldConcepts,
                          boolean includeValueMatches,
                          RestApiFilterQuery filterQuery,
                          FieldType field) throws Exception;

    /**
     * Matches distinct values against a field concept of a given ontology.
     * @param authUser             the authenticated user associated with the request
     * @param ontologyID               the id of the ontology
     * @param fieldConcept             the field concept id
     * @param includeValueMatches      include value matches
     * @param includeValueConcepts     include value concepts
     * @param distinctValueList        the list of distinct values
     * @return a response with the value matches and the value concepts
     */
    TsResponse matchValues(IAuthenticatedUser authUser,
                           String ontologyID,
                           String fieldConcept,
                           boolean includeValueMatches,
                           boolean includeValueConcepts,
                           DistinctValueListType distinctValueList) throws Exception;


    /**
     * Counts the ValueConcepts for an ontology based on the filter query
     * @param authUser         the authenticated user associated with the request
     * @param ontologyID    the ontology id
     * @param filterQuery   the filter query params
     * @return that count of value concepts
     * @throws Exception if errors occur during the count call, or while creating the response.
     */
    TsResponse countValueConcepts(IAuthenticatedUser authUser,
                                  String ontologyID,
                                  RestApiFilterQuery filterQuery) throws Exception;

    /**
     * Retrieves a list of all the ValueConcepts for an ontology,
     * taking into account the filters.
     * @param authUser             the authenticated user associated with the request
     * @param ontologyID           the id of the ontology
     * @param filterQuery          the filter query params
     * @param pageSize             the number of value concepts to be returned
     * @param pageToken            the page token
     * @return the list of value concepts for the ontology
     * @throws Exception if errors occur while listing the value concepts or while creating the response
     */
    TsResponse listValueConcepts(IAuthenticatedUser authUser,
                                 String ontologyID,
                                 RestApiFilterQuery filterQuery,
                                 int pageSize,
                                 String pageToken) throws Exception;

    /**
     * Inserts a FieldConcept for an ontology
     * @param authUser             the authenticated user associated with the request
     * @param ontologyID               the id of the ontology
     * @param fieldConceptNode         the field concept node
     * @return the field concept
     * @throws Exception if errors occur while invoking the grpc call to add the field, or while creating the response
     */
    TsResponse insertFieldConcept(IAuthenticatedUser authUser,
                                  String ontologyID,
                                  FieldConceptType fieldConceptNode) throws Exception;

    /**
     * Updates a FieldConcept for an ontology
     * @param authUser             the authenticated user associated with the request
     * @param ontologyID               the id of the ontology
     * @param fieldConceptKey          the field concept id
     * @param fieldConceptNode         the field concept node
     * @return the field concept
     * @throws Exception if errors occur while invoking the grpc call to update the field, or while creating the response
     */
    TsResponse updateFieldConcept(IAuthenticatedUser authUser,
                                  String ontologyID,
                                  String fieldConceptKey,
                                  FieldConceptType fieldConceptNode) throws Exception;

}
