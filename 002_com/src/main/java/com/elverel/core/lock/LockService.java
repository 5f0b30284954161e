package com.elverel.core.lock;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;

import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

import com.google.common.hash.Hashing;

/**
 * {@link ILockService} on PostgreSQL transaction-level advisory locks: the lock name is hashed to
 * a 64-bit key, and the lock is released when the surrounding transaction commits or rolls back.
 */
@Service
public class LockService implements ILockService
{
    private static final String SEPARATOR = "\u0000";

    @PersistenceContext
    private EntityManager m_entityManager;

    @Override
    @Transactional(propagation = Propagation.MANDATORY)
    public void lockOnStringsWithBlocking(String key, String... moreKeys)
    {
        m_entityManager.createNativeQuery("SELECT 1 FROM pg_advisory_xact_lock(?1)")
                .setParameter(1, toLockKey(lockName(key, moreKeys)))
                .getSingleResult();
    }

    @Override
    @Transactional(propagation = Propagation.MANDATORY)
    public void lockOnStringsWithoutBlocking(String key, String... moreKeys)
    {
        String name = lockName(key, moreKeys);
        Object acquired = m_entityManager.createNativeQuery("SELECT pg_try_advisory_xact_lock(?1)")
                .setParameter(1, toLockKey(name))
                .getSingleResult();
        if (!Boolean.TRUE.equals(acquired))
        {
            throw new ConcurrentUpdateException(String.format("Could not obtain lock on '%s'.", name.replace(SEPARATOR, "/")));
        }
    }

    @Override
    @Transactional(propagation = Propagation.MANDATORY)
    public void lockOnDatasourceWithoutBlocking(int siteId, String projectName, String datasourceName)
    {
        lockOnStringsWithoutBlocking("datasource", Integer.toString(siteId), lower(projectName), lower(datasourceName));
    }

    @Override
    @Transactional(propagation = Propagation.MANDATORY)
    public void lockOnWorkbookWithoutBlocking(int siteId, int projectId, String workbookName)
    {
        lockOnStringsWithoutBlocking("workbook", Integer.toString(siteId), Integer.toString(projectId), lower(workbookName));
    }

    @Override
    @Transactional(propagation = Propagation.MANDATORY)
    public void lockOnFlowWithoutBlocking(int siteId, int projectId, String flowName)
    {
        lockOnStringsWithoutBlocking("flow", Integer.toString(siteId), Integer.toString(projectId), lower(flowName));
    }

    /** Content names are unique regardless of case, so their locks are too. */
    private static String lower(String name)
    {
        return name == null ? "" : name.toLowerCase(Locale.ROOT);
    }

    private static String lockName(String key, String... moreKeys)
    {
        List<String> parts = new ArrayList<>();
        parts.add(String.valueOf(key));
        if (moreKeys != null)
        {
            for (String part : moreKeys)
            {
                parts.add(String.valueOf(part));
            }
        }
        return String.join(SEPARATOR, parts);
    }

    static long toLockKey(String lockName)
    {
        return Hashing.murmur3_128().hashString(lockName, StandardCharsets.UTF_8).asLong();
    }
}
