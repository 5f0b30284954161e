/*
 * Serializes flow draft work by taking a named lock from the lock service, keyed by site, user and
 * flow ids for draft creation and by site and draft ids for encryption.
 */
package com.elverel.domain.content.flows.drafts;

import com.elverel.core.lock.ILockService;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

@Component
class FlowDraftLockManager {
    private static final String FLOW_DRAFT_CREATE_LOCK_STRING = "FlowDraftCreation";
    private static final String FLOW_DRAFT_ENCRYPTION_LOCK_STRING = "FlowDraftEncryption";

    private final ILockService m_lockService;

    @Autowired
    FlowDraftLockManager(ILockService lockService) {
        this.m_lockService = lockService;
    }

    /**
     * Propagation.MANDATORY makes Spring throw if no transaction is already active, so callers
     * must open one before locking.
     */
    @Transactional(rollbackFor = {Exception.class}, propagation = Propagation.MANDATORY)
    void lockFlowForDraftCreation( final int siteId, final int userId, final int flowId ) {
        // The key names site, user and flow in that order, so site 1, user 7, flow 3 becomes
        // ["1","7","3"].
        String[] lockStrings = new String[] {Integer.toString(siteId), Integer.toString(userId), Integer.toString(flowId) };
        this.m_lockService.lockOnStringsWithBlocking (FLOW_DRAFT_CREATE_LOCK_STRING, lockStrings);
    }

    @Transactional(rollbackFor = {Exception.class}, propagation = Propagation.MANDATORY)
    void lockFlowDraftForEncryption(final int siteId, final int flowDraftId){
        // The key leaves out the user, unlike draft creation, so it depends only on the site and
        // the draft.
        String[] lockStrings = new String[] {Integer.toString(siteId), Integer.toString(flowDraftId) };
        this.m_lockService.lockOnStringsWithBlocking(FLOW_DRAFT_ENCRYPTION_LOCK_STRING, lockStrings);
    }

}
