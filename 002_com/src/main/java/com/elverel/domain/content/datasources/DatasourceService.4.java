package com.elverel.domain.content.datasources;
import com.elverel.aspects.search.TransactionLoggerAspect;
import com.elverel.core.spring.UseDelayedInstantiationProxy;
import com.elverel.domain.FileData;
import com.elverel.domain.PageOfItems;
import com.elverel.domain.PagingParams;
import com.elverel.domain.content.IContentProvider;
import com.elverel.domain.content.IResourceVersion;
import com.elverel.domain.content.PublishedResourceService;
import com.elverel.domain.content.PublishedResourceVersion;
import com.elverel.domain.content.datasources.exceptions.errorcodes.DatasourceErrorCode;
import com.elverel.domain.content.permissions.IContentPermissionProvider;
import com.elverel.domain.exceptions.IErrorCode;
import com.elverel.domain.user.IAuthenticatedUser;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.Function;
import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.Conversions;
import org.aspectj.runtime.reflect.Factory;
import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

/**
 * The bean is registered under this explicit name, so any lookup or qualifier by name must use it
 * rather than the default derived from the class name.
 */
@Component("VizPortalDatasourceService")
@UseDelayedInstantiationProxy(justification="circular dependencies, what else")
public class DatasourceService extends PublishedResourceService<com.elverel.domain.content.datasources.entity.Datasource> implements IDatasourceService, IContentPermissionProvider, IContentProvider {

    /**
     * Each method builds its join point from its own static part, so a method must not borrow
     * another's, or the aspect sees the wrong signature.
     */
    private static JoinPoint.StaticPart ajc$tjp_32;
    private static JoinPoint.StaticPart ajc$tjp_33;
    private static JoinPoint.StaticPart ajc$tjp_34;
    private static JoinPoint.StaticPart ajc$tjp_35;
    private static JoinPoint.StaticPart ajc$tjp_36;
    private static JoinPoint.StaticPart ajc$tjp_37;
    private static JoinPoint.StaticPart ajc$tjp_38;
    private static JoinPoint.StaticPart ajc$tjp_39;
    private static JoinPoint.StaticPart ajc$tjp_40;
    private static JoinPoint.StaticPart ajc$tjp_41;
    private static JoinPoint.StaticPart ajc$tjp_42;
    private static JoinPoint.StaticPart ajc$tjp_43;
    private static JoinPoint.StaticPart ajc$tjp_44;
    private static JoinPoint.StaticPart ajc$tjp_45;
    private static JoinPoint.StaticPart ajc$tjp_46;
    private static JoinPoint.StaticPart ajc$tjp_48;
    private static JoinPoint.StaticPart ajc$tjp_49;
    private static JoinPoint.StaticPart ajc$tjp_50;

    // Each method hands its arguments to TransactionLoggerAspect, which runs the actual body
    // through the matching around closure while tracking long-running transactions.
    @Override
    @Transactional(readOnly = true, noRollbackFor = Exception.class,
            propagation = Propagation.REQUIRED)
    public List<IDatasource> getDatasources(IAuthenticatedUser user, int siteId, int startId, int maxItems) {
        // Primitive arguments are boxed because the join point and the closure both take Object
        // arrays.
        Object[] args = new Object[4];
        args[0] = user;
        args[1] = Conversions.intObject(siteId);
        args[2] = Conversions.intObject(startId);
        args[3] = Conversions.intObject(maxItems);
        JoinPoint joinPoint = Factory.makeJP(ajc$tjp_32, this, this, args);
        TransactionLoggerAspect aspect = TransactionLoggerAspect.aspectOf();
        // The closure array is this, then the arguments in the same order as the join point's,
        // then the join point last; keep the two in step when a parameter is added or moved.
        Object[] closureArgs = new Object[6];
        closureArgs[0] = this;
        closureArgs[1] = user;
        closureArgs[2] = Conversions.intObject(siteId);
        closureArgs[3] = Conversions.intObject(startId);
        closureArgs[4] = Conversions.intObject(maxItems);
        closureArgs[5] = joinPoint;
        // The aspect returns Object, so the result is cast back to the declared type here.
        return (List<IDatasource>) aspect.trackLongRunningTransaction(
                new DatasourceService$AjcClosure109(closureArgs).linkClosureAndJoinPoint(69648));
    }
    
    /**
     * The read-only query methods use noRollbackFor on Exception, so a failure inside them does
     * not mark a surrounding transaction rollback-only. REQUIRED joins a caller's transaction or
     * starts one.
     */
    @Transactional(readOnly = true, noRollbackFor = Exception.class,
            propagation = Propagation.REQUIRED)
    public PageOfItems<IDatasource> getConnectableDatasources(IAuthenticatedUser authUser, PagingParams pagingParams) {
        // With two arguments the join point factory takes them directly, so no separate args array
        // is built.
        JoinPoint joinPoint = Factory.makeJP(ajc$tjp_33, this, this, authUser, pagingParams);
        TransactionLoggerAspect aspect = TransactionLoggerAspect.aspectOf();
        Object[] closureArgs = new Object[4];
        closureArgs[0] = this;
        closureArgs[1] = authUser;
        closureArgs[2] = pagingParams;
        closureArgs[3] = joinPoint;
        return (PageOfItems<IDatasource>) aspect.trackLongRunningTransaction(
                new DatasourceService$AjcClosure113(closureArgs).linkClosureAndJoinPoint(69648));
    }
    
    @Transactional(readOnly = true, noRollbackFor = Exception.class,
            propagation = Propagation.REQUIRED)
    public List<IDatasource> getDatasourcesForProject(IAuthenticatedUser user, int projectId, int startId, int maxItems) {
        Object[] args = new Object[4];
        args[0] = user;
        args[1] = Conversions.intObject(projectId);
        args[2] = Conversions.intObject(startId);
        args[3] = Conversions.intObject(maxItems);
        JoinPoint joinPoint = Factory.makeJP(ajc$tjp_34, this, this, args);
        TransactionLoggerAspect aspect = TransactionLoggerAspect.aspectOf();
        Object[] closureArgs = new Object[6];
        closureArgs[0] = this;
        closureArgs[1] = user;
        closureArgs[2] = Conversions.intObject(projectId);
        closureArgs[3] = Conversions.intObject(startId);
        closureArgs[4] = Conversions.intObject(maxItems);
        closureArgs[5] = joinPoint;
        return (List<IDatasource>) aspect.trackLongRunningTransaction(
                new DatasourceService$AjcClosure117(closureArgs).linkClosureAndJoinPoint(69648));
    }

    @Transactional(readOnly = true, noRollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    public List<Integer> getDatasourceIdsForInternalOperation(IAuthenticatedUser user, Collection<Integer> projectIds, int startId, int maxItems) {
        Object[] args = new Object[4];
        args[0] = user;
        args[1] = projectIds;
        args[2] = Conversions.intObject(startId);
        args[3] = Conversions.intObject(maxItems);
        JoinPoint joinPoint = Factory.makeJP(ajc$tjp_35, this, this, args);
        TransactionLoggerAspect aspect = TransactionLoggerAspect.aspectOf();
        Object[] closureArgs = new Object[6];
        closureArgs[0] = this;
        closureArgs[1] = user;
        closureArgs[2] = projectIds;
        closureArgs[3] = Conversions.intObject(startId);
        closureArgs[4] = Conversions.intObject(maxItems);
        closureArgs[5] = joinPoint;
        return (List<Integer>) aspect.trackLongRunningTransaction(
                new DatasourceService$AjcClosure121(closureArgs).linkClosureAndJoinPoint(69648));
    }
    
    @Transactional(readOnly = true, noRollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    public Collection<Integer> getDataConnectionIdsForDatasourceIndexing(IAuthenticatedUser user, Collection<Integer> datasourceIds, int startId, int maxItems) {
        Object[] args = new Object[4];
        args[0] = user;
        args[1] = datasourceIds;
        args[2] = Conversions.intObject(startId);
        args[3] = Conversions.intObject(maxItems);
        JoinPoint joinPoint = Factory.makeJP(ajc$tjp_36, this, this, args);
        TransactionLoggerAspect aspect = TransactionLoggerAspect.aspectOf();
        Object[] closureArgs = new Object[6];
        closureArgs[0] = this;
        closureArgs[1] = user;
        closureArgs[2] = datasourceIds;
        closureArgs[3] = Conversions.intObject(startId);
        closureArgs[4] = Conversions.intObject(maxItems);
        closureArgs[5] = joinPoint;
        return (Collection<Integer>) aspect.trackLongRunningTransaction(
                new DatasourceService$AjcClosure125(closureArgs).linkClosureAndJoinPoint(69648));
    }

    @Transactional(readOnly = true, noRollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    public List<Integer> getDatasourceIdsOwnedByUserIdsForIndexing(IAuthenticatedUser user, Collection<Integer> userIds,
                                                                   int startId, int maxItems) {
        Object[] args = new Object[4];
        args[0] = user;
        args[1] = userIds;
        args[2] = Conversions.intObject(startId);
        args[3] = Conversions.intObject(maxItems);
        JoinPoint joinPoint = Factory.makeJP(ajc$tjp_37, this, this, args);
        TransactionLoggerAspect aspect = TransactionLoggerAspect.aspectOf();
        Object[] closureArgs = new Object[6];
        closureArgs[0] = this;
        closureArgs[1] = user;
        closureArgs[2] = userIds;
        closureArgs[3] = Conversions.intObject(startId);
        closureArgs[4] = Conversions.intObject(maxItems);
        closureArgs[5] = joinPoint;
        return (List<Integer>) aspect.trackLongRunningTransaction(
                new DatasourceService$AjcClosure129(closureArgs).linkClosureAndJoinPoint(69648));
    }

    @Override
    @Transactional(readOnly = true, noRollbackFor = Exception.class,
            propagation = Propagation.REQUIRED)
    public List<Integer> getDatasourceIdsForSite(
            IAuthenticatedUser user, int siteId, int startId, int maxItems) {
        Object[] args = new Object[4];
        args[0] = user;
        args[1] = Conversions.intObject(siteId);
        args[2] = Conversions.intObject(startId);
        args[3] = Conversions.intObject(maxItems);
        JoinPoint joinPoint = Factory.makeJP(ajc$tjp_38, this, this, args);
        TransactionLoggerAspect aspect = TransactionLoggerAspect.aspectOf();
        Object[] closureArgs = new Object[6];
        closureArgs[0] = this;
        closureArgs[1] = user;
        closureArgs[2] = Conversions.intObject(siteId);
        closureArgs[3] = Conversions.intObject(startId);
        closureArgs[4] = Conversions.intObject(maxItems);
        closureArgs[5] = joinPoint;
        return (List<Integer>) aspect.trackLongRunningTransaction(
                new DatasourceService$AjcClosure133(closureArgs).linkClosureAndJoinPoint(69648));
    }
    
    /**
     * This overload returns every datasource id grouped by workbook id, with no paging. The
     * overload below returns a flat, paged list.
     */
    @Transactional(readOnly = true, noRollbackFor = Exception.class,
            propagation = Propagation.REQUIRED)
    public Map<Integer, List<Integer>> getDatasourceIdsByWorkbookIdsForIndexing(IAuthenticatedUser user, Collection<Integer> workbookIds) {
        JoinPoint joinPoint = Factory.makeJP(ajc$tjp_39, this, this, user, workbookIds);
        TransactionLoggerAspect aspect = TransactionLoggerAspect.aspectOf();
        Object[] closureArgs = new Object[4];
        closureArgs[0] = this;
        closureArgs[1] = user;
        closureArgs[2] = workbookIds;
        closureArgs[3] = joinPoint;
        return (Map<Integer, List<Integer>>) aspect.trackLongRunningTransaction(
                new DatasourceService$AjcClosure137(closureArgs).linkClosureAndJoinPoint(69648));
    }
    
    @Transactional(readOnly = true, noRollbackFor = Exception.class,
            propagation = Propagation.REQUIRED)
    public List<Integer> getDatasourceIdsByWorkbookIdsForIndexing(IAuthenticatedUser user, Collection<Integer> workbookIds, int startId, int maxItems) {
        Object[] args = new Object[4];
        args[0] = user;
        args[1] = workbookIds;
        args[2] = Conversions.intObject(startId);
        args[3] = Conversions.intObject(maxItems);
        JoinPoint joinPoint = Factory.makeJP(ajc$tjp_40, this, this, args);
        TransactionLoggerAspect aspect = TransactionLoggerAspect.aspectOf();
        Object[] closureArgs = new Object[6];
        closureArgs[0] = this;
        closureArgs[1] = user;
        closureArgs[2] = workbookIds;
        closureArgs[3] = Conversions.intObject(startId);
        closureArgs[4] = Conversions.intObject(maxItems);
        closureArgs[5] = joinPoint;
        return (List<Integer>) aspect.trackLongRunningTransaction(
                new DatasourceService$AjcClosure141(closureArgs).linkClosureAndJoinPoint(69648));
    }
    
    @Transactional(readOnly = true, noRollbackFor = Exception.class,
            propagation = Propagation.REQUIRED)
    public Collection<Integer> getPublishedDatasourceIdsForViewId(IAuthenticatedUser user, int viewId) {
        JoinPoint joinPoint = Factory.makeJP(ajc$tjp_41, this, this, user, Conversions.intObject(viewId));
        TransactionLoggerAspect aspect = TransactionLoggerAspect.aspectOf();
        Object[] closureArgs = new Object[4];
        closureArgs[0] = this;
        closureArgs[1] = user;
        closureArgs[2] = Conversions.intObject(viewId);
        closureArgs[3] = joinPoint;
        return (Collection<Integer>) aspect.trackLongRunningTransaction(
                new DatasourceService$AjcClosure145(closureArgs).linkClosureAndJoinPoint(69648));
    }
    
    @Transactional(readOnly = true, noRollbackFor = Exception.class,
            propagation = Propagation.REQUIRED)
    public int getPublishedDatasourceCount(IAuthenticatedUser user, Optional<Integer> siteId) {
        // The Optional siteId is passed through as is; an empty Optional travels the same path as
        // a present one.
        JoinPoint joinPoint = Factory.makeJP(ajc$tjp_42, this, this, user, siteId);
        TransactionLoggerAspect aspect = TransactionLoggerAspect.aspectOf();
        Object[] closureArgs = new Object[4];
        closureArgs[0] = this;
        closureArgs[1] = user;
        closureArgs[2] = siteId;
        closureArgs[3] = joinPoint;
        // The tracked result comes back boxed and is unboxed to int here.
        return Conversions.intValue(aspect.trackLongRunningTransaction(
                new DatasourceService$AjcClosure149(closureArgs).linkClosureAndJoinPoint(69648)));
    }
    
    public PageOfItems<IResourceVersion> getDatasourceVersions(IAuthenticatedUser user, int datasourceId, PagingParams pagingParams) {
        // The version factory turns each Datasource entity into a PublishedResourceVersion. It is
        // passed as a fourth join point argument next to the caller's three.
        Function<com.elverel.domain.content.datasources.entity.Datasource, IResourceVersion> versionFactory = PublishedResourceVersion::new;
        // A separate target slot is filled here, so this closure array has seven entries, one more
        // than the argument count suggests.
        DatasourceService target = this;
        Object[] args = new Object[4];
        args[0] = user;
        args[1] = Conversions.intObject(datasourceId);
        args[2] = pagingParams;
        args[3] = versionFactory;
        JoinPoint joinPoint = Factory.makeJP(ajc$tjp_43, this, target, args);
        TransactionLoggerAspect aspect = TransactionLoggerAspect.aspectOf();
        Object[] closureArgs = new Object[7];
        closureArgs[0] = this;
        closureArgs[1] = target;
        closureArgs[2] = user;
        closureArgs[3] = Conversions.intObject(datasourceId);
        closureArgs[4] = pagingParams;
        closureArgs[5] = versionFactory;
        closureArgs[6] = joinPoint;
        return (PageOfItems<IResourceVersion>) aspect.trackLongRunningTransaction(
                new DatasourceService$AjcClosure151(closureArgs).linkClosureAndJoinPoint(4112));
    }

    @Transactional(readOnly = true, noRollbackFor = Exception.class,
            propagation = Propagation.REQUIRED)
    public FileData getDatasourceVersionFile(IAuthenticatedUser user, String datasourceUrl, 
                                             Integer versionNumber, boolean withExtract, String requestUrl) throws Exception {
        Object[] args = new Object[5];
        args[0] = user;
        args[1] = datasourceUrl;
        args[2] = versionNumber;
        args[3] = Conversions.booleanObject(withExtract);
        args[4] = requestUrl;
        JoinPoint joinPoint = Factory.makeJP(ajc$tjp_44, this, this, args);
        TransactionLoggerAspect aspect = TransactionLoggerAspect.aspectOf();
        Object[] closureArgs = new Object[7];
        closureArgs[0] = this;
        closureArgs[1] = user;
        closureArgs[2] = datasourceUrl;
        closureArgs[3] = versionNumber;
        closureArgs[4] = Conversions.booleanObject(withExtract);
        closureArgs[5] = requestUrl;
        closureArgs[6] = joinPoint;
        return (FileData) aspect.trackLongRunningTransaction(
                new DatasourceService$AjcClosure155(closureArgs).linkClosureAndJoinPoint(69648));
    }
    
    /**
     * Delegates straight to the inherited removeVersionContent with no tracking closure and no
     * transaction annotation on this method.
     */
    public void removeDatasourceVersionContent(IAuthenticatedUser user, int datasourceId, int version) throws Exception {
        removeVersionContent(user, datasourceId, version);
    }
    
    @Transactional(readOnly = true, noRollbackFor = Exception.class,
            propagation = Propagation.REQUIRED)
    public int getNumExcessRevisionsForLimit(IAuthenticatedUser user, int limit) {
        JoinPoint joinPoint = Factory.makeJP(ajc$tjp_45, this, this, user, Conversions.intObject(limit));
        TransactionLoggerAspect aspect = TransactionLoggerAspect.aspectOf();
        Object[] closureArgs = new Object[4];
        closureArgs[0] = this;
        closureArgs[1] = user;
        closureArgs[2] = Conversions.intObject(limit);
        closureArgs[3] = joinPoint;
        return Conversions.intValue(aspect.trackLongRunningTransaction(
                new DatasourceService$AjcClosure159(closureArgs).linkClosureAndJoinPoint(69648)));
    }
    
    /**
     * This supplies the datasource-specific error code used when version history is not enabled.
     */
    @Override
    protected IErrorCode getVersioningFeatureNotEnabledError() {
        return DatasourceErrorCode.DATASOURCE_VERSION_HISTORY_NOT_ENABLED;
    }

    /**
     * Write methods use rollbackFor on Exception, so checked exceptions roll back too, not only
     * the runtime exceptions Spring rolls back on by default.
     */
    @Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    public void removeAllDatasourceVersionsOnSite(IAuthenticatedUser user) {
        JoinPoint joinPoint = Factory.makeJP(ajc$tjp_46, this, this, user);
        TransactionLoggerAspect aspect = TransactionLoggerAspect.aspectOf();
        Object[] closureArgs = new Object[3];
        closureArgs[0] = this;
        closureArgs[1] = user;
        closureArgs[2] = joinPoint;
        // There is no return value to cast, and the aspect's result is discarded.
        aspect.trackLongRunningTransaction(
                new DatasourceService$AjcClosure163(closureArgs).linkClosureAndJoinPoint(69648));
    }

    /**
     * This writes the remote query agent flag for one datasource inside a read-write transaction.
     */
    @Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    public void setDatasourceUsingRemoteQueryAgent(IAuthenticatedUser user, int datasourceId,
                                                   boolean usingRemoteQueryAgent) {
        Object[] args = new Object[3];
        args[0] = user;
        args[1] = Conversions.intObject(datasourceId);
        args[2] = Conversions.booleanObject(usingRemoteQueryAgent);
        JoinPoint joinPoint = Factory.makeJP(ajc$tjp_48, this, this, args);
        TransactionLoggerAspect aspect = TransactionLoggerAspect.aspectOf();
        Object[] closureArgs = new Object[5];
        closureArgs[0] = this;
        closureArgs[1] = user;
        closureArgs[2] = Conversions.intObject(datasourceId);
        closureArgs[3] = Conversions.booleanObject(usingRemoteQueryAgent);
        closureArgs[4] = joinPoint;
        aspect.trackLongRunningTransaction(
                new DatasourceService$AjcClosure169(closureArgs).linkClosureAndJoinPoint(69648));
    }

    @Transactional(readOnly = true, noRollbackFor = Exception.class,
            propagation = Propagation.REQUIRED)
    public List<String> getNonOrphanedVersionKeys() {
        // With no parameters, the join point carries only this and the target, and the closure
        // array holds this and the join point.
        JoinPoint joinPoint = Factory.makeJP(ajc$tjp_49, this, this);
        TransactionLoggerAspect aspect = TransactionLoggerAspect.aspectOf();
        Object[] closureArgs = new Object[2];
        closureArgs[0] = this;
        closureArgs[1] = joinPoint;
        return (List<String>) aspect.trackLongRunningTransaction(
                new DatasourceService$AjcClosure173(closureArgs).linkClosureAndJoinPoint(69648));
    }

    /**
     * Even with repairInvalidResource set, this runs in a read-only transaction.
     */
    @Transactional(readOnly = true, noRollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    public String validateSiteDatasources(IAuthenticatedUser user, int siteId, boolean repairInvalidResource) {
        Object[] args = new Object[3];
        args[0] = user;
        args[1] = Conversions.intObject(siteId);
        args[2] = Conversions.booleanObject(repairInvalidResource);
        JoinPoint joinPoint = Factory.makeJP(ajc$tjp_50, this, this, args);
        TransactionLoggerAspect aspect = TransactionLoggerAspect.aspectOf();
        Object[] closureArgs = new Object[5];
        closureArgs[0] = this;
        closureArgs[1] = user;
        closureArgs[2] = Conversions.intObject(siteId);
        closureArgs[3] = Conversions.booleanObject(repairInvalidResource);
        closureArgs[4] = joinPoint;
        // The result is returned as a String.
        return (String) aspect.trackLongRunningTransaction(
                new DatasourceService$AjcClosure177(closureArgs).linkClosureAndJoinPoint(69648));
    }
}
