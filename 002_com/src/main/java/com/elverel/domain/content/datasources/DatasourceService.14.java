package com.elverel.domain.content.datasources;
import com.elverel.aspects.search.TransactionLoggerAspect;
import com.elverel.core.search.IPendingItemsTrackerFactory;
import com.elverel.core.spring.UseDelayedInstantiationProxy;
import com.elverel.domain.authorization.AuthorizableType;
import com.elverel.domain.authorization.Cap;
import com.elverel.domain.content.IContentProvider;
import com.elverel.domain.content.PublishedResourceService;
import com.elverel.domain.content.datasources.dao.IDatasourceDao;
import com.elverel.domain.content.extracts.ExtractEncryptionState;
import com.elverel.domain.content.permissions.IContentPermissionProvider;
import com.elverel.domain.content.publishing.DatasourceFileStoringHandler;
import com.elverel.domain.exceptions.PermissionDeniedException;
import com.elverel.domain.exceptions.UserCannotSeeException;
import com.elverel.domain.exceptions.errorcodes.CommonErrorCode;
import com.elverel.domain.search.IPendingSearchUpdate;
import com.elverel.domain.search.SearchIndexEntityType;
import com.elverel.domain.user.IAuthenticatedUser;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.JoinPoint$StaticPart;
import org.aspectj.runtime.internal.Conversions;
import org.aspectj.runtime.reflect.Factory;
import org.slf4j.Logger;
import org.springframework.stereotype.Component;
import org.springframework.transaction.aspectj.AbstractTransactionAspect;
import org.springframework.transaction.aspectj.AnnotationTransactionAspect;

@Component("VizPortalDatasourceService")
@UseDelayedInstantiationProxy(
    justification = "circular dependencies, what else"
)
public class DatasourceService extends PublishedResourceService<com.elverel.domain.content.datasources.entity.Datasource> implements IDatasourceService, IContentPermissionProvider, IContentProvider {
    /**
     * Each ajc$tjp field identifies one join point and is passed to the aspect together with the
     * matching closure. The numbering of these fields must stay in step with the closures that use
     * them.
     */
    private static final Logger LOGGER;
    private final IDatasourceDao m_datasourceDao;
    private final DatasourceFileStoringHandler m_datasourceFileStoringHandler;
    private final IPendingItemsTrackerFactory m_trackerFactory;
    private static JoinPoint$StaticPart ajc$tjp_46;
    private static JoinPoint$StaticPart ajc$tjp_47;
    private static JoinPoint$StaticPart ajc$tjp_48;
    private static JoinPoint$StaticPart ajc$tjp_49;
    private static JoinPoint$StaticPart ajc$tjp_50;
    private static JoinPoint$StaticPart ajc$tjp_51;
    private static JoinPoint$StaticPart ajc$tjp_52;
    private static JoinPoint$StaticPart ajc$tjp_53;
    private static JoinPoint$StaticPart ajc$tjp_54;
    private static JoinPoint$StaticPart ajc$tjp_55;
    private static JoinPoint$StaticPart ajc$tjp_56;
    private static JoinPoint$StaticPart ajc$tjp_57;
    private static JoinPoint$StaticPart ajc$tjp_58;
    private static JoinPoint$StaticPart ajc$tjp_59;
    private static JoinPoint$StaticPart ajc$tjp_60;
    private static JoinPoint$StaticPart ajc$tjp_61;
    private static JoinPoint$StaticPart ajc$tjp_62;

    /**
     * Each of the paired methods in this class works the same way: the later body only hands the
     * earlier body to the transaction aspect. The earlier body holds the real logic and runs with
     * a transaction already open.
     */
    static final void removeAllDatasourceVersionsOnSite_aroundBody162(DatasourceService _this, IAuthenticatedUser user, JoinPoint jp) {
        AbstractTransactionAspect aspect = AnnotationTransactionAspect.aspectOf();
        aspect.ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(_this, new DatasourceService$AjcClosure161(new Object[]{_this, user, jp}), ajc$tjp_46);
    }

    /**
     * This delegates so the site-scoped lookup can be wrapped and timed by the long-running
     * transaction tracker.
     */
    static final com.elverel.domain.content.datasources.entity.Datasource getBySiteIdAndIdOrFail_aroundBody164(DatasourceService _this, DatasourceService service, int siteId, int datasourceId, JoinPoint jp) {
        return service.getBySiteIdAndIdOrFail(siteId, datasourceId);
    }

    static final void setDatasourceUsingRemoteQueryAgent_aroundBody166(DatasourceService _this, IAuthenticatedUser authenticatedUser, int datasourceId, boolean usingRemoteQueryAgent, JoinPoint jp) {
        // This logs before the capability check, so ids the user may not modify are logged too.
        LOGGER.info("Loading data source for id " + datasourceId);
        int siteId = authenticatedUser.getSiteId();
        // loads the entity through the long-running transaction tracker
        JoinPoint lookupPoint = Factory.makeJP(ajc$tjp_47, _this, _this, Conversions.intObject(siteId), Conversions.intObject(datasourceId));
        TransactionLoggerAspect aspect = TransactionLoggerAspect.aspectOf();
        com.elverel.domain.content.datasources.entity.Datasource datasource = (com.elverel.domain.content.datasources.entity.Datasource) aspect.trackLongRunningTransaction(new DatasourceService$AjcClosure165(new Object[]{_this, _this, Conversions.intObject(siteId), Conversions.intObject(datasourceId), lookupPoint}).linkClosureAndJoinPoint(4112));
        // The entity is loaded before this check runs. A user without write capability gets the
        // same DATASOURCE_NOT_FOUND error as a missing datasource, so a caller cannot tell the two
        // cases apart.
        if(!_this.m_authorizationService.userHasCapabilityForContent(Integer.valueOf(authenticatedUser.getUserId()), AuthorizableType.DATASOURCE, Integer.valueOf(datasourceId), Cap.write)) {
            throw new UserCannotSeeException(CommonErrorCode.DATASOURCE_NOT_FOUND, String.format("Datasource with id %d could not be modified by user with name %s", Integer.valueOf(datasourceId), authenticatedUser.getName()));
        } else {
            LOGGER.info(String.format("Setting usingRemoteQueryAgent for data source %s to %s", datasource.getName(), Boolean.valueOf(usingRemoteQueryAgent)));
            datasource.setUsingRemoteQueryAgent(usingRemoteQueryAgent);
            // The search index is updated only after the flag changes, so search results reflect
            // the new value. The item is queued inside the same transaction as the change.
            _this.m_trackerFactory.getPendingItemsTracker().scheduleForIndexing(SearchIndexEntityType.DATASOURCE, IPendingSearchUpdate.IndexOperation.UPDATE, datasourceId);
        }
    }

    /**
     * The body runs inside the annotation-driven transaction. The capability failure thrown by the
     * body therefore rolls back the whole call, and nothing is left half-applied.
     */
    static final void setDatasourceUsingRemoteQueryAgent_aroundBody168(DatasourceService _this, IAuthenticatedUser authenticatedUser, int datasourceId, boolean usingRemoteQueryAgent, JoinPoint jp) {
        AbstractTransactionAspect aspect = AnnotationTransactionAspect.aspectOf();
        aspect.ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(_this, new DatasourceService$AjcClosure167(new Object[]{_this, authenticatedUser, Conversions.intObject(datasourceId), Conversions.booleanObject(usingRemoteQueryAgent), jp}), ajc$tjp_48);
    }

    static final List getNonOrphanedVersionKeys_aroundBody170(DatasourceService _this, JoinPoint jp) {
        return _this.m_datasourceFileStoringHandler.getNonOrphanedVersionKeys();
    }

    static final List getNonOrphanedVersionKeys_aroundBody172(DatasourceService _this, JoinPoint jp) {
        AbstractTransactionAspect aspect = AnnotationTransactionAspect.aspectOf();
        return (List)aspect.ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(_this, new DatasourceService$AjcClosure171(new Object[]{_this, jp}), ajc$tjp_49);
    }

    static final String validateSiteDatasources_aroundBody174(DatasourceService _this, IAuthenticatedUser user, int siteId, boolean repairInvalidResource, JoinPoint jp) {
        // Only system admins may validate, and possibly repair, every datasource on a site.
        if(!user.isSystemAdmin()) {
            throw new PermissionDeniedException(CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS, "User " + user.getUserId() + " is not a system admin.");
        } else {
            StringBuilder errorBuilder = new StringBuilder();
            // Paging stops only when a page comes back empty, so the last partial page still costs
            // one more query. For example, 250 datasources are read as pages of 100, 100 and 50,
            // followed by one empty query.
            int batchSize = 100;

            // each page starts after the id of the last datasource of the previous page
            for(List dataSources = _this.m_datasourceDao.findBySitePaged(siteId, 0, batchSize); dataSources.size() > 0; dataSources = _this.m_datasourceDao.findBySitePaged(siteId, ((com.elverel.domain.content.datasources.entity.Datasource)dataSources.get(dataSources.size() - 1)).getId(), batchSize)) {
                for(com.elverel.domain.content.datasources.entity.Datasource dataSource : (List<com.elverel.domain.content.datasources.entity.Datasource>)dataSources) {
                    // The parent's validateResource is called directly, so any override in this
                    // class is bypassed. The results are joined with no separator, and a site with
                    // no datasources yields an empty string.
                    String result = _this.super$validateResource(user, dataSource.getId().intValue(), repairInvalidResource);
                    errorBuilder.append(result);
                }
            }
            return errorBuilder.toString();
        }
    }

    static final String validateSiteDatasources_aroundBody176(DatasourceService _this, IAuthenticatedUser user, int siteId, boolean repairInvalidResource, JoinPoint jp) {
        AbstractTransactionAspect aspect = AnnotationTransactionAspect.aspectOf();
        return (String)aspect.ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(_this, new DatasourceService$AjcClosure175(new Object[]{_this, user, Conversions.intObject(siteId), Conversions.booleanObject(repairInvalidResource), jp}), ajc$tjp_50);
    }

    /**
     * This delegates so the lookup by id can be wrapped and timed by the long-running transaction
     * tracker.
     */
    static final com.elverel.domain.content.datasources.entity.Datasource getDatasourceEntityById_aroundBody178(DatasourceService _this, DatasourceService service, Integer datasourceId, JoinPoint jp) {
        return service.getDatasourceEntityById(datasourceId);
    }

    static final void replaceDataIdWithReducedDataId_aroundBody180(DatasourceService _this, Integer datasourceId, JoinPoint jp) {
        JoinPoint lookupPoint = Factory.makeJP(ajc$tjp_51, _this, _this, datasourceId);
        TransactionLoggerAspect aspect = TransactionLoggerAspect.aspectOf();
        com.elverel.domain.content.datasources.entity.Datasource datasource = (com.elverel.domain.content.datasources.entity.Datasource) aspect.trackLongRunningTransaction(new DatasourceService$AjcClosure179(new Object[]{_this, _this, datasourceId, lookupPoint}).linkClosureAndJoinPoint(4112));
        // The order of these two lines matters. If reducedDataId were cleared first, the value
        // would be lost. If reducedDataId is already null, dataId ends up null.
        datasource.setDataId(datasource.getReducedDataId());
        datasource.setReducedDataId(null);
        // The swap is persisted in the surrounding transaction. Both fields change together or not
        // at all.
        _this.m_datasourceDao.persist(datasource);
    }

    static final void replaceDataIdWithReducedDataId_aroundBody182(DatasourceService _this, Integer datasourceId, JoinPoint jp) {
        AbstractTransactionAspect aspect = AnnotationTransactionAspect.aspectOf();
        aspect.ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(_this, new DatasourceService$AjcClosure181(new Object[]{_this, datasourceId, jp}), ajc$tjp_52);
    }

    static final com.elverel.domain.content.datasources.entity.Datasource getDatasourceEntityById_aroundBody184(DatasourceService _this, DatasourceService service, Integer datasourceId, JoinPoint jp) {
        return service.getDatasourceEntityById(datasourceId);
    }

    static final void replaceReducedDataIdWithDataId_aroundBody186(DatasourceService _this, Integer datasourceId, JoinPoint jp) {
        JoinPoint lookupPoint = Factory.makeJP(ajc$tjp_53, _this, _this, datasourceId);
        TransactionLoggerAspect aspect = TransactionLoggerAspect.aspectOf();
        com.elverel.domain.content.datasources.entity.Datasource datasource = (com.elverel.domain.content.datasources.entity.Datasource) aspect.trackLongRunningTransaction(new DatasourceService$AjcClosure185(new Object[]{_this, _this, datasourceId, lookupPoint}).linkClosureAndJoinPoint(4112));
        // This is the mirror of replaceDataIdWithReducedDataId. The copy must happen before dataId
        // is cleared, and a null dataId leaves reducedDataId null.
        datasource.setReducedDataId(datasource.getDataId());
        datasource.setDataId(null);
        _this.m_datasourceDao.persist(datasource);
    }

    static final void replaceReducedDataIdWithDataId_aroundBody188(DatasourceService _this, Integer datasourceId, JoinPoint jp) {
        AbstractTransactionAspect aspect = AnnotationTransactionAspect.aspectOf();
        aspect.ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(_this, new DatasourceService$AjcClosure187(new Object[]{_this, datasourceId, jp}), ajc$tjp_54);
    }

    static final IDatasource getDatasourceByConnectionId_aroundBody190(DatasourceService _this, IAuthenticatedUser authenticatedUser, int dataConnectionId, JoinPoint jp) {
        // Only the service process user may look up a datasource by connection id. Any other user
        // is rejected before the query runs.
        if(!authenticatedUser.isServiceProcessUser()) {
            throw new PermissionDeniedException(CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS);
        } else {
            // The lookup is limited to the caller's site. getDatasource then applies its own
            // handling to the id that is found.
            Integer datasourceId = _this.m_datasourceDao.getDatasoureIdByConnectionId(authenticatedUser.getSiteId(), dataConnectionId);
            return _this.getDatasource(authenticatedUser, datasourceId.intValue());
        }
    }

    static final IDatasource getDatasourceByConnectionId_aroundBody192(DatasourceService _this, IAuthenticatedUser authenticatedUser, int dataConnectionId, JoinPoint jp) {
        AbstractTransactionAspect aspect = AnnotationTransactionAspect.aspectOf();
        return (IDatasource)aspect.ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(_this, new DatasourceService$AjcClosure191(new Object[]{_this, authenticatedUser, Conversions.intObject(dataConnectionId), jp}), ajc$tjp_55);
    }

    static final IDatasource findById_aroundBody194(DatasourceService _this, IAuthenticatedUser authenticatedUser, int datasourceId, JoinPoint jp) {
        // Read capability is checked before the lookup. A denied user is refused even for ids that
        // do not exist.
        _this.validateUserCapabilityOnResource(authenticatedUser, datasourceId, Cap.read);
        // The lookup is limited to the caller's site, so an id from another site gives null rather
        // than an error.
        com.elverel.domain.content.datasources.entity.Datasource datasource = _this.m_datasourceDao.findBySiteIdAndId(authenticatedUser.getSiteId(), datasourceId);
        return datasource == null?null:_this.convertToIDatasource(authenticatedUser, datasource, false, true);
    }

    static final IDatasource findById_aroundBody196(DatasourceService _this, IAuthenticatedUser authenticatedUser, int datasourceId, JoinPoint jp) {
        AbstractTransactionAspect aspect = AnnotationTransactionAspect.aspectOf();
        return (IDatasource)aspect.ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(_this, new DatasourceService$AjcClosure195(new Object[]{_this, authenticatedUser, Conversions.intObject(datasourceId), jp}), ajc$tjp_56);
    }

    static final com.elverel.domain.content.datasources.entity.Datasource getDatasourceEntityById_aroundBody198(DatasourceService _this, DatasourceService service, Integer datasourceId, JoinPoint jp) {
        return service.getDatasourceEntityById(datasourceId);
    }

    static final IDatasource findByIdAllSites_aroundBody200(DatasourceService _this, IAuthenticatedUser authenticatedUser, int datasourceId, JoinPoint jp) {
        // Read capability is checked first, but the entity lookup that follows is not limited to
        // the caller's site.
        _this.validateUserCapabilityOnResource(authenticatedUser, datasourceId, Cap.read);
        Integer boxedId = datasourceId;
        JoinPoint lookupPoint = Factory.makeJP(ajc$tjp_57, _this, _this, boxedId);
        TransactionLoggerAspect aspect = TransactionLoggerAspect.aspectOf();
        // The entity is loaded through the long-running transaction tracker. When nothing is
        // found, the method returns null.
        com.elverel.domain.content.datasources.entity.Datasource datasource = (com.elverel.domain.content.datasources.entity.Datasource) aspect.trackLongRunningTransaction(new DatasourceService$AjcClosure199(new Object[]{_this, _this, boxedId, lookupPoint}).linkClosureAndJoinPoint(4112));
        return datasource == null?null:_this.convertToIDatasource(authenticatedUser, datasource, false, true);
    }

    static final IDatasource findByIdAllSites_aroundBody202(DatasourceService _this, IAuthenticatedUser authenticatedUser, int datasourceId, JoinPoint jp) {
        AbstractTransactionAspect aspect = AnnotationTransactionAspect.aspectOf();
        return (IDatasource)aspect.ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(_this, new DatasourceService$AjcClosure201(new Object[]{_this, authenticatedUser, Conversions.intObject(datasourceId), jp}), ajc$tjp_58);
    }

    static final IDatasource findByProjectIdAndName_aroundBody204(DatasourceService _this, IAuthenticatedUser authenticatedUser, int projectId, String datasourceName, JoinPoint jp) {
        // Only the service process user may search by project and name, and no per-datasource
        // capability check follows.
        if(!authenticatedUser.isServiceProcessUser()) {
            throw new PermissionDeniedException(CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS);
        } else {
            // A missing match gives null, not an exception.
            com.elverel.domain.content.datasources.entity.Datasource datasource = (com.elverel.domain.content.datasources.entity.Datasource)_this.m_datasourceDao.findByProjectIdAndName(projectId, datasourceName);
            return datasource == null?null:_this.convertToIDatasource(authenticatedUser, datasource, false, true);
        }
    }

    static final IDatasource findByProjectIdAndName_aroundBody206(DatasourceService _this, IAuthenticatedUser authenticatedUser, int projectId, String datasourceName, JoinPoint jp) {
        AbstractTransactionAspect aspect = AnnotationTransactionAspect.aspectOf();
        return (IDatasource)aspect.ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(_this, new DatasourceService$AjcClosure205(new Object[]{_this, authenticatedUser, Conversions.intObject(projectId), datasourceName, jp}), ajc$tjp_59);
    }

    static final List findByParentWorkbookId_aroundBody208(DatasourceService _this, IAuthenticatedUser authenticatedUser, int workbookId, JoinPoint jp) {
        // Only the service process user may list a workbook's datasources. The whole list is
        // converted for that user, and an empty list comes back as an empty result.
        if(!authenticatedUser.isServiceProcessUser()) {
            throw new PermissionDeniedException(CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS);
        } else {
            List datasources = _this.m_datasourceDao.findByParentWorkbookId(workbookId);
            return _this.convertToIDatasources(authenticatedUser, datasources, false, true);
        }
    }

    static final List findByParentWorkbookId_aroundBody210(DatasourceService _this, IAuthenticatedUser authenticatedUser, int workbookId, JoinPoint jp) {
        AbstractTransactionAspect aspect = AnnotationTransactionAspect.aspectOf();
        return (List)aspect.ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(_this, new DatasourceService$AjcClosure209(new Object[]{_this, authenticatedUser, Conversions.intObject(workbookId), jp}), ajc$tjp_60);
    }

    static final Map findIdsByWorkbookIds_aroundBody212(DatasourceService _this, IAuthenticatedUser authenticatedUser, Collection workbookIds, JoinPoint jp) {
        // Only the service process user may call this. The DAO's map is returned as is, with no
        // conversion and no per-item capability check.
        if(!authenticatedUser.isServiceProcessUser()) {
            throw new PermissionDeniedException(CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS);
        } else {
            return _this.m_datasourceDao.findByWorkbookIds(workbookIds);
        }
    }

    static final Map findIdsByWorkbookIds_aroundBody214(DatasourceService _this, IAuthenticatedUser authenticatedUser, Collection workbookIds, JoinPoint jp) {
        AbstractTransactionAspect aspect = AnnotationTransactionAspect.aspectOf();
        return (Map)aspect.ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(_this, new DatasourceService$AjcClosure213(new Object[]{_this, authenticatedUser, workbookIds, jp}), ajc$tjp_61);
    }

    static final List findDatasourcesByExtractEncryptionState_aroundBody216(DatasourceService _this, int siteId, ExtractEncryptionState extractEncryptionState, JoinPoint jp) {
        // No caller is passed in, so there is no capability check. The entities are converted as
        // the site's service process user, which means the result does not depend on who asked.
        List datasources = _this.m_datasourceDao.findDatasourcesByExtractEncryptionState(siteId, extractEncryptionState);
        IAuthenticatedUser authenticatedUser = _this.m_authorizationService.getAuthenticatedServiceProcessUser(siteId);
        return _this.convertToIDatasources(authenticatedUser, datasources, false, true);
    }

    static final List findDatasourcesByExtractEncryptionState_aroundBody218(DatasourceService _this, int siteId, ExtractEncryptionState extractEncryptionState, JoinPoint jp) {
        AbstractTransactionAspect aspect = AnnotationTransactionAspect.aspectOf();
        return (List)aspect.ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(_this, new DatasourceService$AjcClosure217(new Object[]{_this, Conversions.intObject(siteId), extractEncryptionState, jp}), ajc$tjp_62);
    }

    /**
     * This delegates so the lookup by repository URL can run through the aspect closure; the
     * arguments are passed in the order URL, then site id.
     */
    static final com.elverel.domain.content.datasources.entity.Datasource getDatasourceEntityByRepositoryUrl_aroundBody220(DatasourceService _this, DatasourceService service, String datasourceUrl, int siteId, JoinPoint jp) {
        return service.getDatasourceEntityByRepositoryUrl(datasourceUrl, siteId);
    }
}
