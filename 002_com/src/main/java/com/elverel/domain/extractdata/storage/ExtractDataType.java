/*
 * Exposes extract service results as the paged SOS type "extract_data". When available() is false,
 * getInitialIndex returns 0 and listPaged returns an empty map. Otherwise getInitialIndex gives
 * the DAO's starting id, and each listPaged call reads the next page of ids above the given index.
 * That DAO call goes through the transaction logger aspect by way of GetAllResultsPagedClosure.
 */
package com.elverel.domain.extractdata.storage;

import com.vallalor.core.config.IAppConfig;
import com.elverel.aspects.search.TransactionLoggerAspect;
import com.elverel.core.FeatureFlags;
import com.elverel.domain.extractdata.storage.entity.ResultEntity;
import com.elverel.domain.extractdata.storage.jpa.ExtractDataDaoJpa;
import com.elverel.sos.Type;
import com.elverel.sos.core.SosSiteContext;
import com.elverel.sos.interfaces.SosItemIdentifier;
import com.elverel.sos.interfaces.type.ISupportsListPaged;

import java.util.Collections;
import java.util.List;
import java.util.SortedMap;
import java.util.TreeMap;
import java.util.stream.Collectors;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.Conversions;
import org.aspectj.runtime.reflect.Factory;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class ExtractDataType extends Type implements ISupportsListPaged {
    public static final String TYPENAME = "extract_data";

    private final Logger m_logger = LoggerFactory.getLogger(getClass());
    private final ExtractDataDaoJpa m_extractDataDaoJpa;
    private final IAppConfig m_appConfig;

    /**
     * Static description of the getAllResultsPaged call, built once when the class loads and
     * reused for every join point that listPaged makes.
     */
    private static JoinPoint.StaticPart s_getAllResultsPagedCall;

    static {
        initJoinPoints();
    }

    @Autowired
    public ExtractDataType(final IAppConfig appConfig,
            final ExtractDataDaoJpa extractDataDaoJpa) {
        super(TYPENAME);
        this.m_extractDataDaoJpa = extractDataDaoJpa;
        this.m_appConfig = appConfig;
    }

    @Override
    public List<String> list() {
        // Plain listing yields no items, so callers reach results only through listPaged.
        return Collections.emptyList();
    }

    @Override
    public SortedMap<Comparable, SosItemIdentifier> listPaged(Comparable lastItemIndex, int pageSize) {
        boolean isDataAvailable = available();
        m_logger.info("SupportsListPaged Data Available {}", isDataAvailable);
        if (!isDataAvailable) {
            return Collections.emptySortedMap();
        }

        // The index must be a non-null Long, such as the last key of an earlier page; any other
        // type fails this cast.
        long startId = (Long) lastItemIndex;
        ExtractDataDaoJpa dao = m_extractDataDaoJpa;

        // The DAO call is tracked by the long running transaction logger.
        JoinPoint joinPoint = Factory.makeJP(s_getAllResultsPagedCall, this, dao,
                Conversions.longObject(startId), Conversions.intObject(pageSize));
        TransactionLoggerAspect aspect = TransactionLoggerAspect.aspectOf();
        // Element order must match the indexes GetAllResultsPagedClosure.run reads: type, DAO,
        // start id, page size, join point.
        Object[] state = new Object[] {
                this, dao, Conversions.longObject(startId), Conversions.intObject(pageSize), joinPoint };
        // The aspect decides when to run the closure, which performs
        // dao.getAllResultsPaged(startId, pageSize).
        List<ResultEntity> extractResultsPage = (List<ResultEntity>) aspect.trackLongRunningTransaction(
                new ExtractDataType$GetAllResultsPagedClosure(state).linkClosureAndJoinPoint(4112));

        // A TreeMap keyed by result id keeps the page in id order; for example, rows 11, 12 and 15
        // give keys 11, 12, 15. An empty page gives an empty map.
        SortedMap<Comparable, SosItemIdentifier> sosItemIdentifiers = extractResultsPage
                .stream()
                .collect(
                        Collectors.toMap(
                                ResultEntity::getId,
                                (result -> {
                                    m_logger.info("SupportsListPaged Data Retrieved, site {}, id {}, sos {}",
                                            result.getSiteId(), result.getId(), result.getSosDataId());
                                    return new SosItemIdentifier(new SosSiteContext(result.getSiteId()),
                                            result.getSosDataId());

                                }),
                                (u, v) -> {
                                    // Two results with the same id abort the whole page instead of
                                    // one replacing the other.
                                    throw new RuntimeException(String
                                            .format("Duplicate key for values %s and %s",
                                                    u, v));
                                },
                                TreeMap::new));

        m_logger.info("SupportsListPaged, {} SoS item identifiers", sosItemIdentifiers.size());

        return sosItemIdentifiers;
    }

    @Override
    public Comparable getInitialIndex() {
        boolean isDataAvailable = available();
        m_logger.info("SupportsListPaged Data Available {} ", isDataAvailable);
        if (!isDataAvailable) {
            // Boxed as Integer 0, not Long; listPaged returns before its Long cast under this same
            // check.
            return 0;
        }

        return m_extractDataDaoJpa.getExtractResultStartingId();
    }

    @Override
    public boolean available() {
        // Checks run in this order: a missing feature flag or a public deployment disables the
        // type even where online settings would enable it.
        if (!FeatureFlags.isFeatureFlagSet(m_appConfig, "ExtractService")) {
            return false;
        }

        if (isPublic()) {
            m_logger.info("EDT 4 public");
            return false;
        }

        if (isOnline()) {
            m_logger.info("EDT 4 online");
            return true;
        }

        m_logger.info("EDT 4 onprem");
        // On premises the type needs a positive process count; for example, 2 gives true, while 0
        // or an unset value gives false.
        Integer extractServiceProcesses = m_appConfig.getInt("extractservice.procs");
        return extractServiceProcesses != null && extractServiceProcesses > 0;
    }

    private boolean isPublic() {
        return m_appConfig.getBool("public.enabled");
    }

    private boolean isOnline() {
        return m_appConfig.getBool("saas.enabled");
    }

    /**
     * The type and join point arguments are unused here; the result is the DAO's page as returned.
     */
    static final List<ResultEntity> getAllResultsPagedBody(ExtractDataType type, ExtractDataDaoJpa dao,
            long startId, int pageSize, JoinPoint joinPoint) {
        return dao.getAllResultsPaged(startId, pageSize);
    }

    private static void initJoinPoints() {
        Factory factory = new Factory("ExtractDataType.java", ExtractDataType.class);
        // Describes a public call to ExtractDataDaoJpa.getAllResultsPaged(long startId, int
        // pageSize) that returns a List.
        s_getAllResultsPagedCall = factory.makeSJP("method-call",
                factory.makeMethodSig("1", "getAllResultsPaged",
                "com.elverel.domain.extractdata.storage.jpa.ExtractDataDaoJpa", "long:int", "startId:pageSize",
                "", "java.util.List"), 75);
    }
}
