/*
 * Contract for finding the view identifiers of a sheet through a VQL session, and the numeric id
 * of the sheet's owner as seen by a requesting user.
 */
package com.elverel.recommendations.datamonitoring.interfaces;

import com.elverel.recommendations.datamonitoring.SheetIdentifier;
import com.elverel.recommendations.datamonitoring.ViewIdentifier;
import com.elverel.recommendations.remote.interfaces.user.IRemoteAuthenticatedUser;

import java.util.Set;

public interface ISheetMetadataFetcher {
    Set<ViewIdentifier> fetchViewIdentifiers(SheetIdentifier sheetIdentifier, IDataMonitoringVQLSession session);
    int fetchOwnerId(IRemoteAuthenticatedUser requestingUser, SheetIdentifier sheetIdentifier);
}
