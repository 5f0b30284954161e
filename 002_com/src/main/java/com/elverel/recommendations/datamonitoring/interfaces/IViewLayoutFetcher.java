/*
 * Contract for getting a view's layout through a VQL session, with malformed layout data reported
 * as MalformedDataException.
 */
package com.elverel.recommendations.datamonitoring.interfaces;

import com.elverel.recommendations.datamonitoring.ViewIdentifier;
import com.elverel.recommendations.exceptions.MalformedDataException;

public interface IViewLayoutFetcher {
    IViewLayout getViewLayout(ViewIdentifier viewIdentifier, IDataMonitoringVQLSession session) throws MalformedDataException;
}
