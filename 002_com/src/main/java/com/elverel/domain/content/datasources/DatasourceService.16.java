package com.elverel.domain.content.datasources;
import com.google.common.collect.Lists;
import com.vallalor.core.config.IAppConfig;
import com.elverel.aspects.search.TransactionLoggerAspect;
import com.elverel.auditing.events.AuditHistoryEventWrapper;
import com.elverel.auditing.events.BaseOwnerChangeAuditEventDataBuilder;
import com.elverel.core.search.IPendingItemsTrackerFactory;
import com.elverel.core.spring.UseDelayedInstantiationProxy;
import com.elverel.domain.authorization.AuthorizableType;
import com.elverel.domain.authorization.Cap;
import com.elverel.domain.containerservice.ContainerType;
import com.elverel.domain.content.ContentAction;
import com.elverel.domain.content.ContentParams;
import com.elverel.domain.content.ContentType;
import com.elverel.domain.content.IContentProvider;
import com.elverel.domain.content.PublishedResourceService;
import com.elverel.domain.content.datasources.auditevent.DatasourceOwnerChangeAuditEventHelpers;
import com.elverel.domain.content.datasources.dao.IDatasourceDao;
import com.elverel.domain.content.datasources.exceptions.errorcodes.DatasourceErrorCode;
import com.elverel.domain.content.datasources.metadata.DatasourceChangeMetadata;
import com.elverel.domain.content.datasources.metadata.DatasourceLifeCycleEventType;
import com.elverel.domain.content.datasources.metadata.IDatasourceChangeMetadata;
import com.elverel.domain.content.datasources.permissions.DatasourceActionsPermissionsHelper;
import com.elverel.domain.content.permissions.IContentPermissionProvider;
import com.elverel.domain.content.projects.ContainerParams;
import com.elverel.domain.content.projects.ILocationService;
import com.elverel.domain.content.projects.IProject;
import com.elverel.domain.exceptions.InvalidParameterException;
import com.elverel.domain.exceptions.MoveResourceNoProjectPermissionsException;
import com.elverel.domain.exceptions.MoveResourceNoResourcePermissionsException;
import com.elverel.domain.exceptions.NotFoundException;
import com.elverel.domain.exceptions.PermissionDeniedException;
import com.elverel.domain.exceptions.ResourceWithNameExistsException;
import com.elverel.domain.exceptions.errorcodes.CommonErrorCode;
import com.elverel.domain.search.IPendingSearchUpdate;
import com.elverel.domain.search.SearchIndexEntityType;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.domain.user.IUser;
import com.elverel.domain.user.exceptions.CheckedExceptionHandler;
import com.elverel.model.auditing.IAuditService;
import com.elverel.utils.UnicodeUtils;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.Conversions;
import org.aspectj.runtime.reflect.Factory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.transaction.aspectj.AbstractTransactionAspect;
import org.springframework.transaction.aspectj.AnnotationTransactionAspect;

/**
 * Spring component registered as "VizPortalDatasourceService". It is built behind a
 * delayed-instantiation proxy. Each public operation is split into a body method and an outer
 * method that runs the body under AnnotationTransactionAspect. Entity lookups go through
 * TransactionLoggerAspect.
 */
@Component("VizPortalDatasourceService")
@UseDelayedInstantiationProxy(justification = "circular dependencies, what else")
public class DatasourceService extends PublishedResourceService<com.elverel.domain.content.datasources.entity.Datasource>
        implements IDatasourceService, IContentPermissionProvider, IContentProvider {

    private final IAppConfig m_app;
    private final IDatasourceDao m_datasourceDao;
    private final IAuditService m_auditService;
    private final DatasourceOwnerChangeAuditEventHelpers m_datasourceOwnerChangeAuditEventHelpers;
    private final DatasourceActionsPermissionsHelper m_datasourceActionsPermissionsHelper;
    private final IPendingItemsTrackerFactory m_trackerFactory;

    /**
     * This field is injected after construction, unlike the final fields above, so it is not
     * available inside the constructor.
     */
    @Autowired
    private ILocationService m_locationService;

    private static JoinPoint.StaticPart ajc$tjp_81;
    private static JoinPoint.StaticPart ajc$tjp_82;
    private static JoinPoint.StaticPart ajc$tjp_83;
    private static JoinPoint.StaticPart ajc$tjp_84;
    private static JoinPoint.StaticPart ajc$tjp_85;
    private static JoinPoint.StaticPart ajc$tjp_86;
    private static JoinPoint.StaticPart ajc$tjp_87;
    private static JoinPoint.StaticPart ajc$tjp_88;
    private static JoinPoint.StaticPart ajc$tjp_89;
    private static JoinPoint.StaticPart ajc$tjp_90;
    private static JoinPoint.StaticPart ajc$tjp_92;

    static final void setDatasourceDescription_aroundBody280(DatasourceService ajc$this, IAuthenticatedUser authenticatedUser, int datasourceId, String description, JoinPoint thisJoinPoint) {
        // A null description throws NullPointerException here. Trimming first means leading and
        // trailing whitespace never counts toward the limit: with a limit of 10, "  abc  " is
        // measured as "abc".
        description = description.trim();

        final int maxDescLength = ajc$this.m_app.getInt("vizportal.max_description_length");
        // The length check runs before the lookup and the permission check. An over-long
        // description is rejected even for a missing datasource or a caller without rights.
        if (UnicodeUtils.getUnicodeCharacterCount(description) > maxDescLength) {
            throw new InvalidParameterException(DatasourceErrorCode.DATASOURCE_DESCRIPTION_GREATER_THAN_MAX_LENGTH, "Description cannot have more than " + maxDescLength + " characters");
        }
        //TODO: parse and detect whether body contains disallowed html/script tags

        int siteId = authenticatedUser.getSiteId();
        // The site id for the lookup comes from the authenticated user, not from the request. The
        // lookup runs through TransactionLoggerAspect.trackLongRunningTransaction with this join
        // point.
        JoinPoint logPoint = Factory.makeJP(ajc$tjp_81, ajc$this, ajc$this, Conversions.intObject(siteId), Conversions.intObject(datasourceId));
        DatasourceService$AjcClosure279 ajc$aroundClosure = new DatasourceService$AjcClosure279(new Object[]{ajc$this, ajc$this, Conversions.intObject(siteId), Conversions.intObject(datasourceId), logPoint});
        com.elverel.domain.content.datasources.entity.Datasource datasource = (com.elverel.domain.content.datasources.entity.Datasource) TransactionLoggerAspect.aspectOf().trackLongRunningTransaction(ajc$aroundClosure.linkClosureAndJoinPoint(4112));

        if (!ajc$this.m_datasourceActionsPermissionsHelper.canPerformAction(ContentAction.CHANGE_DESCRIPTION, authenticatedUser, datasource)) {
            throw new PermissionDeniedException(CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS,
                    "User " + authenticatedUser.getUserId() + " is not admin, project leader, nor datasource owner for datasource: " + datasourceId);
        }

        // The description changes only after the permission check passes. The audit and search
        // steps below therefore run only for permitted changes, and they see the new value.
        datasource.setDescription(description);

        ajc$this.m_auditService.auditUpdateDatasource(authenticatedUser.getUserId(), ajc$this.convertToIDatasource(authenticatedUser, datasource, true, false));

        ajc$this.m_trackerFactory.getPendingItemsTracker().scheduleForIndexing(SearchIndexEntityType.DATASOURCE,
                IPendingSearchUpdate.IndexOperation.UPDATE, datasourceId);

        // The change event carries a fresh conversion of the updated entity and the caller's site
        // luid, which may be an empty string.
        IDatasourceChangeMetadata changeMetadata = new DatasourceChangeMetadata.DatasourceChangeMetadataBuilder()
                .setChangeEventType(DatasourceLifeCycleEventType.Update)
                .setDatasource(ajc$this.convertToIDatasource(authenticatedUser, datasource, true, false))
                .setAuthenticatedUser(authenticatedUser)
                .setSiteLuid(ajc$this.m_siteService.getSiteLuidOrEmptyStringForUser(authenticatedUser))
                .build();
        ajc$this.notifyObservers(changeMetadata);
    }

    /**
     * Runs the description update inside the AnnotationTransactionAspect around advice for join
     * point ajc$tjp_82. The steps in the body therefore run under that advice together.
     */
    static final void setDatasourceDescription_aroundBody282(DatasourceService ajc$this, IAuthenticatedUser authenticatedUser, int datasourceId, String description, JoinPoint thisJoinPoint) {
        AbstractTransactionAspect aspect = AnnotationTransactionAspect.aspectOf();
        aspect.ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(ajc$this,
                new DatasourceService$AjcClosure281(new Object[]{ajc$this, authenticatedUser, Conversions.intObject(datasourceId), description, thisJoinPoint}), ajc$tjp_82);
    }

    static final com.elverel.domain.content.datasources.entity.Datasource getBySiteIdAndIdOrFail_aroundBody284(DatasourceService ajc$this, DatasourceService target, int siteId, int datasourceId, JoinPoint thisJoinPoint) {
        return target.getBySiteIdAndIdOrFail(siteId, datasourceId);
    }

    /**
     * The caller's site id bounds the lookup. The permission check needs the loaded entity, so the
     * lookup must come first.
     */
    static final void deleteDatasource_aroundBody286(DatasourceService ajc$this, IAuthenticatedUser authenticatedUser, int id, JoinPoint thisJoinPoint) {
        int siteId = authenticatedUser.getSiteId();
        JoinPoint logPoint = Factory.makeJP(ajc$tjp_83, ajc$this, ajc$this, Conversions.intObject(siteId), Conversions.intObject(id));
        DatasourceService$AjcClosure285 ajc$aroundClosure = new DatasourceService$AjcClosure285(new Object[]{ajc$this, ajc$this, Conversions.intObject(siteId), Conversions.intObject(id), logPoint});
        com.elverel.domain.content.datasources.entity.Datasource datasource = (com.elverel.domain.content.datasources.entity.Datasource) TransactionLoggerAspect.aspectOf().trackLongRunningTransaction(ajc$aroundClosure.linkClosureAndJoinPoint(4112));

        if (!ajc$this.m_datasourceActionsPermissionsHelper.canPerformAction(ContentAction.DELETE, authenticatedUser, datasource)) {
            throw new PermissionDeniedException(CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS,
                    "User " + authenticatedUser.getUserId() +
                            " does not have delete permissions for datasource " + datasource);
        }

        // The audit snapshot is built from the entity before deleteDatasource is called on it. The
        // permission check above must pass before anything is audited or removed.
        ajc$this.m_auditService.auditDeleteDatasource(authenticatedUser.getUserId(), ajc$this.convertToIDatasource(authenticatedUser, datasource, false, false));
        ajc$this.deleteDatasource(datasource);
    }

    static final void deleteDatasource_aroundBody288(DatasourceService ajc$this, IAuthenticatedUser authenticatedUser, int id, JoinPoint thisJoinPoint) {
        AbstractTransactionAspect aspect = AnnotationTransactionAspect.aspectOf();
        aspect.ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(ajc$this,
                new DatasourceService$AjcClosure287(new Object[]{ajc$this, authenticatedUser, Conversions.intObject(id), thisJoinPoint}), ajc$tjp_84);
    }

    static final com.elverel.domain.content.datasources.entity.Datasource getByIdOrFail_aroundBody290(DatasourceService ajc$this, DatasourceService target, int datasourceId, JoinPoint thisJoinPoint) {
        return target.getByIdOrFail(datasourceId);
    }

    static final void deleteDatasourceInternal_aroundBody292(DatasourceService ajc$this, IAuthenticatedUser serviceUser, int resourceId, JoinPoint thisJoinPoint) {
        // This lookup is keyed by id alone, with no site id, unlike the user-facing delete.
        JoinPoint logPoint = Factory.makeJP(ajc$tjp_85, ajc$this, ajc$this, Conversions.intObject(resourceId));
        DatasourceService$AjcClosure291 ajc$aroundClosure = new DatasourceService$AjcClosure291(new Object[]{ajc$this, ajc$this, Conversions.intObject(resourceId), logPoint});
        com.elverel.domain.content.datasources.entity.Datasource datasource = (com.elverel.domain.content.datasources.entity.Datasource) TransactionLoggerAspect.aspectOf().trackLongRunningTransaction(ajc$aroundClosure.linkClosureAndJoinPoint(4112));
        // The lookup above runs before this check, so it happens for every caller, even one that
        // is then refused. Only a service process user passes. This path writes no audit record,
        // unlike the user-facing delete.
        if (!serviceUser.isServiceProcessUser()) {
            throw new PermissionDeniedException(CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS,
                    "Only a service process user can delete a datasource internally");
        }
        ajc$this.deleteDatasource(datasource);
    }

    static final void deleteDatasourceInternal_aroundBody294(DatasourceService ajc$this, IAuthenticatedUser serviceUser, int resourceId, JoinPoint thisJoinPoint) {
        AbstractTransactionAspect aspect = AnnotationTransactionAspect.aspectOf();
        aspect.ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(ajc$this,
                new DatasourceService$AjcClosure293(new Object[]{ajc$this, serviceUser, Conversions.intObject(resourceId), thisJoinPoint}), ajc$tjp_86);
    }

    static final com.elverel.domain.content.datasources.entity.Datasource getBySiteIdAndIdOrFail_aroundBody296(DatasourceService ajc$this, DatasourceService target, int siteId, int datasourceId, JoinPoint thisJoinPoint) {
        return target.getBySiteIdAndIdOrFail(siteId, datasourceId);
    }

    static final void moveDatasource_aroundBody298(DatasourceService ajc$this, IAuthenticatedUser authenticatedUser, int datasourceId, int destinationProjectId, JoinPoint thisJoinPoint) {

        // The destination project is read as the site's service process user, so the caller's own
        // visibility of the project does not affect this existence check.
        IAuthenticatedUser serviceProcessUser = ajc$this.m_authorizationService.getAuthenticatedServiceProcessUser(authenticatedUser.getSiteId());

        // Verify the destination project exists
        ajc$this.m_projectService.getProject(serviceProcessUser, destinationProjectId);

        // Verify the user can move resources into this project
        if (!ajc$this.m_authorizationService.userHasCapabilityForContent(authenticatedUser.getUserId(), AuthorizableType.PROJECT, destinationProjectId, Cap.write)) {
            throw new MoveResourceNoProjectPermissionsException(DatasourceErrorCode.DATASOURCE_MOVE_INSUFFICIENT_PERMISSIONS_ON_DESTINATION_PROJECT,
                    "User " + authenticatedUser.getUserId() +
                            " does not have 'write' permissions for project " + destinationProjectId);
        }

        int siteId = authenticatedUser.getSiteId();
        JoinPoint logPoint = Factory.makeJP(ajc$tjp_87, ajc$this, ajc$this, Conversions.intObject(siteId), Conversions.intObject(datasourceId));
        DatasourceService$AjcClosure297 ajc$aroundClosure = new DatasourceService$AjcClosure297(new Object[]{ajc$this, ajc$this, Conversions.intObject(siteId), Conversions.intObject(datasourceId), logPoint});
        com.elverel.domain.content.datasources.entity.Datasource datasourceEntity = (com.elverel.domain.content.datasources.entity.Datasource) TransactionLoggerAspect.aspectOf().trackLongRunningTransaction(ajc$aroundClosure.linkClosureAndJoinPoint(4112));

        // The current project is also resolved as the service process user.
        IProject sourceProject = ajc$this.m_projectService.getParentProjectForContentItem(serviceProcessUser, new Datasource(datasourceEntity));
        // A datasource with no parent project, or one already in the destination, is left alone.
        // No datasource permission check, name check, timestamp change or notification happens in
        // that case.
        if (sourceProject == null || sourceProject.getId() == destinationProjectId) {
            // no-op
        } else {
            if (!ajc$this.m_datasourceActionsPermissionsHelper.canPerformAction(ContentAction.CHANGE_PROJECT, authenticatedUser, datasourceEntity)) {
                throw new MoveResourceNoResourcePermissionsException(DatasourceErrorCode.DATASOURCE_MOVE_INSUFFICIENT_PERMISSIONS_ON_DATASOURCE,
                        "User " + authenticatedUser.getUserId() +
                                " does not have 'move' permissions for datasource " + datasourceId);
            }

            // Names must be unique within a project. A datasource with the same name in the
            // destination stops the move before any location change is made.
            com.elverel.domain.content.datasources.entity.Datasource datasourceInTargetProject =
                    (com.elverel.domain.content.datasources.entity.Datasource) ajc$this.m_datasourceDao.findByProjectIdAndName(destinationProjectId, datasourceEntity.getName());

            if (datasourceInTargetProject != null) {
                throw new ResourceWithNameExistsException(DatasourceErrorCode.DATASOURCE_WITH_SAME_NAME_IN_DESTINATION_PROJECT,
                        "Datasource '" + datasourceEntity.getName() +
                                "' already exists in project. '" + destinationProjectId + "'.");
            }

            ContentParams content = new ContentParams(datasourceId, ContentType.DATASOURCE);
            // The container id is passed as the decimal string of the project id: project 42
            // becomes "42".
            ContainerParams container = new ContainerParams("" + destinationProjectId, ContainerType.PROJECT.name());
            ajc$this.m_locationService.moveContentToContainer(authenticatedUser, container, content);

            // The updated time and the notification are set only after the location service has
            // moved the content.
            datasourceEntity.setUpdatedAt(new Date());
            ajc$this.m_trackerFactory.getPendingItemsTracker().scheduleOwnerChangeNotification(ContentType.DATASOURCE.name(), datasourceId);
        }
    }

    static final void moveDatasource_aroundBody300(DatasourceService ajc$this, IAuthenticatedUser authenticatedUser, int datasourceId, int destinationProjectId, JoinPoint thisJoinPoint) {
        AbstractTransactionAspect aspect = AnnotationTransactionAspect.aspectOf();
        aspect.ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(ajc$this,
                new DatasourceService$AjcClosure299(new Object[]{ajc$this, authenticatedUser, Conversions.intObject(datasourceId), Conversions.intObject(destinationProjectId), thisJoinPoint}), ajc$tjp_88);
    }

    static final void setDatasourceOwner_aroundBody302(DatasourceService ajc$this, IAuthenticatedUser authenticatedUser, int datasourceId, int userId, JoinPoint thisJoinPoint) {
        // The builder names only this one datasource and the new owner.
        BaseOwnerChangeAuditEventDataBuilder baseOwnerChangeAuditEventDataBuilder =
                ajc$this.m_datasourceOwnerChangeAuditEventHelpers.getOwnerChangeEventDataBuilder()
                        .withContentIds(Collections.singletonList(datasourceId))
                        .withNewOwnerId(userId);
        AuditHistoryEventWrapper auditHistoryEventWrapper = new AuditHistoryEventWrapper(authenticatedUser, baseOwnerChangeAuditEventDataBuilder, ajc$this.m_datasourceOwnerChangeAuditEventHelpers);
        // The ownership change runs inside audit(), and it receives the same builder the wrapper
        // holds.
        auditHistoryEventWrapper.audit(() -> ajc$this._lambda$setDatasourceOwner$8(authenticatedUser, datasourceId, baseOwnerChangeAuditEventDataBuilder, userId));
    }

    static final void setDatasourceOwner_aroundBody304(DatasourceService ajc$this, IAuthenticatedUser authenticatedUser, int datasourceId, int userId, JoinPoint thisJoinPoint) {
        AbstractTransactionAspect aspect = AnnotationTransactionAspect.aspectOf();
        aspect.ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(ajc$this,
                new DatasourceService$AjcClosure303(new Object[]{ajc$this, authenticatedUser, Conversions.intObject(datasourceId), Conversions.intObject(userId), thisJoinPoint}), ajc$tjp_89);
    }

    static final void transferDatasourcesOwnership_aroundBody306(DatasourceService ajc$this, IAuthenticatedUser authenticatedUser, int oldUserId, int newUserId, JoinPoint thisJoinPoint) {
        // Unlike a single-datasource change, this builder holds the old and new owner but no
        // content ids.
        BaseOwnerChangeAuditEventDataBuilder baseOwnerChangeAuditEventDataBuilder =
                ajc$this.m_datasourceOwnerChangeAuditEventHelpers.getOwnerChangeEventDataBuilder()
                        .withOldOwnerId(oldUserId)
                        .withNewOwnerId(newUserId);
        AuditHistoryEventWrapper auditHistoryEventWrapper = new AuditHistoryEventWrapper(authenticatedUser, baseOwnerChangeAuditEventDataBuilder,
                ajc$this.m_datasourceOwnerChangeAuditEventHelpers);
        auditHistoryEventWrapper.audit(() -> ajc$this._lambda$transferDatasourcesOwnership$9(authenticatedUser, oldUserId,
                baseOwnerChangeAuditEventDataBuilder, newUserId));
    }

    static final void transferDatasourcesOwnership_aroundBody308(DatasourceService ajc$this, IAuthenticatedUser authenticatedUser, int oldUserId, int newUserId, JoinPoint thisJoinPoint) {
        AbstractTransactionAspect aspect = AnnotationTransactionAspect.aspectOf();
        aspect.ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(ajc$this,
                new DatasourceService$AjcClosure307(new Object[]{ajc$this, authenticatedUser, Conversions.intObject(oldUserId), Conversions.intObject(newUserId), thisJoinPoint}), ajc$tjp_90);
    }

    static final com.elverel.domain.content.datasources.entity.Datasource getBySiteIdAndIdOrFail_aroundBody310(DatasourceService ajc$this, DatasourceService target, int siteId, int datasourceId, JoinPoint thisJoinPoint) {
        return target.getBySiteIdAndIdOrFail(siteId, datasourceId);
    }

    static final boolean isUserOwnerOfAnyDatasources_aroundBody312(DatasourceService ajc$this, IAuthenticatedUser authUser, int userId, JoinPoint thisJoinPoint) {
        // Only system admins, service process users and site admins may ask. Everyone else gets
        // PermissionDeniedException before any user lookup.
        boolean isAdminOrServiceUser = authUser.isSystemAdmin() || authUser.isServiceProcessUser() || authUser.isSiteAdmin();
        if(!isAdminOrServiceUser) {
            throw new PermissionDeniedException(CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS, "Calling user does not have permissions for this method.");
        }

        // A site admin who is neither system admin nor service user goes through a list lookup. An
        // empty list returns false instead of raising NotFoundException.
        if(!authUser.isSystemAdmin() && !authUser.isServiceProcessUser()) {
            List<IUser> users = (List) CheckedExceptionHandler.wrapUserVisibilityException(() ->
                    ajc$this._lambda$isUserOwnerOfAnyDatasources$11(authUser, userId));
            if(users.isEmpty()) {
                return false;
            }
        } else {
            // System admins and service process users get a single-user lookup. A missing user is
            // an error here, not a false result.
            IUser user = (IUser) CheckedExceptionHandler.wrapUserVisibilityException(() ->
                    ajc$this._lambda$isUserOwnerOfAnyDatasources$10(authUser, userId));
            if (user == null) {
                throw new NotFoundException(CommonErrorCode.SITE_USER_NOT_FOUND, String.format("User not found, id = %d", userId));
            }
        }

        // Only whether the result is empty matters.
        List<Integer> foundDatasourceIdsOwnedByUserId = ajc$this.m_datasourceDao.findIdsOwnedByUserIds(Lists.newArrayList(userId), -1, 1);
        return !foundDatasourceIdsOwnedByUserId.isEmpty();
    }

    /**
     * The around advice returns an Object, so the boolean result is converted back with
     * Conversions.booleanValue.
     */
    static final boolean isUserOwnerOfAnyDatasources_aroundBody314(DatasourceService ajc$this, IAuthenticatedUser authUser, int userId, JoinPoint thisJoinPoint) {
        AbstractTransactionAspect aspect = AnnotationTransactionAspect.aspectOf();
        return Conversions.booleanValue(aspect.ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(ajc$this,
                new DatasourceService$AjcClosure313(new Object[]{ajc$this, authUser, Conversions.intObject(userId), thisJoinPoint}), ajc$tjp_92));
    }
}
