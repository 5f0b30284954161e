package com.elverel.domain.content.workbooks;
import com.vallalor.core.config.IAppConfig;
import com.vallalor.siteisolation.ICrossSiteQueryHandler;
import com.elverel.aspects.search.TransactionLoggerAspect;
import com.elverel.domain.PageOfItems;
import com.elverel.domain.PagingParams;
import com.elverel.domain.authorization.Cap;
import com.elverel.domain.authorization.IAuthorizationService;
import com.elverel.domain.content.ContentType;
import com.elverel.domain.content.IContentProvider;
import com.elverel.domain.content.permissions.IContentPermissionProvider;
import com.elverel.domain.content.projects.IContainerParams;
import com.elverel.domain.content.projects.ILocationService;
import com.elverel.domain.content.workbooks.dao.IWorkbookDao;
import com.elverel.domain.exceptions.InvalidParameterException;
import com.elverel.domain.exceptions.PermissionDeniedException;
import com.elverel.domain.exceptions.errorcodes.CommonErrorCode;
import com.elverel.domain.export.ISiteImportProcessor;
import com.elverel.domain.shared.SharedParameterValidator;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.domain.user.IUser;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.UUID;
import java.util.stream.Collectors;
import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.Conversions;
import org.aspectj.runtime.reflect.Factory;
import org.slf4j.Logger;
import org.springframework.stereotype.Component;
import org.springframework.transaction.aspectj.AbstractTransactionAspect;
import org.springframework.transaction.aspectj.AnnotationTransactionAspect;

/**
 * Registered under an explicit bean name rather than the default derived from the class name.
 */
@Component("VizPortalWorkbookService")
@SuppressFBWarnings(
        value = "NP_NULL_ON_SOME_PATH",
        justification = "TFS 1198521"
)
public class WorkbookService implements
    IWorkbookService,
    IContentPermissionProvider,
    IContentProvider,
    ISiteImportProcessor {

    private final IAppConfig m_app;
    private final IAuthorizationService m_authorizationService;

    private final IWorkbookDao m_workbookDao;
    private final ILocationService m_locationService;
    private final ICrossSiteQueryHandler m_crossSiteQueryHandler;

    /**
     * In the methods here, used only for the debug line when a caller queries another user.
     */
    private static final Logger LOGGER;

    /**
     * Each advised method has its own static join point part; the wrappers use 55 through 62 and
     * 64 through 68 in order, and 63 marks the tracked getWorkbookByLuid call.
     */
    private static JoinPoint.StaticPart ajc$tjp_55;
    private static JoinPoint.StaticPart ajc$tjp_56;
    private static JoinPoint.StaticPart ajc$tjp_57;
    private static JoinPoint.StaticPart ajc$tjp_58;
    private static JoinPoint.StaticPart ajc$tjp_59;
    private static JoinPoint.StaticPart ajc$tjp_60;
    private static JoinPoint.StaticPart ajc$tjp_61;
    private static JoinPoint.StaticPart ajc$tjp_62;
    private static JoinPoint.StaticPart ajc$tjp_63;
    private static JoinPoint.StaticPart ajc$tjp_64;
    private static JoinPoint.StaticPart ajc$tjp_65;
    private static JoinPoint.StaticPart ajc$tjp_66;
    private static JoinPoint.StaticPart ajc$tjp_67;
    private static JoinPoint.StaticPart ajc$tjp_68;

    // Runs getWorkbookWithSystemUser's body inside the transaction aspect
    static final IWorkbook getWorkbookWithSystemUser_aroundBody190(WorkbookService self, IAuthenticatedUser user,
            int workbookId, JoinPoint joinPoint) {
        AbstractTransactionAspect aspect = AnnotationTransactionAspect.aspectOf();
        // The closure gets its arguments only through this array: self first, then the parameters
        // in order, and the join point last.
        Object[] args = new Object[4];
        args[0] = self;
        args[1] = user;
        // The int parameter is boxed so it can sit in the Object array.
        args[2] = Conversions.intObject(workbookId);
        args[3] = joinPoint;
        return (IWorkbook) aspect.ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(self,
                new WorkbookService$AjcClosure189(args), ajc$tjp_55);
    }

    /**
     * Returns null both when nothing matches and when the match belongs to another site.
     */
    static final IWorkbook findByNameAndProjectId_aroundBody192(WorkbookService self, String workbookName,
            Integer projectId, int siteId, JoinPoint joinPoint) {
        com.elverel.domain.content.workbooks.entity.Workbook entity = (com.elverel.domain.content.workbooks.entity.Workbook) self.m_workbookDao.findByProjectIdAndName(projectId, workbookName);
        // findByProjectIdAndName is not limited to a site, so a match on another site is reported
        // as null, the same as no match.
        if (entity != null && entity.getSiteId().intValue() == siteId) {
            return new Workbook(entity, self.getWorkbookTags(entity));
        } else {
            return null;
        }
    }

    // Runs findByNameAndProjectId's body inside the transaction aspect
    static final IWorkbook findByNameAndProjectId_aroundBody194(WorkbookService self, String workbookName,
            Integer projectId, int siteId, JoinPoint joinPoint) {
        AbstractTransactionAspect aspect = AnnotationTransactionAspect.aspectOf();
        // Same slot layout as above: self, the three parameters, then the join point.
        Object[] args = new Object[5];
        args[0] = self;
        args[1] = workbookName;
        args[2] = projectId;
        args[3] = Conversions.intObject(siteId);
        args[4] = joinPoint;
        return (IWorkbook) aspect.ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(self,
                new WorkbookService$AjcClosure193(args), ajc$tjp_56);
    }

    /**
     * One Workbook per entity, in DAO order, with tags loaded by a separate call for each entity.
     */
    static final Collection findByIds_aroundBody196(WorkbookService self, Collection ids, JoinPoint joinPoint) {
        List<com.elverel.domain.content.workbooks.entity.Workbook> entities = self.m_workbookDao.findByIds(ids);
        // Sized to the entity count since exactly one wrapper is added per entity.
        List<IWorkbook> iWorkbooks = new ArrayList<>(entities.size());
        for (com.elverel.domain.content.workbooks.entity.Workbook workbook : entities) {
            iWorkbooks.add(new Workbook(workbook, self.getWorkbookTags(workbook)));
        }
        return iWorkbooks;
    }

    // Runs findByIds' body inside the transaction aspect
    static final Collection findByIds_aroundBody198(WorkbookService self, Collection ids, JoinPoint joinPoint) {
        AbstractTransactionAspect aspect = AnnotationTransactionAspect.aspectOf();
        Object[] args = new Object[3];
        args[0] = self;
        args[1] = ids;
        args[2] = joinPoint;
        return (Collection) aspect.ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(self,
                new WorkbookService$AjcClosure197(args), ajc$tjp_57);
    }

    /**
     * Returns null when the id is not on the caller's site.
     */
    static final IWorkbook findById_aroundBody200(WorkbookService self, IAuthenticatedUser authenticatedUser,
            int workbookId, JoinPoint joinPoint) {
        // The read check runs before the lookup, so it is applied even when no workbook has this
        // id.
        self.validateUserCapabilityOnResource(authenticatedUser, workbookId, Cap.read);
        // The lookup is limited to the caller's site, so an id from another site returns null once
        // the read check has passed.
        com.elverel.domain.content.workbooks.entity.Workbook entity = self.m_workbookDao.findBySiteIdAndId(authenticatedUser.getSiteId(), workbookId);
        return entity == null ? null : new Workbook(entity, self.getWorkbookTags(entity));
    }

    // Runs findById's body inside the transaction aspect
    static final IWorkbook findById_aroundBody202(WorkbookService self, IAuthenticatedUser authenticatedUser,
            int workbookId, JoinPoint joinPoint) {
        AbstractTransactionAspect aspect = AnnotationTransactionAspect.aspectOf();
        Object[] args = new Object[4];
        args[0] = self;
        args[1] = authenticatedUser;
        args[2] = Conversions.intObject(workbookId);
        args[3] = joinPoint;
        return (IWorkbook) aspect.ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(self,
                new WorkbookService$AjcClosure201(args), ajc$tjp_58);
    }

    /**
     * Can return a workbook from any site that passes the read check.
     */
    static final IWorkbook findByIdAllSites_aroundBody204(WorkbookService self, IAuthenticatedUser authenticatedUser,
            int workbookId, JoinPoint joinPoint) {
        self.validateUserCapabilityOnResource(authenticatedUser, workbookId, Cap.read);
        // Unlike findById, the lookup has no site filter; the read check above is the only guard.
        com.elverel.domain.content.workbooks.entity.Workbook entity = (com.elverel.domain.content.workbooks.entity.Workbook) self.m_workbookDao.findById(workbookId);
        IWorkbook workbook = entity == null ? null : new Workbook(entity, self.getWorkbookTags(entity));
        return workbook;
    }

    // Runs findByIdAllSites' body inside the transaction aspect
    static final IWorkbook findByIdAllSites_aroundBody206(WorkbookService self, IAuthenticatedUser authenticatedUser,
            int workbookId, JoinPoint joinPoint) {
        AbstractTransactionAspect aspect = AnnotationTransactionAspect.aspectOf();
        Object[] args = new Object[4];
        args[0] = self;
        args[1] = authenticatedUser;
        args[2] = Conversions.intObject(workbookId);
        args[3] = joinPoint;
        return (IWorkbook) aspect.ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(self,
                new WorkbookService$AjcClosure205(args), ajc$tjp_59);
    }

    /**
     * Returns workbooks with tags loaded for each one.
     */
    static final List getWorkbooks_aroundBody208(WorkbookService self, IAuthenticatedUser authenticatedUser,
            int siteId, int startId, int maxItems, JoinPoint joinPoint) {
        // Only system admins may page through a site, and siteId may name any site, not just the
        // caller's.
        if (!authenticatedUser.isSystemAdmin()) {
            throw new PermissionDeniedException(CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS, "User " + authenticatedUser.getName() + " is not a system admin.");
        }
        // startId and maxItems reach the DAO unvalidated, unlike the PagingParams methods.
        List<com.elverel.domain.content.workbooks.entity.Workbook> entities = self.m_workbookDao.findBySitePaged(siteId, startId, maxItems);

        return self.convertToIWorkbooks(entities);
    }

    // Runs getWorkbooks' body inside the transaction aspect
    static final List getWorkbooks_aroundBody210(WorkbookService self, IAuthenticatedUser authenticatedUser,
            int siteId, int startId, int maxItems, JoinPoint joinPoint) {
        AbstractTransactionAspect aspect = AnnotationTransactionAspect.aspectOf();
        Object[] args = new Object[6];
        args[0] = self;
        args[1] = authenticatedUser;
        args[2] = Conversions.intObject(siteId);
        args[3] = Conversions.intObject(startId);
        args[4] = Conversions.intObject(maxItems);
        args[5] = joinPoint;
        return (List) aspect.ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(self,
                new WorkbookService$AjcClosure209(args), ajc$tjp_60);
    }

    static final List getWorkbooksAcrossSites_aroundBody212(WorkbookService self, IAuthenticatedUser authenticatedUser,
            PagingParams pagingParams, JoinPoint joinPoint) {
        // The admin check runs before the cross-site query, so non-admins never reach the handler.
        if (!authenticatedUser.isSystemAdmin()) {
            throw new PermissionDeniedException(CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS, "User "
                    + authenticatedUser.getName() + " is not a system admin.");
        }

        // The query runs through the cross-site handler with a description string, which lets it
        // bypass the usual single-site scoping.
        List entities = (List) self.m_crossSiteQueryHandler.makeCrossSiteQuery("Querying across all sites",
            () -> self._lambda$getWorkbooksAcrossSites$9(pagingParams));

        return self.convertToIWorkbooks(entities);
    }

    // Runs getWorkbooksAcrossSites' body inside the transaction aspect
    static final List getWorkbooksAcrossSites_aroundBody214(WorkbookService self, IAuthenticatedUser authenticatedUser,
            PagingParams pagingParams, JoinPoint joinPoint) {
        AbstractTransactionAspect aspect = AnnotationTransactionAspect.aspectOf();
        Object[] args = new Object[4];
        args[0] = self;
        args[1] = authenticatedUser;
        args[2] = pagingParams;
        args[3] = joinPoint;
        return (List) aspect.ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(self,
                new WorkbookService$AjcClosure213(args), ajc$tjp_61);
    }

    /**
     * Workbooks come from the caller's site only and carry null tags.
     */
    static final List getWorkbooksForInternalOperation_aroundBody216(WorkbookService self,
            IAuthenticatedUser authenticatedUser, Collection projectIds, int startId, int maxItems,
            JoinPoint joinPoint) {
        // Service process status is decided by the authorization service here, while other methods
        // ask the user object directly.
        if (!self.m_authorizationService.isAuthenticatedServiceProcessUser(authenticatedUser)) {
            throw new PermissionDeniedException(CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS, "User " + authenticatedUser.getName() + " is not a service process user.");
        }
        // An empty project list returns a new empty list without querying the DAO.
        if (!projectIds.isEmpty()) {
            List<com.elverel.domain.content.workbooks.entity.Workbook> workbooks = self.m_workbookDao.findByProjectIdsPaged(authenticatedUser.getSiteId(), projectIds, startId, maxItems);
            // Tags are not loaded for internal operations
            return workbooks.stream().map(wb -> new Workbook(wb, null)).collect(Collectors.toList());
        } else {
            return new ArrayList<>();
        }
    }

    // Runs getWorkbooksForInternalOperation's body inside the transaction aspect
    static final List getWorkbooksForInternalOperation_aroundBody218(WorkbookService self,
            IAuthenticatedUser authenticatedUser, Collection projectIds, int startId, int maxItems,
            JoinPoint joinPoint) {
        AbstractTransactionAspect aspect = AnnotationTransactionAspect.aspectOf();
        Object[] args = new Object[6];
        args[0] = self;
        args[1] = authenticatedUser;
        args[2] = projectIds;
        args[3] = Conversions.intObject(startId);
        args[4] = Conversions.intObject(maxItems);
        args[5] = joinPoint;
        return (List) aspect.ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(self,
                new WorkbookService$AjcClosure217(args), ajc$tjp_62);
    }

    // Body of the tracked getWorkbookByLuid call made from findWorkbookByContainerParamsAndName
    static final IWorkbook getWorkbookByLuid_aroundBody220(WorkbookService self, WorkbookService target,
            IAuthenticatedUser user, String workbookLuid, JoinPoint joinPoint) {
        // self and target are the same instance here, since both slots are filled with it.
        return target.getWorkbookByLuid(user, workbookLuid);
    }

    /**
     * The workbook is found by name within the container, then loaded by its luid.
     */
    static final IWorkbook findWorkbookByContainerParamsAndName_aroundBody222(WorkbookService self,
            IAuthenticatedUser user, IContainerParams containerParams, String workbookName, JoinPoint joinPoint) {
        UUID existingWorkbookLuid = self.m_locationService.findContentByNameTypeAndContainer(user, containerParams, ContentType.WORKBOOK, workbookName);

        // null means no workbook of this name exists in the given container, and no lookup by luid
        // follows.
        if (existingWorkbookLuid == null) {
            return null;
        }

        // getWorkbookByLuid is called through the long-running transaction tracker
        String workbookLuid = existingWorkbookLuid.toString();
        // The join point for the nested call is built from ajc$tjp_63 with this instance as both
        // this and target, and goes into the last slot of the closure arguments.
        JoinPoint callJoinPoint = Factory.makeJP(ajc$tjp_63, self, self, user, workbookLuid);
        TransactionLoggerAspect loggerAspect = TransactionLoggerAspect.aspectOf();
        Object[] args = new Object[5];
        args[0] = self;
        args[1] = self;
        args[2] = user;
        args[3] = workbookLuid;
        args[4] = callJoinPoint;
        // The closure reruns getWorkbookByLuid_aroundBody220, so the lookup is timed by the
        // transaction logger while staying inside this method's transaction.
        IWorkbook workbook = (IWorkbook) loggerAspect.trackLongRunningTransaction(
            new WorkbookService$AjcClosure221(args).linkClosureAndJoinPoint(4112));

        // Initialize the detached workbook entity before returning it
        self.m_workbookDao.initializeDetachedWorkbook((com.elverel.domain.content.workbooks.entity.Workbook) workbook.getStructuralObject());

        return workbook;
    }

    // Runs findWorkbookByContainerParamsAndName's body inside the transaction aspect
    static final IWorkbook findWorkbookByContainerParamsAndName_aroundBody224(WorkbookService self,
            IAuthenticatedUser user, IContainerParams containerParams, String workbookName, JoinPoint joinPoint) {
        AbstractTransactionAspect aspect = AnnotationTransactionAspect.aspectOf();
        Object[] args = new Object[5];
        args[0] = self;
        args[1] = user;
        args[2] = containerParams;
        args[3] = workbookName;
        args[4] = joinPoint;
        return (IWorkbook) aspect.ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(self,
                new WorkbookService$AjcClosure223(args), ajc$tjp_64);
    }

    /**
     * Returns an owner's workbooks for service process users only.
     */
    static final List getWorkbookSubsetWithRestrictions_aroundBody226(WorkbookService self,
            IAuthenticatedUser authenticatedUser, int ownerId, int startIndex, int maxItems, List excludedRepoUrls,
            List includedRepoUrls, Date hideNewWorkbooksAfter, JoinPoint joinPoint) {
        // ownerId is not checked against the caller, so the service process user check is the only
        // gate; the site still comes from the caller.
        if (!authenticatedUser.isServiceProcessUser()) {
            throw new PermissionDeniedException(CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS,
                    "Only a service process user can get workbooks for a user");
        }

        // Paging and the url and date restrictions are passed straight to the DAO without
        // validation here.
        final List<com.elverel.domain.content.workbooks.entity.Workbook> entities = self.m_workbookDao.getWorkbookSubsetByOwnerIdWithRestrictions(
                ownerId,
                authenticatedUser.getSiteId(),
                startIndex,
                maxItems,
                excludedRepoUrls,
                includedRepoUrls,
                hideNewWorkbooksAfter);

        return self.convertToIWorkbooks(entities);
    }

    // Runs getWorkbookSubsetWithRestrictions' body inside the transaction aspect
    static final List getWorkbookSubsetWithRestrictions_aroundBody228(WorkbookService self,
            IAuthenticatedUser authenticatedUser, int ownerId, int startIndex, int maxItems, List excludedRepoUrls,
            List includedRepoUrls, Date hideNewWorkbooksAfter, JoinPoint joinPoint) {
        AbstractTransactionAspect aspect = AnnotationTransactionAspect.aspectOf();
        Object[] args = new Object[9];
        args[0] = self;
        args[1] = authenticatedUser;
        args[2] = Conversions.intObject(ownerId);
        args[3] = Conversions.intObject(startIndex);
        args[4] = Conversions.intObject(maxItems);
        args[5] = excludedRepoUrls;
        args[6] = includedRepoUrls;
        args[7] = hideNewWorkbooksAfter;
        args[8] = joinPoint;
        return (List) aspect.ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(self,
                new WorkbookService$AjcClosure227(args), ajc$tjp_65);
    }

    /**
     * Paging params are checked against the configured maximum page size before any query runs.
     */
    static final PageOfItems getWorkbooksForUserWithCapability_aroundBody230(WorkbookService self,
            IAuthenticatedUser authenticatedUser, IUser user, Cap capability, PagingParams pagingParams,
            JoinPoint joinPoint) {

        // Check for valid paging params
        SharedParameterValidator.setPagingParams(pagingParams, self.m_app.getInt("vizportal.max_page_size"));

        // Get the base data to filter based on user capability
        List<Integer> workbookIds = self.m_workbookDao.findIdsBySite(user.getSiteId());
        List<Integer> validWorkbookIds;
        // When a user asks about themselves, no admin check or impersonation happens and their own
        // permissions filter the ids.
        if (authenticatedUser.getUserId() != user.getId()) {
            LOGGER.debug(String.format("Authenticated user id %d does not match requesting user Id %d",
                authenticatedUser.getUserId(), user.getId()));

            // Only SYSTEM_ADMINS and SITE_ADMINS can filter on other users
            if (!authenticatedUser.isSystemAdmin() && !authenticatedUser.isSiteAdmin()) {
                throw new PermissionDeniedException(CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS, "Only admins can query for another user's workbooks");
            }

            // Filtering runs as the impersonated target user, so the ids returned reflect that
            // user's permissions, not the admin's own.
            IAuthenticatedUser impersonatedUser = self.m_authorizationService.impersonateUserAsSystemAdmin(authenticatedUser,
                user.getId(),
                "Impersonating user for REST API query workbooks call.");

            validWorkbookIds = self.filterWorkbookIdsByUserAndCapability(impersonatedUser, workbookIds, capability);

        } else {
            // The ids come from the target user's site, read before this branch; every id on that
            // site passes through the capability filter before any paging, so the total counts
            // only permitted workbooks.
            validWorkbookIds = self.filterWorkbookIdsByUserAndCapability(authenticatedUser, workbookIds, capability);
        }

        // Reject paging requests that start past the end of results
        if (validWorkbookIds.size() <= pagingParams.startIndex
            && validWorkbookIds.size() != 0) {
            throw new InvalidParameterException(CommonErrorCode.INVALID_START_INDEX);
        }

        // Create the subset of entities that the user has
        // permission to see
        int endingIndex = (pagingParams.startIndex + pagingParams.maxItems < validWorkbookIds.size()) ?
            pagingParams.startIndex + pagingParams.maxItems : validWorkbookIds.size();

        // endingIndex is clamped to the list size, so with 25 permitted ids, startIndex 20 and
        // maxItems 10 it is 25, and the page holds ids 20 to 24.
        List<com.elverel.domain.content.workbooks.entity.Workbook> entities = new ArrayList<>();
        // subList is only reached for a non-empty list, because subList(startIndex, 0) with a
        // positive startIndex would throw IndexOutOfBoundsException; an empty result instead
        // yields an empty page with total 0 for any startIndex.
        if (validWorkbookIds.size() > 0) {
            entities = self.m_workbookDao.findByIds(validWorkbookIds.subList(pagingParams.startIndex, endingIndex));
        }
        // The more-results flag is true only when ids remain past endingIndex: 25 ids with
        // startIndex 0 and maxItems 10 give endingIndex 10 and true, while startIndex 20 gives 25
        // and false.
        return new PageOfItems(self.convertToIWorkbooks(entities), validWorkbookIds.size(), validWorkbookIds.size() > endingIndex);
    }

    // Runs getWorkbooksForUserWithCapability's body inside the transaction aspect
    static final PageOfItems getWorkbooksForUserWithCapability_aroundBody232(WorkbookService self,
            IAuthenticatedUser authenticatedUser, IUser user, Cap capability, PagingParams pagingParams,
            JoinPoint joinPoint) {
        AbstractTransactionAspect aspect = AnnotationTransactionAspect.aspectOf();
        Object[] args = new Object[6];
        args[0] = self;
        args[1] = authenticatedUser;
        args[2] = user;
        args[3] = capability;
        args[4] = pagingParams;
        args[5] = joinPoint;
        return (PageOfItems) aspect.ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(self,
                new WorkbookService$AjcClosure231(args), ajc$tjp_66);
    }

    /**
     * Pages only the caller's own workbooks on the caller's site.
     */
    static final PageOfItems getWorkbooksOwnedByUser_aroundBody234(WorkbookService self,
            IAuthenticatedUser authenticatedUser, PagingParams pagingParams, JoinPoint joinPoint) {

        // Check for valid paging params
        SharedParameterValidator.setPagingParams(pagingParams, self.m_app.getInt("vizportal.max_page_size"));

        List<com.elverel.domain.content.workbooks.entity.Workbook> entities;
        // Math.toIntExact throws ArithmeticException rather than truncating when the count does
        // not fit in an int.
        int numWorkbooksOwned = Math.toIntExact(self.m_workbookDao.getWorkbooksCountForUserAndSite(authenticatedUser.getUserId(), authenticatedUser.getSiteId()));
        // Reject paging requests that start past the end of results
        if (numWorkbooksOwned <= pagingParams.startIndex
            && numWorkbooksOwned != 0) {
            throw new InvalidParameterException(CommonErrorCode.INVALID_START_INDEX);
        }

        entities = self.m_workbookDao.findByOwnerAndSitePaged(authenticatedUser.getUserId(),
            authenticatedUser.getSiteId(),
            pagingParams.startIndex,
            pagingParams.maxItems);

        // More results exist when the owned count passes the end of this page: 25 owned,
        // startIndex 10, maxItems 10 gives 25 > 20, true; startIndex 20 gives 25 > 30, false.
        return new PageOfItems(self.convertToIWorkbooks(entities), numWorkbooksOwned, numWorkbooksOwned > pagingParams.startIndex + pagingParams.maxItems);
    }

    // Runs getWorkbooksOwnedByUser's body inside the transaction aspect
    static final PageOfItems getWorkbooksOwnedByUser_aroundBody236(WorkbookService self,
            IAuthenticatedUser authenticatedUser, PagingParams pagingParams, JoinPoint joinPoint) {
        AbstractTransactionAspect aspect = AnnotationTransactionAspect.aspectOf();
        Object[] args = new Object[4];
        args[0] = self;
        args[1] = authenticatedUser;
        args[2] = pagingParams;
        args[3] = joinPoint;
        return (PageOfItems) aspect.ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(self,
                new WorkbookService$AjcClosure235(args), ajc$tjp_67);
    }

    static final List findAllWithDataServerConnections_aroundBody238(WorkbookService self, IAuthenticatedUser user,
            JoinPoint joinPoint) {
        // Fails without a message, unlike the other permission checks in this class.
        if (!user.isServiceProcessUser()) {
            throw new PermissionDeniedException(CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS);
        }

        // The DAO call takes no site or user argument, so the result is not limited to the
        // caller's site.
        List<com.elverel.domain.content.workbooks.entity.Workbook> entities = self.m_workbookDao.findAllWithDataServerConnections();
        return self.convertToIWorkbooks(entities);
    }

    // Runs findAllWithDataServerConnections' body inside the transaction aspect
    static final List findAllWithDataServerConnections_aroundBody240(WorkbookService self, IAuthenticatedUser user,
            JoinPoint joinPoint) {
        AbstractTransactionAspect aspect = AnnotationTransactionAspect.aspectOf();
        Object[] args = new Object[3];
        args[0] = self;
        args[1] = user;
        args[2] = joinPoint;
        return (List) aspect.ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(self,
                new WorkbookService$AjcClosure239(args), ajc$tjp_68);
    }

}
