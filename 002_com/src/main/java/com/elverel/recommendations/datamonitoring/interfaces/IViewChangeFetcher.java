/*
 * Contract for returning the latest changes of a view, given both the requesting user and the
 * view's owner, as a set of IViewChange values.
 */
package com.elverel.recommendations.datamonitoring.interfaces;

import com.elverel.recommendations.datamonitoring.ViewIdentifier;
import com.elverel.recommendations.remote.interfaces.user.IRemoteAuthenticatedUser;

import java.util.Set;

/**
 * Responsible for determining if a view has been modified
 */
public interface IViewChangeFetcher {
    Set<IViewChange> getLastViewChanges(IRemoteAuthenticatedUser requestingUser,
                                              IRemoteAuthenticatedUser viewOwner,
                                              ViewIdentifier viewIdentifier);
}
