package com.elverel.domain.user.service.observers;

import com.elverel.domain.observers.IObserver;

/**
 * Is told about changes of site users.
 */
public interface IUserChangesObserver extends IObserver<IUserChangeMetadata> {
}
