/*
 * Finds and removes TDS service data that the local system no longer references, at two levels:
 * whole sites and individual TDS models within a site. reconcileTdsFilesOnEachKnownSite loops over
 * every site ID and routes cleanUpUnreferencedTdsModels through the transaction logger aspect and
 * then the Spring transaction aspect via the closure classes, so the comparison in
 * cleanUpUnreferencedTdsModels_aroundBody2 runs inside a transaction. reconcileKnownSites compares
 * the TDS service's site list with the site service's and asks the TDS service to delete the
 * extras. The static join point parts are shared by all instances and set once at class load.
 */
package com.elverel.domain.content.datasources.tdsservice;

import com.elverel.aspects.search.TransactionLoggerAspect;
import com.elverel.domain.authorization.IAuthorizationService;
import com.elverel.domain.content.datasources.IDatasourceService;
import com.elverel.domain.site.ISiteService;
import com.elverel.domain.site.SiteIterable;
import com.elverel.domain.user.IAuthenticatedUser;

import java.time.Instant;
import java.util.HashSet;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;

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

@Component
public class TdsServiceModelReconcileService {

    private static final Logger LOGGER = LoggerFactory.getLogger(TdsServiceModelReconcileService.class);

    // Join points for the call to and the execution of cleanUpUnreferencedTdsModels
    private static JoinPoint.StaticPart s_cleanUpCallJoinPoint;
    private static JoinPoint.StaticPart s_cleanUpExecutionJoinPoint;

    static {
        // Must run before any makeJP call below, since both static join point parts are null until
        // assigned here.
        initJoinPoints();
    }

    private final IDatasourceService m_datasourceService;
    private final TdsServiceClientService m_tdsServiceClientService;
    private final IAuthorizationService m_authorizationService;
    private final ISiteService m_siteService;

    @Autowired
    public TdsServiceModelReconcileService(IDatasourceService datasourceService, TdsServiceClientService tdsServiceClientService,
                                           IAuthorizationService authorizationService, ISiteService siteService) {
        m_datasourceService = datasourceService;
        m_tdsServiceClientService = tdsServiceClientService;
        m_authorizationService = authorizationService;
        m_siteService = siteService;
    }

    /**
     * Runs tdsservice reconcile on each known site (via a separate method, @Transactional is engaged)
     * @param lastUpdatedBefore causes any crawled tds in tdsservice models updated before this {@link Instant} to be considered for deletion
     *
     */
    public void reconcileTdsFilesOnEachKnownSite(Instant lastUpdatedBefore) {
        IAuthenticatedUser admin = m_authorizationService.getAuthenticatedServiceProcessUser();
        // Site IDs are listed under the service process user's authorization.
        Iterable<Integer> siteIds = SiteIterable.newSiteIdsIterable(admin, m_siteService);
        for(Integer siteId : siteIds) {
            // Each site runs in its own try block, so an exception from one site is logged and the
            // loop continues with the next site.
            try {
                LOGGER.info("Executing TDS service model reconciliation for site ID {}.", siteId);
                int id = siteId;
                // the call goes through the transaction logger aspect
                JoinPoint callPoint = Factory.makeJP(s_cleanUpCallJoinPoint, this, this, Conversions.intObject(id), lastUpdatedBefore);
                TransactionLoggerAspect aspect = TransactionLoggerAspect.aspectOf();
                // Slot order matters: AjcClosure1.run reads index 0 and 1 as service and target, 2
                // as the boxed site ID, 3 as the Instant and 4 as the join point.
                Object[] closureState = new Object[] { this, this, Conversions.intObject(id), lastUpdatedBefore, callPoint };
                aspect.trackLongRunningTransaction(new TdsServiceModelReconcileService$AjcClosure1(closureState)
                        .linkClosureAndJoinPoint(4112));
            } catch(Exception e) {
                //catch and log any error on a per site basis
                LOGGER.warn("Failed to run TDS service model reconcile for site ID {}", siteId, e);
            }
        }
    }

    /**
     * Any exception, checked or unchecked, marks the transaction for rollback; REQUIRED joins an
     * active transaction or starts one if none exists.
     */
    @Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    void cleanUpUnreferencedTdsModels(int siteId, Instant lastUpdatedBefore) {
        // the execution goes through the transaction logger aspect, then the transaction aspect
        JoinPoint executionPoint = Factory.makeJP(s_cleanUpExecutionJoinPoint, this, this, Conversions.intObject(siteId), lastUpdatedBefore);
        TransactionLoggerAspect aspect = TransactionLoggerAspect.aspectOf();
        // Four slots, read by AjcClosure5.run as service, boxed site ID, cutoff Instant and join
        // point.
        Object[] closureState = new Object[] { this, Conversions.intObject(siteId), lastUpdatedBefore, executionPoint };
        aspect.trackLongRunningTransaction(new TdsServiceModelReconcileService$AjcClosure5(closureState)
                .linkClosureAndJoinPoint(69648));
    }

    public void reconcileKnownSites() {
        Set<String> tdsServiceKnownSiteLuids = m_tdsServiceClientService.getAllKnownSites();
        // TDS-side site LUIDs that are not valid UUIDs become null in translateTdsLuidStringToUUID
        // and are dropped by the filter, so they are never considered for deletion.
        Set<UUID> tdsServiceKnownSiteLuidsAsUUID = tdsServiceKnownSiteLuids.stream()
                .map(this::translateTdsLuidStringToUUID)
                .filter(Objects::nonNull)
                .collect(Collectors.toSet());

        // A copy, so removal below leaves the parsed set untouched. Example: TDS service knows {A,
        // B, C}, site service knows {B, C, D}; after removeAll only {A} remains to delete.
        Set<UUID> sitesToDelete = new HashSet<>(tdsServiceKnownSiteLuidsAsUUID);

        IAuthenticatedUser admin = m_authorizationService.getAuthenticatedServiceProcessUser();
        //Delete from the set any luid that exists in both lists
        sitesToDelete.removeAll(m_siteService.getAllSiteLuids(admin));

        // Logging is skipped when nothing is extra, but deleteAllOnSites below is still called,
        // then with an empty list.
        if (!sitesToDelete.isEmpty()) {
            LOGGER.info("Deleting content in the TDS Service for sites: {}",
                        sitesToDelete);
        }

        // The strings sent are UUID.toString output, the lowercase canonical form, which may
        // differ in case from the strings the TDS service returned.
        m_tdsServiceClientService.deleteAllOnSites(sitesToDelete.stream()
                                                           .map(UUID::toString)
                                                           .collect(Collectors.toList()));
    }

    /**
     * Tries to parse out a {@link UUID} from the given string, if it fails for any reason returns null
     * @param tdsLuid the string to translate to a {@link UUID}
     */
    private UUID translateTdsLuidStringToUUID(String tdsLuid) {
        // Any parse failure, such as IllegalArgumentException for a malformed string or
        // NullPointerException for null, yields null instead of propagating.
        try {
            return UUID.fromString(tdsLuid);
        } catch(Exception ex) {
            // luid was not a valid UUID, move on
            return null;
        }
    }

    /**
     * Reached from AjcClosure1.run; calling the method on the target is what sends the work into
     * the execution-side aspect chain.
     */
    static final void cleanUpUnreferencedTdsModels_aroundBody0(TdsServiceModelReconcileService service,
            TdsServiceModelReconcileService target, int siteId, Instant lastUpdatedBefore, JoinPoint point) {
        target.cleanUpUnreferencedTdsModels(siteId, lastUpdatedBefore);
    }

    /**
     * Holds the actual reconcile for one site and runs innermost, reached through AjcClosure3 from
     * the transaction aspect.
     */
    static final void cleanUpUnreferencedTdsModels_aroundBody2(TdsServiceModelReconcileService service, int siteId,
            Instant lastUpdatedBefore, JoinPoint point) {
        // A site must exist for this ID, since getLuid is called on the result directly; the LUID
        // identifies the site in the TDS service calls below.
        String siteLuid = service.m_siteService.getSite(siteId).getLuid();
        // The cutoff is passed to the TDS service together with the site LUID, narrowing which
        // model LUIDs come back as candidates.
        Set<String> tdsServiceKnownLuids = service.m_tdsServiceClientService.getAllTDSModelLuids(siteLuid, lastUpdatedBefore);
        Set<String> tdsModelLuidsToVerify = new HashSet<>(tdsServiceKnownLuids);
        // Removing every TDS LUID the datasource service still holds for this site leaves only
        // unreferenced models. Example: TDS service returns {m1, m2, m3}, datasources reference
        // {m2, m4}; the set becomes {m1, m3}.
        tdsModelLuidsToVerify.removeAll(service.m_datasourceService.getAllTdsLuids(siteId));

        // Called even when the set is empty.
        service.m_tdsServiceClientService.deleteTDSModelByLuids(siteLuid, tdsModelLuidsToVerify);
    }

    /**
     * Reached from AjcClosure5.run inside the logger aspect; wraps the remaining work in
     * AjcClosure3 and passes it to the Spring transaction aspect's around advice with the shared
     * execution join point.
     */
    static final void cleanUpUnreferencedTdsModels_aroundBody4(TdsServiceModelReconcileService service, int siteId,
            Instant lastUpdatedBefore, JoinPoint point) {
        AbstractTransactionAspect aspect = AnnotationTransactionAspect.aspectOf();
        // AjcClosure3 reads indexes 1 to 3 as site ID, cutoff and join point.
        Object[] closureState = new Object[] { service, Conversions.intObject(siteId), lastUpdatedBefore, point };
        aspect.ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(service,
                new TdsServiceModelReconcileService$AjcClosure3(closureState), s_cleanUpExecutionJoinPoint);
    }

    /**
     * Builds the two static join point parts for cleanUpUnreferencedTdsModels, one for calls to it
     * and one for its execution, both describing an int siteId, an Instant lastUpdatedBefore and a
     * void return.
     */
    private static void initJoinPoints() {
        Factory factory = new Factory("TdsServiceModelReconcileService.java", TdsServiceModelReconcileService.class);
        s_cleanUpCallJoinPoint = factory.makeSJP("method-call",
                factory.makeMethodSig("0", "cleanUpUnreferencedTdsModels",
                "com.elverel.domain.content.datasources.tdsservice.TdsServiceModelReconcileService",
                "int:java.time.Instant", "siteId:lastUpdatedBefore", "", "void"), 74);
        s_cleanUpExecutionJoinPoint = factory.makeSJP("method-execution",
                factory.makeMethodSig("0", "cleanUpUnreferencedTdsModels",
                "com.elverel.domain.content.datasources.tdsservice.TdsServiceModelReconcileService",
                "int:java.time.Instant", "siteId:lastUpdatedBefore", "", "void"), 84);
    }
}
