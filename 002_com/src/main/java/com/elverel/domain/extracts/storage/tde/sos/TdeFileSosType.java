/*
 * Exposes stored TDE files to the SOS framework under the type name "tde" by delegating each
 * listing and reaping call to the JPA DAO. The bean is created only when the
 * "features.Hyper_NewStorageSOSTypes" configuration key enables it. The recent-added, reaping and
 * to-delete calls first remove extract sessions created before the database started, then query
 * the DAO in the same transaction, which rolls back on any exception. Paged listing returns items
 * keyed by a numeric index, starting from the value of getInitialIndex.
 */
package com.elverel.domain.extracts.storage.tde.sos;

import com.google.common.annotations.VisibleForTesting;
import com.elverel.core.spring.ConditionalOnAppConfiguration;
import com.elverel.domain.extracts.storage.IExtractSessionService;
import com.elverel.domain.extracts.storage.tde.jpa.TdeFileDaoJpa;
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

import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

/**
 * The TDE file SOS type. This class holds a pointer to the JPA DAO implementation of TDE
 * backups and delegates each of it's interface implementation to this dao class
 */
@VisibleForTesting
@Component
@ConditionalOnAppConfiguration(key = "features.Hyper_NewStorageSOSTypes")
public class TdeFileSosType extends Type implements ISupportsListPaged, ISupportsListToDeleteItems, ISupportsListRecent, ISupportsReaping {
    /**
     * Data access object for TDEs
     */
    private final TdeFileDaoJpa m_tdeFileDao;

    /**
     * DAO object for Extract Sessions
     */
    private final IExtractSessionService m_extractSessionService;

    /**
     * Minimal constructor.
     */
    protected TdeFileSosType(final TdeFileDaoJpa tdeFileDao, final IExtractSessionService extractSessionService) {
        super("tde");
        m_tdeFileDao = tdeFileDao;
        m_extractSessionService = extractSessionService;
    }

    @Override
    @Transactional(propagation = Propagation.REQUIRED, rollbackFor = Exception.class)
    public List<String> listRecentlyAdded() {
        // Stale sessions are cleared before the query, so the DAO's results are computed after
        // they are gone, and both steps commit or roll back together.
        m_extractSessionService.deleteSessionsCreatedBeforeDBStart();
        return m_tdeFileDao.getRecentNonOrphanNames();
    }

    /**
     * Recently deleted items are the ones reaped by {@link #reapItems()}.
     */
    @Override
    public List<String> listRecentlyDeleted() {
        // This is not a read-only listing: each call reaps unused items and returns the names that
        // reapItems gives back.
        return reapItems();
    }

    @Override
    @Transactional(propagation = Propagation.REQUIRED, rollbackFor = Exception.class)
    public List<String> reapItems() {
        m_extractSessionService.deleteSessionsCreatedBeforeDBStart();
        return m_tdeFileDao.reapUnused();
    }

    /**
     * Returns a list of all TDE Files that are not orphaned.
     * @return - list of TDE file names
     */
    @Override
    public List<String> list() {
        List<String> tdeFiles = m_tdeFileDao.getAllNonOrphanNames();
        return tdeFiles;
    }

    @Override
    //No need for transactional block here
    public SortedMap<Comparable, SosItemIdentifier> listPaged(Comparable lastEndIndex, int pageSize) {
        // Unboxing requires an Integer: a null index throws NullPointerException and any other
        // Comparable throws ClassCastException.
        int lastEndIndexInt = (Integer) lastEndIndex;
        // Each DAO row is an array of name, site id and index; the index becomes the key. Rows
        // {"a",3,7} and {"b",1,5} give a TreeMap of 5 to site 1 "b", then 7 to site 3 "a".
        return m_tdeFileDao
            .getAllNonOrphanNamesWithSiteInfoPaged(lastEndIndexInt, pageSize)
            .stream()
            .collect(
                Collectors.toMap(
                    item -> (Integer) item[2],
                    item -> new SosItemIdentifier(new SosSiteContext((Integer) item[1]), (String) item[0]),
                    (o1, o2) -> {
                        // Two rows with the same index fail the whole page rather than dropping
                        // one item.
                        throw new RuntimeException(
                            String.format(
                                "Duplicate key for values %s and %s",
                                o1,
                                o2
                            )
                        );
                    },
                    TreeMap::new
                )
            );
    }

    public Comparable getInitialIndex() {
        // Boxes to Integer, which matches the cast in listPaged for the first page.
        return 0;
    }

    @Override
    @Transactional(propagation = Propagation.REQUIRED, rollbackFor = Exception.class)
    public Collection<SosItemIdentifier> listToDeleteItems() {
        m_extractSessionService.deleteSessionsCreatedBeforeDBStart();
        return m_tdeFileDao.reapUnusedWithSiteInfo();
    }
}
