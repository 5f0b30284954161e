package com.elverel.domain.content.datasources;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.vallalor.core.config.IAppConfig;
import com.elverel.core.spring.UseDelayedInstantiationProxy;
import com.elverel.domain.FileData;
import com.elverel.domain.PageOfItems;
import com.elverel.domain.PagingParams;
import com.elverel.domain.authorization.AuthorizableType;
import com.elverel.domain.authorization.Cap;
import com.elverel.domain.authorization.IAuthorizationFilter;
import com.elverel.domain.content.IContentProvider;
import com.elverel.domain.content.PublishedResourceService;
import com.elverel.domain.content.dataconnections.dao.IDataConnectionDao;
import com.elverel.domain.content.datasources.dao.IDatasourceDao;
import com.elverel.domain.content.datasources.exceptions.errorcodes.DatasourceErrorCode;
import com.elverel.domain.content.permissions.IContentPermissionProvider;
import com.elverel.domain.exceptions.InvalidParameterException;
import com.elverel.domain.exceptions.PermissionDeniedException;
import com.elverel.domain.exceptions.errorcodes.CommonErrorCode;
import com.elverel.domain.shared.SharedParameterValidator;
import com.elverel.domain.user.IAuthenticatedUser;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.Function;
import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.Conversions;
import org.springframework.stereotype.Component;
import org.springframework.transaction.aspectj.AbstractTransactionAspect;
import org.springframework.transaction.aspectj.AnnotationTransactionAspect;

/**
 * Datasource service registered under the bean name VizPortalDatasourceService. Instantiation is
 * delayed through a proxy because of circular dependencies between beans.
 */
@Component("VizPortalDatasourceService")
@UseDelayedInstantiationProxy(justification = "circular dependencies, what else")
public class DatasourceService extends PublishedResourceService<com.elverel.domain.content.datasources.entity.Datasource>
    implements IDatasourceService, IContentPermissionProvider, IContentProvider
{

    /**
     * Reads datasource entities, ids and counts.
     */
    private final IDatasourceDao m_datasourceDao;
    /**
     * Used only to look up data connection ids for datasources being indexed.
     */
    private final IDataConnectionDao m_dataConnectionDao;
    /**
     * Application configuration. Supplies the maximum page size used by getConnectableDatasources.
     */
    private final IAppConfig m_app;

    // Join point descriptors, initialized together with the rest of the class
    private static JoinPoint.StaticPart ajc$tjp_31;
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
    private static JoinPoint.StaticPart ajc$tjp_44;
    private static JoinPoint.StaticPart ajc$tjp_45;

    // Runs getDatasourcesForIds inside the transaction aspect
    static final Collection getDatasourcesForIds_aroundBody104(DatasourceService service, IAuthenticatedUser caller,
                                                               Collection datasourceIds, JoinPoint point)
    {
        // Each wrapper below follows the same pattern. The parameters are packed into an Object
        // array whose positions must match what the paired closure reads back. The call then runs
        // through the transaction aspect with this method's own join point descriptor.
        AbstractTransactionAspect aspect = AnnotationTransactionAspect.aspectOf();
        Object[] args = new Object[4];
        args[0] = service;
        args[1] = caller;
        args[2] = datasourceIds;
        args[3] = point;
        return (Collection) aspect.ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(service,
            new DatasourceService$AjcClosure103(args), ajc$tjp_31);
    }

    static final List getDatasources_aroundBody106(DatasourceService service, IAuthenticatedUser caller,
                                                   int siteId, int startId, int maxCount, JoinPoint point)
    {
        // Only system admins may list a site's datasources. No per-datasource permission filter is
        // applied to the page.
        if (!caller.isSystemAdmin())
        {
            throw new PermissionDeniedException(CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS,
                "User " + caller.getUserId() + " is not a system admin.");
        }

        List entities = service.m_datasourceDao.findBySitePaged(siteId, startId, maxCount);

        // convert into elements
        return service.convertToIDatasources(caller, entities, false, true);
    }

    static final List getDatasources_aroundBody108(DatasourceService service, IAuthenticatedUser caller, int siteId,
                                                   int startId, int maxCount, JoinPoint point)
    {
        AbstractTransactionAspect aspect = AnnotationTransactionAspect.aspectOf();
        Object[] args = new Object[6];
        args[0] = service;
        args[1] = caller;
        // Primitive arguments are boxed with Conversions, because the closure receives them as
        // Objects.
        args[2] = Conversions.intObject(siteId);
        args[3] = Conversions.intObject(startId);
        args[4] = Conversions.intObject(maxCount);
        args[5] = point;
        return (List) aspect.ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(service,
            new DatasourceService$AjcClosure107(args), ajc$tjp_32);
    }

    static final PageOfItems getConnectableDatasources_aroundBody110(DatasourceService service,
                                                                     IAuthenticatedUser caller, PagingParams pagingParams, JoinPoint point)
    {
        // Applies the configured vizportal.max_page_size to the paging params before startIndex
        // and maxItems are used below.
        SharedParameterValidator.setPagingParams(pagingParams, service.m_app.getInt("vizportal.max_page_size"));

        /* Getting all datasource IDs in this site */
        List<Integer> idsOnSite = service.m_datasourceDao.findIdsBySiteId(caller.getSiteId(), 0, Integer.MAX_VALUE);

        /* Subset of datasources which the caller has connect permission for */
        List<Integer> connectablePermissionDatasourceIds = new ArrayList<>();

        /* Get filter which determines the datasources for which the caller has connect permission for */
        IAuthorizationFilter connectablePermissionDatasourceFilter = service.m_authorizationService.getPermissibleContentsFilter(
            caller, AuthorizableType.DATASOURCE, Lists.newArrayList(Cap.connect));

        /* Filter to datasource IDs with connect permission */
        for (int idOnSite : idsOnSite)
        {
            if (connectablePermissionDatasourceFilter.isPermissible(idOnSite))
            {
                connectablePermissionDatasourceIds.add(idOnSite);
            }
        }

        /* Filter down to pagination amount */
        List<Integer> paginatedDatasourceIds = new ArrayList<>();
        // The page is cut from the permission-filtered ids, so startIndex counts permitted
        // datasources only. For example, startIndex 20, maxItems 10 and 25 permitted ids give
        // maxIndex 25 and ids at positions 20 to 24. If startIndex is at or past the list size,
        // the loop below does not run and the page is empty.
        int maxIndex = Math.min(pagingParams.startIndex + pagingParams.maxItems, connectablePermissionDatasourceIds.size());
        for (int i = pagingParams.startIndex; i < maxIndex; i++)
        {
            paginatedDatasourceIds.add(connectablePermissionDatasourceIds.get(i));
        }

        /* Get list of datasources from dao based on paginated ids */
        List entities = new ArrayList<>();
        // The DAO is queried only when the page has ids, so an empty page yields an empty list
        // without calling findByIds.
        if (!paginatedDatasourceIds.isEmpty())
        {
            entities = service.m_datasourceDao.findByIds(paginatedDatasourceIds);
        }

        /* Convert into resources */
        List resources = service.convertToIDatasources(caller, entities, false, true);

        /* Create final output wrapper */
        return new PageOfItems(resources, connectablePermissionDatasourceIds.size(), connectablePermissionDatasourceIds.size() > maxIndex);
    }

    static final PageOfItems getConnectableDatasources_aroundBody112(DatasourceService service, IAuthenticatedUser caller,
                                                                     PagingParams pagingParams, JoinPoint point)
    {
        AbstractTransactionAspect aspect = AnnotationTransactionAspect.aspectOf();
        Object[] args = new Object[4];
        args[0] = service;
        args[1] = caller;
        args[2] = pagingParams;
        args[3] = point;
        return (PageOfItems) aspect.ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(service,
            new DatasourceService$AjcClosure111(args), ajc$tjp_33);
    }

    static final List getDatasourcesForProject_aroundBody114(DatasourceService service, IAuthenticatedUser caller,
                                                             int projectId, int startId, int maxCount, JoinPoint point)
    {
        // Same system admin rule as the site listing. The project id is passed to the DAO
        // unchecked.
        if (!caller.isSystemAdmin())
        {
            throw new PermissionDeniedException(CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS,
                "User " + caller.getUserId() + " is not a system admin.");
        }

        // Get entity list
        List entities = service.m_datasourceDao.findByProjectPaged(projectId, startId, maxCount);

        // convert into elements
        return service.convertToIDatasources(caller, entities, false, true);
    }

    static final List getDatasourcesForProject_aroundBody116(DatasourceService service, IAuthenticatedUser caller, int projectId,
                                                             int startId, int maxCount, JoinPoint point)
    {
        AbstractTransactionAspect aspect = AnnotationTransactionAspect.aspectOf();
        Object[] args = new Object[6];
        args[0] = service;
        args[1] = caller;
        args[2] = Conversions.intObject(projectId);
        args[3] = Conversions.intObject(startId);
        args[4] = Conversions.intObject(maxCount);
        args[5] = point;
        return (List) aspect.ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(service,
            new DatasourceService$AjcClosure115(args), ajc$tjp_34);
    }

    static final List getDatasourceIdsForInternalOperation_aroundBody118(DatasourceService service,
                                                                         IAuthenticatedUser caller, Collection projectIds, int startIndex, int numToReturn, JoinPoint point)
    {
        // Null is rejected, but an empty collection is accepted and returns an empty list without
        // touching the DAO. The null check runs before the caller check, so a null argument is
        // reported as an invalid parameter even for a caller who would be denied.
        if (projectIds == null)
        {
            throw new InvalidParameterException(DatasourceErrorCode.DATASOURCE_NULL_OR_EMPTY_PROJECT_IDS);
        }
        else if (!service.m_authorizationService.isAuthenticatedServiceProcessUser(caller))
        {
            throw new PermissionDeniedException(CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS,
                "User " + caller.getUserId() + " is not a service process user.");
        }

        if (!projectIds.isEmpty())
        {
            return service.m_datasourceDao.findIdsByProjectIds(projectIds, startIndex, numToReturn);
        }
        else
        {
            return new ArrayList<>();
        }
    }

    static final List getDatasourceIdsForInternalOperation_aroundBody120(DatasourceService service,
                                                                         IAuthenticatedUser caller, Collection projectIds, int startIndex, int numToReturn, JoinPoint point)
    {
        AbstractTransactionAspect aspect = AnnotationTransactionAspect.aspectOf();
        Object[] args = new Object[6];
        args[0] = service;
        args[1] = caller;
        args[2] = projectIds;
        args[3] = Conversions.intObject(startIndex);
        args[4] = Conversions.intObject(numToReturn);
        args[5] = point;
        return (List) aspect.ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(service,
            new DatasourceService$AjcClosure119(args), ajc$tjp_35);
    }

    static final Collection getDataConnectionIdsForDatasourceIndexing_aroundBody122(DatasourceService service,
                                                                                    IAuthenticatedUser caller, Collection datasourceIds, int startIndex, int numToReturn, JoinPoint point)
    {
        // Same contract as the project variant: null is an invalid parameter, empty gives an empty
        // result, and only service process users may call.
        if (datasourceIds == null)
        {
            throw new InvalidParameterException(DatasourceErrorCode.DATASOURCE_NULL_OR_EMPTY_DATASOURCE_IDS);
        }
        else if (!service.m_authorizationService.isAuthenticatedServiceProcessUser(caller))
        {
            throw new PermissionDeniedException(CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS,
                "User " + caller.getUserId() + " is not a service process user.");
        }

        if (!datasourceIds.isEmpty())
        {
            return service.m_dataConnectionDao.findIdsByDatasourceIds(datasourceIds, startIndex, numToReturn);
        }
        else
        {
            return new ArrayList<>();
        }
    }

    static final Collection getDataConnectionIdsForDatasourceIndexing_aroundBody124(DatasourceService service,
                                                                                    IAuthenticatedUser caller, Collection datasourceIds, int startIndex, int numToReturn, JoinPoint point)
    {
        AbstractTransactionAspect aspect = AnnotationTransactionAspect.aspectOf();
        Object[] args = new Object[6];
        args[0] = service;
        args[1] = caller;
        args[2] = datasourceIds;
        args[3] = Conversions.intObject(startIndex);
        args[4] = Conversions.intObject(numToReturn);
        args[5] = point;
        return (Collection) aspect.ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(service,
            new DatasourceService$AjcClosure123(args), ajc$tjp_36);
    }

    static final List getDatasourceIdsOwnedByUserIdsForIndexing_aroundBody126(DatasourceService service,
                                                                              IAuthenticatedUser caller, Collection userIds, int startIndex, int numToReturn, JoinPoint point)
    {
        // Null user ids are an invalid parameter. An empty collection returns an empty list after
        // the caller check passes.
        if (userIds == null)
        {
            throw new InvalidParameterException(DatasourceErrorCode.DATASOURCE_NULL_OR_EMPTY_USER_IDS);
        }
        else if (!service.m_authorizationService.isAuthenticatedServiceProcessUser(caller))
        {
            throw new PermissionDeniedException(CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS,
                "User " + caller.getUserId() + " is not a service process user.");
        }

        if (!userIds.isEmpty())
        {
            return service.m_datasourceDao.findIdsOwnedByUserIds(userIds, startIndex, numToReturn);
        }
        else
        {
            return new ArrayList<>();
        }
    }

    static final List getDatasourceIdsOwnedByUserIdsForIndexing_aroundBody128(DatasourceService service,
                                                                              IAuthenticatedUser caller, Collection userIds, int startIndex, int numToReturn, JoinPoint point)
    {
        AbstractTransactionAspect aspect = AnnotationTransactionAspect.aspectOf();
        Object[] args = new Object[6];
        args[0] = service;
        args[1] = caller;
        args[2] = userIds;
        args[3] = Conversions.intObject(startIndex);
        args[4] = Conversions.intObject(numToReturn);
        args[5] = point;
        return (List) aspect.ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(service,
            new DatasourceService$AjcClosure127(args), ajc$tjp_37);
    }

    static final List getDatasourceIdsForSite_aroundBody130(DatasourceService service, IAuthenticatedUser caller,
                                                            int siteId, int startIndex, int numToReturn, JoinPoint point)
    {
        // No site id check is made here. Any site can be read once the caller is a service process
        // user.
        if (!service.m_authorizationService.isAuthenticatedServiceProcessUser(caller))
        {
            throw new PermissionDeniedException(CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS,
                "User " + caller.getUserId() + " is not a service process user.");
        }

        return service.m_datasourceDao.findIdsBySiteId(siteId, startIndex, numToReturn);
    }

    static final List getDatasourceIdsForSite_aroundBody132(DatasourceService service, IAuthenticatedUser caller, int siteId,
                                                            int startIndex, int numToReturn, JoinPoint point)
    {
        AbstractTransactionAspect aspect = AnnotationTransactionAspect.aspectOf();
        Object[] args = new Object[6];
        args[0] = service;
        args[1] = caller;
        args[2] = Conversions.intObject(siteId);
        args[3] = Conversions.intObject(startIndex);
        args[4] = Conversions.intObject(numToReturn);
        args[5] = point;
        return (List) aspect.ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(service,
            new DatasourceService$AjcClosure131(args), ajc$tjp_38);
    }

    static final Map getDatasourceIdsByWorkbookIdsForIndexing_aroundBody134(DatasourceService service,
                                                                            IAuthenticatedUser caller, Collection workbookIds, JoinPoint point)
    {
        // Null is rejected before the caller is checked. An empty workbook collection skips the
        // DAO and returns a new empty HashMap.
        if (workbookIds == null)
        {
            throw new InvalidParameterException(DatasourceErrorCode.DATASOURCE_NULL_OR_EMPTY_WORKBOOK_IDS);
        }
        else if (!service.m_authorizationService.isAuthenticatedServiceProcessUser(caller))
        {
            throw new PermissionDeniedException(CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS,
                "User " + caller.getUserId() + " is not a service process user.");
        }
        if (!workbookIds.isEmpty())
        {
            return service.m_datasourceDao.findByWorkbookIds(workbookIds);
        }

        // return an empty map if the workbook list is empty
        return Maps.newHashMap();
    }

    static final Map getDatasourceIdsByWorkbookIdsForIndexing_aroundBody136(DatasourceService service,
                                                                            IAuthenticatedUser caller, Collection workbookIds, JoinPoint point)
    {
        AbstractTransactionAspect aspect = AnnotationTransactionAspect.aspectOf();
        Object[] args = new Object[4];
        args[0] = service;
        args[1] = caller;
        args[2] = workbookIds;
        args[3] = point;
        return (Map) aspect.ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(service,
            new DatasourceService$AjcClosure135(args), ajc$tjp_39);
    }

    static final List getDatasourceIdsByWorkbookIdsForIndexing_aroundBody138(DatasourceService service,
                                                                             IAuthenticatedUser caller, Collection workbookIds, int startIndex, int numToReturn, JoinPoint point)
    {
        if (workbookIds == null)
        {
            throw new InvalidParameterException(DatasourceErrorCode.DATASOURCE_NULL_OR_EMPTY_WORKBOOK_IDS);
        }
        else if (!service.m_authorizationService.isAuthenticatedServiceProcessUser(caller))
        {
            throw new PermissionDeniedException(CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS,
                "User " + caller.getUserId() + " is not a service process user.");
        }

        // return an empty list if the workbook list is empty
        if (!workbookIds.isEmpty())
        {
            return new ArrayList<>(service.m_datasourceDao.findByWorkbookIds(workbookIds, startIndex, numToReturn));
        }
        return Collections.emptyList();
    }

    static final List getDatasourceIdsByWorkbookIdsForIndexing_aroundBody140(DatasourceService service,
                                                                             IAuthenticatedUser caller, Collection workbookIds, int startIndex, int numToReturn, JoinPoint point)
    {
        AbstractTransactionAspect aspect = AnnotationTransactionAspect.aspectOf();
        Object[] args = new Object[6];
        args[0] = service;
        args[1] = caller;
        args[2] = workbookIds;
        args[3] = Conversions.intObject(startIndex);
        args[4] = Conversions.intObject(numToReturn);
        args[5] = point;
        return (List) aspect.ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(service,
            new DatasourceService$AjcClosure139(args), ajc$tjp_40);
    }

    static final Collection getPublishedDatasourceIdsForViewId_aroundBody142(DatasourceService service,
                                                                             IAuthenticatedUser caller, int viewId, JoinPoint point)
    {
        // Only service process users may look up the published datasource ids behind a view.
        if (!service.m_authorizationService.isAuthenticatedServiceProcessUser(caller))
        {
            throw new PermissionDeniedException(CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS, "User " + caller.getUserId() + " is not a service process user.");
        }
        return service.m_datasourceDao.findPublishedIdsByViewId(viewId);
    }

    static final Collection getPublishedDatasourceIdsForViewId_aroundBody144(DatasourceService service,
                                                                             IAuthenticatedUser caller, int viewId, JoinPoint point)
    {
        AbstractTransactionAspect aspect = AnnotationTransactionAspect.aspectOf();
        Object[] args = new Object[4];
        args[0] = service;
        args[1] = caller;
        args[2] = Conversions.intObject(viewId);
        args[3] = point;
        return (Collection) aspect.ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(service,
            new DatasourceService$AjcClosure143(args), ajc$tjp_41);
    }

    static final int getPublishedDatasourceCount_aroundBody146(DatasourceService service, IAuthenticatedUser caller,
                                                               Optional siteId, JoinPoint point)
    {
        // Service process users may count any site. Other callers are rejected only when they pass
        // a site id different from their own site. With no site id the check does not apply.
        if (!caller.isServiceProcessUser() && siteId.isPresent() && caller.getSiteId() != ((Integer) siteId.get()).intValue())
        {
            throw new PermissionDeniedException(CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS,
                    "Calling user does not have permissions for this method.");
        }

        // Without a site id, the total count for all sites is returned.
        if (siteId.isPresent())
        {
            // Math.toIntExact throws ArithmeticException if the count does not fit in an int,
            // rather than returning a wrapped value.
            return Math.toIntExact(service.m_datasourceDao.getCountBySiteId((Integer) siteId.get()));
        }
        else
        {
            return Math.toIntExact(service.m_datasourceDao.getTotalCount());
        }
    }

    static final int getPublishedDatasourceCount_aroundBody148(DatasourceService service, IAuthenticatedUser caller,
                                                               Optional siteId, JoinPoint point)
    {
        AbstractTransactionAspect aspect = AnnotationTransactionAspect.aspectOf();
        Object[] args = new Object[4];
        args[0] = service;
        args[1] = caller;
        args[2] = siteId;
        args[3] = point;
        // The aspect returns an Object, so the int result is unboxed with Conversions.intValue.
        return Conversions.intValue(aspect.ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(service,
            new DatasourceService$AjcClosure147(args), ajc$tjp_42));
    }

    /**
     * The call goes to target, not to service, so whatever is bound as target receives it.
     */
    static final PageOfItems getContentVersions_aroundBody150(DatasourceService service, DatasourceService target,
                                                              IAuthenticatedUser caller, int contentId, PagingParams pagingParams, Function converter, JoinPoint point)
    {
        return target.getContentVersions(caller, contentId, pagingParams, converter);
    }

    static final FileData getDatasourceVersionFile_aroundBody152(DatasourceService service, IAuthenticatedUser caller,
                                                                 String tableauUrl, Integer revisionNumber, boolean includeExtract, String requestUrl, JoinPoint point)
    {
        // Throwable is caught so that checked exceptions from getResourceVersionFile reach the
        // caller unchanged, even though this method declares none.
        try
        {
            return service.getResourceVersionFile(caller, tableauUrl, revisionNumber, includeExtract, requestUrl,
                new DatasourceService$1(service, caller));
        }
        catch (Throwable undeclared)
        {
            // rethrow checked exceptions without declaring them
            throw rethrow$(undeclared);
        }
    }

    static final FileData getDatasourceVersionFile_aroundBody154(DatasourceService service, IAuthenticatedUser caller,
                                                                 String tableauUrl, Integer revisionNumber, boolean includeExtract, String requestUrl, JoinPoint point)
    {
        AbstractTransactionAspect aspect = AnnotationTransactionAspect.aspectOf();
        Object[] args = new Object[7];
        args[0] = service;
        args[1] = caller;
        args[2] = tableauUrl;
        args[3] = revisionNumber;
        // includeExtract is boxed like the int arguments so it fits in the Object array.
        args[4] = Conversions.booleanObject(includeExtract);
        args[5] = requestUrl;
        args[6] = point;
        return (FileData) aspect.ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(service,
            new DatasourceService$AjcClosure153(args), ajc$tjp_44);
    }

    static final int getNumExcessRevisionsForLimit_aroundBody156(DatasourceService service, IAuthenticatedUser caller,
                                                                 int maxRevisionLimit, JoinPoint point)
    {
        // Delegates to super$getNumExcessRevisions with the caller and the limit unchanged.
        return service.super$getNumExcessRevisions(caller, maxRevisionLimit);
    }

    static final int getNumExcessRevisionsForLimit_aroundBody158(DatasourceService service, IAuthenticatedUser caller,
                                                                 int maxRevisionLimit, JoinPoint point)
    {
        AbstractTransactionAspect aspect = AnnotationTransactionAspect.aspectOf();
        Object[] args = new Object[4];
        args[0] = service;
        args[1] = caller;
        args[2] = Conversions.intObject(maxRevisionLimit);
        args[3] = point;
        return Conversions.intValue(aspect.ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(service,
            new DatasourceService$AjcClosure157(args), ajc$tjp_45));
    }

    static final void removeAllDatasourceVersionsOnSite_aroundBody160(DatasourceService service,
                                                                      IAuthenticatedUser caller, JoinPoint point)
    {
        // Delegates to super$removeAllVersionsOnSite with only the caller. This body adds no check
        // of its own.
        service.super$removeAllVersionsOnSite(caller);
    }
}
