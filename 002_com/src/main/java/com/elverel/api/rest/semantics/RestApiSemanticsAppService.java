/*
 * Implements the semantics REST operations. It turns REST view models and filter query params into
 * protobuf requests, runs each remote call inside an ActorV1Context bound to an actor built from
 * the authenticated user, and turns the replies into TsResponse objects through
 * SemanticsViewModelFactory. A field concept's datasource is an integer id on the remote side and
 * a luid in REST payloads. getDatasourceID maps luid to id before insert and update, and
 * convertDatasourceIDToLuid maps id back to luid on the field concepts returned by listing, field
 * matching, insert and update. Six methods log and rethrow any failure; insert and update instead
 * turn IllegalArgumentException into a bad request.
 */
package com.elverel.api.rest.semantics;

import com.vallalor.grpc.clientbuilder.ProxyClientFactory;
import com.vallalor.grpc.context.v1.ActorV1Context;
import com.vallalor.grpc.context.v1.ProtobufActor;
import com.vallalor.semantics.FieldConceptOuterClass;
import com.vallalor.semantics.FieldConceptServiceOuterClass;
import com.vallalor.semantics.SemanticsService;
import com.vallalor.semantics.ValueConceptServiceOuterClass;
import com.elverel.api.rest.exceptions.BadRequestRestException;
import com.elverel.api.rest.semantics.grpc.IFieldConceptService;
import com.elverel.api.rest.semantics.grpc.IMatchService;
import com.elverel.api.rest.semantics.grpc.IValueConceptService;
import com.elverel.api.rest.semantics.models.ListFieldConceptsResponseModel;
import com.elverel.api.rest.semantics.models.ListValueConceptsResponseModel;
import com.elverel.api.rest.semantics.models.MatchFieldRequestModel;
import com.elverel.api.rest.semantics.models.MatchFieldResponseModel;
import com.elverel.api.rest.semantics.models.MatchValuesRequestModel;
import com.elverel.api.rest.semantics.models.MatchValuesResponseModel;
import com.elverel.api.rest.util.RestApiErrorResponseCode;
import com.elverel.api.rest.util.RestApiFilterQuery;
import com.elverel.api.rest.viewmodels.DistinctValueListType;
import com.elverel.api.rest.viewmodels.FieldConceptType;
import com.elverel.api.rest.viewmodels.FieldMatchType;
import com.elverel.api.rest.viewmodels.FieldType;
import com.elverel.api.rest.viewmodels.TsResponse;
import com.elverel.domain.content.datasources.IDatasource;
import com.elverel.domain.content.datasources.IDatasourceService;
import com.elverel.domain.user.IAuthenticatedUser;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Application service implementation for the Ontology API
 */
@Component
public class RestApiSemanticsAppService implements IRestApiSemanticsAppService
{
    /**
     * The three remote clients are created once in the constructor and shared by every request;
     * m_datasourceService is used only to translate between datasource luids and integer ids.
     */
    private final Logger m_logger = LoggerFactory.getLogger(RestApiSemanticsAppService.class);
    private final IFieldConceptService m_fieldConceptService;
    private final IMatchService m_matchService;
    private final IValueConceptService m_valueConceptService;
    private final IDatasourceService m_datasourceService;

    /**
     * Spring injects the proxy factory, which builds one client per remote service interface, so
     * the remote clients are fixed for the lifetime of this component.
     */
    @Autowired
    public RestApiSemanticsAppService(
            ProxyClientFactory clientFactory,
            IDatasourceService datasourceService) {
        m_fieldConceptService = clientFactory.createClient(IFieldConceptService.class);
        m_valueConceptService = clientFactory.createClient(IValueConceptService.class);
        m_matchService = clientFactory.createClient(IMatchService.class);
        m_datasourceService = datasourceService;
    }

    @Override
    public TsResponse listFieldConcepts(IAuthenticatedUser authUser,
                                        String ontologyID,
                                        RestApiFilterQuery filterQuery,
                                        int pageSize,
                                        String pageToken) throws Exception
    {
        // The filter and page params are built inside the lambda passed to call, so a non-numeric
        // dataType or fieldRole fails there and reaches the catch below, where it is logged and
        // rethrown.
        try {
            final ProtobufActor actor = buildActor(authUser);
            ListFieldConceptsResponseModel fieldConceptsModel = ActorV1Context.with(actor)
                    .call(() -> m_fieldConceptService.listFieldConcepts(buildFieldConceptFilter(filterQuery), buildPageParams(pageSize, pageToken)));
            TsResponse tsResponse = SemanticsViewModelFactory.createFieldConceptsResponse(fieldConceptsModel);

            // Each returned node with a datasource id costs one datasource lookup, since every
            // node is converted separately and in place inside the response.
            for (FieldConceptType node : tsResponse.getListFieldConcepts().getFieldConcepts()) {
                convertDatasourceIDToLuid(node, authUser);
            }

            return tsResponse;

        } catch(Exception e) {
            // Only e.toString() is logged, and the same exception object is rethrown, so callers
            // still see its original type.
            m_logger.error("listFieldConcepts Exception: " + e.toString());
            throw e;
        }
    }

    @Override
    public void deleteFieldConcept(IAuthenticatedUser authUser,
                                        String ontologyID,
                                        String fieldConceptKey) throws Exception
    {
        try {
            // The URI is built from the path pieces as given, for example ontologyID "o1" and key
            // "k2" give "ontologies/o1/fieldConcepts/k2".
            final String fieldConceptURI = buildFieldConceptURI(ontologyID, fieldConceptKey);
            final ProtobufActor actor = buildActor(authUser);

            // call expects a value-returning callable, so the void delete is wrapped in a lambda
            // that returns null and the result is discarded.
            ActorV1Context.with(actor)
                    .call(() -> {
                        m_fieldConceptService.deleteFieldConcept(fieldConceptURI);
                        return null;
                    });

        } catch(Exception e) {
            m_logger.error("deleteFieldConcept Exception: " + e.toString());
            throw e;
        }
    }


    @Override
    public TsResponse matchField(IAuthenticatedUser authUser,
                                 boolean includeFieldConcepts,
                                 boolean includeValueMatches,
                                 RestApiFilterQuery filterQuery,
                                 FieldType field) throws Exception
    {
        try {
            // A missing body is rejected before any request is built or remote call made; the
            // BadRequestRestException then passes through the catch below, which logs it and
            // rethrows it unchanged.
            if (field == null) {
                throw new BadRequestRestException(
                        "No field provided in the request.",
                        RestApiErrorResponseCode.BAD_REQUEST,
                        "errors.bad_request.detail.general");
            }

            final MatchFieldRequestModel.Builder builder = MatchFieldRequestModel.newBuilder();
            builder.setField(SemanticsViewModelFactory.convertFromFieldType(field));
            builder.setFieldConceptFilter(buildFieldConceptFilter(filterQuery));
            // The argument order here is (includeFieldConcepts, includeValueMatches); matchValues
            // passes its own two flags in a different order to its builder.
            builder.setIncludes(includeFieldConcepts, includeValueMatches);

            final ProtobufActor actor = buildActor(authUser);
            // builder.build() runs inside the actor context, so the request is frozen only when
            // the remote call is made.
            final MatchFieldResponseModel matchFieldResponseModel = ActorV1Context.with(actor)
                    .call(() -> m_matchService.matchField(builder.build()));

            TsResponse tsResponse = SemanticsViewModelFactory.createFieldMatchResponse(matchFieldResponseModel);

            // Each field match carries a field concept whose datasource id is rewritten to a luid
            // before the response leaves this method.
            for (FieldMatchType fm : tsResponse.getFieldMatches().getFieldMatch()) {
                convertDatasourceIDToLuid(fm.getFieldConcept(), authUser);
            }

            return tsResponse;
        } catch(Exception e) {
            m_logger.error("matchField Exception: " + e.toString());
            throw e;
        }
    }

    @Override
    public TsResponse matchValues(IAuthenticatedUser authUser,
                                  String ontologyID,
                                  String fieldConceptKey,
                                  boolean includeValueMatches,
                                  boolean includeValueConcepts,
                                  DistinctValueListType distinctValues) throws Exception {
        try {
            // Same early rejection as matchField, so a null list never reaches
            // SemanticsViewModelFactory.convertFromDistinctValueList.
            if (distinctValues == null) {
                throw new BadRequestRestException(
                        "No distinct values provided in the request.",
                        RestApiErrorResponseCode.BAD_REQUEST,
                        "errors.bad_request.detail.general");
            }

            final MatchValuesRequestModel.Builder builder = MatchValuesRequestModel.newBuilder();
            // The field concept is addressed by URI, built from the path ontology id and key in
            // the same way as in deleteFieldConcept.
            builder.setFieldConceptURI(buildFieldConceptURI(ontologyID, fieldConceptKey));
            builder.setIncludes(includeValueMatches, includeValueConcepts);
            builder.setDistinctValues(SemanticsViewModelFactory.convertFromDistinctValueList(distinctValues));

            final ProtobufActor actor = buildActor(authUser);
            final MatchValuesResponseModel matchValues = ActorV1Context.with(actor)
                    .call(() -> m_matchService.matchValues(builder.build()));

            // Unlike the field-concept methods, this response is returned without any datasource
            // id to luid conversion.
            return SemanticsViewModelFactory.createMatchValuesResponse(matchValues);
        } catch (Exception e) {
            m_logger.error("matchValues Exception: " + e.toString());
            throw e;
        }

    }

    @Override
    public TsResponse countValueConcepts(IAuthenticatedUser authUser,
                                         String ontologyID,
                                         RestApiFilterQuery filterQuery) throws Exception {
        try{
            final ProtobufActor actor = buildActor(authUser);
            // The remote count is a long and is wrapped in a TsResponse without further change.
            long count = ActorV1Context.with(actor)
                    .call(() -> m_valueConceptService.countValueConcepts(buildValueConceptFilter(filterQuery)));

            return SemanticsViewModelFactory.createCountValueConceptsResponse(count);
        } catch (Exception e) {
            m_logger.error("countValueConcepts Exception: " + e.toString());
            throw e;
        }
    }

    @Override
    public TsResponse listValueConcepts(IAuthenticatedUser authUser, String ontologyID, RestApiFilterQuery filterQuery, int pageSize, String pageToken) throws Exception {
        try{
            final ProtobufActor actor = buildActor(authUser);
            ListValueConceptsResponseModel model = ActorV1Context.with(actor)
                    .call(() -> m_valueConceptService.listValueConcepts(buildValueConceptFilter(filterQuery), buildPageParams(pageSize, pageToken)));

            // The value-concept list is returned as the factory builds it; no datasource
            // conversion is applied here.
            return SemanticsViewModelFactory.createListValueConceptsResponse(model);
        } catch (Exception e) {
            m_logger.error("listValueConcepts Exception: " + e.toString());
            throw e;
        }
    }

    @Override
    public TsResponse insertFieldConcept(IAuthenticatedUser authUser,
                                         String ontologyID,
                                         FieldConceptType fieldConceptNode) throws Exception {
        try{
            if (fieldConceptNode == null) {
                throw new BadRequestRestException(
                        "No field concept provided in the request.",
                        RestApiErrorResponseCode.BAD_REQUEST,
                        "errors.bad_request.detail.general");
            }

            // The luid in the request body is resolved to the integer id the remote service
            // stores; a body with no datasource yields -1 and skips the lookup.
            final int datasourceID = getDatasourceID(fieldConceptNode, authUser);
            final FieldConceptOuterClass.FieldConcept fieldConcept = SemanticsViewModelFactory.convertFromFieldConcept(fieldConceptNode, datasourceID);
            final ProtobufActor actor = buildActor(authUser);

            final FieldConceptOuterClass.FieldConcept insertedFieldConcept = ActorV1Context.with(actor)
                    .call(() -> m_fieldConceptService.insertFieldConcept(fieldConcept));
            TsResponse tsResponse = SemanticsViewModelFactory.createInsertFieldConceptResponse(insertedFieldConcept);
            // The inserted concept comes back with an integer datasource id, which is turned back
            // into a luid so the REST client sees the same form it sent.
            convertDatasourceIDToLuid(tsResponse.getFieldConcept(), authUser);

            return tsResponse;
        } catch (IllegalArgumentException e) {
            throw new BadRequestRestException(
                    e.getMessage(),
                    RestApiErrorResponseCode.BAD_REQUEST,
                    "errors.bad_request.detail.general");
        }
    }

    @Override
    public TsResponse updateFieldConcept(IAuthenticatedUser authUser,
                                         String ontologyID,
                                         String fieldConceptKey,
                                         FieldConceptType fieldConceptNode) throws Exception {
        try{
            if (fieldConceptNode == null) {
                throw new BadRequestRestException(
                        "No field concept provided in the request.",
                        RestApiErrorResponseCode.BAD_REQUEST,
                        "errors.bad_request.detail.general");
            }

            // Follows the same luid-to-id step as insert, so a body without a datasource reference
            // reaches convertFromFieldConcept with -1.
            final int datasourceID = getDatasourceID(fieldConceptNode, authUser);
            final FieldConceptOuterClass.FieldConcept fieldConcept = SemanticsViewModelFactory.convertFromFieldConcept(fieldConceptNode, datasourceID);
            final ProtobufActor actor = buildActor(authUser);

            final FieldConceptOuterClass.FieldConcept updatedFieldConcept = ActorV1Context.with(actor)
                    .call(() -> m_fieldConceptService.updateFieldConcept(fieldConcept));
            TsResponse tsResponse = SemanticsViewModelFactory.createUpdateFieldConceptResponse(updatedFieldConcept);
            // Converts the returned id back to a luid, matching insert, before the response is
            // returned.
            convertDatasourceIDToLuid(tsResponse.getFieldConcept(), authUser);

            return tsResponse;
        } catch (IllegalArgumentException e) {
            throw new BadRequestRestException(
                    e.getMessage(),
                    RestApiErrorResponseCode.BAD_REQUEST,
                    "errors.bad_request.detail.general");
        }
    }

    /**
     * A null query yields an empty filter. Only the four keys below are read and any other key is
     * ignored. dataType and fieldRole must be decimal integer strings that are passed as raw enum
     * numbers: "3" sets value 3, while "abc" throws NumberFormatException.
     */
    private FieldConceptServiceOuterClass.FieldConceptFilter buildFieldConceptFilter(RestApiFilterQuery filterQuery) {
        final FieldConceptServiceOuterClass.FieldConceptFilter.Builder builder =
                FieldConceptServiceOuterClass.FieldConceptFilter.newBuilder();

        final String objectConceptURI = "objectConceptURI";
        final String dataType = "dataType";
        final String fieldRole = "fieldRole";
        final String fieldConceptURIs = "fieldConceptURIs";

        if (filterQuery != null) {
            if (filterQuery.containsKey(objectConceptURI)) {
                builder.setObjectConceptUri(filterQuery.get(objectConceptURI).value);
            }

            if (filterQuery.containsKey(dataType)) {
                builder.setDataTypeValue(Integer.parseInt(filterQuery.get(dataType).value));
            }

            if (filterQuery.containsKey(fieldRole)) {
                builder.setFieldRoleValue(Integer.parseInt(filterQuery.get(fieldRole).value));
            }

            // A multi-valued key uses its values list when present; otherwise its single value
            // becomes a one-element list, so fieldConceptURIs=a gives [a].
            if (filterQuery.containsKey(fieldConceptURIs)) {
                if (filterQuery.get(fieldConceptURIs).values != null) {
                    builder.addAllFieldConceptUris(filterQuery.get(fieldConceptURIs).values);
                } else {
                    builder.addFieldConceptUris(filterQuery.get(fieldConceptURIs).value);
                }
            }
        }

        return builder.build();
    }

    /**
     * Builds the value-concept filter the same way: a null query gives an empty filter, name is
     * single-valued, and each URI key prefers its values list over its single value.
     */
    private ValueConceptServiceOuterClass.ValueConceptFilter buildValueConceptFilter(RestApiFilterQuery filterQuery) {
        final ValueConceptServiceOuterClass.ValueConceptFilter.Builder builder =
                ValueConceptServiceOuterClass.ValueConceptFilter.newBuilder();

        final String fieldConceptURIs = "fieldConceptURIs";
        final String valueConceptURIs = "valueConceptURIs";
        final String name = "name";
        final String ontologyURIs = "ontologyURIs";

        if (filterQuery != null) {
            if (filterQuery.containsKey(name)) {
                builder.setName(filterQuery.get(name).value);
            }

            if (filterQuery.containsKey(fieldConceptURIs)) {
                if (filterQuery.get(fieldConceptURIs).values != null) {
                    builder.addAllFieldConceptUris(filterQuery.get(fieldConceptURIs).values);
                } else {
                    builder.addFieldConceptUris(filterQuery.get(fieldConceptURIs).value);
                }
            }

            if (filterQuery.containsKey(ontologyURIs)) {
                if (filterQuery.get(ontologyURIs).values != null) {
                    builder.addAllOntologyUris(filterQuery.get(ontologyURIs).values);
                } else {
                    builder.addOntologyUris(filterQuery.get(ontologyURIs).value);
                }
            }

            if (filterQuery.containsKey(valueConceptURIs)) {
                if (filterQuery.get(valueConceptURIs).values != null) {
                    builder.addAllValueConceptUris(filterQuery.get(valueConceptURIs).values);
                } else {
                    builder.addValueConceptUris(filterQuery.get(valueConceptURIs).value);
                }
            }
        }

        return builder.build();
    }

    /**
     * A pageSize of 0 and an empty token leave those fields at their protobuf defaults. pageToken
     * must not be null, because isEmpty is called on it. Any other size, negative included, is
     * passed through as given.
     */
    private SemanticsService.PageParams buildPageParams(int pageSize, String pageToken) {
        final SemanticsService.PageParams.Builder builder = SemanticsService.PageParams.newBuilder();

        if (pageSize != 0) {
            builder.setSize(pageSize);
        }
        if (!pageToken.isEmpty()) {
            builder.setToken(pageToken);
        }

        return builder.build();
    }

    /**
     * Copies user id, site id, session id and qualified username into the actor that
     * ActorV1Context attaches to each remote call; authUser and its user must be non-null.
     */
    private ProtobufActor buildActor(IAuthenticatedUser authUser) {
        return ProtobufActor.newBuilder()
                .setUserId(authUser.getUserId())
                .setSiteId(authUser.getSiteId())
                .setSessionId(authUser.getSessionId())
                .setUsername(authUser.getUser().getQualifiedName())
                .build();
    }

    /**
     * The parts are joined without encoding, so a key that contains "/" changes the number of path
     * segments in the URI.
     */
    private String buildFieldConceptURI(String ontologyID, String fieldConceptKey) {
        return "ontologies/" + ontologyID + "/fieldConcepts/" + fieldConceptKey;
    }

    /**
     * An empty datasource luid in the node returns the -1 sentinel; otherwise the luid is looked
     * up for this user and the datasource's integer id is returned.
     */
    private int getDatasourceID(FieldConceptType node, IAuthenticatedUser authUser) {
        String datasourceLuid = SemanticsViewModelFactory.getDatasourceIdFromFieldConcept(node);

        if (datasourceLuid.isEmpty()) {
            return -1;
        }

        IDatasource datasource = m_datasourceService.getDatasourceByLuid(authUser, datasourceLuid);
        return datasource.getId();
    }

    /**
     * In nodes coming back from the remote service, the datasource field holds a numeric id
     * string. For "42", the datasource is looked up for this user with id 42 and its luid is
     * written into the same field. An empty value leaves the node unchanged, and a non-numeric
     * value throws NumberFormatException.
     */
    private void convertDatasourceIDToLuid(FieldConceptType node, IAuthenticatedUser authUser) {
        String id = SemanticsViewModelFactory.getDatasourceIdFromFieldConcept(node);

        if (!id.isEmpty()) {
            int datasourceID = Integer.valueOf(id);
            IDatasource datasource = m_datasourceService.getDatasource(authUser, datasourceID);
            SemanticsViewModelFactory.setDatasourceIdInFieldConcept(node, datasource.getLuid());
        }
    }
}
