/*
 * Runs the query store persist once against an external cache and a DAO built as reflective
 * proxies by the fake helper. The cache returns the single query key LQ for any set named with the
 * minute prefix, one fixed field map for each query and one sheet entry for every other set, while
 * the DAO records each persist. A cache manager over that cache is set into the service's private
 * field by reflection, and the returned count, the persists and the dropped keys are then all
 * checked against the key sets that were requested.
 */
package com.elverel.domain.materializedviews.service;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.elverel.domain.caching.ExternalCacheManagerService;
import com.elverel.domain.caching.ICacheService;
import com.elverel.domain.materializedviews.dao.IMaterializedViewsMetadataDao;
import com.elverel.domain.materializedviews.dao.IMaterializedViewsQueryStoreDao;
import com.elverel.domain.site.ISite;
import com.elverel.domain.site.ISiteService;
import com.vallalor.core.config.AppConfigMapAdapter;
import com.vallalor.siteisolation.ICrossSiteQueryHandler;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;

import org.junit.jupiter.api.Test;

/**
 * The query store job's persist of the logical queries the viz server captured in the external cache: each minute's
 * set of query keys, each query's fields and its sheets and users, all dropped once persisted.
 */
class MaterializedViewsQueryStoreServiceTest {

    @Test
    void persistsTheCapturedQueriesAndDropsEachMinutesKeySet() throws Exception {
        final String prefix = "LOGICAL_QUERY_KEY_SET_43954812_";
        final List<String> keySets = new ArrayList<>();
        final List<String> dropped = new ArrayList<>();
        // Keys are byte arrays, so the TreeMap orders and matches them by content with
        // Arrays.compare; a HashMap would compare array identities instead.
        final Map<byte[], byte[]> fields = new java.util.TreeMap<>(java.util.Arrays::compare);
        for (String field : new String[] {"Metadata", "ConnectionInfo", "LogicalQueryXML", "WorkbookLuid", "SiteLuid", "LogicalQueryHash"}) {
            fields.put(field.getBytes(), ("{}").getBytes());
        }
        for (String field : new String[] {"SumPreBufferedBytes", "QueryCount", "CacheHitCount", "BootstrapQueryCount", "SumElapsedSec"}) {
            fields.put(field.getBytes(), "1".getBytes());
        }
        final ICacheService<String, byte[]> cache = fake(ICacheService.class, (method, args) -> {
            switch (method) {
                case "loadSet":
                    // A set name starting with the prefix is recorded as a requested key set and
                    // yields LQ; any other set, such as a query's sheet or user set, yields one
                    // sheet entry.
                    if (((String) args[0]).startsWith(prefix)) {
                        keySets.add((String) args[0]);
                        return Set.of("LQ".getBytes());
                    }
                    return Set.of("sheet".getBytes());
                case "loadMap": return fields;
                // Every dropped key is recorded so the last assertions can check that both the key
                // sets and the per-query keys were removed.
                case "drop": dropped.add((String) args[0]); return null;
                default: return null;
            }
        });
        final List<Object> persisted = new ArrayList<>();
        // The same adapter is given to the service and to the cache manager below, so both read
        // the same two flags.
        final AppConfigMapAdapter app = new AppConfigMapAdapter(Map.of("features.AdaptiveDataAccelerationPrototype", true,
            "query_store_job.fast_mode_testing", true));
        // The second argument is null, the site service returns a site whose getId is 7, and the
        // cross-site handler calls the Callable in args[1] directly, so the work runs inline on
        // this thread.
        final MaterializedViewsQueryStoreService service = new MaterializedViewsQueryStoreService(
            fake(IMaterializedViewsQueryStoreDao.class, (method, args) -> {
                if (method.equals("persist")) {
                    persisted.add(args[0]);
                }
                // findByHashIndices gets an empty map rather than null; every other DAO method
                // returns null.
                return method.equals("findByHashIndices") ? new HashMap<>() : null;
            }),
            null,
            fake(ISiteService.class, (method, args) -> fake(ISite.class, (siteMethod, none) -> siteMethod.equals("getId") ? 7 : null)),
            fake(IMaterializedViewsMetadataDao.class, (method, args) -> null), app,
            fake(ICrossSiteQueryHandler.class, (method, args) -> ((Callable<?>) args[1]).call()));
        // The cache manager is not a constructor argument, so it is set on the private field by
        // reflection, and renaming m_externalCacheManagerService makes this lookup throw
        // NoSuchFieldException.
        final Field cacheManager = MaterializedViewsQueryStoreService.class.getDeclaredField("m_externalCacheManagerService");
        cacheManager.setAccessible(true);
        cacheManager.set(service, new ExternalCacheManagerService(app, cache, null));

        final int count = service.persistCapturedQueries();
        // Each requested key set held one query key, so the count, and the persists on the next
        // line, equal the number of key sets.
        assertEquals(keySets.size(), count);
        assertEquals(keySets.size(), persisted.size());
        assertTrue(dropped.containsAll(keySets), dropped.toString());
        // LQ itself and its sheet and user sets, whose names add suffixes to LQ, must all be
        // dropped.
        assertTrue(dropped.containsAll(List.of("LQ", "LQ_SHEET_LUIDS_KEY", "LQ_USER_LUIDS_KEY")), dropped.toString());
    }

    /**
     * Lets an answer throw checked exceptions, which the cross-site handler's Callable.call needs.
     */
    private interface Answer {
        Object answer(String method, Object[] args) throws Exception;
    }

    @SuppressWarnings("unchecked")
    private static <T> T fake(Class<?> type, Answer answer) {
        // The unchecked cast lets each caller choose T; the handler passes only the method name
        // and arguments, so answers cannot tell overloads apart.
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type},
            (proxy, method, args) -> answer.answer(method.getName(), args));
    }
}
