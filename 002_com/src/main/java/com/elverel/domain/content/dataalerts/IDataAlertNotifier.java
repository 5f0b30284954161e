/*
 * Declares how data alert check results reach recipients: one user at a time by email, now
 * deprecated, or as a set of recipient ids over a message bus.
 */
package com.elverel.domain.content.dataalerts;

import com.elverel.domain.user.IAuthenticatedUser;

import java.util.Set;

  public abstract interface IDataAlertNotifier {
    @Deprecated
    public abstract void notifyViaEmail(IAuthenticatedUser user, com.elverel.domain.content.dataalerts.entity.DataAlert dataAlert, DataAlertCheckResults checkResults);
    
    public abstract void notifyViaMessageBus(Set<Integer> recipientIds, com.elverel.domain.content.dataalerts.entity.DataAlert dataAlert, DataAlertCheckResults checkResults);
}
