/*
 * Exposes hyper database names to the SOS framework as items of the "hyper" type, handing all
 * listing and reaping to the JPA DAO. The recent-added, reap and to-delete paths each first delete
 * extract sessions created before the database start, inside one transaction with the DAO call. A
 * rollback on any exception therefore restores those sessions too. Paged listing returns items
 * sorted by a numeric key taken from the DAO rows.
 */
package com.elverel.domain.hyper.sos;

import com.google.common.annotations.VisibleForTesting;
import com.elverel.core.spring.ConditionalOnAppConfiguration;
import com.elverel.domain.extracts.storage.IExtractSessionService;
import com.elverel.domain.hyper.jpa.HyperDatabaseDaoJpa;
import com.elverel.sos.ISupportsListRecent;
import com.elverel.sos.ISupportsReaping;
import com.elverel.sos.Type;
import com.elverel.sos.core.SosSiteContext;
import com.elverel.sos.interfaces.SosItemIdentifier;
import com.elverel.sos.interfaces.type.ISupportsListPaged;
import com.elverel.sos.interfaces.type.ISupportsListToDeleteItems;

import java.util.Collection;
import java.util.List;
import java.util.SortedMap;
import java.util.TreeMap;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

/**
 * Custom SOS type for hyper ids.
 */
@Component
@ConditionalOnAppConfiguration(key = "features.Hyper_NewStorageSOSTypes")
@VisibleForTesting
public class HyperDatabaseSosType extends Type implements ISupportsListPaged, ISupportsListToDeleteItems, ISupportsListRecent, ISupportsReaping {

    private final HyperDatabaseDaoJpa m_hyperDatabaseDao;
    private final IExtractSessionService m_extractSessionService;

    @Autowired
    HyperDatabaseSosType(HyperDatabaseDaoJpa hyperDatabaseDaoJpa, IExtractSessionService extractSessionService)
    {
        // Registers this type under the name "hyper" with the base Type.
        super("hyper");
        m_hyperDatabaseDao = hyperDatabaseDaoJpa;
        m_extractSessionService = extractSessionService;
    }

    @Override
    @Transactional(propagation = Propagation.REQUIRED, rollbackFor = Exception.class)
    public List<String> listRecentlyAdded() {
        // Shares the transaction with the name query, so if the query throws, the session deletion
        // is rolled back as well.
        m_extractSessionService.deleteSessionsCreatedBeforeDBStart();

        List<String> hyperDBNames = m_hyperDatabaseDao.getRecentNonOrphanNames();
        return hyperDBNames;
    }

    @Override
    public List<String> listRecentlyDeleted() {
        // Reports as recently deleted whatever a reap removes right now, so calling this deletes
        // unused databases and stale sessions as a side effect.
        return this.reapItems();
    }

    @Override
    @Transactional(propagation = Propagation.REQUIRED, rollbackFor = Exception.class)
    public List<String> reapItems() {
        // remove sessions before potentially deleting their related databases
        m_extractSessionService.deleteSessionsCreatedBeforeDBStart();

        List<String> hyperDBNamesDeleted = m_hyperDatabaseDao.reapUnused();
        return hyperDBNamesDeleted;
    }

    @Override
    public List<String> list() {
        return m_hyperDatabaseDao.getAllNonOrphanNames();
    }

    @Override
    public SortedMap<Comparable, SosItemIdentifier> listPaged(final Comparable startId, final int pageSize) {
        // Each row is read as [name, site id, key]; for example, {"a", 5, 12} becomes key 12
        // mapped to item "a" on site 5. startId must be an Integer or the cast throws, and a
        // repeated key throws instead of overwriting.
        return m_hyperDatabaseDao.getAllNonOrphanNamesWithSiteInfoPaged((Integer) startId, pageSize).stream().collect(Collectors.toMap(
                result -> (Integer) result[2],
                result -> new SosItemIdentifier(new SosSiteContext((Integer) result[1]), (String) result[0]),
                (v1, v2) -> { throw new RuntimeException(String.format("Duplicate key for values %s and %s", v1, v2)); },
                TreeMap::new
        ));
    }

    @Override
    public Comparable getInitialIndex() {
        // Boxed as an Integer, matching the cast listPaged applies to startId.
        return 0;
    }

    @Override
    @Transactional(propagation = Propagation.REQUIRED, rollbackFor = Exception.class)
    public Collection<SosItemIdentifier> listToDeleteItems() {
        // remove sessions before potentially deleting their related databases
        m_extractSessionService.deleteSessionsCreatedBeforeDBStart();

        // Unlike reapItems, returns identifiers carrying site context instead of bare names.
        return m_hyperDatabaseDao.reapUnusedWithSiteInfo();
    }
}
