/*
 * Exposes data-update job artifacts to a paging and change-tracking framework by delegating every
 * query to the injected artifact DAO. list returns all active names, and the two recent-list
 * methods share a one-hour look-back window measured from the current clock. listPaged turns DAO
 * rows into a key-sorted page, and getInitialIndex supplies the first start key for that paging.
 */
package com.elverel.domain.extracts.dataupdate.artifacts.sos;

import com.elverel.domain.extracts.dataupdate.artifacts.dao.IDataUpdateJobArtifactDao;
import com.elverel.sos.ISupportsListRecent;
import com.elverel.sos.Type;
import com.elverel.sos.core.SosSiteContext;
import com.elverel.sos.interfaces.SosItemIdentifier;
import com.elverel.sos.interfaces.type.ISupportsListPaged;

import java.time.Duration;
import java.util.Date;
import java.util.List;
import java.util.SortedMap;
import java.util.TreeMap;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class DataUpdateJobArtifactSosType extends Type implements ISupportsListPaged, ISupportsListRecent {

    private final IDataUpdateJobArtifactDao m_dataUpdateJobArtifactDao;
    private static final Duration S_ONE_HOUR = Duration.ofHours(1);

    @Autowired
    DataUpdateJobArtifactSosType(IDataUpdateJobArtifactDao dataUpdateJobArtifactDao) {
        // Registers this type under the identifier passed to the base class.
        super("data_update_artifact");
        m_dataUpdateJobArtifactDao = dataUpdateJobArtifactDao;
    }

    @Override
    public List<String> listRecentlyAdded() {
        // The cutoff is computed fresh on each call, e.g. at 10:30 it asks for active artifacts
        // created after 09:30.
        return m_dataUpdateJobArtifactDao.getNamesOfActiveArtifactsCreatedAfter(
                new Date(System.currentTimeMillis() - S_ONE_HOUR.toMillis()));
    }

    @Override
    public List<String> listRecentlyDeleted() {
        // Uses the same one-hour cutoff as listRecentlyAdded, but for deletions.
        return m_dataUpdateJobArtifactDao.getNamesOfArtifactsDeletedAfter(
                new Date(System.currentTimeMillis() - S_ONE_HOUR.toMillis()));
    }

    @Override
    public List<String> list() {
        return m_dataUpdateJobArtifactDao.getAllActiveNames();
    }

    @Override
    public SortedMap<Comparable, SosItemIdentifier> listPaged(Comparable startId, int pageSize) {
        // startId must be an Integer or the cast throws. Each row is read as [name, site id, key]:
        // a row ["a", 5, 12] becomes key 12 mapped to an identifier for site 5 and name "a".
        // TreeMap keeps the page ordered by key, so rows keyed 12 and 10 come back as 10 then 12.
        return m_dataUpdateJobArtifactDao.getAllActiveNamesWithSiteInfoPaged((Integer) startId, pageSize).stream()
                .collect(Collectors.toMap(arr -> (Integer) arr[2],
                        arr -> new SosItemIdentifier(
                                new SosSiteContext((Integer) arr[1]),
                                (String) arr[0]),
                        (u, v) -> {
                            // Two rows with the same key fail the whole page rather than letting
                            // one silently replace the other.
                            throw new RuntimeException(String.format("duplicate key for values %s and %s", u, v));
                        },
                        TreeMap::new));
    }

    @Override
    public Comparable getInitialIndex() {
        // Zero is the start key handed back to listPaged for the first page.
        return Integer.valueOf(0);
    }
}
