package com.elverel.domain.authorization.permissions;

import com.elverel.domain.authorization.permissions.metadata.IPermissionChangeMetadata;
import com.elverel.domain.observers.IObserver;

/**
 * Told, after the transaction commits, that the permissions of a resource changed.
 */
public interface IPermissionChangeObserver extends IObserver<IPermissionChangeMetadata>
{
}
