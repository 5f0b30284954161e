package com.elverel.dbcache;

import java.util.Collection;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import javax.persistence.Cache;
import javax.persistence.EntityManagerFactory;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Evicts entities from the JPA second-level cache when the database table behind them changes
 * outside this process. Entities are registered by the name of their table.
 */
public class CacheEvictor {
    private static final Logger s_logger = LoggerFactory.getLogger(CacheEvictor.class);

    private final EntityManagerFactory m_entityManagerFactory;
    private final ConcurrentHashMap<String, Set<String>> m_entitiesByTable = new ConcurrentHashMap<>();

    public CacheEvictor(EntityManagerFactory entityManagerFactory) {
        m_entityManagerFactory = entityManagerFactory;
    }

    /**
     * @param tableName  the table whose changes make the cached entities stale
     * @param entityName the fully qualified class name of the cached entity
     */
    public void registerEntityForEviction(String tableName, String entityName) {
        m_entitiesByTable.computeIfAbsent(tableName, t -> ConcurrentHashMap.newKeySet()).add(entityName);
    }

    /**
     * Evicts every cached entity registered for the table.
     */
    public void evictTable(String tableName) {
        Collection<String> entityNames = m_entitiesByTable.get(tableName);
        if (entityNames == null) {
            return;
        }
        Cache cache = m_entityManagerFactory.getCache();
        for (String entityName : entityNames) {
            try {
                cache.evict(Class.forName(entityName));
            } catch (ClassNotFoundException e) {
                s_logger.warn("Cannot evict unknown entity {} of table {}", entityName, tableName);
            }
        }
    }
}
