/*
 * Looks up hyper databases through the injected database service and wraps each one in a
 * HyperExtractDatabase, so callers see them as extract databases. The find methods pass a miss
 * through as null. The get methods turn a miss into a structured error log event and a
 * TableauRuntimeException with internal status. The batch lookup by ids compares counts and logs
 * every missing id before it fails.
 */
package com.elverel.domain.extracts.storage.hyperextract;

import com.google.common.annotations.VisibleForTesting;
import com.elverel.domain.extracts.storage.IExtractDatabase;
import com.elverel.domain.hyper.IHyperDatabase;
import com.elverel.domain.hyper.IHyperDatabaseService;
import com.elverel.server.status.reporting.ServerStatusInfo;
import com.elverel.server.status.reporting.TableauErrorCode;
import com.elverel.server.status.reporting.TableauErrorSource;
import com.elverel.server.status.reporting.TableauRuntimeException;
import com.elverel.server.status.reporting.TableauStatusCode;
import com.elverel.utils.logging.StructuredLogMessage;

import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
@VisibleForTesting
public class HyperExtractDatabaseService {

    private final Logger m_logger = LoggerFactory.getLogger(HyperExtractDatabaseService.class);

    private final IHyperDatabaseService m_hyperDatabaseService;

    @Autowired
    HyperExtractDatabaseService(IHyperDatabaseService hyperDatabaseService) {
        m_hyperDatabaseService = hyperDatabaseService;
    }

    /**
     * Keeps a null from the service as null instead of wrapping nothing, which is what lets the
     * find methods report a miss.
     */
    private HyperExtractDatabase wrapDatabase(IHyperDatabase db) {
        return db != null ? new HyperExtractDatabase(db) : null;
    }

    /* =================================================
     * Search
     * ================================================= */

    @Nullable
    public HyperExtractDatabase findById(int id) {
        // Returns null when the service has no database with this id.
        return wrapDatabase(m_hyperDatabaseService.findById(id));
    }

    @Nullable
    public HyperExtractDatabase findByName(String name) {
        return wrapDatabase(m_hyperDatabaseService.findByName(name));
    }

    /* =================================================
     * Lookup
     * ================================================= */

    @Nonnull
    public HyperExtractDatabase getById(int id, String name) {
        // The name is not used for the lookup; it only appears in the error event, so the log can
        // say which referenced extract is missing.
        HyperExtractDatabase db = findById(id);
        if (db != null) {
            return db;
        }

        m_logger.error(StructuredLogMessage.event("extract-bug-missing-referenced-extract", "type", "hyper", "id", id, "name", name));
        throw new TableauRuntimeException(
                String.format("could not find %s item ids=%s", "hyper", id),
                new ServerStatusInfo(new TableauErrorCode(687484522),
                        TableauErrorSource.System,
                        TableauStatusCode.INTERNAL)
        );
    }

    /**
     * Map keys are the ids to load and values are names used only for logging misses. The method
     * returns normally only when the service gives back as many databases as ids were requested.
     */
    public List<HyperExtractDatabase> getByIds(Map<Integer, String> ids) {
        List<HyperExtractDatabase> result = m_hyperDatabaseService.findByIds(ids.keySet()).stream().map(this::wrapDatabase).collect(Collectors.toList());
        if (result.size() == ids.size()) {
            return result;
        }

        // Some databases are missing; log each one and fail
        Set<Integer> missing = new HashSet<>(ids.keySet());
        // Taking the found ids away from the requested ones leaves the missing ids. For example,
        // with ids {1:"a", 2:"b", 3:"c"} and databases 1 and 3 returned, missing becomes {2}. One
        // event is logged with name "b", and the exception message reads "could not find hyper
        // item ids=[2]".
        missing.removeAll(result.stream().map(IExtractDatabase::getId).collect(Collectors.toList()));
        for (Integer id : missing) {
            String name = ids.get(id);
            m_logger.error(StructuredLogMessage.event("extract-bug-missing-referenced-extract", "type", "hyper", "id", id, "name", name));
        }

        throw new TableauRuntimeException(
                String.format("could not find %s item ids=%s", "hyper", missing),
                new ServerStatusInfo(new TableauErrorCode(-1508633340),
                        TableauErrorSource.System,
                        TableauStatusCode.INTERNAL)
        );
    }

    @Nonnull
    public HyperExtractDatabase getByName(String name) {
        HyperExtractDatabase db = findByName(name);
        if (db != null) {
            return db;
        }

        // Unlike getById, this logs the "extract-bug-missing-extract" event with no id, because
        // only the name is known here.
        m_logger.error(StructuredLogMessage.event("extract-bug-missing-extract", "type", "hyper", "name", name));
        throw new TableauRuntimeException(
                String.format("could not find %s item name=%s", "hyper", name),
                new ServerStatusInfo(new TableauErrorCode(-308057037),
                        TableauErrorSource.System,
                        TableauStatusCode.INTERNAL)
        );
    }
}
