/*
 * Scoped guard for a VizqlSession's VQL lock, used with try-with-resources: it optionally locks on
 * creation and unlocks on close.
 */
package com.elverel.model.vizql.session;

final class WorkerLock implements AutoCloseable {
    boolean m_needToUnlock;

    VizqlSession m_session;

    public static WorkerLock lockWorker(VizqlSession session, boolean workerLock) {
        return new WorkerLock(session, workerLock);
    }

    private WorkerLock(VizqlSession session, boolean workerLock) {
        super();
        m_session = session;
        if (workerLock) {
            m_session.lockVQLSession();
            m_needToUnlock = true;
        }
    }

    @Override
    public void close() {
        if (m_needToUnlock) {
            m_session.unlockVQLSession();
        }
    }

    /**
     * After this call, close leaves the session locked, so releasing it falls to other code.
     */
    public void doNotUnlock() {
        m_needToUnlock = false;
    }
}
