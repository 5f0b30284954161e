package com.elverel.domain.content.workbooks;
import com.elverel.aspects.search.TransactionLoggerAspect;
import com.elverel.core.search.IPendingItemsTrackerFactory;
import com.elverel.domain.FilterParams;
import com.elverel.domain.PageOfItems;
import com.elverel.domain.PagingParams;
import com.elverel.domain.content.IContentProvider;
import com.elverel.domain.content.datasources.IDatasourceService;
import com.elverel.domain.content.extracts.ExtractEncryptionState;
import com.elverel.domain.content.permissions.IContentPermissionProvider;
import com.elverel.domain.content.workbooks.dao.IWorkbookDao;
import com.elverel.domain.exceptions.PermissionDeniedException;
import com.elverel.domain.exceptions.errorcodes.CommonErrorCode;
import com.elverel.domain.export.ISiteImportProcessor;
import com.elverel.domain.search.IPendingItemsTracker;
import com.elverel.domain.search.IPendingSearchUpdate;
import com.elverel.domain.search.SearchIndexEntityType;
import com.elverel.domain.user.IAuthenticatedUser;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;
import java.util.Date;
import java.util.List;
import java.util.Map;
import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;
import org.aspectj.runtime.reflect.Factory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.transaction.aspectj.AbstractTransactionAspect;
import org.springframework.transaction.aspectj.AnnotationTransactionAspect;
import org.springframework.util.CollectionUtils;

/**
 * Spring bean registered under the name "VizPortalWorkbookService". Each workbook operation here
 * comes as a pair: a body method that does the work, and a wrapper that hands the body to the
 * Spring transaction aspect so it runs inside a transaction.
 */
@Component("VizPortalWorkbookService")
@SuppressFBWarnings(value = "NP_NULL_ON_SOME_PATH", justification = "TFS 1198521")
public class WorkbookService implements IWorkbookService, IContentPermissionProvider, IContentProvider, ISiteImportProcessor
{
    /**
     * Set once and final. Every body method reads and writes workbooks through this DAO.
     */
    private final IWorkbookDao m_workbookDao;

    private final IPendingItemsTrackerFactory m_trackerFactory;

    /**
     * Field-injected and not final, unlike the two fields above. In this class only
     * setExtractCreationPendingAndUpdateSolr uses it, to update datasources.
     */
    @Autowired
    private IDatasourceService m_datasourceService;

    /**
     * Each static part identifies one advised method to its aspect. 119 to 131 and 133 go with the
     * transaction wrappers, and 132 describes the nested setWorkbookExtractCreationPending call.
     */
    private static JoinPoint.StaticPart ajc$tjp_119;
    private static JoinPoint.StaticPart ajc$tjp_120;
    private static JoinPoint.StaticPart ajc$tjp_121;
    private static JoinPoint.StaticPart ajc$tjp_122;
    private static JoinPoint.StaticPart ajc$tjp_123;
    private static JoinPoint.StaticPart ajc$tjp_124;
    private static JoinPoint.StaticPart ajc$tjp_125;
    private static JoinPoint.StaticPart ajc$tjp_126;
    private static JoinPoint.StaticPart ajc$tjp_127;
    private static JoinPoint.StaticPart ajc$tjp_128;
    private static JoinPoint.StaticPart ajc$tjp_129;
    private static JoinPoint.StaticPart ajc$tjp_130;
    private static JoinPoint.StaticPart ajc$tjp_131;
    private static JoinPoint.StaticPart ajc$tjp_132;
    private static JoinPoint.StaticPart ajc$tjp_133;

    // Runs the method body through the Spring transaction aspect
    static final PageOfItems getExtractTasksForWorkbook_aroundBody422(WorkbookService service, IAuthenticatedUser authenticatedUser,
        Integer id, FilterParams filterParams, List allExtractUuids, PagingParams pagingParams, JoinPoint joinPoint)
    {
        AbstractTransactionAspect aspect = AnnotationTransactionAspect.aspectOf();
        // args holds the service, each body parameter in declaration order, and then the join
        // point. The closure receives this array as-is, so the slot order must stay in step with
        // the body method's parameters.
        Object[] args = new Object[7];
        args[0] = service;
        args[1] = authenticatedUser;
        args[2] = id;
        args[3] = filterParams;
        args[4] = allExtractUuids;
        args[5] = pagingParams;
        args[6] = joinPoint;
        return (PageOfItems) aspect.ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(service,
            new WorkbookService$AjcClosure421(args), ajc$tjp_119);
    }

    static final Map getExtractEncryptionStats_aroundBody424(WorkbookService service, int siteId, JoinPoint joinPoint)
    {
        return service.m_workbookDao.getExtractEncryptionStats(siteId);
    }

    static final Map getExtractEncryptionStats_aroundBody426(WorkbookService service, int siteId, JoinPoint joinPoint)
    {
        AbstractTransactionAspect aspect = AnnotationTransactionAspect.aspectOf();
        Object[] args = new Object[3];
        args[0] = service;
        // Primitive arguments are boxed so they can go into the Object array.
        args[1] = Conversions.intObject(siteId);
        args[2] = joinPoint;
        return (Map) aspect.ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(service,
            new WorkbookService$AjcClosure425(args), ajc$tjp_120);
    }

    static final ExtractEncryptionState getExtractEncryptionState_aroundBody428(WorkbookService service,
        IAuthenticatedUser serviceUser, int workbookId, JoinPoint joinPoint)
    {
        // Checks that the user is the service process user
        if (!serviceUser.isServiceProcessUser())
        {
            // Thrown before any DAO access, so a caller who is not the service process user never
            // reaches the encryption state.
            throw new PermissionDeniedException(CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS,
                "Only a service process user can be used to retrieve the extract encryption state");
        }

        // Reached only by service process users.
        return service.m_workbookDao.getExtractEncryptionState(workbookId);
    }

    static final ExtractEncryptionState getExtractEncryptionState_aroundBody430(WorkbookService service,
        IAuthenticatedUser serviceUser, int workbookId, JoinPoint joinPoint)
    {
        AbstractTransactionAspect aspect = AnnotationTransactionAspect.aspectOf();
        Object[] args = new Object[4];
        args[0] = service;
        args[1] = serviceUser;
        args[2] = Conversions.intObject(workbookId);
        args[3] = joinPoint;
        return (ExtractEncryptionState) aspect.ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(service,
            new WorkbookService$AjcClosure429(args), ajc$tjp_121);
    }

    static final int setPendingExtractEncryptionStateForEnforcedEncryption_aroundBody432(WorkbookService service,
        int siteId, JoinPoint joinPoint)
    {
        // The DAO returns the IDs of workbooks whose state it changed. An empty list schedules no
        // indexing and makes the method return 0.
        List<Integer> modifiedWorkbooksId = service.m_workbookDao.setPendingExtractEncryptionStateForEnforcedEncryption(siteId);

        IPendingItemsTracker pendingItemsTracker = service.m_trackerFactory.getPendingItemsTracker();

        // One indexing request goes out per modified workbook, with UPDATE_CHILDREN so that the
        // workbook's child entries are refreshed as well.
        modifiedWorkbooksId.forEach(
            workbookId -> pendingItemsTracker.scheduleForIndexing(SearchIndexEntityType.WORKBOOK,
                IPendingSearchUpdate.IndexOperation.UPDATE_CHILDREN, workbookId));

        return modifiedWorkbooksId.size();
    }

    static final int setPendingExtractEncryptionStateForEnforcedEncryption_aroundBody434(WorkbookService service, int siteId,
        JoinPoint joinPoint)
    {
        AbstractTransactionAspect aspect = AnnotationTransactionAspect.aspectOf();
        Object[] args = new Object[3];
        args[0] = service;
        args[1] = Conversions.intObject(siteId);
        args[2] = joinPoint;
        // The aspect returns an Object, which is unboxed back to int here.
        return Conversions.intValue(aspect.ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(service,
            new WorkbookService$AjcClosure433(args), ajc$tjp_122));
    }

    static final void saveRepoExtractId_aroundBody436(WorkbookService service, Integer id,
                                                      String updatedSosId, String revision,
                                                      Date firstPublishedAt,
                                                      Long size, JoinPoint joinPoint)
    {
        // id must be non-null, because intValue() on a null Integer throws NullPointerException
        // before any lookup.
        final com.elverel.domain.content.workbooks.entity.Workbook workbook = service.m_workbookDao.findById(id.intValue());
        // Must be read before anything below changes the data IDs. Since a non-null reduced data
        // ID throws just after, the refresh branch is reached only when a repository extract data
        // ID was set.
        final boolean isRefreshTransaction = workbook.getRepositoryExtractDataId() != null ||
            workbook.getReducedDataId() != null;
        if (workbook.getReducedDataId() != null)
        {
            throw new IllegalStateException("workbook has been imported into SOS; this method is not valid");
        }

        // set the revision and first-published-at date that pertains to this data
        if (revision != null && !revision.isEmpty())
        {
            workbook.setRevision(revision);
        }
        if (firstPublishedAt != null)
        {
            workbook.setFirstPublishedAt(firstPublishedAt);
        }
        // Fills in the size only when none is recorded, so an existing nonzero size is never
        // overwritten. For example, a stored 0 with size 2048 becomes 2048, while a stored 512
        // stays 512. A null, zero or negative size changes nothing.
        if (workbook.getSize() == 0 && size != null && size > 0)
        {
            workbook.setSize(size);
        }

        // A refresh replaces the reduced data ID and clears the repository extract data ID;
        // otherwise the data ID is replaced and the repository data ID cleared.
        if (isRefreshTransaction)
        {
            workbook.setReducedDataId(updatedSosId);
            workbook.setRepositoryExtractDataId(null);
        }
        else
        {
            workbook.setDataId(updatedSosId);
            workbook.setRepositoryDataId(null);
        }

        // The size-change notification comes after persist, so it follows the saved state of the
        // workbook.
        service.m_workbookDao.persist(workbook);

        service.notifyWorkbookSizeChange(workbook);
    }

    /**
     * Transaction wrapper. A thrown IllegalStateException leaves the call to the transaction
     * aspect, and nothing is persisted.
     */
    static final void saveRepoExtractId_aroundBody438(WorkbookService service, Integer id, String updatedSosId, String revision,
        Date firstPublishedAt, Long size, JoinPoint joinPoint)
    {
        AbstractTransactionAspect aspect = AnnotationTransactionAspect.aspectOf();
        Object[] args = new Object[7];
        args[0] = service;
        args[1] = id;
        args[2] = updatedSosId;
        args[3] = revision;
        args[4] = firstPublishedAt;
        args[5] = size;
        args[6] = joinPoint;
        aspect.ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(service,
            new WorkbookService$AjcClosure437(args), ajc$tjp_123);
    }

    /**
     * Returns workbooks for the given site only, converted to IWorkbook.
     */
    static final List findWorkbooksWithUnencryptedExtracts_aroundBody440(WorkbookService service, int siteId,
        JoinPoint joinPoint)
    {
        List workbooks = service.m_workbookDao.findWorkbooksWithUnencryptedExtracts(siteId);
        // The DAO returns entities, and this converts them to IWorkbook before they leave the
        // service.
        return service.convertToIWorkbooks(workbooks);
    }

    static final List findWorkbooksWithUnencryptedExtracts_aroundBody442(WorkbookService service, int siteId,
        JoinPoint joinPoint)
    {
        AbstractTransactionAspect aspect = AnnotationTransactionAspect.aspectOf();
        Object[] args = new Object[3];
        args[0] = service;
        args[1] = Conversions.intObject(siteId);
        args[2] = joinPoint;
        return (List) aspect.ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(service,
            new WorkbookService$AjcClosure441(args), ajc$tjp_124);
    }

    static final List findWorkbooksByExtractEncryptionState_aroundBody444(WorkbookService service, int siteId,
        ExtractEncryptionState encryptionState, JoinPoint joinPoint)
    {
        List workbooks = service.m_workbookDao.findWorkbooksByExtractEncryptionState(siteId, encryptionState);
        return service.convertToIWorkbooks(workbooks);
    }

    static final List findWorkbooksByExtractEncryptionState_aroundBody446(WorkbookService service, int siteId,
        ExtractEncryptionState encryptionState, JoinPoint joinPoint)
    {
        AbstractTransactionAspect aspect = AnnotationTransactionAspect.aspectOf();
        Object[] args = new Object[4];
        args[0] = service;
        args[1] = Conversions.intObject(siteId);
        args[2] = encryptionState;
        args[3] = joinPoint;
        return (List) aspect.ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(service,
            new WorkbookService$AjcClosure445(args), ajc$tjp_125);
    }

    static final int setPendingExtractEncryptionStateForDisabledEncryption_aroundBody448(WorkbookService service,
        int siteId, JoinPoint joinPoint)
    {
        // Same pattern as the enforced-encryption case: change the state, schedule an index update
        // for each changed workbook, then return the count.
        List<Integer> modifiedWorkbooksId = service.m_workbookDao.setPendingExtractEncryptionStateForDisabledEncryption(siteId);

        IPendingItemsTracker pendingItemsTracker = service.m_trackerFactory.getPendingItemsTracker();

        modifiedWorkbooksId.forEach(
            workbookId -> pendingItemsTracker.scheduleForIndexing(SearchIndexEntityType.WORKBOOK,
                IPendingSearchUpdate.IndexOperation.UPDATE_CHILDREN, workbookId));

        return modifiedWorkbooksId.size();
    }

    static final int setPendingExtractEncryptionStateForDisabledEncryption_aroundBody450(WorkbookService service, int siteId,
        JoinPoint joinPoint)
    {
        AbstractTransactionAspect aspect = AnnotationTransactionAspect.aspectOf();
        Object[] args = new Object[3];
        args[0] = service;
        args[1] = Conversions.intObject(siteId);
        args[2] = joinPoint;
        return Conversions.intValue(aspect.ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(service,
            new WorkbookService$AjcClosure449(args), ajc$tjp_126));
    }

    static final List setPendingRekeyEncryptionStateForEncryptedWbExtracts_aroundBody452(WorkbookService service,
        int siteId, JoinPoint joinPoint)
    {
        // Unlike the sibling methods, this one returns the list of modified workbook IDs itself
        // rather than its size.
        List<Integer> modifiedWorkbooksId = service.m_workbookDao.setPendingRekeyEncryptionStateForEncryptedWbExtracts(siteId);

        IPendingItemsTracker pendingItemsTracker = service.m_trackerFactory.getPendingItemsTracker();

        modifiedWorkbooksId.forEach(
            workbookId -> pendingItemsTracker.scheduleForIndexing(SearchIndexEntityType.WORKBOOK,
                IPendingSearchUpdate.IndexOperation.UPDATE_CHILDREN, workbookId));

        return modifiedWorkbooksId;
    }

    static final List setPendingRekeyEncryptionStateForEncryptedWbExtracts_aroundBody454(WorkbookService service, int siteId,
        JoinPoint joinPoint)
    {
        AbstractTransactionAspect aspect = AnnotationTransactionAspect.aspectOf();
        Object[] args = new Object[3];
        args[0] = service;
        args[1] = Conversions.intObject(siteId);
        args[2] = joinPoint;
        return (List) aspect.ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(service,
            new WorkbookService$AjcClosure453(args), ajc$tjp_127);
    }

    static final int unsetPendingExtractEncryptionStateOnSite_aroundBody456(WorkbookService service, int siteId,
        ExtractEncryptionState encryptionState, JoinPoint joinPoint)
    {
        List<Integer> modifiedWorkbooksId = service.m_workbookDao.unsetPendingExtractEncryptionStateOnSite(siteId, encryptionState);

        IPendingItemsTracker pendingItemsTracker = service.m_trackerFactory.getPendingItemsTracker();

        modifiedWorkbooksId.forEach(
            workbookId -> pendingItemsTracker.scheduleForIndexing(SearchIndexEntityType.WORKBOOK,
                IPendingSearchUpdate.IndexOperation.UPDATE_CHILDREN, workbookId));

        return modifiedWorkbooksId.size();
    }

    static final int unsetPendingExtractEncryptionStateOnSite_aroundBody458(WorkbookService service, int siteId,
        ExtractEncryptionState encryptionState, JoinPoint joinPoint)
    {
        AbstractTransactionAspect aspect = AnnotationTransactionAspect.aspectOf();
        Object[] args = new Object[4];
        args[0] = service;
        args[1] = Conversions.intObject(siteId);
        args[2] = encryptionState;
        args[3] = joinPoint;
        return Conversions.intValue(aspect.ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(service,
            new WorkbookService$AjcClosure457(args), ajc$tjp_128));
    }

    static final boolean unsetPendingExtractEncryptionStateForWorkbook_aroundBody460(WorkbookService service,
        int workbookId, ExtractEncryptionState newState, JoinPoint joinPoint)
    {
        // Indexing is scheduled only when the DAO reports a change, and it uses UPDATE rather than
        // UPDATE_CHILDREN because only this single workbook is affected.
        boolean modifiedWorkbookEncryptionState = service.m_workbookDao.unsetPendingExtractEncryptionStateForWorkbook(workbookId, newState);

        if (modifiedWorkbookEncryptionState)
        {
            service.m_trackerFactory.getPendingItemsTracker().scheduleForIndexing(SearchIndexEntityType.WORKBOOK,
                IPendingSearchUpdate.IndexOperation.UPDATE, workbookId);
        }

        return modifiedWorkbookEncryptionState;
    }

    static final boolean unsetPendingExtractEncryptionStateForWorkbook_aroundBody462(WorkbookService service, int workbookId,
        ExtractEncryptionState newState, JoinPoint joinPoint)
    {
        AbstractTransactionAspect aspect = AnnotationTransactionAspect.aspectOf();
        Object[] args = new Object[4];
        args[0] = service;
        args[1] = Conversions.intObject(workbookId);
        args[2] = newState;
        args[3] = joinPoint;
        // The aspect's Object result is unboxed to the boolean that the body returned.
        return Conversions.booleanValue(aspect.ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(service,
            new WorkbookService$AjcClosure461(args), ajc$tjp_129));
    }

    static final List findSubsetOfWorkbooksWithPendingEncryptionState_aroundBody464(WorkbookService service, int maxNum,
        int offsetId, List excluding, JoinPoint joinPoint)
    {
        return service.convertToIWorkbooks(service.m_workbookDao.findSubsetOfWorkbooksWithPendingEncryptionState(maxNum, offsetId,
            excluding));
    }

    static final List findSubsetOfWorkbooksWithPendingEncryptionState_aroundBody466(WorkbookService service, int maxNum,
        int offsetId, List excluding, JoinPoint joinPoint)
    {
        AbstractTransactionAspect aspect = AnnotationTransactionAspect.aspectOf();
        Object[] args = new Object[5];
        args[0] = service;
        args[1] = Conversions.intObject(maxNum);
        args[2] = Conversions.intObject(offsetId);
        args[3] = excluding;
        args[4] = joinPoint;
        return (List) aspect.ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(service,
            new WorkbookService$AjcClosure465(args), ajc$tjp_130);
    }

    static final void setWorkbookExtractCreationPending_aroundBody468(WorkbookService service, int workbookId,
        boolean extractCreationPending, JoinPoint joinPoint)
    {
        com.elverel.domain.content.workbooks.entity.Workbook wb = service.getValidWorkbookEntityById(workbookId);
        // The entity stores the flag as an int: 1 for true, 0 for false.
        wb.setExtractCreationPending(extractCreationPending ? 1 : 0);
        service.m_workbookDao.persist(wb);
    }

    /**
     * Transaction wrapper for setting the pending flag. Reading, setting and persisting the
     * workbook all happen in one transaction.
     */
    static final void setWorkbookExtractCreationPending_aroundBody470(WorkbookService service, int workbookId,
        boolean extractCreationPending, JoinPoint joinPoint)
    {
        AbstractTransactionAspect aspect = AnnotationTransactionAspect.aspectOf();
        Object[] args = new Object[4];
        args[0] = service;
        args[1] = Conversions.intObject(workbookId);
        args[2] = Conversions.booleanObject(extractCreationPending);
        args[3] = joinPoint;
        aspect.ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(service,
            new WorkbookService$AjcClosure469(args), ajc$tjp_131);
    }

    /**
     * Forwards to the target's public method with the same arguments.
     */
    static final void setWorkbookExtractCreationPending_aroundBody472(WorkbookService caller, WorkbookService target,
        int workbookId, boolean extractCreationPending, JoinPoint joinPoint)
    {
        target.setWorkbookExtractCreationPending(workbookId, extractCreationPending);
    }

    static final void setExtractCreationPendingAndUpdateSolr_aroundBody474(WorkbookService service, int workbookId,
        Map dsIdNames, boolean extractCreationPending, JoinPoint joinPoint)
    {
        // The nested call is tracked as a possibly long running transaction
        JoinPoint callJoinPoint = Factory.makeJP(ajc$tjp_132, service, service, Conversions.intObject(workbookId),
            Conversions.booleanObject(extractCreationPending));
        TransactionLoggerAspect aspect = TransactionLoggerAspect.aspectOf();
        Object[] args = new Object[5];
        args[0] = service;
        args[1] = service;
        args[2] = Conversions.intObject(workbookId);
        args[3] = Conversions.booleanObject(extractCreationPending);
        args[4] = callJoinPoint;
        AroundClosure closure = new WorkbookService$AjcClosure473(args);
        aspect.trackLongRunningTransaction(closure.linkClosureAndJoinPoint(4112));

        // CollectionUtils.isEmpty is true for both null and empty maps, so either one skips the
        // datasource update. Only the map's keys are passed on, and the names are not used here.
        if (!CollectionUtils.isEmpty(dsIdNames))
        {
            service.m_datasourceService.setDatasourceExtractCreationPending(dsIdNames.keySet(), extractCreationPending);
        }

        // Indexing is scheduled whether or not any datasource was updated. UPDATE_CHILDREN is used
        // so entries under the workbook are refreshed too.
        service.m_trackerFactory.getPendingItemsTracker().scheduleForIndexing(SearchIndexEntityType.WORKBOOK,
            IPendingSearchUpdate.IndexOperation.UPDATE_CHILDREN, workbookId);
    }

    /**
     * Runs the combined update in one transaction. The nested pending-flag change is passed
     * through the transaction logging aspect inside it.
     */
    static final void setExtractCreationPendingAndUpdateSolr_aroundBody476(WorkbookService service, int workbookId, Map dsIdNames,
        boolean extractCreationPending, JoinPoint joinPoint)
    {
        AbstractTransactionAspect aspect = AnnotationTransactionAspect.aspectOf();
        Object[] args = new Object[5];
        args[0] = service;
        args[1] = Conversions.intObject(workbookId);
        args[2] = dsIdNames;
        args[3] = Conversions.booleanObject(extractCreationPending);
        args[4] = joinPoint;
        aspect.ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(service,
            new WorkbookService$AjcClosure475(args), ajc$tjp_133);
    }

    /**
     * Forwards to the target's public getWorkbook with the same user and ID.
     */
    static final IWorkbook getWorkbook_aroundBody478(WorkbookService caller, WorkbookService target,
        IAuthenticatedUser authenticatedUser, int workbookId, JoinPoint joinPoint)
    {
        return target.getWorkbook(authenticatedUser, workbookId);
    }

    /**
     * Forwards to the target's public method, which puts the body above inside a transaction.
     */
    static final void setExtractCreationPendingAndUpdateSolr_aroundBody480(WorkbookService caller,
        WorkbookService target, int workbookId, Map dsIdNames, boolean extractCreationPending, JoinPoint joinPoint)
    {
        target.setExtractCreationPendingAndUpdateSolr(workbookId, dsIdNames, extractCreationPending);
    }
}
