/*
 * Defers updating the authorizables that share a permission set until the surrounding Spring
 * transaction commits. The worker registers an instance with TransactionSynchronizationManager. On
 * commit, afterCommit hands the stored site id, type and id list back to the worker. After a
 * rollback it is never called.
 */
package com.elverel.domain.authorization.permissionsets;

import com.elverel.domain.content.AuthorizableType;

import java.util.List;

import org.springframework.transaction.support.TransactionSynchronization;

class AuthorizablesUpdateAfterCommit implements TransactionSynchronization {
    final PermissionSetWorker worker ;
    final int siteId ;
    final AuthorizableType authorizableType ;
    final List authorizableIds ;

    AuthorizablesUpdateAfterCommit( PermissionSetWorker worker,
                                    int siteId,
                                    AuthorizableType authorizableType,
                                    List authorizableIds ) {
        this.worker = worker ;
        this.siteId = siteId ;
        this.authorizableType = authorizableType ;
        this.authorizableIds = authorizableIds ;
    }

    @Override
    public void afterCommit() {
        // Runs after the commit, so the update blocks until its pooled job ends or is retried. The
        // list is the caller's own instance, stored without a copy.
        worker.updateAuthorizablesWithSamePermissionSetAsyncImpl( siteId, authorizableType, authorizableIds ) ;
    }
}
