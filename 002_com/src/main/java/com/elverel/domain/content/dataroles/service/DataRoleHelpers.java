/*
 * Spring component that bundles the support steps of the data-role service: permission and
 * site-role checks, name, length and uniqueness validation, creation of data-role entities, and
 * calls to the remote field-concept and value-concept services. updateDataRoleGivenFieldMasks
 * applies a partial update. For each requested mask it changes the DataRoleEntity in memory and
 * pushes field-concept or value-concept changes to the remote services. The two
 * getPermittedFieldConceptURIs methods page through the data-role search service, collect the ids
 * of the roles the user may see, and resolve them to field-concept URIs in one remote call. The
 * static builders turn validation and lookup failures into the service-status exception types.
 */
package com.elverel.domain.content.dataroles.service;

import com.google.common.collect.Lists;
import com.vallalor.core.config.IAppConfig;
import com.vallalor.datarole.v1.DataRole;
import com.vallalor.grpc.clientbuilder.ProxyClientFactory;
import com.vallalor.grpc.context.v1.ProtobufActor;
import com.vallalor.microservices.status.client.RemoteResourceNotFoundException;
import com.vallalor.microservices.status.service.OperationArgumentInvalidException;
import com.vallalor.microservices.status.service.ResourceAlreadyExistsException;
import com.vallalor.microservices.status.service.ResourceNotFoundException;
import com.vallalor.microservices.status.service.ServiceInternalErrorException;
import com.vallalor.semantics.FieldConceptOuterClass;
import com.vallalor.semantics.ValueConceptOuterClass;
import com.elverel.core.basedao.IPersistenceContextDao;
import com.elverel.core.search.IPendingItemsTrackerFactory;
import com.elverel.domain.FacetResult;
import com.elverel.domain.FilterClause;
import com.elverel.domain.FilterParams;
import com.elverel.domain.PageOfItems;
import com.elverel.domain.PagingParams;
import com.elverel.domain.SortOrderClause;
import com.elverel.domain.authorization.AuthorizableType;
import com.elverel.domain.authorization.Cap;
import com.elverel.domain.authorization.IAuthorizationService;
import com.elverel.domain.content.dataroles.DataRoleImpl;
import com.elverel.domain.content.dataroles.IDataRole;
import com.elverel.domain.content.dataroles.dao.IDataRoleDao;
import com.elverel.domain.content.dataroles.entity.DataRoleContentsAssociationEntity;
import com.elverel.domain.content.dataroles.entity.DataRoleEntity;
import com.elverel.domain.content.dataroles.exceptions.errorcodes.DataRoleErrorCode;
import com.elverel.domain.content.dataroles.grpc.IFieldConceptService;
import com.elverel.domain.content.dataroles.grpc.IValueConceptService;
import com.elverel.domain.content.dataroles.grpc.MessageBusConverter;
import com.elverel.domain.content.dataroles.search.IDataRoleSearchService;
import com.elverel.domain.content.projects.IProject;
import com.elverel.domain.content.projects.IProjectService;
import com.elverel.domain.exceptions.PermissionDeniedException;
import com.elverel.domain.exceptions.ResourceWithNameExistsException;
import com.elverel.domain.exceptions.errorcodes.CommonErrorCode;
import com.elverel.domain.search.SearchIndexEntityType;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.domain.user.IUser;
import com.elverel.domain.user.IUserService;
import com.elverel.model.auditing.IAuditService;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;

import lombok.val;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Component;

/**
 * Stateless apart from its injected collaborators, so one shared bean instance can serve every
 * request; none of the methods keep data between calls.
 */
@Component
public class DataRoleHelpers
{
    /**
     * Used only to log the arguments of the rename uniqueness check.
     */
    private static final Logger LOGGER = LoggerFactory.getLogger(DataRoleHelpers.class);

    /**
     * Applied only to the DESCRIPTION mask in updateDataRoleGivenFieldMasks; a description of
     * exactly 10000 characters passes and one of 10001 is rejected.
     */
    static final int DATA_ROLE_DESCRIPTION_LENGTH_LIMIT = 10000;

    /**
     * Enforced by validateName on the data-role name and on each field-concept name, counted in
     * Java chars, so 255 passes and 256 fails.
     */
    static final int NAME_LENGTH_LIMIT = 255;

    private final IAppConfig m_appConfig;
    
    private final IAuthorizationService m_authorizationService;

    private final IDataRoleDao m_dataRoleDao;

    private final IPersistenceContextDao m_persistenceContextDao;

    private final IAuditService m_auditService;

    private final IPendingItemsTrackerFactory m_trackerFactory;

    /**
     * Remote client built from ProxyClientFactory in the constructor rather than injected as a
     * bean; both concept clients share that one factory.
     */
    private final IFieldConceptService m_fieldConceptService;

    private final IValueConceptService m_valueConceptService;

    private final DataRoleEventPublisher m_dataRoleEventPublisher;

    private final IUserService m_userService;

    private final IProjectService m_projectService;

    /**
     * The qualifier picks the "DataRoleSearchServiceFacade" bean among the IDataRoleSearchService
     * implementations; all search paging in this class goes through it.
     */
    private final IDataRoleSearchService m_dataRoleSearchService;

    @Autowired
    public DataRoleHelpers(
        final IAppConfig appConfig,
        final IAuthorizationService authorizationService,
        final IDataRoleDao dataRoleDao,
        final DataRoleEventPublisher dataRoleEventPublisher,
        final IPersistenceContextDao persistentContext,
        final IPendingItemsTrackerFactory trackerFactory,
        final IAuditService auditService,
        final ProxyClientFactory clientFactory,
        final IUserService userService,
        final IProjectService projectService,
        @Qualifier("DataRoleSearchServiceFacade") final IDataRoleSearchService dataRoleSearchService)
    {
        m_appConfig = appConfig;
        m_authorizationService = authorizationService;
        m_dataRoleDao = dataRoleDao;
        m_dataRoleEventPublisher = dataRoleEventPublisher;
        m_persistenceContextDao = persistentContext;
        m_trackerFactory = trackerFactory;
        m_auditService = auditService;
        // The factory is used only here to create the two concept clients and is not kept as a
        // field.
        m_fieldConceptService = clientFactory.createClient(IFieldConceptService.class);
        m_valueConceptService = clientFactory.createClient(IValueConceptService.class);
        m_userService = userService;
        m_projectService = projectService;
        m_dataRoleSearchService = dataRoleSearchService;
    }


    /**
     * Checks one capability on one content item and returns normally when it is allowed; otherwise
     * it throws PermissionDeniedException with a message naming the capability and the resource
     * type.
     */
    public void verifyPermissions(
        final IAuthenticatedUser user,
        final AuthorizableType type,
        final int contentId,
        final Cap cap)
    {
        // Service process users bypass the authorization lookup entirely, so a call made as the
        // site's service user is never denied here.
        if (user.isServiceProcessUser()) return;
        if (!m_authorizationService.userHasCapabilityForContent(user.getUserId(), type, contentId, cap))
        {
            throw new PermissionDeniedException(
                CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS,
                "Insufficient permissions to " + cap.toString() + " on resource " + type.toString());
        }
    }

    /**
     * Throws if a data role with the same name already exists in the project.
     **/
    public void checkDataRoleExists(final Integer projectId, final String dataRoleName)
    {
        // Matching is whatever the DAO's project-and-name lookup does; any hit, whatever its other
        // fields, makes the new name unusable in that project.
        final DataRoleEntity existingDataRole = m_dataRoleDao.findByProjectIdAndName(projectId, dataRoleName);
        if (existingDataRole != null)
        {
            throw new ResourceWithNameExistsException(
                DataRoleErrorCode.DATA_ROLE_WITH_SAME_NAME_IN_DESTINATION_PROJECT,
                "Data role '" + dataRoleName + "' already exists in project. '" + projectId + "'."
            );
        }
    }

    /**
     * Persists a new data role owned by the current user and sets its default permissions.
     **/
    public DataRoleEntity persistNewDataRole(
        final IAuthenticatedUser user,
        final String name,
        final int projectId,
        final String description)
    {
        // Builds the entity from the caller: the caller becomes owner, the site comes from the
        // caller's session, and each call gets a fresh random UUID.
        final DataRoleEntity dataRole = new DataRoleEntity();
        dataRole.setName(name);
        dataRole.setOwnerId(user.getUserId());
        dataRole.setProjectId(projectId);
        dataRole.setSiteId(user.getSiteId());
        dataRole.setLuidUUID(UUID.randomUUID());
        dataRole.setDescription(description);
        m_dataRoleDao.persist(dataRole);
        // Flush so the new entity has its id before permissions are set
        m_persistenceContextDao.flush();

        // Default permissions are set by the site's service process user rather than by the
        // calling user, and they are keyed by the id that exists only after the flush above.
        final IAuthenticatedUser serviceProcessUser
            = m_authorizationService.getAuthenticatedServiceProcessUser(user.getSiteId());

        m_authorizationService.setDefaultPermissions(
            serviceProcessUser,
            user.getSiteId(),
            AuthorizableType.DATAROLE,
            dataRole.getId());
        return dataRole;
    }

    /**
     * Resolves the field concept remotely by key, then checks the capability on the data role it
     * points to; the concept's long data-role id is cast to int for the authorization call.
     */
    public void verifyUserHasPermissionToDataRole(
        final IAuthenticatedUser authUser, final String fcKey, final Cap cap) throws Exception
    {
        val fc = m_fieldConceptService.getFieldConceptByKey(fcKey);
        verifyPermissions(authUser, AuthorizableType.DATAROLE, (int) fc.getDataRoleId(), cap);
    }

    /**
     * Builds the association entity in memory and returns it; nothing here persists it, so storing
     * it is left to the caller.
     */
    public DataRoleContentsAssociationEntity persistsNewDataRoleRelationship(
        final int dataRoleId, final String contentType, final int contentId, final int siteId)
    {
        final DataRoleContentsAssociationEntity relationship = new DataRoleContentsAssociationEntity();
        relationship.setDataRoleId(dataRoleId);
        relationship.setContentType(contentType);
        relationship.setContentId(contentId);
        relationship.setSiteId(siteId);
        return relationship;
    }

    /**
     * Warning: This is not a guard against INSUFFICIENT PERMISSIONS for saving a data role - please use
     * verifyPermissions for that
     **/
    public void checkPublishPermission(final IAuthenticatedUser user)
    {
        // Checks only whether the user's site role allows publishing, not any per-content
        // permission; verifyPermissions is the per-role check.
        if (!m_authorizationService.userSiteRoleAllowsCapability(user, Cap.publish))
        {
            throw new PermissionDeniedException(
                CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS,
                "Insufficient permissions to publish");
        }
    }

    /**
     * Returns the concept sent back by the remote service, not the argument passed in.
     */
    public FieldConceptOuterClass.FieldConcept insertFieldConcept(final FieldConceptOuterClass.FieldConcept fieldConcept) throws Exception
    {
        val insertedFieldConcept = m_fieldConceptService.insertFieldConcept(fieldConcept);
        return insertedFieldConcept;
    }

    /**
     * Mask paths recognised by updateDataRoleGivenFieldMasks. An incoming mask is matched with
     * String.contains, so "data_role.name" and any longer string that contains it select NAME.
     * "data_role.field_concept.names" does not contain "data_role.name", so it reaches the
     * FIELD_CONCEPT_NAMES branch.
     */
    public enum FieldMask
    {
        NAME("data_role.name"),
        DESCRIPTION("data_role.description"),
        FIELD_CONCEPT_NAMES("data_role.field_concept.names"),
        VALUE_CONCEPTS("data_role.value_concepts"),
        OWNER_ID("data_role.owner_id");

        private String m_maskName;

        FieldMask(final String maskName)
        {
            m_maskName = maskName;
        }

        public String getMaskName()
        {
            return m_maskName;
        }
    }

    
    /**
     * Applies each mask in order and returns the last field concept built or returned by the
     * remote service. Entity changes are only setter calls on dataRole, so saving them is left to
     * the caller. Masks that match no branch are ignored, and a mask listed twice is applied
     * twice. If one mask throws, the masks before it have already changed the entity and the
     * remote services.
     */
    public FieldConceptOuterClass.FieldConcept updateDataRoleGivenFieldMasks(final List<String> fieldMasks,
        final DataRole newDataRoleModel,
        final FieldConceptOuterClass.FieldConcept.Builder existingFcBuilder,
        final DataRoleEntity dataRole,
        final IAuthenticatedUser authUser) throws Exception
    {
        // Starting value, so that a mask list which never touches the field concept (for example
        // only the description) still returns the unchanged concept.
        FieldConceptOuterClass.FieldConcept updatedFieldConcept = existingFcBuilder.build();
        for (String fieldMask : fieldMasks)
        {
            if (fieldMask.contains(FieldMask.NAME.getMaskName()))
            {
                // The role's current project is found through its parent-project lookup. That id
                // is passed as both new and old project, so only a rename within the same project
                // is checked.
                final IProject project = m_projectService.getParentProjectForContentItem(
                    authUser, new DataRoleImpl(dataRole, null,null, 0));
                // With equal project ids, the DAO is queried only when the name changes other than
                // by case. Renaming "Sales" to "sales" skips the lookup, while renaming it to
                // "Revenue" fails if "Revenue" already exists there.
                validateDataRoleNewNameAndProjectIdCombination(project.getId(), newDataRoleModel.getName(), dataRole.getName(), project.getId());
                // Runs after the uniqueness check and rejects names that are empty or longer than
                // 255 chars.
                validateName(newDataRoleModel.getName(), newDataRoleModel.getFieldConceptKey());
                dataRole.setName(newDataRoleModel.getName());
            }
            else if (fieldMask.contains(FieldMask.OWNER_ID.getMaskName()))
            {
                // The model carries the owner id as a long; it is narrowed to int to match the
                // entity and the user and authorization services.
                val newOwnerID = (int) newDataRoleModel.getOwnerId();
                // An unchanged owner skips the user lookup, the permission check and the remote
                // update.
                if (newOwnerID == dataRole.getOwnerId())
                {
                    // new value is already the same as original; this is a no-op
                    continue;
                }

                // An empty result means no user with that id is visible to the caller, reported as
                // resource-not-found carrying the id as a string.
                List<IUser> users = m_userService.getUsers(authUser, Lists.newArrayList(newOwnerID));
                if (users.size() == 0)
                {
                    throw DataRoleHelpers.resourceNotFoundExceptionBuilder(null,
                        Integer.toString(newOwnerID),
                        "User with id " + newOwnerID + " could not be found.");
                }
                val newOwner = users.get(0);
                // Guest users are refused as owners before any permission is checked.
                if (newOwner.isGuest())
                {
                    throw DataRoleHelpers.operationArgumentInvalidExceptionBuilder("owner_id", "New owner cannot be guest.", Integer.toString(newOwnerID));
                }
                // The prospective owner must already hold write on this data role. The role id is
                // taken from the existing field concept rather than from the entity.
                if (!m_authorizationService.userHasCapabilityForContent(newOwnerID, AuthorizableType.DATAROLE,
                    (int) existingFcBuilder.getDataRoleId(), Cap.write))
                {
                    throw new PermissionDeniedException(
                        CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS,
                        "Insufficient permissions to " + Cap.write.toString() + " on resource " + AuthorizableType.DATAROLE.toString());
                }
                // The entity owner is changed before the remote update, so if that update throws,
                // the in-memory entity already carries the new owner.
                dataRole.setOwnerId(newOwnerID);
                try
                {
                    // The field concept stores the owner id as a string.
                    existingFcBuilder.setOwnerId(Integer.toString(newOwnerID));
                    updatedFieldConcept = existingFcBuilder.build();
                    // The remote service's copy replaces the local build and becomes the return
                    // value unless a later mask overwrites it.
                    updatedFieldConcept = m_fieldConceptService.updateFieldConcept(updatedFieldConcept);
                }
                catch (RemoteResourceNotFoundException e)
                {
                    // The remote client's not-found is mapped to the service-level
                    // ResourceNotFoundException, with the concept URI as resource id and the
                    // original as cause.
                    throw DataRoleHelpers.resourceNotFoundExceptionBuilder(e,
                        updatedFieldConcept.getUri(), "Field concept not found.");
                }

            }
            else if (fieldMask.contains(FieldMask.DESCRIPTION.getMaskName()))
            {
                // Example: a 10001-char description throws here and leaves the entity's
                // description unchanged.
                if (newDataRoleModel.getDescription().length() > DATA_ROLE_DESCRIPTION_LENGTH_LIMIT)
                {
                    throw DataRoleHelpers.operationArgumentInvalidExceptionBuilder(
                        newDataRoleModel.getDescription(),
                        "data role description cannot be more than " + DATA_ROLE_DESCRIPTION_LENGTH_LIMIT + " characters",
                        newDataRoleModel.getFieldConceptKey());
                }
                dataRole.setDescription(newDataRoleModel.getDescription());
            }
            else if (fieldMask.contains(FieldMask.FIELD_CONCEPT_NAMES.getMaskName()))
            {
                // Every name is validated before the builder is touched, so one invalid name
                // aborts the mask with no change to the concept.
                val namesList = newDataRoleModel.getFieldConcept().getNamesList();
                for (val name : namesList)
                {
                    validateName(name.getName(), newDataRoleModel.getFieldConceptKey());
                }

                // Replaces, not appends: the concept ends up with exactly the names from the
                // model, in their order.
                existingFcBuilder.clearNames().addAllNames(namesList);
                updatedFieldConcept = existingFcBuilder.clearNames().addAllNames(namesList).build();
                try
                {
                    // Sends the whole rebuilt concept, so any owner change applied earlier in the
                    // same call is sent again with it.
                    updatedFieldConcept = m_fieldConceptService.updateFieldConcept(updatedFieldConcept);
                }
                catch (RemoteResourceNotFoundException e)
                {
                    throw DataRoleHelpers.resourceNotFoundExceptionBuilder(e,
                        updatedFieldConcept.getUri(), "Field concept not found.");
                }
            }
            else if (fieldMask.contains(FieldMask.VALUE_CONCEPTS.getMaskName()))
            {
                // Replaces the full value-concept set for the key in one remote call; the returned
                // list is discarded and updatedFieldConcept is not changed.
                m_valueConceptService.replaceValueConcepts(newDataRoleModel.getFieldConceptKey(),
                    newDataRoleModel.getValueConceptsList());
            }
        }
        return updatedFieldConcept;
    }
        
    /**
     * Lists data roles as the calling user with no filter or sort, so visibility comes entirely
     * from the search service's own rules for that user. The collected ids are then resolved to
     * URIs in a single remote call.
     */
    public List<String> getPermittedFieldConceptURIs(final IAuthenticatedUser user)
    {
        int maxPageSize = 1500;
        int startingIndex = 0;
        PageOfItems<IDataRole> dataRolesPage = m_dataRoleSearchService.getDataRoles(
            user, null, null, new PagingParams(startingIndex, maxPageSize));
        List<Long> dataRoleIds = new ArrayList<>();
        // Stops on a null page, on a zero total count, or when the page says no more items follow.
        while (dataRolesPage != null && dataRolesPage.totalCount > 0)
        {
            // The offset grows by the number of items actually returned. For 3200 roles the pages
            // start at 0, 1500 and 3000, and a short page does not skip any items.
            startingIndex = startingIndex + dataRolesPage.itemsInPage.size();

            for (IDataRole dr : dataRolesPage.itemsInPage)
            {
                dataRoleIds.add((long) dr.getId());
            }
            if (!dataRolesPage.moreItems) break;
            dataRolesPage = m_dataRoleSearchService.getDataRoles(
                user, null, null, new PagingParams(startingIndex, maxPageSize));
        }

        // With no ids the remote URI lookup is skipped and an empty list is returned.
        if (dataRoleIds.isEmpty()) return new ArrayList<>();
        return m_fieldConceptService.getFieldConceptURIs(dataRoleIds);
    }

    /**
     * Loops through all data roles of the session user's site and filters them
     * by read permission page by page.
     */
    public List<String> getPermittedFieldConceptURIsTemp(final IAuthenticatedUser sessionUser)
    {
        int maxPageSize = 1500;
        int startingIndex = 0;
        List<Long> allAllowedDataRoleIds = new ArrayList<>();

        // Searches run as the service process user, so every role of the site is paged; the
        // session user's own rights are applied afterwards per page.
        final IAuthenticatedUser serviceProcessUser
        = m_authorizationService.getAuthenticatedServiceProcessUser(sessionUser.getSiteId());

        // Restricts the search to the session user's site, compared against the site id in string
        // form.
        FilterClause filterClauseSiteID = new FilterClause("siteId", FilterClause.Operator.EQUALS, Integer.toString(sessionUser.getSiteId()));
        FilterParams filterParams = new FilterParams(true, Collections.singletonList(filterClauseSiteID));
        PageOfItems<IDataRole> dataRolesPage = m_dataRoleSearchService.getDataRoles(
            serviceProcessUser, filterParams, null, new PagingParams(startingIndex, maxPageSize));
        while (dataRolesPage != null && dataRolesPage.totalCount > 0)
        {
            List<Integer> allDataRoleIds = dataRolesPage.itemsInPage.stream().map(element -> element.getId()).collect(Collectors.toList());
            // Keeps only the ids on this page that the session user may read.
            List<Long> allowedDataRoleIds = filterByReadPermission(
                serviceProcessUser, sessionUser.getUserId(), allDataRoleIds);
            // The offset follows the unfiltered page size. A page of 1500 roles with 200 readable
            // ones still moves the next start to 1500.
            startingIndex = startingIndex + dataRolesPage.itemsInPage.size();
            allAllowedDataRoleIds.addAll(allowedDataRoleIds);
            if (!dataRolesPage.moreItems) break;
            dataRolesPage = m_dataRoleSearchService.getDataRoles(
                serviceProcessUser, filterParams, null, new PagingParams(startingIndex, maxPageSize));
        }

        if (allAllowedDataRoleIds.isEmpty()) return new ArrayList<>();
        return m_fieldConceptService.getFieldConceptURIs(allAllowedDataRoleIds);
    }

    public List<String> insertValueConcepts(
        final String fieldConceptUri,
        final List<ValueConceptOuterClass.ValueConcept> valueConcepts) throws Exception
    {
        // A null list is sent as an empty list, so the remote call always receives a list.
        final List<String> insertedVCUrls =
            m_valueConceptService.insertValueConcepts(
                fieldConceptUri,
                valueConcepts == null ? Collections.emptyList() : valueConcepts);
        return insertedVCUrls;
    }

    public List<ValueConceptOuterClass.ValueConcept> replaceValueConcepts(
        final String fieldConceptKey,
        final List<ValueConceptOuterClass.ValueConcept> valueConcepts) throws Exception
    {
        // Same null handling as insertValueConcepts: null becomes an empty replacement set.
        final List<ValueConceptOuterClass.ValueConcept> result =
            m_valueConceptService.replaceValueConcepts(
                fieldConceptKey,
                valueConcepts == null ? Collections.emptyList() : valueConcepts);
        return result;
    }    

    public void publishDREventToMessageBusAync(
        final IAuthenticatedUser user, final String fieldConceptKey, final MessageBusConverter.DataRoleEventType eventType)
    {
        // The actor is built from the caller's session, and the event carries the field-concept
        // key rather than the data-role id.
        final ProtobufActor actor = buildActor(user);
        m_dataRoleEventPublisher.publishDrEventAsync(actor, fieldConceptKey, eventType);
    }

    public ProtobufActor buildActor(final IAuthenticatedUser authUser)
    {
        // The username field is filled from the user's qualified name.
        return ProtobufActor.newBuilder()
            .setUserId(authUser.getUserId())
            .setSiteId(authUser.getSiteId())
            .setSessionId(authUser.getSessionId())
            .setUsername(authUser.getQualifiedName())
            .build();
    }

    public String buildDataRoleURL(int dataRoleId)
    {
        // Relative path only; for id 42 this yields "dataRoles/42/definition".
        return String.format("dataRoles/%s/definition", dataRoleId);
    }

    
    public PageOfItems<IDataRole> getDataRoles(final IAuthenticatedUser user,
        final FilterParams filterParams, final List<SortOrderClause> sortOrderClauses, final PagingParams pagingParams)
    {
        return m_dataRoleSearchService.getDataRoles(user, filterParams, sortOrderClauses, pagingParams);
    }

    public PageOfItems<FacetResult> getOwnerNamesWithCounts(final IAuthenticatedUser user, final FilterParams filterParams,
        final List<SortOrderClause> sortOrderClauses, final PagingParams pagingParams)
    {
        // Same as getDataRoles but facets owner names over the DATA_ROLE index type.
        return m_dataRoleSearchService.getOwnerNamesWithCounts(
            user, SearchIndexEntityType.DATA_ROLE, filterParams, sortOrderClauses, pagingParams);
    }

    private void validateDataRoleNewNameAndProjectIdCombination(final Integer newProjectId, final String newDataRoleName,
        final String oldDataRoleName, final Integer oldProjectId)
    {

        LOGGER.info("Validating update data role params: newProjectId {}, newDataRoleName {},oldProjectId {}, oldDataRoleName {}", newProjectId, newDataRoleName,
            oldProjectId, oldDataRoleName);
        // Skips the lookup when both the project and the name (ignoring case) are unchanged, so
        // re-saving a role with its own name never conflicts with itself.
        if (!(newProjectId.equals(oldProjectId) && newDataRoleName.equalsIgnoreCase(oldDataRoleName)))
        {
            DataRoleEntity existingDataRole = m_dataRoleDao.findByProjectIdAndName(newProjectId, newDataRoleName);
            if (existingDataRole != null)
            {
                // The new name is the resource id of the exception; the project id is appended to
                // the message with no separating space.
                throw resourceAlreadyExistsExceptionBuilder(null, newDataRoleName,
                    "Data Role already exists in project" + newProjectId);
            }
        }
    }
    
    private void validateName(String name, String resourceId)
    {
        // The length limit is checked before emptiness; both failures report the name as the
        // violated attribute and the given key as the resource id.
        if (name.length() > NAME_LENGTH_LIMIT)
        {
            throw operationArgumentInvalidExceptionBuilder(name, "name length cannot be more than "
                + NAME_LENGTH_LIMIT + " characters", resourceId);
        }

        if (name.isEmpty())
        {
            throw operationArgumentInvalidExceptionBuilder(name, "name cannot be empty", resourceId);
        }
    }
    
    /**
     * Argument order differs from the other builders: attribute, description, resource id, with no
     * cause.
     */
    static OperationArgumentInvalidException operationArgumentInvalidExceptionBuilder(
        String attributeViolated,
        String description,
        String resourceId)
    {
        var builder = new OperationArgumentInvalidException.Builder();
        builder
            .withDescription(description)
            .withAttributeName(attributeViolated)
            .withResourceId(resourceId);
        return builder.build();
    }

    /**
     * The cause is optional, and the resource id comes before the description.
     */
    static ResourceNotFoundException resourceNotFoundExceptionBuilder(
        Throwable e, String resourceId, String description)
    {
        var builder = new ResourceNotFoundException.Builder();
        builder
            .withDescription(description)
            .withResourceId(resourceId);
        if (e != null)
        {
            builder.withCause(e);
        }
        return builder.build();
    }

    /**
     * Builds a ServiceInternalErrorException
     */
    static ServiceInternalErrorException serviceInternalErrorExceptionBuilder(Throwable e, String description)
    {
        var builder = new ServiceInternalErrorException.Builder();
        builder.withDescription(description);
        // The cause is attached only when one is given, so a null cause leaves the exception
        // without one.
        if (e != null)
        {
            builder.withCause(e);
        }
        return builder.build();
    }

    /**
     * Builds a ResourceAlreadyExistsException
     */
    static ResourceAlreadyExistsException resourceAlreadyExistsExceptionBuilder(
        Throwable e, String resourceId, String description)
    {
        var builder = new ResourceAlreadyExistsException.Builder();
        builder
            .withDescription(description)
            .withResourceId(resourceId);
        if (e != null)
        {
            builder.withCause(e);
        }
        return builder.build();
    }

    /**
     * Checks read on AuthorizableType.DATA_ROLE, a separate constant from DATAROLE used by the
     * other checks. Ids come back as a set, so duplicates collapse and the input order is lost
     * before they are widened to long.
     */
    private List<Long> filterByReadPermission(
        final IAuthenticatedUser serviceUser, int userId, List<Integer> dataRoleIds)
    {
        final Set<Integer> allowedLensIds = m_authorizationService.filterResourceIdsByCapsForUser(
            serviceUser, userId, AuthorizableType.DATA_ROLE, dataRoleIds, Lists.newArrayList(Cap.read));
        return allowedLensIds.stream().map(element -> (long) element).collect(Collectors.toList());
    }
}
