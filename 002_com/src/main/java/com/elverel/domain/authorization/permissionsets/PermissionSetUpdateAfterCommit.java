/*
 * Holds a batch of permission-set updates until the enclosing Spring transaction commits, then
 * passes it to the worker's batch path. If the transaction rolls back, afterCommit is not invoked
 * and the batch is dropped.
 */
package com.elverel.domain.authorization.permissionsets;

import com.google.common.collect.SetMultimap;

import org.springframework.transaction.support.TransactionSynchronization;

class PermissionSetUpdateAfterCommit implements TransactionSynchronization {
    final PermissionSetWorker worker ;
    final int siteId ;
    final SetMultimap authorizableIdsByType ;
    final boolean warnOnUpdate ;

    PermissionSetUpdateAfterCommit( PermissionSetWorker worker,
                                    int siteId,
                                    SetMultimap authorizableIdsByType,
                                    boolean warnOnUpdate ) {
        this.worker = worker ;
        this.siteId = siteId ;
        this.authorizableIdsByType = authorizableIdsByType ;
        this.warnOnUpdate = warnOnUpdate ;
    }

    @Override
    public void afterCommit() {
        // warnOnUpdate passes through unchanged. Whether the batch then runs on a new thread or on
        // this one is decided again inside updatePermissionSetsImpl.
        worker.updatePermissionSetsImpl( siteId, authorizableIdsByType, warnOnUpdate ) ;
    }
}
