package com.elverel.domain.content;

import com.vallalor.core.config.IAppConfig;
import com.elverel.aspects.search.TransactionLoggerAspect;
import com.elverel.core.spring.UseDelayedInstantiationProxy;
import com.elverel.domain.authorization.AuthorizableType;
import com.elverel.domain.authorization.Cap;
import com.elverel.domain.authorization.ExplicitPermission;
import com.elverel.domain.authorization.IAuthorizationService;
import com.elverel.domain.content.customizedviews.ICustomizedViewDataService;
import com.elverel.domain.content.dataalerts.IDataAlertService;
import com.elverel.domain.content.databases.IDatabaseService;
import com.elverel.domain.content.dataconnections.IDataConnectionService;
import com.elverel.domain.content.dataroles.service.IDataRoleService;
import com.elverel.domain.content.exceptions.errorcodes.ContentErrorCode;
import com.elverel.domain.content.lenses.service.ILensService;
import com.elverel.domain.content.metrics.service.IMetricService;
import com.elverel.domain.content.util.ContentHelper;
import com.elverel.domain.content.workbooks.IWorkbookService;
import com.elverel.domain.exceptions.InvalidParameterException;
import com.elverel.domain.exceptions.PermissionDeniedException;
import com.elverel.domain.exceptions.UserNotFoundException;
import com.elverel.domain.exceptions.errorcodes.CommonErrorCode;
import com.elverel.domain.subscription.ISubscriptionService;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.domain.user.IUser;
import com.elverel.domain.user.IUserService;
import com.elverel.domain.user.exceptions.CheckedExceptionHandler;

import java.util.Collections;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.Conversions;
import org.aspectj.runtime.reflect.Factory;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.transaction.aspectj.AbstractTransactionAspect;
import org.springframework.transaction.aspectj.AnnotationTransactionAspect;

/**
 * Service that coordinates operations across the content services.
 */
@Component
@UseDelayedInstantiationProxy(justification = "Avoid circular dependencies.")
public class ContentManagementService implements IContentManagementService {

    /**
     * Kept so the subscription feature flag in doesUserOwnContent is read on every call, not once
     * at startup.
     */
    private final IAppConfig m_app;

    private final IWorkbookService m_workbookService;
    private final IDataRoleService m_dataRoleService;
    private final ILensService m_lensService;
    private final IAuthorizationService m_authorizationService;
    private final IDataConnectionService m_dataConnectionService;
    private final IDataAlertService m_dataAlertService;
    private final ISubscriptionService m_subscriptionService;
    private final ICustomizedViewDataService m_customizedViewDataService;
    private final IUserService m_userService;

    /**
     * Holds one provider per content type. If two providers claim the same type, the one later in
     * the injected list wins, because put overwrites. Iteration follows the enum's declaration
     * order.
     */
    private final Map<ContentType, IContentProvider> m_contentServiceMap;
    /**
     * May be empty. When it is, metric ownership is never checked.
     */
    private final Optional<IMetricService> m_metricService;

    /**
     * Field injection, so this is set after the constructor runs. The constructor must not use it.
     * Only the database branch of permission assignment reads it.
     */
    @Autowired
    private IDatabaseService m_databaseService;

    private final Logger m_logger = LoggerFactory.getLogger(ContentManagementService.class);
    /**
     * Number of content ids passed to each assignPermissionsToContents call. It is read once at
     * construction, so later config changes are not seen.
     */
    private final int m_batchSize;

    // Join point of transferUserOwnedContents, shared by the woven transaction logger and transaction aspects.
    private static JoinPoint.StaticPart ajc$tjp_0;

    static {
        // The static join point must exist before any call to transferUserOwnedContents, because
        // both aspects receive it.
        ajc$preClinit();
    }

    /**
     * Services and properties to be injected.
     * @param workbookService The service handling workbook operations.
     * @param dataRoleService The service handling data role operations.
     * @param lensService The service handling lens operations.
     * @param dataAlertService The service handling data alert operations.
     * @param subscriptionService The service handling subscription operations.
     * @param customizedViewDataService The service handling customized view data operations.
     * @param authorizationService The service for handling authorization operations.
     * @param dataConnectionService The service for handling data connection operations.
     * @param userService The service for handling user operations.
     * @param metricService The service for handling metric operations.
     * @param contentProviders A list of services that expose operations on Contents.
     * @param app The application configuration
     */
    @Autowired
    public ContentManagementService(IWorkbookService workbookService,
                                    IDataRoleService dataRoleService,
                                    ILensService lensService,
                                    IDataAlertService dataAlertService,
                                    ISubscriptionService subscriptionService,
                                    ICustomizedViewDataService customizedViewDataService,
                                    IAuthorizationService authorizationService,
                                    IDataConnectionService dataConnectionService,
                                    IUserService userService,
                                    Optional<IMetricService> metricService,
                                    List<IContentProvider> contentProviders,
                                    IAppConfig app) {
        m_workbookService = workbookService;
        m_dataRoleService = dataRoleService;
        m_lensService = lensService;
        m_dataAlertService = dataAlertService;
        m_subscriptionService = subscriptionService;
        m_customizedViewDataService = customizedViewDataService;
        m_authorizationService = authorizationService;
        m_dataConnectionService = dataConnectionService;
        m_userService = userService;

        // Page size used by batchAssignPermissionsToContents.
        m_batchSize = app.getInt("vizportal.assign_permissions_to_contents.page_size");
        m_metricService = metricService;
        m_app = app;

        // Map each handled content type to the provider that handles it
        Map<ContentType, IContentProvider> tempMap = new EnumMap<>(ContentType.class);
        // The order of contentProviders decides which provider owns a type when several list it.
        for (IContentProvider service : contentProviders) {
            for (ContentType contentType : service.handledContentTypes()) {
                m_logger.info("Discovered content service for type: " + contentType.toString());
                tempMap.put(contentType, service);
            }
        }
        // Wrapped as unmodifiable so the map cannot change after construction.
        m_contentServiceMap = Collections.unmodifiableMap(tempMap);
    }

    /**
     * Assign permissions from a content's container to the contents it contains.
     * The permissions are assigned in batches. The calling user must be allowed to
     * set permissions on the container.
     * @param user The user calling this operation.
     * @param containerId The id of the container.
     * @param containerType The type of the container. Must be of a Container type:
     *                      WORKBOOK, PROJECT, or DATABASE
     * @param effectivePermissionsChanged whether the container's effective permissions changed.
     * @param assignPermissionsToContentsProgressCallback Heartbeat signal to update the callers of progress.
     */
    public void assignPermissionsToContents(IAuthenticatedUser user,
                                            int containerId,
                                            ContentType containerType,
                                            boolean effectivePermissionsChanged,
                                            IProgressUpdateCallback assignPermissionsToContentsProgressCallback) {
        // Non-container types are rejected before any authorization lookup is made.
        if (containerType != ContentType.WORKBOOK && containerType != ContentType.PROJECT && containerType != ContentType.DATABASE) {
            throw new InvalidParameterException(ContentErrorCode.NOT_A_CONTAINER,
                    "Assign Permissions to Contents can only be called for workbooks or projects or databases.");
        }

        // Lookups and writes below run as the site's service process user. Each branch first
        // checks the caller's own right to act on the container.
        IAuthenticatedUser serviceProcessUser = m_authorizationService.getAuthenticatedServiceProcessUser(user.getSiteId());

        // Each container type has its own permission rule: admin or project leader, the
        // change_permissions capability, or effective owner.
        if (containerType == ContentType.PROJECT) {
            assignPermissionsToContentsForProject(user, containerId, assignPermissionsToContentsProgressCallback, serviceProcessUser, effectivePermissionsChanged);
        } else if (containerType == ContentType.DATABASE) {
            assignPermissionsToContentsForDatabase(user, containerId, assignPermissionsToContentsProgressCallback, serviceProcessUser, effectivePermissionsChanged);
        } else if (containerType == ContentType.WORKBOOK) {
            assignPermissionsToContentsForWorkbook(user, containerId, assignPermissionsToContentsProgressCallback, serviceProcessUser, effectivePermissionsChanged);
        }
    }

    /**
     * Transfers all contents owned by a user to a new owner, in a transaction.
     * The call is tracked by the transaction logger aspect.
     * @param authUser The user initiating the transfer ownership.
     * @param userId The id of the user whose contents are transferred.
     * @param newOwnerId The id of the user assuming ownership.
     */
    @Override
    @Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    public void transferUserOwnedContents(IAuthenticatedUser authUser, int userId, int newOwnerId) {
        // Arguments are boxed in declaration order, matching the signature recorded in
        // ajc$preClinit.
        Object[] joinPointArgs = new Object[] {authUser, Conversions.intObject(userId), Conversions.intObject(newOwnerId)};
        JoinPoint joinPoint = Factory.makeJP(ajc$tjp_0, this, this, joinPointArgs);
        TransactionLoggerAspect loggerAspect = TransactionLoggerAspect.aspectOf();
        // Closure state layout is 0 this, 1 authUser, 2 userId, 3 newOwnerId, 4 joinPoint. Both
        // closure classes read these indexes, so the order must not change.
        Object[] closureState = new Object[] {this, authUser, Conversions.intObject(userId), Conversions.intObject(newOwnerId), joinPoint};
        // The logger aspect is the outermost layer. Its closure calls aroundBody2, which opens the
        // transaction, so the tracked time includes the whole transaction.
        loggerAspect.trackLongRunningTransaction(new ContentManagementService$AjcClosure3(closureState).linkClosureAndJoinPoint(69648));
    }

    /**
     * Calls the various services to inform them that any
     * contents they handle that are owned by the user
     * should be reassigned to the specified user.
     *
     * @param service The service the transfer runs on.
     * @param authUser The caller and any auditing user.
     * @param userId The user being reassigned
     * @param userIdToAssignOwner The user to assume ownership
     * @param joinPoint The join point of the transfer call.
     */
    static final void transferUserOwnedContents_aroundBody0(ContentManagementService service,
                                                            IAuthenticatedUser authUser,
                                                            int userId,
                                                            int userIdToAssignOwner,
                                                            JoinPoint joinPoint) {
        // Only admins may transfer. The check runs before anything is read or changed.
        if (!authUser.isSystemAdmin() && !authUser.isSiteAdmin()) {
            throw new PermissionDeniedException(CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS, "Calling user must be a system or site admin");
        }

        // The new owner is looked up as the caller. A user on another site is reported the same
        // way as a missing user.
        IUser assigneeUser = CheckedExceptionHandler.wrapUserVisibilityException(() -> service.m_userService.getUserForId(authUser, userIdToAssignOwner));
        if ((assigneeUser == null) || (authUser.getSiteId() != assigneeUser.getSiteId())) {
            throw new UserNotFoundException(CommonErrorCode.SITE_USER_NOT_FOUND, "User " + userIdToAssignOwner + " not found.");
        }

        // Every transfer except data roles and lenses runs as the site's service process user.
        IAuthenticatedUser serviceProcessUser = service.m_authorizationService.getAuthenticatedServiceProcessUser(authUser.getSiteId());

        // Remove the saved passwords of data connections owned by the user.
        service.m_dataConnectionService.removePasswordForDataConnectionsOwnedByUser(serviceProcessUser, userId);

        // Each transfer runs inside the transaction. Any Exception rolls all of them back, per
        // rollbackFor.
        service.m_logger.info(String.format("Beginning contents transferring from User '%d' to User '%d'.", userId, userIdToAssignOwner));

        // Only types in CONTENT_TYPES_FOR_TRANSFER are moved, in enum declaration order.
        service.m_contentServiceMap.entrySet().stream().filter(entry -> ContentType.CONTENT_TYPES_FOR_TRANSFER.contains(entry.getKey())).forEach(entry -> {
            IContentProvider provider = entry.getValue();
            provider.transferOwnership(serviceProcessUser, userId, userIdToAssignOwner);
        });

        // Subscriptions, data alerts and customized views are transferred through their own
        // services, after the provider loop.
        service.m_subscriptionService.transferOwnership(serviceProcessUser, userId, userIdToAssignOwner);
        service.m_dataAlertService.transferOwnership(serviceProcessUser, userId, userIdToAssignOwner);
        service.m_customizedViewDataService.transferOwnership(serviceProcessUser, userId, userIdToAssignOwner);

        // Data roles and lenses are transferred as the calling user.
        service.m_dataRoleService.updateDataRolesOwner(authUser, userId, userIdToAssignOwner);
        // Unlike the services above, data roles and lenses receive authUser, not the service
        // process user.
        service.m_lensService.transferOwnership(authUser, userId, userIdToAssignOwner);

        service.m_logger.info(String.format("Completed contents transferring from User '%d' to User '%d'.", userId, userIdToAssignOwner));
    }

    /**
     * Runs the transfer inside the Spring transaction aspect.
     */
    static final void transferUserOwnedContents_aroundBody2(ContentManagementService service,
                                                            IAuthenticatedUser authUser,
                                                            int userId,
                                                            int userIdToAssignOwner,
                                                            JoinPoint joinPoint) {
        // With REQUIRED propagation, the aspect joins a running transaction or starts a new one.
        AbstractTransactionAspect transactionAspect = AnnotationTransactionAspect.aspectOf();
        Object[] closureState = new Object[] {service, authUser, Conversions.intObject(userId), Conversions.intObject(userIdToAssignOwner), joinPoint};
        // The closure runs aroundBody0 inside the transaction. The static join point identifies
        // the annotated method whose attributes apply.
        transactionAspect.ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(service,
                new ContentManagementService$AjcClosure1(closureState), ajc$tjp_0);
    }

    /**
     * Returns true as soon as any provider in CONTENT_TYPES_FOR_USER_OWN reports ownership.
     * Otherwise it checks lenses, subscriptions, data roles, data alerts and metrics.
     */
    @Override
    public boolean doesUserOwnContent(IAuthenticatedUser authUser, int userId) {
        // Does the user own any content?
        boolean doesUserOwnContent = m_contentServiceMap.entrySet().stream()
                .filter(entry -> ContentType.CONTENT_TYPES_FOR_USER_OWN.contains(entry.getKey()) && entry.getValue().isUserOwner(authUser, userId))
                .findAny().isPresent();

        // An early return skips every service-specific check.
        if (doesUserOwnContent) {
            return true;
        }

        // Does the user own any lenses?
        boolean doesUserOwnLens = false;
        // Runs whenever no provider reported ownership, and is not short-circuited.
        doesUserOwnLens = m_lensService.isUserOwner(authUser, userId);

        // Does the user own any subscriptions?
        boolean doesUserOwnSubscription = false;
        // When this flag is set, created subscriptions do not count as owned content.
        if (!m_app.getBool("features.AllowDeleteUsersWithCreatedSubscriptions")) {
            doesUserOwnSubscription = doesUserOwnSubscription     ||
                                m_subscriptionService.hasCreatedSubscriptions(authUser, userId);
        }

        // Does the user own any data roles?
        boolean doesUserOwnsDataRoles = m_dataRoleService.isUserOwnerOfAnyDataRoles(authUser, userId);

        // Evaluated left to right. Data alerts and metrics are queried only when every earlier
        // result is false, and metrics only when the service is present.
        return doesUserOwnSubscription ||
                doesUserOwnLens ||
                doesUserOwnsDataRoles ||
                m_dataAlertService.isUserOwnerOfAnyDataAlert(authUser, userId) ||
                (m_metricService.isPresent() && m_metricService.get().isUserOwnerOfAnyMetrics(authUser, userId));
    }

    /**
     * A project covers every type in CONTENT_TYPES_FOR_PROJECT, plus lenses and the views of its
     * workbooks.
     */
    private void assignPermissionsToContentsForProject(IAuthenticatedUser user,
                                                       int projectId,
                                                       IProgressUpdateCallback assignPermissionsToContentsProgressCallback,
                                                       IAuthenticatedUser serviceProcessUser,
                                                       boolean effectivePermissionsChanged) {
        // Admins pass without a leadership lookup. Anyone else must lead this project.
        if (!user.isSystemAdmin() && !user.isSiteAdmin() &&
            !m_authorizationService.userIsProjectLeaderOfProjects(user, List.of(projectId))) {
            throw new PermissionDeniedException(CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS, "User must be admin or project leader.");
        }

        // Get all contentIds for all the content types that are handled by all the content services for the project.
        Map<ContentType, List<Integer>> contentTypeToContentIdsMap = new EnumMap<>(ContentType.class);
        // Collects every content id per type before any permission is compared.
        m_contentServiceMap.entrySet().stream().filter(entry -> ContentType.CONTENT_TYPES_FOR_PROJECT.contains(entry.getKey()))
            .forEach(entry -> {
                // Project content is fetched as the service process user, so it is not limited to
                // what the caller can see.
                contentTypeToContentIdsMap.put(entry.getKey(),
                    entry.getValue().getContentIdsForProjects(serviceProcessUser, Collections.singletonList(projectId), user.getSiteId(), -1, Integer.MAX_VALUE));
            });

        // Add the Lens content type to the Map of contentIds by ContentType.
        contentTypeToContentIdsMap.put(ContentType.LENS,
            m_lensService.getLensIdsForProjects(serviceProcessUser, Collections.singletonList(projectId), user.getSiteId(), -1, Integer.MAX_VALUE));

        // Add the View content type to the Map of contentIds by ContentType.
        contentTypeToContentIdsMap.put(ContentType.VIEW, m_workbookService.getViewIdsForInternalOperation(serviceProcessUser,
            contentTypeToContentIdsMap.get(ContentType.WORKBOOK), -1, Integer.MAX_VALUE));

        // Virtual connection tables are left out of the assignment.
        contentTypeToContentIdsMap.remove(ContentType.VIRTUALCONNECTIONTABLE);

        // The project's supported container permissions, by content type.
        Map<ContentType, Set<ExplicitPermission>> contentTypeToContainerPermissionsForContentTypeMap = new EnumMap<>(ContentType.class);

        // Keep track of contentIds by ContentType that have permissions differing from the permissions of their container.
        Map<ContentType, List<Integer>> contentTypeToContentIdsWithDifferentPermissionsFromProjectMap = new EnumMap<>(ContentType.class);
        // Totals across all types are counted before any assignment, so the progress reporter
        // knows the full count up front.
        int numTotalContentsWithDifferentPermissionsFromProject = 0;
        // First pass: gather permissions and differing ids for every type. Assignment happens in a
        // second pass so the total is known first.
        for (Map.Entry<ContentType, List<Integer>> contentTypeToContentIdsMapEntry : contentTypeToContentIdsMap.entrySet()) {
            ContentType contentType = contentTypeToContentIdsMapEntry.getKey();
            AuthorizableType supportedAuthorizableType = ContentHelper.getAuthorizableType(contentType);

            // Fetch the project's supported permissions for contents of this type.
            Set<ExplicitPermission> containerPermissionsForSupportedContentTypes = m_authorizationService.getSupportedContainerPermissions(serviceProcessUser, AuthorizableType.PROJECT, projectId, supportedAuthorizableType);
            // Container permissions differ per content type, so they are stored by type.
            contentTypeToContainerPermissionsForContentTypeMap.put(contentType, containerPermissionsForSupportedContentTypes);

            // List of contentIds with different permissions than the Project container for the associated Contents.
            List<Integer> contentIdsWithDifferentPermissionsFromProject = m_authorizationService.getContentIdsWithDifferentPermissionsFromContainer(serviceProcessUser,
                AuthorizableType.PROJECT, projectId, supportedAuthorizableType, contentTypeToContentIdsMapEntry.getValue());
            contentTypeToContentIdsWithDifferentPermissionsFromProjectMap.put(contentType, contentIdsWithDifferentPermissionsFromProject);
            // Only contents whose permissions differ from the project count toward progress.
            numTotalContentsWithDifferentPermissionsFromProject += contentIdsWithDifferentPermissionsFromProject.size();
        }

        // Progress total is the sum over all types. Example: 3 workbooks and 7 views differing
        // gives 10.
        AssignPermissionsToContentsProgress progressReporter = new AssignPermissionsToContentsProgress(numTotalContentsWithDifferentPermissionsFromProject, assignPermissionsToContentsProgressCallback);
        // The keys match those filled in the first pass, so both lookups below find an entry for
        // every type.
        for (ContentType contentType : contentTypeToContentIdsMap.keySet()) {
            AuthorizableType supportedAuthorizableType = ContentHelper.getAuthorizableType(contentType);
            List<Integer> contentIds = contentTypeToContentIdsWithDifferentPermissionsFromProjectMap.get(contentType);
            Set<ExplicitPermission> containerPermissionsForContentType = contentTypeToContainerPermissionsForContentTypeMap.get(contentType);

            // Each type gets the project's permissions for that type.
            batchAssignPermissionsToContents(serviceProcessUser, supportedAuthorizableType, contentIds, containerPermissionsForContentType, progressReporter, effectivePermissionsChanged);
        }
    }

    /**
     * Requires the change_permissions capability on this workbook. There is no separate admin or
     * leader check here.
     */
    private void assignPermissionsToContentsForWorkbook(IAuthenticatedUser user,
                                                        int workbookId,
                                                        IProgressUpdateCallback assignPermissionsToContentsProgressCallback,
                                                        IAuthenticatedUser serviceProcessUser,
                                                        boolean effectivePermissionsChanged) {
        if (!m_authorizationService.userHasCapabilityForContents(user.getUserId(), AuthorizableType.WORKBOOK, Collections.singletonList(workbookId), Cap.change_permissions)) {
            throw new PermissionDeniedException(CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS, "User must be able to set permissions on container.");
        }

        // Get the workbook's supported permissions for its views.
        Set<ExplicitPermission> containerPermissionsForViews = m_authorizationService.getSupportedContainerPermissions(serviceProcessUser, AuthorizableType.WORKBOOK, workbookId, AuthorizableType.VIEW);

        // Get all the ViewIds of the views contained in the workbook.
        List<Integer> viewIdsInProject = m_workbookService.getViewIdsForInternalOperation(serviceProcessUser, Collections.singletonList(workbookId), -1, Integer.MAX_VALUE);

        // Get the ViewIds of the views in the workbook with different permissions than the workbook container.
        List<Integer> contentIdsWithDifferentPermissionsFromWorkbook = m_authorizationService.getContentIdsWithDifferentPermissionsFromContainer(serviceProcessUser,
            AuthorizableType.WORKBOOK, workbookId, AuthorizableType.VIEW, viewIdsInProject);

        // Batch assign the workbook's view permissions to those views.
        AssignPermissionsToContentsProgress progressReporter = new AssignPermissionsToContentsProgress(contentIdsWithDifferentPermissionsFromWorkbook.size(), assignPermissionsToContentsProgressCallback);
        // An empty list makes zero batches, so the reporter receives no increments.
        batchAssignPermissionsToContents(serviceProcessUser, AuthorizableType.VIEW, contentIdsWithDifferentPermissionsFromWorkbook, containerPermissionsForViews, progressReporter, effectivePermissionsChanged);
    }

    /**
     * Requires the caller to be the effective owner of the database. Only tables are updated.
     */
    private void assignPermissionsToContentsForDatabase(IAuthenticatedUser user,
                                                        int databaseId,
                                                        IProgressUpdateCallback assignPermissionsToContentsProgressCallback,
                                                        IAuthenticatedUser serviceProcessUser,
                                                        boolean effectivePermissionsChanged) {
        if (!m_authorizationService.isEffectiveOwner(user, AuthorizableType.DATABASE, databaseId)) {
            throw new PermissionDeniedException(CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS, "User must be admin or the effective owner on database.");
        }

        // Fetch the database's supported permissions for its tables.
        Set<ExplicitPermission> containerPermissionsForTables = m_authorizationService.getSupportedContainerPermissions(serviceProcessUser, AuthorizableType.DATABASE, databaseId, AuthorizableType.TABLE);

        // List all tableIds.
        List<Integer> allTablesIds = this.m_databaseService.getTableIdsForInternalOperation(serviceProcessUser, Collections.singletonList(databaseId));

        // Get all tables contained in the container with different permissions from the container.
        List<Integer> contentIdsWithDifferentPermissionsFromDatabase = m_authorizationService.getContentIdsWithDifferentPermissionsFromContainer(serviceProcessUser,
                AuthorizableType.DATABASE, databaseId, AuthorizableType.TABLE, allTablesIds);

        // Only tables whose permissions differ from the database count toward progress.
        int numTotalContentsWithDifferentPermissionsFromDatabase = contentIdsWithDifferentPermissionsFromDatabase.size();
        AssignPermissionsToContentsProgress progressReporter = new AssignPermissionsToContentsProgress(numTotalContentsWithDifferentPermissionsFromDatabase, assignPermissionsToContentsProgressCallback);
        // Tables are compared and assigned against the database's permissions for the TABLE type.
        batchAssignPermissionsToContents(serviceProcessUser, AuthorizableType.TABLE, contentIdsWithDifferentPermissionsFromDatabase, containerPermissionsForTables, progressReporter, effectivePermissionsChanged);
    }

    /**
     * Splits contentIds into slices of m_batchSize and assigns each slice in its own call. An
     * empty list makes no calls. Example: 2500 ids with a size of 1000 gives 3 pages, [0,1000),
     * [1000,2000) and [2000,2500), and progress grows by 1000, 1000, then 500.
     */
    private void batchAssignPermissionsToContents(IAuthenticatedUser user,
                                                  AuthorizableType contentType,
                                                  List<Integer> contentIds,
                                                  Set<ExplicitPermission> containerPermissions,
                                                  AssignPermissionsToContentsProgress progressReporter,
                                                  boolean effectivePermissionsChanged) {

        // Batch assign new permissions to the contents.
        int numPaginationPages = (int) Math.ceil((double) contentIds.size() / m_batchSize);
        // Pages run in list order. A failure stops later pages, and pages already assigned stay as
        // they are within this method.
        for (int paginationPageNumber = 0; paginationPageNumber < numPaginationPages; paginationPageNumber += 1) {
            int lowEndPointIndex = paginationPageNumber * m_batchSize;
            // Clamped so the last page ends at the list size.
            int highEndPointIndex = Math.min(contentIds.size(), lowEndPointIndex + m_batchSize);
            // subList is a view over contentIds, not a copy.
            List<Integer> contentIdsBatch = contentIds.subList(lowEndPointIndex, highEndPointIndex);
            m_authorizationService.assignPermissionsToContents(user, contentType, contentIdsBatch, containerPermissions, effectivePermissionsChanged);
            // Reports the actual slice length, which is shorter on the final page.
            progressReporter.incrementAssignedItems(highEndPointIndex - lowEndPointIndex);
        }
    }

    /**
     * Builds the static join point shared by both aspects.
     */
    private static void ajc$preClinit() {
        Factory factory = new Factory("ContentManagementService.java", ContentManagementService.class);
        // The recorded parameter types and names must match transferUserOwnedContents. Changing
        // that signature requires updating this string.
        ajc$tjp_0 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "transferUserOwnedContents",
                        "com.elverel.domain.content.ContentManagementService",
                        "com.elverel.domain.user.IAuthenticatedUser:int:int", "authUser:userId:newOwnerId", "", "void"),
                152);
    }
}
