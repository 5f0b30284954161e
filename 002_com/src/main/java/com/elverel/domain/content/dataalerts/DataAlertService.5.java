package com.elverel.domain.content.dataalerts;
import com.google.common.base.Strings;
import com.google.common.collect.Lists;
import com.elverel.aspects.search.TransactionLoggerAspect;
import com.elverel.core.spring.UseDelayedInstantiationProxy;
import com.elverel.domain.SortOrderClause;
import com.elverel.domain.authorization.AuthorizableType;
import com.elverel.domain.authorization.Cap;
import com.elverel.domain.authorization.IAuthorizationService;
import com.elverel.domain.content.customizedviews.ICustomizedView;
import com.elverel.domain.content.customizedviews.ICustomizedViewDataService;
import com.elverel.domain.content.dataalerts.dao.IDataAlertDao;
import com.elverel.domain.content.dataalerts.exceptions.errorcodes.DataDrivenAlertErrorCode;
import com.elverel.domain.content.views.IView;
import com.elverel.domain.content.workbooks.IWorkbookService;
import com.elverel.domain.exceptions.IErrorCode;
import com.elverel.domain.exceptions.errorcodes.CommonErrorCode;
import com.elverel.domain.site.ISiteService;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.domain.user.IUser;
import com.elverel.domain.user.IUserService;
import com.elverel.domain.user.exceptions.CheckedExceptionHandler;
import com.elverel.utils.logging.StructuredLoggerAspect;
import com.elverel.utils.logging.StructuredLogging;
import java.util.Collection;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.Conversions;
import org.aspectj.runtime.reflect.Factory;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

/**
 * Created lazily through a proxy to break the construction cycle named in the justification.
 */
@Service
@UseDelayedInstantiationProxy(justification = "DataAlertRunner <--> DataAlertService")
public class DataAlertService implements IDataAlertService {

    private final Logger m_logger = LoggerFactory.getLogger(DataAlertService.class);

    private final IDataAlertDao m_dataAlertDao;
    private final ISiteService m_siteService;
    private final IWorkbookService m_workbookService;
    private final IUserService m_userService;
    private final IAuthorizationService m_authorizationService;
    private final ICustomizedViewDataService m_customizedViewDataService;

    // Join point descriptors used by the woven logging aspects
    private static JoinPoint.StaticPart ajc$tjp_4;
    private static JoinPoint.StaticPart ajc$tjp_5;
    private static JoinPoint.StaticPart ajc$tjp_7;
    private static JoinPoint.StaticPart ajc$tjp_8;
    private static JoinPoint.StaticPart ajc$tjp_10;
    private static JoinPoint.StaticPart ajc$tjp_76;
    private static JoinPoint.StaticPart ajc$tjp_77;
    private static JoinPoint.StaticPart ajc$tjp_78;
    private static JoinPoint.StaticPart ajc$tjp_80;

    @StructuredLogging("DataAlertService.verifyUserIdsAndEmails")
    private void verifyUserIdsAndEmails(IAuthenticatedUser user, Collection<Integer> userIds) {
        // Every public entry point builds a join point from its arguments and runs its body inside
        // the structured logging aspect. The closure array must list the same values in the order
        // the body expects them.
        JoinPoint point = Factory.makeJP(ajc$tjp_76, this, this, user, userIds);
        StructuredLoggerAspect.aspectOf().runWithLogging(
                new DataAlertService$AjcClosure181(new Object[]{this, user, userIds, point})
                        .linkClosureAndJoinPoint(69648));
    }

    @Override
    @StructuredLogging("DataAlertService.getIndividualDataAlert")
    public IDataAlert getIndividualDataAlert(final IAuthenticatedUser authUser, final String dataAlertLuid) {
        JoinPoint point = Factory.makeJP(ajc$tjp_77, this, this, authUser, dataAlertLuid);
        return (IDataAlert) StructuredLoggerAspect.aspectOf().runWithLogging(
                new DataAlertService$AjcClosure183(new Object[]{this, authUser, dataAlertLuid, point})
                        .linkClosureAndJoinPoint(69648));
    }

    @StructuredLogging("DataAlertService.getDataAlertRecipients")
    public List<IDataAlertsRecipient> getDataAlertRecipients(final int dataAlertId, final List<SortOrderClause> sortOrderClauses) {
        // The int id is boxed because the join point and the closure both take Object arguments.
        JoinPoint point = Factory.makeJP(ajc$tjp_78, this, this, Conversions.intObject(dataAlertId), sortOrderClauses);
        return (List<IDataAlertsRecipient>) StructuredLoggerAspect.aspectOf().runWithLogging(
                new DataAlertService$AjcClosure185(
                        new Object[]{this, Conversions.intObject(dataAlertId), sortOrderClauses, point})
                        .linkClosureAndJoinPoint(69648));
    }

    @Override
    @StructuredLogging("DataAlertService.transferOwnership")
    public void transferOwnership(IAuthenticatedUser authUser, final int oldOwnerId, final int newOwnerId) {
        // With three arguments, the values are passed as an explicit array.
        JoinPoint point = Factory.makeJP(ajc$tjp_80, this, this,
                new Object[]{authUser, Conversions.intObject(oldOwnerId), Conversions.intObject(newOwnerId)});
        StructuredLoggerAspect.aspectOf().runWithLogging(
                new DataAlertService$AjcClosure189(new Object[]{this, authUser, Conversions.intObject(oldOwnerId),
                        Conversions.intObject(newOwnerId), point})
                        .linkClosureAndJoinPoint(69648));
    }

    /**
     * The old owner's alerts are paged by offset and batchSize, with the single owner id wrapped
     * in a list.
     */
    private List _lambda$transferOwnership$16(int oldOwnerId, int offset, int batchSize) {
        return m_dataAlertDao.findIdsOwnedByUserIds(Lists.newArrayList(oldOwnerId), offset, batchSize);
    }

    private List _lambda$verifyUserIdsAndEmails$15(IAuthenticatedUser authUser, Collection userIds) throws Exception {
        return m_userService.getUsers(authUser, userIds);
    }

    private List _lambda$cleanupOrphanCustomizedViewsTransactionalBatch$12(IAuthenticatedUser authUser, Integer siteId, int offset, int limit) {
        // Only hidden customized views created manually by users are selected. Views created by
        // other features are left alone.
        return m_customizedViewDataService.getIdsOfHiddenCustomizedViews(authUser, siteId, offset, limit,
                EnumSet.of(ICustomizedView.CreatedByFeature.ByUserManually));
    }

    /**
     * Sites are paged by offset and limit, so callers can walk every site in batches.
     */
    private List _lambda$cleanupOrphanCustomizedViews$11(IAuthenticatedUser authenticatedUser, int offset, int limit) {
        return m_siteService.getSiteIds(authenticatedUser, offset, limit);
    }

    /**
     * Returns null only so the call fits a value-returning callback. Any failure surfaces from
     * verifyUserIds itself.
     */
    private Object _lambda$removeUsersFromDataAlert$10(IAuthenticatedUser authUser, Set userIds) throws Exception {
        m_userService.verifyUserIds(authUser, userIds);
        return null;
    }

    /**
     * Every added id becomes a USER recipient in the calling user's site.
     */
    private void _lambda$addUsersToDataAlert$9(int dataAlertId, IAuthenticatedUser authUser, Integer userId) {
        createDataAlertsRecipient(dataAlertId, userId,
                com.elverel.domain.content.dataalerts.entity.DataAlertsRecipient.RecipientType.USER,
                authUser.getSiteId());
    }

    /**
     * Wraps the single new owner id in a list, so getUsers returns at most that user.
     */
    private List _lambda$setDataAlertOwner$8(IAuthenticatedUser authUser, int newOwnerId) throws Exception {
        return m_userService.getUsers(authUser, Lists.newArrayList(newOwnerId));
    }

    private Boolean _lambda$updateDataAlert$6(IAuthenticatedUser authUser, DataAlertUpdateParams updateParams, com.elverel.domain.content.dataalerts.entity.DataAlert alert) {
        return updateDataAlertInternal(authUser, alert, updateParams);
    }

    private boolean _lambda$getDataAlertsForView$5(IAuthenticatedUser authenticatedUser, IDataAlert a) {
        return canViewDataAlert(authenticatedUser, a);
    }

    private boolean _lambda$getDataAlertsForView$4(Set accessibleCustomizedViewIds, IAuthenticatedUser authenticatedUser, IDataAlert a) {
        // An alert with no customized-view owner always passes this filter. Otherwise the caller
        // needs access to the customized view it targets, or must be one of its recipients.
        return a.getCustomizedViewOwnerId() == null || accessibleCustomizedViewIds.contains(a.getTargetId())
                || isUserRecipient(authenticatedUser, a.getId());
    }

    private boolean _lambda$getDataAlertsForView$2(IAuthenticatedUser user, ICustomizedView cv) {
        // A customized view counts as accessible to system or site admins, to its creator, or to
        // anyone once it is shared.
        return isSystemOrSiteAdmin(user) || user.getUserId() == cv.getCreatorId() || cv.isShared();
    }

    private Collection _lambda$getErrorCodesForUsers$1(IAuthenticatedUser authenticatedUser, Collection userIds) throws Exception {
        return m_userService.getUsersForIds(authenticatedUser, userIds);
    }

    private IUser _lambda$getErrorCodeForUser$0(IAuthenticatedUser authenticatedUser, int userId) throws Exception {
        return m_userService.getUserForId(authenticatedUser, userId);
    }

    static final IErrorCode getErrorCodeForUser_aroundBody0(DataAlertService service,
            IAuthenticatedUser authenticatedUser, int userId, int viewId, boolean isCustomizedView, JoinPoint point) {
        // The feature and capability checks come before any user lookup, so a caller without them
        // fails without learning whether userId exists.
        service.verifyDataAlertsEnabled(authenticatedUser);
        service.verifyCapability(authenticatedUser, Cap.create_data_alert);
        IView view = service.checkPermissionsAndGetView(authenticatedUser, viewId, isCustomizedView);
        IUser user = CheckedExceptionHandler.wrapUserVisibilityException(
                () -> service._lambda$getErrorCodeForUser$0(authenticatedUser, userId));
        // A user the lookup cannot find comes back as an error code rather than an exception.
        if (user == null) {
            return CommonErrorCode.SITE_USER_NOT_FOUND;
        }
        return service.getErrorCodeForUser(user, view.getId());
    }

    static final Map<Integer, IErrorCode> getErrorCodesForUsers_aroundBody2(DataAlertService service,
            IAuthenticatedUser authenticatedUser, Collection<Integer> userIds, int dataAlertId, JoinPoint point) {
        com.elverel.domain.content.dataalerts.entity.DataAlert dataAlert =
                service.getDataAlertOrFail(authenticatedUser, dataAlertId);
        // A customized view id takes precedence over the plain view id whenever the alert has one,
        // and isCustomized tells the lookup which kind of id it is getting.
        boolean isCustomized = dataAlert.getCustomizedViewId() != null;
        int viewId = isCustomized ? dataAlert.getCustomizedViewId() : dataAlert.getViewId();
        IView view = service.checkPermissionsAndGetView(authenticatedUser, viewId, isCustomized);
        Collection<IUser> users = CheckedExceptionHandler.wrapUserVisibilityException(
                () -> service._lambda$getErrorCodesForUsers$1(authenticatedUser, userIds));
        // Only users with a problem get an entry, so an empty map means every returned user can
        // receive the alert. An id the user lookup does not return gets no entry at all.
        Map<Integer, IErrorCode> errorCodes = new HashMap<>();
        for (IUser user : users) {
            // Eligibility is judged against the underlying view's id, even when the alert targets
            // a customized view, so permissions come from the view that owns it.
            IErrorCode errorCode = service.getErrorCodeForUser(user, view.getId());
            if (errorCode != null) {
                errorCodes.put(user.getId(), errorCode);
            }
        }
        return errorCodes;
    }

    static final IView checkPermissionsAndGetView_aroundBody4(DataAlertService service,
            IAuthenticatedUser authenticatedUser, int viewId, boolean isCustomized, JoinPoint point) {
        if (isCustomized) {
            return service.m_workbookService.getViewByCustomizedViewId(authenticatedUser, viewId);
        }
        return service.m_workbookService.getView(authenticatedUser, viewId);
    }

    static final IErrorCode getErrorCodeForUser_aroundBody6(DataAlertService service, IUser user, int viewId,
            JoinPoint point) {
        // The checks run in a fixed order and the first failure wins. A user with no email and no
        // license reports only the email error. Returning null means the user passed every check.
        if (Strings.isNullOrEmpty(user.getEmail())) {
            return CommonErrorCode.USER_INVALID_EMAIL_ADDRESS;
        }
        if (user.isUnlicensed()) {
            return CommonErrorCode.UNLICENSED_USER;
        }
        if (!service.m_authorizationService.userHasCapabilityForContent(user.getId(), AuthorizableType.VIEW, viewId,
                Cap.read)) {
            return DataDrivenAlertErrorCode.DDA_USER_CANNOT_VIEW;
        }
        // Read access is checked before image export, so a user lacking both gets
        // DDA_USER_CANNOT_VIEW.
        if (!service.m_authorizationService.userHasCapabilityForContent(user.getId(), AuthorizableType.VIEW, viewId,
                Cap.export_image)) {
            return DataDrivenAlertErrorCode.DDA_USER_CANNOT_EXPORT_IMAGE;
        }
        return null;
    }

    /**
     * At every call site shown, the caller and target are the same service instance.
     */
    static final String serializeDataAlert_aroundBody8(DataAlertService caller, DataAlertService target,
            IAuthenticatedUser user, String dataCondition, String dataSpecification, IView view,
            ICustomizedView cView, JoinPoint point) {
        return target.serializeDataAlert(user, dataCondition, dataSpecification, view, cView);
    }

    static final int createDataAlertWithRecipients_aroundBody10(DataAlertService caller, DataAlertService target,
            IAuthenticatedUser user, IDataAlertService.DataAlertCreateParams createParams, ICustomizedView cView,
            IView view, String serializedDataAlert, JoinPoint point) {
        return target.createDataAlertWithRecipients(user, createParams, cView, view, serializedDataAlert);
    }

    /**
     * The order is fixed: feature enabled, capability, view lookup, then serialization, then
     * creation. The serialized form is built before the entity exists.
     */
    static final int createDataAlertForView_aroundBody12(DataAlertService service, IAuthenticatedUser user, int viewId,
            IDataAlertService.DataAlertCreateParams createParams, JoinPoint point) {
        service.verifyDataAlertsEnabled(user);
        service.verifyCapability(user, Cap.create_data_alert);
        IView view = service.m_workbookService.getView(user, viewId);
        service.m_logger.debug(String.format("Creating new data alert for viewId: %d with title: \"%s\"",
                viewId, createParams.title));
        String dataCondition = createParams.dataCondition;
        String dataSpecification = createParams.dataSpecification;

        // Serialization and creation each run as a tracked long-running transaction
        JoinPoint serializePoint = Factory.makeJP(ajc$tjp_4, service, service,
                new Object[]{user, dataCondition, dataSpecification, view, null});
        String serializedDataAlert = (String) TransactionLoggerAspect.aspectOf().trackLongRunningTransaction(
                new DataAlertService$AjcClosure9(new Object[]{service, service, user, dataCondition,
                        dataSpecification, view, null, serializePoint})
                        .linkClosureAndJoinPoint(4112));

        JoinPoint createPoint = Factory.makeJP(ajc$tjp_5, service, service,
                new Object[]{user, createParams, null, view, serializedDataAlert});
        return Conversions.intValue(TransactionLoggerAspect.aspectOf().trackLongRunningTransaction(
                new DataAlertService$AjcClosure11(new Object[]{service, service, user, createParams, null, view,
                        serializedDataAlert, createPoint})
                        .linkClosureAndJoinPoint(4112)));
    }

    static final String serializeDataAlert_aroundBody14(DataAlertService caller, DataAlertService target,
            IAuthenticatedUser user, String dataCondition, String dataSpecification, IView view,
            ICustomizedView cView, JoinPoint point) {
        return target.serializeDataAlert(user, dataCondition, dataSpecification, view, cView);
    }

    static final int createDataAlertWithRecipients_aroundBody16(DataAlertService caller, DataAlertService target,
            IAuthenticatedUser user, IDataAlertService.DataAlertCreateParams createParams, ICustomizedView cView,
            IView view, String serializedDataAlert, JoinPoint point) {
        return target.createDataAlertWithRecipients(user, createParams, cView, view, serializedDataAlert);
    }

    /**
     * Both the customized view and its underlying view are loaded, because serialization and
     * creation take both.
     */
    static final int createDataAlertForCustomizedView_aroundBody18(DataAlertService service, IAuthenticatedUser user,
            int customizedViewId, IDataAlertService.DataAlertCreateParams createParams, JoinPoint point) {
        service.verifyDataAlertsEnabled(user);
        service.verifyCapability(user, Cap.create_data_alert);
        ICustomizedView cView = service.m_workbookService.getCustomizedView(user, customizedViewId);
        IView view = service.m_workbookService.getViewByCustomizedViewId(user, customizedViewId);
        service.m_logger.debug(String.format("Creating new data alert for customizedViewId: %d, viewId: %d  with title: \"%s\"",
                customizedViewId, view.getId(), createParams.title));
        String dataCondition = createParams.dataCondition;
        String dataSpecification = createParams.dataSpecification;

        // Serialization and creation each run as a tracked long-running transaction
        JoinPoint serializePoint = Factory.makeJP(ajc$tjp_7, service, service,
                new Object[]{user, dataCondition, dataSpecification, view, cView});
        String serializedDataAlert = (String) TransactionLoggerAspect.aspectOf().trackLongRunningTransaction(
                new DataAlertService$AjcClosure15(new Object[]{service, service, user, dataCondition,
                        dataSpecification, view, cView, serializePoint})
                        .linkClosureAndJoinPoint(4112));

        JoinPoint createPoint = Factory.makeJP(ajc$tjp_8, service, service,
                new Object[]{user, createParams, cView, view, serializedDataAlert});
        return Conversions.intValue(TransactionLoggerAspect.aspectOf().trackLongRunningTransaction(
                new DataAlertService$AjcClosure17(new Object[]{service, service, user, createParams, cView, view,
                        serializedDataAlert, createPoint})
                        .linkClosureAndJoinPoint(4112)));
    }

    static final void addUsersToDataAlert_aroundBody20(DataAlertService caller, DataAlertService target,
            IAuthenticatedUser user, int dataAlertId, Set<Integer> userIds, JoinPoint point) {
        target.addUsersToDataAlert(user, dataAlertId, userIds);
    }

    /**
     * The entity is created first because its id is needed before recipients can be attached. That
     * id is returned once the recipient step completes.
     */
    static final int createDataAlertWithRecipients_aroundBody22(DataAlertService service, IAuthenticatedUser user,
            IDataAlertService.DataAlertCreateParams createParams, ICustomizedView cView, IView view,
            String serializedDataAlert, JoinPoint point) {
        int dataAlertId = service.createDataAlertEntity(user, createParams.title, view, cView, serializedDataAlert,
                createParams.notificationIntervalInMinutes, createParams.deviceType, createParams.isPublic).getId();
        Set<Integer> userIds = createParams.userIds;

        JoinPoint addUsersPoint = Factory.makeJP(ajc$tjp_10, service, service,
                new Object[]{user, Conversions.intObject(dataAlertId), userIds});
        // Recipients are added through the tracked transaction wrapper, as a separate step from
        // creating the entity.
        TransactionLoggerAspect.aspectOf().trackLongRunningTransaction(
                new DataAlertService$AjcClosure21(new Object[]{service, service, user,
                        Conversions.intObject(dataAlertId), userIds, addUsersPoint})
                        .linkClosureAndJoinPoint(4112));
        return dataAlertId;
    }
}
