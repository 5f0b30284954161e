/*
 * Serves data role requests arriving as protobuf messages. A data role is a local database entity
 * paired with a field concept held in a remote field concept service, and the concept's data role
 * id points back to the entity. Value concepts are reached through the field concept's URI, and
 * links between a data role and content items are rows in a separate association table. Most
 * public methods resolve the caller from the request's actor session and check permissions through
 * DataRoleHelpers before reading or writing. Writes may also audit, schedule search re-indexing
 * and publish a message bus event.
 */
package com.elverel.domain.content.dataroles.service;

import com.vallalor.datarole.v1.DataRole;
import com.vallalor.datarole.v1.DataRoleServiceProtobuf;
import com.vallalor.datarole.v1.Project;
import com.vallalor.datarole.v1.User;
import com.vallalor.datarole.v1.ValueConceptServiceProtobuf;
import com.vallalor.grpc.clientbuilder.ProxyClientFactory;
import com.vallalor.grpc.context.v1.ActorV1Context;
import com.vallalor.grpc.context.v1.ProtobufActor;
import com.vallalor.microservices.common.v1.Actor;
import com.vallalor.microservices.status.client.RemoteResourceNotFoundException;
import com.vallalor.semantics.FieldConceptOuterClass;
import com.vallalor.semantics.FieldConceptServiceOuterClass;
import com.vallalor.semantics.ValueConceptServiceOuterClass;
import com.elverel.core.search.IPendingItemsTrackerFactory;
import com.elverel.domain.PagingParamsWithToken;
import com.elverel.domain.authorization.AuthorizableType;
import com.elverel.domain.authorization.Cap;
import com.elverel.domain.authorization.IAuthorizationService;
import com.elverel.domain.content.dataroles.DataRoleImpl;
import com.elverel.domain.content.dataroles.dao.IDataRoleContentsAssociationDao;
import com.elverel.domain.content.dataroles.dao.IDataRoleDao;
import com.elverel.domain.content.dataroles.entity.DataRoleContentsAssociationEntity;
import com.elverel.domain.content.dataroles.entity.DataRoleEntity;
import com.elverel.domain.content.dataroles.grpc.FieldConceptConverter;
import com.elverel.domain.content.dataroles.grpc.IFieldConceptService;
import com.elverel.domain.content.dataroles.grpc.IValueConceptService;
import com.elverel.domain.content.dataroles.grpc.MessageBusConverter;
import com.elverel.domain.content.dataroles.model.DataType;
import com.elverel.domain.content.dataroles.model.FieldConcept;
import com.elverel.domain.content.dataroles.model.FieldConceptFilter;
import com.elverel.domain.content.dataroles.model.IndexingStatusResponseModel;
import com.elverel.domain.content.dataroles.model.ListFieldConceptsResponseModel;
import com.elverel.domain.content.dataroles.model.ValueConceptFilter;
import com.elverel.domain.content.dataroles.model.ValueConceptIncludes;
import com.elverel.domain.content.projects.IProject;
import com.elverel.domain.content.projects.IProjectService;
import com.elverel.domain.exceptions.FeatureNotEnabledException;
import com.elverel.domain.exceptions.NotFoundException;
import com.elverel.domain.exceptions.PermissionDeniedException;
import com.elverel.domain.exceptions.errorcodes.CommonErrorCode;
import com.elverel.domain.features.activation.IFeatureActivationService;
import com.elverel.domain.search.IPendingItemsTracker;
import com.elverel.domain.search.IPendingSearchUpdate;
import com.elverel.domain.search.SearchIndexEntityType;
import com.elverel.domain.site.ISiteService;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.domain.user.IUser;
import com.elverel.domain.user.IUserService;
import com.elverel.domain.user.auth.IAuthenticationService;
import com.elverel.model.auditing.IAuditService;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Transactional;

/**
 * Spring bean whose fields are all final and set once in the constructor, so it holds no
 * per-request state.
 */
@Component
public class DataRoleServiceV2 {
    protected static final Logger LOGGER = LoggerFactory.getLogger(DataRoleServiceV2.class);
    /**
     * Fixed page size for listing value concepts, and the fallback for relationship listing when
     * the request's page size is 0.
     */
    protected static final int DEFAULT_PAGE_SIZE = 10_000;
    private final DataRoleHelpers m_dataRoleHelpers;
    private final IAuthenticationService m_authenticationService;
    private final IAuthorizationService m_authorizationService;
    private final IAuditService m_auditService;
    private final IDataRoleDao m_dataRoleDao;
    private final IDataRoleContentsAssociationDao m_dataRoleContentsAssociation;
    private final IFieldConceptService m_fieldConceptService;
    private final IFeatureActivationService m_featureActivationService;
    private final IProjectService m_projectService;
    private final IPendingItemsTrackerFactory m_trackerFactory;
    private final ISiteService m_siteService;
    private final IUserService m_userService;
    private final IValueConceptService m_valueConceptService;

    @Autowired
    public DataRoleServiceV2(
            IAuditService auditService,
            IAuthenticationService authService,
            IAuthorizationService authorizationService,
            IDataRoleDao dataRoleDao,
            IDataRoleContentsAssociationDao dataRoleContentsAssociationDao,
            IFeatureActivationService featureActivationService,
            IPendingItemsTrackerFactory trackerFactory,
            IProjectService projectService,
            ISiteService siteService,
            IUserService userService,
            ProxyClientFactory clientFactory,
            DataRoleHelpers dataRoleHelper) {
        m_authenticationService = authService;
        m_auditService = auditService;
        m_authorizationService = authorizationService;
        m_dataRoleDao = dataRoleDao;
        m_dataRoleContentsAssociation = dataRoleContentsAssociationDao;
        // The two remote concept services are not injected directly: the factory builds client
        // proxies for their interfaces.
        m_fieldConceptService = clientFactory.createClient(IFieldConceptService.class);
        m_valueConceptService = clientFactory.createClient(IValueConceptService.class);
        m_projectService = projectService;
        m_siteService = siteService;
        m_trackerFactory = trackerFactory;
        m_userService = userService;
        m_dataRoleHelpers = dataRoleHelper;
        m_featureActivationService = featureActivationService;
    }

    /**
     * Checks run before anything is written: write capability on the target project, publish
     * permission, then that the name is not already taken in that project. Only then are the
     * entity, its field concept and its value concepts created. Any exception rolls back the
     * transaction.
     */
    @Transactional(rollbackFor = Exception.class)
    public DataRole createDataRole(DataRole createDataRoleRequest) throws Exception {
        ProtobufActor actor = ActorV1Context.get(createDataRoleRequest);
        IAuthenticatedUser authUser = m_authenticationService.resolveSessionId(actor.getSessionId(), false);
        // The request carries a long project id, which is narrowed to int for the project lookup.
        IProject project = m_projectService.getProject(authUser, (int) createDataRoleRequest.getProjectId());

        m_dataRoleHelpers.verifyPermissions(authUser, AuthorizableType.PROJECT, project.getId(), Cap.write);
        m_dataRoleHelpers.checkPublishPermission(authUser);
        m_dataRoleHelpers.checkDataRoleExists(project.getId(), createDataRoleRequest.getName());

        LOGGER.info("Creating data role {}", createDataRoleRequest.getName());

        DataRoleEntity dataRoleEntity =  m_dataRoleHelpers
                .persistNewDataRole(authUser,
                createDataRoleRequest.getName(),
                project.getId(),
                createDataRoleRequest.getDescription());

        // Copies the requested field concept and stamps it with the new entity's id. This link is
        // what later key-based lookups use to find the entity again.
        FieldConceptOuterClass.FieldConcept.Builder fcBuilder = FieldConceptOuterClass.FieldConcept.newBuilder(createDataRoleRequest.getFieldConcept());
        fcBuilder.setDataRoleId(dataRoleEntity.getId().intValue());
        FieldConceptOuterClass.FieldConcept insertedFieldConcept = m_dataRoleHelpers.insertFieldConcept(fcBuilder.build());
        // Must follow the field concept insert, because value concepts are attached by the URI the
        // insert returns.
        m_dataRoleHelpers.insertValueConcepts(insertedFieldConcept.getUri(), createDataRoleRequest.getValueConceptsList());

        m_auditService.auditPublishDataRole(authUser.getUserId(), new DataRoleImpl(dataRoleEntity, null, null,0L));

        // Queues the new entity for an UPDATE in the search index, keyed by its database id.
        IPendingItemsTracker tracker = m_trackerFactory.getPendingItemsTracker();
        tracker.scheduleForIndexing(
                SearchIndexEntityType.DATA_ROLE,
                IPendingSearchUpdate.IndexOperation.UPDATE,
                dataRoleEntity.getId());

        // The response's owner and project lookups run as the site's service process user, not as
        // the caller.
        return createDataRoleResponse(dataRoleEntity, insertedFieldConcept, insertedFieldConcept.getKey(), getServiceProcessUser(actor.getSiteId()));
    }

    /**
     * Checks read permission against the key first, then fetches the field concept, then loads the
     * entity by the concept's data role id. A remote not-found becomes a resource-not-found error,
     * and any other remote failure becomes an internal error.
     */
    public DataRole getDataRole(DataRoleServiceProtobuf.GetDataRoleRequest dataRoleRequest) throws Exception {
        ProtobufActor actor = ActorV1Context.get(dataRoleRequest);
        IAuthenticatedUser authUser = m_authenticationService.resolveSessionId(actor.getSessionId(), false);

        String fieldConceptKey = dataRoleRequest.getFieldConceptKey();
        m_dataRoleHelpers.verifyUserHasPermissionToDataRole(authUser, fieldConceptKey, Cap.read);

        FieldConceptOuterClass.FieldConcept fieldConcept;
        try{
            fieldConcept = m_fieldConceptService.getFieldConceptByKey(fieldConceptKey);
        } catch(RemoteResourceNotFoundException e){
            throw DataRoleHelpers.resourceNotFoundExceptionBuilder(e, fieldConceptKey, "field concept cannot be found");
        } catch (Exception e){
            throw DataRoleHelpers.serviceInternalErrorExceptionBuilder(e, "getFieldConceptByKey failed for field concept with key: " + fieldConceptKey );
        }

        // toIntExact throws ArithmeticException if the stored id does not fit in an int; it does
        // not truncate.
        int dataRoleId =  Math.toIntExact(fieldConcept.getDataRoleId());
        DataRoleEntity dataRole = m_dataRoleDao.findById(dataRoleId);
        if (dataRole == null) {
            throw new NotFoundException(CommonErrorCode.DATA_ROLE_NOT_FOUND, "DataRole with id " + dataRoleId + " could not be found.");
        }

        return createDataRoleResponse(dataRole, fieldConcept, fieldConceptKey, getServiceProcessUser(actor.getSiteId()));
    }


    /**
     * The field concept is loaded by the key inside the data role model. The entity must exist in
     * the actor's site, and the caller needs write capability on the data role. Only the paths in
     * the update mask are applied.
     */
    @Transactional(rollbackFor = Exception.class)
    public DataRole updateDataRole(DataRoleServiceProtobuf.DataRoleUpdateRequest dataRoleRequest) throws Exception {

        ProtobufActor actor = ActorV1Context.get(dataRoleRequest);
        IAuthenticatedUser authUser = m_authenticationService.resolveSessionId(actor.getSessionId(), false);
        int contentSiteId = actor.getSiteId();

        DataRole dataRoleModel = dataRoleRequest.getDataRole();
        List<String> fieldMasks = dataRoleRequest.getUpdateMask().getPathsList();

        FieldConceptOuterClass.FieldConcept oldFieldConcept;
        try{
            oldFieldConcept = m_fieldConceptService.getFieldConceptByKey(dataRoleModel.getFieldConceptKey());
        }catch (RemoteResourceNotFoundException e) {
            throw DataRoleHelpers.resourceNotFoundExceptionBuilder(e, dataRoleModel.getFieldConceptKey(),"Field concept cannot be found");
        }catch (Exception e){
            throw DataRoleHelpers.serviceInternalErrorExceptionBuilder(e, "getFieldConceptByKey failed for field concept with key: " + dataRoleModel.getFieldConceptKey() );
        }

        // A plain cast, so a data role id above the int range would wrap here rather than fail.
        int dataRoleId =  (int) oldFieldConcept.getDataRoleId();
        // Defaults the response to a copy of the current concept. If the mask is empty, this
        // unchanged concept is what gets returned.
        FieldConceptOuterClass.FieldConcept updatedFieldConcept = oldFieldConcept.toBuilder().build();

        // The lookup is scoped to the actor's site, so a data role id from another site gives
        // not-found.
        DataRoleEntity dataRole = m_dataRoleDao.findBySiteIdAndId(contentSiteId,dataRoleId);
        if(dataRole == null){
            throw DataRoleHelpers.resourceNotFoundExceptionBuilder(null, Integer.toString(dataRoleId), "Data role cannot be found");
        }

        m_dataRoleHelpers.verifyPermissions(authUser, AuthorizableType.DATAROLE, (int) oldFieldConcept.getDataRoleId(), Cap.write);

        // With an empty mask nothing is written, audited, indexed or published, and the current
        // state is returned.
        if(!fieldMasks.isEmpty()){
            LOGGER.info("Updating Data Role {} ", dataRole.getId());
            try{
                // Any failure during the masked update is rethrown as an internal error, which the
                // transaction rolls back.
                updatedFieldConcept = m_dataRoleHelpers.updateDataRoleGivenFieldMasks(fieldMasks, dataRoleModel, oldFieldConcept.toBuilder(), dataRole, authUser);
            }catch (Exception e){
                throw DataRoleHelpers.serviceInternalErrorExceptionBuilder(e, "failed to update dataRole");
            }

            // The audit entry uses the actor's user id, while createDataRole uses the resolved
            // session user's id.
            m_auditService.auditUpdateDataRole(actor.getUserId(), new DataRoleImpl(dataRole, null, null, 0L));

            IPendingItemsTracker tracker = m_trackerFactory.getPendingItemsTracker();
            tracker.scheduleForIndexing(
                    SearchIndexEntityType.DATA_ROLE,
                    IPendingSearchUpdate.IndexOperation.UPDATE,
                    dataRole.getId());
            // The event is keyed by the updated concept's key. The response below still uses the
            // key from the request.
            m_dataRoleHelpers.publishDREventToMessageBusAync(authUser, updatedFieldConcept.getKey(), MessageBusConverter.DataRoleEventType.UPDATE);
        }

        return createDataRoleResponse(dataRole, updatedFieldConcept, dataRoleModel.getFieldConceptKey(), getServiceProcessUser(actor.getSiteId()));
    }

    /**
     * Lists the field concepts the caller may see, filtered by data type and paged by the
     * request's size and token. Each concept is then joined to its local entity.
     */
    public DataRoleServiceProtobuf.ListDataRolesResponse listDataRoles(DataRoleServiceProtobuf.ListDataRolesRequest listDataRolesRequest) throws Exception {
        LOGGER.info("Listing Data Roles");

        ProtobufActor actor = ActorV1Context.get(listDataRolesRequest);
        IAuthenticatedUser sessionAuthUser = m_authenticationService.resolveSessionId(actor.getSessionId(), false);

        List<String> permittedFieldConceptURIs = new ArrayList<>();
        // The set of permitted URIs comes from one of two helper methods, chosen by
        // isCrassEnabled.
        if(isCrassEnabled()){
            permittedFieldConceptURIs = m_dataRoleHelpers.getPermittedFieldConceptURIsTemp(sessionAuthUser);
        }else{
            permittedFieldConceptURIs = m_dataRoleHelpers.getPermittedFieldConceptURIs(sessionAuthUser);
        }

        // With no permitted URIs, the method returns an empty list with an empty next token and
        // skips the remote call.
        if (permittedFieldConceptURIs.size() == 0){
            return DataRoleServiceProtobuf.ListDataRolesResponse.newBuilder().addAllDataRoles(new ArrayList<>()).setNextPageToken("").build();
        }

        DataType dataType = DataType.valueOf(listDataRolesRequest.getDataTypeValue());

        FieldConceptFilter filter = new FieldConceptFilter(dataType, null, permittedFieldConceptURIs);
        // The request's page size is narrowed to int, and its token is passed through unchanged.
        PagingParamsWithToken pagingParams = new PagingParamsWithToken((int) listDataRolesRequest.getPageSize(), listDataRolesRequest.getPageToken());

        ListFieldConceptsResponseModel listFieldConceptResponseModel = m_fieldConceptService.listFieldConcepts(filter, pagingParams);

        return createListDataRolesResponse(listFieldConceptResponseModel, sessionAuthUser,
                listDataRolesRequest.getExpandProject(), listDataRolesRequest.getExpandUser());
    }

    /**
     * Fails before any session resolution if the edit-value-synonyms feature is off. The caller
     * needs read permission on the data role, and one page of value concepts under the concept's
     * URI is returned.
     */
    public ValueConceptServiceProtobuf.ListValueConceptsResponse listValueConcepts(ValueConceptServiceProtobuf.ListValueConceptsRequest request) throws Exception {
        assertDataRolesEditValueSynonymsFeatureFlagIsEnabled();

        LOGGER.info("Listing value concepts with field concept key {}", request.getFieldConceptKey());
        String fcKey = request.getFieldConceptKey();

        ProtobufActor actor = ActorV1Context.get(request);
        IAuthenticatedUser authUser = m_authenticationService.resolveSessionId(actor.getSessionId(), false);

        m_dataRoleHelpers.verifyUserHasPermissionToDataRole(authUser, fcKey, Cap.read);

        FieldConceptOuterClass.FieldConcept fc = m_fieldConceptService.getFieldConceptByKey(fcKey);

        String fcURI = fc.getUri();
        // The filter names only this concept's URI, with no value concept URIs and an empty string
        // for the last criterion.
        List<String> fieldConceptURIs = new ArrayList<>(Arrays.asList(fcURI));
        List<String> valueConceptURIs = Collections.emptyList();
        ValueConceptFilter filter = new ValueConceptFilter(fieldConceptURIs, valueConceptURIs, "");
        // Page size is always DEFAULT_PAGE_SIZE. Only the token comes from the request.
        PagingParamsWithToken pageParams = new PagingParamsWithToken(DEFAULT_PAGE_SIZE, request.getNextPageToken());
        ValueConceptIncludes vcIncludes = new ValueConceptIncludes(null);
        ValueConceptServiceOuterClass.ListValueConceptsResponse ssListVCsResponse = m_valueConceptService.listValueConceptsProto(filter, pageParams, vcIncludes);
        return  ValueConceptServiceProtobuf.ListValueConceptsResponse.newBuilder()
                .setNextPageToken(ssListVCsResponse.getNextPageToken())
                .addAllValueConcepts(ssListVCsResponse.getValueConceptsList())
                .build();
    }

    /**
     * Feature flag check first, then write permission on the data role. The value concepts are
     * replaced by the concept's URI, and an UPDATE event is published for the key. No audit or
     * search indexing happens here.
     */
    @Transactional(rollbackFor = Exception.class)
    public ValueConceptServiceProtobuf.UpdateValueConceptsResponse updateValueConcepts(ValueConceptServiceProtobuf.UpdateValueConceptsRequest request) throws Exception {
        assertDataRolesEditValueSynonymsFeatureFlagIsEnabled();

        LOGGER.info("Updating value concepts with field concept key {}", request.getFieldConceptKey());
        String fcKey = request.getFieldConceptKey();

        ProtobufActor actor = ActorV1Context.get(request);
        IAuthenticatedUser authUser = m_authenticationService.resolveSessionId(actor.getSessionId(), false);

        m_dataRoleHelpers.verifyUserHasPermissionToDataRole(authUser, fcKey, Cap.write);

        FieldConceptOuterClass.FieldConcept fc = m_fieldConceptService.getFieldConceptByKey(fcKey);

        // The remote update is addressed by the field concept's URI, not by its key.
        ValueConceptServiceOuterClass.UpdateValueConceptsResponse ssUpdateVCsResponse = m_valueConceptService.updateValueConceptsProto(fc.getUri(), request.getValueConceptsList());
        m_dataRoleHelpers.publishDREventToMessageBusAync(authUser, fcKey, MessageBusConverter.DataRoleEventType.UPDATE);
        return  ValueConceptServiceProtobuf.UpdateValueConceptsResponse.newBuilder()
                .addAllValueConcepts(ssUpdateVCsResponse.getValueConceptsList())
                .build();

    }

    /**
     * Links one content item to the data role behind the given field concept, stored in the
     * actor's site. The caller needs write permission on the data role.
     */
    @Transactional(rollbackFor = Exception.class)
    public DataRoleServiceProtobuf.DataRoleRelationship createDataRoleRelationship(DataRoleServiceProtobuf.CreateDataRoleRelationshipRequest request) throws Exception {
        ProtobufActor actor = ActorV1Context.get(request);
        int contentSiteId = actor.getSiteId();
        String fcKey = request.getRelationship().getFieldConceptKey();
        IAuthenticatedUser authUser = m_authenticationService.resolveSessionId(actor.getSessionId(), false);
        m_dataRoleHelpers.verifyUserHasPermissionToDataRole(authUser, fcKey, Cap.write);

        FieldConceptOuterClass.FieldConcept fieldConcept = m_fieldConceptService.getFieldConceptByKey(fcKey);
        // The content type is stored as the protobuf enum's name. The response below turns that
        // name back into the enum with valueOf.
        DataRoleContentsAssociationEntity entity = m_dataRoleHelpers.persistsNewDataRoleRelationship((int) fieldConcept.getDataRoleId(),
                request.getRelationship().getContentType().toString(),
                (int) request.getRelationship().getContentId(),
                contentSiteId);
        // The helper only builds the entity; saving it happens here.
        m_dataRoleContentsAssociation.persist(entity);
        return DataRoleServiceProtobuf.DataRoleRelationship.newBuilder()
                .setContentId(entity.getContentId().intValue())
                .setContentType(DataRoleServiceProtobuf.ContentType.valueOf(entity.getContentType()))
                .setFieldConceptKey(fieldConcept.getKey())
                .build();
    }

    /**
     * Pages through the content items linked to one data role, optionally filtered by content
     * type. The empty-key check comes before session resolution, so an empty key fails without any
     * auth lookup.
     */
    public DataRoleServiceProtobuf.ListDataRoleRelationshipsResponse listDataRoleRelationships(DataRoleServiceProtobuf.ListDataRoleRelationshipsRequest request) throws Exception {

        if (request.getFieldConceptKey().isEmpty()) {
            throw new IllegalArgumentException("fieldConceptKey cannot be empty");
        }

        ProtobufActor actor = ActorV1Context.get(request);
        IAuthenticatedUser authUser = m_authenticationService.resolveSessionId(actor.getSessionId(), false);
        m_dataRoleHelpers.verifyUserHasPermissionToDataRole(authUser, request.getFieldConceptKey(), Cap.read);

        int startIndex = 0;
        if(request.getPageToken() != null && !request.getPageToken().isEmpty()){
            // a page token of "-1" marks that there are no further pages
            if (request.getPageToken().equals("-1")) {
                return DataRoleServiceProtobuf.ListDataRoleRelationshipsResponse.newBuilder().setNextPageToken(request.getPageToken()).addAllRelationships(new ArrayList<>()).build();
            }
            // A token other than "-1" must be an integer; otherwise parseInt throws
            // NumberFormatException.
            startIndex = Integer.parseInt(request.getPageToken());
        }

        FieldConceptOuterClass.FieldConcept fieldConcept = m_fieldConceptService.getFieldConceptByKey(request.getFieldConceptKey());

        DataRoleServiceProtobuf.ListDataRoleRelationshipsResponse.Builder responseBuilder = DataRoleServiceProtobuf.ListDataRoleRelationshipsResponse.newBuilder();
        int pageSize = (int)request.getPageSize();
        // A page size of 0 means unset and becomes 10000.
        pageSize = pageSize == 0 ? DEFAULT_PAGE_SIZE : pageSize;
        // The data role id is handed to the DAO as a string. An unspecified content type becomes
        // "" through getValidContentTypeString.
        List<DataRoleContentsAssociationEntity> entities = m_dataRoleContentsAssociation.findByFilters(Long.toString(fieldConcept.getDataRoleId()), getValidContentTypeString(request.getContentType()), startIndex, pageSize);

        // The next token is the id of the last entity returned, not a count. For example, rows
        // with ids 5, 9 and 14 give token "14", which the next call passes as startIndex. An empty
        // page gives "-1", and a call with "-1" returns an empty page at once and echoes "-1".
        if(entities.size() > 0) {
            responseBuilder.setNextPageToken(entities.get(entities.size() - 1).getId().toString());
        }else{
            responseBuilder.setNextPageToken("-1");
        }

        return createListDataRoleRelationshipResponse(responseBuilder, entities, fieldConcept.getKey());
    }

    /**
     * Every key is permission-checked and resolved to a data role id before anything is deleted,
     * so one failing key stops the whole request. Then every association matching those data
     * roles, the given content ids and the content type is deleted.
     */
    @Transactional(rollbackFor = Exception.class)
    public void deleteDataRoleRelationships(DataRoleServiceProtobuf.DeleteDataRoleRelationshipsRequest request) throws Exception {
        List<Integer> dataRoleIds = new ArrayList<>();
        if (request.getFieldConceptKeysCount() == 0){
            throw new IllegalArgumentException("fieldConceptKeys cannot be empty");
        }
        ProtobufActor actor = ActorV1Context.get(request);
        IAuthenticatedUser authUser = m_authenticationService.resolveSessionId(actor.getSessionId(), false);
        // subList from 0 to the count covers the whole key list.
        for (String fcKey: request.getFieldConceptKeysList().subList(0, request.getFieldConceptKeysCount())){
            m_dataRoleHelpers.verifyUserHasPermissionToDataRole(authUser, fcKey, Cap.write);
            FieldConceptOuterClass.FieldConcept fieldConcept = m_fieldConceptService.getFieldConceptByKey(fcKey);
            dataRoleIds.add((int) fieldConcept.getDataRoleId());
        }

        List<DataRoleContentsAssociationEntity> entities = m_dataRoleContentsAssociation.findByDataRoleIdsAndContent(dataRoleIds,
                request.getContentIdsList().subList(0, request.getContentIdsCount()),
                getValidContentTypeString(request.getContentType()));

        // Rows are deleted one by one by id. An exception partway through rolls back the deletions
        // made under this transaction.
        for (DataRoleContentsAssociationEntity entity: entities) {
            m_dataRoleContentsAssociation.deleteById(entity.getId());
        }
    }

    /**
     * Looks up the field concept by key, then asks the remote service for the indexing status of
     * its URI. No session is resolved in this method.
     */
    public FieldConceptServiceOuterClass.GetIndexingStatusResponse getIndexingStatus(DataRoleServiceProtobuf.GetIndexingStatusRequest request){
         FieldConceptOuterClass.FieldConcept fc = m_fieldConceptService.getFieldConceptByKey(request.getFieldConceptKey());
        IndexingStatusResponseModel model = m_fieldConceptService.getIndexingStatus(fc.getUri());
        FieldConceptServiceOuterClass.GetIndexingStatusResponse response = createGetIndexingStatusResponse(model);
        return response;
    }

    /**
     * Both status and error are carried across by their numeric values into the protobuf enums.
     * The indexed value concept version is copied as is.
     */
    private FieldConceptServiceOuterClass.GetIndexingStatusResponse createGetIndexingStatusResponse(IndexingStatusResponseModel model){
        return FieldConceptServiceOuterClass.GetIndexingStatusResponse.newBuilder()
            .setIndexingStatus(FieldConceptServiceOuterClass.IndexingStatus.valueOf(model.getFieldConceptIndexingStatusCode().value()))
            .setErrorCode(FieldConceptServiceOuterClass.IndexingError.valueOf(model.getFieldConceptIndexingErrorCode().value()))
            .setIndexedValueConceptsVersion(model.getFieldConceptIndexedValueConceptVersion())
            .build();
    }

    /**
     * Two users take part. The session user is used for the project lookup, while read capability
     * is checked for the on-behalf-of user's id. A denial throws PermissionDeniedException.
     */
    public DataRole getDataRoleOnBehalfOfUser(ProtobufActor actor, String fieldConceptKey, Actor onBeHalfOfUser) throws Exception {
        IAuthenticatedUser authUser = m_authenticationService.resolveSessionId(actor.getSessionId(), false);
        int onBeHalfOfUserId = onBeHalfOfUser.getUserId();

        LOGGER.info("Received getDataRoleOnBehalfOfUser() call for Data Role with field concept key {} on site {}, caller with userID {} is making the request on behalf of user with userID {}",
                fieldConceptKey, actor.getSiteId(), actor.getUserId(), onBeHalfOfUserId);

        // This first fetch is not wrapped, so its exceptions propagate unchanged. It supplies the
        // data role id for the capability check.
        FieldConceptOuterClass.FieldConcept fieldConcept = m_fieldConceptService.getFieldConceptByKey(fieldConceptKey);
        if(!m_authorizationService.userHasCapabilityForContent(onBeHalfOfUserId, AuthorizableType.DATAROLE, (int)fieldConcept.getDataRoleId(), Cap.read)){
            throw new PermissionDeniedException(CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS, "OnBehalfOfUser with userID " + onBeHalfOfUserId + "has no read permission for Data Role with field concept key" + fieldConceptKey);
        }

        // The concept is fetched again. Here a not-found becomes a resource-not-found error, and
        // other failures become internal errors.
        try{
            fieldConcept = m_fieldConceptService.getFieldConceptByKey(fieldConceptKey);
        }catch(RemoteResourceNotFoundException e){
            throw DataRoleHelpers.resourceNotFoundExceptionBuilder(e, fieldConceptKey, "field concept cannot be found");
        }catch (Exception e){
            throw DataRoleHelpers.serviceInternalErrorExceptionBuilder(e, "getFieldConceptByKey failed for field concept with key: " + fieldConceptKey );
        }

        int dataRoleId =  Math.toIntExact(fieldConcept.getDataRoleId());
        DataRoleEntity dataRole = m_dataRoleDao.findById(dataRoleId);

        if (dataRole == null) {
            throw new NotFoundException(CommonErrorCode.DATA_ROLE_NOT_FOUND, "DataRole with id " + dataRoleId + " could not be found.");
        }
        
        IProject project = m_projectService.getParentProjectForContentItem(authUser,new DataRoleImpl(dataRole, null, null, 0L));

        // Unlike createDataRoleResponse, this response sets no project, site or owner luids and no
        // expanded project or owner.
        DataRole.Builder dataRoleResponseBuilder = DataRole.newBuilder()
                .setName(dataRole.getName())
                .setProjectId(project.getId())
                .setUrl(m_dataRoleHelpers.buildDataRoleURL(dataRole.getId()))
                .setOwnerId(dataRole.getOwnerId().intValue())
                .setDescription(dataRole.getDescription())
                .setFieldConcept(fieldConcept)
                .setFieldConceptKey(fieldConceptKey);
        return dataRoleResponseBuilder.build();
    }


    /**
     * Builds one relationship message per entity, each carrying the same field concept key. The
     * next page token is already set on the builder passed in.
     */
    private DataRoleServiceProtobuf.ListDataRoleRelationshipsResponse createListDataRoleRelationshipResponse
            (DataRoleServiceProtobuf.ListDataRoleRelationshipsResponse.Builder responseBuilder, List<DataRoleContentsAssociationEntity> entities, String fcKey){
        List<DataRoleServiceProtobuf.DataRoleRelationship> relationshipList = new ArrayList<>();
        for (DataRoleContentsAssociationEntity entity: entities) {
            DataRoleServiceProtobuf.DataRoleRelationship.Builder relationshipBuilder = DataRoleServiceProtobuf.DataRoleRelationship.newBuilder();
            relationshipList.add(relationshipBuilder
                    .setContentType(DataRoleServiceProtobuf.ContentType.valueOf(entity.getContentType()))
                    .setContentId(entity.getContentId().intValue())
                    .setFieldConceptKey(fcKey)
                    .build());
        }
        return responseBuilder.addAllRelationships(relationshipList).build();
    }

    /**
     * UNSPECIFIED becomes "", which the DAO calls receive as the content type filter. Any other
     * value becomes the enum's name.
     */
    private String getValidContentTypeString(DataRoleServiceProtobuf.ContentType contentType){
        return !contentType.equals(DataRoleServiceProtobuf.ContentType.CONTENT_TYPE_UNSPECIFIED) ? contentType.toString() : "";
    }

    /**
     * Each field concept is joined to the entity with its data role id in the user's site. The
     * remote page's next token is passed through unchanged.
     */
    private DataRoleServiceProtobuf.ListDataRolesResponse createListDataRolesResponse(ListFieldConceptsResponseModel listFieldConceptsResponseModel, IAuthenticatedUser user, boolean expandProject, boolean expandUser) throws Exception {
        List<DataRole> drList = new ArrayList<>();
        for (FieldConcept fc: listFieldConceptsResponseModel.getFieldConcepts()){
            DataRoleEntity entity = m_dataRoleDao.findBySiteIdAndId(user.getSiteId(), fc.getDataRoleId());
            // A concept with no matching entity is logged and skipped. A page can therefore hold
            // fewer data roles than the remote service returned concepts.
            if (entity == null) {
                LOGGER.error("Cannot find matching data role with Id `{}` for given field concept with URI `{}` under site `{}`",
                        fc.getDataRoleId(),
                        fc.getUri(),
                        user.getSiteId());
                continue;
            }
            // Turns the domain model back into the protobuf concept, using its URI and the
            // entity's id.
            FieldConceptOuterClass.FieldConcept fieldConceptProto = FieldConceptConverter.convertFieldConceptModelToProto(fc, fc.getUri(), entity.getId());
            DataRole dataRole = createDataRoleResponse(entity, fieldConceptProto, fieldConceptProto.getKey(), user, expandProject, expandUser);
            drList.add(dataRole);
        }
        return DataRoleServiceProtobuf.ListDataRolesResponse.newBuilder().addAllDataRoles(drList).setNextPageToken(listFieldConceptsResponseModel.getNextPageToken()).build();
    }

    /**
     * Three lookups run as the given user: the owner, the site luid and the parent project. These
     * fill the flat fields, and the flags add nested project and owner messages built from the
     * same lookups.
     */
    private DataRole createDataRoleResponse(DataRoleEntity dataRoleEntity, FieldConceptOuterClass.FieldConcept fieldConcept, String fieldConceptKey, IAuthenticatedUser authUser, boolean expandProject, boolean expandUser) throws Exception {
        IUser ownerObj = m_userService.getUserForId(authUser, dataRoleEntity.getOwnerId());
        String siteLuid = m_siteService.getSiteLuidOrEmptyStringForUser(authUser);
        IProject projectObj = m_projectService.getParentProjectForContentItem(authUser, new DataRoleImpl(dataRoleEntity, null, null, 0L));
        DataRole.Builder dataRoleResponseBuilder = DataRole.newBuilder()
                .setName(dataRoleEntity.getName())
                .setProjectId(projectObj.getId())
                .setProjectLuid(getValidLuid(projectObj.getLuid()))
                .setUrl(m_dataRoleHelpers.buildDataRoleURL(dataRoleEntity.getId()))
                .setSiteLuid(siteLuid)
                .setOwnerId(dataRoleEntity.getOwnerId().intValue())
                .setOwnerLuid(getValidLuid(ownerObj.getLuid()))
                .setDescription(dataRoleEntity.getDescription())
                .setFieldConcept(fieldConcept)
                .setFieldConceptKey(fieldConceptKey);

        if(expandProject){
            Project.Builder projectBuilder = Project.newBuilder();
            dataRoleResponseBuilder.setProject(projectBuilder.setId(projectObj.getId()).setName(projectObj.getName()).build());
        }
        if(expandUser){
            User.Builder owner = User.newBuilder();
            dataRoleResponseBuilder.setOwner(owner.setId(dataRoleEntity.getOwnerId().intValue()).setName(getFriendlyName(ownerObj)).build());
        }
        return dataRoleResponseBuilder.build();
    }

    /**
     * Prefers the system user's friendly name. If there is no system user, or the name is null or
     * blank (for example "  "), it falls back to the qualified name.
     */
    private String getFriendlyName(IUser ownerObj){
        String name = null;
        if(ownerObj.getSystemUser() != null){
            name =  ownerObj.getSystemUser().getFriendlyName();
        }
        if (StringUtils.isBlank(name)) {
            return ownerObj.getQualifiedName();
        }
        return name;
    }

    /**
     * The same response without the nested project or owner.
     */
    private DataRole createDataRoleResponse(DataRoleEntity dataRoleEntity, FieldConceptOuterClass.FieldConcept fieldConcept, String fieldConceptKey, IAuthenticatedUser authUser) throws Exception {
        return createDataRoleResponse(dataRoleEntity, fieldConcept, fieldConceptKey, authUser, false, false);
    }

    /**
     * Throws FeatureNotEnabledException unless the edit-value-synonyms feature is active. Both
     * value concept methods call it before any other work.
     */
    private void assertDataRolesEditValueSynonymsFeatureFlagIsEnabled() {
        if (!m_featureActivationService.isFeatureActive("features.DataRolesEditValueSynonyms")) {
            throw new FeatureNotEnabledException("Data Role Edit Value Synonyms is not enabled.");
        }
    }

    /**
     * True only when both feature flags are active. Because of &&, the second flag is not read
     * when the first is off.
     */
    public boolean isCrassEnabled() {
        final boolean askDataEnabled = m_featureActivationService.isFeatureActive("features.AskDataContentTypesWithCrass");
        return askDataEnabled && m_featureActivationService.isFeatureActive("DeployCRASS");
    }

    /**
     * Builds the site's service process user, which the create, get and update responses use for
     * their lookups.
     */
    private IAuthenticatedUser getServiceProcessUser(int siteId){
       return m_authorizationService.getAuthenticatedServiceProcessUser(siteId);
    }

    /**
     * Maps null to "".
     */
    private String getValidLuid(String luid){
        return luid == null ? "" : luid;
    }

}
