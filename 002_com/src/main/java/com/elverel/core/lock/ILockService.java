package com.elverel.core.lock;

/**
 * Named locks shared by every process that uses the repository. A lock is held until the
 * transaction that took it ends, so the methods must run inside a transaction.
 */
public interface ILockService
{
    /** Takes the lock named by the strings, waiting while another transaction holds it. */
    void lockOnStringsWithBlocking(String key, String... moreKeys);

    /**
     * Takes the lock named by the strings.
     *
     * @throws ConcurrentUpdateException when another transaction holds it
     */
    void lockOnStringsWithoutBlocking(String key, String... moreKeys) throws ConcurrentUpdateException;

    /** Locks the name of a data source within its project, without waiting. */
    void lockOnDatasourceWithoutBlocking(int siteId, String projectName, String datasourceName) throws ConcurrentUpdateException;

    /** Locks the name of a workbook within its project, without waiting. */
    void lockOnWorkbookWithoutBlocking(int siteId, int projectId, String workbookName) throws ConcurrentUpdateException;

    /** Locks the name of a flow within its project, without waiting. */
    void lockOnFlowWithoutBlocking(int siteId, int projectId, String flowName) throws ConcurrentUpdateException;
}
